/*
 * Holds a mod id; name and description default to that id's text.
 */
package com.ixralix.core.domain.model

data class EquipmentMod(
    val modId: EquipmentModId,
    val name: String = modId.displayName,
    val description: String = modId.description
)
