/*
 * Six named capital states; the allocator checks only PRESERVATION directly.
 */
package com.example.bithumbtrader

enum class CapitalGrowthState {
    GROWTH,
    NORMAL,
    CAUTION,
    DEFENSE,
    RECOVERY,
    PRESERVATION,
}
