/*
 * Market-wide derivatives regimes returned by GlobalDerivativesMarketEngine.classify.
 */
package com.example.bithumbtrader

enum class GlobalDerivativesMarketState { GLOBAL_RISK_ON, GLOBAL_NEUTRAL, GLOBAL_RISK_OFF, GLOBAL_SQUEEZE, GLOBAL_LIQUIDATION_EVENT, DATA_UNAVAILABLE }
