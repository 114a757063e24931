/*
 * Carries a lead state plus an optional lead time in milliseconds, defaulting to no clear lead and
 * null.
 */
package com.example.bithumbtrader

data class LeadLagResult(val state: GlobalLeadState = GlobalLeadState.NO_CLEAR_LEAD, val leadMs: Long? = null)
