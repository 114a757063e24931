/*
 * Declares seven status constants with no fields or methods; ordinal and compareTo follow
 * declaration order.
 */
package com.example.bithumbtrader

enum class ScalpingModelStatus {
    TRAINING,
    VALIDATING,
    SHADOW,
    PAPER,
    CHALLENGER,
    CHAMPION,
    REJECTED
}
