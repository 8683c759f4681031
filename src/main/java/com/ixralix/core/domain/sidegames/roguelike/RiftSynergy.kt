/*
 * Immutable value describing one synergy tied to a boon school, with a required count that
 * defaults to three.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class RiftSynergy(
    val school: BoonSchool,
    val name: String,
    val description: String,
    val requiredCount: Int = 3,
)
