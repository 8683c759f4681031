/*
 * Renders one cook in progress from a CookingPan snapshot plus a stoking flag, the cue window
 * length and the last pan event. The panel reads everything from those arguments, and the only way
 * out is the onIntent callback, which the two bottom controls pass to their gesture helpers. The
 * outer column stacks the pan contents, heat meter, score meter, cue row and control row, and each
 * child reads the same pan. Every timer shown goes through formatSeconds, which clamps to zero and
 * cuts the value down to tenths. The previews build a pan with CookingPan.begin and then override
 * its meter and cue fields with copy.
 */
package com.ixralix.feature.sidegames.cooking.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.component.MmGauge
import com.ixralix.core.designsystem.component.MmGaugeBands
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.cooking.CookingPan
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishSpecies
import com.ixralix.feature.sidegames.cooking.CookingIntent

/**
 * The pan-tending panel for one cook in progress: what is in the pan, the
 * HEAT and COOK SCORE meters, the cue status and the two controls below.
 *
 * Pure function of [pan] plus a few transient display flags
 * ([isStoking], [lastEvent]); the panel owns no state of its own.
 */
@Composable
fun CookingPanPanel(
    pan: CookingPan,
    isStoking: Boolean,
    cueWindowSeconds: Double,
    lastEvent: CookingPan.Event,
    onIntent: (CookingIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Background and border come before padding in the modifier chain, so the 14dp padding sits
    // inside the bordered, rounded box and does not push the border outward.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(SideGames.container, RoundedCornerShape(10.dp))
            .border(2.dp, SideGames.borderBright, RoundedCornerShape(10.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // The order of these calls is the top-to-bottom order on screen, and all five children
        // read the same pan value.
        PanContents(pan = pan)
        HeatMeter(pan = pan)
        CookScoreMeter(pan = pan)
        CueRow(pan = pan, cueWindowSeconds = cueWindowSeconds, lastEvent = lastEvent)
        // Both controls get weight 1f, so after the 10dp gap they split the row width equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Stoke is a held press; the act control responds to a press.
            StokeControl(
                isStoking = isStoking,
                onIntent = onIntent,
                modifier = Modifier.weight(1f),
            )
            // Only the cueOpen flag reaches the act control, and it affects nothing but that
            // control's colors and label.
            ActControl(
                cueOpen = pan.cueOpen,
                onIntent = onIntent,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

@Composable
private fun PanContents(pan: CookingPan) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The null content description marks the icon as decorative, so accessibility services
        // read only the text beside it.
        Icon(
            imageVector = MmIcons.Pan,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = SideGames.cookingAccent,
        )
        Spacer(modifier = Modifier.width(8.dp))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // The size is cut down, not rounded, by toInt: 52.9 shows as "52cm", and the preview
            // fish at 52.0 shows as "52cm". The line's color follows the fish's rarity.
            Text(
                text = "${pan.fish.rarity.displayName} ${pan.fish.species.displayName}, ${pan.fish.sizeCm.toInt()}cm",
                color = SideGames.rarityAccent(pan.fish.rarity),
                fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // A second, dimmer line naming the ingredient and fuel that were put in with the fish.
            Text(
                text = "${pan.ingredient.displayName} + ${pan.fuel.displayName}",
                color = SideGames.textDim,
                fontSize = 11.sp,
            )
        }
    }
}

@Composable
private fun HeatMeter(pan: CookingPan) {
    // Label and color say which way the heat is off, not just in band or
    // out of band, so the cook can tell which way to steer.
    val (statusLabel, statusColor) = when {
        // Scorching is tested first, so it wins even when the pan would also count as in band or
        // over 0.82.
        pan.scorching -> "Scorching \u2014 let it cool" to SideGames.miss
        pan.inHeatBand -> "Hold it here" to SideGames.gaugeBandFill
        // An out-of-band heat is called too hot only above 0.82. For a pan that is neither
        // scorching nor in band, 0.90 reads "Too hot", while 0.82 itself or 0.22 falls through to
        // "Too cold".
        pan.heat > 0.82 -> "Too hot" to SideGames.sweepOnBeat
        else -> "Too cold \u2014 stoke it" to SideGames.textDim
    }
    Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
        MeterLabel(title = "HEAT", value = statusLabel, valueColor = statusColor)
        // The gauge takes heat as a Float and draws the cookingHeat bands behind the fill, while
        // the label above is chosen by the when over the pan flags.
        MmGauge(
            value = pan.heat.toFloat(),
            bands = MmGaugeBands.cookingHeat,
            fillColor = SideGames.gaugeFill,
            modifier = Modifier
                .fillMaxWidth()
                .height(22.dp),
        )
    }
}

@Composable
private fun CookScoreMeter(pan: CookingPan) {
    Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.Start) {
        // The percentage is cut down, not rounded: a cookScore of 0.648 gives 64.8, which shows as
        // "64%".
        MeterLabel(
            title = "COOK SCORE",
            value = "${(pan.cookScore * 100).toInt()}%",
            valueColor = SideGames.cookingAccent,
        )
        // With no bands passed, this gauge is a plain fill bar, thinner than the heat gauge.
        MmGauge(
            value = pan.cookScore.toFloat(),
            fillColor = SideGames.cookingAccent,
            modifier = Modifier
                .fillMaxWidth()
                .height(14.dp),
        )
    }
}

@Composable
private fun MeterLabel(title: String, value: String, valueColor: androidx.compose.ui.graphics.Color) {
    // SpaceBetween pins the title to the left edge and the value to the right. Both meters use
    // this same label row.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(text = title, color = SideGames.textDim, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Text(text = value, color = valueColor, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
    }
}

@Composable
private fun CueRow(
    pan: CookingPan,
    cueWindowSeconds: Double,
    lastEvent: CookingPan.Event,
) {
    // The number of cues per meal is fixed here. It only drives the "Cue N of 3" text.
    val cuesPerMeal = 3
    // The count is capped, so the label never passes the total: with cuesPassed = 1 it reads "Cue
    // 2 of 3", and with 3 passed it stays at 3 rather than 4.
    val cueNumber = (pan.cuesPassed + 1).coerceAtMost(cuesPerMeal)

    val (statusLabel, statusColor) = if (pan.cueOpen) {
        // The countdown is the window length minus the time already spent in the open cue, clamped
        // at zero. With a 1.0s window and 0.25s elapsed, this gives 0.75, shown as "0.7s".
        val remaining = (cueWindowSeconds - pan.cueElapsed).coerceAtLeast(0.0)
        "ACT NOW \u2014 ${formatSeconds(remaining)}s" to SideGames.perfect
    } else {
        "Next cue in ${formatSeconds(pan.cueTimer)}s" to SideGames.textDim
    }

    // Feedback for the last resolved cue, shown under the cue status
    // rather than replacing it.
    val feedback = when (lastEvent) {
        CookingPan.Event.PERFECT_PLATING -> "PERFECT" to SideGames.perfect
        CookingPan.Event.CUE_HIT -> "HIT" to SideGames.hit
        CookingPan.Event.CUE_MISSED -> "MISSED" to SideGames.miss
        // Events that do not resolve a cue map to null, and in that case no feedback text is
        // drawn.
        CookingPan.Event.CUE_OPENED,
        CookingPan.Event.MEAL_READY,
        CookingPan.Event.NONE -> null
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(SideGames.innerSurface, RoundedCornerShape(8.dp))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // This text and the status label share a row, with the counter on the left and ACT NOW
            // or the next-cue countdown on the right.
            Text(
                text = "Cue ${cueNumber} of ${cuesPerMeal}",
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
            )
            Text(text = statusLabel, color = statusColor, fontSize = 12.sp, fontWeight = FontWeight.Bold)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // Running tallies taken straight from the pan, e.g. "1 hit, 1 perfect" in every
            // preview.
            Text(
                text = "${pan.cuesHit} hit, ${pan.perfectCues} perfect",
                color = SideGames.textDim,
                fontSize = 10.sp,
            )
            // When there is no feedback, this second row holds only the tallies, still
            // left-aligned.
            if (feedback != null) {
                Text(text = feedback.first, color = feedback.second, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            }
        }
    }
}

@Composable
private fun StokeControl(
    isStoking: Boolean,
    onIntent: (CookingIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The one tint is shared by the border, the fire icon and the label, so all three switch
    // together when isStoking changes.
    val tint = if (isStoking) SideGames.emberHot else SideGames.emberWarm
    Column(
        modifier = modifier
            .background(
                if (isStoking) SideGames.sweepZone else SideGames.innerSurface,
                RoundedCornerShape(10.dp),
            )
            .border(2.dp, tint, RoundedCornerShape(10.dp))
            // Held press: stoking starts when the pointer goes down and
            // stops once no pointer is pressed any more.
            .pointerInput(Unit) {
                // With Unit as the key, this block is not restarted on recomposition, so the
                // gesture keeps the onIntent it was first built with.
                val gesture = StokeControlGesture(onIntent)
                // The gesture's stokeGesture runs as an extension inside the pointer event scope,
                // which the with call provides.
                awaitPointerEventScope { with(gesture) { stokeGesture() } }
            }
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Icon(imageVector = MmIcons.Fire, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
        Text(
            text = if (isStoking) "STOKING" else "HOLD TO STOKE",
            color = tint,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
        )
    }
}

@Composable
private fun ActControl(
    cueOpen: Boolean,
    onIntent: (CookingIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The act control switches tint and background on cueOpen, the same way the stoke control
    // switches on isStoking.
    val tint = if (cueOpen) SideGames.perfect else SideGames.textDim
    Column(
        modifier = modifier
            .background(
                if (cueOpen) SideGames.sweepZone else SideGames.innerSurface,
                RoundedCornerShape(10.dp),
            )
            .border(2.dp, tint, RoundedCornerShape(10.dp))
            .pointerInput(Unit) {
                // onPress fires on pointer down, not on release, so a cue is acted on at touch
                // time. ActOnCue is sent even when cueOpen is false; here cueOpen only changes the
                // look and label.
                val act = ActControlPressAction(onIntent)
                // Only onPress is given, so no tap, double-tap or long-press handlers are
                // installed.
                detectTapGestures(onPress = { offset -> with(act) { invoke(offset) } })
            }
            .padding(vertical = 14.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The label reads FLIP while a cue is open and WAIT otherwise.
        Icon(imageVector = MmIcons.Pot, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
        Text(
            text = if (cueOpen) "FLIP" else "WAIT",
            color = tint,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Formats a tick-driven seconds value (e.g. 1.34999...) as one decimal
 *  place, e.g. "1.3", rather than dumping the raw floating-point timer. */
private fun formatSeconds(value: Double): String {
    // Clamping first means negative timers show as "0.0". Multiplying by ten and then applying
    // toInt cuts the value down: 1.37 gives 13.7, which becomes 13, then "1.3".
    val tenths = (value.coerceAtLeast(0.0) * 10).toInt()
    // Integer division gives the whole seconds and the remainder gives the single decimal digit,
    // so the output always has exactly one decimal place.
    return "${tenths / 10}.${tenths % 10}"
}

// --- Previews ---

private fun previewPan(heat: Double, cookScore: Double, cueOpen: Boolean = false) = CookingPan
    .begin(
        CaughtFish(FishSpecies.COPPER_CARP, Rarity.EPIC, 52.0, 64),
        Resource(ResourceKind.HERB_LEAF, 2, Rarity.RARE, 58),
        Resource.coal(3),
    )
    .copy(
        heat = heat,
        cookScore = cookScore,
        cueTimer = if (cueOpen) 0.0 else 2.1,
        cueOpen = cueOpen,
        cuesPassed = 1,
        cuesHit = 1,
        perfectCues = 1,
        cueElapsed = if (cueOpen) 0.2 else 0.0,
    )

/**
 * Shows a cold pan with stoking held and a missed last cue, so MISSED appears under the cue
 * status.
 */
@Preview
@Composable
private fun CookingPanBelowBandPreview() {
    // Through previewPan, cuesPassed is 1 here and in the other previews, so the cue row reads
    // "Cue 2 of 3".
    CookingPanPanel(
        pan = previewPan(heat = 0.22, cookScore = 0.18),
        isStoking = true,
        cueWindowSeconds = 0.70,
        lastEvent = CookingPan.Event.CUE_MISSED,
        onIntent = {},
        modifier = Modifier.padding(12.dp),
    )
}

/**
 * The only preview with an open cue, so it shows the ACT NOW countdown, the FLIP control and
 * PERFECT feedback together.
 */
@Preview
@Composable
private fun CookingPanInBandPreview() {
    CookingPanPanel(
        pan = previewPan(heat = 0.68, cookScore = 0.64, cueOpen = true),
        isStoking = false,
        cueWindowSeconds = 0.70,
        lastEvent = CookingPan.Event.PERFECT_PLATING,
        onIntent = {},
        modifier = Modifier.padding(12.dp),
    )
}

/**
 * Uses heat 0.97 and a hit as the last event. Which heat label appears depends on the scorching
 * and band flags the pan works out.
 */
@Preview
@Composable
private fun CookingPanScorchingPreview() {
    CookingPanPanel(
        pan = previewPan(heat = 0.97, cookScore = 0.41),
        isStoking = true,
        cueWindowSeconds = 0.70,
        lastEvent = CookingPan.Event.CUE_HIT,
        onIntent = {},
        modifier = Modifier.padding(12.dp),
    )
}
