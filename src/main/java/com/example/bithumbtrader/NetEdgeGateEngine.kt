package com.example.bithumbtrader

object NetEdgeGateEngine {

    /**
     * historicalAccuracy is a 0–1 fraction. Example: score 90 with expected return at most 1.6
     * gives gross (90-70)*0.08 = 1.6; cost 0.5 and penalty 0.3 leave net 0.8, passing the 0.35
     * margin. Under 20 samples, confidence stays 50 and is not checked.
     */
    fun evaluate(
        signalScore: Double,
        expectedReturnPercent: Double,
        feePercent: Double,
        spreadPercent: Double,
        slippagePercent: Double,
        marketImpactPercent: Double,
        riskPenaltyPercent: Double,
        historicalAccuracy: Double,
        sampleCount: Int,
        minNetEdgeMargin: Double = 0.35
    ): NetEdgeDecision {

        // 1. 기본 기대 수익률 추정 (점수 기반 또는 직접 입력값)
        val gross = maxOf(expectedReturnPercent, (signalScore - 70.0) * 0.08)

        // 2. 예상 실거래 비용 계산
        val cost = feePercent + spreadPercent + slippagePercent + marketImpactPercent

        // 3. 순수익률 계산
        val net = gross - cost - riskPenaltyPercent

        // 4. 표본 수에 따른 신뢰도 (Confidence) 계산 (최소 20개 이상 데이터 필요)
        val confidence = if (sampleCount >= 20) (historicalAccuracy * 100.0).coerceIn(40.0, 95.0) else 50.0

        // 5. 게이트 통과 판정: 순수익이 마진 이상이며, 표본이 충분하면 신뢰도도 확보되어야 함
        val allowed = net >= minNetEdgeMargin && (sampleCount < 20 || confidence >= 55.0)

        // 6. 명확한 사유 라벨화 (Reason Label)
        val reason = when {
            // Order matters: negative net is reported first, and low confidence only once net
            // meets the margin.
            !allowed && net < 0.0 -> "HIGH_SCORE_BUT_NEGATIVE_NET_EDGE (순기대수익 ${"%.2f".format(net)}% < 0%, 예상비용 ${"%.2f".format(cost)}%)"
            !allowed && net < minNetEdgeMargin -> "REJECTED_NET_EDGE (순기대수익 ${"%.2f".format(net)}% < 최소 마진 ${"%.2f".format(minNetEdgeMargin)}%)"
            !allowed -> "LOW_CONFIDENCE_EDGE (신뢰도 ${confidence.toInt()}% 부족)"
            else -> "NET_EDGE_PASS (순기대수익 ${"%.2f".format(net)}%, 비용 ${"%.2f".format(cost)}%, 신뢰도 ${confidence.toInt()}%)"
        }

        return NetEdgeDecision(
            allowed = allowed,
            grossExpectedEdge = gross,
            expectedExecutionCost = cost,
            netExpectedEdge = net,
            confidence = confidence,
            sampleCount = sampleCount,
            reason = reason
        )
    }
}
