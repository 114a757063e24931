/*
 * Simulates market orders against an orderbook snapshot. walkBuy spends a KRW budget across asks,
 * cheapest first, and walkSell sells a coin quantity across bids, highest first. Both first drop
 * levels whose price or size is non-finite or not positive. If no usable level is left, or the
 * input amount is not positive, they return a fixed-slippage estimate instead of walking the book.
 * Otherwise they report the average fill price, fee, slippage, spread, impact, depth consumed and
 * a fill status in a DepthWalkResult, and the object keeps no state between calls.
 */
package com.example.bithumbtrader

import kotlin.math.max

object OrderbookDepthEngine {
    /**
     * In the fallback branch the fee is taken out of the budget before the quantity is computed.
     * In the walk, the whole budget buys coins and the fee is only reported, as gross spend times
     * feeRate.
     */
    fun walkBuy(
        levels: List<OrderbookLevel>,
        krwTargetAmount: Double,
        decisionPrice: Double,
        feeRate: Double = 0.0025,
        defaultSlippageRate: Double = 0.001
    ): DepthWalkResult {
        val sortedAsks = levels.filter { it.price.isFinite() && it.price > 0.0 && it.size.isFinite() && it.size > 0.0 }.sortedBy { it.price }
        // The decision price falls back to the best ask, and then to 1.0 when there are no usable
        // asks either, so later divisions never see zero.
        val fallbackDecisionPrice = if (decisionPrice.isFinite() && decisionPrice > 0.0) decisionPrice else sortedAsks.firstOrNull()?.price ?: 1.0
        val displayedBestAsk = sortedAsks.firstOrNull()?.price ?: fallbackDecisionPrice

        // Example with no asks, target 10000, decision 100 and the default rates: avg 100.1, fee
        // 25, qty 9975 / 100.1 ≈ 99.65, and status INSUFFICIENT_DEPTH although filledAmountKrw
        // still reports the full target. A non-positive target with asks present gives FULL_FILL
        // with qty clamped to 0.
        if (sortedAsks.isEmpty() || krwTargetAmount <= 0.0) {
            val fallbackAvgPrice = fallbackDecisionPrice * (1.0 + defaultSlippageRate)
            val fallbackFee = krwTargetAmount * feeRate
            val fallbackQty = ((krwTargetAmount - fallbackFee) / fallbackAvgPrice).coerceAtLeast(0.0)
            return DepthWalkResult(
                unfilledQuantity = 0.0,
                status = if (sortedAsks.isEmpty()) ExecutionDepthStatus.INSUFFICIENT_DEPTH else ExecutionDepthStatus.FULL_FILL,
                decisionPrice = fallbackDecisionPrice,
                quotedBestPrice = displayedBestAsk,
                weightedAverageFillPrice = fallbackAvgPrice,
                filledQuantity = fallbackQty,
                filledAmountKrw = krwTargetAmount,
                feeKrw = fallbackFee,
                slippagePercent = defaultSlippageRate * 100.0,
                spreadPercent = 0.0,
                marketImpactPercent = 0.0,
                liquidityConsumedPercent = 100.0,
                executionCostPercent = (feeRate + defaultSlippageRate) * 100.0
            )
        }

        var remainingKrw = krwTargetAmount
        var totalQty = 0.0
        var totalGrossSpent = 0.0
        var maxKrwAvailable = 0.0

        // Total KRW value of every ask, used later as the denominator for
        // liquidityConsumedPercent.
        for (ask in sortedAsks) {
            maxKrwAvailable += ask.price * ask.size
        }

        for (ask in sortedAsks) {
            val levelMaxKrw = ask.price * ask.size
            // Example with asks 100×5 (500 KRW) and 101×10 and a target of 800: the first level is
            // taken whole (qty 5, 300 left), then 300 / 101 ≈ 2.970 from the second, so gross is
            // 800 and qty ≈ 7.970.
            if (remainingKrw <= levelMaxKrw) {
                val qtyInLevel = remainingKrw / ask.price
                totalQty += qtyInLevel
                totalGrossSpent += remainingKrw
                remainingKrw = 0.0
                break
            } else {
                totalQty += ask.size
                totalGrossSpent += levelMaxKrw
                remainingKrw -= levelMaxKrw
            }
        }

        // Example continued: 800 / 7.970 ≈ 100.38.
        val averageFillPrice = if (totalQty > 0.0) totalGrossSpent / totalQty else displayedBestAsk
        val feeKrw = totalGrossSpent * feeRate
        // Example continued: 100.38 / 100 − 1 ≈ 0.376%.
        val slippagePercent = if (displayedBestAsk > 0.0) ((averageFillPrice / displayedBestAsk) - 1.0) * 100.0 else 0.0
        // Measures how far the best ask sits above the decision price; a negative value is floored
        // at zero in the result.
        val spreadPercent = if (fallbackDecisionPrice > 0.0) ((displayedBestAsk / fallbackDecisionPrice) - 1.0) * 100.0 else 0.0
        val worstAsk = if (sortedAsks.isNotEmpty()) sortedAsks.last().price else 0.0
        // Uses the same ratio as slippage; the worst ask only serves as a positive-price check
        // here.
        val marketImpactPercent = if (worstAsk > 0.0 && displayedBestAsk > 0.0) ((averageFillPrice / displayedBestAsk) - 1.0) * 100.0 else 0.0
        // Example continued: 800 / (500 + 1010) ≈ 52.98%.
        val usableDepthPercent = if (maxKrwAvailable > 0.0) (totalGrossSpent / maxKrwAvailable) * 100.0 else 100.0
        // Example continued: 0.25 + 0.376 + 0 ≈ 0.626%.
        val totalExecutionCostPercent = (feeRate * 100.0) + max(0.0, slippagePercent) + max(0.0, spreadPercent)

        // A budget larger than the whole book leaves remainingKrw above zero, which gives
        // PARTIAL_FILL.
        val status = if (remainingKrw <= 0.0) ExecutionDepthStatus.FULL_FILL
                     else if (totalQty > 0.0) ExecutionDepthStatus.PARTIAL_FILL
                     else ExecutionDepthStatus.INSUFFICIENT_DEPTH

        // unfilledQuantity converts the unspent KRW at the average fill price. All percent fields
        // are floored at zero.
        return DepthWalkResult(
            status = status,
            decisionPrice = fallbackDecisionPrice,
            quotedBestPrice = displayedBestAsk,
            weightedAverageFillPrice = averageFillPrice,
            filledQuantity = totalQty,
            unfilledQuantity = if (averageFillPrice > 0.0) remainingKrw / averageFillPrice else 0.0,
            filledAmountKrw = totalGrossSpent,
            feeKrw = feeKrw,
            slippagePercent = max(0.0, slippagePercent),
            spreadPercent = max(0.0, spreadPercent),
            marketImpactPercent = max(0.0, marketImpactPercent),
            liquidityConsumedPercent = usableDepthPercent.coerceIn(0.0, 100.0),
            executionCostPercent = totalExecutionCostPercent
        )
    }

    /**
     * Here the fallback keeps the full requested quantity, prices it at the decision price less
     * the default slippage, and charges the fee on that gross amount.
     */
    fun walkSell(
        levels: List<OrderbookLevel>,
        quantity: Double,
        decisionPrice: Double,
        feeRate: Double = 0.0025,
        defaultSlippageRate: Double = 0.001
    ): DepthWalkResult {
        // Descending sort puts the highest bid first, so the walk sells to the best buyers first.
        val sortedBids = levels.filter { it.price.isFinite() && it.price > 0.0 && it.size.isFinite() && it.size > 0.0 }.sortedByDescending { it.price }
        val fallbackDecisionPrice = if (decisionPrice.isFinite() && decisionPrice > 0.0) decisionPrice else sortedBids.firstOrNull()?.price ?: 1.0
        val displayedBestBid = sortedBids.firstOrNull()?.price ?: fallbackDecisionPrice

        // Example with no bids, quantity 2 and decision 100: avg 99.9, gross 199.8, fee ≈ 0.4995.
        if (sortedBids.isEmpty() || quantity <= 0.0) {
            val fallbackAvgPrice = fallbackDecisionPrice * (1.0 - defaultSlippageRate)
            val fallbackGross = quantity * fallbackAvgPrice
            val fallbackFee = fallbackGross * feeRate
            return DepthWalkResult(
                unfilledQuantity = 0.0,
                status = if (sortedBids.isEmpty()) ExecutionDepthStatus.INSUFFICIENT_DEPTH else ExecutionDepthStatus.FULL_FILL,
                decisionPrice = fallbackDecisionPrice,
                quotedBestPrice = displayedBestBid,
                weightedAverageFillPrice = fallbackAvgPrice,
                filledQuantity = quantity,
                filledAmountKrw = fallbackGross,
                feeKrw = fallbackFee,
                slippagePercent = defaultSlippageRate * 100.0,
                spreadPercent = 0.0,
                marketImpactPercent = 0.0,
                liquidityConsumedPercent = 100.0,
                executionCostPercent = (feeRate + defaultSlippageRate) * 100.0
            )
        }

        var remainingQty = quantity
        var totalQtyFilled = 0.0
        var totalGrossProceeds = 0.0
        var maxAvailableQty = 0.0
        // Total bid size in coins, the denominator for liquidityConsumedPercent.
        for (bid in sortedBids) {
            maxAvailableQty += bid.size
        }

        for (bid in sortedBids) {
            // Example with bids 100×1 and 99×3, selling 2: 1 fills at 100 and 1 at 99, so gross is
            // 199, avg 99.5, slippage 0.5% and consumed 2 / 4 = 50%.
            if (remainingQty <= bid.size) {
                totalQtyFilled += remainingQty
                totalGrossProceeds += remainingQty * bid.price
                remainingQty = 0.0
                break
            } else {
                totalQtyFilled += bid.size
                totalGrossProceeds += bid.size * bid.price
                remainingQty -= bid.size
            }
        }

        val averageFillPrice = if (totalQtyFilled > 0.0) totalGrossProceeds / totalQtyFilled else displayedBestBid
        val feeKrw = totalGrossProceeds * feeRate
        val slippagePercent = if (displayedBestBid > 0.0) ((1.0 - (averageFillPrice / displayedBestBid)) * 100.0) else 0.0
        // Measures how far the best bid sits below the decision price; a negative value is floored
        // at zero in the result.
        val spreadPercent = if (fallbackDecisionPrice > 0.0) ((1.0 - (displayedBestBid / fallbackDecisionPrice)) * 100.0) else 0.0
        // Impact is already floored here, so the result passes it through unchanged.
        val marketImpactPercent = if (displayedBestBid > 0.0) max(0.0, (1.0 - (averageFillPrice / displayedBestBid)) * 100.0) else 0.0
        val usableDepthPercent = if (maxAvailableQty > 0.0) (totalQtyFilled / maxAvailableQty) * 100.0 else 100.0
        val totalExecutionCostPercent = (feeRate * 100.0) + max(0.0, slippagePercent) + max(0.0, spreadPercent)

        val status = if (remainingQty <= 0.0) ExecutionDepthStatus.FULL_FILL
                     else if (totalQtyFilled > 0.0) ExecutionDepthStatus.PARTIAL_FILL
                     else ExecutionDepthStatus.INSUFFICIENT_DEPTH

        // unfilledQuantity is the leftover coin quantity itself, with no conversion through price.
        return DepthWalkResult(
            status = status,
            decisionPrice = fallbackDecisionPrice,
            quotedBestPrice = displayedBestBid,
            weightedAverageFillPrice = averageFillPrice,
            filledQuantity = totalQtyFilled,
            unfilledQuantity = remainingQty,
            filledAmountKrw = totalGrossProceeds,
            feeKrw = feeKrw,
            slippagePercent = max(0.0, slippagePercent),
            spreadPercent = max(0.0, spreadPercent),
            marketImpactPercent = marketImpactPercent,
            liquidityConsumedPercent = usableDepthPercent.coerceIn(0.0, 100.0),
            executionCostPercent = totalExecutionCostPercent
        )
    }
}
