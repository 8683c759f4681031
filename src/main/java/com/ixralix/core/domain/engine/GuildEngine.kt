package com.ixralix.core.domain.engine

import com.ixralix.core.domain.model.GuildBuff
import com.ixralix.core.domain.model.GuildBuffType

object GuildEngine {
    // === Core Guild Experience Constants ===
    const val BASE_GUILD_EXP_PER_LEVEL: Long = 1000L
    const val MAX_GUILD_LEVEL: Int = 20
    const val GOLD_TO_EXP_RATIO: Long = 100L // 100 gold contributed = 1 guild EXP point
    
    // === Roster capacity ===
    const val MAX_MEMBERS_BASE: Int = 30

    /**
     * Retrieves total guild EXP required to clear a level (linear scaling).
     */
    fun calculateMaxExpForLevel(level: Int): Long {
        // Out-of-range levels are clamped before scaling, so level 0 costs 1000 and level 25 costs
        // 20000, the same as level 20.
        val safeLevel = level.coerceIn(1, MAX_GUILD_LEVEL)
        return safeLevel * BASE_GUILD_EXP_PER_LEVEL
    }

    /**
     * Converts contributed gold amount into guild experience.
     */
    fun calculateExpFromContribution(goldAmount: Long): Long {
        if (goldAmount <= 0) return 0L
        // Integer division drops the remainder, so 199 gold yields 1 EXP and anything under 100
        // yields 0.
        return goldAmount / GOLD_TO_EXP_RATIO
    }

    /**
     * Process guild experience gain, potentially leveling up the guild.
     * Returns pair of (newLevel, newExpRemainder).
     */
    fun processExpGain(currentLevel: Int, currentExp: Long, addedExp: Long): Pair<Int, Long> {
        var level = currentLevel.coerceIn(1, MAX_GUILD_LEVEL)
        // Negative gains count as zero, but currentExp is used as given.
        var exp = currentExp + addedExp.coerceAtLeast(0)

        // One call can clear several levels. From level 1 with 3500 EXP it pays 1000 and then
        // 2000, ending at level 3 with 500.
        while (level < MAX_GUILD_LEVEL) {
            val reqExp = calculateMaxExpForLevel(level)
            if (exp >= reqExp) {
                exp -= reqExp
                level++
            } else {
                break
            }
        }
        
        // Cap out experience tracking once guild max level is hit
        if (level >= MAX_GUILD_LEVEL) {
            // At the max level, stored EXP never exceeds 20000, one full level's worth.
            exp = minOf(exp, calculateMaxExpForLevel(MAX_GUILD_LEVEL))
        }
        
        return Pair(level, exp)
    }

    /**
     * Calculate current unlocked guild buffs based on current guild level.
     */
    fun getBuffsForLevel(guildLevel: Int): List<GuildBuff> {
        val safeLevel = guildLevel.coerceIn(1, MAX_GUILD_LEVEL)
        val buffs = mutableListOf<GuildBuff>()

        // Tier 1 (Level 1): Base XP Boost - +5% XP per level
        val xpMult = 1.0 + safeLevel * 0.05
        buffs.add(
            GuildBuff(
                type = GuildBuffType.XP_BOOST,
                currentValue = safeLevel,
                minLevelToUnlock = 1,
                multiplierValue = xpMult
            )
        )

        // Tier 2 (Level 3): Gold Gain Boost - +5% gold per level starting at lvl 3
        val goldMult = if (safeLevel >= 3) (1.0 + (safeLevel - 2) * 0.05) else 1.0
        buffs.add(
            GuildBuff(
                type = GuildBuffType.GOLD_BOOST,
                currentValue = if (safeLevel >= 3) safeLevel - 2 else 0,
                minLevelToUnlock = 3,
                multiplierValue = goldMult
            )
        )

        // Tier 3 (Level 5): Idle/Offline Efficiency - +2% base outputs
        val idleEff = if (safeLevel >= 5) (1.0 + (safeLevel - 4) * 0.02) else 1.0
        buffs.add(
            GuildBuff(
                type = GuildBuffType.IDLE_EFFICIENCY,
                currentValue = if (safeLevel >= 5) safeLevel - 4 else 0,
                minLevelToUnlock = 5,
                multiplierValue = idleEff
            )
        )

        // Tier 4 (Level 10): Boss Battle Fury - +3% damage multipliers
        val bossDmg = if (safeLevel >= 10) (1.0 + (safeLevel - 9) * 0.03) else 1.0
        buffs.add(
            GuildBuff(
                type = GuildBuffType.BOSS_DAMAGE,
                currentValue = if (safeLevel >= 10) safeLevel - 9 else 0,
                minLevelToUnlock = 10,
                multiplierValue = bossDmg
            )
        )

        // The list always holds four buffs in tier order. Locked tiers have currentValue 0 and
        // multiplier 1.0.
        return buffs
    }
}
