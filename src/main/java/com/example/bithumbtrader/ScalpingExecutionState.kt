/*
 * Lists the eleven states a scalping execution decision can take.
 */
package com.example.bithumbtrader

enum class ScalpingExecutionState {
    ENTER_NOW, WAIT, WAIT_PULLBACK, WAIT_RETEST, WAIT_REACCELERATION, TOO_LATE, CHASE_RISK, NO_EDGE, AVOID, DATA_INSUFFICIENT, WARMING_UP
}
