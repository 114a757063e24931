/*
 * Three drift severities plus UNKNOWN; ordinals follow the declared order.
 */
package com.example.bithumbtrader

enum class LearningDriftState {
    STABLE,
    MINOR_DRIFT,
    MAJOR_DRIFT,
    UNKNOWN,
}
