/*
 * Enumerates the two orbs of the constellations view, each tying a title, subtitle, icon and
 * accent color to the ForgeTab it opens. Only offsetX is set, −16 dp and +16 dp, so the pair
 * mirrors around zero while offsetY keeps its 0 dp default.
 */
package com.ixralix.app.ui.panels

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentPurpleAlt
import com.ixralix.feature.forge.ForgeTab

internal enum class ConstellationOrb(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color,
    val forgeTab: ForgeTab,
    val offsetX: Dp = 0.dp,
    val offsetY: Dp = 0.dp,
) {
    STARS(
        title = "STAR MAP",
        subtitle = "Stardust Awakenings",
        icon = MmIcons.Galaxy,
        accentColor = Color(0xFF38BDF8),
        forgeTab = ForgeTab.CONSTELLATIONS,
        offsetX = (-16).dp,
    ),
    /**
     * Opens ForgeTab.ASTRAL, while STARS opens ForgeTab.CONSTELLATIONS.
     */
    GEMS(
        title = "GEM MATRIX",
        subtitle = "Prismatic Sockets",
        icon = MmIcons.Sparkle,
        accentColor = accentPurpleAlt,
        forgeTab = ForgeTab.ASTRAL,
        offsetX = 16.dp,
    ),
}
