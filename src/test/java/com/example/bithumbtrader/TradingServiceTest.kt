package com.example.bithumbtrader

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.DeviceKeyStore
import com.example.bithumbtrader.stubs.ExchangeStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TradingServiceTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    private val exchange = ExchangeStandIn()

    @Before
    fun setUp() {
        DeviceKeyStore.install()
        Endpoints.override = exchange.start()
        app.repository.updateSettings(app.repository.settings.copy(remoteAiEnabled = false, remoteAiPrimary = false))
    }

    @After
    fun tearDown() {
        Endpoints.override = null
        exchange.close()
    }

    /**
     * Returns null when no notification with id 1 is posted. Otherwise it returns the title and
     * text from the notification's extras.
     */
    private fun notificationText(): Pair<String?, String?>? {
        val n = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1) ?: return null
        return n.extras.getString(NotificationCompat.EXTRA_TITLE) to n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)?.toString()
    }

    @Test
    fun startRunsALocalPassAndStopEndsTheLoopsAndTheStream() {
        val vm = MainViewModel(app)
        vm.start()
        val service = Robolectric.buildService(TradingForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 60_000
        // Polls every 50 ms, for at most 60 s, until the text has the prefix asserted below.
        while (notificationText()?.second?.startsWith("평가") != true && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("빗썸 자동매매 실행 중", notificationText()?.first)
        assertTrue(notificationText()?.second!!.startsWith("평가"))
        assertEquals("LOCAL_FULL_SCAN", app.repository.state.value.androidAnalysisMode)

        vm.stop()
        // nextStartedService removes the intent it returns, so this is the stop intent that
        // vm.stop() sent, delivered with startId 2.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        assertNull(notificationText())
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        assertEquals(ConnectionStatus.DISCONNECTED, app.repository.tickerStream.status.value)
    }

    @Test
    fun bootStartsTheServiceOnlyWithTheSettingOn() {
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)
        app.repository.updateSettings(app.repository.settings.copy(autoResumeAfterBoot = false))
        app.sendBroadcast(boot)
        // Idling the main looper runs the boot receiver before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
        app.repository.updateSettings(app.repository.settings.copy(autoResumeAfterBoot = true))
        app.sendBroadcast(boot)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(TradingForegroundService.ACTION_START, shadowOf(app).nextStartedService?.action)
    }
}
