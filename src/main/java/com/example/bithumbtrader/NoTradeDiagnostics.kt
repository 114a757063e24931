/*
 * Turns each scan's candidate signals into gate-by-gate pass counts and reject tallies, then rolls
 * the last hour of those snapshots into a no-trade diagnosis with a health class and a text
 * summary. classifyRejectGate maps a free-text failure reason plus a candidate status to one gate
 * label; buildFunnel uses it for rejected and waiting signals. diagnose sums recent funnels, ranks
 * blockers through topBlockers and picks a health class through healthClass. diagnose reads the
 * stall flag from the heartbeat rather than calling stallWarning. The object keeps no mutable
 * state, so every function depends only on its arguments.
 */
package com.example.bithumbtrader

import kotlin.math.roundToInt

object NoTradeDiagnostics {
    const val SCAN_INTERVAL_MS = 30_000L
    /**
     * 90 s is three SCAN_INTERVAL_MS periods of 30 s, so a stall is flagged only after about three
     * missed scans.
     */
    const val STALL_THRESHOLD_MS = 90_000L
    private const val HOUR_MS = 3_600_000L

    fun classifyRejectGate(failureReason: String, status: CandidateStatus = CandidateStatus.REJECTED): String {
        // Uppercasing makes the English tokens match regardless of case; Korean text is unchanged
        // by it.
        val r = failureReason.uppercase()
        // The first matching branch wins, so order matters. For example, a reason containing "점수
        // 부족" without "AI SCORE" or "AI 점수" is counted as STRATEGY_SCORE before the AI branch is checked.
        return when {
            r.contains("DATA_QUALITY") || r.contains("데이터 품질") -> "DATA_QUALITY"
            // HEALTH alone is not enough; the reason must also contain 차단 to count as
            // MARKET_HEALTH.
            r.contains("급락") || r.contains("CRASH") || (r.contains("HEALTH") && r.contains("차단")) -> "MARKET_HEALTH"
            r.contains("점수 부족") && !r.contains("AI SCORE") && !r.contains("AI 점수") -> "STRATEGY_SCORE"
            r.contains("AI SCORE") || r.contains("AI 점수") -> "AI"
            r.contains("CHASE") || r.contains("EXTREME_CHASE") || r.contains("추격") -> "CHASE"
            // A WAIT_PULLBACK reason counts as timing only when the status is also WAIT_PULLBACK
            // and the text also has TIMING; otherwise a scalp pullback falls through to the
            // WAIT_PULLBACK branch below.
            r.contains("ENTRY_TIMING") || r.contains("HIGH_STRATEGY_SCORE_BAD_ENTRY") ||
                (r.contains("WAIT_PULLBACK") && status == CandidateStatus.WAIT_PULLBACK && r.contains("TIMING")) -> "ENTRY_TIMING"
            r.contains("SCALP_AVOID") || (r.contains("SCALP_") && r.contains("AVOID")) -> "SCALP_AVOID"
            r.contains("SCALP_EDGE") || r.contains("SCALP_NO_EDGE") || r.contains("SCALP_EDGE_TOO_SMALL") || r.contains("NO_EDGE") -> "SCALP_EDGE_TOO_SMALL"
            r.contains("SCALP_WAIT_PULLBACK") || (status == CandidateStatus.WAIT_PULLBACK && r.contains("SCALP")) -> "WAIT_PULLBACK"
            // Status alone can decide here: a WAIT_RETEST candidate gets WAIT_RETEST even when its
            // reason text matches none of these tokens, provided no earlier branch matched.
            r.contains("SCALP_WAIT_RETEST") || status == CandidateStatus.WAIT_RETEST -> "WAIT_RETEST"
            r.contains("SCALP_WAIT_REACCELERATION") || status == CandidateStatus.WAIT_MOMENTUM -> "WAIT_REACCELERATION"
            // Catch-all for leftover SCALP_ reasons, checked before liquidity, so a reason like
            // "SCALP_LIQUIDITY" becomes SCALP_OTHER, not LIQUIDITY.
            r.contains("SCALP_") -> "SCALP_OTHER"
            r.contains("LIQUIDITY") || r.contains("거래대금") || r.contains("LOW_24H") -> "LIQUIDITY"
            r.contains("HEAT") || r.contains("PORTFOLIO") -> "PORTFOLIO_HEAT"
            r.contains("NET_EDGE") || r.contains("순기대") || r.contains("REJECTED_NET_EDGE") -> "NET_EDGE"
            r.contains("수익 보호") || r.contains("PROFIT_PROTECTION") || r.contains("PROFIT_LOCKED") -> "PROFIT_PROTECTION"
            r.contains("PAPER_SHADOW") || r.contains("PAPER_DEFENSE") || r.contains("PAPER_RISK") -> "PAPER_RISK"
            (r.contains("COOLDOWN") && r.contains("손절")) || (r.contains("LOSS") && r.contains("COOLDOWN")) -> "LOSS_COOLDOWN"
            r.contains("PROFIT_REENTRY") || (r.contains("REENTRY") && r.contains("PROFIT")) -> "PROFIT_REENTRY"
            r.contains("이미 보유") || r.contains("주문 진행") || r.contains("DUPLICATE") -> "DUPLICATE"
            // && binds tighter than ||, so SIGNAL needs EXPIR alongside it while TTL or 만료 alone
            // is enough.
            r.contains("SIGNAL") && r.contains("EXPIR") || r.contains("TTL") || r.contains("만료") -> "SIGNAL_EXPIRED"
            r.contains("PRICE_MOVED_AWAY") -> "PRICE_MOVED_AWAY"
            r.contains("ENTRY_WINDOW") -> "ENTRY_WINDOW_CLOSED"
            r.contains("킬 스위치") || r.contains("KILL") || r.contains("스프레드") || r.contains("잔액") || r.contains("현금") ||
                r.contains("최대 보유") || r.contains("시세 지연") || r.contains("API") || r.contains("주문금액") -> "RISK"
            r.contains("거래량 부족") -> "VOLUME"
            // A WAIT_ status whose reason matched nothing keeps its status name as the gate.
            status.name.startsWith("WAIT_") -> status.name
            else -> failureReason.take(48).ifBlank { "UNKNOWN" }
        }
    }

    /**
     * Runs every signal through an ordered cascade of strategy, chase, timing, scalp and
     * short-edge checks. A stage counts a pass only when every earlier stage passed. Only the
     * first failing stage is bumped, so each signal adds at most one cascade reject. For example,
     * a signal that passes score but fails chase bumps CHASE and adds nothing to timing, scalp or
     * edge.
     */
    fun buildFunnel(
        totalKrw: Int,
        fastCandidates: Int,
        deepCandidates: Int,
        signals: List<StrategySignalModel>,
        scoreThreshold: Double,
        aiMinScore: Double,
        chaseRejectScore: Double,
        minEntryTiming: Double,
        minShortEdge: Double,
        actualBuys: Int,
        now: Long = System.currentTimeMillis()
    ): GateFunnelSnapshot {
        var strategyPass = 0
        var chasePass = 0
        var timingPass = 0
        var scalpPass = 0
        var shortEdgePass = 0
        var liquidityPass = 0
        var heatPass = 0
        var netEdgePass = 0
        var riskPass = 0
        var reentryPass = 0
        var buyReady = 0
        val rejectCounts = linkedMapOf<String, Int>()

        fun bump(gate: String) {
            rejectCounts[gate] = (rejectCounts[gate] ?: 0) + 1
        }

        signals.forEach { s ->
            val strategyOk = s.score >= scoreThreshold
            if (strategyOk) strategyPass++ else bump("STRATEGY_SCORE")

            val chaseOk = s.chaseEntryScore < chaseRejectScore
            if (strategyOk && chaseOk) chasePass++ else if (strategyOk) bump("CHASE")

            val timingOk = s.entryTimingScore >= minEntryTiming
            if (strategyOk && chaseOk && timingOk) timingPass++ else if (strategyOk && chaseOk) bump("ENTRY_TIMING")

            // ENTER_NOW lets a signal through even when scalpEntryAllowed is false.
            val scalpOk = s.scalpEntryAllowed || s.scalpExecutionState == "ENTER_NOW"
            if (strategyOk && chaseOk && timingOk && scalpOk) scalpPass++
            else if (strategyOk && chaseOk && timingOk) {
                // Translates the scalp state into the same labels that classifyRejectGate
                // produces, so both tallies share one vocabulary.
                bump(
                    when (s.scalpExecutionState) {
                        "AVOID" -> "SCALP_AVOID"
                        "NO_EDGE" -> "SCALP_EDGE_TOO_SMALL"
                        "WAIT_PULLBACK" -> "WAIT_PULLBACK"
                        "WAIT_RETEST" -> "WAIT_RETEST"
                        "CHASE_RISK" -> "CHASE"
                        "TOO_LATE" -> "PRICE_MOVED_AWAY"
                        "WAIT_REACCELERATION", "WARMING_UP" -> "WAIT_REACCELERATION"
                        "DATA_INSUFFICIENT" -> "DATA_QUALITY"
                        else -> "SCALP_OTHER"
                    }
                )
            }

            val edgeOk = s.shortHorizonNetEdge >= minShortEdge
            if (strategyOk && chaseOk && timingOk && scalpOk && edgeOk) shortEdgePass++
            else if (strategyOk && chaseOk && timingOk && scalpOk) bump("SCALP_EDGE_TOO_SMALL")

            if (s.liquidityPassed || s.liquidityReady && s.liquidityPassed) liquidityPass++
            if ((!s.liquidityReady || !s.liquidityPassed) && s.status == CandidateStatus.REJECTED) bump("LIQUIDITY")
            if (s.netEdgePassed) netEdgePass++

            when {
                // Heat, risk and reentry are credited only here, so those three counts always
                // equal buyReady.
                s.status == CandidateStatus.BUY_READY -> {
                    buyReady++
                    heatPass++; riskPass++; reentryPass++
                }
                s.status == CandidateStatus.REJECTED || s.status.name.startsWith("WAIT_") ->
                    bump(classifyRejectGate(s.failureReason, s.status))
            }
        }

        // One entry per rejected or waiting signal, keyed by its classified reason. It is returned
        // instead of the cascade tallies whenever it is non-empty, so rejectCounts only reaches
        // the snapshot when no signal is rejected or waiting.
        val statusRejects = linkedMapOf<String, Int>()
        signals.filter { it.status == CandidateStatus.REJECTED || it.status.name.startsWith("WAIT_") }.forEach { s ->
            val gate = classifyRejectGate(s.failureReason, s.status)
            statusRejects[gate] = (statusRejects[gate] ?: 0) + 1
        }

        val liquidityCount = signals.count { it.liquidityReady && it.liquidityPassed }
        val netEdgeCount = signals.count { it.netEdgePassed }

        // The arguments are positional and must follow the constructor order. The liquidity and
        // net-edge slots take the recounts from just above, which require both liquidityReady and
        // liquidityPassed for liquidity.
        return GateFunnelSnapshot(
            now,
            totalKrw,
            fastCandidates,
            deepCandidates,
            strategyPass,
            chasePass,
            timingPass,
            scalpPass,
            shortEdgePass,
            liquidityCount,
            heatPass,
            netEdgeCount,
            riskPass,
            reentryPass,
            buyReady,
            actualBuys,
            if (statusRejects.isNotEmpty()) statusRejects else rejectCounts
        )
    }

    fun stallWarning(
        engineRunning: Boolean,
        lastSuccessfulScanAt: Long,
        now: Long = System.currentTimeMillis(),
        thresholdMs: Long = STALL_THRESHOLD_MS
    ): Pair<Boolean, String> {
        // A stopped engine, or one that has never scanned (timestamp ≤ 0), gives no warning and an
        // empty message.
        if (!engineRunning || lastSuccessfulScanAt <= 0L) return false to ""
        val elapsed = now - lastSuccessfulScanAt
        // Example: last scan at 100_000, now 190_000 gives elapsed 90_000, which is ≥ 90_000, so
        // it warns with "90초 전 (기준 90초)". A negative elapsed never warns.
        val warn = elapsed >= thresholdMs
        val msg = if (warn) {
            "ENGINE_STALL_WARNING: 마지막 정상 Scan ${elapsed / 1000}초 전 (기준 ${thresholdMs / 1000}초)"
        } else ""
        return warn to msg
    }

    /**
     * The first matching branch wins. Stopped beats stalled, and stalled beats any activity
     * figures.
     */
    fun healthClass(
        engineStatus: EngineStatus,
        stalled: Boolean,
        scansLastHour: Int,
        buyReadyLastHour: Int,
        actualBuysLastHour: Int
    ): EngineHealthClass = when {
        engineStatus == EngineStatus.STOPPED || engineStatus == EngineStatus.STOPPING ->
            EngineHealthClass.ENGINE_STOPPED
        stalled -> EngineHealthClass.ENGINE_STALLED
        // A RUNNING engine with no scans in the hour is treated as lacking data rather than
        // blocked.
        scansLastHour <= 0 && engineStatus == EngineStatus.RUNNING -> EngineHealthClass.INSUFFICIENT_DATA
        actualBuysLastHour > 0 -> EngineHealthClass.ENGINE_RUNNING_WITH_TRADES
        // Together with the next branch, any hour with scans but no buys yields
        // ALL_CANDIDATES_BLOCKED, whether or not BUY_READY appeared.
        scansLastHour > 0 && buyReadyLastHour == 0 -> EngineHealthClass.ENGINE_RUNNING_BUT_ALL_CANDIDATES_BLOCKED
        scansLastHour > 0 -> EngineHealthClass.ENGINE_RUNNING_BUT_ALL_CANDIDATES_BLOCKED
        else -> EngineHealthClass.INSUFFICIENT_DATA
    }

    /**
     * Each percentage is taken over the total of all gates, not only the returned ones. Example:
     * {A:6, B:3, C:1} with limit 2 gives A 60.0 and B 30.0. An empty map divides by 1 and returns
     * an empty list. The sort is stable, so ties keep map order.
     */
    fun topBlockers(rejectCounts: Map<String, Int>, limit: Int = 5): List<Pair<String, Double>> {
        val total = rejectCounts.values.sum().coerceAtLeast(1)
        return rejectCounts.entries
            .sortedByDescending { it.value }
            .take(limit)
            .map { it.key to (it.value.toDouble() / total) * 100.0 }
    }

    fun diagnose(
        engineStatus: EngineStatus,
        heartbeat: ScanHeartbeatSnapshot,
        hourFunnels: List<GateFunnelSnapshot>,
        now: Long = System.currentTimeMillis()
    ): NoTradeDiagnosisSnapshot {
        // Keeps snapshots at most one hour old, inclusive. Each kept snapshot counts as one scan.
        val recent = hourFunnels.filter { now - it.time <= HOUR_MS }
        val scans1h = recent.size
        val deep1h = recent.sumOf { it.deepCandidates }
        val buyReady1h = recent.sumOf { it.buyReady }
        val buys1h = recent.sumOf { it.actualBuys }
        val blockers = mutableMapOf<String, Int>()
        recent.forEach { f ->
            f.rejectCounts.forEach { (k, v) -> blockers[k] = (blockers[k] ?: 0) + v }
        }
        val blockerPairs = topBlockers(blockers)
        val stalled = heartbeat.stallWarning
        val health = healthClass(engineStatus, stalled, scans1h, buyReady1h, buys1h)

        // Each rate is divided by deep candidates, floored at 1. Example: 12 strategy passes over
        // 40 deep candidates gives 0.3. With zero deep candidates the raw sums come through
        // unchanged.
        val denom = deep1h.coerceAtLeast(1)
        val strategyPass = recent.sumOf { it.strategyPass }.toDouble() / denom
        val timingPass = recent.sumOf { it.timingPass }.toDouble() / denom
        val scalpEdge = recent.sumOf { it.shortEdgePass }.toDouble() / denom
        val liquidity = recent.sumOf { it.liquidityPass }.toDouble() / denom
        val netEdge = recent.sumOf { it.netEdgePass }.toDouble() / denom
        val riskPass = recent.sumOf { it.riskPass }.toDouble() / denom
        // A 0–1 fraction of all blocker counts, not a percent.
        val avoidRate = (blockers["SCALP_AVOID"] ?: 0).toDouble() / blockers.values.sum().coerceAtLeast(1)

        val summary = buildString {
            append("Engine: ${engineStatus.name}\n")
            append("Scans(1h): $scans1h\n")
            append("Deep candidates(1h): $deep1h\n")
            append("BUY_READY(1h): $buyReady1h\n")
            append("BUY(1h): $buys1h\n")
            if (blockerPairs.isNotEmpty()) {
                append("Main blockers:\n")
                blockerPairs.forEachIndexed { i, (name, pct) ->
                    append("${i + 1}. $name ${"%.0f".format(pct)}%\n")
                }
            } else {
                append("Main blockers: NO_DATA\n")
            }
            append("System failure: ${if (stalled) "YES" else "NO"}\n")
            append(
                when (health) {
                    EngineHealthClass.ENGINE_STALLED -> "Scan engine stalled"
                    EngineHealthClass.ENGINE_RUNNING_BUT_ALL_CANDIDATES_BLOCKED ->
                        "Market opportunity insufficient / gates blocking (LIKELY)"
                    EngineHealthClass.ENGINE_RUNNING_WITH_TRADES -> "Trades occurring"
                    EngineHealthClass.ENGINE_STOPPED -> "Engine stopped"
                    EngineHealthClass.INSUFFICIENT_DATA -> "NO_RUNTIME_DATA"
                }
            )
        }

        // The arguments are positional. stalled fills two slots, and 0.0 is passed as a constant
        // for one field.
        return NoTradeDiagnosisSnapshot(
            health.name,
            stalled,
            health == EngineHealthClass.ENGINE_RUNNING_BUT_ALL_CANDIDATES_BLOCKED,
            stalled,
            summary,
            blockerPairs,
            scans1h,
            deep1h,
            buyReady1h,
            buys1h,
            blockers,
            avoidRate,
            scalpEdge,
            liquidity,
            netEdge,
            strategyPass,
            0.0,
            timingPass,
            riskPass
        )
    }

    /**
     * 값 분포 요약: min, P10, P25, P50, P75, P90, max 와 선택적인 threshold.
     */
    fun distributionLabel(values: List<Double>, threshold: Double? = null): String {
        // NaN and infinite values are dropped before sorting, so they neither shift percentiles
        // nor reach min or max.
        val clean = values.filter { it.isFinite() }.sorted()
        if (clean.isEmpty()) return "NO_DATA"
        fun pct(p: Double): Double {
            // Nearest-rank by rounding the scaled index. With 5 values, P25 gives 0.25·4 = 1.0, so
            // index 1. P90 gives 3.6, which rounds to index 4, the max. A single value fills every
            // slot.
            val idx = (p * (clean.size - 1)).roundToInt().coerceIn(0, clean.lastIndex)
            return clean[idx]
        }
        val min = clean.first()
        val p10 = pct(0.10)
        val p25 = pct(0.25)
        val p50 = pct(0.50)
        val p75 = pct(0.75)
        val p90 = pct(0.90)
        val max = clean.last()
        val base = "min=${"%.2f".format(min)} P10=${"%.2f".format(p10)} P25=${"%.2f".format(p25)} " +
            "P50=${"%.2f".format(p50)} P75=${"%.2f".format(p75)} P90=${"%.2f".format(p90)} max=${"%.2f".format(max)}"
        return if (threshold != null) {
            "$base | threshold=${"%.2f".format(threshold)}"
        } else {
            base
        }
    }

    /** 0 < value < 0.05 인 유한 값이면 % 가 아닌 0~1 소수 단위로 보인다고 판단한다. */
    fun percentUnitLooksLikeFractionNotPercent(value: Double, maxExpectedPercent: Double = 20.0): Boolean {
        // Non-finite, zero and negative values never count as fractions.
        if (!value.isFinite() || value <= 0.0) return false
        // Example: 0.03 with the default 20 returns true, while 0.05 returns false. A
        // maxExpectedPercent below 1 turns the check off.
        return value < 0.05 && maxExpectedPercent >= 1.0
    }

    /**
     * 현재 BUY_READY 신호 중 score 가 가장 높은 것 하나를 선택한다.
     */
    fun selectPaperBuyCandidate(currentReadySignals: List<StrategySignalModel>): StrategySignalModel? =
        currentReadySignals.maxByOrNull { it.score }

    /**
     * An unset start (≤ 0) reads as 0. A clock earlier than the start is clamped to 0 instead of
     * going negative.
     */
    fun stageElapsed(stageStartedAt: Long, now: Long = System.currentTimeMillis()): Long =
        if (stageStartedAt <= 0L) 0L else (now - stageStartedAt).coerceAtLeast(0L)
}
