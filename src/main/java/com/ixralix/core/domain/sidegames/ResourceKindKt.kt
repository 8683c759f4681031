@file:JvmName("ResourceKindKt")

package com.ixralix.core.domain.sidegames

/** The activity whose mastery governs this zone: Smithing for mining and woodchopping,
 * Cooking for gathering and farming. */
val ResourceZone.governingMastery: ActivityId
    get() = when (this) {
        // This when has no else, so adding a ResourceZone without mapping it here stops
        // compilation.
        ResourceZone.MINING, ResourceZone.WOODCHOPPING -> ActivityId.SMITHING
        ResourceZone.GATHERING, ResourceZone.FARMING -> ActivityId.COOKING
    }

/** Function form of [governingMastery]; the JvmName keeps it apart from the property's getter. */
@JvmName("governingMasteryOf")
fun getGoverningMastery(zone: ResourceZone): ActivityId = zone.governingMastery
