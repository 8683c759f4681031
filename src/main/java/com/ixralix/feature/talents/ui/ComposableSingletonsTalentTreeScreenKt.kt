package com.ixralix.feature.talents.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import com.ixralix.core.designsystem.theme.textMuted

/**
 * Shared composable lambdas of the talent tree screen.
 */
internal object ComposableSingletonsTalentTreeScreenKt {

    /**
     * Muted close icon of the talent tree screen.
     */
    internal val closeIcon: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, "Close", tint = textMuted)
    }
}
