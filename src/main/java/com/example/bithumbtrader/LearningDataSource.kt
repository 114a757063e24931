/*
 * Three origins of learning samples: historical, paper and live trading.
 */
package com.example.bithumbtrader

enum class LearningDataSource {
    HISTORICAL,
    PAPER,
    LIVE,
}
