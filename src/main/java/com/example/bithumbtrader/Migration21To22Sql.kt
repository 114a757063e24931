/*
 * Lists SQL that creates a table of regime strategy-set parameter snapshots and a table of regime
 * prediction accuracy samples, each keyed by a TEXT id.
 */
package com.example.bithumbtrader

object Migration21To22Sql {
    /**
     * Both statements use IF NOT EXISTS, so running them again leaves existing tables and rows as
     * they are. Flags such as applied and correct are stored as INTEGER.
     */
    val statements = listOf(
        """CREATE TABLE IF NOT EXISTS `regime_strategy_set_snapshots` (`id` TEXT NOT NULL, `regime` TEXT NOT NULL, `setId` TEXT NOT NULL, `applied` INTEGER NOT NULL, `recommendOnly` INTEGER NOT NULL, `noNewEntries` INTEGER NOT NULL, `scoreThreshold` REAL NOT NULL, `stopLossPercent` REAL NOT NULL, `takeProfitPercent` REAL NOT NULL, `trailingStopPercent` REAL NOT NULL, `maxPositions` INTEGER NOT NULL, `maxOrderPercent` REAL NOT NULL, `reason` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))""",
        """CREATE TABLE IF NOT EXISTS `regime_accuracy_samples` (`id` TEXT NOT NULL, `predictedRegime` TEXT NOT NULL, `confidence` REAL NOT NULL, `forwardAverageReturnPercent` REAL NOT NULL, `horizonMinutes` INTEGER NOT NULL, `correct` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))"""
    )
}
