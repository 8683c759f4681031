package com.ixralix.core.graphics.lpc

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Animates a composed LPC character, either playing an attack tier from the manifest or
 * looping a plain animation sheet column by column.
 *
 * Two ways to pace the attack cycle:
 *  - [attackSpeed]: multiplier on the cycle rate, used when no hit interval is known.
 *  - [secondsPerHit]: when set, the attack cycle is retimed so one strike lands every
 *    `secondsPerHit` seconds (see [LpcPlayback.speedForHitInterval]). An interval measured
 *    from [strikeSignal] takes precedence over it.
 *
 *  - [tierId]: the attack tier to play from the manifest, or null for a plain loop of
 *    [animation].
 *  - [strikeSignal]: each change marks a strike. From the second one on, the cursor is aligned
 *    to the hit frame, and the time between signals is fed into the measured hit interval.
 *  - [onHit]: invoked whenever the playback cursor reports a strike frame.
 */
@Composable
fun LpcAnimatedCharacter(
    parts: Map<String, String>,
    colors: Map<String, String>,
    modifier: Modifier = Modifier,
    assets: LpcAssets = rememberLpcAssets(),
    tierId: String? = null,
    animation: String = "walk",
    facing: LpcFacing = LpcFacing.RIGHT,
    attackSpeed: Double = 1.0,
    secondsPerHit: Double? = null,
    strikeSignal: Long? = null,
    pixelScale: Float = 1f,
    bobPhase: Double = 0.0,
    playing: Boolean = true,
    onHit: (() -> Unit)? = null,
) {
    val manifest by produceState<LpcManifest?>(null, assets) {
        value = withContext(Dispatchers.Default) { assets.manifest() }
    }
    val tier = tierId?.let { manifest?.animations?.get(it) }

    // Without a tier, the body sheet's column count drives the plain loop. Unknown -> one column.
    val bodyFile = parts["bodies"]
    val loopColumns by produceState(1, assets, animation, bodyFile, tier) {
        value = if (tier == null && bodyFile != null) {
            withContext(Dispatchers.Default) {
                assets.columnsOf("bodies/${animation}/${bodyFile}_${animation}.png") ?: 1
            }
        } else {
            1
        }
    }

    // Keyed on tier, so switching tiers restarts the attack from a fresh cursor.
    var cursor by remember(tier) { mutableStateOf(LpcPlayback.Cursor()) }
    var loopColumn by remember(animation, tier) { mutableIntStateOf(0) }
    var loopAccumulator by remember(animation, tier) { mutableFloatStateOf(0f) }
    var bobOffset by remember { mutableFloatStateOf(0f) }

    // --- Synced-strike pacing -------------------------------------------------------
    // Interval between strike signals, measured on the frame clock. Once known, it paces the
    // attack cycle in place of secondsPerHit.
    var measuredInterval by remember(tier) { mutableDoubleStateOf(0.0) }
    // These reset with the tier, so a new tier measures its interval from scratch.
    var lastStrikeMs by remember(tier) { mutableLongStateOf(0L) }
    var seenStrike by remember(tier) { mutableStateOf(false) }

    // Hold the live callback in state so the frame loop always calls the current lambda
    // without restarting on every recomposition.
    val currentOnHit by rememberUpdatedState(onHit)

    // Speed from the measured interval if there is one, else from secondsPerHit, else the
    // plain multiplier.
    val pacedBy = measuredInterval.takeIf { it > 0.0 } ?: secondsPerHit
    // Hit-interval pacing needs a tier; the plain loop always runs on attackSpeed.
    val resolvedSpeed = if (pacedBy != null && tier != null) {
        LpcPlayback.speedForHitInterval(tier, pacedBy)
    } else {
        attackSpeed
    }
    val currentSpeed by rememberUpdatedState(resolvedSpeed)

    LaunchedEffect(strikeSignal, tier) {
        if (strikeSignal == null || tier == null) return@LaunchedEffect
        // Stamps the signal with the frame clock so the interval matches the timing the frame loop
        // uses.
        val now = withFrameMillis { it }
        // The first signal only records its time; later ones measure the interval and snap
        // the cursor onto the hit.
        if (seenStrike) {
            if (lastStrikeMs != 0L) {
                // Converts milliseconds to seconds, e.g. 1500 ms between signals gives 1.5.
                measuredInterval = LpcPlayback.observedInterval(measuredInterval, (now - lastStrikeMs) / 1000.0)
            }
            cursor = LpcPlayback.alignToHit(tier, cursor)
        }
        seenStrike = true
        lastStrikeMs = now
    }

    // The frame loop, keyed by (playing, tier, animation). Speed and callback are re-read each
    // frame through rememberUpdatedState, so changing the period does not restart the loop.
    LaunchedEffect(playing, tier, animation) {
        // While paused the loop is not started; cursor and loopColumn keep their values and
        // playback resumes from them.
        if (!playing) return@LaunchedEffect
        // Zero marks "no previous frame", so the first tick after the loop starts or restarts has
        // no elapsed time and cannot jump ahead.
        var lastFrameMs = 0L
        while (true) {
            withFrameMillis { frameMs ->
                val deltaMs = if (lastFrameMs == 0L) 0.0 else (frameMs - lastFrameMs).toDouble()
                lastFrameMs = frameMs
                // Vertical bob offset for this frame.
                bobOffset = LpcPlayback.bob(frameMs, bobPhase)
                if (tier != null) {
                    val next = LpcPlayback.advance(cursor, tier, deltaMs, currentSpeed)
                    cursor = next
                    if (next.struck) {
                        currentOnHit?.invoke()
                    }
                } else if (deltaMs > 0.0 && deltaMs <= LpcPlayback.MAX_TICK_MS) {
                    // Reached only for gaps of up to 500 ms, so a long stall such as a paused
                    // frame clock does not fast-forward through many columns at once.
                    val stepMs = LpcPlayback.stepMillis(currentSpeed).toFloat()
                    loopAccumulator += deltaMs.toFloat()
                    // Several steps can be due in one frame: with stepMs 100 and 250 ms
                    // accumulated, the column moves twice and 50 ms carries over.
                    while (loopAccumulator >= stepMs) {
                        loopAccumulator -= stepMs
                        // Wraps to column 0 after the last one, e.g. with 9 columns, 8 becomes 0.
                        loopColumn = if (loopColumns > 0) (loopColumn + 1) % loopColumns else 0
                    }
                }
            }
        }
    }

    // Null until both the manifest and a tier exist; the character then shows the plain loop
    // column.
    val frame = manifest?.let { m -> tier?.let { LpcPlayback.frameAt(it, m, cursor) } }
    LpcCharacter(
        parts = parts,
        colors = colors,
        animation = frame?.animation ?: animation,
        column = frame?.column ?: loopColumn,
        facing = facing,
        modifier = modifier,
        assets = assets,
        pixelScale = pixelScale,
        verticalOffsetPx = bobOffset,
    )
}
