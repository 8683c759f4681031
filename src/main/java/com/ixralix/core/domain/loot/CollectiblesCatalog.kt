/*
 * Builds a fixed table of collectible definitions from the enemy roster. Each roster entry yields
 * one standard trophy and one boss artifact, and each carries a milestone bonus and a passive
 * skill. A standard trophy's shrine effect is picked by hashing the sprite name and scaled by
 * tier. A boss artifact gets fixed bonuses, a skill chosen by roster position and an unlock
 * feature. The lookup maps at the bottom are derived from the finished lists, and because object
 * properties are initialized in declaration order, the effect tables must stay above STANDARD.
 */
package com.ixralix.core.domain.loot

import com.ixralix.core.domain.model.CollectibleDef
import com.ixralix.core.domain.model.MilestoneBonus
import com.ixralix.core.domain.model.PassiveSkillDef
import com.ixralix.core.domain.model.PassiveSkillEffect
import com.ixralix.core.domain.model.UnlockFeatureDef

object CollectiblesCatalog {
    /**
     * One shrine template. proc becomes the shrine's procChance unchanged, and value is the base
     * magnitude before tier scaling. desc is a format string with a single %d for the percent,
     * where %% prints a literal percent sign.
     */
    private data class EffSpec(
        val effect: PassiveSkillEffect,
        val label: String,
        val proc: Double,
        val value: Double,
        val desc: String,
    )

    /**
     * Order matters here. The twelve entries line up with the twelve cases of bossPassiveSkill,
     * and they use the same base values and proc chances. A top-tier standard shrine therefore
     * reaches 60% of the matching boss skill's value.
     */
    private val COMBAT_EFFECTS = listOf(
        EffSpec(PassiveSkillEffect.EXECUTE, "Culling", 0.20, 0.15, "Executes enemies below %d%% HP."),
        EffSpec(PassiveSkillEffect.GOLD_BURST, "Avarice", 0.25, 1.00, "Crits burst +%d%% bonus Gold."),
        EffSpec(PassiveSkillEffect.SHARD_DUPLICATOR, "Synthesis", 0.15, 2.00, "%d%% chance to double Shards on kill."),
        EffSpec(PassiveSkillEffect.CLEAVE_DAMAGE, "Shockwave", 0.30, 0.25, "Attacks deal %d%% splash damage."),
        EffSpec(PassiveSkillEffect.LETHAL_DODGE, "Shadowstep", 0.20, 0.05, "Evading heals +%d%% Max HP."),
        EffSpec(PassiveSkillEffect.OVERCHARGE_NOVA, "Overcharge", 0.20, 1.50, "%d%% chance for an area damage burst."),
        EffSpec(PassiveSkillEffect.SOUL_DRAIN, "Soulbind", 1.00, 0.10, "Heals %d%% of damage dealt on kill."),
        EffSpec(PassiveSkillEffect.TIME_WARP, "Temporal", 0.15, 0.50, "%d%% chance on hit to surge Attack Speed."),
        EffSpec(PassiveSkillEffect.VANGUARD_SHIELD, "Bulwark", 1.00, 0.20, "Reduces incoming damage %d%% when low."),
        EffSpec(PassiveSkillEffect.BERSERKER_FRENZY, "Frenzy", 1.00, 0.30, "+%d%% Attack when HP drops low."),
        EffSpec(PassiveSkillEffect.CRYSTAL_HARVEST, "Harvest", 0.05, 1.00, "%d%% chance to drop a bonus Crystal."),
        EffSpec(PassiveSkillEffect.TITAN_SLAYER, "Giantsbane", 1.00, 0.25, "+%d%% bonus damage vs Stage Bosses."),
    )

    private val TAP_EFFECTS = listOf(
        EffSpec(PassiveSkillEffect.TAP_POWER, "Fervor", 1.00, 0.50, "+%d%% tap damage."),
        EffSpec(PassiveSkillEffect.TAP_CRIT, "Keen Eye", 1.00, 0.15, "+%d%% tap crit chance."),
        EffSpec(PassiveSkillEffect.TAP_MULTISTRIKE, "Echoes", 1.00, 0.20, "%d%% chance a tap echoes an extra strike."),
        EffSpec(PassiveSkillEffect.TAP_SIPHON, "Leeching", 1.00, 0.08, "Taps heal %d%% of damage dealt."),
        EffSpec(PassiveSkillEffect.TAP_GOLD, "Midas", 0.25, 0.50, "Taps have a chance to spray +%d%% Gold."),
        EffSpec(PassiveSkillEffect.TAP_SURGE, "Ruin", 1.00, 0.30, "+%d%% tap damage vs foes under 30%% HP."),
    )

    /**
     * Indexed by tier minus one, so tier 1 shrines get 40% and tier 5 shrines get all of the
     * capped value. STD_CEILING caps that value at 60% of the base.
     */
    private val STD_TIER_SCALE = doubleArrayOf(0.40, 0.55, 0.70, 0.85, 1.00)
    private const val STD_CEILING = 0.60

    /**
     * Tier cycles 1 to 5 by roster index, so indexes 0, 5 and 10 are tier 1, and the doubled stage
     * boost falls on exactly those tier 1 entries. In the bonus, i % 7 picks which of the first
     * six stats gets the larger bump, and when it is 6, none does. Example i = 7: tier 3, i % 7 =
     * 0 gives tapDamage 1.015 with the rest at base, and i % 5 = 2 leaves stagesBoostAmount at
     * 1.0.
     */
    val STANDARD: List<CollectibleDef> = EnemyArtCatalog.ROSTER.mapIndexed { i, art ->
        val tier = (i % 5) + 1
        CollectibleDef(
            id = "col_${art.spriteName}",
            name = "Trophy of ${art.displayName}",
            description = "A unique thematic collectible dropped by ${art.displayName}.",
            enemySpriteName = art.spriteName,
            enemyName = art.displayName,
            tier = tier,
            isBossItem = false,
            milestoneBonus = MilestoneBonus(
                tapDamage = 1.0 + (if (i % 7 == 0) 0.015 else 0.005),
                idleDps = 1.0 + (if (i % 7 == 1) 0.015 else 0.005),
                offlineProduction = 1.0 + (if (i % 7 == 2) 0.015 else 0.005),
                shardYield = 1.0 + (if (i % 7 == 3) 0.020 else 0.010),
                goldYield = 1.0 + (if (i % 7 == 4) 0.020 else 0.010),
                chestLuckBonus = 1.0 + (if (i % 7 == 5) 0.020 else 0.010),
                stagesBoostAmount = if (i % 5 == 0) 2.0 else 1.0,
            ),
            passiveSkill = standardShrine(art.spriteName, art.displayName, tier),
        )
    }

    // Deterministic string hash, so each sprite always maps to the same shrine.
    private fun stableKey(sprite: String): Int =
        sprite.fold(7) { acc, c -> acc * 31 + c.code }

    private fun standardShrine(sprite: String, enemyName: String, tier: Int): PassiveSkillDef {
        val k = stableKey(sprite)
        // The hash can overflow to a negative Int, and Kotlin's % then yields 0 or -1. Odd
        // negative keys therefore still land in the combat pool.
        val pool = if (k % 2 == 0) TAP_EFFECTS else COMBAT_EFFECTS
        // floorMod keeps the index within 0 until pool.size even when k is negative, where plain %
        // would give a negative index and throw.
        val base = pool[Math.floorMod(k, pool.size)]
        // Clamping the tier keeps an out-of-range tier from indexing past the scale array.
        // Example: EXECUTE at tier 3 gives 0.15 * 0.60 * 0.70 = 0.063.
        val scaled = base.value * STD_CEILING * STD_TIER_SCALE[(tier - 1).coerceIn(0, 4)]
        // toInt truncates, so 0.036 shows as 3, and any value under 1% is raised to 1 so the text
        // never reads 0%. Only the description uses this rounded figure; value keeps the
        // unrounded scaled value.
        val pct = (scaled * 100.0).toInt().coerceAtLeast(1)
        // The proc chance is copied as is, so tier changes only the magnitude. Continuing the
        // example, pct is 6 and the text reads "Executes enemies below 6% HP." Meanwhile value
        // stays 0.063.
        return PassiveSkillDef(
            id = "shrine_$sprite",
            name = "${base.label} Shrine ($enemyName)",
            description = base.desc.format(pct),
            procChance = base.proc,
            effectType = base.effect,
            value = scaled,
        )
    }

    /**
     * Every boss artifact is tier 5 with identical bonus and unlock values, and only ids, names
     * and the skill vary. The skill comes from the roster index mod 12, so the roster cycles
     * through the twelve boss skills in order.
     */
    val BOSS_ARTIFACTS: List<CollectibleDef> = EnemyArtCatalog.ROSTER.mapIndexed { idx, art ->
        val sprite = art.spriteName
        CollectibleDef(
            id = "boss_col_$sprite",
            name = "Crown Artifact of ${art.displayName}",
            description = "A legendary boss artifact dropped exclusively when ${art.displayName} is vanquished as a Stage Boss.",
            enemySpriteName = sprite,
            enemyName = art.displayName,
            tier = 5,
            isBossItem = true,
            milestoneBonus = MilestoneBonus(
                tapDamage = 1.04,
                idleDps = 1.04,
                offlineProduction = 1.04,
                shardYield = 1.05,
                goldYield = 1.05,
                chestLuckBonus = 1.05,
                stagesBoostAmount = 5.0,
                tapMultiplicative = 1.03,
                idleMultiplicative = 0.02,
                shardMultiplicative = 0.10,
                flatDamage = 0.03,
                flatDps = 0.03,
                goldMultiplicative = 0.05,
            ),
            passiveSkill = bossPassiveSkill(idx, sprite, art.displayName),
            unlockFeature = UnlockFeatureDef(
                id = "unlock_aura_$sprite",
                name = "Relic of the ${art.displayName}",
                description = "Grants random stat boosts that grow every 5 copies collected.",
                effectValue = 0.05,
            ),
        )
    }

    /**
     * Standard entries come first, then boss artifacts, each in roster order.
     */
    val ALL: List<CollectibleDef> = STANDARD + BOSS_ARTIFACTS

    /**
     * associateBy keeps the last entry for a repeated key. The "col_" and "boss_col_" prefixes
     * keep the two lists apart, so a clash can arise only from a sprite name repeated in the
     * roster.
     */
    val byId: Map<String, CollectibleDef> = ALL.associateBy { it.id }
    val standardBySprite: Map<String, CollectibleDef> = STANDARD.associateBy { it.enemySpriteName }
    /**
     * Both maps are keyed by sprite, so one enemy's trophy and artifact share a key across the two
     * maps but never collide within one.
     */
    val bossArtifactBySprite: Map<String, CollectibleDef> = BOSS_ARTIFACTS.associateBy { it.enemySpriteName }
    /**
     * mapNotNull drops definitions without an unlock feature. Every boss artifact here sets one,
     * so the map holds an entry per distinct unlock id.
     */
    val byUnlockFeatureId: Map<String, CollectibleDef> = BOSS_ARTIFACTS
        .mapNotNull { d -> d.unlockFeature?.let { it.id to d } }
        .toMap()
    /**
     * Merges the hashed standard shrines ("shrine_" ids) and the boss skills ("skill_" ids) into
     * one lookup, and toMap keeps the last pair for a repeated id.
     */
    val shrineById: Map<String, PassiveSkillDef> = ALL
        .mapNotNull { c -> c.passiveSkill?.let { it.id to it } }
        .toMap()

    /**
     * Cases follow the COMBAT_EFFECTS order with unscaled base values. The else branch is reached
     * only for remainder 11, because idx is a non-negative list index.
     */
    private fun bossPassiveSkill(idx: Int, sprite: String, enemyName: String): PassiveSkillDef {
        return when (idx % 12) {
            0 -> PassiveSkillDef(
                id = "skill_exec_$sprite",
                name = "Cull the Weak ($enemyName)",
                description = "Instantly executes enemies below 15% HP.",
                procChance = 0.20,
                effectType = PassiveSkillEffect.EXECUTE,
                value = 0.15,
            )
            1 -> PassiveSkillDef(
                id = "skill_gold_$sprite",
                name = "Midas Strike ($enemyName)",
                description = "Critical hits burst +100% bonus Gold.",
                procChance = 0.25,
                effectType = PassiveSkillEffect.GOLD_BURST,
                value = 1.0,
            )
            2 -> PassiveSkillDef(
                id = "skill_shard_$sprite",
                name = "Shard Synthesizer ($enemyName)",
                description = "15% chance to double Shards earned on kill.",
                procChance = 0.15,
                effectType = PassiveSkillEffect.SHARD_DUPLICATOR,
                value = 2.0,
            )
            3 -> PassiveSkillDef(
                id = "skill_cleave_$sprite",
                name = "Shockwave Cleave ($enemyName)",
                description = "Attacks deal 25% splash damage to surrounding targets.",
                procChance = 0.30,
                effectType = PassiveSkillEffect.CLEAVE_DAMAGE,
                value = 0.25,
            )
            4 -> PassiveSkillDef(
                id = "skill_dodge_$sprite",
                name = "Shadow Step ($enemyName)",
                description = "Evading an attack heals +5% Max HP.",
                procChance = 0.20,
                effectType = PassiveSkillEffect.LETHAL_DODGE,
                value = 0.05,
            )
            5 -> PassiveSkillDef(
                id = "skill_nova_$sprite",
                name = "Overcharge Nova ($enemyName)",
                description = "20% chance on attack to deal 150% area damage burst.",
                procChance = 0.20,
                effectType = PassiveSkillEffect.OVERCHARGE_NOVA,
                value = 1.5,
            )
            6 -> PassiveSkillDef(
                id = "skill_drain_$sprite",
                name = "Soul Drain ($enemyName)",
                description = "Heals hero for 10% of damage dealt on enemy kill.",
                procChance = 1.0,
                effectType = PassiveSkillEffect.SOUL_DRAIN,
                value = 0.10,
            )
            7 -> PassiveSkillDef(
                id = "skill_warp_$sprite",
                name = "Time Warp ($enemyName)",
                description = "15% chance on hit to grant +50% Attack Speed.",
                procChance = 0.15,
                effectType = PassiveSkillEffect.TIME_WARP,
                value = 0.50,
            )
            8 -> PassiveSkillDef(
                id = "skill_vanguard_$sprite",
                name = "Vanguard Shield ($enemyName)",
                description = "Reduces incoming damage by 20% when below 30% HP.",
                procChance = 1.0,
                effectType = PassiveSkillEffect.VANGUARD_SHIELD,
                value = 0.20,
            )
            9 -> PassiveSkillDef(
                id = "skill_frenzy_$sprite",
                name = "Berserker Frenzy ($enemyName)",
                description = "Increases Attack by +30% when hero HP drops below 40%.",
                procChance = 1.0,
                effectType = PassiveSkillEffect.BERSERKER_FRENZY,
                value = 0.30,
            )
            // Here value 1.0 is the count of bonus crystals from the description, not a percentage
            // like most other skills' values.
            10 -> PassiveSkillDef(
                id = "skill_crystal_$sprite",
                name = "Crystal Harvest ($enemyName)",
                description = "Boss kills have a 5% chance to drop +1 bonus Ascension Crystal.",
                procChance = 0.05,
                effectType = PassiveSkillEffect.CRYSTAL_HARVEST,
                value = 1.0,
            )
            else -> PassiveSkillDef(
                id = "skill_titan_$sprite",
                name = "Titan Slayer ($enemyName)",
                description = "Deals +25% bonus damage against Stage Bosses.",
                procChance = 1.0,
                effectType = PassiveSkillEffect.TITAN_SLAYER,
                value = 0.25,
            )
        }
    }
}
