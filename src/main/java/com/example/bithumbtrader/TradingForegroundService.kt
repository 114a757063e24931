/*
 * Runs a sticky foreground service that keeps two coroutine loops going on one IO scope: a scan
 * loop and a news loop. onStartCommand sends a stop action to stopTrading and anything else,
 * including a null intent from a sticky restart, to startTrading. Each scan pass takes a partial
 * wake lock, runs the OTA checks when their interval has passed, may switch settings to server
 * primary, scans, and refreshes notification 1. stopTrading and onDestroy cancel both jobs, stop
 * the market stream and release the lock.
 */
package com.example.bithumbtrader

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TradingForegroundService : LifecycleService() {
    companion object {
        const val ACTION_START = "start"
        const val ACTION_STOP = "stop"
        private const val CHANNEL = "trading"
        private const val NEWS_INTERVAL_MS = 10 * 60 * 1000L
        private const val OTA_INTERVAL_MS = 10 * 60 * 1000L
    }

    private var job: Job? = null
    private var newsJob: Job? = null
    /**
     * Starts at 0, so the first pass always meets the interval check, because the current time
     * minus 0 far exceeds 10 minutes.
     */
    private var lastOtaCheckAt = 0L

    private var wakeLock: PowerManager.WakeLock? = null


    override fun onCreate() {
        super.onCreate()
        createChannel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        when (intent?.action) {
            ACTION_STOP -> stopTrading()
            else -> startTrading()
        }
        // The system may restart the service with a null intent, which takes the else branch and
        // starts trading again.
        return START_STICKY
    }

    private fun startTrading() {
        // The notification is posted before the running check, so a repeated start still re-posts
        // it. The check then keeps a second pair of loops from launching, since the news job is
        // only launched past it.
        startForeground(1, notification("빗썸 자동매매 실행 중", "초기화 중"))
        val repo = (application as TraderApp).repository
        if (job?.isActive == true) return
        // With SupervisorJob, a failure in one loop does not cancel the other. Each start makes a
        // fresh scope, so stopping goes through the stored jobs.
        val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        job = scope.launch {
            repo.log("Foreground trading service started app=1.9.33")
            try {
                while (isActive) {
                    try {
                        acquireShortWakeLock()

                        if (System.currentTimeMillis() - lastOtaCheckAt >= OTA_INTERVAL_MS) {
                            repo.checkStrategyOta()
                            repo.checkAiModelOta()
                            // The time is stored only after both checks return. If either throws,
                            // the catch below runs instead and the next pass tries again.
                            lastOtaCheckAt = System.currentTimeMillis()
                        }
                        // Token saved while the service was already running: switch to SERVER PRIMARY
                        // and restore the server paper state.
                        val credentialStore = SecureCredentialStore(applicationContext)
                        val sStart = repo.state.value.settings
                        if (sStart.remoteAiEnabled && !sStart.remoteAiPrimary && credentialStore.hasTradingAiToken()) {
                            repo.updateSettings(sStart.copy(remoteAiPrimary = true))
                            repo.log("SERVER PRIMARY force-ON in service loop (token ready)")
                            runCatching { repo.restoreServerPaperOnAppStart("SERVICE_FORCE_PRIMARY") }
                            runCatching { repo.setServerPaperAuto(true) }
                        }
                        // Settings are read again so the mode reflects the switch just made above.
                        val s0 = repo.state.value.settings
                        val serverPrimaryMode = s0.remoteAiEnabled && s0.remoteAiPrimary
                        repo.scanOnce(!serverPrimaryMode)
                        val s = repo.state.value
                        // A blank mode becomes LOCAL_FULL_SCAN, which picks the default title and
                        // body below.
                        val mode = s.androidAnalysisMode.ifBlank { "LOCAL_FULL_SCAN" }
                        val title = when (mode) {
                            "SERVER_PRIMARY_VIEWER" -> "빗썸 SERVER PRIMARY"
                            "POSITION_SAFETY_ONLY" -> "빗썸 포지션 보호(서버 OFF)"
                            else -> "빗썸 자동매매 실행 중"
                        }
                        val body = when (mode) {
                            "SERVER_PRIMARY_VIEWER" -> "PAPER ${if (s.serverPaperAuto) "ON" else "OFF"} · 서버현금 ${s.serverPaperCash.toLong()} · pos ${s.serverPaperPositionCount}"
                            "POSITION_SAFETY_ONLY" -> "NEW BUY BLOCK · 포지션 보호 · 평가 ${s.totalValue.toLong()}원"
                            else -> "평가 ${s.totalValue.toLong()}원 / 오늘 ${s.todayPnl.toLong()}원 / 뉴스 ${s.newsResearch.engineStatus.name}"
                        }
                        getSystemService(NotificationManager::class.java)!!
                            .notify(1, notification(title, body))
                        delay(NoTradeDiagnostics.SCAN_INTERVAL_MS)
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        repo.reportEngineError(e.message ?: "알 수 없음")
                        // The lock stays held through this 10 s back-off, because it is only
                        // released after the try.
                        delay(10_000)
                    }

                    // The lock spans the whole pass, including the scan delay, and is released
                    // before the next pass acquires it again.
                    releaseWakeLock()
                }
            } catch (t: Throwable) {
                // Cancellation thrown from a delay lands here, releasing the lock before the job
                // finishes.
                releaseWakeLock()
                throw t
            }
        }
        newsJob = scope.launch {
            while (isActive) {
                val settings = repo.state.value.settings
                // In SERVER PRIMARY mode the news check is skipped on the device.
                val serverPrimaryNewsFreeze = settings.remoteAiEnabled && settings.remoteAiPrimary
                if (!serverPrimaryNewsFreeze) {
                    repo.checkNews()
                }
                delay(NEWS_INTERVAL_MS)
            }
        }
    }

    private fun stopTrading() {
        job?.cancel()
        newsJob?.cancel()
        // Nulling the jobs lets a later start launch fresh loops.
        job = null
        newsJob = null
        (application as TraderApp).repository.stopMarketStream()
        releaseWakeLock()
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    private fun acquireShortWakeLock() {
        val pm = getSystemService(PowerManager::class.java)!!
        // The same lock object is reused. It is acquired only when not held, and the 5-minute
        // timeout ends the hold even if no release runs.
        val lock = wakeLock ?: pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "BithumbTrader:scan"
        )
        if (!lock.isHeld) lock.acquire(5 * 60 * 1000L)
        wakeLock = lock
    }

    // The loop's cancellation and stopTrading may release together: one at a time, or the second
    // release of the same hold throws.
    @Synchronized
    private fun releaseWakeLock() {
        wakeLock?.let { lock ->
            if (lock.isHeld) lock.release()
        }
    }


    override fun onBind(intent: Intent): IBinder? = super.onBind(intent)

    private fun createChannel() {
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL, "자동매매", NotificationManager.IMPORTANCE_LOW)
        )
    }

    /**
     * Start and updates share id 1, so each update replaces the foreground notification in place.
     */
    private fun notification(title: String, text: String): Notification {
        return NotificationCompat.Builder(this, CHANNEL)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setOngoing(true)
            .build()
    }

    /**
     * Repeats the stop cleanup for when the system destroys the service without a stop action.
     */
    override fun onDestroy() {
        job?.cancel()
        newsJob?.cancel()
        (application as TraderApp).repository.stopMarketStream()
        releaseWakeLock()
        super.onDestroy()
    }
}
