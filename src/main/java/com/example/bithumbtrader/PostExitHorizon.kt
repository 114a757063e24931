/*
 * Wraps a horizon length in minutes as a value type.
 */
package com.example.bithumbtrader

data class PostExitHorizon(val minutes: Int)
