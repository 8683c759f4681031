/*
 * Builds three scrollable preview screens for the side-game kit: an icon gallery, gauge states and
 * sweep-bar states, each a Column laid on the theme surface colour. Each screen is assembled from
 * small private row helpers. SectionLabel heads each group, IconGrid wraps named icons five to a
 * row, TierRampRow repeats one resource icon across seven tiers, and GaugeRow and SweepRow pair a
 * dim caption with one MmGauge or MmSweepBar. Icons and colours come from MmIcons and SideGames
 * lookups keyed by enum values. The screens share no state beyond each Column's remembered scroll
 * position.
 */
package com.ixralix.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceZone

/* Preview catalogue for the side-game kit: icon strips tinted from the theme tokens, and the gauge
 * and sweep-bar states, each in one scroll. */

/** Every activity and tool icon the side games use, shown with one shared tint. */
private val SideGameIcons: List<Pair<String, ImageVector>> = listOf(
    "Fish" to MmIcons.Fish,
    "FishingRod" to MmIcons.FishingRod,
    "Hook" to MmIcons.Hook,
    "Droplet" to MmIcons.Droplet,
    "Runner" to MmIcons.Runner,
    "BootPrint" to MmIcons.BootPrint,
    "Compass" to MmIcons.Compass,
    "Anvil" to MmIcons.Anvil,
    "Pan" to MmIcons.Pan,
    "Pot" to MmIcons.Pot,
    "Pickaxe" to MmIcons.Pickaxe,
    "Axe" to MmIcons.Axe,
    "Sprout" to MmIcons.Sprout,
    "Depot" to MmIcons.Depot,
    "Chevron" to MmIcons.Chevron,
)

/**
 * Each label is a free string shown as written, not the group's displayName. HERB is not in this
 * list, so it shows up only in the full-entries section and the tier rows.
 */
private val ResourceGroupIcons: List<Pair<String, ResourceGroup>> = listOf(
    "OreChunk" to ResourceGroup.ORE,
    "CoalLump" to ResourceGroup.COAL,
    "Log" to ResourceGroup.WOOD,
    "Produce" to ResourceGroup.PRODUCE,
    "WheatSheaf" to ResourceGroup.CROP,
    "Bait" to ResourceGroup.BAIT,
    "Flask" to ResourceGroup.MATERIAL,
    "Gemstone" to ResourceGroup.GEM,
    "Ingot" to ResourceGroup.BAR,
    "Meal" to ResourceGroup.MEAL,
)

/**
 * Sections built as Triple(label, icon, tint) give every cell its own tint. The first section
 * instead passes a single tint through the Pair overload of IconGrid.
 */
@Composable
private fun SideGameIconGalleryPreview() {
    // The background is applied outside the scroll and the padding inside it, so the padding
    // scrolls with the content while the surface colour fills the viewport.
    Column(
        modifier = Modifier
            .background(SideGames.surface)
            .verticalScroll(rememberScrollState())
            .padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        SectionLabel("Activities and tools")
        // This resolves to the Pair overload, which copies fishingAccent into every cell.
        IconGrid(
            entries = SideGameIcons,
            tint = SideGames.fishingAccent,
        )

        SectionLabel("One per ResourceGroup, tinted by group")
        // The icon and the tint are both keyed by the same group, so each icon keeps the colour of
        // its own group.
        IconGrid(
            entries = ResourceGroupIcons.map { (name, group) ->
                Triple(name, MmIcons.forResourceGroup(group), SideGames.groupTint(group))
            },
        )

        SectionLabel("forActivity(ActivityId)")
        // This is built from ActivityId.entries, so a new activity appears here without edits,
        // captioned with its displayName.
        IconGrid(
            entries = ActivityId.entries.map { activity ->
                Triple(activity.displayName, MmIcons.forActivity(activity), SideGames.activityAccent(activity))
            },
        )

        SectionLabel("forZone(ResourceZone)")
        IconGrid(
            entries = ResourceZone.entries.map { zone ->
                Triple(zone.displayName, MmIcons.forZone(zone), SideGames.zoneAccent(zone))
            },
        )

        // Same shape at every tier, only the colour changes: ore, herb and gem as sample ramps.
        SectionLabel("forResourceGroup(group), across the tier ramp")
        // Unlike the fixed ResourceGroupIcons list, this covers every ResourceGroup entry in
        // declaration order.
        IconGrid(
            entries = ResourceGroup.entries.map { group ->
                Triple(group.displayName, MmIcons.forResourceGroup(group), SideGames.groupTint(group))
            },
        )
        // Each call draws one row of the same icon at tiers 1 through 7.
        TierRampRow(ResourceGroup.ORE)
        TierRampRow(ResourceGroup.HERB)
        TierRampRow(ResourceGroup.GEM)
    }
}

/**
 * Every row feeds a fixed value and band list into MmGauge. The captions are hand-written and
 * never checked against MmGaugeBands, so changing a band range can leave them describing the wrong
 * position.
 */
@Composable
private fun MmGaugeStatesPreview() {
    Column(
        modifier = Modifier
            .background(SideGames.surface)
            .verticalScroll(rememberScrollState())
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Fishing tension: values below, near, inside and above the band.
        SectionLabel("Fishing tension — below / inside / above the green band")
        GaugeRow("0.30 slack", 0.30f, MmGaugeBands.fishingTension, SideGames.fishingAccent)
        GaugeRow("0.66 just under", 0.66f, MmGaugeBands.fishingTension, SideGames.fishingAccent)
        GaugeRow("0.78 in band", 0.78f, MmGaugeBands.fishingTension, SideGames.fishingAccent)
        GaugeRow("0.90 band edge", 0.90f, MmGaugeBands.fishingTension, SideGames.fishingAccent)
        GaugeRow("0.97 about to snap", 0.97f, MmGaugeBands.fishingTension, SideGames.fishingAccent)

        // Cooking heat: cold, in band, between bands, and at the top.
        SectionLabel("Cooking heat — cold / in band / the gap / scorching")
        GaugeRow("0.20 cold", 0.20f, MmGaugeBands.cookingHeat, SideGames.cookingAccent)
        GaugeRow("0.70 in band", 0.70f, MmGaugeBands.cookingHeat, SideGames.cookingAccent)
        GaugeRow("0.88 neither", 0.88f, MmGaugeBands.cookingHeat, SideGames.cookingAccent)
        GaugeRow("0.98 scorching", 0.98f, MmGaugeBands.cookingHeat, SideGames.cookingAccent)

        // Forge heat has no bands; only the fill colour moves from warm to hot.
        SectionLabel("Forge heat — no bands at all")
        // An empty list passes no bands. The hot colour on the last row comes from choosing
        // emberHot as the argument, not from any threshold in this code.
        GaugeRow("0.00 cold iron", 0.0f, emptyList(), SideGames.emberWarm)
        GaugeRow("0.45 working", 0.45f, emptyList(), SideGames.emberWarm)
        GaugeRow("1.00 white hot", 1.0f, emptyList(), SideGames.emberHot)

        SectionLabel("Vertical — fills from the bottom")
        // The bars are top-aligned and given an explicit 18 by 120 dp size rather than a weight.
        Row(
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // These reuse fishingTension so the vertical bars can be compared with the horizontal
            // rows above; 0.78 and 0.97 match the "in band" and "about to snap" rows.
            listOf(0.15f, 0.50f, 0.78f, 0.97f).forEach { v ->
                MmGauge(
                    value = v,
                    modifier = Modifier.width(18.dp).height(120.dp),
                    bands = MmGaugeBands.fishingTension,
                    orientation = MmGaugeOrientation.Vertical,
                    fillColor = SideGames.fishingAccent,
                )
            }
        }
    }
}

/**
 * Nothing animates here: each row freezes one marker position, sweet-spot centre, half-width and
 * direction.
 */
@Composable
private fun MmSweepBarStatesPreview() {
    // With centre 0.55 and this half-width, the spot spans 0.45 to 0.65. That puts 0.47 and 0.63
    // just inside it, and 0.55 at its centre.
    val perfectHalf = 0.10f
    Column(
        modifier = Modifier
            .background(SideGames.surface)
            .verticalScroll(rememberScrollState())
            .padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Off-target markers, moving in both directions.
        SectionLabel("Marker outside the sweet spot")
        SweepRow("0.14, sweeping right", position = 0.14f, centre = 0.55f, half = perfectHalf, direction = 1f)
        // With centre 0.35, the spot spans 0.25 to 0.45, so 0.88 lies far outside; -1f marks
        // leftward travel.
        SweepRow("0.88, sweeping left", position = 0.88f, centre = 0.35f, half = perfectHalf, direction = -1f)

        // Entering, centred in and leaving the sweet spot.
        SectionLabel("Marker inside the sweet spot")
        SweepRow("0.47, just inside", position = 0.47f, centre = 0.55f, half = perfectHalf, direction = 1f)
        SweepRow("0.55, in the perfect core", position = 0.55f, centre = 0.55f, half = perfectHalf, direction = 1f)
        SweepRow("0.63, leaving", position = 0.63f, centre = 0.55f, half = perfectHalf, direction = 1f)

        // Markers at either end, heading into the edge.
        SectionLabel("Edges — the bounce, where direction is the only clue")
        // Each marker sits at an end and points into it: -1 at 0.00, +1 at 1.00. The spot, 0.40 to
        // 0.60, is far from both.
        SweepRow("0.00, about to bounce", position = 0.00f, centre = 0.50f, half = perfectHalf, direction = -1f)
        SweepRow("1.00, about to bounce", position = 1.00f, centre = 0.50f, half = perfectHalf, direction = 1f)

        // Two sweet-spot half-widths for the same marker position.
        SectionLabel("A wider sweet spot — attack speed is the dial")
        // With half 0.13, the spot spans 0.42 to 0.68. With half 0.055 it spans 0.495 to 0.605, so
        // the marker at 0.60 sits inside both, but only 0.005 from the narrow spot's edge.
        SweepRow("half-width 0.13", position = 0.60f, centre = 0.55f, half = 0.13f, direction = 1f)
        SweepRow("half-width 0.055", position = 0.60f, centre = 0.55f, half = 0.055f, direction = 1f)
    }
}

/**
 * At 11sp these section heads stand above the 8 to 9sp captions used inside the rows.
 */
@Composable
private fun SectionLabel(text: String) {
    Text(text = text, color = SideGames.textDim, fontSize = 11.sp)
}

/**
 * This attaches one tint to every entry and delegates to the Triple overload, so both share a
 * single layout.
 */
@Composable
private fun IconGrid(entries: List<Pair<String, ImageVector>>, tint: Color) {
    IconGrid(entries.map { Triple(it.first, it.second, tint) })
}

@Composable
private fun IconGrid(entries: List<Triple<String, ImageVector, Color>>) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // chunked(5) makes rows of five, with a shorter last row when needed. The 15 SideGameIcons
        // give three full rows and the 10 ResourceGroupIcons give two; an empty list draws
        // nothing.
        entries.chunked(5).forEach { row ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Cells are a fixed 66dp wide, so a full row is 5 × 66 + 4 × 6 = 354dp.
                row.forEach { (name, vector, tint) ->
                    Column(
                        modifier = Modifier.width(66.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(3.dp),
                    ) {
                        // The caption doubles as the icon's contentDescription.
                        Icon(vector, name, Modifier.size(28.dp), tint)
                        Text(
                            text = name,
                            color = SideGames.textDim,
                            fontSize = 8.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TierRampRow(group: ResourceGroup) {
    // The 58dp caption width lines the tier icons of the separate ore, herb and gem rows up in
    // columns. Each icon's tint comes from SideGames.tierTint for its tier, and its description
    // reads like "<group> tier 3".
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            text = group.displayName,
            modifier = Modifier.width(58.dp),
            color = SideGames.textDim,
            fontSize = 9.sp,
        )
        (1..7).forEach { tier ->
            Icon(
                imageVector = MmIcons.forResourceGroup(group),
                contentDescription = "${group.displayName} tier $tier",
                modifier = Modifier.size(24.dp),
                tint = SideGames.tierTint(group, tier),
            )
        }
    }
}

@Composable
private fun GaugeRow(label: String, value: Float, bands: List<MmGaugeBand>, fill: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label,
            modifier = Modifier.width(112.dp),
            color = SideGames.textDim,
            fontSize = 9.sp,
        )
        Spacer(Modifier.width(8.dp))
        // No orientation is passed, so MmGauge's default applies; only the vertical section sets
        // one explicitly.
        MmGauge(
            value = value,
            modifier = Modifier.weight(1f).height(18.dp),
            bands = bands,
            fillColor = fill,
        )
    }
}

@Composable
private fun SweepRow(label: String, position: Float, centre: Float, half: Float, direction: Float) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = label, color = SideGames.textDim, fontSize = 9.sp)
        MmSweepBar(
            markerPosition = position,
            sweetSpotCentre = centre,
            sweetSpotHalfWidth = half,
            modifier = Modifier.fillMaxWidth().height(24.dp),
            sweepDirection = direction,
        )
    }
}
