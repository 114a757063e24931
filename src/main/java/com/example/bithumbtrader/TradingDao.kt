/*
 * Room data-access layer for the trading app's SQLite tables, covering trades, orders, positions,
 * events, performance, AI samples, diagnostics, news and more. Methods that return Flow feed
 * observers: Room re-runs their query and emits a new list whenever a table it reads changes. The
 * suspend methods are one-shot reads, counts, writes and deletes that callers await inside a
 * coroutine. Most writes use @Upsert, which replaces a row with the same primary key, while the
 * @Insert methods add rows and fail on a key clash. A mode column keeps PAPER rows apart from
 * other modes in trades, orders and positions.
 */
package com.example.bithumbtrader

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow

/**
 * Room generates the implementation at build time. Suspend methods must be called from a
 * coroutine, and a Flow method runs its query only once it is collected.
 */
@Dao interface TradingDao {
    /**
     * Mixes every mode and both sides, and emits only the newest 100 rows each time the trades
     * table changes.
     */
    @Query("SELECT * FROM trades ORDER BY time DESC LIMIT 100") fun trades(): Flow<List<TradeEntity>>
    /**
     * The quantity > 0 filter drops flat positions. Unlike currentPositions there is no mode
     * filter, so rows from every mode appear.
     */
    @Query("SELECT * FROM positions WHERE quantity > 0 ORDER BY updatedAt DESC") fun positions(): Flow<List<PositionEntity>>
    /**
     * Older rows stay in the table but are never emitted; only the newest 300 by time reach the
     * collector.
     */
    @Query("SELECT * FROM app_events ORDER BY time DESC LIMIT 300") fun events(): Flow<List<AppEventEntity>>
    /**
     * Has no LIMIT. Descending yyyymmdd puts the most recent day first, because year-month-day
     * digits sort in date order.
     */
    @Query("SELECT * FROM daily_performance ORDER BY yyyymmdd DESC") fun dailyPerformanceFlow(): Flow<List<DailyPerformanceEntity>>
    /**
     * Streams the same query as recentBalanceSnapshots and emits again after each balance write.
     */
    @Query("SELECT * FROM balance_snapshots ORDER BY time DESC LIMIT 180") fun balanceSnapshotsFlow(): Flow<List<BalanceSnapshotEntity>>
    /**
     * Same 180 newest rows as balanceSnapshotsFlow, read once for callers that need a value now
     * rather than a stream.
     */
    @Query("SELECT * FROM balance_snapshots ORDER BY time DESC LIMIT 180") suspend fun recentBalanceSnapshots(): List<BalanceSnapshotEntity>
    /**
     * Returns the message text only, with no limit. The bound is inclusive: since = 1000 matches
     * an event at time 1000 and everything newer, newest first.
     */
    @Query("SELECT message FROM app_events WHERE time >= :since ORDER BY time DESC") suspend fun recentEventMessagesSince(since: Long): List<String>
    /**
     * Returns every settings row, in no defined order.
     */
    @Query("SELECT * FROM settings") suspend fun settings(): List<SettingEntity>
    /**
     * Only WAITING and PARTIAL_FILLED orders (OrderState names) count as open. They are returned
     * least recently updated first, so the earliest order is handled first.
     */
    @Query("SELECT * FROM orders WHERE state IN ('WAITING','PARTIAL_FILLED') ORDER BY updatedAt ASC") suspend fun openOrders(): List<OrderEntity>
    /**
     * The mode text must match the stored value exactly, for example "PAPER". Flat positions are
     * excluded as in positions().
     */
    @Query("SELECT * FROM positions WHERE quantity > 0 AND mode = :mode ORDER BY updatedAt DESC") suspend fun currentPositions(mode: String): List<PositionEntity>
    /**
     * Both BUY and SELL rows of the mode, capped at the newest 500.
     */
    @Query("SELECT * FROM trades WHERE mode = :mode ORDER BY time DESC LIMIT 500") suspend fun tradesByMode(mode: String): List<TradeEntity>
    /**
     * Called without a mode, it searches only PAPER buys. It returns null when the market has no
     * buy in that mode.
     */
    @Query("SELECT * FROM trades WHERE mode = :mode AND side = 'BUY' AND market = :market ORDER BY time DESC LIMIT 1") suspend fun latestBuyTrade(market: String, mode: String = "PAPER"): TradeEntity?
    @Query("SELECT * FROM trades WHERE mode = 'PAPER' AND side = 'SELL' AND market = :market ORDER BY time DESC LIMIT 1") suspend fun latestSellTrade(market: String): TradeEntity?
    @Query("SELECT * FROM trades WHERE side = 'SELL' AND mode = :mode ORDER BY time DESC") suspend fun sellTradesByMode(mode: String): List<TradeEntity>
    /**
     * Sums SELL rows across every mode. SUM over no rows yields NULL, and COALESCE turns that into
     * 0, so an empty table returns 0.0 rather than a null the Double return type could not hold.
     */
    @Query("SELECT COALESCE(SUM(realizedPnl), 0) FROM trades WHERE side = 'SELL'") suspend fun realizedPnl(): Double
    /**
     * Uses the same sum, limited to sells with time >= startOfDay, and startOfDay must be in the
     * same time units as the time column. With no sells since then the result is 0.0.
     */
    @Query("SELECT COALESCE(SUM(realizedPnl), 0) FROM trades WHERE side = 'SELL' AND time >= :startOfDay") suspend fun todayRealizedPnl(startOfDay: Long): Double

    @Upsert suspend fun upsertSetting(v: SettingEntity)
    /**
     * Order state changes are written through this upsert. openOrders later picks up a row only
     * while its state is WAITING or PARTIAL_FILLED.
     */
    @Upsert suspend fun upsertOrder(v: OrderEntity)
    @Upsert suspend fun upsertTrade(v: TradeEntity)
    /**
     * A position written with quantity 0 stays in the table but drops out of positions() and
     * currentPositions().
     */
    @Upsert suspend fun upsertPosition(v: PositionEntity)
    @Upsert suspend fun upsertSignal(v: StrategySignalEntity)
    @Upsert suspend fun upsertEvent(v: AppEventEntity)
    @Upsert suspend fun upsertDaily(v: DailyPerformanceEntity)
    @Upsert suspend fun upsertBalance(v: BalanceSnapshotEntity)
    @Upsert suspend fun upsertOpportunity(v: OpportunityDecisionEntity)
    /**
     * The limit defaults to 10 and picks the newest rows by time.
     */
    @Query("SELECT * FROM opportunity_decisions ORDER BY time DESC LIMIT :limit") suspend fun recentOpportunities(limit: Int = 10): List<OpportunityDecisionEntity>
    /**
     * Rows written here are read back by recentRegimeHistory, newest 200 first.
     */
    @Upsert suspend fun upsertRegimeSnapshot(v: MarketRegimeEntity)
    @Upsert suspend fun upsertEntryDiagnostic(v: EntryDiagnosticEntity)
    /**
     * Newest 300 diagnostics across all markets.
     */
    @Query("SELECT * FROM entry_diagnostics ORDER BY time DESC LIMIT 300") suspend fun recentEntryDiagnostics(): List<EntryDiagnosticEntity>
    /**
     * Returns the newest diagnostic for the market, or null when it has none.
     */
    @Query("SELECT * FROM entry_diagnostics WHERE market = :market ORDER BY time DESC LIMIT 1") suspend fun latestEntryDiagnostic(market: String): EntryDiagnosticEntity?
    @Query("SELECT * FROM entry_diagnostics WHERE tradeId = :tradeId LIMIT 1") suspend fun entryDiagnosticByTradeId(tradeId: String): EntryDiagnosticEntity?
    @Query("SELECT * FROM market_regime_history ORDER BY time DESC LIMIT 200") suspend fun recentRegimeHistory(): List<MarketRegimeEntity>
    /**
     * An upsert with the same key replaces the stored performance row rather than adding a second
     * one.
     */
    @Upsert suspend fun upsertRegimePerformance(v: RegimeStrategyPerformanceEntity)
    /**
     * Only rows for the given regime, best profit factor first. An unknown regime yields an empty
     * list.
     */
    @Query("SELECT * FROM regime_strategy_performance WHERE regime = :regime ORDER BY profitFactor DESC") suspend fun regimePerformances(regime: String): List<RegimeStrategyPerformanceEntity>
    /**
     * These three deletes remove PAPER rows only, so LIVE rows stay.
     */
    @Query("DELETE FROM trades WHERE mode = 'PAPER'") suspend fun clearPaperTrades()
    @Query("DELETE FROM orders WHERE mode = 'PAPER'") suspend fun clearPaperOrders()
    @Query("DELETE FROM positions WHERE mode = 'PAPER'") suspend fun clearPaperPositions()
    /**
     * Every tracker is returned, oldest sell first, capped at 200.
     */
    @Query("SELECT * FROM post_exit_trackers ORDER BY sellTime ASC LIMIT 200") suspend fun allPostExitTrackers(): List<PostExitTrackerEntity>
    /**
     * Rows written here are returned by allPostExitTrackers, oldest sellTime first.
     */
    @Upsert suspend fun upsertPostExitTracker(v: PostExitTrackerEntity)
    /**
     * Ascending horizonMinutes puts the shortest horizon first for the given sell trade.
     */
    @Query("SELECT * FROM post_exit_snapshots WHERE sellTradeId = :sellTradeId ORDER BY horizonMinutes") suspend fun postExitSnapshotsForTrade(sellTradeId: String): List<PostExitSnapshotEntity>
    /**
     * Has no filter, order or limit, so the whole table is loaded.
     */
    @Query("SELECT * FROM post_exit_snapshots") suspend fun allPostExitSnapshots(): List<PostExitSnapshotEntity>
    /**
     * A count for one trade and horizon pair: 0 means no snapshot is stored, and anything above 0
     * means one already exists.
     */
    @Query("SELECT COUNT(*) FROM post_exit_snapshots WHERE sellTradeId = :sellTradeId AND horizonMinutes = :horizon") suspend fun postExitSnapshotExists(sellTradeId: String, horizon: Int): Int
    @Upsert suspend fun upsertPostExitSnapshot(v: PostExitSnapshotEntity)
    /**
     * Loads the whole table, unordered.
     */
    @Query("SELECT * FROM counterfactual_exit_snapshots") suspend fun allCounterfactualExitSnapshots(): List<CounterfactualExitSnapshotEntity>
    @Upsert suspend fun upsertCounterfactualExitSnapshot(v: CounterfactualExitSnapshotEntity)
    /**
     * Loads the whole table, unordered.
     */
    @Query("SELECT * FROM loss_root_cause_records") suspend fun allLossRootCauses(): List<LossRootCauseRecordEntity>
    @Upsert suspend fun upsertLossRootCause(v: LossRootCauseRecordEntity)
    /**
     * Same existence check as postExitSnapshotExists, keyed by opportunity id and horizon.
     */
    @Query("SELECT COUNT(*) FROM missed_opportunity_snapshots WHERE opportunityId = :id AND horizonMinutes = :horizon") suspend fun missedSnapshotExists(id: String, horizon: Int): Int
    @Upsert suspend fun upsertMissedSnapshot(v: MissedOpportunitySnapshotEntity)
    /**
     * Defaults to the newest 200 by capturedAt, whatever their status.
     */
    @Query("SELECT * FROM missed_opportunities ORDER BY capturedAt DESC LIMIT :limit") suspend fun recentMissedOpportunities(limit: Int = 200): List<MissedOpportunityEntity>
    /**
     * Oldest pending first, so the earliest captured ones come out ahead. The list stops at 200.
     */
    @Query("SELECT * FROM missed_opportunities WHERE status = 'PENDING' ORDER BY capturedAt ASC LIMIT 200") suspend fun pendingMissedOpportunities(): List<MissedOpportunityEntity>
    /**
     * Returns the newest PENDING row matching both market and reason, or null.
     */
    @Query("SELECT * FROM missed_opportunities WHERE market = :market AND reason = :reason AND status = 'PENDING' ORDER BY capturedAt DESC LIMIT 1") suspend fun latestPendingMissed(market: String, reason: String): MissedOpportunityEntity?
    @Upsert suspend fun upsertMissedOpportunity(v: MissedOpportunityEntity)

    @Insert suspend fun insertModelVersion(v: StrategyModelVersionEntity): Long
    /**
     * Returns the newest row not adopted (a candidate) only, or null if none exists.
     */
    @Query("SELECT * FROM strategy_model_versions WHERE adopted = 0 ORDER BY createdAt DESC LIMIT 1") suspend fun latestContinuousCandidateModel(): StrategyModelVersionEntity?
    @Query("SELECT * FROM strategy_model_versions WHERE adopted = 1 ORDER BY createdAt DESC LIMIT 1") suspend fun latestAdoptedLocalModel(): StrategyModelVersionEntity?
    @Query("SELECT * FROM strategy_model_versions ORDER BY createdAt DESC LIMIT :limit") suspend fun recentModelVersions(limit: Int = 10): List<StrategyModelVersionEntity>
    /**
     * Counts every sample, resolved or pending, from any source.
     */
    @Query("SELECT COUNT(*) FROM ai_training_samples") suspend fun totalAiSampleCount(): Int
    /**
     * Counts only SELL rows.
     */
    @Query("SELECT COUNT(*) FROM shadow_trades WHERE side = 'SELL'") suspend fun shadowTradeCount(): Int
    @Upsert suspend fun upsertAiSample(v: AiTrainingSampleEntity)
    /**
     * Returns the newest pending (not yet resolved) sample for the market, or null.
     */
    @Query("SELECT * FROM ai_training_samples WHERE market = :market AND resolvedAt IS NULL ORDER BY time DESC LIMIT 1") suspend fun pendingAiSample(market: String): AiTrainingSampleEntity?
    @Query("SELECT * FROM ai_training_samples WHERE resolvedAt IS NOT NULL ORDER BY time DESC") suspend fun resolvedAiSamples(): List<AiTrainingSampleEntity>
    /**
     * Same as resolvedAiSamples but limited to one marketRegime value.
     */
    @Query("SELECT * FROM ai_training_samples WHERE resolvedAt IS NOT NULL AND marketRegime = :regime ORDER BY time DESC") suspend fun resolvedAiSamplesByRegime(regime: String): List<AiTrainingSampleEntity>
    @Query("SELECT COUNT(*) FROM ai_training_samples WHERE resolvedAt IS NOT NULL") suspend fun resolvedAiSampleCount(): Int
    /**
     * The boolean column is stored as an integer, so hardExample = 1 matches true.
     */
    @Query("SELECT COUNT(*) FROM ai_training_samples WHERE hardExample = 1") suspend fun hardExampleCount(): Int
    /**
     * Counts resolved and pending samples alike for the given source.
     */
    @Query("SELECT COUNT(*) FROM ai_training_samples WHERE source = :source") suspend fun aiSampleCountBySource(source: String): Int
    /**
     * Only resolved samples whose source is PAPER are included.
     */
    @Query("SELECT * FROM ai_training_samples WHERE resolvedAt IS NOT NULL AND source = 'PAPER' ORDER BY time DESC") suspend fun continuousLearningSamples(): List<AiTrainingSampleEntity>
    /**
     * A plain insert, so a clashing primary key throws rather than overwriting.
     */
    @Insert suspend fun insertShadowTrade(v: ShadowTradeEntity)
    @Query("SELECT * FROM shadow_trades ORDER BY time DESC LIMIT 200") suspend fun recentShadowTrades(): List<ShadowTradeEntity>
    /**
     * Has no limit: every SELL shadow trade in the regime, newest first.
     */
    @Query("SELECT * FROM shadow_trades WHERE side = 'SELL' AND regime = :regime ORDER BY time DESC") suspend fun shadowSellTradesByRegime(regime: String): List<ShadowTradeEntity>
    @Upsert suspend fun upsertShadowPortfolio(v: ShadowPortfolioEntity)
    /**
     * Rows are ordered by strategy name, not by time.
     */
    @Query("SELECT * FROM shadow_portfolios ORDER BY strategy") suspend fun shadowPortfolios(): List<ShadowPortfolioEntity>

    /**
     * A plain insert: a repeated primary key throws rather than replacing the row.
     */
    @Insert suspend fun insertRegimeTransition(v: RegimeTransitionEntity)
    @Query("SELECT * FROM regime_transitions ORDER BY time DESC LIMIT 100") suspend fun recentRegimeTransitions(): List<RegimeTransitionEntity>
    @Insert suspend fun upsertRegimeAccuracySample(v: RegimeAccuracySampleEntity)
    /**
     * Defaults to the newest 500 by createdAt.
     */
    @Query("SELECT * FROM regime_accuracy_samples ORDER BY createdAt DESC LIMIT :limit") suspend fun recentRegimeAccuracySamples(limit: Int = 500): List<RegimeAccuracySampleEntity>
    @Query("SELECT COUNT(*) FROM regime_accuracy_samples") suspend fun regimeAccuracySampleCount(): Int
    @Insert suspend fun upsertRegimeStrategySetSnapshot(v: RegimeStrategySetSnapshotEntity)
    /**
     * Defaults to the newest 50 by createdAt.
     */
    @Query("SELECT * FROM regime_strategy_set_snapshots ORDER BY createdAt DESC LIMIT :limit") suspend fun recentRegimeStrategySetSnapshots(limit: Int = 50): List<RegimeStrategySetSnapshotEntity>

    /**
     * A plain insert. Reads return only the newest 80 rows.
     */
    @Insert suspend fun insertConfidenceCalibration(v: ConfidenceCalibrationEntity)
    @Query("SELECT * FROM confidence_calibration ORDER BY createdAt DESC LIMIT 80") suspend fun confidenceCalibrations(): List<ConfidenceCalibrationEntity>
    @Insert suspend fun upsertStrategyPromotion(v: StrategyPromotionEntity)
    @Query("SELECT * FROM strategy_promotions ORDER BY createdAt DESC LIMIT 50") suspend fun recentStrategyPromotions(): List<StrategyPromotionEntity>

    @Insert suspend fun upsertPostEntrySnapshot(v: PostEntrySnapshotEntity)
    /**
     * Returns 0 when no snapshot exists for that buy trade and horizon, and above 0 otherwise.
     */
    @Query("SELECT COUNT(*) FROM post_entry_snapshots WHERE buyTradeId = :buyTradeId AND horizonMinutes = :horizon") suspend fun postEntrySnapshotExists(buyTradeId: String, horizon: Int): Int
    /**
     * Newest 500 snapshots, against 2000 for allPostEntrySnapshots.
     */
    @Query("SELECT * FROM post_entry_snapshots ORDER BY capturedAt DESC LIMIT 500") suspend fun postEntrySnapshotsForResearch(): List<PostEntrySnapshotEntity>
    /**
     * Despite "all", the list stops at the newest 2000 rows by capturedAt.
     */
    @Query("SELECT * FROM post_entry_snapshots ORDER BY capturedAt DESC LIMIT 2000") suspend fun allPostEntrySnapshots(): List<PostEntrySnapshotEntity>
    @Upsert suspend fun upsertPostEntryTracker(v: PostEntryTrackerEntity)
    /**
     * Has no LIMIT, so every tracker is returned, oldest entry first.
     */
    @Query("SELECT * FROM post_entry_trackers ORDER BY entryTime ASC") suspend fun postEntryTrackers(): List<PostEntryTrackerEntity>
    /**
     * Deletes every AI training sample, whatever its source or resolution state.
     */
    @Query("DELETE FROM ai_training_samples") suspend fun clearAiTrainingSamples()

    @Upsert suspend fun upsertDataQualityEvent(v: DataQualityEventEntity)
    /**
     * Newest 120 rows only.
     */
    @Query("SELECT * FROM data_quality_events ORDER BY time DESC LIMIT 120") suspend fun recentDataQualityEvents(): List<DataQualityEventEntity>
    @Upsert suspend fun upsertExecutionQuality(v: ExecutionQualitySnapshotEntity)
    /**
     * Newest 120 rows only.
     */
    @Query("SELECT * FROM execution_quality_snapshots ORDER BY time DESC LIMIT 120") suspend fun recentExecutionQuality(): List<ExecutionQualitySnapshotEntity>
    @Upsert suspend fun upsertScalpingShadow(v: ScalpingShadowAccountEntity)
    /**
     * The shadow account is a single row under the fixed accountId 'SCALPING_EXECUTION' (the
     * entity's default). Null means it has not been written yet.
     */
    @Query("SELECT * FROM scalping_shadow_accounts WHERE accountId = 'SCALPING_EXECUTION' LIMIT 1") suspend fun scalpingShadow(): ScalpingShadowAccountEntity?

    @Upsert suspend fun upsertReentryGuard(v: MarketReentryGuardEntity)
    /**
     * Returns the one guard for the market, or null when none exists.
     */
    @Query("SELECT * FROM market_reentry_guards WHERE market = :market LIMIT 1") suspend fun reentryGuard(market: String): MarketReentryGuardEntity?
    @Query("SELECT * FROM market_reentry_guards") suspend fun allReentryGuards(): List<MarketReentryGuardEntity>
    /**
     * Removes the guards of every market at once.
     */
    @Query("DELETE FROM market_reentry_guards") suspend fun clearReentryGuards()
    @Upsert suspend fun upsertScalpingDiagnostic(v: ScalpingExecutionDiagnosticEntity)
    @Query("SELECT * FROM scalping_execution_diagnostics ORDER BY time DESC LIMIT 300") suspend fun recentScalpingDiagnostics(): List<ScalpingExecutionDiagnosticEntity>
    /**
     * Returns the newest diagnostic for the market, or null.
     */
    @Query("SELECT * FROM scalping_execution_diagnostics WHERE market = :market ORDER BY time DESC LIMIT 1") suspend fun latestScalpingDiagnostic(market: String): ScalpingExecutionDiagnosticEntity?
    @Query("SELECT * FROM scalping_execution_diagnostics WHERE tradeId = :tradeId LIMIT 1") suspend fun scalpingDiagnosticByTradeId(tradeId: String): ScalpingExecutionDiagnosticEntity?
    @Query("SELECT COUNT(*) FROM scalping_execution_diagnostics") suspend fun scalpingDiagnosticCount(): Int
    @Upsert suspend fun upsertScalpingModel(v: ScalpingExecutionModelEntity)
    /**
     * Newest 100 models by createdAt.
     */
    @Query("SELECT * FROM scalping_execution_models ORDER BY createdAt DESC LIMIT 100") suspend fun scalpingModels(): List<ScalpingExecutionModelEntity>

    @Upsert suspend fun upsertLiquidityScan(v: LiquidityScanEntity)
    /**
     * Returns only the latest scan, or null when the table is empty.
     */
    @Query("SELECT * FROM liquidity_scan_diagnostics ORDER BY time DESC LIMIT 1") suspend fun latestLiquidityScan(): LiquidityScanEntity?
    @Upsert suspend fun upsertNetEdgeDecision(v: NetEdgeDecisionEntity)
    /**
     * Newest 300 decisions.
     */
    @Query("SELECT * FROM net_edge_decisions ORDER BY time DESC LIMIT 300") suspend fun recentNetEdgeDecisions(): List<NetEdgeDecisionEntity>
    @Upsert suspend fun upsertCapitalGrowthSnapshot(v: CapitalGrowthSnapshotEntity)
    /**
     * Returns the newest snapshot, or null when none exists, including right after
     * clearCapitalGrowthSnapshots.
     */
    @Query("SELECT * FROM capital_growth_snapshots ORDER BY time DESC LIMIT 1") suspend fun latestCapitalGrowthSnapshot(): CapitalGrowthSnapshotEntity?
    @Query("DELETE FROM capital_growth_snapshots") suspend fun clearCapitalGrowthSnapshots()
    @Upsert suspend fun upsertPortfolioRiskSnapshot(v: PortfolioRiskSnapshotEntity)
    /**
     * Returns the newest snapshot, or null when the table is empty.
     */
    @Query("SELECT * FROM portfolio_risk_snapshots ORDER BY time DESC LIMIT 1") suspend fun latestPortfolioRiskSnapshot(): PortfolioRiskSnapshotEntity?

    @Upsert suspend fun upsertRecommendation(v: StrategyRecommendationEntity)
    /**
     * Defaults to the 10 newest recommendations.
     */
    @Query("SELECT * FROM strategy_recommendations ORDER BY createdAt DESC LIMIT :limit") suspend fun recentRecommendations(limit: Int = 10): List<StrategyRecommendationEntity>

    @Upsert suspend fun upsertDerivativesSnapshot(v: DerivativesSnapshotEntity)
    /**
     * Ordered by the timestamp column, capped at 160.
     */
    @Query("SELECT * FROM derivatives_snapshots ORDER BY timestamp DESC LIMIT 160") suspend fun recentDerivativesSnapshots(): List<DerivativesSnapshotEntity>
    @Upsert suspend fun upsertPredictionJournal(v: PredictionJournalEntity)
    /**
     * Returns the single journal row for the id, or null.
     */
    @Query("SELECT * FROM prediction_journal WHERE predictionId = :predictionId LIMIT 1") suspend fun predictionJournal(predictionId: String): PredictionJournalEntity?
    @Query("SELECT * FROM prediction_journal WHERE tradeId = :tradeId ORDER BY timestamp DESC") suspend fun predictionJournalsForTrade(tradeId: String): List<PredictionJournalEntity>
    @Query("SELECT * FROM prediction_journal ORDER BY timestamp DESC LIMIT 300") suspend fun recentPredictionJournals(): List<PredictionJournalEntity>
    @Query("SELECT COUNT(*) FROM prediction_journal") suspend fun predictionJournalCount(): Int
    /**
     * Deletes the whole journal, so predictionJournalCount returns 0 afterwards.
     */
    @Query("DELETE FROM prediction_journal") suspend fun clearPredictionJournal()
    @Upsert suspend fun upsertCrashEvent(v: CrashEventEntity)
    /**
     * Changes only these three columns of the row whose id matches, and every other column keeps
     * its value. An id with no row changes nothing and raises no error.
     */
    @Query("UPDATE crash_events SET endedAt = :endedAt, minHealthScore = :minHealthScore, resolvedTotalValue = :resolvedTotalValue WHERE id = :id") suspend fun finalizeCrashEvent(id: String, endedAt: Long, minHealthScore: Double, resolvedTotalValue: Double)
    /**
     * Ordered by startedAt, newest first, capped at 160.
     */
    @Query("SELECT * FROM crash_events ORDER BY startedAt DESC LIMIT 160") suspend fun recentCrashEvents(): List<CrashEventEntity>
    @Upsert suspend fun upsertSmartReentryState(v: SmartReentryStateEntity)
    /**
     * Returns the state for the market, or null when none has been written.
     */
    @Query("SELECT * FROM smart_reentry_states WHERE market = :market LIMIT 1") suspend fun smartReentryState(market: String): SmartReentryStateEntity?
    @Query("SELECT * FROM smart_reentry_states") suspend fun allSmartReentryStates(): List<SmartReentryStateEntity>
    /**
     * Deletes the states of every market, after which smartReentryStateCount returns 0.
     */
    @Query("DELETE FROM smart_reentry_states") suspend fun clearSmartReentryStates()
    @Query("SELECT COUNT(*) FROM smart_reentry_states") suspend fun smartReentryStateCount(): Int
    @Upsert suspend fun upsertSmartReentryAttempt(v: SmartReentryAttemptEntity)
    /**
     * Returns the attempt for the signal id, or null.
     */
    @Query("SELECT * FROM smart_reentry_attempts WHERE signalId = :signalId LIMIT 1") suspend fun smartReentryAttemptBySignal(signalId: String): SmartReentryAttemptEntity?
    @Query("SELECT * FROM smart_reentry_attempts ORDER BY time DESC LIMIT 200") suspend fun recentSmartReentryAttempts(): List<SmartReentryAttemptEntity>
    /**
     * Deletes every attempt row.
     */
    @Query("DELETE FROM smart_reentry_attempts") suspend fun clearSmartReentryAttempts()
    @Upsert suspend fun upsertResearchHypothesis(v: ResearchHypothesisEntity)
    /**
     * Newest 200 hypotheses by createdAt.
     */
    @Query("SELECT * FROM research_hypotheses ORDER BY createdAt DESC LIMIT 200") suspend fun researchHypotheses(): List<ResearchHypothesisEntity>
    @Query("SELECT COUNT(*) FROM research_hypotheses") suspend fun researchHypothesisCount(): Int

    @Upsert suspend fun upsertNewsEvent(v: NewsEventEntity)
    /**
     * Newest 80 events by publishedAt, with no time bound.
     */
    @Query("SELECT * FROM news_events ORDER BY publishedAt DESC LIMIT 80") suspend fun latestNewsEvents(): List<NewsEventEntity>
    /**
     * Inclusive lower bound on publishedAt, at most 120 rows, newest first.
     */
    @Query("SELECT * FROM news_events WHERE publishedAt >= :since ORDER BY publishedAt DESC LIMIT 120") suspend fun recentNewsEvents(since: Long): List<NewsEventEntity>
    /**
     * Returns one event with this fingerprint, or null when none exists.
     */
    @Query("SELECT * FROM news_events WHERE fingerprint = :fingerprint LIMIT 1") suspend fun newsByFingerprint(fingerprint: String): NewsEventEntity?
    @Upsert suspend fun upsertNewsPrediction(v: NewsPredictionEntity)
    @Upsert suspend fun upsertNewsReaction(v: NewsReactionEntity)
    /**
     * Declared as a List, but LIMIT 1 keeps at most the newest reaction by capturedAt. The list is
     * empty when the event has none.
     */
    @Query("SELECT * FROM news_reactions WHERE eventId = :eventId ORDER BY capturedAt DESC LIMIT 1") suspend fun newsReactions(eventId: String): List<NewsReactionEntity>
    /**
     * Loads every reaction, unordered.
     */
    @Query("SELECT * FROM news_reactions") suspend fun allNewsReactions(): List<NewsReactionEntity>
    @Upsert suspend fun upsertNewsModel(v: NewsModelRegistryEntity)
    /**
     * Newest 50 registry rows.
     */
    @Query("SELECT * FROM news_model_registry ORDER BY createdAt DESC LIMIT 50") suspend fun newsModels(): List<NewsModelRegistryEntity>
    @Upsert suspend fun upsertNewsDrift(v: NewsDriftEventEntity)
    /**
     * Newest 80 drift events.
     */
    @Query("SELECT * FROM news_drift_events ORDER BY createdAt DESC LIMIT 80") suspend fun newsDrifts(): List<NewsDriftEventEntity>
}
