/*
 * Lists horizon lengths in minutes, ascending from one to sixty.
 */
package com.example.bithumbtrader

object PostExitHorizons {
    val ALL = listOf(1, 3, 5, 10, 15, 30, 60)
}
