/*
 * Builds the chambers a player may pick from on one rift floor, choosing the layout by the floor
 * number modulo 5. A floor that is a multiple of 5 returns a single boss chamber, and the floor
 * just before it returns a fixed rest, market and combat trio. Every other floor returns three
 * chambers, one drawn from each of three weighted tables. Enemies come from
 * RiftEnemy.createForChamber, which gets the floor, the chamber type, the character power and the
 * same random source, so a seeded Random repeats a floor only if the calls stay in this order.
 */
package com.ixralix.core.domain.sidegames.roguelike

import kotlin.random.Random

object RiftChamberGenerator {

    /**
     * Returns one chamber on boss floors and three on all other floors. The caller's Random drives
     * every roll made here, so passing a seeded instance fixes those rolls in tests.
     */
    fun generateFloorChambers(floor: Int, characterPower: Double, random: Random = Random.Default): List<Chamber> {
        // Kotlin's % keeps the sign of the dividend. Floors 5, 10, 0 and -5 are therefore boss
        // floors, and 4, 9 and 14 are elite floors, while -1 gives -1 and is neither.
        val isBossFloor = floor % 5 == 0
        val isEliteFloor = floor % 5 == 4

        // Boss floors return before any roll in this method, so the only draws are those made
        // while creating the boss.
        if (isBossFloor) {
            val boss = RiftEnemy.createForChamber(floor, ChamberType.RIFT_BOSS, characterPower, random)
            // The boss chamber's id ends in _boss, for example chamber_10_boss, unlike the
            // numbered ids of regular floors.
            return listOf(
                Chamber(
                    id = "chamber_${floor}_boss",
                    floor = floor,
                    type = ChamberType.RIFT_BOSS,
                    title = "DIMENSIONAL OVERLORD",
                    description = "A colossal rift guardian blocks your descent. Defeat it to tame its companion spirit!",
                    enemy = boss,
                    rewardDescription = "Pet Guardian Unlock · Boss Crown Relic · Massive Crystals"
                )
            )
        }

        // The pre-boss floor always offers these three chambers in this order; only the market
        // type and the combat enemy vary.
        if (isEliteFloor) {
            // The enemy is built before the list, so any draws it makes from random come before
            // the market's coin flip below.
            val enemy = RiftEnemy.createForChamber(floor, ChamberType.COMBAT, characterPower, random)
            // The market chamber becomes BLACK_MARKET or VOID_MERCHANT on one fifty-fifty
            // nextBoolean draw, but it keeps the same title and text either way.
            return listOf(
                Chamber(
                    id = "chamber_${floor}_rest",
                    floor = floor,
                    type = ChamberType.REST_SITE,
                    title = "Astral Nexus Rest",
                    description = "A peaceful cosmic oasis. Rest to recover HP, hone combat stats, or reroll a Boon.",
                    rewardDescription = "Heal 45% HP or +15% ATK & Crit"
                ),
                Chamber(
                    id = "chamber_${floor}_market",
                    floor = floor,
                    type = if (random.nextBoolean()) ChamberType.BLACK_MARKET else ChamberType.VOID_MERCHANT,
                    title = "Rift Bazaar Trader",
                    description = "Barter Void Embers for emergency potions, forbidden relics, and power boosts.",
                    rewardDescription = "Potions · Relic Charms · Boon Upgrades"
                ),
                Chamber(
                    id = "chamber_${floor}_combat",
                    floor = floor,
                    type = ChamberType.COMBAT,
                    title = "Deep Aberration Swarm",
                    description = "Fight through enemy resistance to secure extra Void Embers before the Overlord.",
                    enemy = enemy,
                    rewardDescription = "Void Embers + Standard Boon Draft"
                )
            )
        }

        // Regular floors: offer 3 choice chambers
        val options = mutableListOf<Chamber>()
        
        // Choice 1: Combat/Guardian/Vault
        val roll1 = if (floor == 1) 0.0 else random.nextDouble() // Floor 1 is always a normal combat
        // Cumulative thresholds give combat 35%, elite 35% (0.35 to 0.70), cursed vault 18% (0.70
        // to 0.88) and guardian trial 12%. For example, a roll of 0.75 fails the first two tests
        // and lands in the vault. On floor 1, roll1 is fixed at 0.0, so one fewer value is drawn
        // from random and every later roll shifts by one draw.
        when {
            roll1 < 0.35 -> {
                val enemy = RiftEnemy.createForChamber(floor, ChamberType.COMBAT, characterPower, random)
                options.add(
                    Chamber(
                        id = "chamber_${floor}_1",
                        floor = floor,
                        type = ChamberType.COMBAT,
                        title = "Combat Chamber",
                        description = "Encounter ${enemy.name}. Harvest Void Embers and draft a Boon.",
                        enemy = enemy,
                        rewardDescription = "+Void Embers · Standard Boon Pick"
                    )
                )
            }
            roll1 < 0.70 -> {
                val enemy = RiftEnemy.createForChamber(floor, ChamberType.ELITE, characterPower, random)
                // The description joins the enemy's affix display names with the default comma
                // separator. activeAffix takes only the first affix, or null when the enemy has
                // none.
                options.add(
                    Chamber(
                        id = "chamber_${floor}_1",
                        floor = floor,
                        type = ChamberType.ELITE,
                        title = "Elite Rift Chamber",
                        description = "Dangerous ${enemy.name} wielding ${enemy.affixes.joinToString { it.displayName }}.",
                        enemy = enemy,
                        activeAffix = enemy.affixes.firstOrNull(),
                        rewardDescription = "Greater Rare/Epic Boon · High Embers"
                    )
                )
            }
            roll1 < 0.88 -> {
                val enemy = RiftEnemy.createForChamber(floor, ChamberType.CURSED_VAULT, characterPower, random)
                // The vault always carries VAMPIRIC as its active affix, whatever affixes the
                // created enemy has.
                options.add(
                    Chamber(
                        id = "chamber_${floor}_1",
                        floor = floor,
                        type = ChamberType.CURSED_VAULT,
                        title = "Cursed Containment Vault",
                        description = "Shatter the cursed seals guarding extreme riches. Beware heavy corruption!",
                        enemy = enemy,
                        activeAffix = com.ixralix.core.domain.sidegames.roguelike.RiftAffix.VAMPIRIC,
                        rewardDescription = "Double Void Embers · Guaranteed Epic Boon"
                    )
                )
            }
            else -> {
                val enemy = RiftEnemy.createForChamber(floor, ChamberType.GUARDIAN_TRIAL, characterPower, random)
                // The guardian trial likewise always shows TEMPEST_SURGE as its active affix,
                // regardless of the enemy's own affixes.
                options.add(
                    Chamber(
                        id = "chamber_${floor}_1",
                        floor = floor,
                        type = ChamberType.GUARDIAN_TRIAL,
                        title = "Beast Guardian Trial",
                        description = "Survive the assault of an untamed dimensional beast for massive rewards.",
                        enemy = enemy,
                        activeAffix = com.ixralix.core.domain.sidegames.roguelike.RiftAffix.TEMPEST_SURGE,
                        rewardDescription = "Companion Treat · Rare Boon Draft"
                    )
                )
            }
        }

        // Choice 2: Altar / Fountain / Treasure
        val roll2 = random.nextDouble()
        // The bands are astral altar 35%, elemental shrine 30% (0.35 to 0.65), fountain 20% (0.65
        // to 0.85) and treasure 15%; none of these chambers has an enemy.
        when {
            roll2 < 0.35 -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_2",
                        floor = floor,
                        type = ChamberType.ASTRAL_ALTAR,
                        title = "Astral Boon Altar",
                        description = "Commune with celestial constellations. Free Boon draft with elevated Rare odds.",
                        rewardDescription = "Instant Boon Draft · Infusion Options"
                    )
                )
            }
            roll2 < 0.65 -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_2",
                        floor = floor,
                        type = ChamberType.ELEMENTAL_ALTAR,
                        title = "Elemental Shrine",
                        description = "Channel cosmic elemental fury into your hero and pet's attacks.",
                        rewardDescription = "+25% Elemental Damage Buff"
                    )
                )
            }
            roll2 < 0.85 -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_2",
                        floor = floor,
                        type = ChamberType.RIFT_FOUNTAIN,
                        title = "Celestial Fountain",
                        description = "Bathe in purifying starwater to restore 50% HP and gain 30 Void Embers.",
                        rewardDescription = "+50% Health Restoration · +30 Embers"
                    )
                )
            }
            else -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_2",
                        floor = floor,
                        type = ChamberType.TREASURE_TROVE,
                        title = "Unguarded Treasure Cache",
                        description = "Discover a pristine vault chest filled with crystals, gold, and embers.",
                        rewardDescription = "Free Ember Urn · Prismatic Shard"
                    )
                )
            }
        }

        // Choice 3: Shop / Anomaly / Rest
        val roll3 = random.nextDouble()
        // The bands are cosmic anomaly 35%, black market 25% (0.35 to 0.60), void merchant 25%
        // (0.60 to 0.85) and rest camp 15%. A roll of 0.85 or more reaches the rest camp.
        when {
            roll3 < 0.35 -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_3",
                        floor = floor,
                        type = ChamberType.COSMIC_ANOMALY,
                        title = "Unstable Cosmic Anomaly",
                        description = "An unpredictable dimensional rip vibrating with chaotic celestial energy.",
                        rewardDescription = "High-Risk High-Reward Choice"
                    )
                )
            }
            roll3 < 0.60 -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_3",
                        floor = floor,
                        type = ChamberType.BLACK_MARKET,
                        title = "Black Market Smuggler",
                        description = "A shady dealer selling forbidden combat draughts and forbidden power.",
                        rewardDescription = "Rare Potions · Stat Overcharges"
                    )
                )
            }
            roll3 < 0.85 -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_3",
                        floor = floor,
                        type = ChamberType.VOID_MERCHANT,
                        title = "Wandering Void Trader",
                        description = "Stock up on emergency potions, wards, and combat buffs.",
                        rewardDescription = "Restorative Wares & Boon Upgrades"
                    )
                )
            }
            else -> {
                options.add(
                    Chamber(
                        id = "chamber_${floor}_3",
                        floor = floor,
                        type = ChamberType.REST_SITE,
                        title = "Astral Rest Camp",
                        description = "Take a breath, recover health, or sharpen your weapon edge.",
                        rewardDescription = "Recover HP or Boost Combat Power"
                    )
                )
            }
        }

        // The list always has three entries in slot order, with ids ending _1, _2 and _3, because
        // each when adds exactly one chamber.
        return options
    }
}
