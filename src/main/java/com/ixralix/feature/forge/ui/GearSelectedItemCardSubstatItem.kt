/*
 * Draws one substat of an equipment item as a compact 18dp tappable cell in a lazy grid. The class
 * is itself the grid's item content function, so the grid calls invoke with an index, and that
 * index picks the substat from items. The cell shows an optional lock icon, stars, the stat name
 * with a level tag, and a magnitude computed from the item, the substat and playerMaxStage. A tap
 * sends a ToggleSubstatLock intent with the item's id and the index through onIntent.
 */
package com.ixralix.feature.forge.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.forgeContainerDark
import com.ixralix.core.designsystem.theme.primaryGold

// Grid cell for one substat of the selected gear item; tapping it locks or unlocks the substat
class GearSelectedItemCardSubstatItem(
    private val items: List<com.ixralix.core.domain.model.Substat>,
    private val item: com.ixralix.core.domain.model.EquipmentItem,
    private val playerMaxStage: Int,
    private val onIntent: (com.ixralix.feature.forge.ForgeIntent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: androidx.compose.foundation.lazy.grid.LazyGridItemScope,
        index: Int,
    ) {
        // items[index] throws if the index is out of range, so the grid must not ask for more
        // cells than items holds.
        val sub = items[index]
        val subColor = colorForRarity(sub.rarity)
        // A level of zero or below adds nothing, while level 3 adds " L3" after the display name.
        val lvlTag = if (sub.substatLevel > 0) " L${sub.substatLevel}" else ""
        // Clipping comes before background so the fill gets rounded corners. Padding comes after
        // clickable so the whole cell, margins included, takes the tap. A lock overrides rarity in
        // the outline: locked cells get a 1dp gold border, and unlocked ones get 0.8dp in the
        // rarity colour at 60% alpha.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(18.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(forgeContainerDark)
                .border(
                    width = if (sub.locked) 1.dp else 0.8.dp,
                    color = if (sub.locked) primaryGold else subColor.copy(alpha = 0.6f),
                    shape = RoundedCornerShape(3.dp),
                )
                .clickable(
                    onClick = remember(onIntent, item, index) {
                        {
                            // The lambda is remembered with onIntent, item and index as keys, so
                            // it is rebuilt only when one of them changes. The intent carries the
                            // position, not the substat, so the receiver finds the substat inside
                            // item.
                            onIntent(
                                com.ixralix.feature.forge.ForgeIntent.ToggleSubstatLock(
                                    item.id, index
                                )
                            )
                        }
                    }
                )
                .padding(horizontal = 3.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // SpaceBetween pins the magnitude to the right edge. The weighted inner row takes the
            // remaining width, so a long name is ellipsized and does not push the value out.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Row(
                    modifier = Modifier.weight(1f),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start,
                ) {
                    if (sub.locked) {
                        Icon(
                            MmIcons.Lock, contentDescription = "locked",
                            modifier = Modifier.size(7.dp), tint = primaryGold,
                        )
                    }
                    // One 6dp star is drawn per starCount, and a count of zero or less draws none.
                    repeat(sub.starCount) {
                        Icon(
                            MmIcons.Star, contentDescription = null,
                            modifier = Modifier.size(6.dp), tint = primaryGold,
                        )
                    }
                    Text(
                        text = sub.statId.displayName + lvlTag,
                        color = Color.White,
                        fontSize = 7.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                // The magnitude is recomputed on every composition because it is not remembered.
                val mag = com.ixralix.core.domain.math.EquipmentStatEvaluator
                    .substatMagnitude(item, sub, playerMaxStage)
                // The value always gets a "+" prefix and uses the same rarity colour as an
                // unlocked border.
                Text(
                    text = "+${mag.formatNumber()}",
                    color = subColor,
                    fontSize = 7.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}
