/*
 * Renders a centred card for a side game that has no screen yet. The caller's icon and title take
 * the accent colour, while the description and a fixed closing line sit below in muted text. The
 * outer Box fills whatever space the caller's modifier allows, so the card stays centred on any
 * tab size.
 */
package com.ixralix.feature.sidegames.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted

/**
 * Placeholder for a side game whose screen has not been built. It says so plainly
 * rather than showing something fake or leaving the tab blank.
 */
@Composable
fun SideGameComingSoon(
    title: String,
    description: String,
    modifier: Modifier = Modifier,
    icon: ImageVector = MmIcons.Sparkle,
    accent: Color = primaryGold,
) {
    // The caller's modifier comes first in the chain, so its constraints bound the box before
    // fillMaxSize and the 24dp outer padding apply.
    Box(
        modifier = modifier.fillMaxSize().padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Background and border share one 16dp rounded shape, so the 1dp outline follows the
        // fill's corners. Padding comes last in the chain, so it insets the content rather than
        // shrinking the background.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(darkSurface, RoundedCornerShape(16.dp))
                .border(1.dp, darkBorder, RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // With a null contentDescription, accessibility services skip the glyph, and the title
            // below carries the meaning.
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(40.dp), tint = accent)
            Text(title, color = accent, fontSize = 20.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
            Text(description, color = textMuted, fontSize = 14.sp, textAlign = TextAlign.Center)
            // This line is fixed text rather than a parameter, so every placeholder shows it,
            // whatever title or description the caller passes.
            Text(
                "Not built yet. Your character is here and the arena is stopped \u2014 return to the arena whenever you like; nothing is lost either way.",
                color = textMuted, fontSize = 12.sp, textAlign = TextAlign.Center,
            )
        }
    }
}
