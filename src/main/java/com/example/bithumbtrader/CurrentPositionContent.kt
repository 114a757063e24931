/*
 * Renders one held position as a composable block over a ColumnScope, showing the market, entry
 * and current price, quantity and KRW amounts, colored profit or loss, stop and take-profit
 * levels, trailing status, holding time and strategy scores. Every figure except those read from
 * position and signal arrives precomputed through the constructor. This class only formats values
 * with priceKrw, won, pct and holdingDuration and lays them out.
 */
package com.example.bithumbtrader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale

/**
 * Nothing here derives pnl, pnlRate or currentValue from position, so callers must pass values
 * that agree with each other and with currentPrice.
 */
class CurrentPositionContent(
    private val position: PositionEntity,
    private val buyAmount: Double,
    private val currentValue: Double,
    private val pnl: Double,
    private val pnlRate: Double,
    private val stopPrice: Double,
    private val takePrice: Double,
    private val currentPrice: Double,
    private val signal: StrategySignalModel?
) :
    @Composable ((ColumnScope) -> Unit) {
    @Composable
    override fun invoke(scope: ColumnScope) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                Text(position.market, fontWeight = FontWeight.Bold)
                Text("HELD", color = Color(0xFF0B5CAD), fontWeight = FontWeight.Bold)
            }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) { Text("매수가 ${priceKrw(position.avgPrice)}", fontWeight = FontWeight.SemiBold); Text("현재가 ${priceKrw(currentPrice)}", fontWeight = FontWeight.SemiBold) }
            // Quantity is formatted with eight decimals under the Korean locale, so 0.5 shows as
            // 0.50000000.
            Text("수량 ${"%.8f".format(Locale.KOREA, position.quantity)} · 매수금액 ${won(buyAmount)} · 평가금액 ${won(currentValue)}")
            // A pnl of exactly zero counts as a gain and is drawn green; only negative values turn
            // red.
            Text("손익 ${won(pnl)} (${pct(pnlRate)})", color = if (pnl >= 0) Color(0xFF0B7A32) else Color(0xFFB00020), fontWeight = FontWeight.Bold)
            Text("최고가 ${priceKrw(position.highestPrice)} · Stop ${priceKrw(stopPrice)} · Take Profit ${priceKrw(takePrice)}")
            // A price at or above the recorded high means the trailing high was just refreshed
            Text("Trailing ${if (currentPrice >= position.highestPrice) "고점 갱신" else "추적 중"} · 보유시간 ${holdingDuration(position.openedAt)}")
            // A missing signal or a null score shows "-". toInt truncates toward zero, so 72.9
            // shows 72.
            Text("Entry Score ${signal?.score?.toInt() ?: "-"} · AI ${signal?.aiScore?.toInt() ?: "-"} · Execution ${signal?.scalpExecutionScore?.toInt() ?: "-"}", color = Color(0xFF64748B))
        }
    }
}
