/*
 * Holds one market's trading candidate as an immutable record. Only the market, score and reason
 * are required. Every other property has a default, so those three values alone build a complete
 * object. The defaults cover lifecycle status, AI, liquidity, risk, cost, entry timing,
 * micro-movement and derivatives results. Because it is a data class, later values are set with
 * copy(). copy() keeps the existing timestamp, signalId and predictionId unless they are passed,
 * while each new constructor call reads the clock again and creates two new random UUIDs.
 */
package com.example.bithumbtrader

import java.util.UUID

/**
 * Generated equals and hashCode include timestamp, signalId and predictionId, so two separately
 * built signals with the same market, score and reason are not equal unless those values are
 * passed in. Most numeric defaults are 0.0, and every Boolean defaults to false except
 * shortEdgeReliable, which is true. Some values start elsewhere: aiScore and microRsi at 50.0,
 * microOrderbookImbalance at 0.5, dataQualityScore at 100.0 and shortEdgeSafetyMargin at 1.0.
 * derivativesOiChange5m is the only nullable property and defaults to null, so readers must handle
 * the null case.
 */
data class StrategySignalModel(
    val market: String,
    val score: Double,
    val reason: String,
    
    // === 후보 라이프사이클 관리(Trace ID) ===
    val timestamp: Long = System.currentTimeMillis(),
    val signalId: String = UUID.randomUUID().toString(),
    val predictionId: String = UUID.randomUUID().toString(),
    
    // === [Risk Filter 및 라이프사이클 트래킹 결과] ===
    val currentPrice: Double = 0.0, // 자금관리 시 기준 가격
    val estimatedInvestment: Double = 0.0, // 이 종목에 대해 예상되는 투자금
    val investmentRatio: Double = 0.0, // 전체 자산 대비 투자 비율
    val expectedStopPrice: Double = 0.0, // 예상 손절가
    val expectedTakeProfitPrice: Double = 0.0, // 예상 익절가
    val status: CandidateStatus = CandidateStatus.WATCHING,
    val failureReason: String = "",
    val aiScore: Double = 50.0,       // AI 모델 산출 점수
    val aiLabel: String = "AI 대기",
    val aiFeatures: List<Double> = emptyList(), // 모델 입력 피처 보관

    // === 지표 상세 ===
    val momentumPercent: Double = 0.0,
    val volatilityPercent: Double = 0.0,
    val volumeChangePercent: Double = 0.0,
    val actual24hTradeValueKrw: Double = 0.0,
    val required24hTradeValueKrw: Double = 0.0,
    val liquidityRank: Int = 0,
    val liquidityTotal: Int = 0,
    val liquidityPercentile: Double = 0.0,
    val liquidityPassed: Boolean = false,
    val decisionPipeline: String = "STRATEGY → AI → LIQUIDITY → RISK → EXECUTION",
    val grossExpectedEdge: Double = 0.0,
    val expectedExecutionCost: Double = 0.0,
    val netExpectedEdge: Double = 0.0,
    val netEdgePassed: Boolean = false,
    val depthWeightedFillPrice: Double = 0.0,
    val expectedSlippagePercent: Double = 0.0,
    val expectedMarketImpactPercent: Double = 0.0,

    // === 데이터 신선도, 측정 온전성, 진입 타이밍 ===
    val dataQualityScore: Double = 100.0,
    val dataQualityStatus: String = "GOOD",
    val entryTimingScore: Double = 50.0,
    val chaseEntryScore: Double = 0.0,
    val entryTimingState: String = "NORMAL",
    val pullbackState: String = "NONE",
    val breakoutRetestState: String = "NONE",
    val overextensionAtr: Double = 0.0,
    val overextensionScore: Double = 0.0,
    val parabolicMove: Boolean = false,
    val momentumExhaustion: Boolean = false,
    val volumeClimax: Boolean = false,
    val scoreVelocityPerMinute: Double = 0.0,
    val signalLagMs: Long = 0L,
    val priceMoveStartTime: Long = 0L,
    val scoreCrossTime: Long = 0L,
    val preEntry1mReturn: Double = 0.0,
    val preEntry3mReturn: Double = 0.0,
    val preEntry5mReturn: Double = 0.0,
    val preEntry10mReturn: Double = 0.0,
    val preEntry15mReturn: Double = 0.0,
    val entryAtrPercent: Double = 0.0,
    val entryQualityClassification: String = "GOOD",

    // === 단기 체결 적합도 분석 ===
    val scalpExecutionScore: Double = 0.0,
    val scalpExecutionConfidence: Double = 0.0,
    val scalpExecutionState: String = "AVOID",
    val scalpMarketState: String = "COOLDOWN",
    val microMomentumState: String = "UNKNOWN",
    val microVolatilityRegime: String = "CHAOTIC",
    val shortHorizonNetEdge: Double = 0.0,
    val recommendedScalpHorizonSeconds: Int = 0,
    val scalpReasonCodes: List<String> = emptyList(),
    val scalpEntryAllowed: Boolean = false,
    val scalpPriceMovedAway: Boolean = false,
    val scalpEntryWindowOpen: Boolean = false,

    // === 초단기 미시 수급 체결 엔진 ===
    val microReturn10s: Double = 0.0,
    val microReturn30s: Double = 0.0,
    val microReturn1m: Double = 0.0,
    val microReturn3m: Double = 0.0,
    val microReturn5m: Double = 0.0,
    val microVolume10s: Double = 0.0,
    val microVolume30s: Double = 0.0,
    val microVolume1m: Double = 0.0,
    val microVolumeAcceleration: Double = 0.0,
    val microSpreadPercent: Double = 0.0,
    val microOrderbookImbalance: Double = 0.5,
    val microDepthChangePercent: Double = 0.0,
    val microMomentum: Double = 0.0,
    val microMomentumSlope: Double = 0.0,
    val microMomentumAcceleration: Double = 0.0,
    val microRsi: Double = 50.0,
    val microEmaDistancePercent: Double = 0.0,
    val microBreakoutDistancePercent: Double = 0.0,

    // === 전지구적 단기 파생상품·포지셔닝 엔진 ===
    val derivativesSupportStatus: String = "TEMP_UNAVAILABLE",
    val derivativesProviderStatus: String = "UNAVAILABLE",
    val derivativesFreshness: String = "STALE",
    val derivativesSentiment: Double = 50.0,
    val derivativesRisk: Double = 50.0,
    val derivativesOiChange5m: Double? = null,
    val derivativesFundingState: String = "NEUTRAL",
    val derivativesPositioningState: String = "DATA_UNAVAILABLE",
    val shortSqueezeScore: Double = 0.0,
    val longSqueezeRisk: Double = 0.0,
    val spotFuturesDivergence: String = "NONE",
    val globalLeadState: String = "NO_CLEAR_LEAD",
    val derivativesConfidence: Double = 0.0,
    val globalMoveConfirmed: Boolean = false,
    val derivativesReasonCodes: List<String> = emptyList(),

    // === 단기 비용 게이트 및 진입 타이밍 엔진 ===
    val shortEdgeGrossMovePercent: Double = 0.0,
    val shortEdgeFeePercent: Double = 0.0,
    val shortEdgeSpreadPercent: Double = 0.0,
    val shortEdgeSlippagePercent: Double = 0.0,
    val shortEdgeImpactPercent: Double = 0.0,
    val shortEdgeSafetyMargin: Double = 1.0,
    val shortEdgeCostBreakdownText: String = "",
    val horizonConflict: String = "NONE",
    val entryDecisionSummary: String = "",
    // === 진입 긴급도 및 실행 데이터 요약 ===
    val entryUrgencyClass: String = "INSUFFICIENT_DATA",
    val liquidityReady: Boolean = false,
    val candleSignalType: String = "INSUFFICIENT_DATA",
    val executionDataStatus: String = "GOOD",
    val executionDataGaps: List<String> = emptyList(),
    val shortEdgeReliable: Boolean = true,
    val microSampleCount: Int = 0,

    // === 비용 차감 후 순이익 분석 ===
    val expectedGrossProfitKrw: Double = 0.0,
    val expectedRoundTripCostKrw: Double = 0.0,
    val expectedRoundTripCostPercent: Double = 0.0,
    val expectedNetProfitKrw: Double = 0.0,
    val expectedNetProfitPercent: Double = 0.0,
    val costToGrossProfitRatio: Double = 0.0,
    val costCoverageMultiple: Double = 0.0,
    val breakEvenPrice: Double = 0.0,
    val netProfitAfterCostPassed: Boolean = false,
    val netProfitAfterCostReason: String = ""
)
