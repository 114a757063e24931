/*
 * Defines the Room database object for the trading app. It builds the SQLite open helper, whose
 * delegate creates, drops and checks 51 tables, and it provides the change tracker over those same
 * 51 names, a method that empties them all, and one shared TradingDao. On each open,
 * RoomOpenHelper compares schema version 22 and the identity hash given in createOpenHelper with
 * what the file holds. It then runs createAllTables and onCreate, the migration hooks or
 * dropAllTables, onValidateSchema after migrating, and onOpen last. Table names repeat in five
 * parallel lists, so a schema change must touch every list, the version and the hash together.
 */
package com.example.bithumbtrader;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room-generated implementation of {@link AppDatabase}. Builds the open helper that creates, drops
 * and validates every table of the schema.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Holds the one DAO instance that dao() creates on first use and returns on every later call. It
  // is volatile so that the unsynchronized null check in dao() sees a fully constructed object
  // when another thread published it. Without volatile, a reader could see a non-null reference
  // before the constructor's writes were visible.
  private volatile TradingDao _tradingDao;

  // Builds the open helper the base class uses for every connection. The anonymous delegate below
  // holds all schema SQL and checks. RoomOpenHelper wraps it as the SQLite callback together with
  // the schema version and two hash strings. The factory from the builder configuration then turns
  // that callback into the concrete helper for the configured file name.
  @NonNull
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 22 is what RoomOpenHelper compares against the file's stored version to
    // choose between creating, migrating or just opening. The first string after the delegate is
    // the identity hash. It must stay identical to the literal that createAllTables writes into
    // room_master_table, because each open compares the two. A table change needs a new version
    // and a new hash; if only the hash moves, existing installs fail the identity check and the
    // database refuses to open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(22) {
      // Runs for a file that has no schema yet, and again after dropAllTables when Room falls back
      // to a destructive migration. Every statement uses IF NOT EXISTS, so re-running it over
      // tables that are already present changes nothing. The column types and NOT NULL flags
      // written here must agree exactly with the TableInfo entries in onValidateSchema; otherwise
      // the next validation run reports the table as mismatched.
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Trade rows keyed by the TEXT id, so callers must supply unique ids; inserting a second
        // row with an existing id violates the key. All twelve columns are NOT NULL, including
        // reason and mode, so any write that leaves one of them null fails. No index is declared,
        // so reads filtered by market or time scan the whole table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `trades` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `side` TEXT NOT NULL, `amount` REAL NOT NULL, `quantity` REAL NOT NULL, `avgPrice` REAL NOT NULL, `fee` REAL NOT NULL, `realizedPnl` REAL NOT NULL, `pnlRate` REAL NOT NULL, `reason` TEXT NOT NULL, `mode` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Orders are keyed by clientOrderId, not by exchangeOrderId. exchangeOrderId is the only
        // column without NOT NULL, so an order row can be stored while that value is still absent
        // and set by a later update. Every other column, including state and updatedAt, must have
        // a value on the first insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`clientOrderId` TEXT NOT NULL, `exchangeOrderId` TEXT, `market` TEXT NOT NULL, `side` TEXT NOT NULL, `amount` REAL NOT NULL, `quantity` REAL NOT NULL, `state` TEXT NOT NULL, `updatedAt` INTEGER NOT NULL, `mode` TEXT NOT NULL, PRIMARY KEY(`clientOrderId`))");
        // Keyed by market alone, so the table holds at most one row per market string. Recording a
        // second position in a market that already has a row means updating that row, because a
        // plain insert with the same market violates the key. All seven columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `positions` (`market` TEXT NOT NULL, `quantity` REAL NOT NULL, `avgPrice` REAL NOT NULL, `highestPrice` REAL NOT NULL, `openedAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, `mode` TEXT NOT NULL, PRIMARY KEY(`market`))");
        // Keyed by time. Because that key is a single column whose declared type is exactly
        // INTEGER, SQLite treats it as an alias of the rowid. Rows are therefore stored in time
        // order, and two snapshots with the same time value cannot both exist.
        db.execSQL("CREATE TABLE IF NOT EXISTS `balance_snapshots` (`time` INTEGER NOT NULL, `totalValue` REAL NOT NULL, `krw` REAL NOT NULL, `coinValue` REAL NOT NULL, PRIMARY KEY(`time`))");
        // One row per distinct yyyymmdd value. The key is TEXT, so SQLite compares and orders it
        // as a string, not as a number, and its order depends entirely on how writers format that
        // string. All five columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `daily_performance` (`yyyymmdd` TEXT NOT NULL, `startValue` REAL NOT NULL, `endValue` REAL NOT NULL, `realizedPnl` REAL NOT NULL, `maxDrawdown` REAL NOT NULL, PRIMARY KEY(`yyyymmdd`))");
        // Keyed by a TEXT id rather than by market and time. Several signals for the same market
        // at the same time are therefore allowed, as long as their ids differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS `strategy_signals` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `score` REAL NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Four NOT NULL columns keyed by a TEXT id. level and message have no CHECK constraint, so
        // the schema accepts any string for level, and filtering by level depends on writers using
        // consistent values.
        db.execSQL("CREATE TABLE IF NOT EXISTS `app_events` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `level` TEXT NOT NULL, `message` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // A key/value table in which both columns are NOT NULL TEXT. A setting cannot hold SQL
        // NULL, so an unset setting can only be represented by the absence of its row. Numbers or
        // flags must be converted to strings by whoever writes them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`key` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`key`))");
        // Thirty columns keyed by id. Fourteen of them accept NULL: buyTradeId, outcomeLabel,
        // realizedPnlRate, resolvedAt, the seven futureReturn columns, mfePercent, maePercent and
        // netEdgeRealized. A sample can therefore be inserted before those values exist. The
        // INTEGER columns such as stopHit, hardExample and lookaheadSafe are NOT NULL and need a
        // value at insert time.
        db.execSQL("CREATE TABLE IF NOT EXISTS `ai_training_samples` (`id` TEXT NOT NULL, `market` TEXT NOT NULL, `time` INTEGER NOT NULL, `featuresJson` TEXT NOT NULL, `strategyScore` REAL NOT NULL, `aiScoreAtCapture` REAL NOT NULL, `buyTradeId` TEXT, `outcomeLabel` REAL, `realizedPnlRate` REAL, `resolvedAt` INTEGER, `marketRegime` TEXT NOT NULL, `source` TEXT NOT NULL, `futureReturn30s` REAL, `futureReturn1m` REAL, `futureReturn3m` REAL, `futureReturn5m` REAL, `futureReturn15m` REAL, `futureReturn30m` REAL, `futureReturn60m` REAL, `mfePercent` REAL, `maePercent` REAL, `immediateDrawdown` INTEGER NOT NULL, `stopHit` INTEGER NOT NULL, `takeProfitHit` INTEGER NOT NULL, `goodEntry` INTEGER NOT NULL, `chaseEntry` INTEGER NOT NULL, `profitableAfterCost` INTEGER NOT NULL, `netEdgeRealized` REAL, `hardExample` INTEGER NOT NULL, `lookaheadSafe` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The only table whose key SQLite generates. id is INTEGER PRIMARY KEY AUTOINCREMENT, and
        // SQLite keeps the highest id ever issued in sqlite_sequence, so ids of deleted rows are
        // never reused. A DELETE FROM, such as the one in clearAllTables, does not restart the
        // numbering: after ids 1 to 5 are cleared, the next row still gets 6.
        db.execSQL("CREATE TABLE IF NOT EXISTS `strategy_model_versions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `generation` INTEGER NOT NULL, `source` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `trainingSamples` INTEGER NOT NULL, `validationSamples` INTEGER NOT NULL, `validationAccuracy` REAL NOT NULL, `baselineAccuracy` REAL NOT NULL, `adopted` INTEGER NOT NULL, `reason` TEXT NOT NULL, `modelJson` TEXT NOT NULL)");
        // Twenty-one columns keyed by id. resolvedAt is the only nullable one, so an unresolved
        // recommendation stores NULL there. Every delta, baseline, backtest and paperTrial figure
        // must be present at insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `strategy_recommendations` (`id` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `stage` TEXT NOT NULL, `reason` TEXT NOT NULL, `scoreThresholdDelta` REAL NOT NULL, `stopLossDelta` REAL NOT NULL, `takeProfitDelta` REAL NOT NULL, `trailingStopDelta` REAL NOT NULL, `maxPositionsDelta` INTEGER NOT NULL, `baselineSampleCount` INTEGER NOT NULL, `baselineWinRate` REAL NOT NULL, `baselineProfitFactor` REAL NOT NULL, `baselineMaxDrawdown` REAL NOT NULL, `baselineExpectedReturn` REAL NOT NULL, `backtestSampleCount` INTEGER NOT NULL, `backtestWinRate` REAL NOT NULL, `backtestProfitFactor` REAL NOT NULL, `paperTrialSampleCount` INTEGER NOT NULL, `paperTrialWinRate` REAL NOT NULL, `paperTrialProfitFactor` REAL NOT NULL, `resolvedAt` INTEGER, PRIMARY KEY(`id`))");
        // Keyed by time, which aliases the rowid because it is the sole INTEGER key. There is at
        // most one regime row per time value, and rows are stored in time order. shortRegime,
        // midRegime and longRegime are plain TEXT with no constraint on their contents.
        db.execSQL("CREATE TABLE IF NOT EXISTS `market_regime_history` (`time` INTEGER NOT NULL, `regime` TEXT NOT NULL, `breadthPositive` REAL NOT NULL, `averageChangeRatePercent` REAL NOT NULL, `sampleCount` INTEGER NOT NULL, `confidence` REAL NOT NULL, `trendStrength` REAL NOT NULL, `volatilityLevel` TEXT NOT NULL, `shortRegime` TEXT NOT NULL, `midRegime` TEXT NOT NULL, `longRegime` TEXT NOT NULL, `durationMinutes` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        // Keyed by id. endedAt and resolvedTotalValue are the two nullable columns, so an event
        // can be written at startedAt with both left NULL and completed later. reasons is a single
        // TEXT column, so any list of reasons must be joined into one string by the writer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `crash_events` (`id` TEXT NOT NULL, `startedAt` INTEGER NOT NULL, `endedAt` INTEGER, `minHealthScore` REAL NOT NULL, `regimeAtStart` TEXT NOT NULL, `averageChangeRatePercent` REAL NOT NULL, `breadthPositive` REAL NOT NULL, `reasons` TEXT NOT NULL, `holdingCountAtStart` INTEGER NOT NULL, `totalValueAtStart` REAL NOT NULL, `resolvedTotalValue` REAL, PRIMARY KEY(`id`))");
        // Keyed by an id, not by the strategy and regime pair. The schema has no uniqueness rule
        // on those two columns, so two rows with the same pair and different ids can both exist.
        // All fourteen columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `regime_strategy_performance` (`id` TEXT NOT NULL, `strategy` TEXT NOT NULL, `regime` TEXT NOT NULL, `sampleCount` INTEGER NOT NULL, `winRate` REAL NOT NULL, `profitFactor` REAL NOT NULL, `expectancy` REAL NOT NULL, `maxDrawdownPercent` REAL NOT NULL, `averagePnlRate` REAL NOT NULL, `averageHoldingMinutes` REAL NOT NULL, `averageMfe` REAL NOT NULL, `averageMae` REAL NOT NULL, `riskAdjustedReturn` REAL NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by id. return5m through return180m and evaluatedAt accept NULL, so a transition
        // can be stored with none of those values and updated later. Each of these is an
        // independent column, so the schema does not require them to be filled together or in any
        // order.
        db.execSQL("CREATE TABLE IF NOT EXISTS `regime_transitions` (`id` TEXT NOT NULL, `fromRegime` TEXT NOT NULL, `toRegime` TEXT NOT NULL, `time` INTEGER NOT NULL, `confidence` REAL NOT NULL, `healthScore` REAL NOT NULL, `return5m` REAL, `return15m` REAL, `return30m` REAL, `return60m` REAL, `return180m` REAL, `evaluatedAt` INTEGER, PRIMARY KEY(`id`))");
        // Ten NOT NULL columns keyed by id. champion and challenger are TEXT values that nothing
        // in the schema ties to other rows, because no table here declares a foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `strategy_promotions` (`id` TEXT NOT NULL, `champion` TEXT NOT NULL, `challenger` TEXT NOT NULL, `status` TEXT NOT NULL, `reason` TEXT NOT NULL, `championScore` REAL NOT NULL, `challengerScore` REAL NOT NULL, `sampleCount` INTEGER NOT NULL, `walkForwardPassed` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by id. confidenceBand is TEXT, so grouping by band compares strings, not numeric
        // ranges. correct is INTEGER NOT NULL and must be supplied with every row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `confidence_calibration` (`id` TEXT NOT NULL, `regime` TEXT NOT NULL, `confidenceBand` TEXT NOT NULL, `predictedConfidence` REAL NOT NULL, `correct` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Nineteen NOT NULL columns keyed by id. fingerprint and url carry no UNIQUE constraint,
        // so two events that share either value are both stored unless the writer prevents it.
        // symbols is one TEXT column, so several symbols must be encoded into a single string.
        db.execSQL("CREATE TABLE IF NOT EXISTS `news_events` (`id` TEXT NOT NULL, `source` TEXT NOT NULL, `sourceTier` TEXT NOT NULL, `publishedAt` INTEGER NOT NULL, `receivedAt` INTEGER NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT NOT NULL, `fingerprint` TEXT NOT NULL, `symbols` TEXT NOT NULL, `eventType` TEXT NOT NULL, `sentiment` REAL NOT NULL, `confidence` REAL NOT NULL, `expectedImpact` REAL NOT NULL, `urgency` REAL NOT NULL, `scope` TEXT NOT NULL, `horizon` TEXT NOT NULL, `status` TEXT NOT NULL, `impactScore` REAL NOT NULL, PRIMARY KEY(`id`))");
        // Composite key of eventId and horizonMinutes: one reaction per event per horizon. For
        // example, event e1 can have rows for horizons 5 and 15, but a second row for e1 at 5
        // violates the key. Every column is NOT NULL, so a reaction is only written once all its
        // figures are known.
        db.execSQL("CREATE TABLE IF NOT EXISTS `news_reactions` (`eventId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `referencePrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changePercent` REAL NOT NULL, `volumeChangePercent` REAL NOT NULL, `spreadPercent` REAL NOT NULL, `volatilityPercent` REAL NOT NULL, `marketRegime` TEXT NOT NULL, `marketHealth` REAL NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `predictionCorrect` INTEGER NOT NULL, PRIMARY KEY(`eventId`, `horizonMinutes`))");
        // Keyed by its own id. eventId is an ordinary NOT NULL column with no foreign key, so a
        // prediction does not require a matching news_events row, and deleting an event leaves its
        // predictions in place. actualReturnPercent, predictionError and resolvedAt stay NULL
        // until set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `news_predictions` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `market` TEXT NOT NULL, `predictedDirection` REAL NOT NULL, `expectedImpact` REAL NOT NULL, `actualReturnPercent` REAL, `predictionError` REAL, `resolvedAt` INTEGER, PRIMARY KEY(`id`))");
        // Keyed by the modelVersion string itself, so registering a version that already has a row
        // conflicts. featureNames and performanceJson are stored as opaque TEXT that the schema
        // never parses.
        db.execSQL("CREATE TABLE IF NOT EXISTS `news_model_registry` (`modelVersion` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `trainingSampleCount` INTEGER NOT NULL, `trainingWindow` TEXT NOT NULL, `validationWindow` TEXT NOT NULL, `featureNames` TEXT NOT NULL, `performanceJson` TEXT NOT NULL, `mdd` REAL NOT NULL, `profitFactor` REAL NOT NULL, `expectancy` REAL NOT NULL, PRIMARY KEY(`modelVersion`))");
        // Seven NOT NULL columns keyed by id. recentValue and longTermValue are REAL, while
        // metric, message and status are free TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `news_drift_events` (`id` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `metric` TEXT NOT NULL, `recentValue` REAL NOT NULL, `longTermValue` REAL NOT NULL, `message` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by id. hypothesis, status, evidenceJson and result are all NOT NULL TEXT, so every
        // row must carry some string in each of them from the first insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `research_hypotheses` (`id` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `hypothesis` TEXT NOT NULL, `status` TEXT NOT NULL, `evidenceJson` TEXT NOT NULL, `result` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by time, which aliases the rowid because it is the lone INTEGER key, so there is
        // one scan summary per time value. total, pass, rejectLowTradeValue and
        // overblockingWarning are INTEGER; p10 through p90, requiredKrw and percentileThreshold
        // are REAL; all twelve are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `liquidity_scan_diagnostics` (`time` INTEGER NOT NULL, `total` INTEGER NOT NULL, `pass` INTEGER NOT NULL, `rejectLowTradeValue` INTEGER NOT NULL, `p10` REAL NOT NULL, `p25` REAL NOT NULL, `p50` REAL NOT NULL, `p75` REAL NOT NULL, `p90` REAL NOT NULL, `requiredKrw` REAL NOT NULL, `percentileThreshold` REAL NOT NULL, `overblockingWarning` INTEGER NOT NULL, PRIMARY KEY(`time`))");
        // One row per market, which is the key. lossStreak, cooldownUntil, exitTime,
        // signalResetRequired and scoreResetObserved are INTEGER NOT NULL, so every guard row
        // stores a complete set of values rather than leaving parts unset.
        db.execSQL("CREATE TABLE IF NOT EXISTS `market_reentry_guards` (`market` TEXT NOT NULL, `lossStreak` INTEGER NOT NULL, `cooldownUntil` INTEGER NOT NULL, `status` TEXT NOT NULL, `lastExitReason` TEXT NOT NULL, `exitScore` REAL NOT NULL, `exitTime` INTEGER NOT NULL, `signalResetRequired` INTEGER NOT NULL, `scoreResetObserved` INTEGER NOT NULL, PRIMARY KEY(`market`))");
        // Keyed by id. candidateMarket is the only nullable column, so a decision can be stored
        // with no candidate while heldMarket must always be set. keepScore, rotateScore and
        // doNothingScore are separate REAL columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `opportunity_decisions` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `heldMarket` TEXT NOT NULL, `candidateMarket` TEXT, `keepScore` REAL NOT NULL, `rotateScore` REAL NOT NULL, `doNothingScore` REAL NOT NULL, `action` TEXT NOT NULL, `reason` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by buyTradeId, so there is at most one tracker per buy trade id. All nine columns
        // are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `post_entry_trackers` (`buyTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `entryTime` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `strategyScore` REAL NOT NULL, `marketHealthAtEntry` REAL NOT NULL, `regimeAtEntry` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, `volumeChangePercent` REAL NOT NULL, PRIMARY KEY(`buyTradeId`))");
        // Composite key of buyTradeId and horizonMinutes. A tracked buy b1 observed at horizons 1,
        // 5 and 15 gives three rows, and re-recording b1 at horizon 5 conflicts. All fourteen
        // columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `post_entry_snapshots` (`buyTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changePercent` REAL NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `strategyScore` REAL NOT NULL, `marketHealth` REAL NOT NULL, `volumeChangePercent` REAL NOT NULL, `marketRegime` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, PRIMARY KEY(`buyTradeId`, `horizonMinutes`))");
        // One row per strategy string, which is the key. positionsJson is a single NOT NULL TEXT
        // value, so whatever structure it carries is replaced as a whole on each update; the
        // counters and totals sit beside it as ordinary columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shadow_portfolios` (`strategy` TEXT NOT NULL, `initialValue` REAL NOT NULL, `cash` REAL NOT NULL, `equity` REAL NOT NULL, `positionsJson` TEXT NOT NULL, `tradeCount` INTEGER NOT NULL, `winCount` INTEGER NOT NULL, `lossCount` INTEGER NOT NULL, `grossProfit` REAL NOT NULL, `grossLoss` REAL NOT NULL, `realizedPnl` REAL NOT NULL, `peakEquity` REAL NOT NULL, `maxDrawdownPercent` REAL NOT NULL, `consecutiveLosses` INTEGER NOT NULL, `totalHoldingMinutes` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`strategy`))");
        // Keyed by id, with strategy as a plain column. No foreign key links it to
        // shadow_portfolios, so removing a portfolio row leaves that strategy's trade rows
        // untouched.
        db.execSQL("CREATE TABLE IF NOT EXISTS `shadow_trades` (`id` TEXT NOT NULL, `strategy` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `side` TEXT NOT NULL, `amount` REAL NOT NULL, `quantity` REAL NOT NULL, `price` REAL NOT NULL, `pnlRate` REAL NOT NULL, `holdingMinutes` INTEGER NOT NULL, `reason` TEXT NOT NULL, `regime` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by id. resolvedAt is the only nullable column. maxReturnPercent and
        // minReturnPercent are NOT NULL, so they need starting values on the first insert, before
        // any later update.
        db.execSQL("CREATE TABLE IF NOT EXISTS `missed_opportunities` (`id` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `market` TEXT NOT NULL, `reason` TEXT NOT NULL, `strategyScore` REAL NOT NULL, `aiScore` REAL NOT NULL, `entryPrice` REAL NOT NULL, `marketHealth` REAL NOT NULL, `marketRegime` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, `status` TEXT NOT NULL, `maxReturnPercent` REAL NOT NULL, `minReturnPercent` REAL NOT NULL, `resolvedAt` INTEGER, PRIMARY KEY(`id`))");
        // Composite key of opportunityId and horizonMinutes, giving one snapshot per opportunity
        // per horizon. opportunityId has no foreign key to missed_opportunities, so the schema
        // does not stop orphaned snapshots.
        db.execSQL("CREATE TABLE IF NOT EXISTS `missed_opportunity_snapshots` (`opportunityId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changePercent` REAL NOT NULL, `strategyScore` REAL NOT NULL, `marketHealth` REAL NOT NULL, `marketRegime` TEXT NOT NULL, PRIMARY KEY(`opportunityId`, `horizonMinutes`))");
        // Fourteen NOT NULL columns keyed by id. The separate spread, slippage and market-impact
        // cost columns and the gross and net returns are stored independently, and the schema does
        // not enforce any arithmetic relation between them.
        db.execSQL("CREATE TABLE IF NOT EXISTS `execution_quality_snapshots` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `side` TEXT NOT NULL, `decisionPrice` REAL NOT NULL, `quotedPrice` REAL NOT NULL, `simulatedAverageFillPrice` REAL NOT NULL, `feeKrw` REAL NOT NULL, `spreadCostPercent` REAL NOT NULL, `slippageCostPercent` REAL NOT NULL, `marketImpactCostPercent` REAL NOT NULL, `grossReturnPercent` REAL NOT NULL, `netReturnPercent` REAL NOT NULL, `executionQualityScore` REAL NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by id, with every column required. allowed and sampleCount are INTEGER;
        // grossExpectedEdge, executionCost and netExpectedEdge are independent REAL columns, so
        // any relation between them is up to the writer.
        db.execSQL("CREATE TABLE IF NOT EXISTS `net_edge_decisions` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `signalScore` REAL NOT NULL, `grossExpectedEdge` REAL NOT NULL, `executionCost` REAL NOT NULL, `netExpectedEdge` REAL NOT NULL, `confidence` REAL NOT NULL, `sampleCount` INTEGER NOT NULL, `allowed` INTEGER NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by time, which aliases the rowid as the sole INTEGER key, so there is one risk
        // snapshot per time value and rows are stored in time order. All ten columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `portfolio_risk_snapshots` (`time` INTEGER NOT NULL, `heatLevel` TEXT NOT NULL, `totalOpenRiskPercent` REAL NOT NULL, `portfolioExposurePercent` REAL NOT NULL, `correlatedExposurePercent` REAL NOT NULL, `clusterName` TEXT NOT NULL, `worstCaseLossPercent` REAL NOT NULL, `tailRiskScore` REAL NOT NULL, `var95Percent` REAL NOT NULL, `expectedShortfall95Percent` REAL NOT NULL, PRIMARY KEY(`time`))");
        // Keyed by id. reasons is one NOT NULL TEXT column, so multiple reasons must be joined
        // into one string. score is REAL and status is free TEXT.
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_quality_events` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `score` REAL NOT NULL, `status` TEXT NOT NULL, `reasons` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by time, which acts as the rowid, so there is one capital snapshot per time value.
        // All fourteen columns are NOT NULL, and tradingActive is stored as INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `capital_growth_snapshots` (`time` INTEGER NOT NULL, `totalEquity` REAL NOT NULL, `peakEquity` REAL NOT NULL, `protectedReserve` REAL NOT NULL, `tradingCapital` REAL NOT NULL, `capitalState` TEXT NOT NULL, `growthConfidence` REAL NOT NULL, `riskBudgetKrw` REAL NOT NULL, `positionSizeMultiplier` REAL NOT NULL, `reinvestmentRatio` REAL NOT NULL, `drawdownFromPeakPercent` REAL NOT NULL, `ruinRisk` TEXT NOT NULL, `tradingActive` INTEGER NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`time`))");
        // Keyed by sellTradeId, so there is at most one tracker per sell trade id. All fourteen
        // columns are NOT NULL, including exitReason and regime.
        db.execSQL("CREATE TABLE IF NOT EXISTS `post_exit_trackers` (`sellTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `sellTime` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `exitPrice` REAL NOT NULL, `exitReason` TEXT NOT NULL, `pnlRate` REAL NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `entryScore` REAL NOT NULL, `aiScore` REAL NOT NULL, `netEdge` REAL NOT NULL, `regime` TEXT NOT NULL, `marketHealth` REAL NOT NULL, PRIMARY KEY(`sellTradeId`))");
        // Composite key of sellTradeId and horizonMinutes, giving one post-exit snapshot per sell
        // per horizon. All eight columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `post_exit_snapshots` (`sellTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `exitPrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changeFromExitPercent` REAL NOT NULL, `priceFromEntryPercent` REAL NOT NULL, PRIMARY KEY(`sellTradeId`, `horizonMinutes`))");
        // Keyed by tradeId, so each trade can have at most one record. postExit30mReturn and
        // postExit60mReturn accept NULL, so a record can be written before those returns exist and
        // filled in later.
        db.execSQL("CREATE TABLE IF NOT EXISTS `loss_root_cause_records` (`tradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `exitTime` INTEGER NOT NULL, `rootCause` TEXT NOT NULL, `stopQuality` TEXT NOT NULL, `trailingQuality` TEXT NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `pnlRate` REAL NOT NULL, `exitReason` TEXT NOT NULL, `postExit30mReturn` REAL, `postExit60mReturn` REAL, PRIMARY KEY(`tradeId`))");
        // Keyed by its own id, with tradeId as an ordinary column. Several rows can therefore
        // share one tradeId, for example one per strategyType, as long as their ids differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS `counterfactual_exit_snapshots` (`id` TEXT NOT NULL, `tradeId` TEXT NOT NULL, `strategyType` TEXT NOT NULL, `simulatedPnlRate` REAL NOT NULL, `simulatedExitReason` TEXT NOT NULL, `simulatedHoldingMinutes` INTEGER NOT NULL, `capturedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Thirty-two columns keyed by id. Seven accept NULL: tradeId, first5mReturn,
        // first15mReturn, mfePercent, maePercent, exitReason and pnlRate. A diagnostic can be
        // written before any trade or outcome exists, while the preEntry returns and every score
        // must be present at insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `entry_diagnostics` (`id` TEXT NOT NULL, `market` TEXT NOT NULL, `time` INTEGER NOT NULL, `tradeId` TEXT, `strategyScore` REAL NOT NULL, `aiScore` REAL NOT NULL, `entryTimingScore` REAL NOT NULL, `chaseScore` REAL NOT NULL, `state` TEXT NOT NULL, `pullbackState` TEXT NOT NULL, `retestState` TEXT NOT NULL, `overextensionAtr` REAL NOT NULL, `overextensionScore` REAL NOT NULL, `parabolicMove` INTEGER NOT NULL, `momentumExhaustion` INTEGER NOT NULL, `volumeClimax` INTEGER NOT NULL, `scoreVelocityPerMinute` REAL NOT NULL, `signalLagMs` INTEGER NOT NULL, `preEntry1mReturn` REAL NOT NULL, `preEntry3mReturn` REAL NOT NULL, `preEntry5mReturn` REAL NOT NULL, `preEntry10mReturn` REAL NOT NULL, `preEntry15mReturn` REAL NOT NULL, `first5mReturn` REAL, `first15mReturn` REAL, `mfePercent` REAL, `maePercent` REAL, `exitReason` TEXT, `pnlRate` REAL, `classification` TEXT NOT NULL, `decision` TEXT NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Forty-eight columns keyed by id, the widest table in this schema. Eight accept NULL:
        // tradeId, return15m, first5mReturn, mfePercent, maePercent, exitReason, netPnl and
        // outcome. return30s through return5m are NOT NULL while return15m is not, so those four
        // must be known at insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scalping_execution_diagnostics` (`id` TEXT NOT NULL, `market` TEXT NOT NULL, `time` INTEGER NOT NULL, `tradeId` TEXT, `entryPrice` REAL NOT NULL, `strategyScore` REAL NOT NULL, `aiScore` REAL NOT NULL, `entryTimingScore` REAL NOT NULL, `chaseScore` REAL NOT NULL, `executionScore` REAL NOT NULL, `executionConfidence` REAL NOT NULL, `state` TEXT NOT NULL, `marketState` TEXT NOT NULL, `momentumState` TEXT NOT NULL, `volatilityRegime` TEXT NOT NULL, `return30s` REAL NOT NULL, `return1m` REAL NOT NULL, `return3m` REAL NOT NULL, `return5m` REAL NOT NULL, `return15m` REAL, `volume10s` REAL NOT NULL, `volume30s` REAL NOT NULL, `volume1m` REAL NOT NULL, `volumeAcceleration` REAL NOT NULL, `momentum` REAL NOT NULL, `momentumSlope` REAL NOT NULL, `momentumAcceleration` REAL NOT NULL, `rsi` REAL NOT NULL, `emaDistancePercent` REAL NOT NULL, `breakoutDistancePercent` REAL NOT NULL, `pullbackState` TEXT NOT NULL, `retestState` TEXT NOT NULL, `marketRegime` TEXT NOT NULL, `marketHealth` REAL NOT NULL, `spreadPercent` REAL NOT NULL, `orderbookImbalance` REAL NOT NULL, `depthChangePercent` REAL NOT NULL, `shortNetEdge` REAL NOT NULL, `recommendedHorizonSeconds` INTEGER NOT NULL, `executionCostPercent` REAL NOT NULL, `first5mReturn` REAL, `mfePercent` REAL, `maePercent` REAL, `exitReason` TEXT, `netPnl` REAL, `outcome` TEXT, `decision` TEXT NOT NULL, `reasonCodes` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by modelVersion, so a version string can be registered only once. All eight
        // columns are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scalping_execution_models` (`modelVersion` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `sampleCount` INTEGER NOT NULL, `validationProfitFactor` REAL NOT NULL, `validationExpectancy` REAL NOT NULL, `validationMdd` REAL NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`modelVersion`))");
        // Keyed by accountId. positionMarket is nullable, but positionPrice, positionAmount and
        // positionOpenedAt are NOT NULL, so an account with no positionMarket still stores numeric
        // values in those three columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `scalping_shadow_accounts` (`accountId` TEXT NOT NULL, `initialValue` REAL NOT NULL, `cash` REAL NOT NULL, `equity` REAL NOT NULL, `positionMarket` TEXT, `positionPrice` REAL NOT NULL, `positionAmount` REAL NOT NULL, `positionOpenedAt` INTEGER NOT NULL, `tradeCount` INTEGER NOT NULL, `winCount` INTEGER NOT NULL, `grossProfit` REAL NOT NULL, `grossLoss` REAL NOT NULL, `realizedPnl` REAL NOT NULL, `peakEquity` REAL NOT NULL, `maxDrawdownPercent` REAL NOT NULL, `totalFees` REAL NOT NULL, `totalSlippage` REAL NOT NULL, `totalHoldingSeconds` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`accountId`))");
        // Composite key of market and timestamp, giving one snapshot per market per timestamp.
        // Only market, supportStatus, providerStatus, freshness, timestamp, ageMs, fundingState
        // and liquidationState are NOT NULL; the other twenty-two columns accept NULL, so a
        // snapshot can be stored with any of those figures missing.
        db.execSQL("CREATE TABLE IF NOT EXISTS `derivatives_snapshots` (`market` TEXT NOT NULL, `symbol` TEXT, `supportStatus` TEXT NOT NULL, `providerStatus` TEXT NOT NULL, `freshness` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `ageMs` INTEGER NOT NULL, `markPrice` REAL, `indexPrice` REAL, `lastPrice` REAL, `openInterest` REAL, `oiChange1m` REAL, `oiChange5m` REAL, `oiChange15m` REAL, `oiChange1h` REAL, `fundingRate` REAL, `nextFundingTime` INTEGER, `fundingChange` REAL, `fundingPercentile` REAL, `fundingState` TEXT NOT NULL, `longRatio` REAL, `shortRatio` REAL, `derivativesVolume` REAL, `priceChangePercent` REAL, `basis` REAL, `premium` REAL, `longLiquidationIntensity` REAL, `shortLiquidationIntensity` REAL, `liquidationAcceleration` REAL, `liquidationState` TEXT NOT NULL, PRIMARY KEY(`market`, `timestamp`))");
        // One row per market, which is the key. All thirty-two columns are NOT NULL, so
        // consumedSignalId and lastSignalId must hold some string even before any signal has been
        // seen, and every counter and amount needs a value on the first insert.
        db.execSQL("CREATE TABLE IF NOT EXISTS `smart_reentry_states` (`market` TEXT NOT NULL, `status` TEXT NOT NULL, `waveState` TEXT NOT NULL, `exitPrice` REAL NOT NULL, `exitTime` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `peakPrice` REAL NOT NULL, `realizedProfit` REAL NOT NULL, `realizedProfitPercent` REAL NOT NULL, `exitReason` TEXT NOT NULL, `strategyScoreAtExit` REAL NOT NULL, `aiScoreAtExit` REAL NOT NULL, `regimeAtExit` TEXT NOT NULL, `marketHealthAtExit` REAL NOT NULL, `consumedSignalId` TEXT NOT NULL, `cooldownUntil` INTEGER NOT NULL, `scoreResetObserved` INTEGER NOT NULL, `newSignalValid` INTEGER NOT NULL, `lastSignalId` TEXT NOT NULL, `lastSignalTime` INTEGER NOT NULL, `reentryQualityScore` REAL NOT NULL, `sameWaveProbability` REAL NOT NULL, `newWaveConfidence` REAL NOT NULL, `marketSessionRealizedProfit` REAL NOT NULL, `recentCycleProfit` REAL NOT NULL, `reentryRiskAmount` REAL NOT NULL, `profitGivenBackAmount` REAL NOT NULL, `reentryLossChain` INTEGER NOT NULL, `wasReentry` INTEGER NOT NULL, `roundTrips` INTEGER NOT NULL, `fees` REAL NOT NULL, `slippage` REAL NOT NULL, PRIMARY KEY(`market`))");
        // Keyed by id. resultPnl and outcome are the only nullable columns, so an attempt is
        // stored when decided and its result is added later.
        db.execSQL("CREATE TABLE IF NOT EXISTS `smart_reentry_attempts` (`id` TEXT NOT NULL, `market` TEXT NOT NULL, `time` INTEGER NOT NULL, `signalId` TEXT NOT NULL, `previousExitPrice` REAL NOT NULL, `previousExitTime` INTEGER NOT NULL, `signalPrice` REAL NOT NULL, `priceVsExitPercent` REAL NOT NULL, `reentryQualityScore` REAL NOT NULL, `sameWaveProbability` REAL NOT NULL, `newWaveConfidence` REAL NOT NULL, `state` TEXT NOT NULL, `decision` TEXT NOT NULL, `reasonCodes` TEXT NOT NULL, `previousProfit` REAL NOT NULL, `isReentry` INTEGER NOT NULL, `resultPnl` REAL, `outcome` TEXT, PRIMARY KEY(`id`))");
        // Keyed by predictionId. tradeId, outcomeReturn5m, outcomeReturn15m, predictionError5m and
        // resolvedAt accept NULL. expectedReturn5m is NOT NULL and must be known when the
        // prediction is written.
        db.execSQL("CREATE TABLE IF NOT EXISTS `prediction_journal` (`predictionId` TEXT NOT NULL, `modelVersion` TEXT NOT NULL, `market` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `featuresJson` TEXT NOT NULL, `predictionJson` TEXT NOT NULL, `confidence` REAL NOT NULL, `decision` TEXT NOT NULL, `reason` TEXT NOT NULL, `source` TEXT NOT NULL, `tradeId` TEXT, `expectedReturn5m` REAL NOT NULL, `outcomeReturn5m` REAL, `outcomeReturn15m` REAL, `predictionError5m` REAL, `resolvedAt` INTEGER, PRIMARY KEY(`predictionId`))");
        // Keyed by id. applied, recommendOnly, noNewEntries and maxPositions are INTEGER NOT NULL,
        // and the threshold and percent columns are REAL NOT NULL, so each snapshot records a
        // complete parameter set.
        db.execSQL("CREATE TABLE IF NOT EXISTS `regime_strategy_set_snapshots` (`id` TEXT NOT NULL, `regime` TEXT NOT NULL, `setId` TEXT NOT NULL, `applied` INTEGER NOT NULL, `recommendOnly` INTEGER NOT NULL, `noNewEntries` INTEGER NOT NULL, `scoreThreshold` REAL NOT NULL, `stopLossPercent` REAL NOT NULL, `takeProfitPercent` REAL NOT NULL, `trailingStopPercent` REAL NOT NULL, `maxPositions` INTEGER NOT NULL, `maxOrderPercent` REAL NOT NULL, `reason` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Keyed by id. Unlike the snapshot tables, horizonMinutes is not part of the key here, so
        // several samples at the same horizon are allowed as long as their ids differ.
        db.execSQL("CREATE TABLE IF NOT EXISTS `regime_accuracy_samples` (`id` TEXT NOT NULL, `predictedRegime` TEXT NOT NULL, `confidence` REAL NOT NULL, `forwardAverageReturnPercent` REAL NOT NULL, `horizonMinutes` INTEGER NOT NULL, `correct` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Creates the table Room uses for its own bookkeeping. It is created last and is not
        // listed in the drop, tracker or clear lists, so clearAllTables never touches it.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the identity hash under a fixed id. INSERT OR REPLACE on that constant key keeps
        // exactly one row, and the hash literal here must match the first string passed to
        // RoomOpenHelper, or the next open fails the identity check.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '29f10bcad1d795872693b5766a88adc3')");
      }

      // Called when Room gives up on migrating and rebuilds the schema. It removes every table
      // listed in createAllTables except room_master_table, then notifies registered callbacks.
      // The drop order does not matter because no table declares a foreign key.
      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The drop list must name every table created above; a table left out would survive a
        // destructive rebuild with its old layout, and the IF NOT EXISTS in createAllTables would
        // then keep that old layout.
        db.execSQL("DROP TABLE IF EXISTS `trades`");
        db.execSQL("DROP TABLE IF EXISTS `orders`");
        db.execSQL("DROP TABLE IF EXISTS `positions`");
        db.execSQL("DROP TABLE IF EXISTS `balance_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `daily_performance`");
        db.execSQL("DROP TABLE IF EXISTS `strategy_signals`");
        db.execSQL("DROP TABLE IF EXISTS `app_events`");
        db.execSQL("DROP TABLE IF EXISTS `settings`");
        db.execSQL("DROP TABLE IF EXISTS `ai_training_samples`");
        db.execSQL("DROP TABLE IF EXISTS `strategy_model_versions`");
        db.execSQL("DROP TABLE IF EXISTS `strategy_recommendations`");
        db.execSQL("DROP TABLE IF EXISTS `market_regime_history`");
        db.execSQL("DROP TABLE IF EXISTS `crash_events`");
        db.execSQL("DROP TABLE IF EXISTS `regime_strategy_performance`");
        db.execSQL("DROP TABLE IF EXISTS `regime_transitions`");
        db.execSQL("DROP TABLE IF EXISTS `strategy_promotions`");
        db.execSQL("DROP TABLE IF EXISTS `confidence_calibration`");
        db.execSQL("DROP TABLE IF EXISTS `news_events`");
        db.execSQL("DROP TABLE IF EXISTS `news_reactions`");
        db.execSQL("DROP TABLE IF EXISTS `news_predictions`");
        db.execSQL("DROP TABLE IF EXISTS `news_model_registry`");
        db.execSQL("DROP TABLE IF EXISTS `news_drift_events`");
        db.execSQL("DROP TABLE IF EXISTS `research_hypotheses`");
        db.execSQL("DROP TABLE IF EXISTS `liquidity_scan_diagnostics`");
        db.execSQL("DROP TABLE IF EXISTS `market_reentry_guards`");
        db.execSQL("DROP TABLE IF EXISTS `opportunity_decisions`");
        db.execSQL("DROP TABLE IF EXISTS `post_entry_trackers`");
        db.execSQL("DROP TABLE IF EXISTS `post_entry_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `shadow_portfolios`");
        db.execSQL("DROP TABLE IF EXISTS `shadow_trades`");
        db.execSQL("DROP TABLE IF EXISTS `missed_opportunities`");
        db.execSQL("DROP TABLE IF EXISTS `missed_opportunity_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `execution_quality_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `net_edge_decisions`");
        db.execSQL("DROP TABLE IF EXISTS `portfolio_risk_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `data_quality_events`");
        db.execSQL("DROP TABLE IF EXISTS `capital_growth_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `post_exit_trackers`");
        db.execSQL("DROP TABLE IF EXISTS `post_exit_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `loss_root_cause_records`");
        db.execSQL("DROP TABLE IF EXISTS `counterfactual_exit_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `entry_diagnostics`");
        db.execSQL("DROP TABLE IF EXISTS `scalping_execution_diagnostics`");
        db.execSQL("DROP TABLE IF EXISTS `scalping_execution_models`");
        db.execSQL("DROP TABLE IF EXISTS `scalping_shadow_accounts`");
        db.execSQL("DROP TABLE IF EXISTS `derivatives_snapshots`");
        db.execSQL("DROP TABLE IF EXISTS `smart_reentry_states`");
        db.execSQL("DROP TABLE IF EXISTS `smart_reentry_attempts`");
        db.execSQL("DROP TABLE IF EXISTS `prediction_journal`");
        db.execSQL("DROP TABLE IF EXISTS `regime_strategy_set_snapshots`");
        // Last drop. From here the file has none of the app's tables until createAllTables runs
        // again.
        db.execSQL("DROP TABLE IF EXISTS `regime_accuracy_samples`");
        // mCallbacks is read once into a local, so the loop works on one list reference even if
        // the field is replaced meanwhile.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        // The list may be null when no callbacks were registered, so it is checked before
        // iterating.
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // onDestructiveMigration runs after all tables are dropped, so a callback sees an
            // empty schema and can react to the data loss.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks registered with the builder see
      // every table already present. It does no schema work of its own.
      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      // Runs each time a connection is opened, after any create or migrate step. The order
      // matters: the base class first records the live connection, then sets up invalidation
      // tracking on it, and only then calls user callbacks.
      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Stores the opened connection in the base class, which the database object uses
        // afterwards.
        mDatabase = db;
        // Prepares the change tracker on this connection before any callback runs, so writes made
        // from onOpen callbacks happen on a connection that already has tracking set up.
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      // Runs before migrations: DBUtil.dropFtsSyncTriggers removes Room's FTS content-sync
      // triggers so that migration SQL does not fire them while tables are being altered.
      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Left empty: nothing has to be restored after a migration for this schema.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Compares the expected layout of each table with what the file actually contains, one table
      // at a time in the create order. It returns an invalid result at the first mismatch, so a
      // failure message names only that table and later tables go unchecked. The last table is
      // checked in onValidateSchema2.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Expected columns of trades. Each TableInfo.Column takes the name, the declared type,
        // whether it is NOT NULL, its 1-based primary-key position (0 when not in the key), a
        // default value (null because no column has a DEFAULT clause) and an origin marker. The
        // map is sized 12, one per column; HashMap rounds this to 16 buckets with a resize
        // threshold of 12, so all twelve puts fit without rehashing.
        final HashMap<String, TableInfo.Column> _columnsTrades = new HashMap<String, TableInfo.Column>(12);
        // id is the only column with a nonzero key position, mirroring PRIMARY KEY on id. Any
        // other column that joins the key needs its own position here in the same order as in the
        // CREATE statement.
        _columnsTrades.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("side", new TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("avgPrice", new TableInfo.Column("avgPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("fee", new TableInfo.Column("fee", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("realizedPnl", new TableInfo.Column("realizedPnl", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("pnlRate", new TableInfo.Column("pnlRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTrades.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the CREATE statement declares no foreign keys or indices.
        // Adding either to the schema means adding matching entries here, or the comparison below
        // fails.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTrades = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTrades = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTrades = new TableInfo("trades", _columnsTrades, _foreignKeysTrades, _indicesTrades);
        // TableInfo.read reads the live definition from the open file. A table that does not exist
        // reads back with no columns and so never equals the expected info.
        final TableInfo _existingTrades = TableInfo.read(db, "trades");
        // Equality covers the table name, the column map and the foreign keys, and also the
        // indices when both sides have them. Both sides are keyed by column name, so the physical
        // column order in the file does not matter.
        if (!_infoTrades.equals(_existingTrades)) {
          // An invalid result names the table and its entity class, then prints the Expected and
          // Found layouts, for example "trades(com.example.bithumbtrader.TradeEntity)." followed
          // by both dumps. RoomOpenHelper turns an invalid result into an exception, so the
          // database does not open with a mismatched trades table.
          return new RoomOpenHelper.ValidationResult(false, "trades(com.example.bithumbtrader.TradeEntity).\n"
                  + " Expected:\n" + _infoTrades + "\n"
                  + " Found:\n" + _existingTrades);
        }
        // Nine columns, with clientOrderId at key position 1. exchangeOrderId is the one entry
        // marked not-null false, matching the missing NOT NULL on that column in createAllTables;
        // if either side changes alone, every validation reports orders as mismatched.
        final HashMap<String, TableInfo.Column> _columnsOrders = new HashMap<String, TableInfo.Column>(9);
        _columnsOrders.put("clientOrderId", new TableInfo.Column("clientOrderId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("exchangeOrderId", new TableInfo.Column("exchangeOrderId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("side", new TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOrders.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOrders = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOrders = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOrders = new TableInfo("orders", _columnsOrders, _foreignKeysOrders, _indicesOrders);
        final TableInfo _existingOrders = TableInfo.read(db, "orders");
        if (!_infoOrders.equals(_existingOrders)) {
          return new RoomOpenHelper.ValidationResult(false, "orders(com.example.bithumbtrader.OrderEntity).\n"
                  + " Expected:\n" + _infoOrders + "\n"
                  + " Found:\n" + _existingOrders);
        }
        // Seven entries for positions, with market as the key. new HashMap(7) starts with 8
        // buckets and a threshold of 6, so the seventh put triggers one resize; this affects only
        // allocation, not the result.
        final HashMap<String, TableInfo.Column> _columnsPositions = new HashMap<String, TableInfo.Column>(7);
        _columnsPositions.put("market", new TableInfo.Column("market", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPositions.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPositions.put("avgPrice", new TableInfo.Column("avgPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPositions.put("highestPrice", new TableInfo.Column("highestPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPositions.put("openedAt", new TableInfo.Column("openedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPositions.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPositions.put("mode", new TableInfo.Column("mode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPositions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPositions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPositions = new TableInfo("positions", _columnsPositions, _foreignKeysPositions, _indicesPositions);
        final TableInfo _existingPositions = TableInfo.read(db, "positions");
        if (!_infoPositions.equals(_existingPositions)) {
          return new RoomOpenHelper.ValidationResult(false, "positions(com.example.bithumbtrader.PositionEntity).\n"
                  + " Expected:\n" + _infoPositions + "\n"
                  + " Found:\n" + _existingPositions);
        }
        // Four entries, with time at key position 1 and type INTEGER, matching the rowid-aliased
        // key of balance_snapshots. The capacity 4 gives 4 buckets and a threshold of 3, so the
        // last put resizes once.
        final HashMap<String, TableInfo.Column> _columnsBalanceSnapshots = new HashMap<String, TableInfo.Column>(4);
        _columnsBalanceSnapshots.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("totalValue", new TableInfo.Column("totalValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("krw", new TableInfo.Column("krw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBalanceSnapshots.put("coinValue", new TableInfo.Column("coinValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBalanceSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBalanceSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBalanceSnapshots = new TableInfo("balance_snapshots", _columnsBalanceSnapshots, _foreignKeysBalanceSnapshots, _indicesBalanceSnapshots);
        final TableInfo _existingBalanceSnapshots = TableInfo.read(db, "balance_snapshots");
        if (!_infoBalanceSnapshots.equals(_existingBalanceSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "balance_snapshots(com.example.bithumbtrader.BalanceSnapshotEntity).\n"
                  + " Expected:\n" + _infoBalanceSnapshots + "\n"
                  + " Found:\n" + _existingBalanceSnapshots);
        }
        // daily_performance expects yyyymmdd as TEXT at key position 1 and four REAL NOT NULL
        // figures. If the key's declared type were changed in createAllTables only, the type
        // comparison here would reject the table.
        final HashMap<String, TableInfo.Column> _columnsDailyPerformance = new HashMap<String, TableInfo.Column>(5);
        _columnsDailyPerformance.put("yyyymmdd", new TableInfo.Column("yyyymmdd", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyPerformance.put("startValue", new TableInfo.Column("startValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyPerformance.put("endValue", new TableInfo.Column("endValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyPerformance.put("realizedPnl", new TableInfo.Column("realizedPnl", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDailyPerformance.put("maxDrawdown", new TableInfo.Column("maxDrawdown", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDailyPerformance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDailyPerformance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDailyPerformance = new TableInfo("daily_performance", _columnsDailyPerformance, _foreignKeysDailyPerformance, _indicesDailyPerformance);
        final TableInfo _existingDailyPerformance = TableInfo.read(db, "daily_performance");
        if (!_infoDailyPerformance.equals(_existingDailyPerformance)) {
          return new RoomOpenHelper.ValidationResult(false, "daily_performance(com.example.bithumbtrader.DailyPerformanceEntity).\n"
                  + " Expected:\n" + _infoDailyPerformance + "\n"
                  + " Found:\n" + _existingDailyPerformance);
        }
        // strategy_signals: five required columns, with a TEXT id as the key. The message on
        // failure names StrategySignalEntity, which is how a maintainer finds the class that must
        // change together with this block.
        final HashMap<String, TableInfo.Column> _columnsStrategySignals = new HashMap<String, TableInfo.Column>(5);
        _columnsStrategySignals.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategySignals.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategySignals.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategySignals.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategySignals.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStrategySignals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStrategySignals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStrategySignals = new TableInfo("strategy_signals", _columnsStrategySignals, _foreignKeysStrategySignals, _indicesStrategySignals);
        final TableInfo _existingStrategySignals = TableInfo.read(db, "strategy_signals");
        if (!_infoStrategySignals.equals(_existingStrategySignals)) {
          return new RoomOpenHelper.ValidationResult(false, "strategy_signals(com.example.bithumbtrader.StrategySignalEntity).\n"
                  + " Expected:\n" + _infoStrategySignals + "\n"
                  + " Found:\n" + _existingStrategySignals);
        }
        // app_events: four entries, all NOT NULL, with id as the only key column. Like every block
        // here, its sets of foreign keys and indices are empty.
        final HashMap<String, TableInfo.Column> _columnsAppEvents = new HashMap<String, TableInfo.Column>(4);
        _columnsAppEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppEvents.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppEvents.put("level", new TableInfo.Column("level", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAppEvents.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAppEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAppEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAppEvents = new TableInfo("app_events", _columnsAppEvents, _foreignKeysAppEvents, _indicesAppEvents);
        final TableInfo _existingAppEvents = TableInfo.read(db, "app_events");
        if (!_infoAppEvents.equals(_existingAppEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "app_events(com.example.bithumbtrader.AppEventEntity).\n"
                  + " Expected:\n" + _infoAppEvents + "\n"
                  + " Found:\n" + _existingAppEvents);
        }
        // settings: two entries, both TEXT and NOT NULL, with key at position 1. The capacity 2
        // gives 2 buckets and a threshold of 1, so the second put resizes the map.
        final HashMap<String, TableInfo.Column> _columnsSettings = new HashMap<String, TableInfo.Column>(2);
        _columnsSettings.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSettings.put("value", new TableInfo.Column("value", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSettings = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSettings = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSettings = new TableInfo("settings", _columnsSettings, _foreignKeysSettings, _indicesSettings);
        final TableInfo _existingSettings = TableInfo.read(db, "settings");
        if (!_infoSettings.equals(_existingSettings)) {
          return new RoomOpenHelper.ValidationResult(false, "settings(com.example.bithumbtrader.SettingEntity).\n"
                  + " Expected:\n" + _infoSettings + "\n"
                  + " Found:\n" + _existingSettings);
        }
        // Thirty entries for ai_training_samples. The fourteen columns passed false for NOT NULL
        // must be exactly the ones lacking NOT NULL in createAllTables. new HashMap(30) gets 32
        // buckets with a threshold of 24, so it resizes once, at the twenty-fifth put.
        final HashMap<String, TableInfo.Column> _columnsAiTrainingSamples = new HashMap<String, TableInfo.Column>(30);
        _columnsAiTrainingSamples.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("featuresJson", new TableInfo.Column("featuresJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("strategyScore", new TableInfo.Column("strategyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("aiScoreAtCapture", new TableInfo.Column("aiScoreAtCapture", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("buyTradeId", new TableInfo.Column("buyTradeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("outcomeLabel", new TableInfo.Column("outcomeLabel", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("realizedPnlRate", new TableInfo.Column("realizedPnlRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("resolvedAt", new TableInfo.Column("resolvedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("marketRegime", new TableInfo.Column("marketRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("futureReturn30s", new TableInfo.Column("futureReturn30s", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("futureReturn1m", new TableInfo.Column("futureReturn1m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("futureReturn3m", new TableInfo.Column("futureReturn3m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("futureReturn5m", new TableInfo.Column("futureReturn5m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("futureReturn15m", new TableInfo.Column("futureReturn15m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("futureReturn30m", new TableInfo.Column("futureReturn30m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("futureReturn60m", new TableInfo.Column("futureReturn60m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("mfePercent", new TableInfo.Column("mfePercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("maePercent", new TableInfo.Column("maePercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("immediateDrawdown", new TableInfo.Column("immediateDrawdown", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("stopHit", new TableInfo.Column("stopHit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("takeProfitHit", new TableInfo.Column("takeProfitHit", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("goodEntry", new TableInfo.Column("goodEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("chaseEntry", new TableInfo.Column("chaseEntry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("profitableAfterCost", new TableInfo.Column("profitableAfterCost", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("netEdgeRealized", new TableInfo.Column("netEdgeRealized", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("hardExample", new TableInfo.Column("hardExample", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAiTrainingSamples.put("lookaheadSafe", new TableInfo.Column("lookaheadSafe", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAiTrainingSamples = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAiTrainingSamples = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAiTrainingSamples = new TableInfo("ai_training_samples", _columnsAiTrainingSamples, _foreignKeysAiTrainingSamples, _indicesAiTrainingSamples);
        final TableInfo _existingAiTrainingSamples = TableInfo.read(db, "ai_training_samples");
        if (!_infoAiTrainingSamples.equals(_existingAiTrainingSamples)) {
          return new RoomOpenHelper.ValidationResult(false, "ai_training_samples(com.example.bithumbtrader.AiTrainingSampleEntity).\n"
                  + " Expected:\n" + _infoAiTrainingSamples + "\n"
                  + " Found:\n" + _existingAiTrainingSamples);
        }
        // Eleven entries for strategy_model_versions. id is checked only as INTEGER at key
        // position 1; the AUTOINCREMENT keyword of the CREATE statement is not part of this column
        // description.
        final HashMap<String, TableInfo.Column> _columnsStrategyModelVersions = new HashMap<String, TableInfo.Column>(11);
        _columnsStrategyModelVersions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("generation", new TableInfo.Column("generation", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("trainingSamples", new TableInfo.Column("trainingSamples", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("validationSamples", new TableInfo.Column("validationSamples", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("validationAccuracy", new TableInfo.Column("validationAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("baselineAccuracy", new TableInfo.Column("baselineAccuracy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("adopted", new TableInfo.Column("adopted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyModelVersions.put("modelJson", new TableInfo.Column("modelJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStrategyModelVersions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStrategyModelVersions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStrategyModelVersions = new TableInfo("strategy_model_versions", _columnsStrategyModelVersions, _foreignKeysStrategyModelVersions, _indicesStrategyModelVersions);
        final TableInfo _existingStrategyModelVersions = TableInfo.read(db, "strategy_model_versions");
        if (!_infoStrategyModelVersions.equals(_existingStrategyModelVersions)) {
          return new RoomOpenHelper.ValidationResult(false, "strategy_model_versions(com.example.bithumbtrader.StrategyModelVersionEntity).\n"
                  + " Expected:\n" + _infoStrategyModelVersions + "\n"
                  + " Found:\n" + _existingStrategyModelVersions);
        }
        // Twenty-one entries for strategy_recommendations, with resolvedAt as the only one marked
        // nullable. new HashMap(21) gets 32 buckets and a threshold of 24, so no resize happens.
        final HashMap<String, TableInfo.Column> _columnsStrategyRecommendations = new HashMap<String, TableInfo.Column>(21);
        _columnsStrategyRecommendations.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("stage", new TableInfo.Column("stage", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("scoreThresholdDelta", new TableInfo.Column("scoreThresholdDelta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("stopLossDelta", new TableInfo.Column("stopLossDelta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("takeProfitDelta", new TableInfo.Column("takeProfitDelta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("trailingStopDelta", new TableInfo.Column("trailingStopDelta", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("maxPositionsDelta", new TableInfo.Column("maxPositionsDelta", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("baselineSampleCount", new TableInfo.Column("baselineSampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("baselineWinRate", new TableInfo.Column("baselineWinRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("baselineProfitFactor", new TableInfo.Column("baselineProfitFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("baselineMaxDrawdown", new TableInfo.Column("baselineMaxDrawdown", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("baselineExpectedReturn", new TableInfo.Column("baselineExpectedReturn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("backtestSampleCount", new TableInfo.Column("backtestSampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("backtestWinRate", new TableInfo.Column("backtestWinRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("backtestProfitFactor", new TableInfo.Column("backtestProfitFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("paperTrialSampleCount", new TableInfo.Column("paperTrialSampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("paperTrialWinRate", new TableInfo.Column("paperTrialWinRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("paperTrialProfitFactor", new TableInfo.Column("paperTrialProfitFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyRecommendations.put("resolvedAt", new TableInfo.Column("resolvedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStrategyRecommendations = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStrategyRecommendations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStrategyRecommendations = new TableInfo("strategy_recommendations", _columnsStrategyRecommendations, _foreignKeysStrategyRecommendations, _indicesStrategyRecommendations);
        final TableInfo _existingStrategyRecommendations = TableInfo.read(db, "strategy_recommendations");
        if (!_infoStrategyRecommendations.equals(_existingStrategyRecommendations)) {
          return new RoomOpenHelper.ValidationResult(false, "strategy_recommendations(com.example.bithumbtrader.StrategyRecommendationEntity).\n"
                  + " Expected:\n" + _infoStrategyRecommendations + "\n"
                  + " Found:\n" + _existingStrategyRecommendations);
        }
        // Twelve entries for market_regime_history, with time as the INTEGER key. The three regime
        // horizon columns and volatilityLevel are expected as NOT NULL TEXT.
        final HashMap<String, TableInfo.Column> _columnsMarketRegimeHistory = new HashMap<String, TableInfo.Column>(12);
        _columnsMarketRegimeHistory.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("regime", new TableInfo.Column("regime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("breadthPositive", new TableInfo.Column("breadthPositive", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("averageChangeRatePercent", new TableInfo.Column("averageChangeRatePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("sampleCount", new TableInfo.Column("sampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("trendStrength", new TableInfo.Column("trendStrength", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("volatilityLevel", new TableInfo.Column("volatilityLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("shortRegime", new TableInfo.Column("shortRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("midRegime", new TableInfo.Column("midRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("longRegime", new TableInfo.Column("longRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketRegimeHistory.put("durationMinutes", new TableInfo.Column("durationMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketRegimeHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarketRegimeHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMarketRegimeHistory = new TableInfo("market_regime_history", _columnsMarketRegimeHistory, _foreignKeysMarketRegimeHistory, _indicesMarketRegimeHistory);
        final TableInfo _existingMarketRegimeHistory = TableInfo.read(db, "market_regime_history");
        if (!_infoMarketRegimeHistory.equals(_existingMarketRegimeHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "market_regime_history(com.example.bithumbtrader.MarketRegimeEntity).\n"
                  + " Expected:\n" + _infoMarketRegimeHistory + "\n"
                  + " Found:\n" + _existingMarketRegimeHistory);
        }
        // Eleven entries for crash_events. endedAt and resolvedTotalValue are marked nullable;
        // every other column, including reasons and holdingCountAtStart, is required.
        final HashMap<String, TableInfo.Column> _columnsCrashEvents = new HashMap<String, TableInfo.Column>(11);
        _columnsCrashEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("startedAt", new TableInfo.Column("startedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("endedAt", new TableInfo.Column("endedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("minHealthScore", new TableInfo.Column("minHealthScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("regimeAtStart", new TableInfo.Column("regimeAtStart", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("averageChangeRatePercent", new TableInfo.Column("averageChangeRatePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("breadthPositive", new TableInfo.Column("breadthPositive", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("reasons", new TableInfo.Column("reasons", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("holdingCountAtStart", new TableInfo.Column("holdingCountAtStart", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("totalValueAtStart", new TableInfo.Column("totalValueAtStart", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCrashEvents.put("resolvedTotalValue", new TableInfo.Column("resolvedTotalValue", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCrashEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCrashEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCrashEvents = new TableInfo("crash_events", _columnsCrashEvents, _foreignKeysCrashEvents, _indicesCrashEvents);
        final TableInfo _existingCrashEvents = TableInfo.read(db, "crash_events");
        if (!_infoCrashEvents.equals(_existingCrashEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "crash_events(com.example.bithumbtrader.CrashEventEntity).\n"
                  + " Expected:\n" + _infoCrashEvents + "\n"
                  + " Found:\n" + _existingCrashEvents);
        }
        // Fourteen entries for regime_strategy_performance, all required, with id as the key. A
        // capacity of 14 yields 16 buckets and a threshold of 12, so the thirteenth put resizes
        // once.
        final HashMap<String, TableInfo.Column> _columnsRegimeStrategyPerformance = new HashMap<String, TableInfo.Column>(14);
        _columnsRegimeStrategyPerformance.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("strategy", new TableInfo.Column("strategy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("regime", new TableInfo.Column("regime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("sampleCount", new TableInfo.Column("sampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("winRate", new TableInfo.Column("winRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("profitFactor", new TableInfo.Column("profitFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("expectancy", new TableInfo.Column("expectancy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("maxDrawdownPercent", new TableInfo.Column("maxDrawdownPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("averagePnlRate", new TableInfo.Column("averagePnlRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("averageHoldingMinutes", new TableInfo.Column("averageHoldingMinutes", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("averageMfe", new TableInfo.Column("averageMfe", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("averageMae", new TableInfo.Column("averageMae", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("riskAdjustedReturn", new TableInfo.Column("riskAdjustedReturn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategyPerformance.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegimeStrategyPerformance = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegimeStrategyPerformance = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegimeStrategyPerformance = new TableInfo("regime_strategy_performance", _columnsRegimeStrategyPerformance, _foreignKeysRegimeStrategyPerformance, _indicesRegimeStrategyPerformance);
        final TableInfo _existingRegimeStrategyPerformance = TableInfo.read(db, "regime_strategy_performance");
        if (!_infoRegimeStrategyPerformance.equals(_existingRegimeStrategyPerformance)) {
          return new RoomOpenHelper.ValidationResult(false, "regime_strategy_performance(com.example.bithumbtrader.RegimeStrategyPerformanceEntity).\n"
                  + " Expected:\n" + _infoRegimeStrategyPerformance + "\n"
                  + " Found:\n" + _existingRegimeStrategyPerformance);
        }
        // Twelve entries for regime_transitions. The five return columns and evaluatedAt are
        // passed false for NOT NULL, matching the nullable columns in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsRegimeTransitions = new HashMap<String, TableInfo.Column>(12);
        _columnsRegimeTransitions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("fromRegime", new TableInfo.Column("fromRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("toRegime", new TableInfo.Column("toRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("healthScore", new TableInfo.Column("healthScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("return5m", new TableInfo.Column("return5m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("return15m", new TableInfo.Column("return15m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("return30m", new TableInfo.Column("return30m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("return60m", new TableInfo.Column("return60m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("return180m", new TableInfo.Column("return180m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeTransitions.put("evaluatedAt", new TableInfo.Column("evaluatedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegimeTransitions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegimeTransitions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegimeTransitions = new TableInfo("regime_transitions", _columnsRegimeTransitions, _foreignKeysRegimeTransitions, _indicesRegimeTransitions);
        final TableInfo _existingRegimeTransitions = TableInfo.read(db, "regime_transitions");
        if (!_infoRegimeTransitions.equals(_existingRegimeTransitions)) {
          return new RoomOpenHelper.ValidationResult(false, "regime_transitions(com.example.bithumbtrader.RegimeTransitionEntity).\n"
                  + " Expected:\n" + _infoRegimeTransitions + "\n"
                  + " Found:\n" + _existingRegimeTransitions);
        }
        // Ten entries for strategy_promotions, all required. walkForwardPassed and sampleCount are
        // expected as INTEGER, and the two scores as REAL.
        final HashMap<String, TableInfo.Column> _columnsStrategyPromotions = new HashMap<String, TableInfo.Column>(10);
        _columnsStrategyPromotions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("champion", new TableInfo.Column("champion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("challenger", new TableInfo.Column("challenger", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("championScore", new TableInfo.Column("championScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("challengerScore", new TableInfo.Column("challengerScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("sampleCount", new TableInfo.Column("sampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("walkForwardPassed", new TableInfo.Column("walkForwardPassed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStrategyPromotions.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStrategyPromotions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStrategyPromotions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStrategyPromotions = new TableInfo("strategy_promotions", _columnsStrategyPromotions, _foreignKeysStrategyPromotions, _indicesStrategyPromotions);
        final TableInfo _existingStrategyPromotions = TableInfo.read(db, "strategy_promotions");
        if (!_infoStrategyPromotions.equals(_existingStrategyPromotions)) {
          return new RoomOpenHelper.ValidationResult(false, "strategy_promotions(com.example.bithumbtrader.StrategyPromotionEntity).\n"
                  + " Expected:\n" + _infoStrategyPromotions + "\n"
                  + " Found:\n" + _existingStrategyPromotions);
        }
        // Six entries for confidence_calibration, all NOT NULL, with id as the key and correct as
        // INTEGER.
        final HashMap<String, TableInfo.Column> _columnsConfidenceCalibration = new HashMap<String, TableInfo.Column>(6);
        _columnsConfidenceCalibration.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfidenceCalibration.put("regime", new TableInfo.Column("regime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfidenceCalibration.put("confidenceBand", new TableInfo.Column("confidenceBand", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfidenceCalibration.put("predictedConfidence", new TableInfo.Column("predictedConfidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfidenceCalibration.put("correct", new TableInfo.Column("correct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsConfidenceCalibration.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConfidenceCalibration = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConfidenceCalibration = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConfidenceCalibration = new TableInfo("confidence_calibration", _columnsConfidenceCalibration, _foreignKeysConfidenceCalibration, _indicesConfidenceCalibration);
        final TableInfo _existingConfidenceCalibration = TableInfo.read(db, "confidence_calibration");
        if (!_infoConfidenceCalibration.equals(_existingConfidenceCalibration)) {
          return new RoomOpenHelper.ValidationResult(false, "confidence_calibration(com.example.bithumbtrader.ConfidenceCalibrationEntity).\n"
                  + " Expected:\n" + _infoConfidenceCalibration + "\n"
                  + " Found:\n" + _existingConfidenceCalibration);
        }
        // Nineteen entries for news_events, every one NOT NULL. An index added later on
        // fingerprint or url would also have to be listed in this block's index set, or validation
        // would reject the file.
        final HashMap<String, TableInfo.Column> _columnsNewsEvents = new HashMap<String, TableInfo.Column>(19);
        _columnsNewsEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("sourceTier", new TableInfo.Column("sourceTier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("publishedAt", new TableInfo.Column("publishedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("receivedAt", new TableInfo.Column("receivedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("fingerprint", new TableInfo.Column("fingerprint", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("symbols", new TableInfo.Column("symbols", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("eventType", new TableInfo.Column("eventType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("sentiment", new TableInfo.Column("sentiment", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("expectedImpact", new TableInfo.Column("expectedImpact", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("urgency", new TableInfo.Column("urgency", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("scope", new TableInfo.Column("scope", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("horizon", new TableInfo.Column("horizon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsEvents.put("impactScore", new TableInfo.Column("impactScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsEvents = new TableInfo("news_events", _columnsNewsEvents, _foreignKeysNewsEvents, _indicesNewsEvents);
        final TableInfo _existingNewsEvents = TableInfo.read(db, "news_events");
        if (!_infoNewsEvents.equals(_existingNewsEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "news_events(com.example.bithumbtrader.NewsEventEntity).\n"
                  + " Expected:\n" + _infoNewsEvents + "\n"
                  + " Found:\n" + _existingNewsEvents);
        }
        // Fifteen entries for news_reactions. Two columns carry key positions, because this table
        // has a composite key.
        final HashMap<String, TableInfo.Column> _columnsNewsReactions = new HashMap<String, TableInfo.Column>(15);
        _columnsNewsReactions.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 marks horizonMinutes as the second key column, after eventId at position 1,
        // matching PRIMARY KEY(eventId, horizonMinutes). Swapping the order in either place makes
        // the recorded positions disagree.
        _columnsNewsReactions.put("horizonMinutes", new TableInfo.Column("horizonMinutes", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("referencePrice", new TableInfo.Column("referencePrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("currentPrice", new TableInfo.Column("currentPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("changePercent", new TableInfo.Column("changePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("volumeChangePercent", new TableInfo.Column("volumeChangePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("spreadPercent", new TableInfo.Column("spreadPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("volatilityPercent", new TableInfo.Column("volatilityPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("marketRegime", new TableInfo.Column("marketRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("marketHealth", new TableInfo.Column("marketHealth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("mfePercent", new TableInfo.Column("mfePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("maePercent", new TableInfo.Column("maePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsReactions.put("predictionCorrect", new TableInfo.Column("predictionCorrect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsReactions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsReactions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsReactions = new TableInfo("news_reactions", _columnsNewsReactions, _foreignKeysNewsReactions, _indicesNewsReactions);
        final TableInfo _existingNewsReactions = TableInfo.read(db, "news_reactions");
        if (!_infoNewsReactions.equals(_existingNewsReactions)) {
          return new RoomOpenHelper.ValidationResult(false, "news_reactions(com.example.bithumbtrader.NewsReactionEntity).\n"
                  + " Expected:\n" + _infoNewsReactions + "\n"
                  + " Found:\n" + _existingNewsReactions);
        }
        // Eight entries for news_predictions. actualReturnPercent, predictionError and resolvedAt
        // are nullable; eventId is an ordinary required column, not part of the key.
        final HashMap<String, TableInfo.Column> _columnsNewsPredictions = new HashMap<String, TableInfo.Column>(8);
        _columnsNewsPredictions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsPredictions.put("eventId", new TableInfo.Column("eventId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsPredictions.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsPredictions.put("predictedDirection", new TableInfo.Column("predictedDirection", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsPredictions.put("expectedImpact", new TableInfo.Column("expectedImpact", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsPredictions.put("actualReturnPercent", new TableInfo.Column("actualReturnPercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsPredictions.put("predictionError", new TableInfo.Column("predictionError", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsPredictions.put("resolvedAt", new TableInfo.Column("resolvedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsPredictions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsPredictions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsPredictions = new TableInfo("news_predictions", _columnsNewsPredictions, _foreignKeysNewsPredictions, _indicesNewsPredictions);
        final TableInfo _existingNewsPredictions = TableInfo.read(db, "news_predictions");
        if (!_infoNewsPredictions.equals(_existingNewsPredictions)) {
          return new RoomOpenHelper.ValidationResult(false, "news_predictions(com.example.bithumbtrader.NewsPredictionEntity).\n"
                  + " Expected:\n" + _infoNewsPredictions + "\n"
                  + " Found:\n" + _existingNewsPredictions);
        }
        // Eleven entries for news_model_registry, keyed by the modelVersion TEXT column. mdd,
        // profitFactor and expectancy are required REAL columns.
        final HashMap<String, TableInfo.Column> _columnsNewsModelRegistry = new HashMap<String, TableInfo.Column>(11);
        _columnsNewsModelRegistry.put("modelVersion", new TableInfo.Column("modelVersion", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("trainingSampleCount", new TableInfo.Column("trainingSampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("trainingWindow", new TableInfo.Column("trainingWindow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("validationWindow", new TableInfo.Column("validationWindow", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("featureNames", new TableInfo.Column("featureNames", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("performanceJson", new TableInfo.Column("performanceJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("mdd", new TableInfo.Column("mdd", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("profitFactor", new TableInfo.Column("profitFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsModelRegistry.put("expectancy", new TableInfo.Column("expectancy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsModelRegistry = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsModelRegistry = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsModelRegistry = new TableInfo("news_model_registry", _columnsNewsModelRegistry, _foreignKeysNewsModelRegistry, _indicesNewsModelRegistry);
        final TableInfo _existingNewsModelRegistry = TableInfo.read(db, "news_model_registry");
        if (!_infoNewsModelRegistry.equals(_existingNewsModelRegistry)) {
          return new RoomOpenHelper.ValidationResult(false, "news_model_registry(com.example.bithumbtrader.NewsModelRegistryEntity).\n"
                  + " Expected:\n" + _infoNewsModelRegistry + "\n"
                  + " Found:\n" + _existingNewsModelRegistry);
        }
        // Seven entries for news_drift_events, all NOT NULL; a capacity of 7 gives 8 buckets, so
        // the seventh put resizes once.
        final HashMap<String, TableInfo.Column> _columnsNewsDriftEvents = new HashMap<String, TableInfo.Column>(7);
        _columnsNewsDriftEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsDriftEvents.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsDriftEvents.put("metric", new TableInfo.Column("metric", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsDriftEvents.put("recentValue", new TableInfo.Column("recentValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsDriftEvents.put("longTermValue", new TableInfo.Column("longTermValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsDriftEvents.put("message", new TableInfo.Column("message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNewsDriftEvents.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsDriftEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsDriftEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsDriftEvents = new TableInfo("news_drift_events", _columnsNewsDriftEvents, _foreignKeysNewsDriftEvents, _indicesNewsDriftEvents);
        final TableInfo _existingNewsDriftEvents = TableInfo.read(db, "news_drift_events");
        if (!_infoNewsDriftEvents.equals(_existingNewsDriftEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "news_drift_events(com.example.bithumbtrader.NewsDriftEventEntity).\n"
                  + " Expected:\n" + _infoNewsDriftEvents + "\n"
                  + " Found:\n" + _existingNewsDriftEvents);
        }
        // Six entries for research_hypotheses, each NOT NULL TEXT or INTEGER, with id as the key.
        final HashMap<String, TableInfo.Column> _columnsResearchHypotheses = new HashMap<String, TableInfo.Column>(6);
        _columnsResearchHypotheses.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResearchHypotheses.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResearchHypotheses.put("hypothesis", new TableInfo.Column("hypothesis", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResearchHypotheses.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResearchHypotheses.put("evidenceJson", new TableInfo.Column("evidenceJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsResearchHypotheses.put("result", new TableInfo.Column("result", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysResearchHypotheses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesResearchHypotheses = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoResearchHypotheses = new TableInfo("research_hypotheses", _columnsResearchHypotheses, _foreignKeysResearchHypotheses, _indicesResearchHypotheses);
        final TableInfo _existingResearchHypotheses = TableInfo.read(db, "research_hypotheses");
        if (!_infoResearchHypotheses.equals(_existingResearchHypotheses)) {
          return new RoomOpenHelper.ValidationResult(false, "research_hypotheses(com.example.bithumbtrader.ResearchHypothesisEntity).\n"
                  + " Expected:\n" + _infoResearchHypotheses + "\n"
                  + " Found:\n" + _existingResearchHypotheses);
        }
        // Twelve entries for liquidity_scan_diagnostics. time is the INTEGER key, while the
        // percentile columns and requiredKrw are REAL and the other counters INTEGER.
        final HashMap<String, TableInfo.Column> _columnsLiquidityScanDiagnostics = new HashMap<String, TableInfo.Column>(12);
        _columnsLiquidityScanDiagnostics.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("total", new TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("pass", new TableInfo.Column("pass", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("rejectLowTradeValue", new TableInfo.Column("rejectLowTradeValue", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("p10", new TableInfo.Column("p10", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("p25", new TableInfo.Column("p25", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("p50", new TableInfo.Column("p50", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("p75", new TableInfo.Column("p75", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("p90", new TableInfo.Column("p90", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("requiredKrw", new TableInfo.Column("requiredKrw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("percentileThreshold", new TableInfo.Column("percentileThreshold", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLiquidityScanDiagnostics.put("overblockingWarning", new TableInfo.Column("overblockingWarning", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiquidityScanDiagnostics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiquidityScanDiagnostics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLiquidityScanDiagnostics = new TableInfo("liquidity_scan_diagnostics", _columnsLiquidityScanDiagnostics, _foreignKeysLiquidityScanDiagnostics, _indicesLiquidityScanDiagnostics);
        final TableInfo _existingLiquidityScanDiagnostics = TableInfo.read(db, "liquidity_scan_diagnostics");
        if (!_infoLiquidityScanDiagnostics.equals(_existingLiquidityScanDiagnostics)) {
          return new RoomOpenHelper.ValidationResult(false, "liquidity_scan_diagnostics(com.example.bithumbtrader.LiquidityScanEntity).\n"
                  + " Expected:\n" + _infoLiquidityScanDiagnostics + "\n"
                  + " Found:\n" + _existingLiquidityScanDiagnostics);
        }
        // Nine entries for market_reentry_guards, keyed by market. Every column is required,
        // matching the CREATE statement, which has no nullable column.
        final HashMap<String, TableInfo.Column> _columnsMarketReentryGuards = new HashMap<String, TableInfo.Column>(9);
        _columnsMarketReentryGuards.put("market", new TableInfo.Column("market", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("lossStreak", new TableInfo.Column("lossStreak", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("cooldownUntil", new TableInfo.Column("cooldownUntil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("lastExitReason", new TableInfo.Column("lastExitReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("exitScore", new TableInfo.Column("exitScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("exitTime", new TableInfo.Column("exitTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("signalResetRequired", new TableInfo.Column("signalResetRequired", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMarketReentryGuards.put("scoreResetObserved", new TableInfo.Column("scoreResetObserved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMarketReentryGuards = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMarketReentryGuards = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMarketReentryGuards = new TableInfo("market_reentry_guards", _columnsMarketReentryGuards, _foreignKeysMarketReentryGuards, _indicesMarketReentryGuards);
        final TableInfo _existingMarketReentryGuards = TableInfo.read(db, "market_reentry_guards");
        if (!_infoMarketReentryGuards.equals(_existingMarketReentryGuards)) {
          return new RoomOpenHelper.ValidationResult(false, "market_reentry_guards(com.example.bithumbtrader.MarketReentryGuardEntity).\n"
                  + " Expected:\n" + _infoMarketReentryGuards + "\n"
                  + " Found:\n" + _existingMarketReentryGuards);
        }
        // Ten entries for opportunity_decisions. candidateMarket is the only entry passed false
        // for NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsOpportunityDecisions = new HashMap<String, TableInfo.Column>(10);
        _columnsOpportunityDecisions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("heldMarket", new TableInfo.Column("heldMarket", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("candidateMarket", new TableInfo.Column("candidateMarket", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("keepScore", new TableInfo.Column("keepScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("rotateScore", new TableInfo.Column("rotateScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("doNothingScore", new TableInfo.Column("doNothingScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("action", new TableInfo.Column("action", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOpportunityDecisions.put("strategyVersion", new TableInfo.Column("strategyVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOpportunityDecisions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOpportunityDecisions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOpportunityDecisions = new TableInfo("opportunity_decisions", _columnsOpportunityDecisions, _foreignKeysOpportunityDecisions, _indicesOpportunityDecisions);
        final TableInfo _existingOpportunityDecisions = TableInfo.read(db, "opportunity_decisions");
        if (!_infoOpportunityDecisions.equals(_existingOpportunityDecisions)) {
          return new RoomOpenHelper.ValidationResult(false, "opportunity_decisions(com.example.bithumbtrader.OpportunityDecisionEntity).\n"
                  + " Expected:\n" + _infoOpportunityDecisions + "\n"
                  + " Found:\n" + _existingOpportunityDecisions);
        }
        // Nine entries for post_entry_trackers, keyed by buyTradeId, all required.
        final HashMap<String, TableInfo.Column> _columnsPostEntryTrackers = new HashMap<String, TableInfo.Column>(9);
        _columnsPostEntryTrackers.put("buyTradeId", new TableInfo.Column("buyTradeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("entryTime", new TableInfo.Column("entryTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("entryPrice", new TableInfo.Column("entryPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("strategyScore", new TableInfo.Column("strategyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("marketHealthAtEntry", new TableInfo.Column("marketHealthAtEntry", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("regimeAtEntry", new TableInfo.Column("regimeAtEntry", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("strategyVersion", new TableInfo.Column("strategyVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntryTrackers.put("volumeChangePercent", new TableInfo.Column("volumeChangePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostEntryTrackers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostEntryTrackers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostEntryTrackers = new TableInfo("post_entry_trackers", _columnsPostEntryTrackers, _foreignKeysPostEntryTrackers, _indicesPostEntryTrackers);
        final TableInfo _existingPostEntryTrackers = TableInfo.read(db, "post_entry_trackers");
        if (!_infoPostEntryTrackers.equals(_existingPostEntryTrackers)) {
          return new RoomOpenHelper.ValidationResult(false, "post_entry_trackers(com.example.bithumbtrader.PostEntryTrackerEntity).\n"
                  + " Expected:\n" + _infoPostEntryTrackers + "\n"
                  + " Found:\n" + _existingPostEntryTrackers);
        }
        // Fourteen entries for post_entry_snapshots, with a composite key of buyTradeId and
        // horizonMinutes.
        final HashMap<String, TableInfo.Column> _columnsPostEntrySnapshots = new HashMap<String, TableInfo.Column>(14);
        _columnsPostEntrySnapshots.put("buyTradeId", new TableInfo.Column("buyTradeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // horizonMinutes takes key position 2, after buyTradeId at 1, matching the order of the
        // PRIMARY KEY clause.
        _columnsPostEntrySnapshots.put("horizonMinutes", new TableInfo.Column("horizonMinutes", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("entryPrice", new TableInfo.Column("entryPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("currentPrice", new TableInfo.Column("currentPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("changePercent", new TableInfo.Column("changePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("mfePercent", new TableInfo.Column("mfePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("maePercent", new TableInfo.Column("maePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("strategyScore", new TableInfo.Column("strategyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("marketHealth", new TableInfo.Column("marketHealth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("volumeChangePercent", new TableInfo.Column("volumeChangePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("marketRegime", new TableInfo.Column("marketRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostEntrySnapshots.put("strategyVersion", new TableInfo.Column("strategyVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostEntrySnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostEntrySnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostEntrySnapshots = new TableInfo("post_entry_snapshots", _columnsPostEntrySnapshots, _foreignKeysPostEntrySnapshots, _indicesPostEntrySnapshots);
        final TableInfo _existingPostEntrySnapshots = TableInfo.read(db, "post_entry_snapshots");
        if (!_infoPostEntrySnapshots.equals(_existingPostEntrySnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "post_entry_snapshots(com.example.bithumbtrader.PostEntrySnapshotEntity).\n"
                  + " Expected:\n" + _infoPostEntrySnapshots + "\n"
                  + " Found:\n" + _existingPostEntrySnapshots);
        }
        // Sixteen entries for shadow_portfolios, keyed by strategy. positionsJson is expected as
        // NOT NULL TEXT; a capacity of 16 gives 16 buckets with a threshold of 12, so one resize
        // occurs.
        final HashMap<String, TableInfo.Column> _columnsShadowPortfolios = new HashMap<String, TableInfo.Column>(16);
        _columnsShadowPortfolios.put("strategy", new TableInfo.Column("strategy", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("initialValue", new TableInfo.Column("initialValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("cash", new TableInfo.Column("cash", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("equity", new TableInfo.Column("equity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("positionsJson", new TableInfo.Column("positionsJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("tradeCount", new TableInfo.Column("tradeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("winCount", new TableInfo.Column("winCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("lossCount", new TableInfo.Column("lossCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("grossProfit", new TableInfo.Column("grossProfit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("grossLoss", new TableInfo.Column("grossLoss", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("realizedPnl", new TableInfo.Column("realizedPnl", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("peakEquity", new TableInfo.Column("peakEquity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("maxDrawdownPercent", new TableInfo.Column("maxDrawdownPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("consecutiveLosses", new TableInfo.Column("consecutiveLosses", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("totalHoldingMinutes", new TableInfo.Column("totalHoldingMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowPortfolios.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShadowPortfolios = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShadowPortfolios = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShadowPortfolios = new TableInfo("shadow_portfolios", _columnsShadowPortfolios, _foreignKeysShadowPortfolios, _indicesShadowPortfolios);
        final TableInfo _existingShadowPortfolios = TableInfo.read(db, "shadow_portfolios");
        if (!_infoShadowPortfolios.equals(_existingShadowPortfolios)) {
          return new RoomOpenHelper.ValidationResult(false, "shadow_portfolios(com.example.bithumbtrader.ShadowPortfolioEntity).\n"
                  + " Expected:\n" + _infoShadowPortfolios + "\n"
                  + " Found:\n" + _existingShadowPortfolios);
        }
        // Twelve entries for shadow_trades, all required, keyed by id. holdingMinutes is INTEGER
        // while price and pnlRate are REAL.
        final HashMap<String, TableInfo.Column> _columnsShadowTrades = new HashMap<String, TableInfo.Column>(12);
        _columnsShadowTrades.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("strategy", new TableInfo.Column("strategy", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("side", new TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("quantity", new TableInfo.Column("quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("price", new TableInfo.Column("price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("pnlRate", new TableInfo.Column("pnlRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("holdingMinutes", new TableInfo.Column("holdingMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShadowTrades.put("regime", new TableInfo.Column("regime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShadowTrades = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShadowTrades = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShadowTrades = new TableInfo("shadow_trades", _columnsShadowTrades, _foreignKeysShadowTrades, _indicesShadowTrades);
        final TableInfo _existingShadowTrades = TableInfo.read(db, "shadow_trades");
        if (!_infoShadowTrades.equals(_existingShadowTrades)) {
          return new RoomOpenHelper.ValidationResult(false, "shadow_trades(com.example.bithumbtrader.ShadowTradeEntity).\n"
                  + " Expected:\n" + _infoShadowTrades + "\n"
                  + " Found:\n" + _existingShadowTrades);
        }
        // Fourteen entries for missed_opportunities. resolvedAt is the only nullable column.
        final HashMap<String, TableInfo.Column> _columnsMissedOpportunities = new HashMap<String, TableInfo.Column>(14);
        _columnsMissedOpportunities.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("strategyScore", new TableInfo.Column("strategyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("aiScore", new TableInfo.Column("aiScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("entryPrice", new TableInfo.Column("entryPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("marketHealth", new TableInfo.Column("marketHealth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("marketRegime", new TableInfo.Column("marketRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("strategyVersion", new TableInfo.Column("strategyVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("maxReturnPercent", new TableInfo.Column("maxReturnPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("minReturnPercent", new TableInfo.Column("minReturnPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunities.put("resolvedAt", new TableInfo.Column("resolvedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMissedOpportunities = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMissedOpportunities = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMissedOpportunities = new TableInfo("missed_opportunities", _columnsMissedOpportunities, _foreignKeysMissedOpportunities, _indicesMissedOpportunities);
        final TableInfo _existingMissedOpportunities = TableInfo.read(db, "missed_opportunities");
        if (!_infoMissedOpportunities.equals(_existingMissedOpportunities)) {
          return new RoomOpenHelper.ValidationResult(false, "missed_opportunities(com.example.bithumbtrader.MissedOpportunityEntity).\n"
                  + " Expected:\n" + _infoMissedOpportunities + "\n"
                  + " Found:\n" + _existingMissedOpportunities);
        }
        // Ten entries for missed_opportunity_snapshots, keyed on opportunityId and horizonMinutes
        // together.
        final HashMap<String, TableInfo.Column> _columnsMissedOpportunitySnapshots = new HashMap<String, TableInfo.Column>(10);
        _columnsMissedOpportunitySnapshots.put("opportunityId", new TableInfo.Column("opportunityId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Position 2 makes horizonMinutes the second key column, after opportunityId at position
        // 1.
        _columnsMissedOpportunitySnapshots.put("horizonMinutes", new TableInfo.Column("horizonMinutes", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("entryPrice", new TableInfo.Column("entryPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("currentPrice", new TableInfo.Column("currentPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("changePercent", new TableInfo.Column("changePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("strategyScore", new TableInfo.Column("strategyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("marketHealth", new TableInfo.Column("marketHealth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMissedOpportunitySnapshots.put("marketRegime", new TableInfo.Column("marketRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMissedOpportunitySnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMissedOpportunitySnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMissedOpportunitySnapshots = new TableInfo("missed_opportunity_snapshots", _columnsMissedOpportunitySnapshots, _foreignKeysMissedOpportunitySnapshots, _indicesMissedOpportunitySnapshots);
        final TableInfo _existingMissedOpportunitySnapshots = TableInfo.read(db, "missed_opportunity_snapshots");
        if (!_infoMissedOpportunitySnapshots.equals(_existingMissedOpportunitySnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "missed_opportunity_snapshots(com.example.bithumbtrader.MissedOpportunitySnapshotEntity).\n"
                  + " Expected:\n" + _infoMissedOpportunitySnapshots + "\n"
                  + " Found:\n" + _existingMissedOpportunitySnapshots);
        }
        // Fourteen entries for execution_quality_snapshots, all NOT NULL, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsExecutionQualitySnapshots = new HashMap<String, TableInfo.Column>(14);
        _columnsExecutionQualitySnapshots.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("side", new TableInfo.Column("side", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("decisionPrice", new TableInfo.Column("decisionPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("quotedPrice", new TableInfo.Column("quotedPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("simulatedAverageFillPrice", new TableInfo.Column("simulatedAverageFillPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("feeKrw", new TableInfo.Column("feeKrw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("spreadCostPercent", new TableInfo.Column("spreadCostPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("slippageCostPercent", new TableInfo.Column("slippageCostPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("marketImpactCostPercent", new TableInfo.Column("marketImpactCostPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("grossReturnPercent", new TableInfo.Column("grossReturnPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("netReturnPercent", new TableInfo.Column("netReturnPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsExecutionQualitySnapshots.put("executionQualityScore", new TableInfo.Column("executionQualityScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExecutionQualitySnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExecutionQualitySnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExecutionQualitySnapshots = new TableInfo("execution_quality_snapshots", _columnsExecutionQualitySnapshots, _foreignKeysExecutionQualitySnapshots, _indicesExecutionQualitySnapshots);
        final TableInfo _existingExecutionQualitySnapshots = TableInfo.read(db, "execution_quality_snapshots");
        if (!_infoExecutionQualitySnapshots.equals(_existingExecutionQualitySnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "execution_quality_snapshots(com.example.bithumbtrader.ExecutionQualitySnapshotEntity).\n"
                  + " Expected:\n" + _infoExecutionQualitySnapshots + "\n"
                  + " Found:\n" + _existingExecutionQualitySnapshots);
        }
        // Eleven entries for net_edge_decisions, all required. allowed and sampleCount are checked
        // as INTEGER.
        final HashMap<String, TableInfo.Column> _columnsNetEdgeDecisions = new HashMap<String, TableInfo.Column>(11);
        _columnsNetEdgeDecisions.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("signalScore", new TableInfo.Column("signalScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("grossExpectedEdge", new TableInfo.Column("grossExpectedEdge", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("executionCost", new TableInfo.Column("executionCost", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("netExpectedEdge", new TableInfo.Column("netExpectedEdge", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("sampleCount", new TableInfo.Column("sampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("allowed", new TableInfo.Column("allowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNetEdgeDecisions.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNetEdgeDecisions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNetEdgeDecisions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNetEdgeDecisions = new TableInfo("net_edge_decisions", _columnsNetEdgeDecisions, _foreignKeysNetEdgeDecisions, _indicesNetEdgeDecisions);
        final TableInfo _existingNetEdgeDecisions = TableInfo.read(db, "net_edge_decisions");
        if (!_infoNetEdgeDecisions.equals(_existingNetEdgeDecisions)) {
          return new RoomOpenHelper.ValidationResult(false, "net_edge_decisions(com.example.bithumbtrader.NetEdgeDecisionEntity).\n"
                  + " Expected:\n" + _infoNetEdgeDecisions + "\n"
                  + " Found:\n" + _existingNetEdgeDecisions);
        }
        // Ten entries for portfolio_risk_snapshots, with time as the INTEGER key and heatLevel and
        // clusterName as TEXT.
        final HashMap<String, TableInfo.Column> _columnsPortfolioRiskSnapshots = new HashMap<String, TableInfo.Column>(10);
        _columnsPortfolioRiskSnapshots.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("heatLevel", new TableInfo.Column("heatLevel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("totalOpenRiskPercent", new TableInfo.Column("totalOpenRiskPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("portfolioExposurePercent", new TableInfo.Column("portfolioExposurePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("correlatedExposurePercent", new TableInfo.Column("correlatedExposurePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("clusterName", new TableInfo.Column("clusterName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("worstCaseLossPercent", new TableInfo.Column("worstCaseLossPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("tailRiskScore", new TableInfo.Column("tailRiskScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("var95Percent", new TableInfo.Column("var95Percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPortfolioRiskSnapshots.put("expectedShortfall95Percent", new TableInfo.Column("expectedShortfall95Percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPortfolioRiskSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPortfolioRiskSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPortfolioRiskSnapshots = new TableInfo("portfolio_risk_snapshots", _columnsPortfolioRiskSnapshots, _foreignKeysPortfolioRiskSnapshots, _indicesPortfolioRiskSnapshots);
        final TableInfo _existingPortfolioRiskSnapshots = TableInfo.read(db, "portfolio_risk_snapshots");
        if (!_infoPortfolioRiskSnapshots.equals(_existingPortfolioRiskSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "portfolio_risk_snapshots(com.example.bithumbtrader.PortfolioRiskSnapshotEntity).\n"
                  + " Expected:\n" + _infoPortfolioRiskSnapshots + "\n"
                  + " Found:\n" + _existingPortfolioRiskSnapshots);
        }
        // Six entries for data_quality_events, keyed by id. reasons is a single required TEXT
        // column.
        final HashMap<String, TableInfo.Column> _columnsDataQualityEvents = new HashMap<String, TableInfo.Column>(6);
        _columnsDataQualityEvents.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQualityEvents.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQualityEvents.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQualityEvents.put("score", new TableInfo.Column("score", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQualityEvents.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDataQualityEvents.put("reasons", new TableInfo.Column("reasons", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataQualityEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataQualityEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataQualityEvents = new TableInfo("data_quality_events", _columnsDataQualityEvents, _foreignKeysDataQualityEvents, _indicesDataQualityEvents);
        final TableInfo _existingDataQualityEvents = TableInfo.read(db, "data_quality_events");
        if (!_infoDataQualityEvents.equals(_existingDataQualityEvents)) {
          return new RoomOpenHelper.ValidationResult(false, "data_quality_events(com.example.bithumbtrader.DataQualityEventEntity).\n"
                  + " Expected:\n" + _infoDataQualityEvents + "\n"
                  + " Found:\n" + _existingDataQualityEvents);
        }
        // Fourteen entries for capital_growth_snapshots, keyed by time. capitalState and ruinRisk
        // are TEXT and tradingActive is INTEGER, all NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsCapitalGrowthSnapshots = new HashMap<String, TableInfo.Column>(14);
        _columnsCapitalGrowthSnapshots.put("time", new TableInfo.Column("time", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("totalEquity", new TableInfo.Column("totalEquity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("peakEquity", new TableInfo.Column("peakEquity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("protectedReserve", new TableInfo.Column("protectedReserve", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("tradingCapital", new TableInfo.Column("tradingCapital", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("capitalState", new TableInfo.Column("capitalState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("growthConfidence", new TableInfo.Column("growthConfidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("riskBudgetKrw", new TableInfo.Column("riskBudgetKrw", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("positionSizeMultiplier", new TableInfo.Column("positionSizeMultiplier", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("reinvestmentRatio", new TableInfo.Column("reinvestmentRatio", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("drawdownFromPeakPercent", new TableInfo.Column("drawdownFromPeakPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("ruinRisk", new TableInfo.Column("ruinRisk", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("tradingActive", new TableInfo.Column("tradingActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCapitalGrowthSnapshots.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCapitalGrowthSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCapitalGrowthSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCapitalGrowthSnapshots = new TableInfo("capital_growth_snapshots", _columnsCapitalGrowthSnapshots, _foreignKeysCapitalGrowthSnapshots, _indicesCapitalGrowthSnapshots);
        final TableInfo _existingCapitalGrowthSnapshots = TableInfo.read(db, "capital_growth_snapshots");
        if (!_infoCapitalGrowthSnapshots.equals(_existingCapitalGrowthSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "capital_growth_snapshots(com.example.bithumbtrader.CapitalGrowthSnapshotEntity).\n"
                  + " Expected:\n" + _infoCapitalGrowthSnapshots + "\n"
                  + " Found:\n" + _existingCapitalGrowthSnapshots);
        }
        // Fourteen entries for post_exit_trackers, keyed by sellTradeId, all required.
        final HashMap<String, TableInfo.Column> _columnsPostExitTrackers = new HashMap<String, TableInfo.Column>(14);
        _columnsPostExitTrackers.put("sellTradeId", new TableInfo.Column("sellTradeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("sellTime", new TableInfo.Column("sellTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("entryPrice", new TableInfo.Column("entryPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("exitPrice", new TableInfo.Column("exitPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("exitReason", new TableInfo.Column("exitReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("pnlRate", new TableInfo.Column("pnlRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("mfePercent", new TableInfo.Column("mfePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("maePercent", new TableInfo.Column("maePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("entryScore", new TableInfo.Column("entryScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("aiScore", new TableInfo.Column("aiScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("netEdge", new TableInfo.Column("netEdge", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("regime", new TableInfo.Column("regime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitTrackers.put("marketHealth", new TableInfo.Column("marketHealth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostExitTrackers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostExitTrackers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostExitTrackers = new TableInfo("post_exit_trackers", _columnsPostExitTrackers, _foreignKeysPostExitTrackers, _indicesPostExitTrackers);
        final TableInfo _existingPostExitTrackers = TableInfo.read(db, "post_exit_trackers");
        if (!_infoPostExitTrackers.equals(_existingPostExitTrackers)) {
          return new RoomOpenHelper.ValidationResult(false, "post_exit_trackers(com.example.bithumbtrader.PostExitTrackerEntity).\n"
                  + " Expected:\n" + _infoPostExitTrackers + "\n"
                  + " Found:\n" + _existingPostExitTrackers);
        }
        // Eight entries for post_exit_snapshots. A capacity of 8 gives 8 buckets with a threshold
        // of 6, so the seventh put resizes once.
        final HashMap<String, TableInfo.Column> _columnsPostExitSnapshots = new HashMap<String, TableInfo.Column>(8);
        _columnsPostExitSnapshots.put("sellTradeId", new TableInfo.Column("sellTradeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitSnapshots.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitSnapshots.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // horizonMinutes is key position 2, after sellTradeId at 1, as in the composite PRIMARY
        // KEY.
        _columnsPostExitSnapshots.put("horizonMinutes", new TableInfo.Column("horizonMinutes", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitSnapshots.put("exitPrice", new TableInfo.Column("exitPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitSnapshots.put("currentPrice", new TableInfo.Column("currentPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitSnapshots.put("changeFromExitPercent", new TableInfo.Column("changeFromExitPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPostExitSnapshots.put("priceFromEntryPercent", new TableInfo.Column("priceFromEntryPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPostExitSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPostExitSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPostExitSnapshots = new TableInfo("post_exit_snapshots", _columnsPostExitSnapshots, _foreignKeysPostExitSnapshots, _indicesPostExitSnapshots);
        final TableInfo _existingPostExitSnapshots = TableInfo.read(db, "post_exit_snapshots");
        if (!_infoPostExitSnapshots.equals(_existingPostExitSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "post_exit_snapshots(com.example.bithumbtrader.PostExitSnapshotEntity).\n"
                  + " Expected:\n" + _infoPostExitSnapshots + "\n"
                  + " Found:\n" + _existingPostExitSnapshots);
        }
        // Twelve entries for loss_root_cause_records, keyed by tradeId. postExit30mReturn and
        // postExit60mReturn are the two nullable columns.
        final HashMap<String, TableInfo.Column> _columnsLossRootCauseRecords = new HashMap<String, TableInfo.Column>(12);
        _columnsLossRootCauseRecords.put("tradeId", new TableInfo.Column("tradeId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("exitTime", new TableInfo.Column("exitTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("rootCause", new TableInfo.Column("rootCause", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("stopQuality", new TableInfo.Column("stopQuality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("trailingQuality", new TableInfo.Column("trailingQuality", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("mfePercent", new TableInfo.Column("mfePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("maePercent", new TableInfo.Column("maePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("pnlRate", new TableInfo.Column("pnlRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("exitReason", new TableInfo.Column("exitReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("postExit30mReturn", new TableInfo.Column("postExit30mReturn", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLossRootCauseRecords.put("postExit60mReturn", new TableInfo.Column("postExit60mReturn", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLossRootCauseRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLossRootCauseRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLossRootCauseRecords = new TableInfo("loss_root_cause_records", _columnsLossRootCauseRecords, _foreignKeysLossRootCauseRecords, _indicesLossRootCauseRecords);
        final TableInfo _existingLossRootCauseRecords = TableInfo.read(db, "loss_root_cause_records");
        if (!_infoLossRootCauseRecords.equals(_existingLossRootCauseRecords)) {
          return new RoomOpenHelper.ValidationResult(false, "loss_root_cause_records(com.example.bithumbtrader.LossRootCauseRecordEntity).\n"
                  + " Expected:\n" + _infoLossRootCauseRecords + "\n"
                  + " Found:\n" + _existingLossRootCauseRecords);
        }
        // Seven entries for counterfactual_exit_snapshots, keyed by id. tradeId is an ordinary
        // required column, so it has position 0.
        final HashMap<String, TableInfo.Column> _columnsCounterfactualExitSnapshots = new HashMap<String, TableInfo.Column>(7);
        _columnsCounterfactualExitSnapshots.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterfactualExitSnapshots.put("tradeId", new TableInfo.Column("tradeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterfactualExitSnapshots.put("strategyType", new TableInfo.Column("strategyType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterfactualExitSnapshots.put("simulatedPnlRate", new TableInfo.Column("simulatedPnlRate", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterfactualExitSnapshots.put("simulatedExitReason", new TableInfo.Column("simulatedExitReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterfactualExitSnapshots.put("simulatedHoldingMinutes", new TableInfo.Column("simulatedHoldingMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCounterfactualExitSnapshots.put("capturedAt", new TableInfo.Column("capturedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCounterfactualExitSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCounterfactualExitSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCounterfactualExitSnapshots = new TableInfo("counterfactual_exit_snapshots", _columnsCounterfactualExitSnapshots, _foreignKeysCounterfactualExitSnapshots, _indicesCounterfactualExitSnapshots);
        final TableInfo _existingCounterfactualExitSnapshots = TableInfo.read(db, "counterfactual_exit_snapshots");
        if (!_infoCounterfactualExitSnapshots.equals(_existingCounterfactualExitSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "counterfactual_exit_snapshots(com.example.bithumbtrader.CounterfactualExitSnapshotEntity).\n"
                  + " Expected:\n" + _infoCounterfactualExitSnapshots + "\n"
                  + " Found:\n" + _existingCounterfactualExitSnapshots);
        }
        // Thirty-two entries for entry_diagnostics, with seven passed false for NOT NULL: tradeId,
        // first5mReturn, first15mReturn, mfePercent, maePercent, exitReason and pnlRate.
        final HashMap<String, TableInfo.Column> _columnsEntryDiagnostics = new HashMap<String, TableInfo.Column>(32);
        _columnsEntryDiagnostics.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("tradeId", new TableInfo.Column("tradeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("strategyScore", new TableInfo.Column("strategyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("aiScore", new TableInfo.Column("aiScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("entryTimingScore", new TableInfo.Column("entryTimingScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("chaseScore", new TableInfo.Column("chaseScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("pullbackState", new TableInfo.Column("pullbackState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("retestState", new TableInfo.Column("retestState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("overextensionAtr", new TableInfo.Column("overextensionAtr", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("overextensionScore", new TableInfo.Column("overextensionScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("parabolicMove", new TableInfo.Column("parabolicMove", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("momentumExhaustion", new TableInfo.Column("momentumExhaustion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("volumeClimax", new TableInfo.Column("volumeClimax", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("scoreVelocityPerMinute", new TableInfo.Column("scoreVelocityPerMinute", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("signalLagMs", new TableInfo.Column("signalLagMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("preEntry1mReturn", new TableInfo.Column("preEntry1mReturn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("preEntry3mReturn", new TableInfo.Column("preEntry3mReturn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("preEntry5mReturn", new TableInfo.Column("preEntry5mReturn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("preEntry10mReturn", new TableInfo.Column("preEntry10mReturn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("preEntry15mReturn", new TableInfo.Column("preEntry15mReturn", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("first5mReturn", new TableInfo.Column("first5mReturn", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("first15mReturn", new TableInfo.Column("first15mReturn", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("mfePercent", new TableInfo.Column("mfePercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("maePercent", new TableInfo.Column("maePercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("exitReason", new TableInfo.Column("exitReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("pnlRate", new TableInfo.Column("pnlRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("classification", new TableInfo.Column("classification", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("decision", new TableInfo.Column("decision", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEntryDiagnostics.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEntryDiagnostics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEntryDiagnostics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEntryDiagnostics = new TableInfo("entry_diagnostics", _columnsEntryDiagnostics, _foreignKeysEntryDiagnostics, _indicesEntryDiagnostics);
        final TableInfo _existingEntryDiagnostics = TableInfo.read(db, "entry_diagnostics");
        if (!_infoEntryDiagnostics.equals(_existingEntryDiagnostics)) {
          return new RoomOpenHelper.ValidationResult(false, "entry_diagnostics(com.example.bithumbtrader.EntryDiagnosticEntity).\n"
                  + " Expected:\n" + _infoEntryDiagnostics + "\n"
                  + " Found:\n" + _existingEntryDiagnostics);
        }
        // Forty-eight entries for scalping_execution_diagnostics. new HashMap(48) gets 64 buckets
        // with a threshold of exactly 48, so all forty-eight puts fit without a resize. Eight
        // columns are marked nullable, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsScalpingExecutionDiagnostics = new HashMap<String, TableInfo.Column>(48);
        _columnsScalpingExecutionDiagnostics.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("tradeId", new TableInfo.Column("tradeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("entryPrice", new TableInfo.Column("entryPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("strategyScore", new TableInfo.Column("strategyScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("aiScore", new TableInfo.Column("aiScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("entryTimingScore", new TableInfo.Column("entryTimingScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("chaseScore", new TableInfo.Column("chaseScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("executionScore", new TableInfo.Column("executionScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("executionConfidence", new TableInfo.Column("executionConfidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("marketState", new TableInfo.Column("marketState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("momentumState", new TableInfo.Column("momentumState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("volatilityRegime", new TableInfo.Column("volatilityRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("return30s", new TableInfo.Column("return30s", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("return1m", new TableInfo.Column("return1m", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("return3m", new TableInfo.Column("return3m", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("return5m", new TableInfo.Column("return5m", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("return15m", new TableInfo.Column("return15m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("volume10s", new TableInfo.Column("volume10s", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("volume30s", new TableInfo.Column("volume30s", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("volume1m", new TableInfo.Column("volume1m", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("volumeAcceleration", new TableInfo.Column("volumeAcceleration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("momentum", new TableInfo.Column("momentum", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("momentumSlope", new TableInfo.Column("momentumSlope", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("momentumAcceleration", new TableInfo.Column("momentumAcceleration", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("rsi", new TableInfo.Column("rsi", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("emaDistancePercent", new TableInfo.Column("emaDistancePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("breakoutDistancePercent", new TableInfo.Column("breakoutDistancePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("pullbackState", new TableInfo.Column("pullbackState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("retestState", new TableInfo.Column("retestState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("marketRegime", new TableInfo.Column("marketRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("marketHealth", new TableInfo.Column("marketHealth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("spreadPercent", new TableInfo.Column("spreadPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("orderbookImbalance", new TableInfo.Column("orderbookImbalance", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("depthChangePercent", new TableInfo.Column("depthChangePercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("shortNetEdge", new TableInfo.Column("shortNetEdge", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("recommendedHorizonSeconds", new TableInfo.Column("recommendedHorizonSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("executionCostPercent", new TableInfo.Column("executionCostPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("first5mReturn", new TableInfo.Column("first5mReturn", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("mfePercent", new TableInfo.Column("mfePercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("maePercent", new TableInfo.Column("maePercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("exitReason", new TableInfo.Column("exitReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("netPnl", new TableInfo.Column("netPnl", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("outcome", new TableInfo.Column("outcome", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("decision", new TableInfo.Column("decision", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionDiagnostics.put("reasonCodes", new TableInfo.Column("reasonCodes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScalpingExecutionDiagnostics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScalpingExecutionDiagnostics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScalpingExecutionDiagnostics = new TableInfo("scalping_execution_diagnostics", _columnsScalpingExecutionDiagnostics, _foreignKeysScalpingExecutionDiagnostics, _indicesScalpingExecutionDiagnostics);
        final TableInfo _existingScalpingExecutionDiagnostics = TableInfo.read(db, "scalping_execution_diagnostics");
        if (!_infoScalpingExecutionDiagnostics.equals(_existingScalpingExecutionDiagnostics)) {
          return new RoomOpenHelper.ValidationResult(false, "scalping_execution_diagnostics(com.example.bithumbtrader.ScalpingExecutionDiagnosticEntity).\n"
                  + " Expected:\n" + _infoScalpingExecutionDiagnostics + "\n"
                  + " Found:\n" + _existingScalpingExecutionDiagnostics);
        }
        // Eight entries for scalping_execution_models, keyed by modelVersion, all required.
        final HashMap<String, TableInfo.Column> _columnsScalpingExecutionModels = new HashMap<String, TableInfo.Column>(8);
        _columnsScalpingExecutionModels.put("modelVersion", new TableInfo.Column("modelVersion", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionModels.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionModels.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionModels.put("sampleCount", new TableInfo.Column("sampleCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionModels.put("validationProfitFactor", new TableInfo.Column("validationProfitFactor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionModels.put("validationExpectancy", new TableInfo.Column("validationExpectancy", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionModels.put("validationMdd", new TableInfo.Column("validationMdd", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingExecutionModels.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScalpingExecutionModels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScalpingExecutionModels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScalpingExecutionModels = new TableInfo("scalping_execution_models", _columnsScalpingExecutionModels, _foreignKeysScalpingExecutionModels, _indicesScalpingExecutionModels);
        final TableInfo _existingScalpingExecutionModels = TableInfo.read(db, "scalping_execution_models");
        if (!_infoScalpingExecutionModels.equals(_existingScalpingExecutionModels)) {
          return new RoomOpenHelper.ValidationResult(false, "scalping_execution_models(com.example.bithumbtrader.ScalpingExecutionModelEntity).\n"
                  + " Expected:\n" + _infoScalpingExecutionModels + "\n"
                  + " Found:\n" + _existingScalpingExecutionModels);
        }
        // Nineteen entries for scalping_shadow_accounts, keyed by accountId.
        final HashMap<String, TableInfo.Column> _columnsScalpingShadowAccounts = new HashMap<String, TableInfo.Column>(19);
        _columnsScalpingShadowAccounts.put("accountId", new TableInfo.Column("accountId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("initialValue", new TableInfo.Column("initialValue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("cash", new TableInfo.Column("cash", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("equity", new TableInfo.Column("equity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // positionMarket is the only nullable column in this table; the price, amount and
        // open-time columns beside it are required.
        _columnsScalpingShadowAccounts.put("positionMarket", new TableInfo.Column("positionMarket", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("positionPrice", new TableInfo.Column("positionPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("positionAmount", new TableInfo.Column("positionAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("positionOpenedAt", new TableInfo.Column("positionOpenedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("tradeCount", new TableInfo.Column("tradeCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("winCount", new TableInfo.Column("winCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("grossProfit", new TableInfo.Column("grossProfit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("grossLoss", new TableInfo.Column("grossLoss", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("realizedPnl", new TableInfo.Column("realizedPnl", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("peakEquity", new TableInfo.Column("peakEquity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("maxDrawdownPercent", new TableInfo.Column("maxDrawdownPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("totalFees", new TableInfo.Column("totalFees", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("totalSlippage", new TableInfo.Column("totalSlippage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("totalHoldingSeconds", new TableInfo.Column("totalHoldingSeconds", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScalpingShadowAccounts.put("updatedAt", new TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScalpingShadowAccounts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScalpingShadowAccounts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScalpingShadowAccounts = new TableInfo("scalping_shadow_accounts", _columnsScalpingShadowAccounts, _foreignKeysScalpingShadowAccounts, _indicesScalpingShadowAccounts);
        final TableInfo _existingScalpingShadowAccounts = TableInfo.read(db, "scalping_shadow_accounts");
        if (!_infoScalpingShadowAccounts.equals(_existingScalpingShadowAccounts)) {
          return new RoomOpenHelper.ValidationResult(false, "scalping_shadow_accounts(com.example.bithumbtrader.ScalpingShadowAccountEntity).\n"
                  + " Expected:\n" + _infoScalpingShadowAccounts + "\n"
                  + " Found:\n" + _existingScalpingShadowAccounts);
        }
        // Thirty entries for derivatives_snapshots. Only eight are required, including the two key
        // columns.
        final HashMap<String, TableInfo.Column> _columnsDerivativesSnapshots = new HashMap<String, TableInfo.Column>(30);
        _columnsDerivativesSnapshots.put("market", new TableInfo.Column("market", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("symbol", new TableInfo.Column("symbol", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("supportStatus", new TableInfo.Column("supportStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("providerStatus", new TableInfo.Column("providerStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("freshness", new TableInfo.Column("freshness", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // timestamp is the second key column at position 2, after market at position 1, and it is
        // an INTEGER NOT NULL column.
        _columnsDerivativesSnapshots.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("ageMs", new TableInfo.Column("ageMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("markPrice", new TableInfo.Column("markPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("indexPrice", new TableInfo.Column("indexPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("lastPrice", new TableInfo.Column("lastPrice", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("openInterest", new TableInfo.Column("openInterest", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("oiChange1m", new TableInfo.Column("oiChange1m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("oiChange5m", new TableInfo.Column("oiChange5m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("oiChange15m", new TableInfo.Column("oiChange15m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("oiChange1h", new TableInfo.Column("oiChange1h", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("fundingRate", new TableInfo.Column("fundingRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("nextFundingTime", new TableInfo.Column("nextFundingTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("fundingChange", new TableInfo.Column("fundingChange", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("fundingPercentile", new TableInfo.Column("fundingPercentile", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("fundingState", new TableInfo.Column("fundingState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("longRatio", new TableInfo.Column("longRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("shortRatio", new TableInfo.Column("shortRatio", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("derivativesVolume", new TableInfo.Column("derivativesVolume", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("priceChangePercent", new TableInfo.Column("priceChangePercent", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("basis", new TableInfo.Column("basis", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("premium", new TableInfo.Column("premium", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("longLiquidationIntensity", new TableInfo.Column("longLiquidationIntensity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("shortLiquidationIntensity", new TableInfo.Column("shortLiquidationIntensity", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("liquidationAcceleration", new TableInfo.Column("liquidationAcceleration", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDerivativesSnapshots.put("liquidationState", new TableInfo.Column("liquidationState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDerivativesSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDerivativesSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDerivativesSnapshots = new TableInfo("derivatives_snapshots", _columnsDerivativesSnapshots, _foreignKeysDerivativesSnapshots, _indicesDerivativesSnapshots);
        final TableInfo _existingDerivativesSnapshots = TableInfo.read(db, "derivatives_snapshots");
        if (!_infoDerivativesSnapshots.equals(_existingDerivativesSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "derivatives_snapshots(com.example.bithumbtrader.DerivativesSnapshotEntity).\n"
                  + " Expected:\n" + _infoDerivativesSnapshots + "\n"
                  + " Found:\n" + _existingDerivativesSnapshots);
        }
        // Thirty-two entries for smart_reentry_states, keyed by market. None is passed false for
        // NOT NULL, since the CREATE statement declares no nullable column.
        final HashMap<String, TableInfo.Column> _columnsSmartReentryStates = new HashMap<String, TableInfo.Column>(32);
        _columnsSmartReentryStates.put("market", new TableInfo.Column("market", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("waveState", new TableInfo.Column("waveState", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("exitPrice", new TableInfo.Column("exitPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("exitTime", new TableInfo.Column("exitTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("entryPrice", new TableInfo.Column("entryPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("peakPrice", new TableInfo.Column("peakPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("realizedProfit", new TableInfo.Column("realizedProfit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("realizedProfitPercent", new TableInfo.Column("realizedProfitPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("exitReason", new TableInfo.Column("exitReason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("strategyScoreAtExit", new TableInfo.Column("strategyScoreAtExit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("aiScoreAtExit", new TableInfo.Column("aiScoreAtExit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("regimeAtExit", new TableInfo.Column("regimeAtExit", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("marketHealthAtExit", new TableInfo.Column("marketHealthAtExit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("consumedSignalId", new TableInfo.Column("consumedSignalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("cooldownUntil", new TableInfo.Column("cooldownUntil", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("scoreResetObserved", new TableInfo.Column("scoreResetObserved", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("newSignalValid", new TableInfo.Column("newSignalValid", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("lastSignalId", new TableInfo.Column("lastSignalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("lastSignalTime", new TableInfo.Column("lastSignalTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("reentryQualityScore", new TableInfo.Column("reentryQualityScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("sameWaveProbability", new TableInfo.Column("sameWaveProbability", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("newWaveConfidence", new TableInfo.Column("newWaveConfidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("marketSessionRealizedProfit", new TableInfo.Column("marketSessionRealizedProfit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("recentCycleProfit", new TableInfo.Column("recentCycleProfit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("reentryRiskAmount", new TableInfo.Column("reentryRiskAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("profitGivenBackAmount", new TableInfo.Column("profitGivenBackAmount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("reentryLossChain", new TableInfo.Column("reentryLossChain", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("wasReentry", new TableInfo.Column("wasReentry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("roundTrips", new TableInfo.Column("roundTrips", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("fees", new TableInfo.Column("fees", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryStates.put("slippage", new TableInfo.Column("slippage", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartReentryStates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmartReentryStates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmartReentryStates = new TableInfo("smart_reentry_states", _columnsSmartReentryStates, _foreignKeysSmartReentryStates, _indicesSmartReentryStates);
        final TableInfo _existingSmartReentryStates = TableInfo.read(db, "smart_reentry_states");
        if (!_infoSmartReentryStates.equals(_existingSmartReentryStates)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_reentry_states(com.example.bithumbtrader.SmartReentryStateEntity).\n"
                  + " Expected:\n" + _infoSmartReentryStates + "\n"
                  + " Found:\n" + _existingSmartReentryStates);
        }
        // Eighteen entries for smart_reentry_attempts. resultPnl and outcome are nullable;
        // isReentry is INTEGER NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSmartReentryAttempts = new HashMap<String, TableInfo.Column>(18);
        _columnsSmartReentryAttempts.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("signalId", new TableInfo.Column("signalId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("previousExitPrice", new TableInfo.Column("previousExitPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("previousExitTime", new TableInfo.Column("previousExitTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("signalPrice", new TableInfo.Column("signalPrice", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("priceVsExitPercent", new TableInfo.Column("priceVsExitPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("reentryQualityScore", new TableInfo.Column("reentryQualityScore", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("sameWaveProbability", new TableInfo.Column("sameWaveProbability", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("newWaveConfidence", new TableInfo.Column("newWaveConfidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("decision", new TableInfo.Column("decision", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("reasonCodes", new TableInfo.Column("reasonCodes", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("previousProfit", new TableInfo.Column("previousProfit", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("isReentry", new TableInfo.Column("isReentry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("resultPnl", new TableInfo.Column("resultPnl", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSmartReentryAttempts.put("outcome", new TableInfo.Column("outcome", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSmartReentryAttempts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSmartReentryAttempts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSmartReentryAttempts = new TableInfo("smart_reentry_attempts", _columnsSmartReentryAttempts, _foreignKeysSmartReentryAttempts, _indicesSmartReentryAttempts);
        final TableInfo _existingSmartReentryAttempts = TableInfo.read(db, "smart_reentry_attempts");
        if (!_infoSmartReentryAttempts.equals(_existingSmartReentryAttempts)) {
          return new RoomOpenHelper.ValidationResult(false, "smart_reentry_attempts(com.example.bithumbtrader.SmartReentryAttemptEntity).\n"
                  + " Expected:\n" + _infoSmartReentryAttempts + "\n"
                  + " Found:\n" + _existingSmartReentryAttempts);
        }
        // Sixteen entries for prediction_journal, keyed by predictionId. tradeId, the two outcome
        // returns, predictionError5m and resolvedAt are nullable.
        final HashMap<String, TableInfo.Column> _columnsPredictionJournal = new HashMap<String, TableInfo.Column>(16);
        _columnsPredictionJournal.put("predictionId", new TableInfo.Column("predictionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("modelVersion", new TableInfo.Column("modelVersion", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("market", new TableInfo.Column("market", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("featuresJson", new TableInfo.Column("featuresJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("predictionJson", new TableInfo.Column("predictionJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("decision", new TableInfo.Column("decision", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("tradeId", new TableInfo.Column("tradeId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("expectedReturn5m", new TableInfo.Column("expectedReturn5m", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("outcomeReturn5m", new TableInfo.Column("outcomeReturn5m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("outcomeReturn15m", new TableInfo.Column("outcomeReturn15m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("predictionError5m", new TableInfo.Column("predictionError5m", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPredictionJournal.put("resolvedAt", new TableInfo.Column("resolvedAt", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPredictionJournal = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPredictionJournal = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPredictionJournal = new TableInfo("prediction_journal", _columnsPredictionJournal, _foreignKeysPredictionJournal, _indicesPredictionJournal);
        final TableInfo _existingPredictionJournal = TableInfo.read(db, "prediction_journal");
        if (!_infoPredictionJournal.equals(_existingPredictionJournal)) {
          return new RoomOpenHelper.ValidationResult(false, "prediction_journal(com.example.bithumbtrader.PredictionJournalEntity).\n"
                  + " Expected:\n" + _infoPredictionJournal + "\n"
                  + " Found:\n" + _existingPredictionJournal);
        }
        // Fourteen entries for regime_strategy_set_snapshots, all required, keyed by id.
        final HashMap<String, TableInfo.Column> _columnsRegimeStrategySetSnapshots = new HashMap<String, TableInfo.Column>(14);
        _columnsRegimeStrategySetSnapshots.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("regime", new TableInfo.Column("regime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("setId", new TableInfo.Column("setId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("applied", new TableInfo.Column("applied", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("recommendOnly", new TableInfo.Column("recommendOnly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("noNewEntries", new TableInfo.Column("noNewEntries", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("scoreThreshold", new TableInfo.Column("scoreThreshold", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("stopLossPercent", new TableInfo.Column("stopLossPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("takeProfitPercent", new TableInfo.Column("takeProfitPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("trailingStopPercent", new TableInfo.Column("trailingStopPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("maxPositions", new TableInfo.Column("maxPositions", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("maxOrderPercent", new TableInfo.Column("maxOrderPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("reason", new TableInfo.Column("reason", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeStrategySetSnapshots.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegimeStrategySetSnapshots = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegimeStrategySetSnapshots = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegimeStrategySetSnapshots = new TableInfo("regime_strategy_set_snapshots", _columnsRegimeStrategySetSnapshots, _foreignKeysRegimeStrategySetSnapshots, _indicesRegimeStrategySetSnapshots);
        final TableInfo _existingRegimeStrategySetSnapshots = TableInfo.read(db, "regime_strategy_set_snapshots");
        if (!_infoRegimeStrategySetSnapshots.equals(_existingRegimeStrategySetSnapshots)) {
          return new RoomOpenHelper.ValidationResult(false, "regime_strategy_set_snapshots(com.example.bithumbtrader.RegimeStrategySetSnapshotEntity).\n"
                  + " Expected:\n" + _infoRegimeStrategySetSnapshots + "\n"
                  + " Found:\n" + _existingRegimeStrategySetSnapshots);
        }
        // The last table is checked in a separate method. Its result is passed back unchanged when
        // invalid, so its failure message has the same form as the ones above.
        final RoomOpenHelper.ValidationResult _result = onValidateSchema2(db);
        if (!_result.isValid) {
          return _result;
        }
        // Reached only when the fifty tables checked above and the one in onValidateSchema2 all
        // match; a valid result carries no message.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Holds the check for regime_accuracy_samples, following the same pattern as each block in
      // onValidateSchema. A table added to the schema needs a block either here or there;
      // otherwise its layout is never compared.
      @NonNull
      private RoomOpenHelper.ValidationResult onValidateSchema2(
          @NonNull final SupportSQLiteDatabase db) {
        // Seven entries for regime_accuracy_samples, keyed by id alone. horizonMinutes has
        // position 0 here, unlike the snapshot tables where it is part of the key.
        final HashMap<String, TableInfo.Column> _columnsRegimeAccuracySamples = new HashMap<String, TableInfo.Column>(7);
        _columnsRegimeAccuracySamples.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeAccuracySamples.put("predictedRegime", new TableInfo.Column("predictedRegime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeAccuracySamples.put("confidence", new TableInfo.Column("confidence", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeAccuracySamples.put("forwardAverageReturnPercent", new TableInfo.Column("forwardAverageReturnPercent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeAccuracySamples.put("horizonMinutes", new TableInfo.Column("horizonMinutes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeAccuracySamples.put("correct", new TableInfo.Column("correct", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRegimeAccuracySamples.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRegimeAccuracySamples = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRegimeAccuracySamples = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRegimeAccuracySamples = new TableInfo("regime_accuracy_samples", _columnsRegimeAccuracySamples, _foreignKeysRegimeAccuracySamples, _indicesRegimeAccuracySamples);
        final TableInfo _existingRegimeAccuracySamples = TableInfo.read(db, "regime_accuracy_samples");
        if (!_infoRegimeAccuracySamples.equals(_existingRegimeAccuracySamples)) {
          return new RoomOpenHelper.ValidationResult(false, "regime_accuracy_samples(com.example.bithumbtrader.RegimeAccuracySampleEntity).\n"
                  + " Expected:\n" + _infoRegimeAccuracySamples + "\n"
                  + " Found:\n" + _existingRegimeAccuracySamples);
        }
        // Valid result for the final table; onValidateSchema checks isValid and then returns its
        // own success.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "29f10bcad1d795872693b5766a88adc3", "1f0e807d29c146ff0987c574c40bd27c");
    // The helper configuration carries the context, the file name from the builder and the
    // RoomOpenHelper callback. A null name, which is how SupportSQLiteOpenHelper requests an
    // in-memory database, is passed through unchanged.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory comes from the builder configuration, so the concrete SQLite implementation is
    // chosen there, not in this class.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Creates the tracker that lets observers learn which tables changed. Both maps are empty, so
  // every name passed is tracked as a plain table, with no shadow tables and no views behind it.
  @NonNull
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // The list of tracked names must match the tables in createAllTables. A table left out here
    // would have its changes go unreported to observers of that table.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "trades", "orders",
        "positions", "balance_snapshots", "daily_performance", "strategy_signals", "app_events",
        "settings", "ai_training_samples", "strategy_model_versions", "strategy_recommendations",
        "market_regime_history", "crash_events", "regime_strategy_performance",
        "regime_transitions", "strategy_promotions", "confidence_calibration", "news_events",
        "news_reactions", "news_predictions", "news_model_registry", "news_drift_events",
        "research_hypotheses", "liquidity_scan_diagnostics", "market_reentry_guards",
        "opportunity_decisions", "post_entry_trackers", "post_entry_snapshots",
        "shadow_portfolios", "shadow_trades", "missed_opportunities", "missed_opportunity_snapshots",
        "execution_quality_snapshots", "net_edge_decisions", "portfolio_risk_snapshots",
        "data_quality_events", "capital_growth_snapshots", "post_exit_trackers",
        "post_exit_snapshots", "loss_root_cause_records", "counterfactual_exit_snapshots",
        "entry_diagnostics", "scalping_execution_diagnostics", "scalping_execution_models",
        "scalping_shadow_accounts", "derivatives_snapshots", "smart_reentry_states", "smart_reentry_attempts",
        "prediction_journal", "regime_strategy_set_snapshots", "regime_accuracy_samples");
  }

  // Deletes every row from all 51 tables inside one transaction, then compacts the file.
  // room_master_table is not listed, so the identity row survives and the next open still passes
  // the identity check.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the builder allowed main-thread queries,
    // because deleting and vacuuming every table can block for a long time.
    super.assertNotMainThread();
    // Obtains the writable connection before the transaction starts, so that the finally block can
    // still checkpoint and vacuum on it even if a DELETE fails.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Uses the base class's transaction methods rather than calling them on _db directly, so
      // Room's own transaction bookkeeping and change tracking stay in step with the deletes.
      super.beginTransaction();
      // Deletes run in create order. The order is free to change because no table has foreign
      // keys, so no deletion depends on another table being emptied first.
      _db.execSQL("DELETE FROM `trades`");
      _db.execSQL("DELETE FROM `orders`");
      _db.execSQL("DELETE FROM `positions`");
      _db.execSQL("DELETE FROM `balance_snapshots`");
      _db.execSQL("DELETE FROM `daily_performance`");
      _db.execSQL("DELETE FROM `strategy_signals`");
      _db.execSQL("DELETE FROM `app_events`");
      _db.execSQL("DELETE FROM `settings`");
      _db.execSQL("DELETE FROM `ai_training_samples`");
      _db.execSQL("DELETE FROM `strategy_model_versions`");
      _db.execSQL("DELETE FROM `strategy_recommendations`");
      _db.execSQL("DELETE FROM `market_regime_history`");
      _db.execSQL("DELETE FROM `crash_events`");
      _db.execSQL("DELETE FROM `regime_strategy_performance`");
      _db.execSQL("DELETE FROM `regime_transitions`");
      _db.execSQL("DELETE FROM `strategy_promotions`");
      _db.execSQL("DELETE FROM `confidence_calibration`");
      _db.execSQL("DELETE FROM `news_events`");
      _db.execSQL("DELETE FROM `news_reactions`");
      _db.execSQL("DELETE FROM `news_predictions`");
      _db.execSQL("DELETE FROM `news_model_registry`");
      _db.execSQL("DELETE FROM `news_drift_events`");
      _db.execSQL("DELETE FROM `research_hypotheses`");
      _db.execSQL("DELETE FROM `liquidity_scan_diagnostics`");
      _db.execSQL("DELETE FROM `market_reentry_guards`");
      _db.execSQL("DELETE FROM `opportunity_decisions`");
      _db.execSQL("DELETE FROM `post_entry_trackers`");
      _db.execSQL("DELETE FROM `post_entry_snapshots`");
      _db.execSQL("DELETE FROM `shadow_portfolios`");
      _db.execSQL("DELETE FROM `shadow_trades`");
      _db.execSQL("DELETE FROM `missed_opportunities`");
      _db.execSQL("DELETE FROM `missed_opportunity_snapshots`");
      _db.execSQL("DELETE FROM `execution_quality_snapshots`");
      _db.execSQL("DELETE FROM `net_edge_decisions`");
      _db.execSQL("DELETE FROM `portfolio_risk_snapshots`");
      _db.execSQL("DELETE FROM `data_quality_events`");
      _db.execSQL("DELETE FROM `capital_growth_snapshots`");
      _db.execSQL("DELETE FROM `post_exit_trackers`");
      _db.execSQL("DELETE FROM `post_exit_snapshots`");
      _db.execSQL("DELETE FROM `loss_root_cause_records`");
      _db.execSQL("DELETE FROM `counterfactual_exit_snapshots`");
      _db.execSQL("DELETE FROM `entry_diagnostics`");
      _db.execSQL("DELETE FROM `scalping_execution_diagnostics`");
      _db.execSQL("DELETE FROM `scalping_execution_models`");
      _db.execSQL("DELETE FROM `scalping_shadow_accounts`");
      _db.execSQL("DELETE FROM `derivatives_snapshots`");
      _db.execSQL("DELETE FROM `smart_reentry_states`");
      _db.execSQL("DELETE FROM `smart_reentry_attempts`");
      _db.execSQL("DELETE FROM `prediction_journal`");
      _db.execSQL("DELETE FROM `regime_strategy_set_snapshots`");
      _db.execSQL("DELETE FROM `regime_accuracy_samples`");
      // Marks success only after the last DELETE. If any statement throws, this line is skipped
      // and endTransaction rolls back every deletion.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back the transaction. Because this is in finally, the steps below run
      // whether or not the deletes succeeded.
      super.endTransaction();
      // A full WAL checkpoint copies committed pages into the main database file. The cursor is
      // closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction. If the caller had its own transaction open
      // around this call, the connection is still in one here, so the vacuum is skipped.
      if (!_db.inTransaction()) {
        // Rebuilds the database file to give back the space freed by the deletes.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Reports, for each DAO class, which type converter classes it needs. The DAO's own
  // implementation supplies the list, and Room uses this map to match those classes with converter
  // instances given to the builder.
  @NonNull
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TradingDao.class, TradingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Returns an empty set: no auto-migration spec classes are needed, because no automatic
  // migrations are declared.
  @NonNull
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Returns an empty list, so this class contributes no migrations; any upgrade to version 22
  // relies on migrations or fallbacks configured on the builder.
  @NonNull
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Returns one TradingDao for the lifetime of this database object, created on first use with
  // double-checked locking.
  @Override
  public TradingDao dao() {
    // Fast path without a lock: once the volatile field is set, every later call returns here
    // without synchronizing.
    if (_tradingDao != null) {
      return _tradingDao;
    } else {
      // Locks on the database object so that only one thread can construct the DAO.
      synchronized(this) {
        // Rechecks inside the lock: two threads can both pass the first null check, but the second
        // one to get the lock finds the field already set and does not build a second instance.
        if(_tradingDao == null) {
          _tradingDao = new TradingDao_Impl(this);
        }
        // Returns the field while still holding the lock, so the caller receives the same instance
        // that every other caller receives.
        return _tradingDao;
      }
    }
  }
}
