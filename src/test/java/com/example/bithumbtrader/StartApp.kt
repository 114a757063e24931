package com.example.bithumbtrader

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.lifecycle.ViewModelProvider
import com.example.bithumbtrader.stubs.DeviceKeyStore
import com.example.bithumbtrader.stubs.ExchangeStandIn
import com.example.bithumbtrader.stubs.NewsFeedStandIn
import com.example.bithumbtrader.stubs.OtaHostStandIn
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start command's host part (README): Robolectric plays the device. The exchange, news and OTA
 * stand-ins of stubs/ answer behind one address on this machine, which `Endpoints.override` points
 * the app at; TraderApp and MainActivity start, Start is pressed, the service is started from the
 * intent Start sent (as Android would), one pass runs, and the screen's text is printed before and
 * after. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    init { DeviceKeyStore.install() }

    @get:Rule
    val screen = createAndroidComposeRule<MainActivity>()

    @Test
    fun run() {
        val exchange = ExchangeStandIn().also { it.start() }
        val news = NewsFeedStandIn().apply { add("Bitcoin ETF inflows continue", "Funds added BTC for a fifth day") }
        val ota = OtaHostStandIn()
        val host = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    val path = request.requestUrl?.encodedPath.orEmpty()
                    return when {
                        path.startsWith("/bithumb-") -> ota.dispatch(request)
                        path.startsWith("/v1/") || path.startsWith("/v2/") || path.startsWith("/v5/") || path.startsWith("/websocket") -> exchange.dispatch(request)
                        else -> news.answer(request)
                    }
                }
            }
            start(InetAddress.getByName("127.0.0.1"), 0)
        }
        Endpoints.override = "http://127.0.0.1:${host.port}"
        val app = ViewModelProvider(screen.activity)[MainViewModel::class.java].getApplication<TraderApp>()
        // The local path: Server Primary off, so each service pass scans and trades on the device.
        app.repository.updateSettings(app.repository.settings.copy(remoteAiEnabled = false, remoteAiPrimary = false))

        println("== The screen before Start ==\n" + screenText())
        screen.onNodeWithText("Start").performScrollTo().performClick()
        val service = Robolectric.buildService(TradingForegroundService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        val deadline = System.currentTimeMillis() + 90_000
        while (app.repository.state.value.lastAnalysisAt == 0L && System.currentTimeMillis() < deadline) Thread.sleep(100)
        screen.waitForIdle()
        println("== The screen after one pass ==\n" + screenText())

        screen.onNodeWithText("Stop").performScrollTo().performClick()
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        Endpoints.override = null
        host.shutdown()
        news.close()
        exchange.close()
    }

    private fun screenText(): String =
        screen.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes().joinToString("\n") { node -> node.config[SemanticsProperties.Text].joinToString(" ") }
}
