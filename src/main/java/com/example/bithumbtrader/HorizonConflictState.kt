/*
 * Lists the ways a shorter-horizon and a longer-horizon signal can agree, disagree or lack data.
 */
package com.example.bithumbtrader

enum class HorizonConflictState { NONE, LONGER_TERM_POSITIVE_SHORT_NEGATIVE, LONGER_TERM_NEGATIVE_SHORT_POSITIVE, BOTH_POSITIVE, BOTH_NEGATIVE, DATA_INSUFFICIENT }
