/*
 * Six labels for the direction and size of open-interest moves, including `UNKNOWN`.
 */
package com.example.bithumbtrader

enum class OpenInterestState { OI_RISING, OI_FALLING, OI_SURGE, OI_COLLAPSE, OI_STABLE, UNKNOWN }
