/*
 * Enumerates the four orbs of the astral forge as constant display data: each pairs a title,
 * subtitle, icon and accent color with the ForgeTab it opens and a horizontal offset. Offsets
 * alternate −18 dp and +18 dp in declaration order, and every vertical offset is 0 dp.
 */
package com.ixralix.app.ui.panels

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentOrangeAlt
import com.ixralix.core.designsystem.theme.accentPurpleAlt
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.feature.forge.ForgeTab

internal enum class AstralForgeOrb(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color,
    val forgeTab: ForgeTab,
    val offsetX: Dp = 0.dp,
    val offsetY: Dp = 0.dp,
) {
    REFORGE("REFORGE", "Substat Engine", MmIcons.Hammer, accentOrangeAlt, ForgeTab.GEAR, offsetX = (-18).dp, offsetY = 0.dp),
    CORES("STAR CORES", "Sockets & Upgrades", MmIcons.Sparkle, Color(0xFF38BDF8), ForgeTab.CORES, offsetX = 18.dp, offsetY = 0.dp),
    TRANSMUTE("TRANSMUTE", "Rarity Evolution", MmIcons.Orb, accentPurpleAlt, ForgeTab.TRANSMUTE, offsetX = (-18).dp, offsetY = 0.dp),
    /**
     * Opens ForgeTab.GEAR like REFORGE, so forgeTab alone does not tell these two orbs apart.
     */
    SETS("SET MATRIX", "Gear Wishlist", MmIcons.Target, primaryGold, ForgeTab.GEAR, offsetX = 18.dp, offsetY = 0.dp),
}
