/*
 * Declares six navigation targets, each fixing a label, subtitle, icon, accent colour and Dp
 * offsets that default to zero. Offsets depend on declaration order: offsetX alternates between
 * -16 and 16 dp while offsetY stays 0.
 */
package com.ixralix.app.ui.panels

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentBlueAlt
import com.ixralix.core.designsystem.theme.accentPink
import com.ixralix.core.designsystem.theme.diffPositive
import com.ixralix.core.designsystem.theme.primaryGold

/**
 * Sanctuary Templates as Navigation Targets
 */
internal enum class SanctuaryOrbTarget(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color,
    val offsetX: Dp = 0.dp,
    val offsetY: Dp = 0.dp
) {
    /**
     * A negative offsetX of 16 dp, shared by every entry in an odd position.
     */
    CHARACTER_ROSTER(
        title = "ROSTER",
        subtitle = "Champions",
        icon = MmIcons.Person,
        accentColor = accentBlueAlt,
        offsetX = (-16).dp,
        offsetY = 0.dp
    ),
    /**
     * Mirrors the entry above with +16 dp, so only horizontal placement differs.
     */
    CHARACTER_BUILDER(
        title = "BUILDER",
        subtitle = "128x128 Creator",
        icon = MmIcons.Shirt,
        accentColor = accentPink,
        offsetX = 16.dp,
        offsetY = 0.dp
    ),
    STATS_ATTRIBUTES(
        title = "STATS",
        subtitle = "Power Breakdown",
        icon = MmIcons.BarChart,
        accentColor = primaryGold,
        offsetX = (-16).dp,
        offsetY = 0.dp
    ),
    /**
     * Literal ARGB colours are used here and on the next entry instead of theme tokens.
     */
    TALENT_STAR_MAP(
        title = "TALENTS",
        subtitle = "Star Map",
        icon = MmIcons.Tree,
        accentColor = Color(0xFF8B5CF6),
        offsetX = 16.dp,
        offsetY = 0.dp
    ),
    ASTRAL_ENHANCEMENT(
        title = "AWAKENING",
        subtitle = "Star Matrix",
        icon = MmIcons.Sparkle,
        accentColor = Color(0xFF38BDF8),
        offsetX = (-16).dp,
        offsetY = 0.dp
    ),
    /**
     * A new entry that omits offsetX gets the 0 dp default rather than continuing the alternation.
     */
    AUTOMATION_PERKS(
        title = "AUTOMATIONS",
        subtitle = "Smart Perks",
        icon = MmIcons.Gear,
        accentColor = diffPositive,
        offsetX = 16.dp,
        offsetY = 0.dp
    )
}
