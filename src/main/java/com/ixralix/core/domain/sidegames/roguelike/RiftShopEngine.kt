/*
 * Builds the items for one shop visit in a fixed order. A half-Max-HP heal, two different random
 * consumables and a permanent +25% attack tome are always offered. One boon the player lacks and
 * one curse cleanse are added only when such a boon or curse exists, so the list holds four to six
 * items. Each price is a base cost times discountMultiplier, truncated by toInt, and only the heal
 * has a floor of 10. Passing a seeded Random makes the picks reproducible.
 */
package com.ixralix.core.domain.sidegames.roguelike

import kotlin.random.Random

object RiftShopEngine {

    fun generateWares(
        floor: Int,
        activeBoonIds: Set<String>,
        activeCurses: List<RiftCurse>,
        discountMultiplier: Double = 1.0,
        random: Random = Random.Default
    ): RiftShopState {
        val items = mutableListOf<ShopItem>()

        // 1. Aether Infusion (+50% Heal)
        items += ShopItem(
            id = "shop_heal_50",
            name = "Aether Infusion",
            description = "Instantly heals the hero for 50% Max HP.",
            cost = (30 * discountMultiplier).toInt().coerceAtLeast(10),
            type = ShopItemType.RestoreHealth(0.5)
        )

        // 2. Random consumable
        val emberType = RiftConsumableType.entries.random(random)
        // This price has no floor because toInt truncates toward zero, so a discountMultiplier of
        // 0.0 makes this item free while the heal above still costs 10.
        items += ShopItem(
            id = "shop_cons_${emberType.name.lowercase()}",
            name = emberType.displayName,
            description = emberType.description,
            cost = (emberType.baseCost * discountMultiplier).toInt(),
            type = ShopItemType.Consumable(emberType)
        )

        // 3. A second consumable, different from the first
        val bootsType = RiftConsumableType.entries.filter { it != emberType }.random(random)
        // The filter keeps the two consumable offers different. RiftConsumableType therefore needs
        // at least two entries, or random throws on the empty list.
        items += ShopItem(
            id = "shop_cons_${bootsType.name.lowercase()}",
            name = bootsType.displayName,
            description = bootsType.description,
            cost = (bootsType.baseCost * discountMultiplier).toInt(),
            type = ShopItemType.Consumable(bootsType)
        )

        // 4. Astral Scroll (+25% ATK permanent stat)
        items += ShopItem(
            id = "shop_scroll_atk",
            name = "Tome of Astral Might",
            description = "Permanently grants +25% Attack Power for the rest of the run.",
            cost = (45 * discountMultiplier).toInt(),
            type = ShopItemType.StatUpgrade("Attack Power", 0.25, 0.0)
        )

        // 5. A boon the player does not have yet (if any remain)
        val upgradableBoons = RiftBoonsCatalog.ALL_BOONS.filter { it.id !in activeBoonIds }
        // This guard is needed because random throws on an empty list, so no boon is offered once
        // every catalog boon is active.
        if (upgradableBoons.isNotEmpty()) {
            val boonToUpgrade = upgradableBoons.random(random)
            items += ShopItem(
                id = "shop_boon_${boonToUpgrade.id}",
                name = "Boon: ${boonToUpgrade.name}",
                description = boonToUpgrade.description,
                cost = (75 * discountMultiplier).toInt(),
                type = ShopItemType.BoonUpgrade(boonToUpgrade)
            )
        }

        // 6. Curse Removal Service (if a curse exists)
        if (activeCurses.isNotEmpty()) {
            // Only the first curse in the list can be cleansed in a shop, however many curses are
            // active.
            val latestCurse = activeCurses.first()
            items += ShopItem(
                id = "shop_cleanse_${latestCurse.id}",
                name = "Void Purge Font",
                description = "Purges '${latestCurse.name}', removing its negative penalty.",
                cost = (40 * discountMultiplier).toInt(),
                type = ShopItemType.CleanseCurse(latestCurse.id)
            )
        }

        return RiftShopState(items = items)
    }
}
