/*
 * Lists the screens that open over the main screens, each with a display title, icon and accent
 * color, plus two orb flags: defaultOrb and orbEligible. The companion's drawerItems picks a fixed
 * subset, in listed order.
 */
package com.ixralix.app.navigation

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.orbAscension
import com.ixralix.core.designsystem.theme.orbSideGames
import com.ixralix.core.designsystem.theme.orbStats
import com.ixralix.core.designsystem.theme.orbTalents

/**
 * Overlay destinations shown on top of the main screens.
 * The orb exposes a subset as shortcuts.
 */
enum class OverlayDestination(
    val title: String,
    val icon: ImageVector,
    val accent: Color,
    val defaultOrb: Boolean = false,
    /** If true, this item can be pinned to the orb. */
    val orbEligible: Boolean = true,
) {
    /**
     * Five entries set defaultOrb: STATS, TALENTS, SIDE_GAMES, ODDITIES and ASTRAL_HUB. The rest
     * fall back to false.
     */
    STATS("Stats", MmIcons.BarChart, orbStats, defaultOrb = true),
    TALENTS("Talents", MmIcons.Target, orbTalents, defaultOrb = true),
    /**
     * Person is also the icon for CHARACTER_BUILDER and ACCOUNT, so an icon alone does not
     * identify a destination.
     */
    CHARACTERS("Characters", MmIcons.Person, orbTalents),
    /**
     * The shown title is "Realms", not the constant name; ODDITIES likewise shows "Codex".
     */
    SIDE_GAMES("Realms", MmIcons.Galaxy, orbSideGames, defaultOrb = true),
    CHARACTER_BUILDER("Character Builder", MmIcons.Person, orbStats),
    ODDITIES("Codex", MmIcons.Museum, orbAscension, defaultOrb = true),
    ASTRAL_HUB("Astral Projection", MmIcons.Galaxy, orbTalents, defaultOrb = true),
    GUILD_HALL("Guild Hall", MmIcons.Shield, orbStats),
    MARKETPLACE("Marketplace", MmIcons.MoneyBag, orbAscension),
    SETTINGS("Settings", MmIcons.Gear, orbAscension, orbEligible = true),
    ACCOUNT("Account", MmIcons.Person, orbTalents, orbEligible = true),
    CREDITS("Credits", MmIcons.BarChart, orbStats, orbEligible = true),
    EXPEDITION("Infinite Rift", MmIcons.Key, orbSideGames, orbEligible = true);

    /**
     * drawerItems is independent of the orb flags; ASTRAL_HUB appears both here and among the
     * defaultOrb entries.
     */
    companion object {
        /** Destinations listed in the drawer. */
        val drawerItems: List<OverlayDestination> = listOf(
            ASTRAL_HUB,
            SETTINGS,
            ACCOUNT,
            CREDITS,
        )
    }
}
