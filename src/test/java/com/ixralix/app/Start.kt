package com.ixralix.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ProcessLifecycleOwner
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager

/**
 * Starts the program in its host, as a launcher would: Robolectric creates [IxraLixApplication],
 * the manifest's startup provider (which starts the process lifecycle), then [MainActivity]
 * through its lifecycle to resumed. The main looper and the frame clock run for [SECONDS] seconds
 * of game time; then the texts on screen are printed and the window is written to
 * target/start.png. Last, the activity goes to the background and the process follows it. Not a
 * test (its name matches no test pattern); run it with
 * `mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Start {
    @Test
    fun start() {
        // A display that draws a frame every 16 ms of the looper's clock, and no framework credential
        // service (Robolectric's never answers), so Google sign-in goes to the manifest's provider.
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
        startProcess()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        printProcessState("resumed")
        repeat(SECONDS * 60) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            // Lets the cloud-save stand-ins answer on their own threads.
            Thread.sleep(1)
        }
        val decor = activity.window.decorView
        println("---- on screen after $SECONDS s ----")
        composeRoots(decor).forEach { root -> printTexts(root.semanticsOwner.unmergedRootSemanticsNode) }
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- window written to ${png.absolutePath} ----")
        controller.pause().stop()
        // The process reports its pause and stop after a short delay, in case the activity returns.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        printProcessState("stopped")
    }

    private fun printProcessState(activityState: String) =
        println("---- activity $activityState, process lifecycle ${ProcessLifecycleOwner.get().lifecycle.currentState} ----")

    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun printTexts(node: SemanticsNode) {
        // The closed drawer sits left of the window.
        if (node.boundsInRoot.right <= 0f) return
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("[$it]") }
        node.children.forEach(::printTexts)
    }

    private companion object {
        const val SECONDS = 10
    }
}
