/*
 * Enumerates the effect kinds an anomaly choice can trigger; the enum holds no data or behaviour.
 */
package com.ixralix.core.domain.sidegames.roguelike

enum class AnomalyActionType {
    GAIN_BOON_LOSE_HP,
    GAIN_CURSE_AND_PRISMATIC_BOON,
    DUPLICATE_RANDOM_BOON,
    GAMBLE_VOID_EMBERS,
    GAIN_MAX_HP_LOSE_ATTACK,
    CHANNEL_VOID_FOR_CRYSTALS
}
