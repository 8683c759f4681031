package com.ixralix.app.ui.panels

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This differs from WalletBox only in its fixed 56dp height, which is chained after the caller's
 * modifier.
 */
@Composable
private fun HeaderStatBox(icon: ImageVector, title: String, value: String, color: Color, modifier: Modifier = Modifier, spriteRes: Int? = null, onClick: () -> Unit) = ValueTile(title, value, color, modifier.height(56.dp), center = true, icon = icon, spriteRes = spriteRes, onClick = onClick)
@Composable
private fun WalletBox(icon: ImageVector, label: String, value: String, color: Color, modifier: Modifier = Modifier, spriteRes: Int? = null, onClick: () -> Unit) = ValueTile(label, value, color, modifier.height(54.dp), center = true, icon = icon, spriteRes = spriteRes, onClick = onClick)
@Composable
private fun ModalTitle(icon: ImageVector?, title: String, color: Color, spriteRes: Int? = null) = Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
    // A sprite takes precedence over the vector icon. If both are null, only the title text is
    // drawn.
    if (spriteRes != null) {
        // The sprite is drawn untinted and slightly larger than the icon, 18dp against 16dp.
        Image(painter = painterResource(spriteRes), contentDescription = null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(6.dp))
    } else if (icon != null) {
        Icon(icon, null, modifier = Modifier.size(16.dp), tint = color)
        Spacer(Modifier.width(5.dp))
    }
    Text(title, color = color, fontSize = 14.sp, fontWeight = FontWeight.Black)
}

/**
 * Strips only a trailing ".0", so "3.0" becomes "3" while "2.5" and "3.05" stay unchanged.
 */
private fun String.noDecimal(): String = if (endsWith(".0")) dropLast(2) else this
