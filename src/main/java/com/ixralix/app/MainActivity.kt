package com.ixralix.app

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.metrics.performance.JankStats
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.ixralix.app.ui.AccountGate
import com.ixralix.app.ui.MainScreen
import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.core.designsystem.theme.IxraLixTheme

class MainActivity : ComponentActivity() {
    /** Jank/perf telemetry on the main window's frames. */
    private var jankStats: JankStats? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize the audio engine before setting any content.
        GameAudio.init(this)

        setContent {
            IxraLixTheme {
                AccountGate {
                    MainScreen()
                }
            }
        }

        // Report janky frames to the log and to Crashlytics as a breadcrumb.
        // Disabled while the activity is backgrounded (onPause).
        jankStats = JankStats.createAndTrack(window) { frameData ->
            if (!frameData.isJank) return@createAndTrack
            // Converts nanoseconds to milliseconds as a Double, so 25_300_000 ns becomes 25.3 ms,
            // printed with one decimal.
            val ms = frameData.frameDurationUiNanos / 1_000_000.0
            val states = frameData.states.joinToString(",") { "${it.key}=${it.value}" }
            val summary = "janky frame ${"%.1f".format(ms)}ms [$states]"
            Log.w("JankStats", summary)
            FirebaseCrashlytics.getInstance().log("jank ${"%.1f".format(ms)}ms [$states]")
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the tracking turned off in onPause, so only frames drawn while the activity
        // is in the foreground are counted.
        jankStats?.isTrackingEnabled = true
    }

    /**
     * Audio follows start/stop rather than resume/pause, so it keeps playing while the activity is
     * visible but not focused.
     */
    override fun onStart() {
        super.onStart()
        // Start music and resume SFX when the activity becomes visible.
        GameAudio.startMusic()
        GameAudio.resumeSfx()
    }

    override fun onPause() {
        super.onPause()
        // Stop collecting frame timing while the activity isn't visible.
        jankStats?.isTrackingEnabled = false
    }

    override fun onStop() {
        super.onStop()
        // Pause music and SFX while the activity is not visible.
        GameAudio.pauseMusic()
        GameAudio.pauseSfx()
    }
}
