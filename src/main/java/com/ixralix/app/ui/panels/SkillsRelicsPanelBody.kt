package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.ixralix.app.di.AppContainer
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.theme.accentPurpleAlt
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.forgeSurfaceDark
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.engine.SkillsRelicsEngine
import com.ixralix.core.domain.loot.CollectiblesCatalog
import kotlin.math.roundToInt

/**
 * Relics and shrines the collection has unlocked, with how many slots are filled. Tapping one
 * opens its [CatalogDetail], where it is equipped or unequipped.
 */
@Composable
fun SkillsRelicsPanelBody(profile: PlayerProfileState, modifier: Modifier = Modifier) {
    var selected by remember { mutableStateOf<CatalogDetail?>(null) }
    val relics = SkillsRelicsEngine.unlockedRelics(profile.collectibles, profile.shinyCollectibles)
    val shrines = SkillsRelicsEngine.unlockedShrines(profile.collectibles, profile.shinyCollectibles)
    LazyColumn(modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { Header("RELICS ${profile.equippedRelics.size} / ${SkillsRelicsEngine.MAX_RELIC_SLOTS}") }
        if (relics.isEmpty()) item { Text("Collect crown artifacts to unlock relics.", color = textMuted, fontSize = 10.sp) }
        items(relics, key = { it.id }) { relic ->
            CatalogRow(relic.name, relic.description, relic.id in profile.equippedRelics) { selected = CatalogDetail.Relic(relic) }
        }
        item { Header("SHRINES ${profile.equippedShrines.size} / ${SkillsRelicsEngine.MAX_SHRINE_SLOTS}") }
        if (shrines.isEmpty()) item { Text("Collect trophies to unlock shrines.", color = textMuted, fontSize = 10.sp) }
        items(shrines, key = { it.id }) { shrine ->
            CatalogRow(shrine.name, shrine.description, shrine.id in profile.equippedShrines) { selected = CatalogDetail.Shrine(shrine) }
        }
    }
    selected?.let { detail -> CatalogDetailDialog(detail, profile) { selected = null } }
}

@Composable
private fun Header(text: String) = Text(text, color = primaryGold, fontSize = 11.sp, fontWeight = FontWeight.Black)

@Composable
private fun CatalogRow(name: String, description: String, equipped: Boolean, onClick: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().background(darkSurface, RoundedCornerShape(6.dp))
            .border(1.dp, if (equipped) accentPurpleAlt else darkBorder, RoundedCornerShape(6.dp))
            .clickable(onClick = onClick).padding(8.dp),
    ) {
        Text(name + if (equipped) " (equipped)" else "", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Text(description, color = textMuted, fontSize = 9.sp)
    }
}

/** The entry's effect and an equip or unequip button, acting on the profile's slots. */
@Composable
private fun CatalogDetailDialog(detail: CatalogDetail, profile: PlayerProfileState, onDismiss: () -> Unit) {
    val repository = AppContainer.gameRepository
    Dialog(onDismissRequest = onDismiss) {
        Column(Modifier.fillMaxWidth().background(forgeSurfaceDark, RoundedCornerShape(12.dp)).padding(16.dp)) {
            when (detail) {
                is CatalogDetail.Relic -> {
                    val relic = detail.relic
                    val owner = CollectiblesCatalog.byUnlockFeatureId[relic.id]
                    val copies = owner?.let { (profile.collectibles[it.id] ?: 0L) + (profile.shinyCollectibles[it.id] ?: 0L) } ?: 0L
                    val boosts = owner?.let { SkillsRelicsEngine.relicBoostFractions(it.id, copies) }.orEmpty()
                    val equipped = relic.id in profile.equippedRelics
                    Header(relic.name)
                    Text(relic.description, color = textMuted, fontSize = 10.sp)
                    boosts.forEach { (stat, pct) -> Text("+${(pct * 1000).roundToInt() / 10.0}% ${stat.displayName}", color = Color.White, fontSize = 10.sp) }
                    Button(onClick = { if (equipped) repository.unequipRelic(relic.id) else repository.equipRelic(relic.id); onDismiss() }) {
                        Text(if (equipped) "UNEQUIP RELIC" else "EQUIP RELIC")
                    }
                }
                is CatalogDetail.Shrine -> {
                    val shrine = detail.shrine
                    val equipped = shrine.id in profile.equippedShrines
                    Header(shrine.name)
                    Text(shrine.description, color = textMuted, fontSize = 10.sp)
                    Text("${if (shrine.effectType.isTap) "Tap" else "Combat"} shrine · ${(shrine.procChance * 100).roundToInt()}% chance", color = Color.White, fontSize = 10.sp)
                    Button(onClick = { if (equipped) repository.unequipShrine(shrine.id) else repository.equipShrine(shrine.id); onDismiss() }) {
                        Text(if (equipped) "UNEQUIP SHRINE" else "EQUIP SHRINE")
                    }
                }
            }
            TextButton(onClick = onDismiss) { Text("CLOSE") }
        }
    }
}
