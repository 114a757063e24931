/*
 * Turns news-feed items into stored events and measures how prices moved after them. checkNews
 * drives one pass: it classifies, maps and deduplicates items, and keeps an in-memory list of the
 * day's events that grows as it stores new ones. That list is then passed to captureNewsReactions,
 * which reads one-minute candles and the order-book spread through the public API helpers. The
 * same list is rescored for the risk result. The helpers at the end choose an event's horizon,
 * urgency and status, and toEntity and toModel convert between the model and the table's string
 * columns.
 */
package com.example.bithumbtrader

import java.util.UUID
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.update

/**
 * One day in milliseconds. Both the feed fetch and the stored events used for deduplication and
 * risk look back this far.
 */
private const val NEWS_WINDOW_MS = 24 * 60 * 60 * 1000L
// Reactions are read from the exchange's 120 one-minute candles, so only events of the last two hours can get one.
private const val REACTION_REACH_MS = 120 * 60 * 1000L
/**
 * Reactions are measured 5 and 60 minutes after publication.
 */
private val REACTION_HORIZONS = listOf(5, 60)
/**
 * Drift compares the newest 20 reaction changes with the whole history.
 */
private const val DRIFT_RECENT = 20

/**
 * The news check the service runs every 10 minutes: the feeds' items become classified, coin-mapped
 * and scored events (news_events, news_predictions); earlier events get their price reactions
 * (news_reactions); then the news risk that RiskManager.canBuy reads, the reaction statistics, drift
 * and research hypotheses land in state.newsResearch. The service loop has no handler, so every
 * failure is caught here and shown in the engine status.
 */
suspend fun TradingRepository.checkNews() {
    // One timestamp is used for the whole pass: the fetch window, scoring, reaction timing and
    // every row written.
    val now = System.currentTimeMillis()
    try {
        val markets = newsMarkets()
        val items = newsProvider.fetch(now - NEWS_WINDOW_MS)
        val feedStatus = newsProvider.lastStatus
        // The list is mutable so that events stored earlier in this pass count when later items
        // are deduplicated, and are included in reactions and risk.
        val recent = dao.recentNewsEvents(now - NEWS_WINDOW_MS).toMutableList()
        var added = 0
        items.forEach { item ->
            val type = NewsEventClassifier.classify(item.title, item.summary)
            val (symbols, scope) = NewsCoinMappingEngine.map(item.title, item.summary, markets)
            val fingerprint = NewsFingerprint.create(item, type, symbols)
            // The same item again (the next poll, or a second feed carrying it) is stored once.
            if (dao.newsByFingerprint(fingerprint) != null) return@forEach
            val (sentiment, confidence, expectedImpact) = NewsEventClassifier.analyze(type, item.title, item.summary, item.sourceTier)
            // The horizon sets urgency; for example, HACK → MINUTES → 100, and an unlisted type →
            // HOURS → 50.
            val horizon = newsHorizon(type)
            val urgency = newsUrgency(horizon)
            // Impact is scored against now, so an older publishedAt gives its age to the score.
            val impact = NewsImpactEngine.score(item.sourceTier, sentiment, confidence, expectedImpact, urgency, item.publishedAt, now)
            val model = NewsEventModel(
                UUID.randomUUID().toString(), item.source, item.sourceTier, item.publishedAt, now, item.url, item.title,
                item.summary, fingerprint, symbols, type, sentiment, confidence, expectedImpact, urgency, scope, horizon,
                newsStatus(type, item.sourceTier), impact
            )
            // A near-copy of a stored event (another source's headline) is kept, marked DUPLICATE.
            val event = (if (NewsDeduplicator.isDuplicate(model, recent)) model.copy(status = NewsEventStatus.DUPLICATE) else model).toEntity()
            dao.upsertNewsEvent(event)
            recent += event
            // Duplicates are counted as added too, because they are stored.
            added++
            // A market-wide event names every market; predictions are kept for coin and sector news.
            if (event.status != NewsEventStatus.DUPLICATE.name && scope != NewsScope.MARKET) symbols.forEach {
                dao.upsertNewsPrediction(NewsPredictionEntity(eventId = event.id, market = it, predictedDirection = sentiment, expectedImpact = expectedImpact))
            }
        }
        // Events stored just now are passed along; they get no reaction until at least five
        // minutes after publication.
        captureNewsReactions(recent, now)

        val reactions = dao.allNewsReactions()
        val reactionStats = NewsReactionEngine.stats(reactions)
        val changes = reactions.sortedBy { it.capturedAt }.map { it.changePercent }
        // The first value of drift is the warning flag and the second is its message.
        val drift = ConceptDriftDetector.detect(changes.takeLast(DRIFT_RECENT), changes)
        val before = _state.value.newsResearch
        // A drift row is written only when the warning turns on, so a drift that persists over
        // many checks is recorded once.
        if (drift.first && !before.driftWarning) {
            dao.upsertNewsDrift(NewsDriftEventEntity(createdAt = now, metric = "changePercent", recentValue = changes.takeLast(DRIFT_RECENT).average(),
                longTermValue = changes.average(), message = drift.second, status = "OPEN"))
        }
        val hypothesis = ResearchHypothesisEngine.generate(reactionStats, drift)
        // A hypothesis is stored only if no stored row has exactly the same text.
        if (hypothesis != null && dao.researchHypotheses().none { it.hypothesis == hypothesis }) {
            dao.upsertResearchHypothesis(ResearchHypothesisEntity(createdAt = now, hypothesis = hypothesis, status = "OPEN",
                evidenceJson = "{\"sampleCount\":${reactionStats.sampleCount},\"return5m\":${reactionStats.averageReturnByHorizon[5] ?: 0.0}," +
                    "\"accuracy\":${reactionStats.predictionAccuracy},\"drift\":${drift.first}}"))
        }
        // Scored again at this check, so an event weighs less as it ages.
        val risk = NewsRiskEngine.evaluate(recent.map { it.toModel() }.map {
            it.copy(impactScore = NewsImpactEngine.score(it.sourceTier, it.sentiment, it.confidence, it.expectedImpact, it.urgency, it.publishedAt, now))
        })
        // The dashboard list is read back from the table, not taken from this pass's items.
        val latest = dao.latestNewsEvents()
        _state.update { s ->
            s.copy(newsResearch = s.newsResearch.copy(
                engineStatus = feedStatus,
                lastCheckAt = now,
                lastMessage = "뉴스 ${items.size}건 수신 / 신규 ${added}건 / 피드 ${feedStatus.name}",
                recentEvents = latest.take(20).map { NewsDashboardItem(it.title, it.source, it.symbols, it.eventType, it.impactScore, it.confidence, it.status, it.receivedAt) },
                risk = risk,
                reactionStats = reactionStats,
                learningStats = NewsReactionEngine.learningStats(latest, reactions),
                driftWarning = drift.first,
                driftMessage = drift.second,
                hypothesis = hypothesis ?: ""
            ))
        }
        // Only the change from allowed to blocked is logged, not every check while blocked.
        if (risk.newEntryBlocked && !before.risk.newEntryBlocked) log("NEWS_RISK ${risk.level.name} ${risk.message}", "WARN")
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        _state.update { s ->
            s.copy(newsResearch = s.newsResearch.copy(engineStatus = NewsEngineStatus.OFFLINE, lastCheckAt = now, lastMessage = "뉴스 점검 실패: ${e.message}"))
        }
        // The log call is wrapped so that a failure while logging cannot escape the handler.
        runCatching { log("NEWS_ERROR ${e.message}", "ERROR") }
    }
}

/** The price reaction of each recent coin/sector event at each horizon it has reached, on its first market. */
private suspend fun TradingRepository.captureNewsReactions(events: List<NewsEventEntity>, now: Long) {
    // Pairs of event and horizon already captured are skipped, so each reaction is stored once.
    val done = dao.allNewsReactions().map { it.eventId to it.horizonMinutes }.toSet()
    events.filter {
        it.status != NewsEventStatus.DUPLICATE.name && it.scope != NewsScope.MARKET.name && it.symbols.isNotBlank() &&
            it.publishedAt >= now - REACTION_REACH_MS
    }.forEach { event ->
        val due = REACTION_HORIZONS.filter { (event.id to it) !in done && event.publishedAt + it * 60_000L <= now }
        if (due.isEmpty()) return@forEach
        // Only the first mapped symbol is measured.
        val market = event.symbols.split(",").first()
        val candles = newsMinuteCandles(market)
        // The non-null assertions hold because newsMinuteCandles keeps only candles with a
        // timestamp and a trade price.
        val before = candles.filter { it.timestamp!! <= event.publishedAt }
        // Without a candle at or before publication there is no reference price, and the event is
        // skipped.
        val reference = before.lastOrNull()?.tradePrice ?: return@forEach
        val spread = newsSpreadPercent(market)
        due.forEach { minutes ->
            val window = candles.filter { it.timestamp!! > event.publishedAt && it.timestamp <= event.publishedAt + minutes * 60_000L }
            if (window.isEmpty()) return@forEach
            // For example, a reference of 100 and a last price of 103 gives 3.0 percent.
            val change = (window.last().tradePrice!! / reference - 1) * 100
            val high = window.maxOf { it.highPrice ?: reference }
            val low = window.minOf { it.lowPrice ?: reference }
            // The volume before uses as many pre-publication candles as the window holds, so both
            // averages span about the same number of minutes.
            val volumeBefore = before.takeLast(window.size).map { it.volume ?: 0.0 }.average()
            val volumeAfter = window.map { it.volume ?: 0.0 }.average()
            val s = _state.value
            // predictionCorrect is true only when sentiment and change share a sign; a zero for
            // either counts as incorrect.
            dao.upsertNewsReaction(NewsReactionEntity(
                eventId = event.id, market = market, capturedAt = now, horizonMinutes = minutes,
                referencePrice = reference, currentPrice = window.last().tradePrice!!, changePercent = change,
                volumeChangePercent = if (volumeBefore > 0) (volumeAfter / volumeBefore - 1) * 100 else 0.0,
                spreadPercent = spread, volatilityPercent = (high - low) / reference * 100,
                marketRegime = s.currentRegime.regime.name, marketHealth = s.marketHealth.score,
                mfePercent = (high / reference - 1) * 100, maePercent = (low / reference - 1) * 100,
                predictionCorrect = event.sentiment * change > 0
            ))
        }
    }
}

// Market data for the news check, read from the exchange's public API.
private suspend fun newsMarkets(): Set<String> = runCatching {
    // Only KRW-quoted markets are kept; a failed call gives an empty set.
    ApiFactory.publicApi().markets().body().orEmpty().map { it.market }.filter { it.startsWith("KRW-") }.toSet()
}.getOrDefault(emptySet())

/**
 * Candles without a timestamp or trade price are dropped, and the rest are sorted oldest first for
 * the before/after split.
 */
private suspend fun newsMinuteCandles(market: String): List<CandleDto> = runCatching {
    ApiFactory.publicApi().minuteCandles(1, market).body().orEmpty()
        .filter { it.timestamp != null && it.tradePrice != null }.sortedBy { it.timestamp }
}.getOrDefault(emptyList())

private suspend fun newsSpreadPercent(market: String): Double = runCatching {
    val top = ApiFactory.publicApi().orderbook(market).body()?.firstOrNull()?.units?.firstOrNull()
    val ask = top?.askPrice ?: 0.0
    val bid = top?.bidPrice ?: 0.0
    // The spread is taken against the mid price; for example, ask 101 and bid 99 → 2 / 100 × 100 =
    // 2.0 percent. A missing side gives 0.
    if (ask > 0 && bid > 0) (ask - bid) / ((ask + bid) / 2) * 100 else 0.0
}.getOrDefault(0.0)

// Exchange-level events move prices within minutes, policy and supply news over days.
private fun newsHorizon(type: NewsEventType): NewsHorizon = when (type) {
    NewsEventType.HACK, NewsEventType.SECURITY_INCIDENT, NewsEventType.DELISTING, NewsEventType.LISTING,
    NewsEventType.EXCHANGE_NOTICE, NewsEventType.NETWORK_FAILURE, NewsEventType.STABLECOIN_RISK,
    NewsEventType.LIQUIDITY_EVENT -> NewsHorizon.MINUTES
    NewsEventType.REGULATION_POSITIVE, NewsEventType.REGULATION_NEGATIVE, NewsEventType.MACRO_POSITIVE,
    NewsEventType.MACRO_NEGATIVE, NewsEventType.TOKEN_UNLOCK, NewsEventType.SUPPLY_CHANGE, NewsEventType.LEGAL,
    NewsEventType.ETF -> NewsHorizon.DAYS
    else -> NewsHorizon.HOURS
}

/**
 * The urgency that newsHorizon's class feeds into NewsImpactEngine.score.
 */
private fun newsUrgency(horizon: NewsHorizon): Double = when (horizon) {
    NewsHorizon.MINUTES -> 100.0
    NewsHorizon.HOURS -> 50.0
    NewsHorizon.DAYS -> 20.0
}

// A tier-A source counts as confirmation; rumours and tier-D sources stay unverified.
private fun newsStatus(type: NewsEventType, tier: NewsSourceTier): NewsEventStatus = when {
    // This check comes first, so a rumour stays UNVERIFIED even from a tier-A source.
    type == NewsEventType.RUMOR || tier == NewsSourceTier.TIER_D -> NewsEventStatus.UNVERIFIED
    tier == NewsSourceTier.TIER_A -> NewsEventStatus.CONFIRMED
    else -> NewsEventStatus.NEW
}

private fun NewsEventModel.toEntity() = NewsEventEntity(
    id, source, sourceTier.name, publishedAt, receivedAt, url, title, summary, fingerprint, symbols.joinToString(","),
    eventType.name, sentiment, confidence, expectedImpact, urgency, scope.name, horizon.name, status.name, impactScore
)

/**
 * valueOf throws on an unknown stored name; inside checkNews that lands in its catch. Filtering
 * out blanks turns an empty symbols column into an empty list.
 */
private fun NewsEventEntity.toModel() = NewsEventModel(
    id, source, NewsSourceTier.valueOf(sourceTier), publishedAt, receivedAt, url, title, summary, fingerprint,
    symbols.split(",").filter { it.isNotBlank() }, NewsEventType.valueOf(eventType), sentiment, confidence, expectedImpact,
    urgency, NewsScope.valueOf(scope), NewsHorizon.valueOf(horizon), NewsEventStatus.valueOf(status), impactScore
)
