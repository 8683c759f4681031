/*
 * Draws two small tappable chips for filter and sort rows, one showing an icon and one showing a
 * text label. Both build the same way: a fixed-height Box with a 4dp rounded shape, filled with an
 * accent color when selected and a dark base otherwise, and passing taps to the caller's onClick.
 * The chips keep no state of their own. The caller holds the selection, so the look changes only
 * when the caller passes a new isSelected.
 */
package com.ixralix.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── Icon Filter Tab ───

@Composable
fun IconFilterTab(
    icon: ImageVector,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // Clip comes before background and clickable, so the fill and the touch ripple stay inside the
    // rounded corners. Only the height is fixed; the width comes from the caller's modifier or the
    // icon. When selected, the border takes the fill color and blends in; when unselected, it
    // shows as a lighter outline.
    Box(
        modifier = modifier
            .height(28.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(
                if (isSelected) Color(0xFFFFC107) else Color(0xFF1B1D2A),
            )
            .border(
                width = 1.dp,
                color = if (isSelected) Color(0xFFFFC107) else Color(0xFF2A2D40),
                shape = RoundedCornerShape(4.dp),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The tint flips to black on the amber selected fill and white on the dark base to keep
        // the icon visible.
        Icon(
            imageVector = icon,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = if (isSelected) Color.Black else Color.White,
        )
    }
}

// ─── Sort Tab ───

@Composable
fun SortTab(
    label: String,
    isSelected: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // This chip has the same structure as IconFilterTab, but it is shorter at 24dp and uses a cyan
    // accent.
    Box(
        modifier = modifier
            .height(24.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(
                if (isSelected) Color(0xFF00BCD4) else Color(0xFF1B1D2A),
            )
            .border(
                width = 1.dp,
                color = if (isSelected) Color(0xFF00BCD4) else Color(0xFF2A2D40),
                shape = RoundedCornerShape(4.dp),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Unselected labels use a muted grey rather than white.
        Text(
            text = label,
            color = if (isSelected) Color.Black else Color(0xFF9AA0B4),
            fontSize = 8.sp,
            fontWeight = FontWeight.Black,
        )
    }
}
