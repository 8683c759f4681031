/*
 * Draws one forge card for transmuting a single equipment item: a header with its sprite, name and
 * level, a line with what the transmute yields, and a full-width button showing its crystal cost.
 * TransmuteCardContent receives the item, its already computed yield, the rarity colour and the
 * cost, and emits everything inside a caller's column. A button press goes through
 * TransmuteButtonAction, which sends ForgeIntent.TransmuteItem for that item to onIntent. The
 * helper functions below pick the sprite drawable and the gem name.
 */
package com.ixralix.feature.forge.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.sprite.SpriteRegistry
import com.ixralix.core.designsystem.theme.accentCrimson
import com.ixralix.core.designsystem.theme.accentCyan
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.domain.math.ItemTransmuteYield
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.StarlightCoreRarity
import com.ixralix.feature.forge.ForgeIntent

/**
 * Every value is fixed when the card is built; a new item or cost needs a new instance. Content is
 * a member extension, so the caller needs both this instance and a ColumnScope in scope to call
 * it.
 */
internal class TransmuteCardContent(
    private val itemYield: ItemTransmuteYield,
    private val onIntent: (ForgeIntent) -> Unit,
    private val item: EquipmentItem,
    private val rarityColor: Long,
    private val singleCost: Long,
) {
    @Composable
    fun ColumnScope.Content() {
        Column(
            modifier = Modifier.padding(5.dp),
            verticalArrangement = Arrangement.Top,
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val spriteId = resolveItemSpriteId(item)
                // With no sprite registered, both the image and its spacer are left out, so the
                // name starts at the card's left edge.
                if (spriteId != null) {
                    Image(
                        painter = painterResource(spriteId),
                        contentDescription = item.name,
                        modifier = Modifier.size(24.dp),
                    )
                    Spacer(Modifier.width(4.dp))
                }
                Column {
                    // The Long is read bit for bit as Compose's packed colour value, so it must
                    // come from a Color's value and not from a plain 0xAARRGGBB number.
                    Text(
                        text = item.name,
                        color = Color(rarityColor.toULong()),
                        fontSize = 9.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(
                        text = "Lvl ${item.baseLevel} (${item.rarity.displayName})",
                        color = primaryGold,
                        fontSize = 7.sp,
                    )
                }
            }
            Spacer(Modifier.height(2.dp))
            // Dust takes priority: gems are shown only when dust is not above zero. For example,
            // dust 0 and gems 3 at tier RARE gives "+3 Rarite gems", and a null tier gives "+3 no
            // gems".
            val yieldLabel = if (itemYield.dust > 0) {
                "+${itemYield.dust.toInt()} Stardust"
            } else {
                "+${itemYield.gems.toInt()} ${gemTierLabel(itemYield.gemTier)} gems"
            }
            Text(
                text = "Yield: $yieldLabel",
                color = accentCyan,
                fontSize = 8.sp,
            )
            Spacer(Modifier.height(4.dp))
            val transmuteColors = ButtonDefaults.buttonColors(containerColor = accentCrimson)
            val btnContentPadding = PaddingValues(horizontal = 2.dp, vertical = 2.dp)
            val btnShape = RoundedCornerShape(3.dp)
            // Keyed on onIntent and item, so a new action object is made only when one of them
            // changes; on other recompositions the button keeps the same onClick.
            val transmute = remember(onIntent, item) { TransmuteButtonAction(onIntent, item) }
            Button(
                onClick = transmute,
                modifier = Modifier.fillMaxWidth(),
                shape = btnShape,
                colors = transmuteColors,
                contentPadding = btnContentPadding,
                content = { TransmuteButtonLabel(singleCost) },
            )
        }
    }
}

/** The drawable of the item's sprite, or null when none is registered. */
internal fun resolveItemSpriteId(item: EquipmentItem): Int? = SpriteRegistry.idFor(item.spriteName)

/** The gem each star-core tier pays out, as the wallets name it. */
internal fun gemTierLabel(tier: StarlightCoreRarity?): String = when (tier) {
    // Only these four tiers and null are handled, so adding a tier to StarlightCoreRarity makes
    // this when fail to compile until it is mapped.
    StarlightCoreRarity.RARE -> "Rarite"
    StarlightCoreRarity.EPIC -> "Epicite"
    StarlightCoreRarity.LEGENDARY -> "Legone"
    StarlightCoreRarity.PRISMATIC -> "Pristone"
    // Null gives "no", so a yield with no tier reads as "+N no gems".
    null -> "no"
}

/** Transmutes the one item of its card. */
internal class TransmuteButtonAction(
    private val onIntent: (ForgeIntent) -> Unit,
    private val item: EquipmentItem,
) : () -> Unit {
    /**
     * Each click sends a new TransmuteItem for the item captured at construction, not for whatever
     * the card shows later.
     */
    override fun invoke() = onIntent(ForgeIntent.TransmuteItem(item))
}

@Composable
internal fun TransmuteButtonLabel(singleCost: Long) {
    // The cost is printed as the raw number and held to one line.
    Text("TRANSMUTE ($singleCost Crystals)", fontSize = 8.sp, fontWeight = FontWeight.Black, maxLines = 1)
}
