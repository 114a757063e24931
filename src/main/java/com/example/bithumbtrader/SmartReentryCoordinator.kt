/*
 * Keeps one SmartReentryState per market in a concurrent map and replaces it after each event with
 * the state SmartReentryEngine returns. A profit exit can create a market's state, while reentry
 * buys and losses only update a market already tracked. restore and snapshot move whole state
 * lists in and out.
 */
package com.example.bithumbtrader

import java.util.concurrent.ConcurrentHashMap

/**
 * 종목별 SmartReentryState를 관리하고,
 * 익절/손절/매수 이벤트 발생 시 상태를 갱신하는 조율자.
 */
class SmartReentryCoordinator {

    private val states = ConcurrentHashMap<String, SmartReentryState>()

    fun get(market: String): SmartReentryState? = states[market]

    /**
     * Stores the decision's nextState as is, overwriting the market's current state without
     * consulting the engine.
     */
    fun observe(market: String, decision: SmartReentryDecision): SmartReentryState {
        states[market] = decision.nextState
        return decision.nextState
    }

    fun recordProfitExit(anchor: ProfitExitAnchor, cooldownMinutes: Int): SmartReentryState {
        return SmartReentryEngine.onProfitExit(states[anchor.market], anchor, cooldownMinutes)
            .also { states[anchor.market] = it }
    }

    fun recordReentryBuy(market: String, signalId: String): SmartReentryState? {
        // Returns null and changes nothing if the market has no recorded or restored state.
        val prev = states[market] ?: return null
        return SmartReentryEngine.afterReentryBuy(prev, signalId)
            .also { states[market] = it }
    }

    fun recordLoss(market: String, lossAmount: Double, now: Long, chainWindowMinutes: Int): SmartReentryState? {
        val prev = states[market] ?: return null
        return SmartReentryEngine.onReentryLoss(prev, lossAmount, now, chainWindowMinutes)
            .also { states[market] = it }
    }

    fun restore(statesToRestore: List<SmartReentryState>) {
        // Entries for the same market overwrite earlier ones, and markets missing from the list
        // keep their current states.
        statesToRestore.forEach { states[it.market] = it }
    }

    fun snapshot(): List<SmartReentryState> = states.values.toList()
    fun clear() { states.clear() }
}
