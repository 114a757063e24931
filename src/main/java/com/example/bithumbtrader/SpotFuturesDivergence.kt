/*
 * Fixed set of five spot-versus-futures divergence labels with no behavior attached.
 */
package com.example.bithumbtrader

enum class SpotFuturesDivergence { NONE, SYNCHRONIZED, SPOT_LEADING, FUTURES_LEADING, DIVERGENCE }
