package com.ixralix.core.designsystem.component

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface

/**
 * Reusable card.
 *
 * Renders a surface with a 2dp hard [borderWidth] border in [borderColor],
 * 8dp rounded corners, and padding. Content is placed in a [Box] so
 * consumers can freely lay out their own content within.
 *
 * @param modifier Modifier for the root container.
 * @param borderColor Color of the hard border. Defaults to [darkBorder].
 * @param borderWidth Width of the hard border. Defaults to 2dp.
 * @param content Composable content placed inside the card.
 */
@Composable
fun NeoCard(
    modifier: Modifier = Modifier,
    borderColor: Color = darkBorder,
    borderWidth: Dp = 2.dp,
    content: @Composable BoxScope.() -> Unit,
) {
    // One shape serves both the border and the surface, so the outline follows the same 8dp
    // corners the surface clips to.
    val shape = RoundedCornerShape(8.dp)
    // The fill is always darkSurface; only the border colour and width can be changed.
    Surface(
        modifier = modifier.border(
            width = borderWidth,
            color = borderColor,
            shape = shape,
        ),
        shape = shape,
        color = darkSurface,
    ) {
        // The 12dp inset keeps content clear of the border, which is drawn inside the card's
        // bounds.
        Box(
            modifier = Modifier.padding(12.dp),
            content = content,
        )
    }
}
