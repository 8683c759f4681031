package com.ixralix.app.ui.panels

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.ResourceZone

/** Realm station data — optional position overrides so stations can be arranged visually. */
internal data class RealmStationData(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val accentColor: Color,
    /** Horizontal offset from center (negative = left, positive = right). */
    val offsetX: Dp = 0.dp,
    /** Vertical offset from center (negative = up, positive = down). */
    val offsetY: Dp = 0.dp,
    val activityId: ActivityId? = null,
    val resourceZone: ResourceZone? = null,
)
