package com.ixralix.app.ui.panels

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StatSource

// One stat source shown as icon and label on the left, value on the right.
@Composable
private fun SourceRow(
    source: StatSource,
    label: String,
    valueText: String,
    valueColor: Color
) {
    // SpaceBetween keeps the value against the right edge at any label length.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 1.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Small icon marking where the stat comes from.
            Icon(
                imageVector = MmIcons.forSource(source),
                contentDescription = null,
                modifier = Modifier.size(11.dp),
                tint = Color(0xFFCCCCDD)
            )
            Spacer(Modifier.width(3.dp))
            // One line keeps every row the same height.
            Text(text = label, color = Color(0xFFCCCCDD), fontSize = 9.sp, maxLines = 1)
        }
        Text(text = valueText, color = valueColor, fontSize = 9.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Only the listed stats read the live stats passed in. Any other stat falls back to the profile's
 * aggregate rating and shows that raw number.
 */
fun statEffectString(
    statId: GameStatId,
    liveStats: CharacterStats,
    profile: PlayerProfileState
): String = when (statId) {
    GameStatId.ATTACK -> formatWebNumber(liveStats.attackPower)
    GameStatId.DEFENCE -> formatWebNumber(liveStats.armorRating)
    GameStatId.VITALITY -> formatWebNumber(liveStats.maxHp)
    // The rating is turned into attacks per second rather than shown as is.
    GameStatId.ATK_SPEED -> {
        val aps = CombatMath.calculateAttacksPerSecond(liveStats.attackSpeedRating)
        "${format1(aps)}/s"
    }
    // Chance and fraction helpers are scaled by 100 for display, so 0.125 becomes 12.5 before the
    // "%" is added.
    GameStatId.CRITICAL_RATE -> "${format1((CombatMath.calculateCritChance(liveStats.critRating) * 100.0))}%"
    // The multiplier is scaled like a fraction, so a multiplier of 1.5 becomes 150 before
    // formatting, not 50.
    GameStatId.CRIT_DAMAGE -> "${format1((CombatMath.calculateCritMultiplier(liveStats.critDamageRating) * 100.0))}%"
    GameStatId.PENETRATION -> "${format1((CombatMath.calculatePenetrationFraction(liveStats.penetrationRating) * 100.0))}%"
    GameStatId.DODGE -> "${format1((CombatMath.calculateDodgeChance(liveStats.dodgeRating) * 100.0))}%"
    GameStatId.VAMP -> "${format1((CombatMath.calculateVampFraction(liveStats.vampRating) * 100.0))}%"
    GameStatId.REGEN -> "${formatWebNumber(liveStats.hpRegen)}/s"
    GameStatId.RESISTANCE -> "${format1((CombatMath.calculateResistanceFraction(liveStats.resistanceRating) * 100.0))}%"
    GameStatId.THORNS -> "${format1((CombatMath.calculateThornsFraction(liveStats.thornsRating) * 100.0))}%"
    GameStatId.EXP_BOOST -> formatWebNumber(liveStats.expBoostRating)
    GameStatId.LUCK -> formatWebNumber(liveStats.luckRating)
    GameStatId.IDLE_EFF -> formatWebNumber(liveStats.idleEfficiencyRating)
    // The "+" is a fixed prefix added to whatever value comes back.
    GameStatId.ACCURACY -> "+${format1((CombatMath.calculateAccuracyMultiplier(liveStats.accuracyRating) * 100.0))}%"
    // The "-" is a fixed prefix, so this stat reads as a reduction.
    GameStatId.CRIT_DEFENCE -> "-${format1((CombatMath.calculateCritDefenceFraction(liveStats.critDefenceRating) * 100.0))}%"
    else -> formatWebNumber(profile.aggregateStats.getRating(statId))
}
