package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.darkBackground
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.textMuted

/**
 * Generic full-page overlay panel wrapper.
 *
 * The wrapper consumes touches that land outside its content area to
 * block them from reaching the underlying view (otherwise taps on
 * empty overlay space would fall through and click things on the
 * canvas behind the overlay).
 */
@Composable
fun OverlayPanel(
    destination: OverlayDestination,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    topInset: androidx.compose.ui.unit.Dp = 0.dp,
    body: @Composable () -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(darkBackground),
    ) {
        // Consume pointer events at the panel level so they don't
        // reach the underlying view.
        Box(
            modifier = Modifier
                .matchParentSize()
                .pointerInput(Unit) {
                    // The loop ends only when this coroutine is cancelled as the panel leaves
                    // composition. The Unit key means recomposition never restarts it.
                    awaitPointerEventScope {
                        while (true) {
                            awaitPointerEvent()
                            // Consume all events so they don't bubble.
                            currentEvent.changes.forEach { it.consume() }
                        }
                    }
                },
        )
        // The Column is declared after the blocker, so it sits on top and its header and body get
        // first chance at each touch; the blocker only receives touches nothing above it consumes.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topInset),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Header — hidden on the Astral Hub.
            if (destination != OverlayDestination.ASTRAL_HUB) {
                // On the Astral Hub the panel shows no close control, so onClose is never invoked
                // from here for that destination.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(darkSurface)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.SpaceBetween,
                ) {
                    // The icon has a null content description because the title beside it already
                    // names the destination.
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                        Icon(
                            imageVector = destination.icon,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = destination.accent,
                        )
                        Text(
                            text = destination.title.uppercase(),
                            color = destination.accent,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Clipping before clickable keeps the ripple inside the rounded corners.
                    // Padding after clickable widens the touch target to 30dp: the 18dp icon plus
                    // 6dp on each side.
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .clickable(onClick = onClose)
                            .padding(6.dp),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        Icon(
                            imageVector = MmIcons.Close,
                            contentDescription = "Close",
                            modifier = Modifier.size(18.dp),
                            tint = textMuted,
                        )
                    }
                }
                // The divider is inside the same condition, so it disappears along with the
                // header.
                HorizontalDivider(color = darkBorder)
            }
            // Body fills the remaining area.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Body takes all height left below the header, or the full height when the header
                // is hidden.
                body()
            }
        }
    }
}
