/*
 * Holds the pet party as an immutable value: each change returns a new copy, so callers must keep
 * the returned party. Derived views such as living members, HP totals and synergies are recomputed
 * from members on every read.
 */
package com.ixralix.core.domain.sidegames.roguelike

import com.ixralix.core.domain.pets.PetId

/** The player's active pet party. */
data class PetParty(
    val members: List<PetPartyMember> = emptyList(),
    val leaderIndex: Int = 0,
) {
    val size: Int get() = members.size
    val isFull: Boolean get() = members.size >= 4
    val hasLivingMembers: Boolean get() = members.any { !it.isFainted && it.currentHp > 0 }
    val livingMembers: List<PetPartyMember> get() = members.filter { !it.isFainted && it.currentHp > 0 }
    /**
     * Falls back to the first member when leaderIndex is out of range, and is null for an empty
     * party.
     */
    val leader: PetPartyMember? get() = members.getOrNull(leaderIndex) ?: members.firstOrNull()
    val totalMaxHp: Double get() = members.sumOf { it.maxHp }
    val totalCurrentHp: Double get() = members.sumOf { it.currentHp }
    /**
     * For example, 30 current over 120 max HP gives 0.25; a non-finite ratio or zero max HP yields
     * 0.
     */
    val partyHpFraction: Float get() = if (totalMaxHp > 0) {
        val frac = (totalCurrentHp / totalMaxHp).toFloat()
        if (frac.isFinite()) frac.coerceIn(0f, 1f) else 0f
    } else 0f

    fun withMember(newMember: PetPartyMember): PetParty {
        if (members.size >= 4) return this
        // A full party or a duplicate pet id leaves the party unchanged without signalling.
        if (members.any { it.pet.id == newMember.pet.id }) return this
        return copy(members = members + newMember)
    }

    fun withoutMember(petId: PetId): PetParty {
        val updated = members.filter { it.pet.id != petId }
        // The leader resets to index 0 because removal can shift positions.
        return copy(members = updated, leaderIndex = 0)
    }

    fun equipBoonOnPet(petId: PetId, boon: RiftBoonDef): PetParty {
        val updated = members.map { m ->
            if (m.pet.id == petId && m.canEquipBoon)
                m.copy(equippedBoons = m.equippedBoons + boon)
            else m
        }
        return copy(members = updated)
    }

    @Suppress("unused")
    val allEquippedBoons: List<RiftBoonDef> get() = members.flatMap { it.equippedBoons }

    @Suppress("unused")
    val activeSynergies: List<RiftSynergy> get() {
        // A synergy is active once that school's boon count reaches its requiredCount.
        val schoolCount = allEquippedBoons.groupingBy { it.school }.eachCount()
        return RiftBoonsCatalog.SYNERGIES.filter { syn ->
            (schoolCount[syn.school] ?: 0) >= syn.requiredCount
        }
    }
}
