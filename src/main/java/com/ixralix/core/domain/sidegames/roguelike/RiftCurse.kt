/*
 * Describes a curse as an id and name paired with drawback and blessing text.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class RiftCurse(
    val id: String,
    val name: String,
    val drawback: String,
    val blessing: String
)
