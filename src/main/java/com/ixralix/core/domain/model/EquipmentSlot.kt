/*
 * Names the six equipment slots; BODY_ARMOR displays as "Armour".
 */
package com.ixralix.core.domain.model

enum class EquipmentSlot(val displayName: String) {
    WEAPON("Weapon"),
    OFFHAND("Offhand"),
    BODY_ARMOR("Armour"),
    BOOTS("Boots"),
    RING("Ring"),
    TRINKET("Trinket")
}
