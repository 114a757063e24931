/*
 * Bundles account values, profit figures, engine and connection status, analysis progress, model
 * and learning status, risk locks, research statistics, server-side paper trading results and
 * exchange status into one immutable value, and defines when two such values are equal. Equality
 * is written by hand. It first checks identity and type, then compares each field in declaration
 * order and stops at the first mismatch. Non-null Double fields are compared with compareTo. Every
 * other field, including the one nullable Double, goes through ==, so nested types, lists and maps
 * bring their own equality rules.
 */
package com.example.bithumbtrader

/**
 * Every property is a val, so a changed state is made with copy(...), which passes the same
 * references for untouched fields. Many neighbouring parameters share a type, such as the run of
 * Doubles, Ints or Strings, so a swapped positional argument compiles silently. Named arguments
 * keep construction readable and correct. The equals below replaces the one the compiler would
 * otherwise generate.
 */
data class DashboardState(
    val mode: TradeMode,
    val totalValue: Double,
    val krwBalance: Double,
    val coinValue: Double,
    val todayPnl: Double,
    val todayPnlRate: Double,
    val cumulativePnl: Double,
    val cumulativePnlRate: Double,
    val realizedPnl: Double,
    val unrealizedPnl: Double,
    val holdingCount: Int,
    val watchingCount: Int,
    val lastTickerAt: Long,
    val lastWebSocketAt: Long,
    val engineStatus: EngineStatus,
    val websocketStatus: ConnectionStatus,
    val apiStatus: ConnectionStatus,
    val dailyLossLocked: Boolean,
    val topSignals: List<StrategySignalModel>,
    val logs: List<String>,
    val settings: TradingSettings,
    val testMode: Boolean,
    val currentAnalyzingMarket: String,
    val candidateCount: Int,
    val buyReadyCount: Int,
    val analysisBatchIndex: Int,
    val analysisBatchTotal: Int,
    val analysisProgressPercent: Int,
    val lastAnalysisAt: Long,
    val strategyVersion: Long,
    val lastStrategyUpdateAt: Long,
    val otaStatus: OtaStatus,
    val otaMessage: String,
    val aiModelVersion: Int,
    val lastAiModelUpdateAt: Long,
    val aiOtaStatus: OtaStatus,
    val aiOtaMessage: String,
    val aiModelSource: String,
    val aiTrainingSampleCount: Int,
    val aiResolvedSampleCount: Int,
    val aiLocalGeneration: Int,
    val lastAiLocalRetrainAt: Long,
    val aiRetrainStatus: OtaStatus,
    val aiRetrainMessage: String,
    val recentModelVersions: List<AiModelVersionSummary>,
    val consecutiveLossCount: Int,
    val consecutiveLossLocked: Boolean,
    val killSwitchEngaged: Boolean,
    val killSwitchReason: String,
    val baselinePerformance: PerformanceStats,
    val activeRecommendation: RecommendationRuntimeState,
    val recommendationHistory: List<RecommendationHistoryItem>,
    val overallPerformance: PerformanceStats,
    val currentRegime: MarketRegimeSnapshot,
    val regimePerformance: List<RegimePerformanceItem>,
    val anomalies: List<String>,
    val marketHealth: MarketHealthScore,
    val crashProtectionEngaged: Boolean,
    val cooldownUntil: Long,
    val cooldownActive: Boolean,
    val crashHistory: List<CrashHistoryItem>,
    val opportunityDecisions: List<OpportunityDecision>,
    val postEntryQuality: EntryQualityStats,
    val shadowPortfolios: List<ShadowPortfolioEntity>,
    val missedOpportunityStats: MissedOpportunityStats,
    val regimeSelector: RegimeSelectorResult,
    val championChallenger: ChampionChallengerState,
    val recentRegimeTransitions: List<RegimeTransitionView>,
    val confidenceCalibration: Map<String, Double>,
    val newsResearch: NewsResearchState,
    val scanPerformance: ScanPerformanceSnapshot,
    val candidateLatency: CandidateLatencyStats,
    val fastCandidateCount: Int,
    val deepCandidateCount: Int,
    val finalCandidateCount: Int,
    val pipelineStage: String,
    val liquidityDiagnostics: LiquidityDiagnostics,
    val profitProtection: ProfitProtectionSnapshot,
    val profitVelocity: ProfitVelocity,
    val paperRisk: PaperRiskSnapshot,
    val portfolioHeat: PortfolioHeatSnapshot,
    val portfolioCapacity: DynamicPortfolioCapacitySnapshot,
    val tailRisk: TailRiskSnapshot,
    val sessionQuality: TradingSessionQuality,
    val dataQualityScore: Double,
    val dataQualityStatus: DataQualityStatus,
    val capitalGrowth: AutonomousCapitalSnapshot,
    val capitalStrategyAllocations: List<StrategyCapitalAllocationItem>,
    val counterfactualCapital: CounterfactualCapitalLabResult,
    val exitQualityStats: ExitQualityStats,
    val lossRootCauseSummary: LossRootCauseSummary,
    val counterfactualExitSummaries: List<CounterfactualExitSummary>,
    val exitChampionChallenger: ExitChampionChallengerState,
    val entryTimingResearch: EntryTimingResearchStats,
    val scalpingResearch: ScalpingResearchStats,
    val smartReentryResearch: SmartReentryResearchStats,
    val smartReentryStates: List<SmartReentryState>,
    val continuousLearning: ContinuousLearningState,
    val learningAssetContinuity: LearningAssetContinuityState,
    val globalDerivatives: List<GlobalDerivativesIntelligence>,
    val derivativesSupportedCount: Int,
    val derivativesUnsupportedCount: Int,
    val derivativesUnavailableCount: Int,
    val globalDerivativesMarketState: GlobalDerivativesMarketState,
    val regimeStrategySet: RegimeStrategySetState,
    val scanHeartbeat: ScanHeartbeatSnapshot,
    val gateFunnel: GateFunnelSnapshot,
    val noTradeDiagnosis: NoTradeDiagnosis,
    val executionDataInsufficientRate30m: String,
    val executionDataInsufficientRate1h: String,
    val executionDataInsufficientRate3h: String,
    val websocketHealthLabel: String,
    val aiBrainStatus: String,
    val aiBrainLatencyMs: Long,
    val aiBrainLastDecisionAt: Long,
    val aiBrainModelVersion: String,
    val aiBrainBithumbWs: String,
    val aiBrainMicroBufferReady: Boolean,
    val aiBrainLocalFallback: Boolean?,
    val hetznerLearningStatus: String,
    val hetznerBrainState: String,
    val hetznerActiveModel: String,
    val hetznerActiveModelHash: String,
    val hetznerLastLearningAt: Long,
    val hetznerSamplesTotal: Int,
    val hetznerSamplesSinceLearning: Int,
    val hetznerChallengerVersion: String,
    val hetznerShadowStatus: String,
    val hetznerLearningHealth: String,
    val hetznerRecentLearningProblem: String,
    val hetznerRecentLearningHypothesis: String,
    val hetznerRecentLearningCandidate: String,
    val hetznerRecentLearningStatus: String,
    val hetznerLearningProofSource: String,
    val hetznerModelStatus: String,
    val hetznerProductionEvidence: String,
    val hetznerRealSampleCount: Int,
    val hetznerRealShadowSampleCount: Int,
    val hetznerRealCycleCount: Int,
    val hetznerIsLearning: Boolean?,
    val hetznerIsImproving: Boolean?,
    val hetznerLayer2Status: String,
    val hetznerOosStatus: String,
    val hetznerPredictionChangeRate: Double?,
    val hetznerRecentLearningBadge: String,
    val lastRemoteDecisionId: String,
    val lastRemoteDecisionSummary: String,
    val androidAnalysisMode: String,
    val serverDashboardAgeMs: Long,
    val serverFastScanCount: Int,
    val serverDeepScanCount: Int,
    val serverPaperAuto: Boolean,
    val serverPaperCash: Double,
    val serverPaperTotalValue: Double,
    val serverPaperRealizedPnl: Double,
    val serverPaperUnrealizedPnl: Double,
    val serverPaperPositionCount: Int,
    val serverPaperTickCount: Int,
    val serverPaperIndependent: Boolean,
    val serverPaperInitialCash: Double,
    val serverPaperCoinValue: Double,
    val serverPaperTotalPnl: Double,
    val serverPaperTotalPnlRate: Double,
    val serverPaperUpdatedAt: Long,
    val serverPaperLastTickAt: Long,
    val serverPaperPositions: List<ServerPaperPosition>,
    val serverPaperTrades: List<ServerPaperTrade>,
    val serverPaperNewBuyPaused: Boolean,
    val serverPaperBuyResumeMode: String,
    val serverPaperPauseReason: String,
    val serverPaperTopLossCauses: List<Pair<String, Int>>,
    val serverStatusLabel: String,
    val serverPaperUiSynced: Boolean,
    val serverPaperTradesSyncStatus: ServerPaperTradesSyncStatus,
    val serverPaperTradesSyncError: String,
    val serverPaperTradesSyncedAt: Long,
    val tradingCostLedger: List<TradingCostEntry>,
    val paperLossAutopsy: List<PaperLossAutopsyEntry>,
    val selectedExchange: String,
    val bithumbBrainStatus: String,
    val upbitBrainStatus: String,
    val upbitMarketCount: Int,
    val upbitMicroReady: Boolean,
    val androidFullMarketAnalysis: Boolean?,
) {
    // Field-by-field comparison; primitive doubles use total ordering, so NaN equals NaN and 0.0 differs from -0.0.
    override fun equals(other: Any?): Boolean {
        // Comparing an instance with itself skips the walk over every field. This also makes
        // x.equals(x) true even when a field holds a value not equal to itself under ==, such as a
        // NaN hetznerPredictionChangeRate.
        if (this === other) return true
        // Null and any other type return false here. The is-check also smart-casts other, which
        // lets every later line read its fields without a cast. A data class cannot be open, so no
        // subclass can make this comparison asymmetric.
        if (other !is DashboardState) return false

        // From here each field is tested in declaration order, and the first mismatch returns
        // false. The order only affects how soon an unequal pair is rejected, never the result.
        // mode relies on TradeMode's own equality.
        if (mode != other.mode) return false
        // No tolerance is applied: 1000.0 against 1000.0000001 fails. A value recomputed through a
        // different sequence of floating-point steps can therefore make two otherwise identical
        // snapshots unequal.
        if (totalValue.compareTo(other.totalValue) != 0) return false
        if (krwBalance.compareTo(other.krwBalance) != 0) return false
        if (coinValue.compareTo(other.coinValue) != 0) return false
        if (todayPnl.compareTo(other.todayPnl) != 0) return false
        if (todayPnlRate.compareTo(other.todayPnlRate) != 0) return false
        if (cumulativePnl.compareTo(other.cumulativePnl) != 0) return false
        if (cumulativePnlRate.compareTo(other.cumulativePnlRate) != 0) return false
        if (realizedPnl.compareTo(other.realizedPnl) != 0) return false
        if (unrealizedPnl.compareTo(other.unrealizedPnl) != 0) return false
        // These are plain Int comparisons. A holding count of 3 against 4 ends the walk here,
        // before any of the costlier list comparisons further down run.
        if (holdingCount != other.holdingCount) return false
        if (watchingCount != other.watchingCount) return false
        // Timestamps are compared exactly in whatever unit they are stored. 1000 against 1001 is a
        // mismatch, so a snapshot whose timestamp moved never equals the previous one, even if
        // every other value is the same.
        if (lastTickerAt != other.lastTickerAt) return false
        if (lastWebSocketAt != other.lastWebSocketAt) return false
        // Status fields defer to the equality of EngineStatus and ConnectionStatus. A mismatch in
        // any one of the three makes the states different.
        if (engineStatus != other.engineStatus) return false
        if (websocketStatus != other.websocketStatus) return false
        if (apiStatus != other.apiStatus) return false
        if (dailyLossLocked != other.dailyLossLocked) return false
        // List equality is element-wise and order-sensitive, so signals [A, B] against [B, A] are
        // unequal. Each element is compared with StrategySignalModel's own equality.
        if (topSignals != other.topSignals) return false
        // Every log line takes part. Two states whose logs differ by one appended entry compare
        // unequal, and the cost of this check grows with the list length.
        if (logs != other.logs) return false
        // This field is decided entirely by TradingSettings equality, whatever that type compares.
        if (settings != other.settings) return false
        if (testMode != other.testMode) return false
        // String comparisons are exact and case-sensitive, so "ABC" against "abc" is a mismatch.
        if (currentAnalyzingMarket != other.currentAnalyzingMarket) return false
        if (candidateCount != other.candidateCount) return false
        if (buyReadyCount != other.buyReadyCount) return false
        // The progress fields are separate Ints. A batch index stepping from 2 to 3 is enough on
        // its own to make two states differ.
        if (analysisBatchIndex != other.analysisBatchIndex) return false
        if (analysisBatchTotal != other.analysisBatchTotal) return false
        if (analysisProgressPercent != other.analysisProgressPercent) return false
        if (lastAnalysisAt != other.lastAnalysisAt) return false
        // strategyVersion is a Long, compared by value like the timestamps around it.
        if (strategyVersion != other.strategyVersion) return false
        if (lastStrategyUpdateAt != other.lastStrategyUpdateAt) return false
        // Each status and its message are separate checks. The same status with a changed message
        // still makes the states unequal.
        if (otaStatus != other.otaStatus) return false
        if (otaMessage != other.otaMessage) return false
        if (aiModelVersion != other.aiModelVersion) return false
        if (lastAiModelUpdateAt != other.lastAiModelUpdateAt) return false
        if (aiOtaStatus != other.aiOtaStatus) return false
        if (aiOtaMessage != other.aiOtaMessage) return false
        if (aiModelSource != other.aiModelSource) return false
        if (aiTrainingSampleCount != other.aiTrainingSampleCount) return false
        if (aiResolvedSampleCount != other.aiResolvedSampleCount) return false
        if (aiLocalGeneration != other.aiLocalGeneration) return false
        if (lastAiLocalRetrainAt != other.lastAiLocalRetrainAt) return false
        if (aiRetrainStatus != other.aiRetrainStatus) return false
        if (aiRetrainMessage != other.aiRetrainMessage) return false
        // recentModelVersions follows the same ordered, element-wise list rule as topSignals.
        if (recentModelVersions != other.recentModelVersions) return false
        if (consecutiveLossCount != other.consecutiveLossCount) return false
        if (consecutiveLossLocked != other.consecutiveLossLocked) return false
        if (killSwitchEngaged != other.killSwitchEngaged) return false
        if (killSwitchReason != other.killSwitchReason) return false
        // Nested snapshot types such as PerformanceStats and RecommendationRuntimeState contribute
        // whatever their own equality compares.
        if (baselinePerformance != other.baselinePerformance) return false
        if (activeRecommendation != other.activeRecommendation) return false
        if (recommendationHistory != other.recommendationHistory) return false
        if (overallPerformance != other.overallPerformance) return false
        if (currentRegime != other.currentRegime) return false
        if (regimePerformance != other.regimePerformance) return false
        if (anomalies != other.anomalies) return false
        if (marketHealth != other.marketHealth) return false
        // crashProtectionEngaged, cooldownUntil and cooldownActive are each compared with their
        // counterpart on their own. Nothing here checks that they agree with one another.
        if (crashProtectionEngaged != other.crashProtectionEngaged) return false
        if (cooldownUntil != other.cooldownUntil) return false
        if (cooldownActive != other.cooldownActive) return false
        if (crashHistory != other.crashHistory) return false
        if (opportunityDecisions != other.opportunityDecisions) return false
        if (postEntryQuality != other.postEntryQuality) return false
        if (shadowPortfolios != other.shadowPortfolios) return false
        if (missedOpportunityStats != other.missedOpportunityStats) return false
        if (regimeSelector != other.regimeSelector) return false
        if (championChallenger != other.championChallenger) return false
        if (recentRegimeTransitions != other.recentRegimeTransitions) return false
        // Map equality ignores insertion order and requires the same key set with equal values, so
        // {a=0.5, b=0.6} equals {b=0.6, a=0.5}. Values go through Double.equals, not the IEEE ==
        // used for the nullable field further down.
        if (confidenceCalibration != other.confidenceCalibration) return false
        if (newsResearch != other.newsResearch) return false
        if (scanPerformance != other.scanPerformance) return false
        if (candidateLatency != other.candidateLatency) return false
        if (fastCandidateCount != other.fastCandidateCount) return false
        if (deepCandidateCount != other.deepCandidateCount) return false
        if (finalCandidateCount != other.finalCandidateCount) return false
        if (pipelineStage != other.pipelineStage) return false
        if (liquidityDiagnostics != other.liquidityDiagnostics) return false
        if (profitProtection != other.profitProtection) return false
        if (profitVelocity != other.profitVelocity) return false
        if (paperRisk != other.paperRisk) return false
        if (portfolioHeat != other.portfolioHeat) return false
        if (portfolioCapacity != other.portfolioCapacity) return false
        if (tailRisk != other.tailRisk) return false
        if (sessionQuality != other.sessionQuality) return false
        // dataQualityScore is the only Double between the money block above and the server paper
        // block below, and it gets the same compareTo treatment.
        if (dataQualityScore.compareTo(other.dataQualityScore) != 0) return false
        if (dataQualityStatus != other.dataQualityStatus) return false
        if (capitalGrowth != other.capitalGrowth) return false
        if (capitalStrategyAllocations != other.capitalStrategyAllocations) return false
        if (counterfactualCapital != other.counterfactualCapital) return false
        if (exitQualityStats != other.exitQualityStats) return false
        if (lossRootCauseSummary != other.lossRootCauseSummary) return false
        if (counterfactualExitSummaries != other.counterfactualExitSummaries) return false
        if (exitChampionChallenger != other.exitChampionChallenger) return false
        if (entryTimingResearch != other.entryTimingResearch) return false
        if (scalpingResearch != other.scalpingResearch) return false
        if (smartReentryResearch != other.smartReentryResearch) return false
        if (smartReentryStates != other.smartReentryStates) return false
        if (continuousLearning != other.continuousLearning) return false
        if (learningAssetContinuity != other.learningAssetContinuity) return false
        // globalDerivatives is an ordered list. The three Int counts that follow are compared
        // separately and are not cross-checked against it.
        if (globalDerivatives != other.globalDerivatives) return false
        if (derivativesSupportedCount != other.derivativesSupportedCount) return false
        if (derivativesUnsupportedCount != other.derivativesUnsupportedCount) return false
        if (derivativesUnavailableCount != other.derivativesUnavailableCount) return false
        if (globalDerivativesMarketState != other.globalDerivativesMarketState) return false
        if (regimeStrategySet != other.regimeStrategySet) return false
        if (scanHeartbeat != other.scanHeartbeat) return false
        if (gateFunnel != other.gateFunnel) return false
        if (noTradeDiagnosis != other.noTradeDiagnosis) return false
        // These rates are held as Strings, so the comparison is textual. "5.0" and "5" differ even
        // though they read as the same number.
        if (executionDataInsufficientRate30m != other.executionDataInsufficientRate30m) return false
        if (executionDataInsufficientRate1h != other.executionDataInsufficientRate1h) return false
        if (executionDataInsufficientRate3h != other.executionDataInsufficientRate3h) return false
        if (websocketHealthLabel != other.websocketHealthLabel) return false
        if (aiBrainStatus != other.aiBrainStatus) return false
        // aiBrainLatencyMs is a Long compared exactly, so a latency of 120 against 121 is already
        // a difference.
        if (aiBrainLatencyMs != other.aiBrainLatencyMs) return false
        if (aiBrainLastDecisionAt != other.aiBrainLastDecisionAt) return false
        if (aiBrainModelVersion != other.aiBrainModelVersion) return false
        if (aiBrainBithumbWs != other.aiBrainBithumbWs) return false
        if (aiBrainMicroBufferReady != other.aiBrainMicroBufferReady) return false
        // A nullable Boolean has three distinct states. Null against false is a mismatch, and two
        // nulls are equal.
        if (aiBrainLocalFallback != other.aiBrainLocalFallback) return false
        if (hetznerLearningStatus != other.hetznerLearningStatus) return false
        if (hetznerBrainState != other.hetznerBrainState) return false
        if (hetznerActiveModel != other.hetznerActiveModel) return false
        if (hetznerActiveModelHash != other.hetznerActiveModelHash) return false
        // hetznerLastLearningAt follows the exact Long rule of the other timestamps, so any
        // movement ends the comparison here.
        if (hetznerLastLearningAt != other.hetznerLastLearningAt) return false
        if (hetznerSamplesTotal != other.hetznerSamplesTotal) return false
        if (hetznerSamplesSinceLearning != other.hetznerSamplesSinceLearning) return false
        if (hetznerChallengerVersion != other.hetznerChallengerVersion) return false
        if (hetznerShadowStatus != other.hetznerShadowStatus) return false
        if (hetznerLearningHealth != other.hetznerLearningHealth) return false
        if (hetznerRecentLearningProblem != other.hetznerRecentLearningProblem) return false
        if (hetznerRecentLearningHypothesis != other.hetznerRecentLearningHypothesis) return false
        if (hetznerRecentLearningCandidate != other.hetznerRecentLearningCandidate) return false
        if (hetznerRecentLearningStatus != other.hetznerRecentLearningStatus) return false
        if (hetznerLearningProofSource != other.hetznerLearningProofSource) return false
        if (hetznerModelStatus != other.hetznerModelStatus) return false
        if (hetznerProductionEvidence != other.hetznerProductionEvidence) return false
        if (hetznerRealSampleCount != other.hetznerRealSampleCount) return false
        if (hetznerRealShadowSampleCount != other.hetznerRealShadowSampleCount) return false
        if (hetznerRealCycleCount != other.hetznerRealCycleCount) return false
        // These follow the same three-state rule as aiBrainLocalFallback: null, true and false are
        // each distinct.
        if (hetznerIsLearning != other.hetznerIsLearning) return false
        if (hetznerIsImproving != other.hetznerIsImproving) return false
        if (hetznerLayer2Status != other.hetznerLayer2Status) return false
        if (hetznerOosStatus != other.hetznerOosStatus) return false
        // Both operands are statically Double?, so Kotlin's == follows IEEE 754 here instead of
        // the compareTo rule used for non-null Doubles. Under it 0.0 equals -0.0, two nulls are
        // equal, and null against any number is a mismatch. A NaN never equals anything, itself
        // included.
        if (hetznerPredictionChangeRate != other.hetznerPredictionChangeRate) return false
        if (hetznerRecentLearningBadge != other.hetznerRecentLearningBadge) return false
        if (lastRemoteDecisionId != other.lastRemoteDecisionId) return false
        if (lastRemoteDecisionSummary != other.lastRemoteDecisionSummary) return false
        if (androidAnalysisMode != other.androidAnalysisMode) return false
        // serverDashboardAgeMs is a Long compared exactly. If it changes between two snapshots,
        // they are unequal regardless of the remaining server fields.
        if (serverDashboardAgeMs != other.serverDashboardAgeMs) return false
        if (serverFastScanCount != other.serverFastScanCount) return false
        if (serverDeepScanCount != other.serverDeepScanCount) return false
        if (serverPaperAuto != other.serverPaperAuto) return false
        // The server paper money fields return to compareTo, so the non-null Double rule applies
        // again. Cash of 5000.0 against 5000.01 is a mismatch.
        if (serverPaperCash.compareTo(other.serverPaperCash) != 0) return false
        if (serverPaperTotalValue.compareTo(other.serverPaperTotalValue) != 0) return false
        if (serverPaperRealizedPnl.compareTo(other.serverPaperRealizedPnl) != 0) return false
        if (serverPaperUnrealizedPnl.compareTo(other.serverPaperUnrealizedPnl) != 0) return false
        if (serverPaperPositionCount != other.serverPaperPositionCount) return false
        if (serverPaperTickCount != other.serverPaperTickCount) return false
        if (serverPaperIndependent != other.serverPaperIndependent) return false
        if (serverPaperInitialCash.compareTo(other.serverPaperInitialCash) != 0) return false
        if (serverPaperCoinValue.compareTo(other.serverPaperCoinValue) != 0) return false
        if (serverPaperTotalPnl.compareTo(other.serverPaperTotalPnl) != 0) return false
        if (serverPaperTotalPnlRate.compareTo(other.serverPaperTotalPnlRate) != 0) return false
        if (serverPaperUpdatedAt != other.serverPaperUpdatedAt) return false
        if (serverPaperLastTickAt != other.serverPaperLastTickAt) return false
        // Positions and trades are ordered lists, so the same trades in a different order make the
        // states unequal.
        if (serverPaperPositions != other.serverPaperPositions) return false
        if (serverPaperTrades != other.serverPaperTrades) return false
        if (serverPaperNewBuyPaused != other.serverPaperNewBuyPaused) return false
        if (serverPaperBuyResumeMode != other.serverPaperBuyResumeMode) return false
        if (serverPaperPauseReason != other.serverPaperPauseReason) return false
        // Pairs compare both components. [("x", 3)] against [("x", 4)] is a mismatch, and so are
        // the same pairs in swapped order.
        if (serverPaperTopLossCauses != other.serverPaperTopLossCauses) return false
        if (serverStatusLabel != other.serverStatusLabel) return false
        if (serverPaperUiSynced != other.serverPaperUiSynced) return false
        // The sync status, its error text and its timestamp are three separate checks. A new error
        // message with an unchanged status still counts as a change.
        if (serverPaperTradesSyncStatus != other.serverPaperTradesSyncStatus) return false
        if (serverPaperTradesSyncError != other.serverPaperTradesSyncError) return false
        if (serverPaperTradesSyncedAt != other.serverPaperTradesSyncedAt) return false
        if (tradingCostLedger != other.tradingCostLedger) return false
        if (paperLossAutopsy != other.paperLossAutopsy) return false
        // selectedExchange is compared as an exact String. Each per-exchange status and count
        // after it is then checked on its own.
        if (selectedExchange != other.selectedExchange) return false
        if (bithumbBrainStatus != other.bithumbBrainStatus) return false
        if (upbitBrainStatus != other.upbitBrainStatus) return false
        if (upbitMarketCount != other.upbitMarketCount) return false
        if (upbitMicroReady != other.upbitMicroReady) return false
        // This is the last check, on another nullable Boolean where null differs from both true
        // and false.
        if (androidFullMarketAnalysis != other.androidFullMarketAnalysis) return false
        // This line is reached only when every field above matched. A constructor parameter
        // without its own check in this method never affects equality.
        return true
    }


}
