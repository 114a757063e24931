/*
 * Tests strategy and AI-model OTA against an OtaHostStandIn. Before each test the host starts,
 * Endpoints.override points at it, the current settings are saved and the training samples are
 * cleared. After each test the override is cleared, the host is stopped and the saved settings are
 * restored and awaited in storage. model(version) builds an eight-feature artifact that differs
 * between calls only in its version.
 */
package com.example.bithumbtrader

import androidx.test.core.app.ApplicationProvider
import com.example.bithumbtrader.stubs.OtaHostStandIn
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OtaTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    private val host = OtaHostStandIn()

    private lateinit var original: TradingSettings

    @Before
    fun startHost() = runBlocking {
        Endpoints.override = host.start()
        original = app.repository.settings
        app.database.dao().clearAiTrainingSamples()
    }

    /** The database outlives each test's app (AppDatabase keeps one instance): the saved settings go back. */
    @After
    fun stopHost() = runBlocking {
        Endpoints.override = null
        // runCatching because hostDownFailsAndChangesNothing has already stopped the host.
        runCatching { host.stop() }
        app.repository.updateSettings(original)
        // Polls until a fresh repository reads the restored settings, so the next test starts from
        // them.
        withTimeout(5_000) { while (TradingRepository(app, app.database.dao()).settings != original) delay(20) }
    }

    private fun model(version: Int) = AiModelArtifact(version, List(8) { "f$it" }, List(8) { 0.0 }, List(8) { 1.0 }, List(8) { 0.0 }, -1.0)

    @Test
    fun newerStrategyIsAppliedThroughTheValidatorAndTheSameVersionIsNoUpdate() = runBlocking {
        val repo = app.repository
        // Version 2 is newer than the starting strategy version, which is 1 as
        // hostDownFailsAndChangesNothing shows.
        host.strategyVersion = 2
        host.strategyFields = mapOf("scoreThreshold" to 72.0, "maxPositions" to 4, "stopLossPercent" to 5.0, "message" to "local test")
        repo.checkStrategyOta(force = true)
        val updated = repo.state.value
        assertEquals(OtaStatus.UPDATED, updated.otaStatus)
        assertEquals(2L, updated.strategyVersion)
        assertEquals("local test", updated.otaMessage)
        assertEquals(72.0, updated.settings.scoreThreshold, 0.0)
        assertEquals(4, updated.settings.maxPositions)
        // The host sent 5.0 for stopLossPercent, but the applied value is −0.1, so fields are not
        // copied as sent.
        assertEquals(-0.1, updated.settings.stopLossPercent, 0.0)

        // Same version 2 with a different threshold: the status is NO_UPDATE and 72 stays, so the
        // version, not the field values, decides.
        host.strategyFields = mapOf("scoreThreshold" to 60.0)
        repo.checkStrategyOta(force = true)
        assertEquals(OtaStatus.NO_UPDATE, repo.state.value.otaStatus)
        assertEquals(72.0, repo.state.value.settings.scoreThreshold, 0.0)
    }

    @Test
    fun newerModelIsAppliedUnlessAValidatedLocalRetrainHolds() = runBlocking {
        val repo = app.repository
        host.model = model(3)
        repo.checkAiModelOta(force = true)
        assertEquals(OtaStatus.UPDATED, repo.state.value.aiOtaStatus)
        assertEquals(3, repo.aiModel.version)
        assertEquals(3, repo.state.value.aiModelVersion)

        // Forty resolved samples are enough for a local retrain, which then holds against the
        // newer version 9 below.
        seedResolvedSamples(app.database.dao(), 40)
        repo.forceLocalRetrainCheck()
        assertEquals("LOCAL_RETRAIN", repo.state.value.aiModelSource)
        val local = repo.aiModel
        host.model = model(9)
        repo.checkAiModelOta(force = true)
        assertEquals(OtaStatus.NO_UPDATE, repo.state.value.aiOtaStatus)
        assertSame(local, repo.aiModel)
    }

    @Test
    fun hostDownFailsAndChangesNothing() = runBlocking {
        val repo = app.repository
        // The host is stopped before either check, so both checks must fail and leave the
        // settings, strategy version 1 and the model instance as they were.
        host.stop()
        val settings = repo.settings
        val model = repo.aiModel
        repo.checkStrategyOta(force = true)
        repo.checkAiModelOta(force = true)
        val s = repo.state.value
        assertEquals(OtaStatus.FAILED, s.otaStatus)
        assertEquals(OtaStatus.FAILED, s.aiOtaStatus)
        assertEquals(settings, s.settings)
        assertEquals(1L, s.strategyVersion)
        assertSame(model, repo.aiModel)
        assertTrue(s.logs.any { "OTA 실패" in it })
    }
}
