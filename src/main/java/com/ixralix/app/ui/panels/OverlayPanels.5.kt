package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Small bordered tile with a title line (sprite, icon or plain text) above an auto-sized value.
@Composable
private fun ValueTile(
    title: String,
    value: String,
    titleColor: Color,
    modifier: Modifier = Modifier,
    center: Boolean = false,
    icon: ImageVector? = null,
    spriteRes: Int? = null,
    onClick: (() -> Unit)? = null
) {
    val align = if (center) TextAlign.Center else TextAlign.Start
    val tileShape = RoundedCornerShape(4.dp)
    Box(
        modifier = modifier
            .clip(tileShape)
            .background(Color(0xFF13141F))
            .border(1.dp, titleColor, tileShape)
            .then(
                if (onClick != null) Modifier.clickable(onClick = onClick)
                else Modifier
            )
            .padding(horizontal = 3.dp, vertical = 2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // spriteRes wins over icon when both are set, and the icon is then ignored. Only when
            // neither is set is the title drawn as auto-sized text.
            if (spriteRes != null) {
                // Every title branch uses the same 15.dp height, so the value area below gets the
                // same space whatever kind of title is shown.
                Row(
                    modifier = Modifier.fillMaxWidth().height(15.dp),
                    horizontalArrangement = if (center) Arrangement.Center else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // No content description is given, since the title text next to it already
                    // labels the tile.
                    Image(
                        painter = painterResource(spriteRes),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                    )
                    Spacer(Modifier.width(3.dp))
                    // The title is kept to one unwrapped line so it cannot grow past the 15.dp
                    // row.
                    Text(
                        text = title,
                        color = titleColor,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            } else if (icon != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(15.dp),
                    horizontalArrangement = if (center) Arrangement.Center else Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(icon, contentDescription = null, modifier = Modifier.size(11.dp), tint = titleColor)
                    Spacer(Modifier.width(3.dp))
                    Text(
                        text = title,
                        color = titleColor,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Black,
                        softWrap = false,
                        maxLines = 1
                    )
                }
            } else {
                AutoValue(
                    title,
                    titleColor,
                    modifier = Modifier.fillMaxWidth().height(15.dp),
                    maxSp = 9f,
                    minSp = 5f,
                    align = align
                )
            }
            // weight(1f) hands the value all height left under the title, with a 20 to 7 sp size
            // range.
            AutoValue(
                value,
                Color.White,
                modifier = Modifier.fillMaxWidth().weight(1f),
                maxSp = 20f,
                minSp = 7f,
                align = align
            )
        }
    }
}
