/*
 * Defines a fixed, in-memory catalog of talent tree nodes, derives lookup views from it, and
 * checks its consistency when it loads. Each node names its prerequisites by string id in
 * `requires`, so the nodes form a graph that starts at the single tier-0 node and branches
 * outward. The id map, root list and stance-to-id map are all computed once from the node list in
 * declaration order, and the `init` block then checks ids, level bounds, categories and
 * cross-references. Callers read the derived views or look nodes up by id and never change them,
 * because every collection here is built once and exposed read-only.
 */
package com.ixralix.core.domain.engine

import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.CombatProcField
import com.ixralix.core.domain.model.EffectChannel
import com.ixralix.core.domain.model.EnemyModField
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.OvershieldFeed
import com.ixralix.core.domain.model.TalentCategory
import com.ixralix.core.domain.model.TalentEffect
import com.ixralix.core.domain.model.TalentNodeType
import com.ixralix.core.domain.model.TalentTreeNode
import com.ixralix.core.domain.model.TapProcField

/**
 * As a Kotlin `object`, this is initialized once, on first access, and its properties and `init`
 * block run top to bottom in source order. That order matters. `nodes` must exist before `byId`,
 * `roots` and `capstones` are derived from it, and `byId` must exist before `init` reads it. If
 * the `init` block were moved above `byId`, it would see an uninitialized map. A failed `require`
 * in `init` throws `IllegalArgumentException` during class initialization, so the first caller
 * receives `ExceptionInInitializerError`, and every later access to the object fails as well.
 */
object TalentTreeCatalog {

    /**
     * The list order is the order that `roots` and `capstones` follow, and `associateBy` in `byId`
     * relies on it when ids repeat. Node ids are the keys that every `requires` and `excludes`
     * entry refers to, so renaming an id means updating each node that names it, or `init` will
     * reject the catalog. Some nodes list two prerequisites from different branches, for example
     * the bridge nodes and the tier-5 mechanic nodes. `pointCost`, `capstone` and `isHighRisk` are
     * passed only on some nodes and left at their defaults elsewhere. `posX` and `posY` are plain
     * data, and nothing in this object reads them.
     */
    val nodes: List<TalentTreeNode> = listOf(
        TalentTreeNode(
            id = "nexus_core",
            displayName = "Soul Nexus",
            description = "+All Attributes. The celestial convergence point where all disciplines originate.",
            loreBlurb = "\"Before the path splits, there is only the spark of intent.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.ATTACKER, TalentCategory.JUGGERNAUT, TalentCategory.LUCKY_DUCKY, TalentCategory.TAPPING, TalentCategory.AUTOMATION),
            tier = 0,
            maxLevel = 5,
            effects = listOf(
                TalentEffect.RatingGrant(GameStatId.ATTACK, 25.0),
                TalentEffect.RatingGrant(GameStatId.DEFENCE, 25.0),
                TalentEffect.RatingGrant(GameStatId.VITALITY, 50.0),
                TalentEffect.RatingGrant(GameStatId.LUCK, 20.0)
            ),
            iconLabel = "nexus_spark",
            posX = 0f, posY = 0f
        ),
        // --- ATTACKER BRANCH ---
        TalentTreeNode(
            id = "atk_fury_01",
            displayName = "Iron Might",
            description = "+Attack rating per rank.",
            loreBlurb = "\"Steel breaks stone; resolve breaks steel.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.ATTACKER),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(TalentEffect.RatingGrant(GameStatId.ATTACK, 40.0)),
            iconLabel = "sword_might",
            posX = 140f, posY = -120f
        ),
        TalentTreeNode(
            id = "atk_cleave_02",
            displayName = "Whirlwind Cleave",
            description = "Gain +10% Cleave chance to deal 35% damage to nearby foes.",
            loreBlurb = "\"One swing to fell an army.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.ATTACKER),
            tier = 2,
            maxLevel = 3,
            requires = setOf("atk_fury_01"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.CLEAVE_CHANCE, 0.10),
                TalentEffect.CombatProc(CombatProcField.CLEAVE_PCT, 0.35)
            ),
            iconLabel = "axe_cleave",
            posX = 260f, posY = -220f
        ),
        TalentTreeNode(
            id = "atk_multistrike_03",
            displayName = "Flurry Surge",
            description = "+12% Attack Speed multiplier and +8% Multistrike proc.",
            loreBlurb = "\"A blur of blades before the first cut lands.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.ATTACKER),
            tier = 3,
            maxLevel = 4,
            requires = setOf("atk_cleave_02"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.ATTACK_SPEED_BONUS, 0.12),
                TalentEffect.CombatProc(CombatProcField.BERSERKER_BONUS, 0.08)
            ),
            iconLabel = "flurry_blades",
            posX = 390f, posY = -310f
        ),
        TalentTreeNode(
            id = "atk_bloodthirst_04",
            displayName = "Bloodthirst Aegis",
            description = "Unlocks Vampiric Overshield: excess healing converts into a protective energy barrier.",
            loreBlurb = "\"Bathe in their life force; let it become your shield.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.ATTACKER),
            tier = 4,
            maxLevel = 1,
            requires = setOf("atk_multistrike_03"),
            effects = listOf(TalentEffect.OvershieldUnlock(OvershieldFeed.VAMP)),
            iconLabel = "vamp_shield",
            posX = 520f, posY = -400f
        ),
        TalentTreeNode(
            id = "atk_overkill_05",
            displayName = "Overkill Cascade",
            description = "+8% Execute chance on foes below 20% health.",
            loreBlurb = "\"Finish them with ruthless finality.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.ATTACKER),
            tier = 5,
            maxLevel = 3,
            requires = setOf("atk_bloodthirst_04"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.EXECUTE_CHANCE, 0.08),
                TalentEffect.CombatProc(CombatProcField.EXECUTE_THRESHOLD, 0.20)
            ),
            iconLabel = "skull_execute",
            posX = 640f, posY = -490f
        ),
        TalentTreeNode(
            id = "cap_rampager",
            displayName = "Rampager Stance",
            description = "Activates Rampager Stance: Unchains attack timers, ramps Heat on hit, and carries overkill damage directly into the next enemy.",
            loreBlurb = "\"A berserker does not stop when tired; they stop when nothing is left standing.\"",
            nodeType = TalentNodeType.BATTLE_STANCE,
            categories = setOf(TalentCategory.ATTACKER),
            tier = 6,
            maxLevel = 1,
            pointCost = 2,
            capstone = ActiveStance.RAMPAGER,
            requires = setOf("atk_overkill_05"),
            effects = listOf(TalentEffect.Capstone(ActiveStance.RAMPAGER)),
            iconLabel = "stance_rampager",
            posX = 780f, posY = -600f
        ),

        // --- JUGGERNAUT BRANCH ---
        TalentTreeNode(
            id = "jug_stone_01",
            displayName = "Stone Carapace",
            description = "+Defence rating.",
            loreBlurb = "\"Become the unyielding boulder against the crashing wave.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.JUGGERNAUT),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(TalentEffect.RatingGrant(GameStatId.DEFENCE, 65.0)),
            iconLabel = "shield_stone",
            posX = -20f, posY = -160f
        ),
        TalentTreeNode(
            id = "jug_fort_02",
            displayName = "Vanguard Bulwark",
            description = "Reduces incoming burst damage by 8% and grants +Vitality.",
            loreBlurb = "\"The frontline never falters while heart still beats.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.JUGGERNAUT),
            tier = 2,
            maxLevel = 4,
            requires = setOf("jug_stone_01"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.VANGUARD_REDUCTION, 0.08),
                TalentEffect.RatingGrant(GameStatId.VITALITY, 80.0)
            ),
            iconLabel = "crest_vanguard",
            posX = 20f, posY = -290f
        ),
        TalentTreeNode(
            id = "jug_thorns_03",
            displayName = "Barbed Reflection",
            description = "+15% Thorns reflection damage returned to attacking enemies.",
            loreBlurb = "\"Strike me and bleed by your own fury.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.JUGGERNAUT),
            tier = 3,
            maxLevel = 4,
            requires = setOf("jug_fort_02"),
            effects = listOf(TalentEffect.CombatProc(CombatProcField.TITAN_BONUS, 0.15)),
            iconLabel = "spikes_thorns",
            posX = -40f, posY = -420f
        ),
        TalentTreeNode(
            id = "jug_aegis_04",
            displayName = "Aegis Reservoir",
            description = "Unlocks Regenerative Overshield: Excess HP regeneration continuously channels into an active shield.",
            loreBlurb = "\"A reservoir of vitality that overflows into an impenetrable ward.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.JUGGERNAUT),
            tier = 4,
            maxLevel = 1,
            requires = setOf("jug_thorns_03"),
            effects = listOf(TalentEffect.OvershieldUnlock(OvershieldFeed.REGEN)),
            iconLabel = "aegis_shield",
            posX = 40f, posY = -560f
        ),
        TalentTreeNode(
            id = "cap_tank",
            displayName = "Tank Stance",
            description = "Activates Tank Stance: Redirects incoming attacks into full thorns reflection through overshields with 3x regeneration.",
            loreBlurb = "\"An immovable fortress upon the field of ruin.\"",
            nodeType = TalentNodeType.BATTLE_STANCE,
            categories = setOf(TalentCategory.JUGGERNAUT),
            tier = 6,
            maxLevel = 1,
            pointCost = 2,
            capstone = ActiveStance.TANK,
            requires = setOf("jug_aegis_04"),
            effects = listOf(TalentEffect.Capstone(ActiveStance.TANK)),
            iconLabel = "stance_tank",
            posX = 0f, posY = -720f
        ),

        // --- SHADOW ASSASSIN BRANCH ---
        TalentTreeNode(
            id = "sin_lethality_01",
            displayName = "Shadow Precision",
            description = "+Critical Rate and +Armor Penetration rating.",
            loreBlurb = "\"The knife that finds the seam needs no great strength.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.SHADOW_ASSASSIN),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(
                TalentEffect.RatingGrant(GameStatId.CRITICAL_RATE, 35.0),
                TalentEffect.RatingGrant(GameStatId.PENETRATION, 30.0)
            ),
            iconLabel = "dagger_precision",
            posX = 260f, posY = -60f
        ),
        TalentTreeNode(
            id = "sin_bleed_02",
            displayName = "Soul Siphon",
            description = "Steals +12% soul essence on critical strikes to recover health.",
            loreBlurb = "\"Every wound whispers vitality back into the shadows.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.SHADOW_ASSASSIN),
            tier = 2,
            maxLevel = 3,
            requires = setOf("sin_lethality_01"),
            effects = listOf(TalentEffect.CombatProc(CombatProcField.SOUL_DRAIN_PCT, 0.12)),
            iconLabel = "soul_drain",
            posX = 420f, posY = -120f
        ),
        TalentTreeNode(
            id = "sin_phantom_03",
            displayName = "Phantom Step",
            description = "+15% Dodge heal recovery: successful dodges instantly mend 25% max health.",
            loreBlurb = "\"They strike at where you were; you appear where they are vulnerable.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.SHADOW_ASSASSIN),
            tier = 3,
            maxLevel = 3,
            requires = setOf("sin_bleed_02"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.DODGE_HEAL_CHANCE, 0.15),
                TalentEffect.CombatProc(CombatProcField.DODGE_HEAL_PCT, 0.25)
            ),
            iconLabel = "phantom_dodge",
            posX = 580f, posY = -170f
        ),
        TalentTreeNode(
            id = "sin_deathmark_04",
            displayName = "Death Mark",
            description = "Increases Execute Threshold to 25% and grants +25% Critical Damage multiplier.",
            loreBlurb = "\"When the mark is placed, fate has already signed the verdict.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.SHADOW_ASSASSIN),
            tier = 4,
            maxLevel = 2,
            requires = setOf("sin_phantom_03"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.CRIT_DAMAGE_MULT, 0.25),
                TalentEffect.CombatProc(CombatProcField.EXECUTE_THRESHOLD, 0.25)
            ),
            iconLabel = "death_mark",
            posX = 720f, posY = -230f
        ),
        TalentTreeNode(
            id = "cap_shadow_assassin",
            displayName = "Shadow Assassin Stance",
            description = "Activates Shadow Assassin Stance: Guarantees mega-crits on uninjured foes, enhances dodge heals by 2x, and enables instant 25% executions.",
            loreBlurb = "\"Step from the dark, claim the tithe, vanish without a sound.\"",
            nodeType = TalentNodeType.BATTLE_STANCE,
            categories = setOf(TalentCategory.SHADOW_ASSASSIN),
            tier = 6,
            maxLevel = 1,
            pointCost = 2,
            capstone = ActiveStance.SHADOW_ASSASSIN,
            requires = setOf("sin_deathmark_04"),
            effects = listOf(TalentEffect.Capstone(ActiveStance.SHADOW_ASSASSIN)),
            iconLabel = "stance_assassin",
            posX = 880f, posY = -300f
        ),

        // --- SPELLWEAVER BRANCH ---
        TalentTreeNode(
            id = "spl_spark_01",
            displayName = "Aether Spark",
            description = "Unlocks Nova proc: 12% chance on hit to discharge a radiant elemental explosion.",
            loreBlurb = "\"A single concentrated spark ignites the storm.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.SPELLWEAVER),
            tier = 1,
            maxLevel = 4,
            requires = setOf("nexus_core"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.NOVA_CHANCE, 0.12),
                TalentEffect.CombatProc(CombatProcField.NOVA_PCT, 0.50)
            ),
            iconLabel = "elemental_spark",
            posX = 220f, posY = 80f
        ),
        TalentTreeNode(
            id = "spl_arcane_02",
            displayName = "Arcane Flow",
            description = "+15% Experience multiplier and +10% Attack Speed bonus.",
            loreBlurb = "\"Knowledge and motion woven into a single breath.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.SPELLWEAVER),
            tier = 2,
            maxLevel = 4,
            requires = setOf("spl_spark_01"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.EXP_MULT, 0.15),
                TalentEffect.Multiplier(EffectChannel.ATTACK_SPEED_BONUS, 0.10)
            ),
            iconLabel = "arcane_flow",
            posX = 380f, posY = 40f
        ),
        TalentTreeNode(
            id = "spl_meteor_03",
            displayName = "Cataclysm Nova",
            description = "Increases Nova blast radius and damage multiplier by +40%.",
            loreBlurb = "\"Stars fall where the magus commands.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.SPELLWEAVER),
            tier = 3,
            maxLevel = 3,
            requires = setOf("spl_arcane_02"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.NOVA_PCT, 0.40),
                TalentEffect.Multiplier(EffectChannel.PENETRATION_MULT, 0.15)
            ),
            iconLabel = "meteor_cataclysm",
            posX = 540f, posY = 0f
        ),
        TalentTreeNode(
            id = "spl_aether_04",
            displayName = "Prismatic Aegis",
            description = "Grants +25% Overshield Siphon and +20% Gold multiplier.",
            loreBlurb = "\"Weave the ambient aether into a protective crystalline shell.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.SPELLWEAVER),
            tier = 4,
            maxLevel = 2,
            requires = setOf("spl_meteor_03"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.OVERSHIELD_SIPHON, 0.25),
                TalentEffect.Multiplier(EffectChannel.GOLD_MULT, 0.20)
            ),
            iconLabel = "prismatic_aegis",
            posX = 700f, posY = -40f
        ),
        TalentTreeNode(
            id = "cap_spellweaver",
            displayName = "Spellweaver Stance",
            description = "Activates Spellweaver Stance: Unleashes continuous Aether Bursts and multiplies all elemental Nova damage by 2.5x.",
            loreBlurb = "\"The tapestry of elements is yours to unravel and re-knit.\"",
            nodeType = TalentNodeType.BATTLE_STANCE,
            categories = setOf(TalentCategory.SPELLWEAVER),
            tier = 6,
            maxLevel = 1,
            pointCost = 2,
            capstone = ActiveStance.SPELLWEAVER,
            requires = setOf("spl_aether_04"),
            effects = listOf(TalentEffect.Capstone(ActiveStance.SPELLWEAVER)),
            iconLabel = "stance_spellweaver",
            posX = 860f, posY = -80f
        ),

        // --- TAPPING BRANCH ---
        TalentTreeNode(
            id = "tap_strike_01",
            displayName = "Kinetic Pulse",
            description = "+25% Manual Tap Damage multiplier.",
            loreBlurb = "\"Every touch carries the weight of conscious will.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.TAPPING),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.TAP_DAMAGE_MULT, 0.25)),
            iconLabel = "finger_pulse",
            posX = -150f, posY = -120f
        ),
        TalentTreeNode(
            id = "tap_fury_02",
            displayName = "Click Cascade",
            description = "+15% chance for a manual tap to trigger a 3x Multistrike click.",
            loreBlurb = "\"Ten thousand strikes in the space of a heartbeat.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.TAPPING),
            tier = 2,
            maxLevel = 4,
            requires = setOf("tap_strike_01"),
            effects = listOf(
                TalentEffect.TapProc(TapProcField.MULTISTRIKE_CHANCE, 0.15),
                TalentEffect.TapProc(TapProcField.TAP_MULT, 0.20)
            ),
            iconLabel = "cascade_clicks",
            posX = -280f, posY = -220f
        ),
        TalentTreeNode(
            id = "tap_gold_03",
            displayName = "Golden Touch",
            description = "Taps have a 10% chance to summon a shower of pure gold coins (+50% gold burst).",
            loreBlurb = "\"Midas wept; the min-maxxer grinned.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.TAPPING),
            tier = 3,
            maxLevel = 3,
            requires = setOf("tap_fury_02"),
            effects = listOf(
                TalentEffect.TapProc(TapProcField.GOLD_TOUCH_CHANCE, 0.10),
                TalentEffect.TapProc(TapProcField.GOLD_TOUCH_PCT, 0.50)
            ),
            iconLabel = "gold_touch",
            posX = -420f, posY = -320f
        ),
        TalentTreeNode(
            id = "tap_siphon_04",
            displayName = "Vampiric Touch",
            description = "Each tap restores 4% of hero maximum health.",
            loreBlurb = "\"Life siphon at your fingertips.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.TAPPING),
            tier = 4,
            maxLevel = 3,
            requires = setOf("tap_gold_03"),
            effects = listOf(TalentEffect.TapProc(TapProcField.SIPHON_PCT, 0.04)),
            iconLabel = "vamp_touch",
            posX = -560f, posY = -420f
        ),
        TalentTreeNode(
            id = "tap_crit_05",
            displayName = "Critical Resonator",
            description = "+15% Critical Tap chance and +30% Critical Tap damage.",
            loreBlurb = "\"Find the harmonic frequency of total collapse.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.TAPPING),
            tier = 5,
            maxLevel = 3,
            requires = setOf("tap_siphon_04"),
            effects = listOf(
                TalentEffect.TapProc(TapProcField.CRIT_CHANCE_BONUS, 0.15),
                TalentEffect.Multiplier(EffectChannel.CRIT_DAMAGE_MULT, 0.30)
            ),
            iconLabel = "resonator_crit",
            posX = -690f, posY = -520f
        ),
        TalentTreeNode(
            id = "key_divine_finger",
            displayName = "Divine Finger",
            description = "Keystone: Manual taps ignore 50% of enemy armor and trigger radiant Cleave Novas dealing 100% tap damage to all enemies.",
            loreBlurb = "\"The sky opens; the finger descends; nothing remains.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.TAPPING),
            tier = 6,
            maxLevel = 1,
            pointCost = 3,
            capstone = null,
            requires = setOf("tap_crit_05"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.PENETRATION_MULT, 0.50),
                TalentEffect.TapProc(TapProcField.TAP_MULT, 1.0)
            ),
            iconLabel = "keystone_finger",
            posX = -840f, posY = -650f
        ),

        // --- AUTOMATION BRANCH ---
        TalentTreeNode(
            id = "idl_rest_01",
            displayName = "Dream Walker",
            description = "+20% Offline Earnings Efficiency multiplier.",
            loreBlurb = "\"While you sleep, your legend continues to grow.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.AUTOMATION),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.OFFLINE_EFFICIENCY, 0.20)),
            iconLabel = "moon_sleep",
            posX = -150f, posY = 140f
        ),
        TalentTreeNode(
            id = "idl_cadence_02",
            displayName = "Clockwork Cadence",
            description = "+15% Automated combat action speed.",
            loreBlurb = "\"Tick, tock, swing, harvest. Precision without pause.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.AUTOMATION),
            tier = 2,
            maxLevel = 4,
            requires = setOf("idl_rest_01"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.AUTO_SPEED, 0.15)),
            iconLabel = "clockwork_gear",
            posX = -280f, posY = 260f
        ),
        TalentTreeNode(
            id = "idl_salvage_03",
            displayName = "Scrapper Matrix",
            description = "Unlocks Auto-Scrap: Automatically salvages lower-tier junk gear into valuable forging shards.",
            loreBlurb = "\"Zero waste. Every broken hilt is tomorrow's masterwork.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.AUTOMATION),
            tier = 3,
            maxLevel = 1,
            requires = setOf("idl_cadence_02"),
            effects = listOf(TalentEffect.PerkUnlock("AUTO_SCRAP")),
            iconLabel = "auto_scrap",
            posX = -420f, posY = 380f
        ),
        TalentTreeNode(
            id = "idl_reforge_04",
            displayName = "Forgemaster Spirit",
            description = "Unlocks Auto-Reforge: Channels background spirits to reforge weapon affixes automatically.",
            loreBlurb = "\"The ethereal smith works through the dead of night.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.AUTOMATION),
            tier = 4,
            maxLevel = 1,
            requires = setOf("idl_salvage_03"),
            effects = listOf(TalentEffect.PerkUnlock("AUTO_REFORGE")),
            iconLabel = "auto_reforge",
            posX = -560f, posY = 500f
        ),
        TalentTreeNode(
            id = "idl_stardust_05",
            displayName = "Astral Harvester",
            description = "+25% Shard and Material Drop Rate multiplier during idle sessions.",
            loreBlurb = "\"Catching stardust while the world slumbers.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.AUTOMATION),
            tier = 5,
            maxLevel = 3,
            requires = setOf("idl_reforge_04"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.SHARD_MULT, 0.25)),
            iconLabel = "astral_harvester",
            posX = -700f, posY = 610f
        ),
        TalentTreeNode(
            id = "key_slumber_sovereign",
            displayName = "Slumbering Sovereign",
            description = "Keystone: Offline progress yields 3x standard gold and experience; idle resource zone harvesting runs at 200% speed.",
            loreBlurb = "\"Even in deep slumber, empires bow before you.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.AUTOMATION),
            tier = 6,
            maxLevel = 1,
            pointCost = 3,
            capstone = null,
            requires = setOf("idl_stardust_05"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.OFFLINE_EFFICIENCY, 2.0),
                TalentEffect.Multiplier(EffectChannel.GATHERING_YIELD, 1.0)
            ),
            iconLabel = "keystone_slumber",
            posX = -850f, posY = 730f
        ),

        // --- CRAFTING BRANCH ---
        TalentTreeNode(
            id = "crf_hammer_01",
            displayName = "Anvil Tempering",
            description = "-10% Crafting & Forging gold and material costs per rank.",
            loreBlurb = "\"Heat, hammer, quench. The rhythm of true mastery.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.CRAFTING),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.CRAFTING_DISCOUNT, 0.10)),
            iconLabel = "hammer_anvil",
            posX = 140f, posY = 160f
        ),
        TalentTreeNode(
            id = "crf_quarry_02",
            displayName = "Quarry Excavator",
            description = "+25% Resource gathering yield in mining and woodchopping zones.",
            loreBlurb = "\"Dig deep where the ancient veins pulse with raw power.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.CRAFTING, TalentCategory.FARMING),
            tier = 2,
            maxLevel = 4,
            requires = setOf("crf_hammer_01"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.GATHERING_YIELD, 0.25)),
            iconLabel = "pickaxe_quarry",
            posX = 270f, posY = 280f
        ),
        TalentTreeNode(
            id = "crf_smelt_03",
            displayName = "Blast Furnace",
            description = "+30% Smelting yield and +10 Bag storage slots.",
            loreBlurb = "\"High heat purges impurities, leaving only pristine metal.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.CRAFTING),
            tier = 3,
            maxLevel = 3,
            requires = setOf("crf_quarry_02"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.SMELTING_YIELD, 0.30),
                TalentEffect.StorageGrant(10)
            ),
            iconLabel = "furnace_blast",
            posX = 410f, posY = 400f
        ),
        TalentTreeNode(
            id = "crf_clean_04",
            displayName = "Clean Extraction",
            description = "Unlocks Socket Core Retention: Dismantling or upgrading socketed gear preserves socketed runes with 100% fidelity.",
            loreBlurb = "\"Never shatter what was painstakingly set.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.CRAFTING),
            tier = 4,
            maxLevel = 1,
            requires = setOf("crf_smelt_03"),
            effects = listOf(TalentEffect.PerkUnlock("CLEAN_EXTRACTION")),
            iconLabel = "gem_extraction",
            posX = 550f, posY = 520f
        ),
        TalentTreeNode(
            id = "crf_masterwork_05",
            displayName = "Divine Metallurgy",
            description = "+20% Chance for crafted weapons to roll Prismatic tier.",
            loreBlurb = "\"The anvil sings with divine inspiration.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.CRAFTING),
            tier = 5,
            maxLevel = 3,
            requires = setOf("crf_clean_04"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.DROP_RATE_MULT, 0.20)),
            iconLabel = "divine_anvil",
            posX = 690f, posY = 630f
        ),
        TalentTreeNode(
            id = "key_master_crafter",
            displayName = "Masterwork Divinity",
            description = "Keystone: Eliminates all crafting failures; high-tier item rolls receive +25% bonus base stats.",
            loreBlurb = "\"A master leaves their signature not on paper, but upon perfection itself.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.CRAFTING),
            tier = 6,
            maxLevel = 1,
            pointCost = 3,
            capstone = null,
            requires = setOf("crf_masterwork_05"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.CRAFTING_DISCOUNT, 0.25),
                TalentEffect.Multiplier(EffectChannel.SMELTING_YIELD, 0.50)
            ),
            iconLabel = "keystone_masterwork",
            posX = 830f, posY = 750f
        ),

        // --- CO-OP SUPPORT BRANCH ---
        TalentTreeNode(
            id = "cop_banner_01",
            displayName = "Guildmaster's Boon",
            description = "+50% Guild Contribution points gained from all activities.",
            loreBlurb = "\"A guild is forged by the dedication of its vanguard.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.COOP_SUPPORT),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(TalentEffect.Multiplier(EffectChannel.GUILD_CONTRIBUTION_MULT, 0.50)),
            iconLabel = "guild_banner",
            posX = 200f, posY = -20f
        ),
        TalentTreeNode(
            id = "cop_aura_02",
            displayName = "Symbiotic Resonance",
            description = "+25% Co-op Aura Multiplier: Party members share +10% of their offensive buffs.",
            loreBlurb = "\"Together, our strength is not merely added; it is multiplied.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.COOP_SUPPORT),
            tier = 2,
            maxLevel = 3,
            requires = setOf("cop_banner_01"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.COOP_AURA_MULT, 0.25),
                TalentEffect.Multiplier(EffectChannel.SYMBIOTIC_SHARE_MULT, 0.10)
            ),
            iconLabel = "aura_resonance",
            posX = 360f, posY = 130f
        ),
        TalentTreeNode(
            id = "cop_raid_03",
            displayName = "Raid Tactician",
            description = "+15% Raid Boss bonus damage and +25% Shared Boss Loot payout.",
            loreBlurb = "\"Analyze their patterns, exploit the fissure, triumph as one.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.COOP_SUPPORT),
            tier = 3,
            maxLevel = 3,
            requires = setOf("cop_aura_02"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.EXP_MULT, 0.20),
                TalentEffect.Multiplier(EffectChannel.GOLD_MULT, 0.25)
            ),
            iconLabel = "raid_tactics",
            posX = 530f, posY = 220f
        ),
        TalentTreeNode(
            id = "cap_grand_tactician",
            displayName = "Grand Tactician Stance",
            description = "Activates Grand Tactician Stance: Doubled guild contributions, party aura resonance sharing procs with all allies, and +25% bonus loot across the entire raid party.",
            loreBlurb = "\"The battlefield moves like a chess board under your gaze.\"",
            nodeType = TalentNodeType.BATTLE_STANCE,
            categories = setOf(TalentCategory.COOP_SUPPORT),
            tier = 6,
            maxLevel = 1,
            pointCost = 2,
            capstone = ActiveStance.GRAND_TACTICIAN,
            requires = setOf("cop_raid_03"),
            effects = listOf(TalentEffect.Capstone(ActiveStance.GRAND_TACTICIAN)),
            iconLabel = "stance_tactician",
            posX = 700f, posY = 300f
        ),

        // --- LUCKY DUCKY BRANCH ---
        TalentTreeNode(
            id = "gmb_dice_01",
            displayName = "Lucky Coin",
            description = "+Luck rating per rank.",
            loreBlurb = "\"Flip the coin; let destiny decide.\"",
            nodeType = TalentNodeType.PASSIVE,
            categories = setOf(TalentCategory.LUCKY_DUCKY),
            tier = 1,
            maxLevel = 5,
            requires = setOf("nexus_core"),
            effects = listOf(TalentEffect.RatingGrant(GameStatId.LUCK, 40.0)),
            iconLabel = "gold_coin",
            posX = 0f, posY = 200f
        ),
        TalentTreeNode(
            id = "gmb_jackpot_02",
            displayName = "Jackpot Burst",
            description = "Gain 10% chance for killed enemies to explode in a 5x Gold Burst.",
            loreBlurb = "\"Cha-ching! The sound of pure serendipity.\"",
            nodeType = TalentNodeType.TECHNIQUE,
            categories = setOf(TalentCategory.LUCKY_DUCKY),
            tier = 2,
            maxLevel = 3,
            requires = setOf("gmb_dice_01"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.GOLD_BURST_CHANCE, 0.10),
                TalentEffect.CombatProc(CombatProcField.GOLD_BURST_PCT, 5.0)
            ),
            iconLabel = "jackpot_burst",
            posX = -50f, posY = 340f
        ),
        TalentTreeNode(
            id = "gmb_shard_03",
            displayName = "Shard Duplication",
            description = "Gain 15% chance to duplicate all dropped forging shards by 3x.",
            loreBlurb = "\"Two shards where there was one; three where there were two.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.LUCKY_DUCKY),
            tier = 3,
            maxLevel = 3,
            requires = setOf("gmb_jackpot_02"),
            effects = listOf(
                TalentEffect.CombatProc(CombatProcField.SHARD_DUP_CHANCE, 0.15),
                TalentEffect.CombatProc(CombatProcField.SHARD_DUP_MULT, 3.0)
            ),
            iconLabel = "shard_dup",
            posX = 50f, posY = 480f
        ),
        TalentTreeNode(
            id = "cap_high_roller",
            displayName = "High Roller Stance",
            description = "Activates High Roller Stance: Rolls a roulette on every victory \u2014 payouts range from 0x to 100x with guaranteed house edge advantage.",
            loreBlurb = "\"Place your bets. The wheel spins forever.\"",
            nodeType = TalentNodeType.BATTLE_STANCE,
            categories = setOf(TalentCategory.LUCKY_DUCKY),
            tier = 6,
            maxLevel = 1,
            pointCost = 2,
            capstone = ActiveStance.HIGH_ROLLER,
            requires = setOf("gmb_shard_03"),
            effects = listOf(TalentEffect.Capstone(ActiveStance.HIGH_ROLLER)),
            iconLabel = "stance_highroller",
            posX = 0f, posY = 660f
        ),

        // --- CROSS-BRANCH BRIDGE NODES ---
        TalentTreeNode(
            id = "bridge_martial_tap",
            displayName = "Kinetic Resonance",
            description = "Bridging node: Connecting Berserker Whirlwind Cleave with Active Click Cascade grants +20% Attack and +20% Tap Damage.",
            loreBlurb = "\"When manual clicking fuels the flurry, momentum becomes unstoppable.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.ATTACKER, TalentCategory.TAPPING),
            tier = 2,
            maxLevel = 3,
            requires = setOf("atk_cleave_02", "tap_fury_02"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.ATTACK_SPEED_BONUS, 0.10),
                TalentEffect.Multiplier(EffectChannel.TAP_DAMAGE_MULT, 0.20)
            ),
            iconLabel = "bridge_kinetic",
            posX = 0f, posY = -300f
        ),
        TalentTreeNode(
            id = "bridge_iron_clockwork",
            displayName = "Automated Aegis",
            description = "Bridging node: Connecting Guardian Bulwark with Idle Clockwork Cadence converts 15% of Defence into bonus automated speed.",
            loreBlurb = "\"Heavy armor that moves with the fluidity of an engineered clock.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.JUGGERNAUT, TalentCategory.AUTOMATION),
            tier = 2,
            maxLevel = 3,
            requires = setOf("jug_fort_02", "idl_cadence_02"),
            effects = listOf(
                TalentEffect.RatingGrant(GameStatId.DEFENCE, 40.0),
                TalentEffect.Multiplier(EffectChannel.AUTO_SPEED, 0.15)
            ),
            iconLabel = "bridge_clockwork_armor",
            posX = -200f, posY = 0f
        ),
        TalentTreeNode(
            id = "bridge_elemental_forge",
            displayName = "Aetherial Smithing",
            description = "Bridging node: Connecting Cataclysm Nova with Blast Furnace reduces crafting costs by -15% and infuses Nova attacks with +30% critical damage.",
            loreBlurb = "\"The fire of creation and the lightning of destruction are siblings.\"",
            nodeType = TalentNodeType.ENHANCEMENT,
            categories = setOf(TalentCategory.SPELLWEAVER, TalentCategory.CRAFTING),
            tier = 3,
            maxLevel = 3,
            requires = setOf("spl_meteor_03", "crf_smelt_03"),
            effects = listOf(
                TalentEffect.Multiplier(EffectChannel.CRAFTING_DISCOUNT, 0.15),
                TalentEffect.Multiplier(EffectChannel.CRIT_DAMAGE_MULT, 0.30)
            ),
            iconLabel = "bridge_elemental_forge",
            posX = 460f, posY = 220f
        ),

        // --- EXTREME MECHANIC CHANGERS ---
        TalentTreeNode(
            id = "mech_dual_wield",
            displayName = "Dual Wielding",
            description = "Major Mechanic Changer: Unlocks the Off-Hand weapon slot, allowing you to equip two 1-handed weapons simultaneously for dual-scaling stats and double affixes!",
            loreBlurb = "\"Why settle for a single instrument of annihilation when the gods gave you two hands?\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.ATTACKER, TalentCategory.SHADOW_ASSASSIN),
            tier = 5,
            maxLevel = 1,
            pointCost = 3,
            capstone = null,
            requires = setOf("atk_overkill_05", "sin_deathmark_04"),
            effects = listOf(TalentEffect.PerkUnlock("DUAL_WIELD")),
            iconLabel = "perk_dual_wield",
            posX = 960f, posY = -450f
        ),
        TalentTreeNode(
            id = "mech_glass_tempest",
            displayName = "Glass Tempest",
            description = "Major Mechanic Changer (Risk/Reward): Increases incoming damage taken by +300%, but multiplies all Gold, Shards, and EXP payouts by +500%!",
            loreBlurb = "\"Walk the razor edge of oblivion; reap the boundless spoils of eternity.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.ATTACKER, TalentCategory.LUCKY_DUCKY),
            tier = 5,
            maxLevel = 1,
            pointCost = 3,
            capstone = null,
            isHighRisk = true,
            requires = setOf("cop_raid_03", "gmb_shard_03"),
            effects = listOf(
                TalentEffect.PerkUnlock("GLASS_TEMPEST"),
                // Major Multipliers for difficulty/loot
                TalentEffect.EnemyMod(EnemyModField.GLOBAL_REWARD_MULT, 5.0),
                TalentEffect.EnemyMod(EnemyModField.ENEMY_ATK_MULT, 3.0)
            ),
            iconLabel = "perk_glass_tempest",
            posX = 960f, posY = 100f
        ),
        TalentTreeNode(
            id = "mech_blood_magic",
            displayName = "Blood Magic",
            description = "Major Mechanic Changer: Skills and special attacks no longer have cooldowns, instead draining 15% of Current HP to instantly trigger at 2.5x effectiveness.",
            loreBlurb = "\"Mana is an illusion of the fragile. Blood is the true currency of dominion.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.SPELLWEAVER, TalentCategory.ATTACKER),
            tier = 5,
            maxLevel = 1,
            pointCost = 3,
            capstone = null,
            requires = setOf("cap_rampager", "jug_aegis_04"),
            effects = listOf(
                TalentEffect.PerkUnlock("BLOOD_MAGIC"),
                TalentEffect.Multiplier(EffectChannel.CRIT_DAMAGE_MULT, 0.50)
            ),
            iconLabel = "perk_blood_magic",
            posX = 450f, posY = -850f
        ),
        TalentTreeNode(
            id = "mech_eternal_cadence",
            displayName = "Eternal Cadence",
            description = "Major Mechanic Changer: Disables all Critical Strikes, but permanently multiplies base Attack Damage and Health by 4.0x!",
            loreBlurb = "\"Forsake the fickleness of luck. Embrace the overwhelming certainty of brute force.\"",
            nodeType = TalentNodeType.KEYSTONE,
            categories = setOf(TalentCategory.JUGGERNAUT, TalentCategory.AUTOMATION),
            tier = 5,
            maxLevel = 1,
            pointCost = 3,
            capstone = null,
            requires = setOf("key_divine_finger", "cap_tank"),
            effects = listOf(
                TalentEffect.PerkUnlock("ETERNAL_CADENCE"),
                TalentEffect.Multiplier(EffectChannel.CRIT_DAMAGE_MULT, -1.0), // Disables crits
                TalentEffect.RatingGrant(GameStatId.ATTACK, 150.0),
                TalentEffect.RatingGrant(GameStatId.VITALITY, 300.0)
            ),
            iconLabel = "perk_cadence",
            posX = -450f, posY = -850f
        ),

        // --- ULTIMATE MASTER RUNE (CONVERGENCE NODE) ---
        TalentTreeNode(
            id = "mech_cosmic_convergence",
            displayName = "Cosmic Convergence",
            description = "Master Rune: The pinnacle of mastery. Converts 20% of total Defence rating into bonus Attack rating, and converts 20% of Attack Speed into Critical Hit chance!",
            loreBlurb = "\"When all paths are walked, the universe itself bends to complete the circle.\"",
            nodeType = TalentNodeType.MASTER_RUNE,
            categories = setOf(
                TalentCategory.ATTACKER, TalentCategory.JUGGERNAUT, TalentCategory.LUCKY_DUCKY,
                TalentCategory.TAPPING, TalentCategory.AUTOMATION, TalentCategory.CRAFTING,
                TalentCategory.COOP_SUPPORT, TalentCategory.SHADOW_ASSASSIN, TalentCategory.SPELLWEAVER
            ),
            tier = 7,
            maxLevel = 1,
            pointCost = 5,
            capstone = null,
            requires = setOf("cap_tank", "cap_rampager"), // Requires both end-path capstones!
            effects = listOf(
                TalentEffect.PerkUnlock("COSMIC_CONVERGENCE"),
                TalentEffect.Multiplier(EffectChannel.EXP_MULT, 0.50),
                TalentEffect.Multiplier(EffectChannel.GOLD_MULT, 0.50),
                TalentEffect.RatingGrant(GameStatId.ATTACK, 100.0),
                TalentEffect.RatingGrant(GameStatId.DEFENCE, 100.0)
            ),
            iconLabel = "master_cosmic_rune",
            posX = 0f, posY = -1050f
        )
    )

    /**
     * Maps each id to its node. `associateBy` keeps the last node for a repeated id, so a
     * duplicate id makes this map smaller than `nodes`, which is exactly what the first check in
     * `init` compares. The map is private and is only reached through `node()` and the validation,
     * so callers cannot replace entries.
     */
    private val byId = nodes.associateBy { it.id }
    /**
     * Selects nodes whose tier is exactly 0, keeping list order. In the catalog as written, only
     * `nexus_core` has tier 0, so this is a one-element list. Adding another tier-0 node would add
     * a second root without any other change here. An empty list results if no node has tier 0,
     * because nothing in `init` requires a root to exist.
     */
    val roots: List<TalentTreeNode> = nodes.filter { it.tier == 0 }
    /**
     * Builds a map from stance to node id, covering only nodes whose `capstone` is non-null. The
     * `!!` cannot throw, because the filter has already removed null capstones. For example,
     * `cap_rampager` contributes `RAMPAGER` to "cap_rampager", while `key_divine_finger`, which
     * passes `capstone = null`, contributes nothing. `associate` keeps the last pair for a
     * repeated key, so if two nodes named the same stance, the later node in `nodes` would win,
     * and `init` does not check for that.
     */
    val capstones: Map<ActiveStance, String> = nodes.filter { it.capstone != null }.associate { it.capstone!! to it.id }

    /**
     * Looks the id up in `byId` and returns null for any id that is not in the catalog, instead of
     * throwing. For example, `node("atk_cleave_02")` returns the Whirlwind Cleave node, while a
     * misspelled id returns null. Callers therefore have to handle null when resolving ids that
     * come from outside this catalog.
     */
    fun node(id: String): TalentTreeNode? = byId[id]

    /**
     * Runs after `nodes` and `byId` are set. It stops at the first broken rule, and each message
     * except the duplicate check is prefixed with the offending node's id.
     */
    init {
        // Detects duplicate ids by comparing counts rather than searching. If `nodes` held n
        // entries and two of them shared an id, `byId` would hold n−1 and this check would fail.
        // The message does not say which id repeats.
        require(nodes.size == byId.size) { "Duplicate talent node id in catalog" }
        // Checks every node in list order, in four steps. First, `maxLevel` must lie in the
        // inclusive range 1..10, so 0 or 11 fails; the catalog's values range from 1 to 5. Second,
        // `categories` must not be empty. Third, each `requires` id must exist. Fourth, each
        // `excludes` id must exist.
        nodes.forEach { n ->
            require(n.maxLevel in 1..10) { "${n.id}: maxLevel must be 1..10" }
            // Each node in the shown list passes at least one category. `nexus_core` and
            // `mech_cosmic_convergence` pass several, and the bridge nodes pass two.
            require(n.categories.isNotEmpty()) { "${n.id}: node needs a category" }
            // Only checks that each prerequisite id resolves in `byId`. It says nothing about
            // cycles or reachability from a root. Because `byId` already holds the whole catalog,
            // a prerequisite may appear anywhere in `nodes`, before or after the node that names
            // it. A typo such as `requires = setOf("atk_cleave_2")` fails here with that node's id
            // and the unknown id in the message.
            n.requires.forEach { r -> require(byId.containsKey(r)) { "${n.id}: requires unknown node $r" } }
            // Applies the same existence rule to `excludes`, and only to what a node declares.
            // None of the nodes shown pass `excludes`, so for them this loop checks whatever their
            // default value is.
            n.excludes.forEach { e -> require(byId.containsKey(e)) { "${n.id}: excludes unknown node $e" } }
        }
    }
}
