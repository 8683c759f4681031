/*
 * Holds fixed Compose content for an item list and one button. The section headers, spacer and
 * item rows are stored as lambdas with a LazyItemScope receiver, which is the content type
 * LazyListScope.item accepts, so a list can pass each one straight in. Each row hands its layout
 * to FloatingItemRow with a name, description, icon and accent color. The button content takes a
 * RowScope receiver instead.
 */
package com.ixralix.app.ui.panels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentOrange
import com.ixralix.core.designsystem.theme.diffPositive
import com.ixralix.core.designsystem.theme.primaryGold

/**
 * Because these are vals in an object, each lambda is built once, and the same instance is reused
 * on every call.
 */
internal object AstralHubRows {
    /**
     * All headers share one style, 10sp in Black weight, and differ only in text and color. This
     * header's diffPositive matches the accent of the three herb rows.
     */
    internal val herbsHeader: @Composable LazyItemScope.() -> Unit = {
        Text("18 TIERED STAT HERBS (HARVESTABLE)", color = diffPositive, fontSize = 10.sp, fontWeight = FontWeight.Black)
    }

    internal val lowTierHerbsRow: @Composable LazyItemScope.() -> Unit = {
        FloatingItemRow(name = "TIER 1-6: BRIARROOT TO STARTHISTLE", desc = "Common Gathering Yield -> Base +15 ATK / +20 DEF Consumable", icon = MmIcons.Sprout, accent = diffPositive)
    }

    internal val midTierHerbsRow: @Composable LazyItemScope.() -> Unit = {
        FloatingItemRow(name = "TIER 7-12: GLOWFERN TO SUNROSE", desc = "Rare Gathering Yield -> +80 ATK / +100 DEF Meal Catalyst", icon = MmIcons.Sprout, accent = diffPositive)
    }

    internal val highTierHerbsRow: @Composable LazyItemScope.() -> Unit = {
        FloatingItemRow(name = "TIER 13-18: VOIDLILLY TO CELESTIAL LOTUS", desc = "Prismatic Gathering Yield -> +250 All Stats Universal Boost", icon = MmIcons.Sprout, accent = diffPositive)
    }

    /**
     * Adds a fixed 6dp vertical gap between groups and draws nothing else.
     */
    internal val groupSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(6.dp))
    }

    internal val mealsHeader: @Composable LazyItemScope.() -> Unit = {
        Text("CULINARY STAT MEALS & METALLURGY", color = primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Black)
    }

    internal val seafoodPlatterRow: @Composable LazyItemScope.() -> Unit = {
        FloatingItemRow(name = "SEAFOOD GOURMET PLATTER", desc = "3x Bluegill + 1x Hearth Herbs -> +40 ATK Buff (15m)", icon = MmIcons.Pan, accent = primaryGold)
    }

    /**
     * Uses accentOrange rather than primaryGold, so this row differs in color from the meal row
     * under the same header.
     */
    internal val voidsteelIngotRow: @Composable LazyItemScope.() -> Unit = {
        FloatingItemRow(name = "VOIDSTEEL INGOT SMELTING", desc = "4x Voidsteel Ore + 2x Coal -> 1x Voidsteel Ingot", icon = MmIcons.Anvil, accent = accentOrange)
    }

    internal val chroniclesHeader: @Composable LazyItemScope.() -> Unit = {
        Text("LIFETIME COMPRESSION & PEAK CHRONICLES", color = primaryGold, fontSize = 10.sp, fontWeight = FontWeight.Black)
    }

    /**
     * The inner Row sets its own 8dp spacing and centers the icon and text vertically, whatever
     * arrangement the enclosing button uses.
     */
    internal val riftButtonContent: @Composable RowScope.() -> Unit = {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // With a null content description, accessibility services skip the icon and rely on
            // the text beside it. The icon tint is fixed black, while the text takes its color
            // from the surrounding content color.
            Icon(imageVector = MmIcons.Key, contentDescription = null, modifier = Modifier.size(18.dp), tint = Color.Black)
            Text("DESCEND INTO THE INFINITE RIFT", fontWeight = FontWeight.Black, fontSize = 11.sp, letterSpacing = 0.5.sp)
        }
    }
}
