package com.ixralix.feature.character

import com.ixralix.core.data.model.CharacterAppearance
import com.ixralix.core.domain.mvi.MviState

/**
 * UI state for the character customization surface.
 *
 * [saved] is the saved appearance; [draft] is what the user is currently
 * previewing/editing. [hasUnsavedChanges] is true when they differ.
 */
data class CharacterState(
    val draft: CharacterAppearance = CharacterAppearance.DEFAULT,
    val saved: CharacterAppearance = CharacterAppearance.DEFAULT,
    val characterName: String = "",
    val activeCategory: String? = null,
    val previewAnimation: CharacterPreviewAnimation = CharacterPreviewAnimation.WALK,
    val previewFacing: CharacterPreviewFacing = CharacterPreviewFacing.DOWN,
    val isAnimating: Boolean = true,
) : MviState {
    /**
     * Recomputed on every read by data-class equality, so an edit that is later set back to the
     * saved value makes this false again.
     */
    val hasUnsavedChanges: Boolean get() = draft != saved
}
