package com.example.bithumbtrader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Resumes auto-trading after a reboot when the saved setting autoResumeAfterBoot is on, by starting
 * the trading service the way the Start button does.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != Intent.ACTION_BOOT_COMPLETED) return
        val app = context.applicationContext as TraderApp
        if (!app.repository.settings.autoResumeAfterBoot) return
        context.startForegroundService(
            Intent(context, TradingForegroundService::class.java).setAction(TradingForegroundService.ACTION_START)
        )
    }
}
