/*
 * Contract for suspending retrieval of raw news items after a timestamp.
 */
package com.example.bithumbtrader

interface NewsDataProvider {
    suspend fun fetch(since: Long): List<NewsRawItem>
}
