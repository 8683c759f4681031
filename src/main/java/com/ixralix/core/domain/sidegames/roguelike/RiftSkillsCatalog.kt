/*
 * Holds the fixed skill definitions and two views built from them: a lookup by RiftSkillId and the
 * default starting loadout. Object properties initialise from top to bottom, so ALL_SKILLS must
 * come before byId, and byId before DEFAULT_STARTING_SKILLS. Fields left out of an entry take
 * RiftSkillDef's defaults, so AETHER_BARRIER has damageMultiplier 0.0 and deals no direct damage.
 */
package com.ixralix.core.domain.sidegames.roguelike

// ── Definitions Catalog ───────────────────────────────────────────────────────
object RiftSkillsCatalog {
    /**
     * Description strings are plain text and are not built from the numeric fields. Changing a
     * value means editing the text as well, for example VOID_NOVA's damageMultiplier 2.6 appears
     * as 260% and its voidBleedStacks 4 as 4 stacks.
     */
    val ALL_SKILLS: List<RiftSkillDef> = listOf(
        RiftSkillDef(
            id = RiftSkillId.VOID_NOVA,
            displayName = "Void Rift Nova",
            school = BoonSchool.VOID,
            description = "Erupts in a cosmic shockwave dealing 260% ATK damage and afflicting 4 stacks of Void Bleed.",
            energyCost = 30.0,
            cooldownSec = 5.5,
            damageMultiplier = 2.6,
            voidBleedStacks = 4
        ),
        RiftSkillDef(
            id = RiftSkillId.CHRONO_SLIP,
            displayName = "Chrono Slip",
            school = BoonSchool.CHRONO,
            description = "Freezes the enemy in temporal stasis for 2.5s and surges your Attack Speed by +100% for 4s.",
            energyCost = 25.0,
            cooldownSec = 7.0,
            stunDurationSec = 2.5,
            speedSurgeMultiplier = 1.00
        ),
        RiftSkillDef(
            id = RiftSkillId.AETHER_BARRIER,
            displayName = "Aether Barrier",
            school = BoonSchool.VANGUARD,
            description = "Conjures a crystalline celestial ward absorbing damage equal to 45% of your Max HP.",
            energyCost = 20.0,
            cooldownSec = 6.5,
            shieldMultiplier = 0.45
        ),
        RiftSkillDef(
            id = RiftSkillId.ASTRAL_SMITE,
            displayName = "Astral Smite",
            school = BoonSchool.STARLIGHT,
            description = "Calls down a focused starbeam dealing 350% true damage with a guaranteed 100% Critical Strike.",
            energyCost = 35.0,
            cooldownSec = 6.0,
            damageMultiplier = 3.5
        ),
        RiftSkillDef(
            id = RiftSkillId.SOUL_SYPHON,
            displayName = "Soul Syphon",
            school = BoonSchool.VOID,
            description = "Rips life essence from the enemy, dealing 180% damage and healing the hero for 100% of damage dealt.",
            energyCost = 25.0,
            cooldownSec = 5.0,
            damageMultiplier = 1.8,
            healMultiplier = 1.00
        ),
        RiftSkillDef(
            id = RiftSkillId.COSMIC_VORTEX,
            displayName = "Cosmic Vortex",
            school = BoonSchool.AETHER,
            description = "Creates a swirling black hole dealing 280% damage over 3 rapid strikes and generating 40 Void Embers.",
            energyCost = 30.0,
            cooldownSec = 7.5,
            damageMultiplier = 2.8
        )
    )

    /**
     * Each of the six ids appears once in ALL_SKILLS, so this map has six entries. If an id were
     * duplicated, associateBy would keep only the later definition.
     */
    val byId: Map<RiftSkillId, RiftSkillDef> = ALL_SKILLS.associateBy { it.id }

    /**
     * getValue throws NoSuchElementException if any of these ids is missing from ALL_SKILLS, which
     * makes the object fail when it first initialises. The entries are the same instances held in
     * ALL_SKILLS.
     */
    val DEFAULT_STARTING_SKILLS: List<RiftSkillDef> = listOf(
        byId.getValue(RiftSkillId.VOID_NOVA),
        byId.getValue(RiftSkillId.AETHER_BARRIER),
        byId.getValue(RiftSkillId.ASTRAL_SMITE)
    )
}
