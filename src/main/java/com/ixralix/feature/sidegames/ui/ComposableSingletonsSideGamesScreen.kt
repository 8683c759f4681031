package com.ixralix.feature.sidegames.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Section headers used as lazy list items on the side games screen. */
object ComposableSingletonsSideGamesScreen {
    /**
     * Held once in this object, so every use shares one lambda instance.
     */
    internal val `lambda$619860277`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Activities", "Played by the character you are on")
    }

    /**
     * Resource zones header, shared the same way.
     */
    internal val `lambda$393052524`: @Composable LazyItemScope.() -> Unit = {
        SectionHeader("Resource zones", "Worked by the character you take there")
    }
}
