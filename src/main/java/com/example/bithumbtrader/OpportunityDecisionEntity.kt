/*
 * Room table row storing one scored choice about a held market and an optional candidate market.
 */
package com.example.bithumbtrader

import androidx.room.Entity
import java.util.UUID

/**
 * The id defaults to a random UUID string.
 */
@Entity(tableName = "opportunity_decisions", primaryKeys = ["id"])
data class OpportunityDecisionEntity(val id:String=UUID.randomUUID().toString(),val time:Long,val heldMarket:String,val candidateMarket:String?,val keepScore:Double,val rotateScore:Double,val doNothingScore:Double,val action:String,val reason:String,val strategyVersion:Long)
