package com.example.bithumbtrader

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.update

/**
 * The paper account and the risk controls of the dashboard: paper reset, the consecutive-loss lock
 * and the kill switch, which RiskManager.canBuy reads from the state.
 */
suspend fun TradingRepository.resetPaperAccount(initialKrw: Double) {
    // Only PAPER rows go; LIVE trades, orders and positions stay.
    dao.clearPaperTrades()
    dao.clearPaperOrders()
    dao.clearPaperPositions()
    updateSettings(settings.copy(paperInitialKrw = initialKrw))
    val cash = settings.paperInitialKrw
    // The dashboard shows the account of the mode: in LIVE its figures and locks stay as they are.
    if (settings.mode == TradeMode.PAPER) {
        _state.update {
            it.copy(
                totalValue = cash, krwBalance = cash, coinValue = 0.0, holdingCount = 0,
                todayPnl = 0.0, todayPnlRate = 0.0, cumulativePnl = 0.0, cumulativePnlRate = 0.0,
                realizedPnl = 0.0, unrealizedPnl = 0.0,
                consecutiveLossCount = 0, consecutiveLossLocked = false, dailyLossLocked = false
            )
        }
        // Today restarts from the new cash, or the next pass would count the reset as today's gain or loss.
        dao.upsertDaily(DailyPerformanceEntity(SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(Date()), cash, cash, 0.0, 0.0))
        resetRiskPeaks()
    }
    log("PAPER 계좌 초기화: ${cash.toLong()} KRW")
}

suspend fun TradingRepository.resetConsecutiveLossLock() {
    _state.update { it.copy(consecutiveLossCount = 0, consecutiveLossLocked = false) }
    log("연속 손실 잠금 해제")
}

suspend fun TradingRepository.engageKillSwitch(reason: String) {
    _state.update { it.copy(killSwitchEngaged = true, killSwitchReason = reason) }
    log("KILL SWITCH ON: $reason", "WARN")
}

suspend fun TradingRepository.resetKillSwitch() {
    _state.update { it.copy(killSwitchEngaged = false, killSwitchReason = null) }
    log("KILL SWITCH OFF")
}
