/*
 * Runs a suspending block over every item at once under a semaphore that caps concurrent work, and
 * returns results in input order.
 */
package com.example.bithumbtrader

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

suspend fun <T, R> limitedParallelMap(values: Iterable<T>, concurrency: Int = 4, block: suspend (T) -> R): List<R> = coroutineScope {
    // Values below one become one, so the semaphore always allows progress.
    val semaphore = Semaphore(concurrency.coerceAtLeast(1))
    values.map { item -> async { semaphore.withPermit { block(item) } } }.awaitAll()
}
