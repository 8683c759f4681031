/*
 * Renders the credits tab. A produceState coroutine loads CreditsData on Dispatchers.Default while
 * a loading message shows, until its credits field is non-null. It then builds a lazy list of
 * licences, authors, optional obligation notices and one card per sheet entry. Every heading goes
 * through SectionTitle and every text block through Card, so the styling is shared.
 */
package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.theme.orbAscension
import com.ixralix.core.designsystem.theme.orbStats
import com.ixralix.core.graphics.lpc.LpcAssets
import com.ixralix.core.graphics.lpc.LpcCredits
import com.ixralix.core.graphics.lpc.rememberLpcAssets

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The "Credits" tab — licenses, authors and the per-file attribution from the
 * sprite-sheet index, loaded off the main thread from [LpcAssets].
 */
@Composable
fun CreditsPanelBody(assets: LpcAssets = rememberLpcAssets()) {
    // Keyed on assets, so a different assets instance restarts the load. The initial value has
    // both fields null, so the first frame takes the loading branch.
    val data by produceState(CreditsData(null, null), assets) {
        value = withContext(Dispatchers.Default) { loadCredits(assets) }
    }
    val credits = data.credits
    // Nothing below composes while credits is null, even after loading finishes if it yields null
    // credits.
    if (credits == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Loading credits…", color = orbStats, fontSize = 12.sp)
        }
        return
    }

    LazyColumn(
        Modifier.fillMaxSize().padding(horizontal = 14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        item { creditsLead() }
        item { creditsHeading() }

        // All licences share one card, joined by a spaced middle dot.
        item { Card(credits.licenses.joinToString("  ·  ")) }

        // The count is the size of the authors list, so three authors give "AUTHORS (3)".
        item { SectionTitle("AUTHORS (${credits.authors.size})") }
        item { Card(credits.authors.joinToString(", ")) }

        // Third-party obligation notices, shown verbatim in monospace when present.
        data.obligations?.let { body ->
            item { obligationsHeading() }
            item { Card(body, monospace = true) }
        }

        item { SectionTitle("PER-FILE CREDITS (${credits.entries.size})") }
        // Lists one CreditEntry card per entry, in list order.
        items(credits.entries) { entry -> CreditEntry(entry) }
    }
}

@Composable
private fun creditsLead() {
    Text(
        "Character art comes from the Liberated Pixel Cup (LPC) sprite sheets. " +
            "Thank you to every artist below.",
        color = orbStats,
        fontSize = 12.sp,
    )
}

@Composable
private fun creditsHeading() = SectionTitle("LICENSES")

@Composable
private fun obligationsHeading() = SectionTitle("LICENSE NOTICES")

/** One sheet: its file, the authors and licences it is under, and its sources. */
@Composable
private fun CreditEntry(entry: LpcCredits.Entry) {
    // Builds one line each for file, notes, joined authors and joined licences, then one per URL.
    // Blank lines are dropped, so an entry with empty notes and no URLs shows three lines.
    Card(
        listOf(entry.file, entry.notes, entry.authors.joinToString(", "), entry.licenses.joinToString(", "))
            .plus(entry.urls)
            .filter { it.isNotBlank() }
            .joinToString("\n"),
    )
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(top = 6.dp),
        color = orbAscension,
        fontSize = 11.sp,
        fontWeight = FontWeight.Black,
        letterSpacing = 1.2.sp,
    )
}

@Composable
@Suppress("SameParameterValue")
private fun Card(text: String, monospace: Boolean = false) {
    // Background and border use the same rounded shape so the fill stays inside the outline. The
    // fill is fainter than the border (alpha 0.06 versus 0.25).
    Box(
        Modifier
            .fillMaxWidth()
            .background(orbAscension.copy(alpha = 0.06f), RoundedCornerShape(8.dp))
            .border(1.dp, orbAscension.copy(alpha = 0.25f), RoundedCornerShape(8.dp))
            .padding(10.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Monospace text uses a smaller size and line height (9/13 sp against 11/15 sp).
        Text(
            text,
            color = orbStats,
            fontSize = if (monospace) 9.sp else 11.sp,
            fontFamily = if (monospace) FontFamily.Monospace else FontFamily.Default,
            lineHeight = if (monospace) 13.sp else 15.sp,
        )
    }
}
