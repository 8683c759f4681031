package com.ixralix.app.navigation

import androidx.compose.ui.graphics.vector.ImageVector
import com.ixralix.core.designsystem.icon.MmIcons

/**
 * The app's three top-level destinations. The arena is the center action.
 */
enum class NavDestination(
    val route: String,
    val title: String,
    val icon: ImageVector,
    val isCenterAction: Boolean = false,
) {
    INVENTORY("inventory", "Inventory", MmIcons.Backpack),
    /**
     * Only ARENA sets isCenterAction; INVENTORY and ASTRAL take the false default.
     */
    ARENA("arena", "Arena", MmIcons.Sword, isCenterAction = true),
    ASTRAL("astral", "Astral", MmIcons.Galaxy);

    /**
     * DEFAULT is ARENA, not INVENTORY, the first entry by ordinal.
     */
    companion object {
        /** Default destination. */
        val DEFAULT = ARENA
    }
}
