/*
 * Origins that a decision bundle's prediction can be tagged with.
 */
package com.example.bithumbtrader

enum class AiDecisionSource { LOCAL, HETZNER, SHADOW_COMPARE }
