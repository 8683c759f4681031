package com.ixralix.app.ui.panels

import androidx.compose.ui.graphics.vector.ImageVector
import com.ixralix.core.designsystem.icon.MmIcons

/** Currency wallets that can be inspected from the stat overview. */
enum class WalletKind(val display: String, val icon: ImageVector) {
    GOLD("Gold", MmIcons.Coin),
    SHARDS("Reforge Shards", MmIcons.Sparkle),
    DUST("Astral Dust", MmIcons.Star),
    /**
     * The four gem kinds share MmIcons.Orb, so only display text tells them apart.
     */
    RARITE("Rarite Gems", MmIcons.Orb),
    EPICITE("Epicite Gems", MmIcons.Orb),
    LEGONE("Legone Gems", MmIcons.Orb),
    PRISTONE("Pristone Gems", MmIcons.Orb),
}
