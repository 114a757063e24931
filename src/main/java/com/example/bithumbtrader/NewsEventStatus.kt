/*
 * States a news event can hold, from new to duplicate or stale.
 */
package com.example.bithumbtrader

enum class NewsEventStatus {
    NEW,
    CONFIRMED,
    DUPLICATE,
    STALE,
    UNVERIFIED
}
