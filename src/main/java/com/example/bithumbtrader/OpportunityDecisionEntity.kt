package com.example.bithumbtrader

import java.util.UUID

/**
 * The id defaults to a fresh random UUID unless the caller passes one.
 */
data class OpportunityDecisionEntity(val id:String=UUID.randomUUID().toString(),val time:Long,val heldMarket:String,val candidateMarket:String?,val keepScore:Double,val rotateScore:Double,val doNothingScore:Double,val action:String,val reason:String,val strategyVersion:Long)
