/*
 * Defines preset band lists for two mini-game gauges on a 0–1 scale, each pairing a target band
 * with a danger band near the top, using the SideGames theme colors.
 */
package com.ixralix.core.designsystem.component

import com.ixralix.core.designsystem.theme.SideGames

/**
 * contains is inclusive at both ends, so a fishing value of exactly 0.90 lies in both bands. For
 * cooking, a value like 0.88 falls in neither band.
 */
object MmGaugeBands {
    /** 낚시 장력 게이지 밴드 — 목표 구간과 위험 구간 */
    val fishingTension = listOf(
        MmGaugeBand(
            low = 0.68f,
            high = 0.90f,
            trackColor = SideGames.gaugeBand,
            fillColor = SideGames.gaugeBandFill,
        ),
        MmGaugeBand(
            low = 0.90f,
            high = 1.0f,
            trackColor = SideGames.gaugeDanger,
            fillColor = SideGames.gaugeDangerFill,
        ),
    )

    /** 요리 열 게이지 밴드 — 목표 구간과 과열 위험 구간 */
    val cookingHeat = listOf(
        MmGaugeBand(
            low = 0.55f,
            high = 0.82f,
            trackColor = SideGames.gaugeBand,
            fillColor = SideGames.gaugeBandFill,
        ),
        MmGaugeBand(
            low = 0.94f,
            high = 1.0f,
            trackColor = SideGames.gaugeDanger,
            fillColor = SideGames.gaugeDangerFill,
        ),
    )
}
