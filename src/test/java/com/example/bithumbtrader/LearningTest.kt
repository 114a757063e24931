/*
 * Robolectric tests cover on-device learning in TradingRepository. seedResolvedSamples writes
 * resolved training samples to the dao; then forceLocalRetrainCheck, maybeRunContinuousLearning or
 * resetAiLearning runs, and the tests check the status fields, the model instance, sample counts
 * and model-version rows. Because the database outlives each app, samples are cleared before every
 * test. newVersions keeps only version rows created after this test instance was built.
 */
package com.example.bithumbtrader

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Resolved samples whose first feature tells the outcome; [positive] picks the label, alternating by default. */
internal suspend fun seedResolvedSamples(dao: TradingDao, count: Int, from: Int = 0, positive: (Int) -> Boolean = { it % 2 == 0 }) {
    // Seeding with count + from makes the noise repeatable per call but different between batches.
    // For example, (40, 0) uses seed 40 and (40, 40) uses seed 80.
    val random = Random(count + from)
    for (i in from until from + count) {
        val up = positive(i)
        // There are eight features. Feature 0 is +1 or −1 by label, jittered within ±0.2, so it
        // stays at or above 0.8 or at or below −0.8 and alone separates the classes. The other
        // seven are uniform noise in [0, 1).
        val features = List(8) { f -> if (f == 0) (if (up) 1.0 else -1.0) + random.nextDouble(-0.2, 0.2) else random.nextDouble() }
        // time and buyTradeId come from i, so batches with distinct ranges add distinct rows.
        // Winners get label 1.0 and a +1.5 pnl rate; losers get 0.0 and −1.0.
        dao.upsertAiSample(
            AiTrainingSampleEntity(market = "KRW-BTC", time = 1_000L + i, featuresJson = features.joinToString(","), strategyScore = 70.0,
                aiScoreAtCapture = 0.0, buyTradeId = "b$i", outcomeLabel = if (up) 1.0 else 0.0, realizedPnlRate = if (up) 1.5 else -1.0,
                resolvedAt = 2_000L + i)
        )
    }
}

@RunWith(RobolectricTestRunner::class)
class LearningTest {
    private val app get() = ApplicationProvider.getApplicationContext<TraderApp>()
    /**
     * JUnit builds a new instance for each test, so this timestamp marks the start of the current
     * test only.
     */
    private val started = System.currentTimeMillis()

    /** The database outlives each test's app (AppDatabase keeps one instance), so samples are cleared first. */
    @Before
    fun clearSamples() = runBlocking { app.database.dao().clearAiTrainingSamples() }

    private suspend fun newVersions() = app.database.dao().recentModelVersions().filter { it.createdAt >= started }

    @Test
    fun retrainAdoptsOnlyWhatBeatsTheBaselineAndWritesItsRow() = runBlocking {
        val repo = app.repository
        val dao = app.database.dao()
        // All losers: the bundled neutral model already scores 1.0, so no candidate can beat it.
        val bundled = repo.aiModel
        // Forty losing samples first; the repository must then keep the bundled instance.
        seedResolvedSamples(dao, 40) { false }
        repo.forceLocalRetrainCheck()
        assertEquals(OtaStatus.NO_UPDATE, repo.state.value.aiRetrainStatus)
        assertSame(bundled, repo.aiModel)

        // Forty alternating samples from index 40 bring the total to the 80 resolved samples
        // asserted below.
        seedResolvedSamples(dao, 40, from = 40)
        repo.forceLocalRetrainCheck()
        val s = repo.state.value
        assertEquals(OtaStatus.UPDATED, s.aiRetrainStatus)
        assertEquals(1, s.aiLocalGeneration)
        assertNotSame(bundled, repo.aiModel)
        assertEquals(80, s.aiResolvedSampleCount)
        // This test should leave exactly two version rows, one adopted and one not, in the order
        // the dao returns them.
        assertEquals(listOf(true, false), newVersions().map { it.adopted })
        assertEquals(listOf(true, false), s.recentModelVersions.take(2).map { it.adopted })
    }

    @Test
    fun tooFewSamplesShowTheRefusal() = runBlocking {
        // Twenty-nine samples is one short, and the refusal message shows the count against the
        // required number.
        seedResolvedSamples(app.database.dao(), 29)
        app.repository.forceLocalRetrainCheck()
        assertEquals(OtaStatus.NO_UPDATE, app.repository.state.value.aiRetrainStatus)
        assertTrue(app.repository.state.value.aiRetrainMessage.contains("29/30"))
        assertTrue(newVersions().isEmpty())
    }

    @Test
    fun continuousLearningRunsOnEnoughNewSamplesAndRecordsItsCandidate() = runBlocking {
        val repo = app.repository
        seedResolvedSamples(app.database.dao(), 40)
        val now = System.currentTimeMillis()
        // Training runs in the background. The loop idles Robolectric's main looper, so work
        // posted there can run, until continuousTrainingRunning turns false.
        repo.maybeRunContinuousLearning(now)
        while (repo.continuousTrainingRunning) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // One more idle drains anything posted as the run finished, before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("CONTINUOUS_DEEP_LEARNING"), newVersions().map { it.source })
        assertEquals(now, repo.state.value.continuousLearning.lastTrainingAt)
        assertEquals(40, repo.lastContinuousTrainingSampleCount)
        // No new samples since: the next pass does not start another run, after a restart either.
        repo.maybeRunContinuousLearning(now + 2 * 60 * 60_000L)
        assertFalse(repo.continuousTrainingRunning)
        // A fresh repository restores the last trained count from storage, so it also declines to
        // start a run.
        val restarted = TradingRepository(app, app.database.dao())
        restarted.maybeRunContinuousLearning(now + 2 * 60 * 60_000L)
        assertFalse(restarted.continuousTrainingRunning)
    }

    @Test
    fun resetClearsSamplesAndLearnedModel() = runBlocking {
        val repo = app.repository
        seedResolvedSamples(app.database.dao(), 40)
        repo.forceLocalRetrainCheck()
        // A local retrain must be in place first; otherwise the reset below would have nothing
        // learned to clear.
        assertEquals("LOCAL_RETRAIN", repo.state.value.aiModelSource)

        repo.resetAiLearning("test")
        val s = repo.state.value
        // After the reset the sample table is empty, the bundled version 1 model is back, the
        // generation and the continuous-training time are zero, continuity reports LOSS_DETECTED,
        // and a log line names the reason.
        assertEquals(0, app.database.dao().totalAiSampleCount())
        assertEquals(1, repo.aiModel.version)
        assertEquals("BUNDLED", s.aiModelSource)
        assertEquals(0, s.aiLocalGeneration)
        assertEquals(0L, repo.lastContinuousTrainingAt)
        assertEquals(LearningAssetPreservationStatus.LOSS_DETECTED, s.learningAssetContinuity.status)
        assertTrue(s.logs.any { "AI 학습 초기화: test" in it })
    }
}
