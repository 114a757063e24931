/*
 * Health states of the AI decision link, carried on each decision bundle.
 */
package com.example.bithumbtrader

enum class AiBrainLinkStatus { ONLINE, DEGRADED, OFFLINE, DISABLED }
