/*
 * Tier constants that the RSS parser copies onto each raw item.
 */
package com.example.bithumbtrader

enum class NewsSourceTier { TIER_A, TIER_B, TIER_C, TIER_D }
