/*
 * Builds two Compose preview sheets, each showing every LpcToolScene entry as a row of
 * right-facing 128dp LpcCharacter cells. Both sheets draw the scene's parts over one shared
 * wardrobe and color set. The held sheet uses each scene's own animation. The carried sheet uses
 * carryAnimation instead and leaves out scenes that have none.
 */
package com.ixralix.app.preview

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixralix.core.graphics.lpc.LpcCharacter
import com.ixralix.core.graphics.lpc.LpcFacing
import com.ixralix.core.graphics.lpc.LpcToolScene

/**
 * Preview sheet for the [LpcToolScene] entries, drawn through the real renderer.
 *
 * Held frames (grid x1/x4/x5) and walk-cycle carry frames (grid x0/x3/x6) per
 * tool, on a fixed body wardrobe so only the tool varies between cards.
 */

private val PREVIEW_WARDROBE = mapOf(
    "bodies" to "body",
    "heads" to "heads_human",
    "hair" to "hair_plain",
    "tops" to "torso_clothes_longsleeve2",
    "legs" to "legs_pants2",
    "shoes" to "feet_boots_revised"
)

/**
 * Colors are given only for the bodies, heads and hair slots, so the other wardrobe slots and the
 * tool parts get no color entry.
 */
private val PREVIEW_COLORS = mapOf("bodies" to "light", "heads" to "light", "hair" to "chestnut")

@Composable
private fun ToolFrame(scene: LpcToolScene, column: Int) {
    LpcCharacter(
        parts = PREVIEW_WARDROBE + scene.parts(),
        colors = PREVIEW_COLORS,
        animation = scene.animation,
        column = column,
        facing = LpcFacing.RIGHT,
        modifier = Modifier.size(128.dp),
        pixelScale = 2f
    )
}

@Preview(name = "Weaponry — held", showBackground = true)
@Composable
private fun HeldToolsPreview() {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Rows follow the enum's declaration order, one row of three cells per entry.
        LpcToolScene.entries.forEach { scene ->
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // x1 / x4 / x5 — the held silhouettes.
                ToolFrame(scene, 1)
                ToolFrame(scene, 4)
                ToolFrame(scene, 5)
            }
        }
    }
}

@Preview(name = "Weaponry — carried", showBackground = true)
@Composable
private fun CarriedToolsPreview() {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        LpcToolScene.entries.forEach { scene ->
            val carry = scene.carryAnimation ?: return@forEach
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // walk cycle frames
                for (column in listOf(0, 3, 6)) {
                    // This repeats ToolFrame's arguments because ToolFrame always passes
                    // scene.animation, while these cells need the carry animation.
                    LpcCharacter(
                        parts = PREVIEW_WARDROBE + scene.parts(),
                        colors = PREVIEW_COLORS,
                        animation = carry,
                        column = column,
                        facing = LpcFacing.RIGHT,
                        modifier = Modifier.size(128.dp),
                        pixelScale = 2f
                    )
                }
            }
        }
    }
}
