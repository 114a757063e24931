/*
 * Defines the app's Room database: the entity classes it maps, its schema version, and the SQL
 * steps that upgrade an on-disk file from any version 1 through 21 to the current one. It also
 * keeps one lazily built, process-wide instance. get() is the entry point. It builds the database
 * once under a lock, registers all the migrations, and caches the result in a volatile field so
 * later callers skip the lock. When Room opens a file at an older version, it runs the registered
 * migrations whose start and end versions chain up to SCHEMA_VERSION, one step at a time. Several
 * steps alter tables that an earlier step created, so the chain must stay contiguous. All data
 * access goes through the single DAO that dao() returns.
 */
package com.example.bithumbtrader

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * After migrating, Room checks the resulting tables against these entity classes, and any table or
 * column that a migration leaves out or types differently makes the open fail. A new entity
 * therefore needs an entry here, a CREATE statement in a new migration, and a higher
 * SCHEMA_VERSION. Because exportSchema is false, Room writes no schema JSON at build time, so the
 * migration SQL below is the only record of each past schema.
 */
@Database(entities = [TradeEntity::class, OrderEntity::class, PositionEntity::class, BalanceSnapshotEntity::class, DailyPerformanceEntity::class, StrategySignalEntity::class, AppEventEntity::class, SettingEntity::class, AiTrainingSampleEntity::class, StrategyModelVersionEntity::class, StrategyRecommendationEntity::class, MarketRegimeEntity::class, CrashEventEntity::class, RegimeStrategyPerformanceEntity::class, RegimeTransitionEntity::class, StrategyPromotionEntity::class, ConfidenceCalibrationEntity::class, NewsEventEntity::class, NewsReactionEntity::class, NewsPredictionEntity::class, NewsModelRegistryEntity::class, NewsDriftEventEntity::class, ResearchHypothesisEntity::class, LiquidityScanEntity::class, MarketReentryGuardEntity::class, OpportunityDecisionEntity::class, PostEntryTrackerEntity::class, PostEntrySnapshotEntity::class, ShadowPortfolioEntity::class, ShadowTradeEntity::class, MissedOpportunityEntity::class, MissedOpportunitySnapshotEntity::class, ExecutionQualitySnapshotEntity::class, NetEdgeDecisionEntity::class, PortfolioRiskSnapshotEntity::class, DataQualityEventEntity::class, CapitalGrowthSnapshotEntity::class, PostExitTrackerEntity::class, PostExitSnapshotEntity::class, LossRootCauseRecordEntity::class, CounterfactualExitSnapshotEntity::class, EntryDiagnosticEntity::class, ScalpingExecutionDiagnosticEntity::class, ScalpingExecutionModelEntity::class, ScalpingShadowAccountEntity::class, DerivativesSnapshotEntity::class, SmartReentryStateEntity::class, SmartReentryAttemptEntity::class, PredictionJournalEntity::class, RegimeStrategySetSnapshotEntity::class, RegimeAccuracySampleEntity::class], version = AppDatabase.SCHEMA_VERSION, exportSchema = false)
/**
 * Abstract because Room generates the concrete subclass at compile time; code obtains instances
 * through get(), not a constructor.
 */
abstract class AppDatabase : RoomDatabase() {
    // Room generates this DAO's implementation, and it is the only DAO the database exposes, so
    // every table listed above is read and written through it.
    abstract fun dao(): TradingDao

    // Holds the cached instance and the migration objects; the migrations are private and reach
    // Room only through the addMigrations call in get().
    companion object {
        /**
         * Stored in the database file as its user version. Raising this without registering a
         * matching Migration makes Room throw when it opens an older file, because no destructive
         * fallback is configured. For example, moving to 23 needs a Migration(22, 23) added to
         * addMigrations.
         */
        const val SCHEMA_VERSION = 22

        /**
         * Volatile so that a thread reading INSTANCE outside the lock in get() sees the reference
         * another thread assigned inside it.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * SQLite only accepts ADD COLUMN ... NOT NULL when a default is given. Every trade and
         * order row that already exists takes the default.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // A trade row written at version 1 reads back after this step with mode = 'PAPER'.
                db.execSQL("ALTER TABLE trades ADD COLUMN mode TEXT NOT NULL DEFAULT 'PAPER'")
                db.execSQL("ALTER TABLE orders ADD COLUMN mode TEXT NOT NULL DEFAULT 'PAPER'")
            }
        }

        /**
         * Adds the same mode column to positions, one version after trades and orders.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Positions stored before this step are labelled 'PAPER' by the default, like the
                // trades and orders in the previous step.
                db.execSQL("ALTER TABLE positions ADD COLUMN mode TEXT NOT NULL DEFAULT 'PAPER'")
            }
        }

        /**
         * Creates two new tables. IF NOT EXISTS makes the statement a no-op when the table is
         * already there, but it also leaves an existing table with different columns unchanged,
         * and the schema check that follows would then reject it.
         */
        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Only buyTradeId, outcomeLabel, realizedPnlRate and resolvedAt allow NULL,
                // matching nullable properties on the entity; a sample row can exist while those
                // are empty, and every other column rejects NULL.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `ai_training_samples` (
                        `id` TEXT NOT NULL,
                        `market` TEXT NOT NULL,
                        `time` INTEGER NOT NULL,
                        `featuresJson` TEXT NOT NULL,
                        `strategyScore` REAL NOT NULL,
                        `aiScoreAtCapture` REAL NOT NULL,
                        `buyTradeId` TEXT,
                        `outcomeLabel` REAL,
                        `realizedPnlRate` REAL,
                        `resolvedAt` INTEGER,
                        PRIMARY KEY(`id`)
                    )"""
                )
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `strategy_model_versions` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `generation` INTEGER NOT NULL,
                        `source` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `trainingSamples` INTEGER NOT NULL,
                        `validationSamples` INTEGER NOT NULL,
                        `validationAccuracy` REAL NOT NULL,
                        `baselineAccuracy` REAL NOT NULL,
                        `adopted` INTEGER NOT NULL,
                        `reason` TEXT NOT NULL,
                        `modelJson` TEXT NOT NULL
                    )"""
                )
            }
        }

        /**
         * Creates strategy_recommendations for schema version 5; nothing else changes in this
         * step.
         */
        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by a text id. resolvedAt is the only nullable column, so every delta and
                // baseline/backtest/paper-trial metric must be supplied on insert.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `strategy_recommendations` (
                        `id` TEXT NOT NULL,
                        `createdAt` INTEGER NOT NULL,
                        `stage` TEXT NOT NULL,
                        `reason` TEXT NOT NULL,
                        `scoreThresholdDelta` REAL NOT NULL,
                        `stopLossDelta` REAL NOT NULL,
                        `takeProfitDelta` REAL NOT NULL,
                        `trailingStopDelta` REAL NOT NULL,
                        `maxPositionsDelta` INTEGER NOT NULL,
                        `baselineSampleCount` INTEGER NOT NULL,
                        `baselineWinRate` REAL NOT NULL,
                        `baselineProfitFactor` REAL NOT NULL,
                        `baselineMaxDrawdown` REAL NOT NULL,
                        `baselineExpectedReturn` REAL NOT NULL,
                        `backtestSampleCount` INTEGER NOT NULL,
                        `backtestWinRate` REAL NOT NULL,
                        `backtestProfitFactor` REAL NOT NULL,
                        `paperTrialSampleCount` INTEGER NOT NULL,
                        `paperTrialWinRate` REAL NOT NULL,
                        `paperTrialProfitFactor` REAL NOT NULL,
                        `resolvedAt` INTEGER,
                        PRIMARY KEY(`id`)
                    )"""
                )
            }
        }

        /**
         * Depends on ordering: it alters ai_training_samples, which only exists once the 3-to-4
         * step has run. On a version-3 file Room runs 3->4, then 4->5, then this step, so the
         * ALTER finds its table.
         */
        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Existing samples get marketRegime = 'UNKNOWN', since SQLite needs a default when
                // adding a NOT NULL column.
                db.execSQL("ALTER TABLE `ai_training_samples` ADD COLUMN `marketRegime` TEXT NOT NULL DEFAULT 'UNKNOWN'")
                // The primary key is time alone, so a second row with the same time value
                // conflicts with the first instead of being stored beside it.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `market_regime_history` (
                        `time` INTEGER NOT NULL,
                        `regime` TEXT NOT NULL,
                        `breadthPositive` REAL NOT NULL,
                        `averageChangeRatePercent` REAL NOT NULL,
                        `sampleCount` INTEGER NOT NULL,
                        PRIMARY KEY(`time`)
                    )"""
                )
            }
        }

        /**
         * Adds crash_events for schema version 7.
         */
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // endedAt and resolvedTotalValue are the only nullable columns here, so a row can
                // be stored while those two values are still unset; the start-time fields are all
                // NOT NULL.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `crash_events` (
                        `id` TEXT NOT NULL,
                        `startedAt` INTEGER NOT NULL,
                        `endedAt` INTEGER,
                        `minHealthScore` REAL NOT NULL,
                        `regimeAtStart` TEXT NOT NULL,
                        `averageChangeRatePercent` REAL NOT NULL,
                        `breadthPositive` REAL NOT NULL,
                        `reasons` TEXT NOT NULL,
                        `holdingCountAtStart` INTEGER NOT NULL,
                        `totalValueAtStart` REAL NOT NULL,
                        `resolvedTotalValue` REAL,
                        PRIMARY KEY(`id`)
                    )"""
                )
            }
        }

        /**
         * Extends market_regime_history (from the 5-to-6 step) with seven columns, adds one column
         * to shadow_trades (created by the 7-to-8 step, which Room runs just before this one), and
         * creates four new tables.
         */
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The new numeric columns default to 0.0 or 0 and the text ones to 'UNKNOWN'. A
                // regime row recorded before this step reads back with confidence 0.0,
                // durationMinutes 0 and all three horizon regimes 'UNKNOWN'.
                db.execSQL("ALTER TABLE `market_regime_history` ADD COLUMN `confidence` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `market_regime_history` ADD COLUMN `trendStrength` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `market_regime_history` ADD COLUMN `volatilityLevel` TEXT NOT NULL DEFAULT 'UNKNOWN'")
                db.execSQL("ALTER TABLE `market_regime_history` ADD COLUMN `shortRegime` TEXT NOT NULL DEFAULT 'UNKNOWN'")
                db.execSQL("ALTER TABLE `market_regime_history` ADD COLUMN `midRegime` TEXT NOT NULL DEFAULT 'UNKNOWN'")
                db.execSQL("ALTER TABLE `market_regime_history` ADD COLUMN `longRegime` TEXT NOT NULL DEFAULT 'UNKNOWN'")
                db.execSQL("ALTER TABLE `market_regime_history` ADD COLUMN `durationMinutes` INTEGER NOT NULL DEFAULT 0")
                // Fails unless shadow_trades exists. That table is created in MIGRATION_7_8, so
                // removing or reordering that step breaks this ALTER.
                db.execSQL("ALTER TABLE `shadow_trades` ADD COLUMN `regime` TEXT NOT NULL DEFAULT 'UNKNOWN'")
                // Keyed by a text id; every metric column is NOT NULL, so a row needs all of them
                // on insert.
                db.execSQL("CREATE TABLE IF NOT EXISTS `regime_strategy_performance` (`id` TEXT NOT NULL, `strategy` TEXT NOT NULL, `regime` TEXT NOT NULL, `sampleCount` INTEGER NOT NULL, `winRate` REAL NOT NULL, `profitFactor` REAL NOT NULL, `expectancy` REAL NOT NULL, `maxDrawdownPercent` REAL NOT NULL, `averagePnlRate` REAL NOT NULL, `averageHoldingMinutes` REAL NOT NULL, `averageMfe` REAL NOT NULL, `averageMae` REAL NOT NULL, `riskAdjustedReturn` REAL NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // The return5m to return180m columns and evaluatedAt allow NULL, so a transition
                // row can be stored before any of its later returns is filled in.
                db.execSQL("CREATE TABLE IF NOT EXISTS `regime_transitions` (`id` TEXT NOT NULL, `fromRegime` TEXT NOT NULL, `toRegime` TEXT NOT NULL, `time` INTEGER NOT NULL, `confidence` REAL NOT NULL, `healthScore` REAL NOT NULL, `return5m` REAL, `return15m` REAL, `return30m` REAL, `return60m` REAL, `return180m` REAL, `evaluatedAt` INTEGER, PRIMARY KEY(`id`))")
                // walkForwardPassed is INTEGER because Room stores a Kotlin Boolean as 0 or 1.
                db.execSQL("CREATE TABLE IF NOT EXISTS `strategy_promotions` (`id` TEXT NOT NULL, `champion` TEXT NOT NULL, `challenger` TEXT NOT NULL, `status` TEXT NOT NULL, `reason` TEXT NOT NULL, `championScore` REAL NOT NULL, `challengerScore` REAL NOT NULL, `sampleCount` INTEGER NOT NULL, `walkForwardPassed` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                // correct is likewise a 0/1 INTEGER for a Boolean property.
                db.execSQL("CREATE TABLE IF NOT EXISTS `confidence_calibration` (`id` TEXT NOT NULL, `regime` TEXT NOT NULL, `confidenceBand` TEXT NOT NULL, `predictedConfidence` REAL NOT NULL, `correct` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Adds four tables for schema version 15.
         */
        private val MIGRATION_14_15 = object : Migration(14, 15) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by sellTradeId alone, which allows one tracker row per sell trade.
                db.execSQL("CREATE TABLE IF NOT EXISTS `post_exit_trackers` (`sellTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `sellTime` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `exitPrice` REAL NOT NULL, `exitReason` TEXT NOT NULL, `pnlRate` REAL NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `entryScore` REAL NOT NULL, `aiScore` REAL NOT NULL, `netEdge` REAL NOT NULL, `regime` TEXT NOT NULL, `marketHealth` REAL NOT NULL, PRIMARY KEY(`sellTradeId`))")
                // The composite key allows one snapshot per sell trade per horizon. For example,
                // trade S at 30 and 60 minutes gives two rows, and a second insert for S at 30
                // conflicts with the first.
                db.execSQL("CREATE TABLE IF NOT EXISTS `post_exit_snapshots` (`sellTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `exitPrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changeFromExitPercent` REAL NOT NULL, `priceFromEntryPercent` REAL NOT NULL, PRIMARY KEY(`sellTradeId`, `horizonMinutes`))")
                // Keyed by tradeId, so each trade has at most one root-cause row. Only
                // postExit30mReturn and postExit60mReturn may be NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `loss_root_cause_records` (`tradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `exitTime` INTEGER NOT NULL, `rootCause` TEXT NOT NULL, `stopQuality` TEXT NOT NULL, `trailingQuality` TEXT NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `pnlRate` REAL NOT NULL, `exitReason` TEXT NOT NULL, `postExit30mReturn` REAL, `postExit60mReturn` REAL, PRIMARY KEY(`tradeId`))")
                // Keyed by its own id, so one tradeId can have many counterfactual rows, for
                // example one per strategyType.
                db.execSQL("CREATE TABLE IF NOT EXISTS `counterfactual_exit_snapshots` (`id` TEXT NOT NULL, `tradeId` TEXT NOT NULL, `strategyType` TEXT NOT NULL, `simulatedPnlRate` REAL NOT NULL, `simulatedExitReason` TEXT NOT NULL, `simulatedHoldingMinutes` INTEGER NOT NULL, `capturedAt` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Adds entry_diagnostics for schema version 16.
         */
        private val MIGRATION_15_16 = object : Migration(15, 16) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // tradeId and the outcome fields (first5mReturn, first15mReturn, mfePercent,
                // maePercent, exitReason, pnlRate) accept NULL. The pre-entry returns and the
                // flags parabolicMove, momentumExhaustion and volumeClimax do not; the flags are
                // stored as 0/1 INTEGER.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `entry_diagnostics` (
                        `id` TEXT NOT NULL,
                        `market` TEXT NOT NULL,
                        `time` INTEGER NOT NULL,
                        `tradeId` TEXT,
                        `strategyScore` REAL NOT NULL,
                        `aiScore` REAL NOT NULL,
                        `entryTimingScore` REAL NOT NULL,
                        `chaseScore` REAL NOT NULL,
                        `state` TEXT NOT NULL,
                        `pullbackState` TEXT NOT NULL,
                        `retestState` TEXT NOT NULL,
                        `overextensionAtr` REAL NOT NULL,
                        `overextensionScore` REAL NOT NULL,
                        `parabolicMove` INTEGER NOT NULL,
                        `momentumExhaustion` INTEGER NOT NULL,
                        `volumeClimax` INTEGER NOT NULL,
                        `scoreVelocityPerMinute` REAL NOT NULL,
                        `signalLagMs` INTEGER NOT NULL,
                        `preEntry1mReturn` REAL NOT NULL,
                        `preEntry3mReturn` REAL NOT NULL,
                        `preEntry5mReturn` REAL NOT NULL,
                        `preEntry10mReturn` REAL NOT NULL,
                        `preEntry15mReturn` REAL NOT NULL,
                        `first5mReturn` REAL,
                        `first15mReturn` REAL,
                        `mfePercent` REAL,
                        `maePercent` REAL,
                        `exitReason` TEXT,
                        `pnlRate` REAL,
                        `classification` TEXT NOT NULL,
                        `decision` TEXT NOT NULL,
                        `reason` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )"""
                )
            }
        }

        /**
         * Adds scalping_execution_diagnostics for schema version 17; the next step widens this
         * table.
         */
        private val MIGRATION_16_17 = object : Migration(16, 17) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Nullable columns are tradeId, return15m and the outcome group (first5mReturn,
                // mfePercent, maePercent, exitReason, netPnl, outcome). All other columns must be
                // set on insert.
                db.execSQL(
                    """CREATE TABLE IF NOT EXISTS `scalping_execution_diagnostics` (
                        `id` TEXT NOT NULL,
                        `market` TEXT NOT NULL,
                        `time` INTEGER NOT NULL,
                        `tradeId` TEXT,
                        `entryPrice` REAL NOT NULL,
                        `strategyScore` REAL NOT NULL,
                        `aiScore` REAL NOT NULL,
                        `entryTimingScore` REAL NOT NULL,
                        `chaseScore` REAL NOT NULL,
                        `executionScore` REAL NOT NULL,
                        `executionConfidence` REAL NOT NULL,
                        `state` TEXT NOT NULL,
                        `marketState` TEXT NOT NULL,
                        `momentumState` TEXT NOT NULL,
                        `volatilityRegime` TEXT NOT NULL,
                        `return30s` REAL NOT NULL,
                        `return1m` REAL NOT NULL,
                        `return3m` REAL NOT NULL,
                        `return5m` REAL NOT NULL,
                        `return15m` REAL,
                        `volumeAcceleration` REAL NOT NULL,
                        `spreadPercent` REAL NOT NULL,
                        `orderbookImbalance` REAL NOT NULL,
                        `depthChangePercent` REAL NOT NULL,
                        `shortNetEdge` REAL NOT NULL,
                        `recommendedHorizonSeconds` INTEGER NOT NULL,
                        `executionCostPercent` REAL NOT NULL,
                        `first5mReturn` REAL,
                        `mfePercent` REAL,
                        `maePercent` REAL,
                        `exitReason` TEXT,
                        `netPnl` REAL,
                        `outcome` TEXT,
                        `decision` TEXT NOT NULL,
                        `reasonCodes` TEXT NOT NULL,
                        PRIMARY KEY(`id`)
                    )"""
                )
            }
        }

        /**
         * Depends on the 16-to-17 step, since it adds thirteen columns to the table created there.
         * It also creates the model and shadow-account tables.
         */
        private val MIGRATION_17_18 = object : Migration(17, 18) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The volume and momentum columns default to 0.0, so diagnostics recorded before
                // this step read back as zero for each of them.
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `volume10s` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `volume30s` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `volume1m` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `momentum` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `momentumSlope` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `momentumAcceleration` REAL NOT NULL DEFAULT 0.0")
                // Unlike the zero defaults around it, rsi defaults to 50.0, the midpoint of the
                // 0–100 RSI scale, so older rows read rsi 50.0.
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `rsi` REAL NOT NULL DEFAULT 50.0")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `emaDistancePercent` REAL NOT NULL DEFAULT 0.0")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `breakoutDistancePercent` REAL NOT NULL DEFAULT 0.0")
                // Older rows get 'NONE' for both pullbackState and retestState.
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `pullbackState` TEXT NOT NULL DEFAULT 'NONE'")
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `retestState` TEXT NOT NULL DEFAULT 'NONE'")
                // Older rows get marketRegime 'UNKNOWN', the same text default used for regimes in
                // the earlier steps.
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `marketRegime` TEXT NOT NULL DEFAULT 'UNKNOWN'")
                // Older rows read marketHealth 100.0, not 0.0.
                db.execSQL("ALTER TABLE `scalping_execution_diagnostics` ADD COLUMN `marketHealth` REAL NOT NULL DEFAULT 100.0")
                // Keyed by modelVersion text, which allows one row per version string.
                db.execSQL("CREATE TABLE IF NOT EXISTS `scalping_execution_models` (`modelVersion` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `sampleCount` INTEGER NOT NULL, `validationProfitFactor` REAL NOT NULL, `validationExpectancy` REAL NOT NULL, `validationMdd` REAL NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`modelVersion`))")
                // Keyed by accountId. positionMarket is the only nullable column, while
                // positionPrice, positionAmount and positionOpenedAt are NOT NULL, so a row with
                // no market must still carry numeric values there.
                db.execSQL("CREATE TABLE IF NOT EXISTS `scalping_shadow_accounts` (`accountId` TEXT NOT NULL, `initialValue` REAL NOT NULL, `cash` REAL NOT NULL, `equity` REAL NOT NULL, `positionMarket` TEXT, `positionPrice` REAL NOT NULL, `positionAmount` REAL NOT NULL, `positionOpenedAt` INTEGER NOT NULL, `tradeCount` INTEGER NOT NULL, `winCount` INTEGER NOT NULL, `grossProfit` REAL NOT NULL, `grossLoss` REAL NOT NULL, `realizedPnl` REAL NOT NULL, `peakEquity` REAL NOT NULL, `maxDrawdownPercent` REAL NOT NULL, `totalFees` REAL NOT NULL, `totalSlippage` REAL NOT NULL, `totalHoldingSeconds` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`accountId`))")
            }
        }

        /**
         * Adds derivatives_snapshots for schema version 19.
         */
        private val MIGRATION_18_19 = object : Migration(18, 19) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // The composite key (market, timestamp) allows one snapshot per market per
                // timestamp. Most numeric fields and symbol accept NULL, but the status,
                // freshness, fundingState and liquidationState columns and ageMs are NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `derivatives_snapshots` (`market` TEXT NOT NULL, `symbol` TEXT, `supportStatus` TEXT NOT NULL, `providerStatus` TEXT NOT NULL, `freshness` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `ageMs` INTEGER NOT NULL, `markPrice` REAL, `indexPrice` REAL, `lastPrice` REAL, `openInterest` REAL, `oiChange1m` REAL, `oiChange5m` REAL, `oiChange15m` REAL, `oiChange1h` REAL, `fundingRate` REAL, `nextFundingTime` INTEGER, `fundingChange` REAL, `fundingPercentile` REAL, `fundingState` TEXT NOT NULL, `longRatio` REAL, `shortRatio` REAL, `derivativesVolume` REAL, `priceChangePercent` REAL, `basis` REAL, `premium` REAL, `longLiquidationIntensity` REAL, `shortLiquidationIntensity` REAL, `liquidationAcceleration` REAL, `liquidationState` TEXT NOT NULL, PRIMARY KEY(`market`, `timestamp`))")
            }
        }

        /**
         * Adds the two smart re-entry tables for schema version 20.
         */
        private val MIGRATION_19_20 = object : Migration(19, 20) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by market, so this table holds at most one state row per market. Every
                // column is NOT NULL, with flags such as scoreResetObserved and wasReentry stored
                // as 0/1 INTEGER.
                db.execSQL("CREATE TABLE IF NOT EXISTS `smart_reentry_states` (`market` TEXT NOT NULL, `status` TEXT NOT NULL, `waveState` TEXT NOT NULL, `exitPrice` REAL NOT NULL, `exitTime` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `peakPrice` REAL NOT NULL, `realizedProfit` REAL NOT NULL, `realizedProfitPercent` REAL NOT NULL, `exitReason` TEXT NOT NULL, `strategyScoreAtExit` REAL NOT NULL, `aiScoreAtExit` REAL NOT NULL, `regimeAtExit` TEXT NOT NULL, `marketHealthAtExit` REAL NOT NULL, `consumedSignalId` TEXT NOT NULL, `cooldownUntil` INTEGER NOT NULL, `scoreResetObserved` INTEGER NOT NULL, `newSignalValid` INTEGER NOT NULL, `lastSignalId` TEXT NOT NULL, `lastSignalTime` INTEGER NOT NULL, `reentryQualityScore` REAL NOT NULL, `sameWaveProbability` REAL NOT NULL, `newWaveConfidence` REAL NOT NULL, `marketSessionRealizedProfit` REAL NOT NULL, `recentCycleProfit` REAL NOT NULL, `reentryRiskAmount` REAL NOT NULL, `profitGivenBackAmount` REAL NOT NULL, `reentryLossChain` INTEGER NOT NULL, `wasReentry` INTEGER NOT NULL, `roundTrips` INTEGER NOT NULL, `fees` REAL NOT NULL, `slippage` REAL NOT NULL, PRIMARY KEY(`market`))")
                // Keyed by its own id, so a market can have many attempt rows. resultPnl and
                // outcome are the only nullable columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `smart_reentry_attempts` (`id` TEXT NOT NULL, `market` TEXT NOT NULL, `time` INTEGER NOT NULL, `signalId` TEXT NOT NULL, `previousExitPrice` REAL NOT NULL, `previousExitTime` INTEGER NOT NULL, `signalPrice` REAL NOT NULL, `priceVsExitPercent` REAL NOT NULL, `reentryQualityScore` REAL NOT NULL, `sameWaveProbability` REAL NOT NULL, `newWaveConfidence` REAL NOT NULL, `state` TEXT NOT NULL, `decision` TEXT NOT NULL, `reasonCodes` TEXT NOT NULL, `previousProfit` REAL NOT NULL, `isReentry` INTEGER NOT NULL, `resultPnl` REAL, `outcome` TEXT, PRIMARY KEY(`id`))")
            }
        }

        /**
         * The SQL for this step comes from the statement list in Migration20To21Sql.
         */
        private val MIGRATION_20_21 = object : Migration(20, 21) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Runs the statements in list order. An exception from any of them ends the
                // migration and makes opening the database fail.
                Migration20To21Sql.statements.forEach { db.execSQL(it) }
            }
        }

        /**
         * Like the previous step, this one takes its SQL from a separate statement list,
         * Migration21To22Sql.
         */
        private val MIGRATION_21_22 = object : Migration(21, 22) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Runs the statements in list order; this is the last step and brings the file to
                // SCHEMA_VERSION.
                Migration21To22Sql.statements.forEach { db.execSQL(it) }
            }
        }

        /**
         * Declaration order among these properties does not matter, because Room selects steps by
         * their start and end versions, not by where they appear.
         */
        private val MIGRATION_13_14 = object : Migration(13, 14) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by time, so a second snapshot with the same time value conflicts with the
                // first. tradingActive is a 0/1 INTEGER.
                db.execSQL("CREATE TABLE IF NOT EXISTS `capital_growth_snapshots` (`time` INTEGER NOT NULL, `totalEquity` REAL NOT NULL, `peakEquity` REAL NOT NULL, `protectedReserve` REAL NOT NULL, `tradingCapital` REAL NOT NULL, `capitalState` TEXT NOT NULL, `growthConfidence` REAL NOT NULL, `riskBudgetKrw` REAL NOT NULL, `positionSizeMultiplier` REAL NOT NULL, `reinvestmentRatio` REAL NOT NULL, `drawdownFromPeakPercent` REAL NOT NULL, `ruinRisk` TEXT NOT NULL, `tradingActive` INTEGER NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`time`))")
            }
        }

        /**
         * Creates four tables for schema version 13.
         */
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by a text id; all cost, return and score columns are NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `execution_quality_snapshots` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `side` TEXT NOT NULL, `decisionPrice` REAL NOT NULL, `quotedPrice` REAL NOT NULL, `simulatedAverageFillPrice` REAL NOT NULL, `feeKrw` REAL NOT NULL, `spreadCostPercent` REAL NOT NULL, `slippageCostPercent` REAL NOT NULL, `marketImpactCostPercent` REAL NOT NULL, `grossReturnPercent` REAL NOT NULL, `netReturnPercent` REAL NOT NULL, `executionQualityScore` REAL NOT NULL, PRIMARY KEY(`id`))")
                // allowed is a 0/1 INTEGER for a Boolean property.
                db.execSQL("CREATE TABLE IF NOT EXISTS `net_edge_decisions` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `signalScore` REAL NOT NULL, `grossExpectedEdge` REAL NOT NULL, `executionCost` REAL NOT NULL, `netExpectedEdge` REAL NOT NULL, `confidence` REAL NOT NULL, `sampleCount` INTEGER NOT NULL, `allowed` INTEGER NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // Keyed by time alone, which allows one portfolio-risk row per time value.
                db.execSQL("CREATE TABLE IF NOT EXISTS `portfolio_risk_snapshots` (`time` INTEGER NOT NULL, `heatLevel` TEXT NOT NULL, `totalOpenRiskPercent` REAL NOT NULL, `portfolioExposurePercent` REAL NOT NULL, `correlatedExposurePercent` REAL NOT NULL, `clusterName` TEXT NOT NULL, `worstCaseLossPercent` REAL NOT NULL, `tailRiskScore` REAL NOT NULL, `var95Percent` REAL NOT NULL, `expectedShortfall95Percent` REAL NOT NULL, PRIMARY KEY(`time`))")
                // Keyed by a text id, so one market can have many quality events.
                db.execSQL("CREATE TABLE IF NOT EXISTS `data_quality_events` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `score` REAL NOT NULL, `status` TEXT NOT NULL, `reasons` TEXT NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Adds market_reentry_guards for schema version 12.
         */
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by market, which allows one guard row per market. signalResetRequired and
                // scoreResetObserved are 0/1 INTEGERs.
                db.execSQL("CREATE TABLE IF NOT EXISTS `market_reentry_guards` (`market` TEXT NOT NULL, `lossStreak` INTEGER NOT NULL, `cooldownUntil` INTEGER NOT NULL, `status` TEXT NOT NULL, `lastExitReason` TEXT NOT NULL, `exitScore` REAL NOT NULL, `exitTime` INTEGER NOT NULL, `signalResetRequired` INTEGER NOT NULL, `scoreResetObserved` INTEGER NOT NULL, PRIMARY KEY(`market`))")
            }
        }

        /**
         * Adds liquidity_scan_diagnostics for schema version 11.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by time; overblockingWarning is a 0/1 INTEGER, and all the percentile
                // columns are NOT NULL.
                db.execSQL("CREATE TABLE IF NOT EXISTS `liquidity_scan_diagnostics` (`time` INTEGER NOT NULL, `total` INTEGER NOT NULL, `pass` INTEGER NOT NULL, `rejectLowTradeValue` INTEGER NOT NULL, `p10` REAL NOT NULL, `p25` REAL NOT NULL, `p50` REAL NOT NULL, `p75` REAL NOT NULL, `p90` REAL NOT NULL, `requiredKrw` REAL NOT NULL, `percentileThreshold` REAL NOT NULL, `overblockingWarning` INTEGER NOT NULL, PRIMARY KEY(`time`))")
            }
        }

        /**
         * Creates six news and research tables for schema version 10.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(db: SupportSQLiteDatabase) {
                // Keyed by a text id, and every column is NOT NULL, so url, summary and symbols
                // need a value even when empty.
                db.execSQL("CREATE TABLE IF NOT EXISTS `news_events` (`id` TEXT NOT NULL, `source` TEXT NOT NULL, `sourceTier` TEXT NOT NULL, `publishedAt` INTEGER NOT NULL, `receivedAt` INTEGER NOT NULL, `url` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT NOT NULL, `fingerprint` TEXT NOT NULL, `symbols` TEXT NOT NULL, `eventType` TEXT NOT NULL, `sentiment` REAL NOT NULL, `confidence` REAL NOT NULL, `expectedImpact` REAL NOT NULL, `urgency` REAL NOT NULL, `scope` TEXT NOT NULL, `horizon` TEXT NOT NULL, `status` TEXT NOT NULL, `impactScore` REAL NOT NULL, PRIMARY KEY(`id`))")
                // The composite key (eventId, horizonMinutes) allows one reaction per event per
                // horizon.
                db.execSQL("CREATE TABLE IF NOT EXISTS `news_reactions` (`eventId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `referencePrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changePercent` REAL NOT NULL, `volumeChangePercent` REAL NOT NULL, `spreadPercent` REAL NOT NULL, `volatilityPercent` REAL NOT NULL, `marketRegime` TEXT NOT NULL, `marketHealth` REAL NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `predictionCorrect` INTEGER NOT NULL, PRIMARY KEY(`eventId`, `horizonMinutes`))")
                // actualReturnPercent, predictionError and resolvedAt are nullable, so a
                // prediction row can be stored without them.
                db.execSQL("CREATE TABLE IF NOT EXISTS `news_predictions` (`id` TEXT NOT NULL, `eventId` TEXT NOT NULL, `market` TEXT NOT NULL, `predictedDirection` REAL NOT NULL, `expectedImpact` REAL NOT NULL, `actualReturnPercent` REAL, `predictionError` REAL, `resolvedAt` INTEGER, PRIMARY KEY(`id`))")
                // Keyed by modelVersion; featureNames and performanceJson are plain TEXT columns.
                db.execSQL("CREATE TABLE IF NOT EXISTS `news_model_registry` (`modelVersion` TEXT NOT NULL, `status` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `trainingSampleCount` INTEGER NOT NULL, `trainingWindow` TEXT NOT NULL, `validationWindow` TEXT NOT NULL, `featureNames` TEXT NOT NULL, `performanceJson` TEXT NOT NULL, `mdd` REAL NOT NULL, `profitFactor` REAL NOT NULL, `expectancy` REAL NOT NULL, PRIMARY KEY(`modelVersion`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `news_drift_events` (`id` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `metric` TEXT NOT NULL, `recentValue` REAL NOT NULL, `longTermValue` REAL NOT NULL, `message` TEXT NOT NULL, `status` TEXT NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `research_hypotheses` (`id` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `hypothesis` TEXT NOT NULL, `status` TEXT NOT NULL, `evidenceJson` TEXT NOT NULL, `result` TEXT NOT NULL, PRIMARY KEY(`id`))")
            }
        }

        /**
         * Creates seven tables, including shadow_trades, which MIGRATION_8_9 alters next. On a
         * version-7 file this step must run first, and Room orders the two steps by version.
         */
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `opportunity_decisions` (`id` TEXT NOT NULL, `time` INTEGER NOT NULL, `heldMarket` TEXT NOT NULL, `candidateMarket` TEXT, `keepScore` REAL NOT NULL, `rotateScore` REAL NOT NULL, `doNothingScore` REAL NOT NULL, `action` TEXT NOT NULL, `reason` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `post_entry_trackers` (`buyTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `entryTime` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `strategyScore` REAL NOT NULL, `marketHealthAtEntry` REAL NOT NULL, `regimeAtEntry` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, `volumeChangePercent` REAL NOT NULL, PRIMARY KEY(`buyTradeId`))")
                // The composite key (buyTradeId, horizonMinutes) allows one post-entry snapshot
                // per buy trade per horizon.
                db.execSQL("CREATE TABLE IF NOT EXISTS `post_entry_snapshots` (`buyTradeId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changePercent` REAL NOT NULL, `mfePercent` REAL NOT NULL, `maePercent` REAL NOT NULL, `strategyScore` REAL NOT NULL, `marketHealth` REAL NOT NULL, `volumeChangePercent` REAL NOT NULL, `marketRegime` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, PRIMARY KEY(`buyTradeId`, `horizonMinutes`))")
                // Keyed by strategy, which allows one shadow portfolio row per strategy name. Its
                // positions are held as text in positionsJson, not in a separate table.
                db.execSQL("CREATE TABLE IF NOT EXISTS `shadow_portfolios` (`strategy` TEXT NOT NULL, `initialValue` REAL NOT NULL, `cash` REAL NOT NULL, `equity` REAL NOT NULL, `positionsJson` TEXT NOT NULL, `tradeCount` INTEGER NOT NULL, `winCount` INTEGER NOT NULL, `lossCount` INTEGER NOT NULL, `grossProfit` REAL NOT NULL, `grossLoss` REAL NOT NULL, `realizedPnl` REAL NOT NULL, `peakEquity` REAL NOT NULL, `maxDrawdownPercent` REAL NOT NULL, `consecutiveLosses` INTEGER NOT NULL, `totalHoldingMinutes` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`strategy`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `shadow_trades` (`id` TEXT NOT NULL, `strategy` TEXT NOT NULL, `time` INTEGER NOT NULL, `market` TEXT NOT NULL, `side` TEXT NOT NULL, `amount` REAL NOT NULL, `quantity` REAL NOT NULL, `price` REAL NOT NULL, `pnlRate` REAL NOT NULL, `holdingMinutes` INTEGER NOT NULL, `reason` TEXT NOT NULL, PRIMARY KEY(`id`))")
                // resolvedAt is the only nullable column, so a missed-opportunity row can be
                // stored before it is set.
                db.execSQL("CREATE TABLE IF NOT EXISTS `missed_opportunities` (`id` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `market` TEXT NOT NULL, `reason` TEXT NOT NULL, `strategyScore` REAL NOT NULL, `aiScore` REAL NOT NULL, `entryPrice` REAL NOT NULL, `marketHealth` REAL NOT NULL, `marketRegime` TEXT NOT NULL, `strategyVersion` INTEGER NOT NULL, `status` TEXT NOT NULL, `maxReturnPercent` REAL NOT NULL, `minReturnPercent` REAL NOT NULL, `resolvedAt` INTEGER, PRIMARY KEY(`id`))")
                // The composite key (opportunityId, horizonMinutes) allows one snapshot per
                // opportunity per horizon.
                db.execSQL("CREATE TABLE IF NOT EXISTS `missed_opportunity_snapshots` (`opportunityId` TEXT NOT NULL, `market` TEXT NOT NULL, `capturedAt` INTEGER NOT NULL, `horizonMinutes` INTEGER NOT NULL, `entryPrice` REAL NOT NULL, `currentPrice` REAL NOT NULL, `changePercent` REAL NOT NULL, `strategyScore` REAL NOT NULL, `marketHealth` REAL NOT NULL, `marketRegime` TEXT NOT NULL, PRIMARY KEY(`opportunityId`, `horizonMinutes`))")
            }
        }

        /**
         * Double-checked locking. The unlocked read returns the cached instance on most calls, and
         * the lock is taken only while INSTANCE is still null.
         */
        fun get(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both missed the
                // first check from building two databases. applicationContext keeps the cached
                // instance from holding a shorter-lived context. Example: a file at version 16
                // runs the 16-17, 17-18, 18-19, 19-20, 20-21 and 21-22 steps, in that order, on
                // first open.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "bithumb_trader.db")
                    .addMigrations(
                        MIGRATION_1_2,
                        MIGRATION_2_3,
                        MIGRATION_3_4,
                        MIGRATION_4_5,
                        MIGRATION_5_6,
                        MIGRATION_6_7,
                        MIGRATION_7_8,
                        MIGRATION_8_9,
                        MIGRATION_9_10,
                        MIGRATION_10_11,
                        MIGRATION_11_12,
                        MIGRATION_12_13,
                        MIGRATION_13_14,
                        MIGRATION_14_15,
                        MIGRATION_15_16,
                        MIGRATION_16_17,
                        MIGRATION_17_18,
                        MIGRATION_18_19,
                        MIGRATION_19_20,
                        MIGRATION_20_21,
                        MIGRATION_21_22
                    )
                    .build().also { INSTANCE = it }
            }
    }
}
