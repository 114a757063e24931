/*
 * Renders the whole trading dashboard as one scrolling column of plain text rows and controls.
 * DashboardScreen collects four flows from MainViewModel and passes the current values to one
 * section function per DashboardSection entry. Each section turns state fields into label-value
 * rows with Field and wires buttons, switches and text inputs to view-model actions. Edits go back
 * through the view model, and the next state emission redraws the rows and resets any input field
 * that shows a setting. Timestamps pass through holdingDuration, so they read as elapsed time
 * rather than clock time.
 */
package com.example.bithumbtrader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/**
 * The dashboard: the sections in DashboardSection order, one plain row per state field, and a
 * control for every MainViewModel action. Amounts use won/pct/priceKrw, times holdingDuration
 * (the time since that moment).
 */
@Composable
fun DashboardScreen(vm: MainViewModel) {
    // collectAsStateWithLifecycle stops collecting while the screen is below the started state and
    // resumes with the latest value.
    val state by vm.state.collectAsStateWithLifecycle()
    val trades by vm.trades.collectAsStateWithLifecycle()
    val dailyPerformance by vm.dailyPerformance.collectAsStateWithLifecycle()
    val positions by vm.positions.collectAsStateWithLifecycle()
    Column(
        Modifier.verticalScroll(rememberScrollState()).padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        // Sections appear in the enum's declaration order. The when below has a branch for every
        // entry, so a new entry needs its section added here.
        DashboardSection.entries.forEach { section ->
            Text(section.name, fontWeight = FontWeight.Bold)
            when (section) {
                DashboardSection.CORE_ACCOUNT_SUMMARY -> AccountSection(vm, state, trades, dailyPerformance)
                DashboardSection.CURRENT_POSITIONS -> PositionsSection(vm, state, positions)
                DashboardSection.BUY_CANDIDATES -> CandidatesSection(state)
                DashboardSection.MARKET_EXECUTION_STATUS -> ExecutionSection(state)
                DashboardSection.SCALPING_AI -> AiSection(vm, state)
                DashboardSection.GLOBAL_DERIVATIVES -> DerivativesSection(state)
                DashboardSection.MARKET_REGIME_HEALTH -> RegimeSection(state)
                DashboardSection.NEWS_RISK -> RiskSection(vm, state)
                DashboardSection.RESEARCH_SHADOW_OPPORTUNITY -> ResearchSection(state)
                DashboardSection.OTHER_DETAILS -> OtherSection(vm, state)
            }
        }
    }
}

/**
 * Only a null value itself gets the placeholder. A null that a caller interpolates into a template
 * string, as many rows below do, prints as the word null.
 */
@Composable
private fun Field(label: String, value: Any?) = Text("$label ${value ?: EmptyDashboardValue}")

@Composable
private fun Action(label: String, onClick: () -> Unit) = Button(onClick = onClick) { Text(label) }

@Composable
private fun SwitchField(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The whole row carries the toggle and the Switch has no handler of its own. A tap anywhere on
    // the row, the switch included, therefore calls onChange once with the flipped value.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked = checked, onCheckedChange = null)
    }
}

/** A text field with a button; an empty or unparsable entry sends nothing. */
@Composable
private fun <T : Any> InputField(label: String, initial: String, button: String, parse: (String) -> T?, onSend: (T) -> Unit) {
    // Keyed on initial. Typed text survives recomposition while the shown value stays the same,
    // and the field resets when state delivers a new value, for example after a save.
    var text by remember(initial) { mutableStateOf(initial) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        OutlinedTextField(text, { text = it }, Modifier.weight(1f), label = { Text(label) })
        // Input is trimmed before parsing, so " 1.5 " sends 1.5. With a number parser, "abc" or an
        // empty entry parses to null and sends nothing.
        Action(button) { parse(text.trim())?.let(onSend) }
    }
}

@Composable
private fun NumberField(label: String, current: Double, onSend: (Double) -> Unit) =
    InputField(label, current.toString(), "저장", String::toDoubleOrNull, onSend)

/**
 * toIntOrNull rejects decimals, so "2.5" sends nothing.
 */
@Composable
private fun IntField(label: String, current: Int, onSend: (Int) -> Unit) =
    InputField(label, current.toString(), "저장", String::toIntOrNull, onSend)

@Composable
private fun ColumnScope.AccountSection(vm: MainViewModel, s: DashboardState, trades: List<TradeEntity>, daily: List<DailyPerformanceEntity>) {
    Field("mode", s.mode)
    Field("selectedExchange", s.selectedExchange)
    Action("Bithumb", SelectBithumbAction(vm))
    Action("Upbit", SelectUpbitAction(vm))
    Field("engineStatus", s.engineStatus)
    // These buttons only call the view model; their effect shows up later through state fields
    // such as engineStatus.
    Action("Start", vm::start)
    Action("Stop", vm::stop)
    Action("긴급 중지", vm::emergencyStop)
    Action("Scan", vm::scan)
    // The switch shows s.testMode, so it moves only when state carries the new value, not on the
    // tap itself.
    SwitchField("테스트 모드", s.testMode, vm::setTestMode)
    Field("totalValue", won(s.totalValue))
    Field("krwBalance", won(s.krwBalance))
    Field("coinValue", won(s.coinValue))
    // Amount and rate share one row: a todayPnl of -1234.5 with a rate of -0.5 reads "-1,235원
    // (-0.50%)".
    Field("todayPnl", "${won(s.todayPnl)} (${pct(s.todayPnlRate)})")
    Field("cumulativePnl", "${won(s.cumulativePnl)} (${pct(s.cumulativePnlRate)})")
    Field("realizedPnl", won(s.realizedPnl))
    Field("unrealizedPnl", won(s.unrealizedPnl))
    Field("holdingCount", s.holdingCount)
    Field("watchingCount", s.watchingCount)
    Field("overallPerformance", s.overallPerformance)
    Field("baselinePerformance", s.baselinePerformance)
    // Prefilled with the saved paper starting amount. Pressing 초기화 with a number sends it to
    // resetPaperAccount; anything else sends nothing.
    InputField("Paper 계좌 초기화 금액", s.settings.paperInitialKrw.toString(), "초기화", String::toDoubleOrNull, vm::resetPaperAccount)
    Field("serverPaperAuto", s.serverPaperAuto)
    Field("serverPaperCash", won(s.serverPaperCash))
    Field("serverPaperTotalValue", won(s.serverPaperTotalValue))
    Field("serverPaperCoinValue", won(s.serverPaperCoinValue))
    Field("serverPaperInitialCash", won(s.serverPaperInitialCash))
    Field("serverPaperRealizedPnl", won(s.serverPaperRealizedPnl))
    Field("serverPaperUnrealizedPnl", won(s.serverPaperUnrealizedPnl))
    Field("serverPaperTotalPnl", "${won(s.serverPaperTotalPnl)} (${pct(s.serverPaperTotalPnlRate)})")
    Field("serverPaperPositionCount", s.serverPaperPositionCount)
    Field("serverPaperTickCount", s.serverPaperTickCount)
    Field("serverPaperIndependent", s.serverPaperIndependent)
    // Both server times go through holdingDuration, so they read as time since then, such as 3분.
    Field("serverPaperUpdatedAt", holdingDuration(s.serverPaperUpdatedAt))
    Field("serverPaperLastTickAt", holdingDuration(s.serverPaperLastTickAt))
    Field("serverPaperNewBuyPaused", s.serverPaperNewBuyPaused)
    Field("serverPaperBuyResumeMode", s.serverPaperBuyResumeMode)
    Field("serverPaperPauseReason", s.serverPaperPauseReason)
    Field("serverPaperUiSynced", s.serverPaperUiSynced)
    // Status, error text and sync age share one row, separated by spaces.
    Field("serverPaperTradesSync", "${s.serverPaperTradesSyncStatus} ${s.serverPaperTradesSyncError} ${holdingDuration(s.serverPaperTradesSyncedAt)}")
    Action("서버 거래 새로고침", vm::refreshServerPaperTrades)
    // Server paper trades come first with a SERVER prefix, then the locally stored trades prefixed
    // with their mode, then one row per daily performance record.
    s.serverPaperTrades.forEach { Field("SERVER ${it.market} ${it.side}", tradeText(it)) }
    trades.forEach { Field("${it.mode} ${it.market} ${it.side}", tradeText(it)) }
    // A day reads as start value → end value, then realized PnL, then max drawdown passed to pct
    // as percentage points.
    daily.forEach { Field(it.yyyymmdd, "${won(it.startValue)} → ${won(it.endValue)} · 실현 ${won(it.realizedPnl)} · MDD ${pct(it.maxDrawdown)}") }
}

/**
 * amount 50000, avgPrice 0.5, realizedPnl -1200 and pnlRate -2.4 give "50,000원 · 0.5000원 · 손익
 * -1,200원 (-2.40%) · reason · age". The age is the time since the trade.
 */
private fun tradeText(t: TradeEntity) =
    "${won(t.amount)} · ${priceKrw(t.avgPrice)} · 손익 ${won(t.realizedPnl)} (${pct(t.pnlRate)}) · ${t.reason} · ${holdingDuration(t.time)}"

@Composable
private fun ColumnScope.PositionsSection(vm: MainViewModel, s: DashboardState, positions: List<PositionEntity>) {
    // Each stored position is matched with the top signal for the same market. With avg 1,000,
    // quantity 2 and signal price 1,100, this gives buy amount 2,000, value 2,200, PnL 200 and a
    // rate of 10%.
    positions.forEach { p ->
        val signal = s.topSignals.firstOrNull { it.market == p.market }
        // Without a fresh signal price the buy price stands in, so P&L reads 0.
        val price = signal?.currentPrice?.takeIf { it > 0.0 } ?: p.avgPrice
        val buyAmount = p.avgPrice * p.quantity
        val currentValue = price * p.quantity
        CurrentPositionContent(
            p, buyAmount, currentValue, currentValue - buyAmount,
            if (buyAmount > 0.0) (currentValue - buyAmount) / buyAmount * 100.0 else 0.0,
            p.avgPrice * (1 + s.settings.stopLossPercent / 100.0), p.avgPrice * (1 + s.settings.takeProfitPercent / 100.0),
            price, signal
        ).invoke(this)
    }
    // Server positions have nullable fields. A missing quantity or average counts as 0, and a
    // missing mark price falls back to the average, so the computed PnL for such a card is zero.
    s.serverPaperPositions.forEach { p ->
        val qty = p.quantity ?: 0.0
        val avg = p.avgPrice ?: 0.0
        val price = p.markPrice ?: avg
        PositionCardContent(
            qty = qty, buyAmount = avg * qty, currentValue = price * qty,
            pnl = p.unrealizedPnl ?: (price - avg) * qty, pnlRate = p.pnlRate ?: 0.0,
            highest = p.highestPrice ?: avg,
            stopPrice = avg * (1 + s.settings.stopLossPercent / 100.0), takePrice = avg * (1 + s.settings.takeProfitPercent / 100.0),
            position = p, avg = avg, currentPrice = price
        )
    }
}

@Composable
private fun CandidatesSection(s: DashboardState) {
    Field("pipelineStage", s.pipelineStage)
    Field("currentAnalyzingMarket", s.currentAnalyzingMarket)
    Field("candidateCount", s.candidateCount)
    Field("buyReadyCount", s.buyReadyCount)
    // Batch 3 of 10 at 30 percent reads "3/10 (30%)".
    Field("analysisBatch", "${s.analysisBatchIndex}/${s.analysisBatchTotal} (${s.analysisProgressPercent}%)")
    Field("lastAnalysisAt", holdingDuration(s.lastAnalysisAt))
    Field("fast/deep/final", "${s.fastCandidateCount}/${s.deepCandidateCount}/${s.finalCandidateCount}")
    s.topSignals.forEach {
        // toInt truncates, so a score of 72.9 shows as 72.
        Field(it.market, "Score ${it.score.toInt()} · AI ${it.aiScore.toInt()} · ${priceKrw(it.currentPrice)} · ${it.status} · ${it.reason}")
    }
    Field("gateFunnel", s.gateFunnel)
    // With no diagnosis the row shows the placeholder. Otherwise the top blockers are joined with
    // commas through AutoTradeStatusLabelFormatter.
    Field("noTradeDiagnosis", s.noTradeDiagnosis?.let { "${it.healthClass} · ${it.summary} · ${it.topBlockers.joinToString(transform = AutoTradeStatusLabelFormatter)}" })
}

@Composable
private fun ExecutionSection(s: DashboardState) {
    Field("apiStatus", s.apiStatus)
    Field("websocketStatus", s.websocketStatus)
    Field("websocketHealthLabel", s.websocketHealthLabel)
    Field("lastTickerAt", holdingDuration(s.lastTickerAt))
    Field("lastWebSocketAt", holdingDuration(s.lastWebSocketAt))
    Field("scanHeartbeat", s.scanHeartbeat)
    Field("scanPerformance", s.scanPerformance)
    Field("candidateLatency", s.candidateLatency)
    Field("liquidityDiagnostics", s.liquidityDiagnostics)
    // The three rates over 30 minutes, 1 hour and 3 hours are printed as given, separated by
    // slashes.
    Field("executionDataInsufficient 30m/1h/3h", "${s.executionDataInsufficientRate30m} / ${s.executionDataInsufficientRate1h} / ${s.executionDataInsufficientRate3h}")
    Field("dataQuality", "${s.dataQualityStatus} ${s.dataQualityScore}")
    Field("androidAnalysisMode", s.androidAnalysisMode)
    Field("androidFullMarketAnalysis", s.androidFullMarketAnalysis)
}

@Composable
private fun AiSection(vm: MainViewModel, s: DashboardState) {
    Field("scalpingResearch", s.scalpingResearch)
    Field("entryTimingResearch", s.entryTimingResearch)
    // Model version with a v prefix, its source, and the time since the last model update.
    Field("aiModel", "v${s.aiModelVersion} ${s.aiModelSource} · ${holdingDuration(s.lastAiModelUpdateAt)}")
    Field("aiOta", "${s.aiOtaStatus} ${s.aiOtaMessage}")
    Field("aiSamples", "${s.aiTrainingSampleCount} / ${s.aiResolvedSampleCount}")
    Field("aiRetrain", "${s.aiRetrainStatus} ${s.aiRetrainMessage} · gen ${s.aiLocalGeneration} · ${holdingDuration(s.lastAiLocalRetrainAt)}")
    Field("recentModelVersions", s.recentModelVersions.joinToString(" · "))
    // Both learning actions fire on a single tap; this screen adds no confirmation step.
    Action("재학습", ForceRetrainAction(vm))
    Action("AI 학습 초기화", vm::resetAiLearning)
    Field("aiBrainStatus", s.aiBrainStatus)
    Field("aiBrain", "${s.aiBrainLatencyMs}ms · ${holdingDuration(s.aiBrainLastDecisionAt)} · ${s.aiBrainModelVersion} · WS ${s.aiBrainBithumbWs} · micro ${s.aiBrainMicroBufferReady} · ${s.aiBrainLocalFallback}")
    Field("lastRemoteDecision", "${s.lastRemoteDecisionId} ${s.lastRemoteDecisionSummary}")
    Field("hetznerLearningStatus", s.hetznerLearningStatus)
    Field("hetznerBrainState", s.hetznerBrainState)
    Field("hetznerActiveModel", "${s.hetznerActiveModel} ${s.hetznerActiveModelHash}")
    Field("hetznerLastLearningAt", holdingDuration(s.hetznerLastLearningAt))
    Field("hetznerSamples", "${s.hetznerSamplesTotal} (+${s.hetznerSamplesSinceLearning})")
    Field("hetznerChallengerVersion", s.hetznerChallengerVersion)
    Field("hetznerShadowStatus", s.hetznerShadowStatus)
    Field("hetznerLearningHealth", s.hetznerLearningHealth)
    Field("hetznerRecentLearning", "${s.hetznerRecentLearningBadge} · ${s.hetznerRecentLearningStatus} · ${s.hetznerRecentLearningProblem} · ${s.hetznerRecentLearningHypothesis} · ${s.hetznerRecentLearningCandidate}")
    Field("hetznerLearningProofSource", s.hetznerLearningProofSource)
    Field("hetznerModelStatus", s.hetznerModelStatus)
    Field("hetznerProductionEvidence", s.hetznerProductionEvidence)
    Field("hetznerReal samples/shadow/cycles", "${s.hetznerRealSampleCount}/${s.hetznerRealShadowSampleCount}/${s.hetznerRealCycleCount}")
    Field("hetznerIsLearning/IsImproving", "${s.hetznerIsLearning}/${s.hetznerIsImproving}")
    Field("hetznerLayer2Status", s.hetznerLayer2Status)
    Field("hetznerOosStatus", s.hetznerOosStatus)
    Field("hetznerPredictionChangeRate", s.hetznerPredictionChangeRate)
    // continuousLearning is read without a null check, so its type here is non-null.
    Field("continuousLearning", s.continuousLearning.let { "${it.stage} · ${it.modelStatus} · ${it.statusMessage}" })
    Field("learningAssetContinuity", s.learningAssetContinuity)
}

@Composable
private fun DerivativesSection(s: DashboardState) {
    Field("globalDerivativesMarketState", s.globalDerivativesMarketState)
    Field("derivatives supported/unsupported/unavailable", "${s.derivativesSupportedCount}/${s.derivativesUnsupportedCount}/${s.derivativesUnavailableCount}")
    s.globalDerivatives.forEach { Field("globalDerivatives", it) }
}

@Composable
private fun RegimeSection(s: DashboardState) {
    // confidence is scaled by 100 before pct, so a fraction of 0.72 shows as 72.00%.
    Field("currentRegime", s.currentRegime.let { "${it.regime} · ${pct(it.confidence * 100)} · ${it.volatilityLevel}" })
    // The score is truncated to an integer, and the reasons are joined with commas.
    Field("marketHealth", s.marketHealth.let { "${it.level} ${it.score.toInt()} · ${it.reasons.joinToString()}" })
    Field("regimeSelector", s.regimeSelector)
    // A null strategy set shows the placeholder. Its per-regime accuracy entries go through
    // AdaptiveRegimeLabelFormatter, as do the calibration entries on the next row.
    Field("regimeStrategySet", s.regimeStrategySet?.let { "${it.accuracy.message} · ${it.accuracy.byRegime.entries.joinToString(transform = AdaptiveRegimeLabelFormatter)}" })
    Field("confidenceCalibration", s.confidenceCalibration.entries.joinToString(transform = AdaptiveRegimeLabelFormatter))
    Field("regimePerformance", s.regimePerformance.joinToString(" · "))
    Field("recentRegimeTransitions", s.recentRegimeTransitions.joinToString(" · "))
    Field("crashProtectionEngaged", s.crashProtectionEngaged)
    Field("cooldown", "${s.cooldownActive} · ${holdingDuration(s.cooldownUntil)}")
    Field("crashHistory", s.crashHistory.joinToString(" · "))
    Field("sessionQuality", s.sessionQuality)
    s.anomalies.forEach { Field("anomaly", it) }
}

@Composable
private fun RiskSection(vm: MainViewModel, s: DashboardState) {
    Field("newsResearch", s.newsResearch.let { "${it.engineStatus} · ${it.risk.level} ${it.risk.message} · ${it.lastMessage} · ${holdingDuration(it.lastCheckAt)}" })
    // Each recent news event gets its own row under the summary.
    s.newsResearch.recentEvents.forEach { Field("news", it) }
    Field("dailyLossLocked", s.dailyLossLocked)
    Field("consecutiveLoss", "${s.consecutiveLossCount} · locked ${s.consecutiveLossLocked}")
    Action("연속 손실 잠금 해제", vm::resetConsecutiveLossLock)
    // A null reason prints nothing here rather than the placeholder.
    Field("killSwitch", "${s.killSwitchEngaged} ${s.killSwitchReason ?: ""}")
    // The reason box starts empty and needs text: an entry that is blank after trimming sends
    // nothing. The text stays in the box after engaging.
    InputField("킬 스위치 사유", "", "킬 스위치", { it.takeIf(String::isNotEmpty) }, vm::engageKillSwitch)
    Action("킬 스위치 해제", vm::resetKillSwitch)
    // The level gets an L prefix, so level 2 reads L2.
    Field("profitProtection", s.profitProtection.let { "${it.state} L${it.level} · ${pct(it.dailyReturnPercent)} · ${it.reason}" })
    Field("profitVelocity", s.profitVelocity)
    Field("paperRisk", s.paperRisk?.let { "${it.state} · ${it.reason}" })
    Field("portfolioHeat", s.portfolioHeat.let { "${it.level} · ${pct(it.totalOpenRiskPercent)} · ${it.clusterName}" })
    Field("portfolioCapacity", s.portfolioCapacity?.detail)
    Field("tailRisk", s.tailRisk?.let { "${it.level} ${it.score} · ${it.reason}" })
    Field("capitalGrowth", s.capitalGrowth)
    Field("capitalStrategyAllocations", s.capitalStrategyAllocations.joinToString(" · "))
    Field("activeRecommendation", s.activeRecommendation)
    Field("recommendationHistory", s.recommendationHistory.joinToString(" · "))
}

@Composable
private fun ResearchSection(s: DashboardState) {
    Field("opportunityDecisions", s.opportunityDecisions.joinToString(" · "))
    Field("postEntryQuality", s.postEntryQuality)
    Field("shadowPortfolios", s.shadowPortfolios.joinToString(" · "))
    Field("missedOpportunityStats", s.missedOpportunityStats)
    Field("championChallenger", s.championChallenger)
    Field("counterfactualCapital", s.counterfactualCapital)
    Field("exitQualityStats", s.exitQualityStats)
    Field("lossRootCauseSummary", s.lossRootCauseSummary)
    Field("counterfactualExitSummaries", s.counterfactualExitSummaries.joinToString(" · "))
    Field("exitChampionChallenger", s.exitChampionChallenger)
    Field("smartReentryResearch", s.smartReentryResearch)
    Field("smartReentryStates", s.smartReentryStates.joinToString(" · "))
    Field("paperLossAutopsy", s.paperLossAutopsy.topCauses.joinToString(transform = LossCauseLabel))
    // A cause with no KRW amount shows 0원.
    Field("serverPaperTopLossCauses", s.serverPaperTopLossCauses.joinToString { "${it.cause} ${won(it.krw ?: 0.0)}" })
    Field("tradingCostLedger", s.tradingCostLedger.let { "${it.status} · 수수료 ${won(it.totalFeesKrw)} · 순손익 ${won(it.netPnlKrw)} · ${it.warning}" })
}

@Composable
private fun OtherSection(vm: MainViewModel, s: DashboardState) {
    Field("strategy", "v${s.strategyVersion} · ${s.otaStatus} ${s.otaMessage} · ${holdingDuration(s.lastStrategyUpdateAt)}")
    Action("OTA 확인", vm::checkOta)
    Field("serverStatusLabel", s.serverStatusLabel)
    Field("serverDashboardAgeMs", s.serverDashboardAgeMs)
    Field("serverFast/DeepScanCount", "${s.serverFastScanCount}/${s.serverDeepScanCount}")
    Field("bithumbBrainStatus", s.bithumbBrainStatus)
    Field("upbitBrainStatus", s.upbitBrainStatus)
    Field("upbit markets/micro", "${s.upbitMarketCount}/${s.upbitMicroReady}")
    // Read once when the section first composes, and refreshed only by the save button below, not
    // by state changes.
    var keysSaved by remember { mutableStateOf(vm.hasKeys()) }
    // The typed keys live only in this composition's memory and are not cleared after saving.
    var access by remember { mutableStateOf("") }
    var secret by remember { mutableStateOf("") }
    Field("Bithumb API 키 저장됨", keysSaved)
    OutlinedTextField(access, { access = it }, label = { Text("Access key") })
    // Only the secret is masked on screen; the access key shows as typed.
    OutlinedTextField(secret, { secret = it }, label = { Text("Secret key") }, visualTransformation = PasswordVisualTransformation())
    // The saved flag is read back from the view model after the save rather than assumed true.
    Action("API 키 저장") { vm.saveKeys(access, secret); keysSaved = vm.hasKeys() }
    // Holds the masked form of the token, or null (shown as the placeholder) when none is stored;
    // it is re-read after each save.
    var tokenMasked by remember { mutableStateOf(if (vm.hasTradingAiToken()) vm.tradingAiTokenMasked() else null) }
    Field("Trading AI token", tokenMasked)
    // The identity parse accepts any trimmed text, so this field has no format check of its own.
    InputField("Trading AI token", "", "토큰 저장", { it }) {
        vm.saveTradingAiToken(it)
        tokenMasked = if (vm.hasTradingAiToken()) vm.tradingAiTokenMasked() else null
    }
    // Each control below shows the current setting and sends edits through its view-model updater.
    // The fields reset to whatever the state holds once it changes.
    val t = s.settings
    SwitchField("재부팅 후 자동매매 재개", t.autoResumeAfterBoot, vm::setAutoResumeAfterBoot)
    NumberField("Paper 초기자금", t.paperInitialKrw, vm::updatePaperInitialKrw)
    NumberField("Score 기준", t.scoreThreshold, vm::updateScoreThreshold)
    IntField("연속 손실 한도", t.maxConsecutiveLosses, vm::updateMaxConsecutiveLosses)
    SwitchField("동적 투자비중", t.dynamicAllocationEnabled, vm::setDynamicAllocation)
    IntField("급락 쿨다운 시간(분)", t.crashCooldownMinutes, vm::updateCrashCooldownMinutes)
    NumberField("최소 24시간 거래대금", t.min24hTradePrice, vm::updateLiquidityFloor)
    // A fraction from 0 to 1, as the label says, not a percentage.
    NumberField("유동성 상대 기준(0~1)", t.liquidityPercentileThreshold, vm::updateLiquidityPercentile)
    SwitchField("동적 유동성 필터", t.dynamicLiquidityEnabled, vm::setDynamicLiquidity)
    SwitchField("국면 전략 세트", t.regimeStrategySetsEnabled, vm::setRegimeStrategySetsEnabled)
    SwitchField("국면 전략 세트 Paper 자동적용", t.regimeStrategySetsPaperApplyEnabled, vm::setRegimeStrategySetsPaperApply)
    SwitchField("Remote AI", t.remoteAiEnabled, vm::setRemoteAiEnabled)
    SwitchField("SERVER PRIMARY(PAPER)", t.remoteAiPrimary, vm::setRemoteAiPrimary)
    SwitchField("Remote Learning", t.remoteLearningEnabled, vm::setRemoteLearningEnabled)
    IntField("Local Shadow 간격(분)", t.localShadowIntervalMinutes, vm::updateLocalShadowIntervalMinutes)
    IntField("손절 쿨다운(분)", t.stopLossCooldownMinutes, vm::updateStopLossCooldown)
    IntField("Trailing 손절 쿨다운(분)", t.trailingStopCooldownMinutes, vm::updateTrailingCooldown)
    // One Text per log line. In the repository's state the newest line comes first and the list is
    // capped at 300.
    s.logs.forEach { Text(it) }
}
