/*
 * Read-only alias that returns min24hTradePrice unchanged under a KRW-value name.
 */
package com.example.bithumbtrader

val TradingSettings.min24hTradeValueKrw: Double
    get() = min24hTradePrice
