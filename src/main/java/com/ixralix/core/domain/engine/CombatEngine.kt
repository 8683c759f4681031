package com.ixralix.core.domain.engine

import com.ixralix.core.domain.ability.HealBubble
import com.ixralix.core.domain.loot.EnemyArtCatalog
import com.ixralix.core.domain.loot.EnemyDropSource
import com.ixralix.core.domain.loot.LootDropTables
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.EnemyArchetype
import com.ixralix.core.domain.math.EnemyScaling
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.IncomeScaling
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.ChestRarity
import com.ixralix.core.domain.model.CollectibleChestDrop
import com.ixralix.core.domain.model.CollectibleDrop
import com.ixralix.core.domain.model.CombatShrineBonuses
import com.ixralix.core.domain.model.Enemy
import com.ixralix.core.domain.model.EnemyModifierBonuses
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.LootItem
import com.ixralix.core.domain.model.StanceModifiers
import com.ixralix.core.domain.model.TapBonuses

import java.util.UUID

import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * The core auto-battler. Strikes are neither instant nor guaranteed:
 *
 *  - The player attacks on the [CombatMath.calculateAttacksPerSecond] cooldown; each hit is
 *    first rolled against the enemy's dodge (vs. the player's accuracy), and a landed hit passes
 *    through armor/resistance and an RNG crit.
 *  - The enemy attacks on its own cooldown; each swing rolls the hero's dodge first, then an
 *    enemy crit, and a landed swing is mitigated by armor + resistance.
 *  - [tick] advances both clocks by the real elapsed time.
 *  - Overkill can cascade through the following stages, and death starts a bleedout.
 */
class CombatEngine(
    initialPlayerStats: CharacterStats = CharacterStats(),
    initialEnemy: Enemy = generateEnemy(1),
    private val randomSupplier: () -> Double = { Random.nextDouble() }
) {
    var playerStats: CharacterStats = initialPlayerStats
        private set

    /** The heal bubble pickup; advanced in [tick] and claimed via [claimHealBubble]. */
    var healBubble: HealBubble = HealBubble()

    var currentEnemy: Enemy = initialEnemy
        private set

    /**
     * The engine's idea of which stage the player is facing. This is what [selectStage] moves
     * around, NOT [currentEnemy]'s level: the enemy is rebuilt from it (see [spawnEnemy]).
     */
    var activeStage: Int = max(1, initialEnemy.level)
        private set

    private var playerAttackTimer = 0.0
    private var enemyAttackTimer = 0.0

    /** Separate charge bar for the enemy's heavy attack. */
    private var enemyHeavyAttackTimer = 0.0

    /** Count of completed ticks. */
    var ticksExecuted: Long = 0L
        private set

    /** Leftover of the HP-regen pulse budget, banked across ticks. */
    private var regenAccumulator = 0.0

    /** Countdown (s) of an active Time Warp's extra attack speed. */
    private var timeWarpRemaining = 0.0

    /** Remaining re-spawns of the same stage's enemy before the stage advances again. */
    private var pendingExtraSpawns = 0

    /** Ramping damage bonus while the player goes without being hit. */
    private var rampageHeat = 0.0

    /** Overkill damage carried into the next enemy's opening strike. */
    private var carryDamage = 0.0

    /**
     * Death bleedout timer (seconds). When HP first hits 0 this starts at
     * [BLEEDOUT_DURATION_SECONDS]; [tick] drains it, and healing cancels it.
     * When it expires the player is sent back some stages. 0 while alive.
     */
    private var bleedoutRemainingSeconds = 0.0

    var externalExpMultiplier: Double = 1.0
        set(value) {
            // A non-finite or non-positive value, NaN included, falls back to the neutral 1.0. The
            // additive bonuses below fall back to 0.0.
            field = if (value.isFinite() && value > 0.0) value else 1.0
        }

    var externalCritDamageMultiplier: Double = 1.0
        set(value) {
            field = if (value.isFinite() && value > 0.0) value else 1.0
        }

    var externalPenetrationMultiplier: Double = 1.0
        set(value) {
            field = if (value.isFinite() && value > 0.0) value else 1.0
        }

    var externalAttackSpeedBonus: Double = 0.0
        set(value) {
            field = if (value.isFinite() && value >= 0.0) value else 0.0
        }

    var externalExecuteBonus: Double = 0.0
        set(value) {
            field = if (value.isFinite() && value >= 0.0) value else 0.0
        }

    var externalLuckMultiplier: Double = 1.0
        set(value) {
            field = if (value.isFinite() && value > 0.0) value else 1.0
        }

    var externalOvershieldSiphonPct: Double = 0.0
        set(value) {
            field = if (value.isFinite() && value >= 0.0) value else 0.0
        }

    var externalRegenFeedsOvershield: Boolean = false

    var externalVampFeedsOvershield: Boolean = false

    var externalOvershieldCapMult: Double = 1.0
        set(value) {
            field = if (value.isFinite() && value > 0.0) value else 1.0
        }

    var externalTapBonuses: TapBonuses = TapBonuses.NONE

    var externalCombatBonuses: CombatShrineBonuses = CombatShrineBonuses.NONE

    var externalEnemyModifiers: EnemyModifierBonuses = EnemyModifierBonuses.NONE

    var colosseumMode: Boolean = false

    var externalStanceModifiers: StanceModifiers = StanceModifiers.NONE

    /** Upper bound on extra strikes a single tap or flurry can add. */
    private val maxCascadeStrikes = 5

    /** Replaces the player's stats (e.g. after derived stats change). */
    fun syncPlayerStats(stats: CharacterStats) {
        playerStats = stats
        // Healing cancels an active death bleedout (see [tick]).
        if (playerStats.currentHp > 0) bleedoutRemainingSeconds = 0.0
    }

    /** Resets the engine to a fresh run: default stats and back to stage 1. */
    fun reset() {
        playerStats = CharacterStats()
        activeStage = 1
        currentEnemy = generateEnemy(1)
        playerAttackTimer = 0.0
        enemyAttackTimer = 0.0
        enemyHeavyAttackTimer = 0.0
        pendingExtraSpawns = 0
        rampageHeat = 0.0
        carryDamage = 0.0
        timeWarpRemaining = 0.0
        bleedoutRemainingSeconds = 0.0
    }

    /** Seconds between the player's hits for the current Attack Speed, external bonus and Time Warp. */
    fun getPlayerAttackIntervalSeconds(): Double {
        val base = 1.0 / CombatMath.calculateAttacksPerSecond(playerStats.attackSpeedRating)
        val warp = if (timeWarpRemaining > 0.0) externalCombatBonuses.timeWarpBonus else 0.0
        // Time Warp and the external bonus add together, then divide the base interval. At 2
        // attacks per second (0.5 s), +0.25 and +0.25 give 0.5 / 1.5 ≈ 0.333 s.
        return base / (1.0 + externalAttackSpeedBonus + warp)
    }

    /**
     * Claims the heal bubble and applies its heal, capped at max HP.
     * @return HP actually restored (0 if nothing was healed).
     */
    fun claimHealBubble(): Double {
        val claim = healBubble.claim()
        healBubble = claim.state
        if (claim.healed <= 0.0) return 0.0
        val before = playerStats.currentHp
        playerStats = playerStats.copy(
            currentHp = min(playerStats.maxHp, playerStats.currentHp + claim.healed)
        )
        if (playerStats.currentHp > 0) bleedoutRemainingSeconds = 0.0
        return playerStats.currentHp - before
    }

    /**
     * Moves the active stage and respawns the enemy to match. Clamped to 1+; does nothing when
     * a live enemy of that stage is already being fought.
     */
    fun selectStage(stage: Int) {
        val target = max(1, stage)
        // Re-selecting the stage being fought keeps the enemy's damage and all stance state. Any
        // other pick resets heat, carry and queued spawns.
        if (target == activeStage && currentEnemy.level == target && currentEnemy.currentHp > 0) return
        activeStage = target
        // A fresh pick abandons any stacked extra spawns from the old enemy.
        pendingExtraSpawns = 0
        rampageHeat = 0.0
        carryDamage = 0.0
        currentEnemy = spawnEnemy(target)
    }

    /**
     * The bleedout state machine. While dead (HP ≤ 0) the [BLEEDOUT_DURATION_SECONDS] budget
     * drains on real time; when it expires the player loses max(1, 10% of the stage) stages,
     * is restored to full HP and faces a fresh enemy there.
     * @return (died, stages lost).
     */
    private fun checkBleedoutAndDeath(deltaSeconds: Double): Pair<Boolean, Int> {
        if (playerStats.currentHp > 0) {
            // Alive — make sure any leftover window is cleared.
            bleedoutRemainingSeconds = 0.0
            return false to 0
        }
        // (Re)arm the window on the first dead frame, then drain it on real time.
        if (bleedoutRemainingSeconds <= 0.0) {
            // The first dead frame only arms the window and does not subtract this frame's delta.
            // So a death is never resolved in the same call that arms it.
            bleedoutRemainingSeconds = BLEEDOUT_DURATION_SECONDS
        } else {
            bleedoutRemainingSeconds = (bleedoutRemainingSeconds - deltaSeconds).coerceAtLeast(0.0)
        }
        if (bleedoutRemainingSeconds <= 0.0) {
            // The death penalty is 10% of the stage, rounded down, and at least 1. Stage 25 loses
            // 2 and goes to 23. Stage 5 loses 1 and goes to 4. Stage 1 stays at 1 because the new
            // stage is clamped to 1 or more.
            val penalty = max(1, (activeStage * 0.1).toInt())
            val newStage = max(1, activeStage - penalty)
            // The respawn refills HP to max and clears the overshield and the regen bank. Rampage
            // heat and carried damage are kept.
            playerStats = playerStats.copy(currentHp = playerStats.maxHp, overshield = 0.0, regenBank = 0.0)
            activeStage = newStage
            pendingExtraSpawns = 0
            currentEnemy = spawnEnemy(newStage)
            bleedoutRemainingSeconds = 0.0
            return true to penalty
        }
        return false to 0
    }

    private fun isBossEnemy(): Boolean =
        CombatMath.isBossStage(currentEnemy.level) || CombatMath.isSuperBossStage(currentEnemy.level)

    /**
     * One player strike's damage against the current enemy: enemy dodge vs player accuracy
     * → tap multiplier → mitigation and penetration → crit → shrine multipliers → overshield
     * siphon. Returns (damage, crit, crit tier).
     */
    private fun resolvePlayerStrike(isTap: Boolean): Triple<Double, Boolean, Int> {
        val tap = if (isTap) externalTapBonuses else TapBonuses.NONE
        val cb = externalCombatBonuses
        val enemyDodgeChance = CombatMath.calculateEffectiveDodgeChance(
            currentEnemy.dodgeRating,
            playerStats.accuracyRating
        )
        // An enemy already at 0 HP cannot dodge.
        if (currentEnemy.currentHp > 0.0 && randomSupplier() < enemyDodgeChance) {
            return Triple(0.0, false, 0)
        }
        var dmg = CombatMath.calculateDamageDealt(
            tap.tapMultiplier * playerStats.attackPower,
            currentEnemy.armorRating,
            currentEnemy.resistanceRating,
            playerStats.penetrationRating,
            externalPenetrationMultiplier,
            0.75,
            currentEnemy.damageAbsorb
        )
        val rawCritChance = CombatMath.calculateCritChance(playerStats.critRating) + tap.critChanceBonus
        val critResult = CombatMath.resolveCritStrike(
            rawCritChance,
            playerStats.critDamageRating,
            currentEnemy.critDefenceRating,
            currentEnemy.critArmor,
            externalCritDamageMultiplier,
            randomSupplier
        )
        // The crit multiplier applies before the shrine multipliers. Everything up to the siphon
        // stacks multiplicatively.
        if (critResult.isCrit) dmg *= critResult.critMultiplier
        val crit = critResult.isCrit
        val critTier = critResult.critTier

        // Berserker: bonus damage while the player is low on HP.
        if (cb.berserkerBonus > 0.0 && playerStats.maxHp > 0.0 &&
            playerStats.currentHp / playerStats.maxHp < BERSERKER_HP_FRACTION
        ) {
            dmg *= 1.0 + cb.berserkerBonus
        }
        // Titan: bonus damage against bosses.
        if (cb.titanBonus > 0.0 && isBossEnemy()) {
            dmg *= 1.0 + cb.titanBonus
        }
        // Execute: bonus damage against a badly wounded enemy.
        val executeBonus = externalExecuteBonus + tap.executeBonus
        // Execute applies below 30% of the enemy's max HP. Berserker applies below 40% of the
        // player's max HP.
        if (executeBonus > 0.0 && currentEnemy.maxHp > 0.0 &&
            currentEnemy.currentHp / currentEnemy.maxHp < 0.3
        ) {
            dmg *= 1.0 + executeBonus
        }
        if (cb.cleaveChance > 0.0 && randomSupplier() < cb.cleaveChance) {
            dmg *= 1.0 + cb.cleavePct
        }
        if (cb.novaChance > 0.0 && randomSupplier() < cb.novaChance) {
            dmg *= 1.0 + cb.novaPct
        }
        // The siphon is added after every multiplier, so crit and shrine bonuses never scale it.
        if (externalOvershieldSiphonPct > 0.0 && playerStats.overshield > 0.0) {
            dmg += playerStats.overshield * externalOvershieldSiphonPct
        }
        return Triple(dmg, crit, critTier)
    }

    /**
     * Generates the enemy for [level]. Only in the Colosseum do [externalEnemyModifiers] scale it,
     * with a chance of an Elite that has stronger stats and bigger rewards.
     */
    private fun spawnEnemy(level: Int): Enemy {
        val base = generateEnemy(level)
        val m = externalEnemyModifiers
        // Outside the Colosseum, or with inert modifiers, the plain stage enemy is returned with
        // no elite roll.
        if (!colosseumMode || m.isInert) return base

        var hp = base.maxHp * m.enemyHpMult
        var atk = base.attackPower * m.enemyAtkMult
        var gold = base.goldReward
        var exp = base.expReward
        var tier = 0
        // An Elite multiplies the already scaled HP and attack. Rewards are multiplied from the
        // base values.
        if (m.eliteChance > 0.0 && randomSupplier() < m.eliteChance) {
            tier = 1
            hp *= m.eliteStatMult
            atk *= m.eliteStatMult
            gold *= m.eliteRewardMult
            exp *= m.eliteRewardMult
        }
        val scaled = base.copy(
            maxHp = hp,
            currentHp = hp,
            attackPower = atk,
            expReward = exp,
            goldReward = gold,
            eliteTier = tier,
        )
        return if (tier > 0) scaled.copy(name = "Elite ${base.name}") else scaled
    }

    /** Reward gamble multiplier: from a blank (0×) up to a rare 100× jackpot. */
    private fun rollJackpot(): Double {
        val r = randomSupplier()
        // The bands are blank 10%, 1× 40%, 3× 30%, 12× 15% and 100× 5%. The expected multiple is
        // 0.4 + 0.9 + 1.8 + 5.0 = 8.1, before houseEdge is applied.
        return when {
            r < 0.10 -> 0.0    // blank — nothing
            r < 0.50 -> 1.0
            r < 0.80 -> 3.0
            r < 0.95 -> 12.0
            else -> 100.0     // jackpot
        }
    }

    /**
     * The full kill timeline for [defeatedStage]: soul drain, roll equipment + collectibles +
     * chest, accrue rewards (XP/gold/shards/crystals/gamble), then advance the fight
     * (extra spawn vs. stage advance). Used by every kill inside [tick].
     */
    private fun onEnemyDefeated(
        defeatedStage: Int,
        killingDamage: Double,
        advanceOnKill: Boolean,
    ): DefeatOutcome {
        val cb = externalCombatBonuses

        // Soul drain: a kill heals a share of the killing damage (capped at missing HP).
        var soulDrainHealed = 0.0
        if (cb.soulDrainPct > 0.0) {
            // Soul drain heals only up to missing HP and never feeds the overshield.
            val drain = min(
                cb.soulDrainPct * killingDamage,
                max(0.0, playerStats.maxHp - playerStats.currentHp)
            )
            if (drain > 0.0) {
                soulDrainHealed = drain
                playerStats = playerStats.copy(currentHp = playerStats.currentHp + drain)
            }
        }

        // 1. Roll equipment
        var droppedEquipment: EquipmentItem? = null
        var droppedLoot: LootItem? = null

        val dropSource = dropSourceFor(defeatedStage)
        // The final equipment chance is baseEquipmentChance × (1 + Drop Rate bonus). A 5% base
        // with a 40% bonus gives 7%.
        val dropRule = LootDropTables.getDropRule(defeatedStage, dropSource)

        // Percentage bonus derived from the Drop Rate rating
        val dropRateBonus = CombatMath.calculateAsymptoticStat(
            playerStats.dropRateRating,
            maxCap = CombatMath.STAT_CONFIGS.getValue(GameStatId.DROP_RATE).maxCap,
        )

        // Multiply final chance by (1 + bonusPercentage)
        val effectiveEquipmentChance = dropRule.baseEquipmentChance * (1.0 + dropRateBonus)

        // Roll for the item
        if (randomSupplier() < effectiveEquipmentChance) {
            // The generator takes the activeStage for ceiling stats and the specific defeatedStage for localized base numbers
            val effectiveMaxStage = max(defeatedStage, this.activeStage)
            // The ceiling stage is never below the stage of the defeated enemy, even after
            // selecting a lower stage.
            val item = ItemGenerationEngine.generateItem(
                maxStage = effectiveMaxStage,
                currentStage = defeatedStage,
                luckRating = playerStats.luckRating,
                dropSource = dropSource,
                randomSupplier = randomSupplier,
                luckEffectMultiplier = externalLuckMultiplier,
            )
            droppedEquipment = item
            droppedLoot = toLootTickerEntry(item)
        }

        // 2. Roll the collectibles off this kill
        val droppedCollectibles = currentEnemy.spriteName?.let { sprite ->
            CollectiblesEngine.rollDrops(
                enemySpriteName = sprite,
                isBossStage = CombatMath.isBossStage(defeatedStage) || CombatMath.isSuperBossStage(defeatedStage),
                guaranteeTrophy = defeatedStage == 50,
                randomSupplier = randomSupplier,
            )
        } ?: emptyList()

        // Bosses may drop a collectibles chest; super bosses always do.
        var droppedChest: CollectibleChestDrop? = null
        if (CombatMath.isBossStage(defeatedStage) || CombatMath.isSuperBossStage(defeatedStage)) {
            val chestChance = 0.65
            // Ordinary bosses roll a 65% chance. Super bosses skip the roll, so they always drop a
            // chest.
            if (randomSupplier() < chestChance || CombatMath.isSuperBossStage(defeatedStage)) {
                // Higher stages favor better chests
                val roll = randomSupplier()
                val rarity = when {
                    // The super-boss check comes first so it takes precedence over the stage
                    // thresholds below. Each branch's cutoffs are cumulative over one roll in [0,
                    // 1).
                    CombatMath.isSuperBossStage(defeatedStage) -> {
                        when {
                            roll < 0.40 -> ChestRarity.GOLD_KING
                            roll < 0.75 -> ChestRarity.COSMIC
                            else -> ChestRarity.PRISMATIC
                        }
                    }

                    defeatedStage >= 100 -> {
                        when {
                            roll < 0.35 -> ChestRarity.CYBER
                            roll < 0.70 -> ChestRarity.GOLD_KING
                            roll < 0.92 -> ChestRarity.COSMIC
                            else -> ChestRarity.PRISMATIC
                        }
                    }

                    defeatedStage >= 50 -> {
                        when {
                            roll < 0.45 -> ChestRarity.WOODEN
                            roll < 0.80 -> ChestRarity.CYBER
                            roll < 0.95 -> ChestRarity.GOLD_KING
                            else -> ChestRarity.COSMIC
                        }
                    }

                    else -> {
                        when {
                            roll < 0.60 -> ChestRarity.WOODEN
                            roll < 0.90 -> ChestRarity.CYBER
                            else -> ChestRarity.GOLD_KING
                        }
                    }
                }
                droppedChest = CollectibleChestDrop(
                    chestRarity = rarity,
                    stageDropped = defeatedStage,
                )
            }
        }

        // 3. Accrue rewards, scaled by the global enemy reward multiplier.
        val rewardMul = externalEnemyModifiers.globalRewardMult
        var expEarned = CombatMath.applyYield(
            currentEnemy.expReward, playerStats.expBoostRating, GameStatId.EXP_BOOST
        ) * externalExpMultiplier * rewardMul
        var goldEarned = currentEnemy.goldReward * rewardMul

        // 3b. Shards: super bosses 10, bosses 5, sub-bosses 3, mobs an 18% chance of 1,
        //    scaled by the stage multiplier.
        val baseShardsEarned: Double = when {
            CombatMath.isSuperBossStage(defeatedStage) -> 10.0
            CombatMath.isBossStage(defeatedStage) -> 5.0
            CombatMath.isSubBossStage(defeatedStage) -> 3.0
            // This random draw is made only for non-boss stages. Reordering the branches changes
            // how many rolls each kill uses.
            randomSupplier() < 0.18 -> 1.0
            else -> 0.0
        }
        var shardsEarned = IncomeScaling.shardStageMultiplier(defeatedStage) * baseShardsEarned
        // The duplication chance is rolled only when some shards were earned.
        if (cb.shardDupChance > 0.0 && shardsEarned > 0.0 && randomSupplier() < cb.shardDupChance) {
            shardsEarned *= cb.shardDupMult
        }

        // A chance that a boss drops an extra crystal.
        var bonusCrystals = 0
        if (cb.crystalChance > 0.0 &&
            (CombatMath.isBossStage(defeatedStage) || CombatMath.isSuperBossStage(defeatedStage)) &&
            randomSupplier() < cb.crystalChance
        ) {
            bonusCrystals += 1
        }

        val stance = externalStanceModifiers

        if (stance.rewardGamble) {
            // The jackpot multiple is scaled by the house edge before it hits the rewards.
            val jackpot = rollJackpot() * stance.houseEdge
            // A blank roll zeroes this kill's XP, gold and shards. Drops and crystals are not
            // affected.
            expEarned *= jackpot
            goldEarned *= jackpot
            shardsEarned *= jackpot
        }

        // All reward reads above use currentEnemy before step 4 replaces it. Moving the respawn
        // earlier would pay rewards from the next enemy.
        val newExp = playerStats.exp + expEarned
        val newGold = playerStats.gold + goldEarned
        val newLevel = calculateLevel(newExp)
        playerStats = playerStats.copy(exp = newExp, gold = newGold, level = newLevel)

        // 4. Replace the enemy; advance + refresh the fight.
        val m = externalEnemyModifiers
        val stageReachedOnKill: Int
        if (pendingExtraSpawns > 0) {
            // Another enemy of the same stage.
            pendingExtraSpawns -= 1
            stageReachedOnKill = defeatedStage
            currentEnemy = spawnEnemy(defeatedStage)
        } else {
            // A chance to queue extra enemies of this stage after the next one.
            if (m.extraEnemyChance > 0.0 && randomSupplier() < m.extraEnemyChance) {
                // A win queues the next stage's enemy plus 3 more of that stage, so 4 fights
                // before it advances again. Each kill with spawns pending respawns the same stage
                // and decrements the count.
                pendingExtraSpawns = EXTRA_SPAWN_MAX
            }
            stageReachedOnKill = defeatedStage + 1
            // Without auto-clear, activeStage stays put and the same stage is respawned.
            // stageReachedOnKill still reports defeatedStage + 1.
            if (advanceOnKill) activeStage = defeatedStage + 1
            currentEnemy = spawnEnemy(activeStage)
        }

        return DefeatOutcome(
            droppedEquipment = droppedEquipment,
            droppedLoot = droppedLoot,
            droppedCollectibles = droppedCollectibles,
            droppedChest = droppedChest,
            expEarned = expEarned,
            goldEarned = goldEarned,
            shardsEarned = shardsEarned,
            bonusCrystals = bonusCrystals,
            soulDrainHealed = soulDrainHealed,
            stageReachedOnKill = stageReachedOnKill,
        )
    }

    /**
     * Spends overkill surplus on the following enemies: each enemy the surplus fully covers is
     * cleared (XP, gold and shards only) and the stage advances. Stops at a boss stage, when the
     * surplus cannot clear an enemy (which keeps the damage), or after [OVERKILL_CASCADE_CAP] stages.
     */
    private fun cascadeOverkill(initialSurplus: Double): CascadeAccrual {
        val rewardMul = externalEnemyModifiers.globalRewardMult
        var expDelta = InfinityValue.ZERO
        var goldDelta = InfinityValue.ZERO
        var shardsDelta = 0.0
        var stages = 0
        var surplus = initialSurplus
        while (stages < OVERKILL_CASCADE_CAP && surplus > 0.0) {
            val enemy = currentEnemy
            // Only a boss stage stops the cascade, and it stops before that boss takes any damage.
            if (CombatMath.isBossStage(enemy.level)) break
            val hp = enemy.currentHp
            // Surplus that cannot clear the next enemy is subtracted from its HP, so no overkill
            // is lost. For example, 150 surplus against a 400 HP enemy leaves it at 250.
            if (surplus < hp) {
                currentEnemy = enemy.copy(currentHp = hp - surplus)
                break
            }
            surplus -= hp
            val s = enemy.level
            expDelta += CombatMath.applyYield(
                enemy.expReward, playerStats.expBoostRating, GameStatId.EXP_BOOST
            ) * externalExpMultiplier * rewardMul
            goldDelta += enemy.goldReward * rewardMul
            // Mobs pay their expected 0.18 shards here instead of rolling the 18% chance. Cascaded
            // kills give XP, gold and shards only: no equipment, collectibles, chests, crystals or
            // jackpot.
            val baseShards = if (CombatMath.isSubBossStage(s)) 3.0 else 0.18
            shardsDelta += IncomeScaling.shardStageMultiplier(s) * baseShards
            stages += 1
            // The cascade always advances activeStage. It is only entered when advanceOnKill is
            // set.
            activeStage = s + 1
            // This uses generateEnemy, not spawnEnemy, so enemies reached by the cascade never get
            // Colosseum scaling or an Elite roll.
            currentEnemy = generateEnemy(activeStage)
        }
        if (stages > 0) {
            val newExp = playerStats.exp + expDelta
            playerStats = playerStats.copy(
                level = calculateLevel(newExp),
                exp = newExp,
                gold = playerStats.gold + goldDelta,
            )
        }
        return CascadeAccrual(expDelta, goldDelta, shardsDelta, stages)
    }

    /**
     * Converts elapsed time into regen seconds. With no pulse interval the whole delta is spent;
     * otherwise at most one whole pulse is paid per call and the remainder is banked.
     * @return the regen seconds to spend this call.
     */
    private fun advanceRegenPulse(deltaSeconds: Double): Double {
        if (deltaSeconds <= 0.0) return 0.0
        val interval = 0.0
        if (interval <= 0.0) return deltaSeconds
        regenAccumulator += deltaSeconds
        val pulses = floor(regenAccumulator / interval).toInt().coerceIn(0, 1)
        if (pulses <= 0) return 0.0
        val paid = pulses * interval
        regenAccumulator = (regenAccumulator - paid).coerceIn(0.0, interval)
        return paid
    }

    fun tick(
        deltaSeconds: Double,
        // Auto-clear: a kill advances onto the next stage. Default OFF.
        advanceOnKill: Boolean = false,
        isTap: Boolean = false,
        // Off stops regular auto-strikes only; enemy attacks, cooldowns, death checks and the
        // heal bubble keep running.
        autoAttack: Boolean = true,
    ): CombatTickResult {
        ticksExecuted += 1

        // HP regen — gated on being alive (regen never revives a dead hero).
        val alive = playerStats.currentHp > 0
        // A dead player gets no regen seconds, so regen can never lift HP above 0.
        val regenPulse = if (alive) advanceRegenPulse(deltaSeconds) else 0.0
        playerStats = CombatMath.applyHpRegenWithOvershield(
            stats = playerStats,
            deltaSeconds = deltaSeconds,
            regenFeedsOvershield = externalRegenFeedsOvershield,
            capMultiplier = externalOvershieldCapMult,
            // Zeroed while dead.
            regenSeconds = if (alive) regenPulse else 0.0,
        )

        val cb = externalCombatBonuses

        // Stance regen multiplier: extra regen on top of the base; overflow past full HP banks
        // as overshield only when regen feeds the overshield.
        val stance = externalStanceModifiers
        // Only the part of the multiplier above 1 is added, because base regen was applied above.
        // A multiplier of 1.5 adds half of hpRegen × the regen seconds.
        if (stance.regenMult > 1.0 && alive) {
            val regenHp = playerStats.hpRegen * (stance.regenMult - 1.0) * regenPulse
            if (regenHp > 0.0) {
                val healed = min(max(0.0, playerStats.maxHp - playerStats.currentHp), regenHp)
                if (healed > 0.0) playerStats = playerStats.copy(currentHp = playerStats.currentHp + healed)
                val overflow = regenHp - healed
                if (externalRegenFeedsOvershield && overflow > 0.0) {
                    playerStats = CombatMath.buildOvershield(playerStats, overflow, externalOvershieldCapMult)
                }
            }
        }

        // Time Warp countdown (real time).
        if (timeWarpRemaining > 0) timeWarpRemaining = max(0.0, timeWarpRemaining - deltaSeconds)

        var tapTouchGold = InfinityValue.ZERO
        var combatBonusGold = InfinityValue.ZERO
        var bonusCrystals = 0
        var damageToEnemy: Double? = null
        var damageToPlayer: Double? = null
        var droppedLoot: LootItem? = null
        var droppedEquipment: EquipmentItem? = null
        var droppedCollectibles: List<CollectibleDrop> = emptyList()
        var droppedChest: CollectibleChestDrop? = null
        var enemyDefeated = false
        var goldEarned = InfinityValue.ZERO
        var expEarned = InfinityValue.ZERO
        var shardsEarned = 0.0
        var playerDodged = false
        var playerCrit = false
        var playerCritTier = 0
        var vampHealed = 0.0
        var thornsReflected = 0.0

        // Death state for this tick.
        var died = false
        var deathPenaltyStages = 0
        var stageReachedOnKill = activeStage
        var stagesCascaded = 0

        // The kill timeline via [onEnemyDefeated], surfaced into the tick's results
        // (a later kill in the same tick overwrites the rollups).
        fun applyDefeat(killingDamage: Double) {
            enemyDefeated = true
            // The stage passed in is the level of the enemy being killed, which is read before
            // onEnemyDefeated replaces it.
            val outcome = onEnemyDefeated(currentEnemy.level, killingDamage, advanceOnKill)
            droppedEquipment = outcome.droppedEquipment
            droppedLoot = outcome.droppedLoot
            droppedCollectibles = outcome.droppedCollectibles
            droppedChest = outcome.droppedChest
            expEarned = outcome.expEarned
            goldEarned = outcome.goldEarned
            shardsEarned = outcome.shardsEarned
            // Crystals and healing add up across kills in one tick. The other rollups keep only
            // the last kill's values.
            bonusCrystals += outcome.bonusCrystals
            vampHealed += outcome.soulDrainHealed
            stageReachedOnKill = outcome.stageReachedOnKill
        }

        // A death left over from a prior tick is resolved before this tick's blows land.
        if (playerStats.currentHp <= 0) {
            // A bleedout from an earlier tick is resolved before strikes, so a respawned player
            // fights this tick at full HP.
            val (bled, penalty) = checkBleedoutAndDeath(deltaSeconds)
            if (bled) {
                died = true
                deathPenaltyStages = penalty
            }
        }

        // This is computed before this tick's strikes. A Time Warp triggered below first shortens
        // the interval on the next tick.
        val attackInterval = getPlayerAttackIntervalSeconds()

        // The heal bubble advances on real time.
        val bubbleAdvance = healBubble.tick(deltaSeconds)
        healBubble = bubbleAdvance.state
        val healBubbleMissed = bubbleAdvance.missed

        // Force-spawn the first bubble of a run once stage 3 is reached (see [HealBubble.forceSpawn]).
        if (!healBubble.hasEverClaimed && activeStage >= 3 && healBubble.armed) {
            // The bubble is forced at stage 3 or later only until one has been claimed.
            healBubble = healBubble.forceSpawn()
        }

        if (!isTap) {
            // The player clock freezes while dead and is not advanced by taps.
            if (playerStats.currentHp > 0) playerAttackTimer += deltaSeconds
        }
        val alivePlayer = playerStats.currentHp > 0
        // A tap never counts as an auto-strike; the tap path below gives it one strike of its own.
        // Otherwise the banked timer is turned into whole strikes, capped at 10 per tick. With a
        // 0.5 s interval and 1.3 s banked, that is 2 strikes.
        val strikeCount =
            if (!alivePlayer) 0 // the dead don't auto-strike
            else if (stance.disablePlayerAutoAttack) 0
            else if (!autoAttack && !isTap) 0
            else if (isTap) 0
            // An unchained attack timer fires exactly one strike per tick.
            else if (stance.unchainAttackTimer) 1
            else (floor(playerAttackTimer / attackInterval).toInt()).coerceIn(0, 10)

        val autoStrikes = strikeCount > 0

        // With auto-attack disabled by the stance, a tap becomes a blood strike (see below)
        // instead of a normal strike.
        val braceTap = isTap && stance.disablePlayerAutoAttack
        if ((isTap && !braceTap) || autoStrikes) {
            if (autoStrikes) {
                // Spent time is removed, and the remainder is clamped into [0, interval]. From 1.3
                // s and 2 strikes, 0.3 s carries over. A backlog past 10 strikes is dropped, not
                // banked. Unchained mode takes one interval per tick even if less was banked.
                playerAttackTimer =
                    (playerAttackTimer - strikeCount * attackInterval).coerceIn(0.0, attackInterval)
            }

            val tap = if (isTap) externalTapBonuses else TapBonuses.NONE

            // A tap strikes once; each multistrike roll it wins adds another (bounded).
            val initialStrikes = if (isTap) 1 else strikeCount.coerceAtLeast(1)
            var totalStrikes = initialStrikes
            if (isTap) {
                var rolls = 0
                // A tap adds at most 5 extra strikes, so a single tap has 6 strikes at most.
                while (rolls < maxCascadeStrikes &&
                    randomSupplier() < tap.multistrikeChance
                ) {
                    rolls += 1; totalStrikes += 1
                }
            }

            // Attack speed past 2 attacks per second adds extra auto-strikes.
            if (stance.atkSpeedToMultistrike && !isTap) {
                val aps =
                    CombatMath.calculateAttacksPerSecond(playerStats.attackSpeedRating)
                // Only whole attacks per second above 2 count. At 4.7 per second, 2 strikes are
                // added, up to 5.
                totalStrikes += (aps - 2.0).toInt().coerceIn(0, maxCascadeStrikes)
            }

            var attackDamage = 0.0
            for (i in 0 until totalStrikes) {
                val (dmg, critted, critTier) = resolvePlayerStrike(isTap)
                attackDamage += dmg
                if (critted) {
                    playerCrit = true
                    playerCritTier = max(playerCritTier, critTier)
                }

                // A crit can burst gold; any strike can trigger a Time Warp.
                if (critted && cb.goldBurstChance > 0 && randomSupplier() < cb.goldBurstChance) {
                    combatBonusGold += currentEnemy.goldReward * cb.goldBurstPct
                }
                if (cb.timeWarpChance > 0 && randomSupplier() < cb.timeWarpChance) {
                    // A new Time Warp restarts the countdown at 3 s rather than adding to it.
                    timeWarpRemaining = TIME_WARP_DURATION
                }
            }

            // Lifesteal heals from total damage; the tap path adds its siphon share.
            val vampFrac = CombatMath.calculateVampFraction(playerStats.vampRating)
            var siphonHeal = attackDamage * vampFrac
            if (isTap) siphonHeal += tap.siphonPct * attackDamage
            if (siphonHeal > 0.0) {
                val missingHp = max(0.0, playerStats.maxHp - playerStats.currentHp)
                // Lifesteal heals only missing HP. The rest becomes overshield only when vamp
                // feeds it.
                vampHealed = min(siphonHeal, missingHp)
                if (vampHealed > 0.0) {
                    playerStats = playerStats.copy(currentHp = playerStats.currentHp + vampHealed)
                }
                // Heal overflow past full HP banks as overshield when vamp feeds it.
                val overflow = siphonHeal - vampHealed
                if (externalVampFeedsOvershield && overflow > 0.0) {
                    playerStats = CombatMath.buildOvershield(playerStats, overflow, externalOvershieldCapMult)
                }
            }

            // Tap-only gold touch.
            if (isTap && tap.goldTouchChance > 0 && randomSupplier() < tap.goldTouchChance) {
                tapTouchGold = currentEnemy.goldReward * tap.goldTouchPct
            }

            // Carried overkill lands on this strike.
            if (stance.overkillCarry && carryDamage > 0.0) {
                // Carry and heat are added after lifesteal has been computed, so they never heal.
                attackDamage += carryDamage
                carryDamage = 0.0
            }
            // Rampage heat multiplies the strike.
            if (stance.heatRampPerTick > 0.0 && rampageHeat > 0.0) attackDamage *= 1.0 + rampageHeat

            // Outside the Colosseum, the enemy HP multiplier shrinks the strike instead of
            // scaling the enemy.
            if (!colosseumMode) {
                if (externalEnemyModifiers.enemyHpMult != 1.0) {
                    // Dividing the strike stands in for scaling enemy HP, so the enemy's own stats
                    // stay untouched. With a multiplier of 2, a 100-damage strike lands as 50.
                    attackDamage /= externalEnemyModifiers.enemyHpMult
                }
            }

            damageToEnemy = attackDamage

            // Only a tap that actually deals damage counts for the bubble.
            if (isTap && attackDamage > 0.0) {
                healBubble = healBubble.onDamagingTap(randomSupplier())
            }

            var newEnemyHp = currentEnemy.currentHp - attackDamage

            // A chance to execute a wounded enemy outright.
            if (newEnemyHp > 0.0 && cb.executeChance > 0 && currentEnemy.maxHp > 0) {
                // The threshold is checked against HP after this strike. An execute sets HP to
                // exactly 0, so it produces no overkill surplus.
                val wounded = newEnemyHp / currentEnemy.maxHp < cb.executeThreshold
                if (wounded && randomSupplier() < cb.executeChance) newEnemyHp = 0.0
            }

            if (newEnemyHp <= 0.0) {
                // Overkill surplus: part is carried into the next enemy (capped by attack power),
                // the rest may cascade through the following stages.
                val rawSurplus = max(0.0, -newEnemyHp)
                var carryBanked = 0.0
                if (stance.overkillCarry && rawSurplus > 0.0) {
                    // The carried part is capped at 3× attack power, and only the rest cascades.
                    // With 100 attack power and 500 overkill, 300 is carried to the next strike
                    // and 200 cascades.
                    carryBanked = min(rawSurplus, playerStats.attackPower * MAX_CARRY_MULT)
                    carryDamage = carryBanked
                }
                // This must run before the cascade. onEnemyDefeated replaces currentEnemy, and
                // cascadeOverkill starts from that new enemy. The cascade only runs when no extra
                // spawns are queued, so queued same-stage enemies are never skipped by overkill.
                applyDefeat(attackDamage)
                if (advanceOnKill && pendingExtraSpawns == 0) {
                    val cascadeSurplus = rawSurplus - carryBanked
                    if (cascadeSurplus > 0.0) {
                        val acc = cascadeOverkill(cascadeSurplus)
                        if (acc.stagesCascaded > 0) {
                            expEarned += acc.expEarned
                            goldEarned += acc.goldEarned
                            shardsEarned += acc.shardsEarned
                            stagesCascaded = acc.stagesCascaded
                            stageReachedOnKill = activeStage
                        }
                    }
                }
            } else {
                currentEnemy = currentEnemy.copy(currentHp = newEnemyHp)
            }
        }

        if (braceTap) {
            // The blood strike: pay 5% of CURRENT HP (never lethal — floor at 1) for damage
            // of that cost plus 6× the thorns fraction of it.
            val cost = BRACE_HP_COST_FRAC * playerStats.currentHp
            if (cost > 0.0) {
                var thornsFrac = CombatMath.calculateThornsFraction(playerStats.thornsRating) *
                    stance.thornsMult
                if (stance.thornsCapOverride > 0.0) thornsFrac =
                    min(thornsFrac, stance.thornsCapOverride)

                // The blood strike costs 5% of current HP and deals (6 × thorns + 1) × cost. At
                // 1000 HP with 10% thorns, it costs 50 and deals 80.
                val bloodDamage =
                    (BRACE_REFLECT_MULT * thornsFrac + 1.0) * cost

                // The floor at 1 keeps the self-cost from killing the player. At 1 HP the cost is
                // 0.05 and HP stays at 1.
                playerStats =
                    playerStats.copy(currentHp = max(1.0, playerStats.currentHp - cost))

                damageToEnemy = bloodDamage
                val newEnemyHp = currentEnemy.currentHp - bloodDamage

                if (newEnemyHp <= 0.0) {
                    applyDefeat(bloodDamage)
                } else {
                    currentEnemy = currentEnemy.copy(currentHp = newEnemyHp)
                }
            }
        }

        // Drain this tick's enemy-attack budget into whole swings — each can be dodged, crit,
        // or land mitigated damage. Taps don't advance the enemy clock unless the stance
        // ties the enemy's speed to the player's.
        if (!enemyDefeated && (!isTap || stance.playerAttackSpeedToEnemy)) {
            // With the stance, the player's attack speed shortens the enemy's interval.
            val baseInterval = 0.16 * currentEnemy.attackIntervalMult
            // The stance divides the enemy's 0.16 s × archetype interval by (1 + attack-speed
            // percentage). At 50%, a base of 0.16 s becomes about 0.107 s.
            val enemyAttackInterval = if (stance.playerAttackSpeedToEnemy) {
                baseInterval /
                    (1.0 + CombatMath.calculateAsymptoticPercentage(playerStats.attackSpeedRating))
            } else baseInterval
            // Both enemy clocks stop on a tick where the enemy died and on plain taps. The heavy
            // charge carries across enemies.
            enemyAttackTimer += deltaSeconds
            enemyHeavyAttackTimer += deltaSeconds
            // Swings are capped at 10 per tick, and any backlog beyond that is dropped below. With
            // a 0.5 s delta and a 0.16 s interval, that is 3 swings with 0.02 s left over.
            val enemySwings = (floor(enemyAttackTimer / enemyAttackInterval).toInt()).coerceIn(0, 10)
            if (enemySwings > 0) {
                enemyAttackTimer =
                    (enemyAttackTimer - enemySwings * enemyAttackInterval).coerceIn(0.0, enemyAttackInterval)

                var enemyHits = 0
                var totalDamageToPlayer = 0.0
                for (i in 0 until enemySwings) {
                    if (died || enemyDefeated) break // can't die / be defeated twice in one frame

                    // Heavy attack every 2.5s of charge, hitting for 4×.
                    val isHeavy = enemyHeavyAttackTimer >= 2.5
                    // Each swing spends 2.5 s of charge if available. A long tick with 5 s or more
                    // of charge can therefore land several 4× swings.
                    if (isHeavy) enemyHeavyAttackTimer -= 2.5

                    val heavyMultiplier = if (isHeavy) 4.0 else 1.0

                    // 1. Roll the player's dodge against enemy accuracy.
                    val dodgeChance = CombatMath.calculateEffectiveDodgeChance(
                        playerStats.dodgeRating,
                        currentEnemy.accuracyRating
                    )

                    // A player at 0 HP cannot dodge, so swings during a bleedout always land.
                    if (playerStats.currentHp > 0.0 && randomSupplier() < dodgeChance) {
                        playerDodged = true
                        // A dodge may heal the player.
                        if (cb.dodgeHealChance > 0 && randomSupplier() < cb.dodgeHealChance) {
                            val heal = min(
                                playerStats.maxHp * cb.dodgeHealPct,
                                max(0.0, playerStats.maxHp - playerStats.currentHp)
                            )
                            if (heal > 0.0) {
                                vampHealed += heal
                                playerStats = playerStats.copy(currentHp = playerStats.currentHp + heal)
                            }
                        }
                        continue
                    }

                    // Enemy crit roll → raw = attackPower * heavyMultiplier * critMultiplier
                    enemyHits += 1

                    val enemyCritResult = CombatMath.resolveCritStrike(
                        rawCritChance = CombatMath.calculateCritChance(currentEnemy.critRating),
                        critDamageRating = currentEnemy.critDamageRating,
                        defenderCritDefenceRating = playerStats.critDefenceRating,
                        randomSupplier = randomSupplier
                    )

                    val critMultiplier = if (enemyCritResult.isCrit) enemyCritResult.critMultiplier else 1.0
                    val rawEnemyHit = currentEnemy.attackPower * heavyMultiplier * critMultiplier

                    // Armor + resistance mitigation
                    var dmg =
                        CombatMath.calculateDamageDealt(
                            rawEnemyHit,
                            playerStats.armorRating,
                            playerStats.resistanceRating,
                            currentEnemy.penetrationRating,
                        )

                    // Stance and enemy attack multipliers (the latter outside the Colosseum);
                    // a scaled hit deals at least 1. A zero raw hit deals nothing.
                    if (rawEnemyHit > 0.0) {
                        // Outside the Colosseum, the attack multiplier is applied to incoming hits
                        // here instead of to the enemy's stats.
                        val riskIncomingMult = if (colosseumMode) 1.0 else externalEnemyModifiers.enemyAtkMult
                        if (stance.recklessTakeMult != 1.0 || stance.incomingDamageMult != 1.0 ||
                            riskIncomingMult != 1.0
                        ) {
                            // The floor of 1 applies only when some multiplier differs from 1.
                            // With all multipliers at 1, the mitigated value is used as is.
                            dmg = max(
                                1.0,
                                stance.recklessTakeMult * dmg * stance.incomingDamageMult * riskIncomingMult
                            )
                        }
                    } else {
                        dmg = 0.0
                    }

                    // Any landed hit resets the rampage heat.
                    if (stance.heatRampPerTick > 0.0) rampageHeat = 0.0

                    // Vanguard: damage reduction while the player is low on HP.
                    if (cb.vanguardReduction > 0 && playerStats.maxHp > 0 &&
                        playerStats.currentHp / playerStats.maxHp < VANGUARD_HP_FRACTION
                    ) {
                        // Vanguard reduces damage but never below 1 per hit.
                        dmg = max(1.0, (1.0 - cb.vanguardReduction) * dmg)
                    }

                    totalDamageToPlayer += dmg

                    // Enemy lifesteal heals the enemy from the damage dealt.
                    val evampFrac = CombatMath.calculateVampFraction(currentEnemy.vampRating)
                    // Enemy lifesteal heals only the enemy's missing HP.
                    if (evampFrac > 0.0 && !enemyDefeated && currentEnemy.currentHp > 0) {
                        val stolen = min(dmg * evampFrac, max(0.0, currentEnemy.maxHp - currentEnemy.currentHp))
                        if (stolen > 0.0) currentEnemy =
                            currentEnemy.copy(currentHp = currentEnemy.currentHp + stolen)
                    }

                    // Apply this swing (overshield first); evaluate death + bleedout per swing.
                    playerStats = CombatMath.applyDamageWithOvershield(playerStats, dmg)

                    // Each landed swing re-checks death without spending any time. The first swing
                    // that finds HP at 0 only arms the 1.8 s bleedout. The window drains on real
                    // time once per tick, at the start of [tick]. `died` becomes true only when
                    // the window runs out, not when HP first reaches 0.
                    val (killed, penalty) = checkBleedoutAndDeath(0.0)
                    if (killed) {
                        died = true
                        deathPenaltyStages = penalty
                    }

                    // Thorns: the enemy takes back a fraction of this swing.
                    var thornsFrac = CombatMath.calculateThornsFraction(playerStats.thornsRating)
                    if (stance.thornsMult != 1.0) thornsFrac *= stance.thornsMult
                    if (stance.thornsCapOverride > 0.0) thornsFrac =
                        min(thornsFrac, stance.thornsCapOverride)
                    // Thorns use this swing's damage after all multipliers. They stop once the
                    // player has died this tick.
                    if (thornsFrac > 0.0 && !died) {
                        val reflected = dmg * thornsFrac
                        thornsReflected += reflected
                        currentEnemy =
                            currentEnemy.copy(currentHp = max(0.0, currentEnemy.currentHp - reflected))
                        // A thorns kill ends the swing loop on the next iteration through the
                        // enemyDefeated check.
                        if (currentEnemy.currentHp <= 0.0 && !enemyDefeated) {
                            applyDefeat(reflected) // killed ON the counter
                        }
                    }
                }
                // Dodged swings are not counted as hits. A tick where every swing was dodged
                // leaves damageToPlayer null.
                if (enemyHits > 0) damageToPlayer = totalDamageToPlayer
            }
        }

        // Rampage heat builds on every tick the player survives without taking a hit.
        if (stance.heatRampPerTick > 0.0 && damageToPlayer == null && !died) {
            // Heat builds once per tick, not per second, up to heatMaxBonus. It is cleared by any
            // landed hit.
            rampageHeat = min(stance.heatMaxBonus, rampageHeat + stance.heatRampPerTick)
        }

        return CombatTickResult(
            playerStats = playerStats,
            currentEnemy = currentEnemy,
            damageDealtToEnemy = damageToEnemy,
            damageReceivedByPlayer = damageToPlayer,
            droppedLoot = droppedLoot,
            droppedEquipment = droppedEquipment,
            droppedCollectibles = droppedCollectibles,
            droppedChest = droppedChest,
            enemyDefeated = enemyDefeated,
            goldEarned = goldEarned,
            expEarned = expEarned,
            shardsEarned = shardsEarned,
            stageReached = if (enemyDefeated) stageReachedOnKill else activeStage,
            playerDodged = playerDodged,
            criticalHit = playerCrit,
            critTier = playerCritTier,
            vampHealed = vampHealed,
            thornsReflected = thornsReflected,
            playerDied = died,
            deathPenaltyStages = deathPenaltyStages,
            tapTouchGold = tapTouchGold,
            combatBonusGold = combatBonusGold,
            bonusCrystals = bonusCrystals,
            stagesCascaded = stagesCascaded,
            healBubble = healBubble,
            healBubbleMissed = healBubbleMissed,
        )
    }

    private data class CascadeAccrual(
        val expEarned: InfinityValue,
        val goldEarned: InfinityValue,
        val shardsEarned: Double,
        val stagesCascaded: Int,
    )

    private data class DefeatOutcome(
        val droppedEquipment: EquipmentItem?,
        val droppedLoot: LootItem?,
        val droppedCollectibles: List<CollectibleDrop>,
        val droppedChest: CollectibleChestDrop?,
        val expEarned: InfinityValue,
        val goldEarned: InfinityValue,
        val shardsEarned: Double,
        val bonusCrystals: Int,
        val soulDrainHealed: Double,
        val stageReachedOnKill: Int,
    )

    companion object {
        private const val BERSERKER_HP_FRACTION = 0.4
        const val BLEEDOUT_DURATION_SECONDS = 1.8
        private const val BRACE_HP_COST_FRAC = 0.05
        private const val BRACE_REFLECT_MULT = 6.0
        /**
         * This is the number of same-stage respawns queued after the first enemy of the next
         * stage.
         */
        private const val EXTRA_SPAWN_MAX = 3
        private const val MAX_CARRY_MULT = 3.0
        private const val OVERKILL_CASCADE_CAP = 50
        private const val TIME_WARP_DURATION = 3.0
        private const val VANGUARD_HP_FRACTION = 0.3

        /** Builds the enemy for a stage (clamped to 1+), scaled by stage and archetype. */
        fun generateEnemy(level: Int): Enemy {
            val s = max(1, level)
            val isSuperBoss = CombatMath.isSuperBossStage(s)
            val isBoss = CombatMath.isBossStage(s)
            val hp = EnemyScaling.enemyHp(s)
            val atk = EnemyScaling.enemyAtk(s)
            val def = EnemyScaling.enemyDef(s)
            val absorb = EnemyScaling.enemyAbsorb(s)
            val archetype = EnemyArchetype.forStage(s)
            val art = if (isBoss) EnemyArtCatalog.bossFor(s) else EnemyArtCatalog.standardFor(s)
            val baseName = archetype.displayPrefix?.let { "$it ${art.displayName}" } ?: art.displayName
            // Super boss is checked before boss. Boss names leave out the archetype prefix.
            val name = when {
                isSuperBoss -> "SUPER BOSS: ${art.displayName} (Stg $s)"
                isBoss -> "Boss: ${art.displayName} (Stg $s)"
                else -> "$baseName (Stg $s)"
            }
            // A normal stage-10 enemy gives 200 XP and 150 gold. A super boss triples both.
            val xpReward = (if (isSuperBoss) 3 else 1) * (s * 20.0)
            val goldReward = (if (isSuperBoss) 3 else 1) * (s * 15.0)
            return Enemy(
                id = UUID.randomUUID().toString(),
                name = name,
                level = s,
                currentHp = archetype.hpMult * hp,
                maxHp = archetype.hpMult * hp,
                attackPower = archetype.atkMult * atk,
                armorRating = archetype.defMult * def,
                expReward = InfinityValue.of(xpReward),
                goldReward = InfinityValue.of(goldReward),
                spriteName = art.spriteName,
                damageAbsorb = absorb,
                archetype = archetype,
                attackIntervalMult = archetype.attackIntervalMult,
                resistanceRating = EnemyScaling.enemyResistance(s),
                critArmor = EnemyScaling.enemyCritArmor(s),
                critDefenceRating = EnemyScaling.enemyCritDefence(s),
                accuracyRating = EnemyScaling.enemyAccuracy(s),
                dodgeRating = EnemyScaling.enemyDodge(s),
                critRating = EnemyScaling.enemyCrit(s),
                critDamageRating = EnemyScaling.enemyCritDamage(s),
                penetrationRating = EnemyScaling.enemyPenetration(s),
                vampRating = EnemyScaling.enemyVamp(s),
                thornsRating = EnemyScaling.enemyThorns(s),
            )
        }

        fun dropSourceFor(stage: Int): EnemyDropSource = when {
            CombatMath.isSuperBossStage(stage) -> EnemyDropSource.SUPER_BOSS
            CombatMath.isBossStage(stage) -> EnemyDropSource.MAIN_BOSS
            CombatMath.isSubBossStage(stage) -> EnemyDropSource.SUB_BOSS
            else -> EnemyDropSource.STANDARD_MOB
        }

        /** Summarizes an equipment drop as a loot ticker entry. */
        fun toLootTickerEntry(item: EquipmentItem): LootItem {
            val primaryMagnitude = EquipmentStatEvaluator.primaryMagnitude(item, 1)
            val secondaryName = item.secondaryBaseStat?.statId?.displayName
            val secondaryMagnitude = EquipmentStatEvaluator.secondaryMagnitude(item, 1) ?: 0.0
            return LootItem(
                item.id,
                item.name,
                item.rarity,
                item.baseLevel,
                primaryMagnitude,
                secondaryName,
                secondaryMagnitude,
                item.spriteName,
            )
        }

        private fun calculateLevel(exp: InfinityValue): Int = CombatMath.calculateLevelFromExp(exp)
    }
}
