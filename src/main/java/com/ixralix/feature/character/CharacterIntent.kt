package com.ixralix.feature.character

import com.ixralix.core.domain.mvi.MviIntent

/**
 * MVI intents that edit and preview the character's appearance. Intents carry
 * only semantic data (which category, which item, which ramp).
 */
sealed interface CharacterIntent : MviIntent {
    /** Selects which equipment category's swatch row is showing. */
    data class SelectCategory(val category: String) : CharacterIntent
    /** Sets the selected equipment part to a specific item, or clears it (null). */
    data class SelectPart(val category: String, val item: String?) : CharacterIntent
    /**
     * Only the category and ramp name travel here; no color values are carried.
     */
    data class SelectColor(val category: String, val ramp: String) : CharacterIntent
    data object Save : CharacterIntent
    data object Revert : CharacterIntent
    data class SelectAnimation(val animation: CharacterPreviewAnimation) : CharacterIntent
    data class SelectFacing(val facing: CharacterPreviewFacing) : CharacterIntent
    /**
     * Carries no value, so its effect depends on the current isAnimating.
     */
    data object ToggleAnimation : CharacterIntent
}
