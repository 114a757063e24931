/*
 * Turns stored news reactions into summary statistics: stats gives overall averages and hit rate,
 * while learningStats joins reactions to their events by id and reports prediction hit rates by
 * event type, source, symbol and horizon.
 */
package com.example.bithumbtrader

object NewsReactionEngine {
    fun stats(reactions: List<NewsReactionEntity>): NewsReactionStats {
        // Empty input returns the default stats, so average() never yields NaN here.
        if (reactions.isEmpty()) return NewsReactionStats()
        val byHorizon = reactions.groupBy { it.horizonMinutes }
        // The first value counts distinct events, so one event measured at 3 horizons counts once.
        return NewsReactionStats(
            reactions.map { it.eventId }.distinct().size,
            byHorizon.mapValues { (_, rows) -> rows.map { it.changePercent }.average() },
            reactions.map { it.mfePercent }.average(),
            reactions.map { it.maePercent }.average(),
            reactions.count { it.predictionCorrect }.toDouble() / reactions.size,
        )
    }

    /**
     * For example, 3 correct of 4 rows gives 0.75; no rows gives 0.0.
     */
    private fun accuracy(rows: List<NewsReactionEntity>) =
        if (rows.isEmpty()) 0.0 else rows.count { it.predictionCorrect }.toDouble() / rows.size

    fun learningStats(events: List<NewsEventEntity>, reactions: List<NewsReactionEntity>): NewsLearningStats {
        val eventById = events.associateBy { it.id }
        // Reactions whose event is unknown are skipped
        val joined = reactions.mapNotNull { reaction -> eventById[reaction.eventId]?.let { it to reaction } }
        // A reaction counts toward each non-blank comma-separated symbol of its event; horizon
        // accuracy uses every reaction, even unjoined ones.
        return NewsLearningStats(
            joined.groupBy { it.first.eventType }.mapValues { (_, rows) -> accuracy(rows.map { it.second }) },
            joined.groupBy { it.first.source }.mapValues { (_, rows) -> accuracy(rows.map { it.second }) },
            joined.flatMap { (event, reaction) -> event.symbols.split(",").filter { it.isNotBlank() }.map { it to reaction } }.groupBy { it.first }.mapValues { (_, rows) -> accuracy(rows.map { it.second }) },
            reactions.groupBy { it.horizonMinutes.toString() }.mapValues { (_, rows) -> accuracy(rows) },
        )
    }
}
