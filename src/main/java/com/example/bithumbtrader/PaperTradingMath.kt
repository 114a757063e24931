package com.example.bithumbtrader

/**
 * 모의매매 엔진 전용 수학 유틸리티 모음.
 */
object PaperTradingMath {

    /**
     * 이전 최고가와 현재 가격 중 더 높은 값을 반환합니다.
     * 현재 가격이 유효하지 않거나 0 이하이면 이전 최고가를 유지합니다.
     */
    fun highestPrice(previous: Double, current: Double): Double =
        if (!current.isFinite() || current <= 0.0) previous else maxOf(previous, current)

    /**
     * 수수료와 슬리피지가 반영된 모의 매수 체결 계산.
     *
     * 체결가는 시장가보다 비싸지며 (+ 슬리피지) 수수료는 투입 원금에서 차감됩니다.
     */
    fun buyFill(
        krwAmount: Double,
        marketPrice: Double,
        feeRate: Double,
        slippageRate: Double
    ): PaperFill? {
        // NaN or infinite inputs return null, so callers never receive a NaN fill.
        if (!krwAmount.isFinite() || !marketPrice.isFinite()) return null
        if (krwAmount <= 0.0 || marketPrice <= 0.0) return null

        // 모의 체결은 슬리피지를 항상 불리한 방향으로 적용한다.
        // 매수는 더 높은 체결가, 매도는 더 낮은 실수령으로 처리한다.
        val fillPrice = marketPrice * (1.0 + slippageRate.coerceAtLeast(0.0))
        // The fee comes out of krwAmount, so only the remainder buys coins.
        val fee = krwAmount * feeRate.coerceAtLeast(0.0)
        // Example: 100,000 KRW at 50,000 with fee 0.0005 and slippage 0.001 gives fillPrice
        // 50,050, fee 50, and qty 99,950 / 50,050 ≈ 1.997.
        val coinQty = (krwAmount - fee) / fillPrice
        // A feeRate of 1.0 or more leaves nothing to buy, so the result is null.
        if (!coinQty.isFinite() || coinQty <= 0.0) return null

        // The notional excludes the fee, so notional plus fee equals krwAmount.
        return PaperFill(
            coinQty,
            coinQty * fillPrice,
            fee,
            fillPrice
        )
    }

    /**
     * 수수료와 슬리피지가 반영된 모의 매도 체결 계산.
     *
     * 체결가는 시장가보다 낮아지며 (- 슬리피지) 수수료는 총 매도금액 기준으로 계산합니다.
     */
    fun sellFill(
        quantity: Double,
        marketPrice: Double,
        feeRate: Double,
        slippageRate: Double
    ): PaperFill? {
        if (!quantity.isFinite() || !marketPrice.isFinite()) return null
        if (quantity <= 0.0 || marketPrice <= 0.0) return null

        // 모의 체결은 슬리피지를 항상 불리한 방향으로 적용한다.
        // 매수는 더 높은 체결가, 매도는 더 낮은 실수령으로 처리한다.
        val fillPrice = marketPrice * (1.0 - slippageRate.coerceAtLeast(0.0))
        val grossKrw = quantity * fillPrice
        val fee = grossKrw * feeRate.coerceAtLeast(0.0)
        // grossKrw is returned before the fee; net proceeds are grossKrw minus fee.
        return PaperFill(
            quantity,
            grossKrw,
            fee,
            fillPrice
        )
    }

    /**
     * 경제적 지출 원금(cash out of pocket) 역산.
     * 투입 원금 = (평단가 × 코인 수) / (1.0 - 수수료율)
     */
    fun buyCashSpent(
        quantity: Double,
        avgBuyPrice: Double,
        feeRate: Double
    ): Double {
        val notional = quantity * avgBuyPrice
        // feeRate는 0..0.5로 클램프되므로 0 나눔이 발생하지 않음
        val clamped = feeRate.coerceIn(0.0, 0.5)  // 최대 50% 수수료로 클램프
        // Example: 1 coin at 50,000 with fee 0.0005 gives 50,000 / 0.9995 ≈ 50,025.01. A rate
        // above 0.5 is treated as 0.5.
        return if (clamped >= 1.0) notional else notional / (1.0 - clamped)
    }

    /**
     * 경제적 실현손익(Net PnL) 계산.
     * 경제적 실현손익 = 실현 총수익 - 매도 수수료 - 매수 투입 원금
     */
    fun economicRealizedPnl(
        quantity: Double,
        avgBuyPrice: Double,
        sellGrossAmount: Double,
        sellFee: Double,
        feeRate: Double,
        buyCashSpentOverride: Double? = null
    ): Double {
        // 1. 장부에 기록된 실제 체결 원금(Actual Cash Spent)이 유효하면 최우선 사용
        // 2. 없거나 유효하지 않은 경우에만 수수료로 역산
        val cashIn = buyCashSpentOverride?.takeIf { it.isFinite() && it > 0.0 }
            ?: buyCashSpent(quantity, avgBuyPrice, feeRate)

        // Negative when sale proceeds after fee fall short of the cash put in.
        return sellGrossAmount - sellFee - cashIn
    }
}
