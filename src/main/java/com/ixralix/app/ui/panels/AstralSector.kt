/*
 * Holds constant data only: seven sectors with no state or behaviour. Declaration order alone
 * fixes each constant's ordinal and the order of entries.
 */
package com.ixralix.app.ui.panels

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.accentAmber
import com.ixralix.core.designsystem.theme.accentBlueAlt
import com.ixralix.core.designsystem.theme.accentOrangeAlt
import com.ixralix.core.designsystem.theme.accentPurpleAlt
import com.ixralix.core.designsystem.theme.diffPositive

/** Sectors of the astral hub, each with a title, short name, subtitle, icon and accent color. */
enum class AstralSector(
    val title: String,
    val shortName: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color,
) {
    CODEX(
        title = "THE CODEX",
        shortName = "CODEX",
        subtitle = "Relics, Shrines & Bestiary",
        icon = MmIcons.Museum,
        accentColor = accentPurpleAlt,
    ),
    /**
     * Only this sector and CONSTELLATIONS use a literal Color for their accent; the other five
     * take a value from the theme.
     */
    COMPOUNDING_REALMS(
        title = "COMPOUNDING REALMS",
        shortName = "REALMS",
        subtitle = "Resource Stations & Zones",
        icon = MmIcons.Galaxy,
        accentColor = Color(0xFF06B6D4),
    ),
    /**
     * The shortName COMMUNITY shares no word with the title GALACTIC HUB.
     */
    GALACTIC_HUB(
        title = "GALACTIC HUB",
        shortName = "COMMUNITY",
        subtitle = "Guild Hall & Marketplace",
        icon = MmIcons.Users,
        accentColor = accentBlueAlt,
    ),
    INFINITE_RIFT(
        title = "THE INFINITE RIFT",
        shortName = "RIFT",
        subtitle = "Active Roguelike Dungeon",
        icon = MmIcons.Key,
        accentColor = accentAmber,
    ),
    /**
     * Same icon and accent color as AstralForgeOrb.REFORGE.
     */
    ASTRAL_FORGE(
        title = "ASTRAL FORGE",
        shortName = "FORGE",
        subtitle = "Reforging & Transmutation",
        icon = MmIcons.Hammer,
        accentColor = accentOrangeAlt,
    ),
    /**
     * Same icon and literal accent color as AstralForgeOrb.CORES.
     */
    CONSTELLATIONS(
        title = "ASTRAL CONSTELLATIONS",
        shortName = "STARS",
        subtitle = "Star Awakenings & Prismatic Gems",
        icon = MmIcons.Sparkle,
        accentColor = Color(0xFF38BDF8),
    ),
    /**
     * The title and shortName are both SANCTUARY.
     */
    UNLOCK_SANCTUARY(
        title = "SANCTUARY",
        shortName = "SANCTUARY",
        subtitle = "Champions, Talents & Automations",
        icon = MmIcons.Layers,
        accentColor = diffPositive,
    ),
}
