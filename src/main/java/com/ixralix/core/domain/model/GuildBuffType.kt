/*
 * Gives guild buff kinds their display text. Descriptions carry no amount, and this GOLD_BOOST is
 * distinct from GameStatId.GOLD_BOOST.
 */
package com.ixralix.core.domain.model

enum class GuildBuffType(val displayName: String, val description: String) {
    XP_BOOST("EXP Surge", "+% Bonus Combat EXP"),
    GOLD_BOOST("Gold Rush", "+% Bonus Gold Drop"),
    IDLE_EFFICIENCY("Idle Mastery", "+% Idle Efficiency"),
    BOSS_DAMAGE("Titan Slayer", "+% Damage to Bosses")
}
