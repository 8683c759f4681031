package com.ixralix.feature.combat

/**
 * True while the heal bubble is active, has never been claimed, and the
 * active stage is 3 or lower.
 */
fun CombatState.isHealTutorial(): Boolean =
    healBubble.isActive && !healBubble.hasEverClaimed && activeStageId <= 3
