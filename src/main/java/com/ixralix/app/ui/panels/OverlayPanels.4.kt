package com.ixralix.app.ui.panels

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

// Single-line text that steps its font size down from maxSp towards minSp
// until it fits the available width and height.
@Composable
private fun AutoValue(
    text: String,
    color: Color,
    modifier: Modifier = Modifier,
    maxSp: Float = 16f,
    minSp: Float = 6f,
    fontWeight: FontWeight = FontWeight.Black,
    align: TextAlign = TextAlign.Start,
    contentAlignment: Alignment = Alignment.TopStart,
) {
    val measurer = rememberTextMeasurer()
    BoxWithConstraints(modifier, contentAlignment = contentAlignment) {
        val wPx = constraints.maxWidth
        // Unbounded height becomes Int.MAX_VALUE, so only the width can reject a size.
        val hPx = if (constraints.hasBoundedHeight) constraints.maxHeight else Int.MAX_VALUE
        var chosen = minSp
        var sp = maxSp
        // Tries whole-sp steps from maxSp down, e.g. 16, 15 … 6, so at most 11 measurements; if
        // none fits, chosen stays minSp and the text may overflow. If maxSp is below minSp the
        // loop never runs and minSp is used.
        while (sp >= minSp) {
            // Measures with the same weight, softWrap and maxLines as the Text below, so the size
            // that passes here is the size drawn.
            val r = measurer.measure(
                AnnotatedString(text),
                TextStyle(fontSize = sp.sp, fontWeight = fontWeight),
                softWrap = false,
                maxLines = 1
            )
            if (r.size.width <= wPx && r.size.height <= hPx) {
                chosen = sp
                break
            }
            sp -= 1f
        }
        Text(
            text = text,
            modifier = Modifier.fillMaxWidth(),
            color = color,
            fontSize = chosen.sp,
            fontWeight = fontWeight,
            textAlign = align,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Every handler writes the same single state, so choosing one replaces whatever was active before.
 */
internal fun onCrystalsSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Crystals
}

internal fun onPowerLevelSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.PowerLevel
}

internal fun onGoldWalletSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.GOLD)
}

internal fun onShardsWalletSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.SHARDS)
}

internal fun onDustWalletSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.DUST)
}

/**
 * Writes the same value as onCrystalsSelected.
 */
internal fun onCrystalsSelectedFromWallet(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Crystals
}

internal fun onRariteSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.RARITE)
}

internal fun onEpiciteSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.EPICITE)
}

internal fun onLegoneSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.LEGONE)
}

internal fun onPristoneSelected(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = StatModalType.Wallet(WalletKind.PRISTONE)
}

/**
 * Stores the given GameStat instance itself, not a new one.
 */
internal fun onLeftStatSelected(leftStat: StatModalType.GameStat, activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = leftStat
}

internal fun onRightStatSelected(rightStat: StatModalType.GameStat, activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = rightStat
}

/**
 * Null leaves no stat active.
 */
internal fun onModalDismissed(activeModalStat: MutableState<StatModalType?>) {
    activeModalStat.value = null
}
