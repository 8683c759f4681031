/*
 * Lists the six skill identifiers used as keys by RiftSkillsCatalog.byId.
 */
package com.ixralix.core.domain.sidegames.roguelike

// ── Skill Id ──────────────────────────────────────────────────────────────────
enum class RiftSkillId {
    VOID_NOVA,
    CHRONO_SLIP,
    AETHER_BARRIER,
    ASTRAL_SMITE,
    SOUL_SYPHON,
    COSMIC_VORTEX
}
