/*
 * Maps the shared palette colours onto one Material 3 dark colour scheme and wraps content in it,
 * so every composable inside IxraLixTheme reads these colours from MaterialTheme.
 */
package com.ixralix.core.designsystem.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Built once and reused by every call; colour roles not passed here keep darkColorScheme's
 * defaults.
 */
private val DarkColorScheme: ColorScheme = run {
    darkColorScheme(
        primary = primaryGold,
        onPrimary = darkBackground,
        secondary = accentCyan,
        onSecondary = darkBackground,
        tertiary = accentCrimson,
        background = darkBackground,
        onBackground = primaryGold,
        surface = darkSurface,
        onSurface = primaryGold
    )
}

/**
 * The app theme — always the dark colour scheme.
 */
@Composable
fun IxraLixTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
