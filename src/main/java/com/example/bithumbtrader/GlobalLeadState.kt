/*
 * Outcomes of leadLag comparing the first priced spot and futures samples.
 */
package com.example.bithumbtrader

enum class GlobalLeadState { BYBIT_LEADING, BITHUMB_LEADING, SYNCHRONIZED, NO_CLEAR_LEAD }
