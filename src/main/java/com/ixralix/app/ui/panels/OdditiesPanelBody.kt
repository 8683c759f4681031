/*
 * Renders a row of tabs above one of two existing panel bodies, both drawn from the same player
 * profile. The selected tab is held in remembered Compose state inside this composable. Clicking a
 * tab writes that state, which recomposes both the tab colours and the body below. Each tab's
 * label and colour come from its OdditiesTab entry.
 */
package com.ixralix.app.ui.panels

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.textMuted

/**
 * Combined panel: Relics and Collectables filed under one "Oddities" tab, with a tab bar
 * on top; defaults to Collectables. The selected panel body renders under the tab bar.
 */
@Composable
fun OdditiesPanelBody(profile: PlayerProfileState, modifier: Modifier = Modifier) {
    // Writes from the tab boxes' click handlers trigger recomposition of both the tab row and the
    // body switch.
    var tab by remember { mutableStateOf(OdditiesTab.COLLECTABLES) }
    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Tabs follow enum declaration order, so a new entry adds a tab automatically, but the
            // when further down must also gain a branch.
            OdditiesTab.entries.forEach { t ->
                val selected = tab == t
                // parseColor accepts "#RRGGBB" or "#AARRGGBB" and throws IllegalArgumentException
                // on anything else; it runs on every recomposition.
                val accent = Color(AndroidColor.parseColor(t.accentHex))
                // weight(1f) gives every tab an equal share of the row width left after the 6dp
                // gaps; only the selected tab is filled and outlined in its accent.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .height(34.dp)
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (selected) accent else darkSurface)
                        .border(2.dp, if (selected) accent else Color(0xFF000000), RoundedCornerShape(6.dp))
                        .clickable { tab = t },
                    contentAlignment = Alignment.Center,
                ) {
                    // Black text is used on the selected tab because it sits on the accent fill;
                    // maxLines keeps long labels to a single line.
                    Text(
                        t.label, color = if (selected) Color.Black else textMuted,
                        fontSize = 9.sp, fontWeight = FontWeight.Black, maxLines = 1,
                    )
                }
            }
        }
        // TopStart pins a body smaller than the remaining space to the top-left corner.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Reuse the existing panel bodies.
            when (tab) {
                OdditiesTab.RELICS -> SkillsRelicsPanelBody(profile)
                OdditiesTab.COLLECTABLES -> CollectablesPanelBody(profile)
            }
        }
    }
}
