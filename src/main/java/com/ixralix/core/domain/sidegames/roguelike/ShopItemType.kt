/*
 * Closed set of effects a shop item can carry, each variant holding its own parameters.
 */
package com.ixralix.core.domain.sidegames.roguelike

/**
 * Being sealed, any exhaustive when over it must handle all five variants.
 */
sealed interface ShopItemType {
    /**
     * Attack and health bonuses are separate fields, so one upgrade can raise either or both.
     */
    data class StatUpgrade(val statName: String, val bonusAtkPct: Double, val bonusHpPct: Double) : ShopItemType
    data class RestoreHealth(val healPct: Double) : ShopItemType
    data class Consumable(val consumableType: RiftConsumableType) : ShopItemType
    data class BoonUpgrade(val boon: RiftBoonDef) : ShopItemType
    data class CleanseCurse(val curseId: String) : ShopItemType
}
