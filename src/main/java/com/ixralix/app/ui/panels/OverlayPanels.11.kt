package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.InfinityValue

@Composable
private fun EmptyHint(text: String) {
    // Clip and background come before padding so the surface fills the rounded corners and the
    // text sits 16dp inside the border. The border reuses the clip's shape so both curves match.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(darkSurface)
            .border(1.dp, darkBorder, RoundedCornerShape(8.dp))
            .padding(16.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(text, color = textMuted, fontSize = 12.sp)
    }
}
/**
 * Gives the same output as compact(), since both end in CombatMath.formatNumber.
 */
private fun Double.format1(): String = CombatMath.formatNumber(this)

private fun Double.compact(): String = formatWebNumber(this)

private fun Long.compact(): String = formatWebNumber(toDouble())

private fun formatWebNumber(value: Double): String = CombatMath.formatNumber(value)

private fun formatWebNumber(value: InfinityValue): String = noDecimal(value.format())
