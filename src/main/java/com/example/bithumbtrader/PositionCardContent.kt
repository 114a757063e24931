/*
 * Lays out the body of a server-side paper-trading position card as a padded column of text rows.
 * The caller supplies every price, amount and rate already computed; from the position itself only
 * the market name and the open timestamp are read.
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
 * Declared as a ColumnScope extension, so it can only be called from inside a Column.
 */
@Composable
fun ColumnScope.PositionCardContent(
    qty: Double,
    buyAmount: Double,
    currentValue: Double,
    pnl: Double,
    pnlRate: Double,
    highest: Double,
    stopPrice: Double,
    takePrice: Double,
    position: RemotePaperPosition,
    avg: Double,
    currentPrice: Double
) {
    Column(
        modifier = Modifier.padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // A null market renders as empty text, which keeps the SERVER label pushed to the
            // right edge.
            Text(position.market ?: "", fontWeight = FontWeight.Bold)
            Text("SERVER", color = Color(0xFF0F766E), fontWeight = FontWeight.Bold)
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text("매수가 ${priceKrw(avg)}", fontWeight = FontWeight.SemiBold)
            Text("현재가 ${priceKrw(currentPrice)}", fontWeight = FontWeight.SemiBold)
        }

        // Quantity always shows eight fraction digits, so 0.5 prints as 0.50000000.
        Text("수량 ${"%.8f".format(Locale.KOREA, qty)} · 매수금액 ${won(buyAmount)} · 평가금액 ${won(currentValue)}")
        // The colour test uses pnl, not pnlRate, and zero counts as a gain, so a break-even
        // position shows green.
        Text(
            "손익 ${won(pnl)} (${pct(pnlRate)})",
            color = if (pnl >= 0) Color(0xFF0B7A32) else Color(0xFFB00020),
            fontWeight = FontWeight.Bold
        )
        Text("최고가 ${priceKrw(highest)} · Stop ${priceKrw(stopPrice)} · Take Profit ${priceKrw(takePrice)}")
        // A missing open time is passed on as 0L instead of skipping the row.
        Text(
            "보유시간 ${holdingDuration(position.openedAt ?: 0L)} · 서버 미실현 그대로 표시",
            color = Color(0xFF64748B)
        )
    }
}
