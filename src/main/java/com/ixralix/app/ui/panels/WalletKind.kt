package com.ixralix.app.ui.panels

import androidx.compose.ui.graphics.vector.ImageVector
import com.ixralix.core.designsystem.icon.MmIcons

/** Currency wallets that can be inspected from the stat overview. */
enum class WalletKind(val display: String, val icon: ImageVector) {
    GOLD("Gold", MmIcons.coin),
    SHARDS("Reforge Shards", MmIcons.sparkle),
    DUST("Astral Dust", MmIcons.star),
    /**
     * The four gem kinds share MmIcons.orb, so only display text tells them apart.
     */
    RARITE("Rarite Gems", MmIcons.orb),
    EPICITE("Epicite Gems", MmIcons.orb),
    LEGONE("Legone Gems", MmIcons.orb),
    PRISTONE("Pristone Gems", MmIcons.orb),
}
