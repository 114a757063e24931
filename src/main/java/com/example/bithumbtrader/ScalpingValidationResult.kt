/*
 * Carries the validation outcome and the code naming the deciding rule.
 */
package com.example.bithumbtrader

data class ScalpingValidationResult(
    val passed: Boolean,
    val reason: String
)
