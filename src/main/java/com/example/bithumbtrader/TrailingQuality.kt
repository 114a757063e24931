/*
 * Labels how a trailing stop turned out, including a not-applicable case.
 */
package com.example.bithumbtrader

enum class TrailingQuality { TRAILING_GOOD, TRAILING_TOO_TIGHT, TRAILING_TOO_LATE, NOT_APPLICABLE }
