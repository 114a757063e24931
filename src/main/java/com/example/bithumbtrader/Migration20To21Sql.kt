/*
 * Lists SQL statements that add columns to the `ai_training_samples` table and then create the
 * `prediction_journal` table. The new columns are a source tag, forward returns from 30 seconds to
 * 60 minutes, excursion percentages and integer flags. The statements are plain strings meant to
 * run in list order. Each ALTER TABLE adds a single column, because SQLite allows only one ADD
 * COLUMN per statement.
 */
package com.example.bithumbtrader

object Migration20To21Sql {
    /**
     * Every NOT NULL column carries a DEFAULT so existing rows get a value: 'PAPER' for source, 0
     * for most flags and 1 for lookaheadSafe. The REAL outcome columns are nullable and stay NULL
     * on old rows. Running the ALTERs a second time fails on duplicate columns, unlike the final
     * CREATE TABLE IF NOT EXISTS.
     */
    val statements = listOf(
        "ALTER TABLE `ai_training_samples` ADD COLUMN `source` TEXT NOT NULL DEFAULT 'PAPER'",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `futureReturn30s` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `futureReturn1m` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `futureReturn3m` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `futureReturn5m` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `futureReturn15m` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `futureReturn30m` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `futureReturn60m` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `mfePercent` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `maePercent` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `immediateDrawdown` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `stopHit` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `takeProfitHit` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `goodEntry` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `chaseEntry` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `profitableAfterCost` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `netEdgeRealized` REAL",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `hardExample` INTEGER NOT NULL DEFAULT 0",
        "ALTER TABLE `ai_training_samples` ADD COLUMN `lookaheadSafe` INTEGER NOT NULL DEFAULT 1",
        """CREATE TABLE IF NOT EXISTS `prediction_journal` (`predictionId` TEXT NOT NULL, `modelVersion` TEXT NOT NULL, `market` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `featuresJson` TEXT NOT NULL, `predictionJson` TEXT NOT NULL, `confidence` REAL NOT NULL, `decision` TEXT NOT NULL, `reason` TEXT NOT NULL, `source` TEXT NOT NULL, `tradeId` TEXT, `expectedReturn5m` REAL NOT NULL DEFAULT 0.0, `outcomeReturn5m` REAL, `outcomeReturn15m` REAL, `predictionError5m` REAL, `resolvedAt` INTEGER, PRIMARY KEY(`predictionId`))"""
    )
}
