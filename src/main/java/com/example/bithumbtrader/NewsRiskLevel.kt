/*
 * Severity levels for news risk, declared from LOW up to CRITICAL.
 */
package com.example.bithumbtrader

enum class NewsRiskLevel { LOW, MEDIUM, HIGH, CRITICAL }
