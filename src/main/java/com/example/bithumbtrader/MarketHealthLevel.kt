/*
 * Three levels that MarketHealthEngine assigns from its score thresholds of 40 and 70.
 */
package com.example.bithumbtrader

enum class MarketHealthLevel { HEALTHY, CAUTION, CRASH }
