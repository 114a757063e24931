/*
 * Bundles the metrics of the held position and an optional candidate, plus estimated fee and
 * slippage, into one input for scoring an opportunity.
 */
package com.example.bithumbtrader

/**
 * candidateMarket may be null, but every candidate numeric field still needs a value.
 */
data class OpportunityInput(val heldMarket:String,val heldPnlPercent:Double,val heldScore:Double,val heldMomentumPercent:Double,val heldVolumeChangePercent:Double,val heldVolatilityPercent:Double,val heldSpreadPercent:Double,val heldHealthScore:Double,val heldAgeMinutes:Long,val candidateMarket:String?,val candidateScore:Double,val candidateMomentumPercent:Double,val candidateVolumeChangePercent:Double,val candidateVolatilityPercent:Double,val candidateSpreadPercent:Double,val candidateHealthScore:Double,val estimatedFeePercent:Double,val estimatedSlippagePercent:Double,val riskAllowsCandidate:Boolean)
