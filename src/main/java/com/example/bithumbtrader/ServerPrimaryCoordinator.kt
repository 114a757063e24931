/*
 * Bridges the remote server engine and the Android app when the server makes the trading
 * decisions. Server candidates become RemoteTradingDecision records and StrategySignalModel rows
 * with fallback values, and applySafetyOnly runs a fixed chain of local gates over them before a
 * buy can be marked ready. blockReasonCode folds the resulting reason text into short codes. A
 * server paper-trading snapshot is mirrored into DashboardState, where heat, capacity, loss
 * analysis and risk are recomputed, and withServerPaperTrades rebuilds the ledger-derived fields
 * from the server trade list. uiMatchesServerPaper and the two snapshot maps let callers check
 * that the mirrored UI still equals the server state.
 */
package com.example.bithumbtrader

/**
 * 서버 엔진 primary 경로 오케스트레이션 헬퍼.
 */
object ServerPrimaryCoordinator {

    /**
     * 서버 primary 경로 진입 조건: Remote AI·원격 대시보드가 켜져 있고 토큰이 준비된 경우.
     */
    fun shouldEnterServerPrimaryPath(settings: TradingSettings, tokenReady: Boolean): Boolean =
        settings.remoteAiEnabled && settings.remoteDashboardEnabled && tokenReady

    /**
     * Same two setting flags as shouldEnterServerPrimaryPath, but gated on a live link status of
     * exactly ONLINE instead of token readiness, so an online link without a ready token passes
     * here and fails there.
     */
    fun shouldUseServerPrimary(settings: TradingSettings, linkStatus: AiBrainLinkStatus): Boolean =
        settings.remoteAiEnabled &&
            settings.remoteDashboardEnabled &&
            linkStatus == AiBrainLinkStatus.ONLINE

    /**
     * Pure field copy with no defaults. Both expiresAt and signalExpiresAt take the candidate's
     * signalExpiresAt, price becomes signalPrice, and executionCost becomes expectedExecutionCost;
     * nulls pass straight through.
     */
    fun toRemoteDecision(c: RemoteDashboardCandidate): RemoteTradingDecision =
        RemoteTradingDecision(
            decisionId = c.decisionId,
            exchange = c.exchange,
            positionKey = c.positionKey,
            serverTimestamp = c.serverTimestamp,
            expiresAt = c.signalExpiresAt,
            market = c.market,
            decision = c.decision,
            strategyScore = c.strategyScore,
            aiScore = c.aiScore,
            aiPositive = c.aiPositive,
            aiConfidence = c.aiConfidence,
            executionScore = c.executionScore,
            executionConfidence = c.executionConfidence,
            executionState = c.executionState,
            entryTimingScore = c.entryTimingScore,
            entryTimingState = c.entryTimingState,
            chaseScore = c.chaseScore,
            chaseState = c.chaseState,
            shortEdge = c.shortEdge,
            signalPrice = c.price,
            signalCreatedAt = c.signalCreatedAt,
            signalExpiresAt = c.signalExpiresAt,
            reasonCodes = c.reasonCodes,
            modelVersion = c.modelVersion,
            strategyVersion = c.strategyVersion,
            apiVersion = c.apiVersion,
            dataQuality = c.dataQuality,
            executionDataQuality = c.executionDataQuality,
            grossExpectedEdge = c.grossExpectedEdge,
            expectedExecutionCost = c.executionCost,
            netExpectedEdge = c.netExpectedEdge,
            liquidityPassed = c.liquidityPassed,
            liquidityRank = c.liquidityRank,
            liquidityTotal = c.liquidityTotal,
            liquidityPercentile = c.liquidityPercentile,
            expectedGrossProfitKrw = c.expectedGrossProfitKrw,
            expectedRoundTripCostKrw = c.expectedRoundTripCostKrw,
            expectedRoundTripCostPercent = c.expectedRoundTripCostPercent,
            expectedNetProfitKrw = c.expectedNetProfitKrw,
            expectedNetProfitPercent = c.expectedNetProfitPercent,
            costToGrossProfitRatio = c.costToGrossProfitRatio,
            costCoverageMultiple = c.costCoverageMultiple,
            breakEvenPrice = c.breakEvenPrice,
        )

    /**
     * Turns one server candidate into a local signal row, filling every missing number with a
     * neutral or pessimistic default so the row can be displayed and gated without null checks.
     */
    fun toSignal(c: RemoteDashboardCandidate, nowMs: Long = System.currentTimeMillis()): StrategySignalModel {
        // Case is normalised, so "buy" and "BUY" both map to BUY_READY; a missing decision is
        // treated as WAIT.
        val decision = (c.decision ?: "WAIT").uppercase()
        // Anything other than BUY or AVOID, including unknown words, lands in WAIT_RECONFIRMATION.
        val status = when (decision) {
            "BUY" -> CandidateStatus.BUY_READY
            "AVOID" -> CandidateStatus.REJECTED
            else -> CandidateStatus.WAIT_RECONFIRMATION
        }
        // Reason codes are joined into both the reason text and the failure text, and the raw list
        // is kept as scalpReasonCodes.
        val reasons = c.reasonCodes ?: emptyList()
        // Missing net edge and short edge count as not positive, because the fallback is -1.0. A
        // missing expectedNetProfitKrw counts as positive. Execution data quality is OK only for
        // AVAILABLE or GOOD, ignoring case, so null is not OK and reports "UNKNOWN".
        // liquidityReady records whether the server sent liquidityPassed at all.
        return StrategySignalModel(
            market = c.market ?: "",
            score = c.strategyScore ?: 0.0,
            reason = "SERVER_SNAPSHOT:${reasons.joinToString(",")}",
            timestamp = c.signalCreatedAt ?: c.serverTimestamp ?: nowMs,
            currentPrice = c.price ?: 0.0,
            aiScore = c.aiScore ?: 0.0,
            aiLabel = if (c.aiPositive == true) "REMOTE AI: 매수 참고" else "REMOTE AI: 매수 비추천",
            status = status,
            failureReason = if (status == CandidateStatus.BUY_READY) {
                "서버 BUY 대기(Android 안전검증)"
            } else {
                // Non-buy rows show the server's reason codes, or the decision word itself when
                // there are none, e.g. AVOID with an empty list gives failureReason "AVOID".
                reasons.joinToString(",").ifBlank { decision }
            },
            entryTimingScore = c.entryTimingScore ?: 50.0,
            chaseEntryScore = c.chaseScore ?: 0.0,
            entryTimingState = c.entryTimingState ?: "NORMAL",
            scalpExecutionScore = c.executionScore ?: 0.0,
            scalpExecutionConfidence = c.executionConfidence ?: 0.0,
            scalpExecutionState = c.executionState ?: "WAIT",
            shortHorizonNetEdge = c.shortEdge ?: 0.0,
            grossExpectedEdge = c.grossExpectedEdge ?: 0.0,
            expectedExecutionCost = c.executionCost ?: 0.0,
            netExpectedEdge = c.netExpectedEdge ?: c.shortEdge ?: 0.0,
            shortEdgeGrossMovePercent = c.grossExpectedEdge ?: 0.0,
            shortEdgeFeePercent = NetProfitAfterCostEngine.ONE_WAY_FEE_PERCENT,
            shortEdgeSpreadPercent = 0.0,
            shortEdgeSlippagePercent = NetProfitAfterCostEngine.DEFAULT_ONE_WAY_SLIP_PERCENT,
            shortEdgeImpactPercent = 0.0,
            shortEdgeSafetyMargin = 1.35,
            netEdgePassed = (c.netExpectedEdge ?: c.shortEdge ?: -1.0) > 0.0,
            dataQualityStatus = c.dataQuality ?: "GOOD",
            executionDataStatus = c.executionDataQuality ?: "DEGRADED",
            shortEdgeReliable = c.executionDataQuality.equals("AVAILABLE", true) ||
                c.executionDataQuality.equals("GOOD", true),
            executionDataGaps = if (c.executionDataQuality.equals("AVAILABLE", true) ||
                c.executionDataQuality.equals("GOOD", true)) emptyList() else listOf(c.executionDataQuality ?: "UNKNOWN"),
            microSampleCount = c.microSampleCount ?: 0,
            scalpReasonCodes = reasons,
            liquidityPassed = c.liquidityPassed == true,
            liquidityReady = c.liquidityPassed != null,
            expectedGrossProfitKrw = c.expectedGrossProfitKrw ?: 0.0,
            expectedRoundTripCostKrw = c.expectedRoundTripCostKrw ?: 0.0,
            expectedRoundTripCostPercent = c.expectedRoundTripCostPercent ?: 0.0,
            expectedNetProfitKrw = c.expectedNetProfitKrw ?: 0.0,
            expectedNetProfitPercent = c.expectedNetProfitPercent ?: 0.0,
            costToGrossProfitRatio = c.costToGrossProfitRatio ?: 0.0,
            costCoverageMultiple = c.costCoverageMultiple ?: 0.0,
            breakEvenPrice = c.breakEvenPrice ?: 0.0,
            netProfitAfterCostPassed = c.expectedNetProfitKrw == null || c.expectedNetProfitKrw > 0.0,
            netProfitAfterCostReason = when {
                // With no net profit figure, the reason is empty while netProfitAfterCostPassed is true.
                c.expectedNetProfitKrw == null -> ""
                // Exactly zero falls to the invalid branch, matching netProfitAfterCostPassed,
                // which also needs a value strictly above 0.0.
                c.expectedNetProfitKrw > 0.0 -> "SERVER_NET_PROFIT_PASS"
                else -> "REMOTE_NET_PROFIT_INVALID"
            },
            liquidityRank = c.liquidityRank ?: 0,
            liquidityTotal = c.liquidityTotal ?: 0,
            liquidityPercentile = c.liquidityPercentile ?: 0.0,
        )
    }

    /**
     * Maps a non-ready signal to one short block code; BUY_READY yields null. The decision word
     * wins first: any non-blank decision other than BUY gives SIGNAL_NOT_BUY before the failure
     * text is read.
     */
    fun blockReasonCode(decision: String?, status: CandidateStatus, failureReason: String): String? {
        // A null or blank decision does not stop here and continues to the failure-text matching
        // below.
        if (status == CandidateStatus.BUY_READY) return null
        val d = (decision ?: "").uppercase()
        // Only a BUY or an empty decision reaches the substring checks below.
        if (d.isNotBlank() && d != "BUY") return "SIGNAL_NOT_BUY"
        val f = failureReason
        return when {
            // Branches are tried top to bottom, so the first match decides. For example,
            // "SERVER_STALE_ON_APP_RESTART" from applySafetyOnly maps here, and a
            // "SERVER_BUY_BLOCKED: …" text containing EXPIRED maps here rather than to SERVER_OFF.
            f.contains("SERVER_STALE") || f.contains("SERVER_SIGNAL_EXPIRED") || f.contains("EXPIRED") -> "SERVER_STALE"
            f.contains("SERVER_OFFLINE") || f.contains("SERVER_DEGRADED") || f.contains("SERVER_DISABLED") ||
                f.contains("SERVER_DASHBOARD") || f.contains("SERVER_BUY_BLOCKED") -> "SERVER_OFF"
            // Catches applySafetyOnly's "SERVER_DECISION_DUPLICATE"; "SERVER_PRICE_MOVED_AWAY" is
            // caught by the next branch.
            f.contains("DUPLICATE") -> "DUPLICATE_SIGNAL"
            f.contains("PRICE_MOVED") -> "PRICE_MOVED_AWAY"
            // Matches both "AI Score 부족(서버값)" and "점수 부족" produced by applySafetyOnly.
            f.contains("AI Score") || f.contains("점수 부족") -> "SCORE_LOW"
            f.contains("최대 보유") || f.contains("HARD_EMERGENCY") -> "POSITION_LIMIT"
            f.contains("PORTFOLIO_HEAT") || f.contains("CORRELATED_PORTFOLIO") -> "PORTFOLIO_HEAT"
            f.contains("CASH_RESERVE") || f.contains("현금비중") -> "CASH_RESERVE"
            f.contains("MINIMUM_VIABLE_ORDER") -> "MINIMUM_VIABLE_ORDER"
            f.contains("쿨다운") || f.contains("Cooldown") -> "COOLDOWN"
            f.contains("보유 중") || f.contains("이미 보유") -> "ALREADY_HOLDING"
            f.contains("주문 중") || f.contains("주문 진행") -> "IN_FLIGHT_ORDER"
            // "실시간 티커 없음" from the missing-ticker gate contains "티커" and therefore maps to
            // TICKER_STALE.
            f.contains("티커") || f.contains("시세 지연") -> "TICKER_STALE"
            // This branch and the else branch give the same code, so any failure text not matched
            // above ends as RISK_BLOCK.
            f.contains("킬") || f.contains("급락") || f.contains("수익 보호") || f.contains("뉴스") ||
                f.contains("스프레드") || f.contains("주문금액") || f.contains("현금") ||
                f.contains("잔액") || f.contains("API") || f.contains("모드") ||
                f.contains("일일 손실") || f.contains("연속 손실") -> "RISK_BLOCK"
            else -> "RISK_BLOCK"
        }
    }

    /** Android 원인 추적 로그 한 줄 형식. */
    fun flowLogLine(
        stage: String,
        market: String = "-",
        decision: String = "-",
        score: Double? = null,
        reason: String = "-",
        extra: String = "",
    ): String {
        // The score segment appears only when a score is given, with one decimal, e.g. 71.26
        // becomes " score=71.3"; blank extra adds nothing.
        val scoreText = score?.let { " score=${"%.1f".format(it)}" }.orEmpty()
        val extraText = if (extra.isBlank()) "" else " $extra"
        return "FLOW $stage market=$market decision=$decision$scoreText reason=$reason$extraText"
    }

    /** 서버 페이퍼 스냅샷을 DashboardState에 반영. */
    fun applyServerPaperMirror(
        base: DashboardState,
        paper: RemotePaperState,
        serverStatus: String = "ONLINE",
    ): DashboardState {
        // With no server total, total value is cash plus coin value, e.g. 700,000 + 300,000 =
        // 1,000,000, with either missing part taken as 0.
        val totalValue = paper.totalValue ?: ((paper.cash ?: 0.0) + (paper.coinValue ?: 0.0))
        val realized = paper.realizedPnl ?: 0.0
        val unrealized = paper.unrealizedPnl ?: 0.0
        val totalPnl = paper.totalPnl ?: (realized + unrealized)
        val seed = paper.initialCash ?: base.settings.paperInitialKrw
        // Without a server rate, the rate is total P&L over the seed in percent, e.g. 25,000 /
        // 1,000,000 × 100 = 2.5; a seed of 0 or less gives 0.0 instead of dividing.
        val totalPnlRate = paper.totalPnlRate ?: if (seed > 0.0) totalPnl / seed * 100.0 else 0.0
        // Positions with missing or non-positive quantity are dropped here, and this filtered list
        // feeds heat, capacity, holding counts and the stored serverPaperPositions.
        val positions = (paper.positions ?: emptyList()).filter { (it.quantity ?: 0.0) > 0.0 }
        val serverAuto = paper.paperAuto == true
        val positionModels = positions.map {
            PositionModel(
                market = it.market ?: "",
                quantity = it.quantity ?: 0.0,
                avgPrice = it.avgPrice ?: 0.0,
                highestPrice = it.highestPrice ?: it.avgPrice ?: 0.0,
                openedAt = it.openedAt ?: 0L,
            )
        }
        // Heat is measured on the server's positions against the server's total value, not on
        // local holdings.
        val paperHeat = PortfolioHeatEngine.evaluate(
            positions = positionModels,
            totalEquity = totalValue,
            stopLossPercent = base.settings.stopLossPercent,
        )
        // Declared var because the loss-analysis risk multiplier below may shrink its remaining
        // risk budget.
        var paperCapacity = DynamicPortfolioCapacityEngine.evaluateSnapshot(
            settings = base.settings,
            positions = positionModels,
            totalEquityKrw = totalValue,
            availableCashKrw = paper.cash ?: 0.0,
            heat = paperHeat,
        )
        val ledgerTrades = paper.recentTrades ?: emptyList()
        val ledgerEntities = toTradeEntities(ledgerTrades)
        // Keeps the already stored trade list when it is non-empty and at least as long as the
        // converted server list, e.g. 30 stored vs 20 server keeps the 30. Otherwise it takes the
        // server list when that is non-empty, and falls back to the stored list.
        val resolvedLedgerTrades = if (
            base.serverPaperTrades.size >= ledgerEntities.size &&
            base.serverPaperTrades.isNotEmpty()
        ) {
            base.serverPaperTrades
        } else if (ledgerEntities.isNotEmpty()) {
            ledgerEntities
        } else {
            base.serverPaperTrades
        }
        // The exchange label defaults to BITHUMB and is upper-cased before analysis.
        val lossAutopsy = PaperLossAutopsyEngine.analyze(
            trades = resolvedLedgerTrades,
            initialCapital = seed,
            cash = paper.cash ?: 0.0,
            positionValue = paper.coinValue ?: 0.0,
            realizedPnlReported = paper.realizedPnl ?: 0.0,
            unrealizedPnl = paper.unrealizedPnl ?: 0.0,
            exchange = (paper.exchange ?: "BITHUMB").uppercase(),
        )
        // Risk here uses the stored overallPerformance, whereas withServerPaperTrades recomputes
        // performance from the server trades before evaluating risk.
        val paperRisk = PaperRiskEngine.evaluate(
            mode = base.mode,
            lossStreak = base.consecutiveLossCount,
            dailyLossLocked = base.dailyLossLocked,
            recentStats = base.overallPerformance,
            health = base.marketHealth,
            regime = base.currentRegime,
            autopsyHint = lossAutopsy.protectionHint,
            autopsySampleTooSmall = lossAutopsy.sampleTooSmall,
        )
        // 손실 분석 리스크 배율이 1 미만이면 남은 리스크 예산을 같은 비율로 줄인다.
        if (paperRisk.remainingRiskBudgetMultiplier < 1.0) {
            // Both the percent and KRW budgets are scaled by the same factor, e.g. 0.5 turns 4% /
            // 40,000 into 2% / 20,000, and the factor is appended to the detail text.
            paperCapacity = paperCapacity.copy(
                remainingRiskBudgetPercent = paperCapacity.remainingRiskBudgetPercent *
                    paperRisk.remainingRiskBudgetMultiplier,
                remainingRiskBudgetKrw = paperCapacity.remainingRiskBudgetKrw *
                    paperRisk.remainingRiskBudgetMultiplier,
                detail = "${paperCapacity.detail} · autopsyRisk×${"%.2f".format(paperRisk.remainingRiskBudgetMultiplier)}",
            )
        }
        // When the server sent any trades, withServerPaperTrades replaces serverPaperTrades and
        // recomputes paperLossAutopsy and paperRisk from those trades alone. This overwrites
        // the values computed above.
        return base.copy(
            totalValue = totalValue,
            krwBalance = paper.cash ?: 0.0,
            coinValue = paper.coinValue ?: 0.0,
            cumulativePnl = totalPnl,
            cumulativePnlRate = totalPnlRate,
            realizedPnl = realized,
            unrealizedPnl = unrealized,
            holdingCount = paper.positionCount ?: positions.size,
            engineStatus = if (serverAuto) EngineStatus.RUNNING else EngineStatus.STOPPED,
            androidAnalysisMode = "SERVER_PRIMARY_VIEWER",
            androidFullMarketAnalysis = "NO",
            serverPaperAuto = serverAuto,
            serverPaperPositions = positions,
            serverPaperCash = paper.cash ?: 0.0,
            serverPaperPositionCount = paper.positionCount ?: positions.size,
            serverPaperTickCount = paper.tickCount ?: 0,
            serverPaperIndependent = paper.androidIndependent == true,
            serverPaperLastTickAt = paper.lastTickAt ?: 0L,
            serverPaperUpdatedAt = paper.updatedAt ?: 0L,
            serverPaperRealizedPnl = paper.realizedPnl ?: 0.0,
            serverPaperUnrealizedPnl = paper.unrealizedPnl ?: 0.0,
            serverPaperTotalPnl = totalPnl,
            serverPaperTotalPnlRate = totalPnlRate,
            serverPaperTotalValue = totalValue,
            serverPaperCoinValue = paper.coinValue ?: 0.0,
            serverPaperBuyResumeMode = paper.paperBuyResumeMode ?: if (paper.newBuyPaused == true) "PAUSED_DIAGNOSTIC" else "NORMAL",
            // 서버가 신규 매수를 일시중지했거나 PAUSE/SHADOW 모드면 Android 신규 매수도 차단.
            serverPaperNewBuyPaused = paper.newBuyPaused == true ||
                paper.paperBuyResumeMode?.uppercase()?.contains("PAUSE") == true ||
                paper.paperBuyResumeMode?.uppercase()?.contains("SHADOW") == true,
            // 일시중지 사유 메시지 원문 보관.
            serverPaperPauseReason = paper.pauseReason ?: "",
            serverPaperTopLossCauses = paper.topLossCauses ?: emptyList(),
            serverStatusLabel = serverStatus,
            serverPaperUiSynced = true,
            paperRisk = paperRisk,
            portfolioHeat = paperHeat,
            portfolioCapacity = paperCapacity,
            paperLossAutopsy = lossAutopsy,
            serverPaperInitialCash = paper.initialCash ?: base.settings.paperInitialKrw,
        ).let { mirrored ->
            if (ledgerTrades.isNotEmpty()) withServerPaperTrades(mirrored, ledgerTrades) else mirrored
        }
    }

    /**
     * Converts server trades to local entities, skipping any trade with a missing or blank market
     * or side. The result is ordered newest first, and a missing time counts as 0, so those trades
     * sort last.
     */
    fun toTradeEntities(remote: List<RemotePaperTrade>): List<TradeEntity> =
        remote.mapNotNull { trade ->
            val market = trade.market?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val side = trade.side?.uppercase().orEmpty()
            if (side.isBlank()) return@mapNotNull null
            val ex = (trade.exchange ?: "BITHUMB").uppercase()
            // Without a usable id, one is built from time, exchange, market and side, e.g.
            // "server-123-BITHUMB-KRW-BTC-BUY". A null time prints as "null" in this string, and
            // two trades sharing all four parts get the same id.
            val id = trade.id?.takeIf { it.isNotBlank() } ?: "server-${trade.time}-$ex-$market-$side"
            TradeEntity(
                id = id,
                time = trade.time ?: 0L,
                market = market,
                side = side,
                amount = trade.amount ?: 0.0,
                quantity = trade.quantity ?: 0.0,
                avgPrice = trade.avgPrice ?: 0.0,
                fee = trade.fee ?: 0.0,
                realizedPnl = trade.realizedPnl ?: 0.0,
                pnlRate = trade.pnlRate ?: 0.0,
                reason = "[$ex] ${(trade.reason ?: "").ifBlank { trade.decisionId.orEmpty() }}",
                mode = "PAPER",
            )
        }.sortedByDescending { it.time }

    /** 서버 페이퍼 거래 원장을 UI에 사용할지 여부. */
    fun useServerPaperTradeLedger(state: DashboardState): Boolean =
        state.settings.remoteAiEnabled && state.settings.remoteAiPrimary ||
            state.androidAnalysisMode == "SERVER_PRIMARY_VIEWER" ||
            state.serverPaperUiSynced ||
            state.serverPaperTrades.isNotEmpty()

    /**
     * Replaces the stored trade list with the server's and recomputes the cost ledger,
     * performance, loss analysis and risk from it. The balance figures it reads come from base, so
     * they should already be mirrored.
     */
    fun withServerPaperTrades(base: DashboardState, remote: List<RemotePaperTrade>): DashboardState {
        val entities = toTradeEntities(remote)
        // 서버 거래 원장으로 비용 원장·성과·손실 분석·리스크를 다시 계산.
        val ledger = NetProfitAfterCostEngine.ledgerFromTrades(entities)
        val serverPerf = StrategyPerformanceEngine.fromTrades(entities)
        // A server initial cash of 0 or less falls back to the configured paper seed, and a server
        // realized P&L of exactly 0.0 falls back to the UI value.
        val lossAutopsy = PaperLossAutopsyEngine.analyze(
            trades = entities,
            initialCapital = base.serverPaperInitialCash.takeIf { it > 0.0 } ?: base.settings.paperInitialKrw,
            cash = base.krwBalance,
            positionValue = base.coinValue,
            realizedPnlReported = base.serverPaperRealizedPnl.takeIf { it != 0.0 } ?: base.realizedPnl,
            unrealizedPnl = base.unrealizedPnl,
            exchange = base.selectedExchange,
        )
        // The freshly computed server performance replaces the stored overallPerformance as the
        // risk input.
        val paperRisk = PaperRiskEngine.evaluate(
            mode = base.mode,
            lossStreak = base.consecutiveLossCount,
            dailyLossLocked = base.dailyLossLocked,
            recentStats = serverPerf,
            health = base.marketHealth,
            regime = base.currentRegime,
            autopsyHint = lossAutopsy.protectionHint,
            autopsySampleTooSmall = lossAutopsy.sampleTooSmall,
        )
        // The sync status is EMPTY when no trade survives conversion, even if the server sent
        // entries, and the sync time is the device clock at this call.
        return base.copy(
            serverPaperTrades = entities,
            serverPaperTradesSyncStatus = if (entities.isEmpty()) "EMPTY" else "OK",
            serverPaperTradesSyncError = "",
            serverPaperTradesSyncedAt = System.currentTimeMillis(),
            tradingCostLedger = ledger,
            overallPerformance = serverPerf,
            paperLossAutopsy = lossAutopsy,
            paperRisk = paperRisk,
        )
    }

    /** 서버 페이퍼 현금·손익·포지션과 UI 상태가 일치하는지 확인. */
    fun uiMatchesServerPaper(
        ui: DashboardState,
        paper: RemotePaperState,
        cashEps: Double = 1e-6,
    ): Boolean {
        // A state that was never mirrored never matches, whatever its numbers are.
        if (!ui.serverPaperUiSynced) return false
        if (ui.serverPaperAuto != (paper.paperAuto == true)) return false
        // Cash, realized and unrealized P&L must each match within cashEps, with missing server
        // values taken as 0.0.
        if (kotlin.math.abs(ui.krwBalance - (paper.cash ?: 0.0)) > cashEps) return false
        if (kotlin.math.abs(ui.realizedPnl - (paper.realizedPnl ?: 0.0)) > cashEps) return false
        if (kotlin.math.abs(ui.unrealizedPnl - (paper.unrealizedPnl ?: 0.0)) > cashEps) return false
        val remotePos = (paper.positions ?: emptyList())
            .filter { (it.quantity ?: 0.0) > 0.0 }
            .sortedBy { it.market.orEmpty() }
        // UI positions are compared as stored; applyServerPaperMirror already filtered them to
        // positive quantities.
        val uiPos = ui.serverPaperPositions.sortedBy { it.market.orEmpty() }
        if (uiPos.size != remotePos.size) return false
        // After sorting both lists by market, entries are paired in order. Quantities must agree
        // within a fixed 1e-9, while average prices use cashEps.
        return remotePos.zip(uiPos).all { (s, u) ->
            s.market == u.market &&
                kotlin.math.abs((s.quantity ?: 0.0) - (u.quantity ?: 0.0)) <= 1e-9 &&
                kotlin.math.abs((s.avgPrice ?: 0.0) - (u.avgPrice ?: 0.0)) <= cashEps
        }
    }

    /** 서버 페이퍼 상태 스냅샷(앱 UI 스냅샷과 비교용). */
    fun paperExpectedSnapshot(paper: RemotePaperState): Map<String, Any?> {
        // Builds the expected-side map with the same keys and position filtering as
        // paperActualUiSnapshot, so that the two maps can be compared key by key.
        val positions = (paper.positions ?: emptyList())
            .filter { (it.quantity ?: 0.0) > 0.0 }
            .sortedBy { it.market.orEmpty() }
            .map { mapOf("market" to it.market, "quantity" to it.quantity, "avgPrice" to it.avgPrice) }
        // The timestamp prefers lastTickAt, falls back to updatedAt, and may be null when both are
        // missing.
        return mapOf(
            "cash" to paper.cash,
            "realizedPnl" to paper.realizedPnl,
            "unrealizedPnl" to paper.unrealizedPnl,
            "paperAuto" to (paper.paperAuto == true),
            "positionCount" to (paper.positionCount ?: positions.size),
            "positions" to positions,
            "serverStateTimestamp" to (paper.lastTickAt ?: paper.updatedAt),
        )
    }

    /**
     * Reads the mirrored UI fields back into the same shape as paperExpectedSnapshot.
     * positionCount comes from holdingCount, which the mirror set from the server count.
     */
    fun paperActualUiSnapshot(ui: DashboardState): Map<String, Any?> {
        val positions = ui.serverPaperPositions
            .filter { (it.quantity ?: 0.0) > 0.0 }
            .sortedBy { it.market.orEmpty() }
            .map { mapOf("market" to it.market, "quantity" to it.quantity, "avgPrice" to it.avgPrice) }
        // A lastTickAt of 0, which the mirror stores for a missing server value, falls back to
        // updatedAt, matching the expected side's null fallback.
        return mapOf(
            "cash" to ui.krwBalance,
            "realizedPnl" to ui.realizedPnl,
            "unrealizedPnl" to ui.unrealizedPnl,
            "paperAuto" to ui.serverPaperAuto,
            "positionCount" to ui.holdingCount,
            "positions" to positions,
            "serverStateTimestamp" to (ui.serverPaperLastTickAt.takeIf { it > 0L } ?: ui.serverPaperUpdatedAt),
        )
    }

    /**
     * Runs the local safety gates over a server-built signal and returns a copy with the verdict,
     * the current price and the estimated order size. Gates are checked in order and the first hit
     * sets status and failureReason; only a signal that passes all of them reaches the risk
     * manager.
     */
    fun applySafetyOnly(
        signal: StrategySignalModel,
        remote: RemoteTradingDecision,
        ticker: TickerModel?,
        orderbook: OrderbookModel?,
        holdings: Set<String>,
        inFlight: Set<String>,
        settings: TradingSettings,
        state: DashboardState,
        risk: RiskManager,
        nowMs: Long,
        sessionStartedAtMs: Long,
        markUsed: (String) -> Boolean,
    ): StrategySignalModel {
        // The live ticker price is preferred over the price carried by the signal.
        val currentPrice = ticker?.tradePrice ?: signal.currentPrice
        // The order size is the smaller of two caps on total value, e.g. 1,000,000 with 10% and 5%
        // gives min(100,000, 50,000) = 50,000.
        val estimatedOrderKrw = minOf(
            state.totalValue * settings.maxOrderPercent / 100.0,
            state.totalValue * settings.maxAssetPercentPerCoin / 100.0,
        )
        // A signal timestamp of 0 switches off the restart-staleness check below.
        val signalTs = remote.signalCreatedAt ?: remote.serverTimestamp ?: 0L
        // The link status is passed as ONLINE, so only the settings, the decision and the time
        // feed this gate.
        val (blocked, blockReason) = ServerBuyGate.blockNewBuy(
            settings = settings,
            linkStatus = AiBrainLinkStatus.ONLINE,
            remoteDecision = remote,
            nowMs = nowMs,
        )
        val riskResult = when {
            blocked -> CandidateStatus.WAIT_RECONFIRMATION to "SERVER_BUY_BLOCKED: $blockReason"
            signal.market in holdings -> CandidateStatus.HOLDING to "보유 중"
            signal.market in inFlight -> CandidateStatus.ORDERING to "주문 중"
            ticker == null -> CandidateStatus.REJECTED to "실시간 티커 없음"
            // Rejects signals created more than 5 s before this session started, e.g. session
            // start 100,000 ms rejects 94,000 but keeps 96,000.
            signalTs > 0L && signalTs < sessionStartedAtMs - 5_000L ->
                CandidateStatus.REJECTED to "SERVER_STALE_ON_APP_RESTART"
            RemoteDecisionPolicy.isExpired(remote, nowMs, settings.serverDecisionMaxAgeMillis) ->
                CandidateStatus.REJECTED to "SERVER_SIGNAL_EXPIRED"
            // When the signal carries no positive ATR, 0.5 is used as the ATR percent.
            RemoteDecisionPolicy.priceMovedAway(
                signalPrice = remote.signalPrice,
                currentPrice = currentPrice,
                atrPercent = signal.entryAtrPercent.takeIf { it > 0.0 } ?: 0.5,
                multiple = settings.scalpingPriceMovedAwayAtrMultiple,
            ) -> CandidateStatus.REJECTED to "SERVER_PRICE_MOVED_AWAY"
            // markUsed is called only after every earlier gate has passed, and a false return
            // rejects the signal as a duplicate. A decision that later fails the score or risk
            // checks has still gone through markUsed.
            remote.decisionId != null && !markUsed(remote.decisionId) ->
                CandidateStatus.REJECTED to "SERVER_DECISION_DUPLICATE"
            (remote.aiScore ?: signal.aiScore) < settings.aiMinScore ->
                CandidateStatus.REJECTED to "AI Score 부족(서버값)"
            signal.score < settings.scoreThreshold ->
                CandidateStatus.REJECTED to "점수 부족"
            else -> {
                // The risk check sees a copy of the state whose lastTickerAt is this ticker's
                // timestamp.
                val riskState = state.copy(
                    lastTickerAt = ticker.timestamp,
                )
                val signalForRisk = signal.copy(
                    currentPrice = currentPrice,
                    estimatedInvestment = estimatedOrderKrw,
                )
                // The Pair's first value allows the buy; the second is used as the rejection text
                // when it does not.
                val allowed = risk.canBuy(settings, riskState, signalForRisk, orderbook, false, false, estimatedOrderKrw)
                if (allowed.first) CandidateStatus.BUY_READY to "매수 예정(REMOTE_PRIMARY)"
                else CandidateStatus.REJECTED to allowed.second
            }
        }
        // Price, investment and ratio are written even for rejected signals; the ratio is the
        // order size as a percent of total value, e.g. 50,000 / 1,000,000 gives 5.0, and 0.0 when
        // the total value is not positive.
        return signal.copy(
            status = riskResult.first,
            failureReason = riskResult.second,
            currentPrice = currentPrice,
            estimatedInvestment = estimatedOrderKrw,
            investmentRatio = if (state.totalValue > 0.0) estimatedOrderKrw / state.totalValue * 100.0 else 0.0,
        )
    }
}
