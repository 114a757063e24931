/*
 * Quality bands from best to worst, matching descending score thresholds.
 */
package com.example.bithumbtrader

enum class DataQualityStatus { GOOD, DEGRADED, BAD, QUARANTINED }
