/*
 * Builds one roguelike enemy as an immutable value, with stats chosen from a floor number and a
 * chamber type. Live combat state sits in the same data class: shield, telegraph progress, bleed
 * stacks, burn, stun and the attack and telegraph timers. Each combat change therefore yields a
 * copied instance rather than a mutated one. The companion factory computes a single base
 * difficulty per floor, derives hit points and attack from it, then applies chamber-specific
 * multipliers, names, sprites, affixes, armor and starting shields.
 */
package com.ixralix.core.domain.sidegames.roguelike

import kotlin.math.pow
import kotlin.random.Random

data class RiftEnemy(
    val name: String,
    val spriteName: String = "void_crawler",
    val maxHp: Double,
    val currentHp: Double,
    val attackPower: Double,
    val attackIntervalSec: Double = 2.0, // Attack every N seconds
    val armor: Double = 0.0,
    val isBoss: Boolean = false,
    val isElite: Boolean = false,
    val affixes: List<RiftAffix> = emptyList(),
    val shield: Double = 0.0,
    val telegraphTimeSec: Double = 0.8,
    val isTelegraphing: Boolean = false,
    val telegraphProgress: Float = 0f, // 0.0 to 1.0
    val voidBleedStacks: Int = 0,
    val burnTimeRemainingSec: Double = 0.0,
    val stunTimeRemainingSec: Double = 0.0,
    val attackTimerSec: Double = 0.0,
    val telegraphElapsedSec: Double = 0.0
) {
    val telegraphDurationSec: Double get() = telegraphTimeSec
    /**
     * Divides by maxHp floored at 1.0, so a zero max never divides by zero, then clamps the result
     * into 0..1. For example, 300 of 800 hit points gives 0.375, and negative or overhealed values
     * pin to 0 or 1.
     */
    val hpFraction: Float get() = (currentHp / maxHp.coerceAtLeast(1.0)).toFloat().coerceIn(0f, 1f)
    /**
     * Exactly zero hit points already counts as dead.
     */
    val isDead: Boolean get() = currentHp <= 0.0
    val isStunned: Boolean get() = stunTimeRemainingSec > 0.0

    companion object {
        /**
         * The supplied random drives every name and affix pick, so passing a seeded Random
         * reproduces the same enemy for the same floor and type.
         */
        fun createForChamber(
            floor: Int,
            type: ChamberType,
            characterPower: Double,
            random: Random = Random.Default
        ): RiftEnemy {
            // Difficulty ramps exponentially: 1.15 growth per floor
            val baseDifficulty = 100.0 * 1.15.pow((floor - 1).coerceAtLeast(0))
            
            // Both stats scale linearly with base difficulty. Floor 1 gives 800 hit points and 85
            // attack. Floor 11 gives a base of about 404.6, hence about 3237 hit points and 344
            // attack.
            val scaledHp = (baseDifficulty * 8.0).coerceAtLeast(150.0)
            val scaledAtk = (baseDifficulty * 0.85).coerceAtLeast(12.0)

            return when (type) {
                ChamberType.RIFT_BOSS -> {
                    val names = listOf(
                        "Nexus Devourer, Lord of the Rift" to "boss_nexus_devourer",
                        "Chronos, The Time-Render" to "boss_chronos",
                        "Aethon, The Star-Eater" to "boss_aethon",
                        "Void Overlord Malakor" to "boss_malakor",
                        "The Singularity Heart" to "boss_singularity_heart"
                    )
                    // Integer division groups bosses by fives. Floors 5 to 9 map to index 0, 10 to
                    // 14 to index 1, and floors from 25 up map to the last name. Floors below 5
                    // clamp to the first name.
                    val index = (floor / 5 - 1).coerceIn(0, names.lastIndex)
                    val (bName, bSprite) = names[index]
                    
                    // At floor 5 the base is about 174.9, giving about 4897 boss hit points, about
                    // 223 attack and a starting shield of about 1224.
                    val bossHp = scaledHp * 3.5
                    val bossAtk = scaledAtk * 1.5
                    // Bosses always carry this fixed affix set. Their shield is set directly below
                    // rather than derived from these affixes.
                    val affixes = listOf(
                        RiftAffix.VOID_SHIELD,
                        RiftAffix.MOLTEN_AURA,
                        RiftAffix.CHRONO_HASTE
                    )
                    RiftEnemy(
                        name = bName,
                        spriteName = bSprite,
                        maxHp = bossHp,
                        currentHp = bossHp,
                        attackPower = bossAtk,
                        attackIntervalSec = 2.4,
                        armor = baseDifficulty * 0.4,
                        isBoss = true,
                        affixes = affixes,
                        shield = bossHp * 0.25, // start with shield bar
                        telegraphTimeSec = 1.0 // Slightly longer windup for bosses
                    )
                }
                ChamberType.ELITE -> {
                    val names = listOf(
                        "Voidborne Behemoth" to "voidborne_behemoth",
                        "Dread Sovereign" to "dread_sovereign",
                        "Chrono Devourer" to "chrono_devourer",
                        "Astral Tempest" to "astral_tempest",
                        "Abyssal Archon" to "abyssal_archon"
                    )
                    // Uniform pick, so the displayed name and its sprite always stay paired.
                    val (eName, eSprite) = names[random.nextInt(names.size)]
                    val eliteHp = scaledHp * 1.8
                    val eliteAtk = scaledAtk * 1.25
                    
                    // Elite enemy has 2 random affixes
                    val selectedAffixes = RiftAffix.entries.shuffled(random).take(2)
                    // A starting shield appears only when VOID_SHIELD was drawn, sized at 35% of
                    // elite hit points.
                    val initialShield = if (RiftAffix.VOID_SHIELD in selectedAffixes) 0.35 * eliteHp else 0.0
                    
                    RiftEnemy(
                        name = "Elite $eName",
                        spriteName = eSprite,
                        maxHp = eliteHp,
                        currentHp = eliteHp,
                        attackPower = eliteAtk,
                        attackIntervalSec = 2.0,
                        armor = baseDifficulty * 0.25,
                        isElite = true,
                        affixes = selectedAffixes,
                        shield = initialShield,
                        telegraphTimeSec = 0.85
                    )
                }
                ChamberType.CURSED_VAULT -> {
                    val names = listOf(
                        "Voidborne Behemoth" to "voidborne_behemoth",
                        "Dread Sovereign" to "dread_sovereign",
                        "Chrono Devourer" to "chrono_devourer",
                        "Astral Tempest" to "astral_tempest",
                        "Abyssal Archon" to "abyssal_archon"
                    )
                    // Only the sprite is drawn from the list; the name is always fixed below.
                    val (_, eSprite) = names[random.nextInt(names.size)]
                    val vaultHp = scaledHp * 2.2
                    val vaultAtk = scaledAtk * 1.4
                    RiftEnemy(
                        name = "Cursed Vault Sentinel",
                        spriteName = eSprite,
                        maxHp = vaultHp,
                        currentHp = vaultHp,
                        attackPower = vaultAtk,
                        attackIntervalSec = 1.9,
                        armor = baseDifficulty * 0.35,
                        isElite = true,
                        affixes = listOf(RiftAffix.VAMPIRIC, RiftAffix.MOLTEN_AURA),
                        shield = vaultHp * 0.4,
                        telegraphTimeSec = 0.8
                    )
                }
                ChamberType.GUARDIAN_TRIAL -> {
                    // This trial enemy starts with no shield and always uses the default sprite.
                    val trialHp = scaledHp * 1.6
                    val trialAtk = scaledAtk * 1.3
                    RiftEnemy(
                        name = "Rift Alpha Beast",
                        spriteName = "void_crawler",
                        maxHp = trialHp,
                        currentHp = trialHp,
                        attackPower = trialAtk,
                        attackIntervalSec = 1.4, // Fast trial
                        armor = baseDifficulty * 0.2,
                        isElite = true,
                        affixes = listOf(RiftAffix.TEMPEST_SURGE, RiftAffix.CHRONO_HASTE),
                        telegraphTimeSec = 0.75
                    )
                }
                else -> {
                    // Regular monsters
                    val names = listOf(
                        "Void Crawler" to "void_crawler",
                        "Abyssal Wraith" to "abyssal_wraith",
                        "Fractal Stalker" to "fractal_stalker",
                        "Aether Drake" to "aether_drake",
                        "Shadow Reaver" to "shadow_reaver",
                        "Nebula Phantom" to "nebula_phantom",
                        "Cosmic Leech" to "cosmic_leech",
                        "Starlight Golem" to "starlight_golem"
                    )
                    // Regular enemies use the unmultiplied base stats. This branch catches every
                    // chamber type not matched above.
                    val (rName, rSprite) = names[random.nextInt(names.size)]
                    RiftEnemy(
                        name = rName,
                        spriteName = rSprite,
                        maxHp = scaledHp,
                        currentHp = scaledHp,
                        attackPower = scaledAtk,
                        attackIntervalSec = 1.8,
                        armor = baseDifficulty * 0.1,
                        telegraphTimeSec = 0.8
                    )
                }
            }
        }
    }
}
