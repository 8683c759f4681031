package com.ixralix.core.data.repository

import com.ixralix.core.domain.math.IdleEconomy
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine

/**
 * Everything one absence accrued.
 *
 * This bundles two independent results:
 *  - the Arena idle loop's [arena] settlement, and
 *  - the Side-Games [zone] settlement, with its gold and crystals in [sideGameGold] / [sideGameCrystals].
 */
data class OfflineSettlement(
    val arena: IdleEconomy.SettlementResult,
    /** The location the absence was accrued against. */
    val settledLocation: CharacterLocation,
    /** Gold the side-game accrual raised (0 when nothing accrued). */
    val sideGameGold: InfinityValue = InfinityValue.ZERO,
    /** Crystals the side-game accrual raised. */
    val sideGameCrystals: InfinityValue = InfinityValue.ZERO,
    // Shards and material amounts earned during the absence.
    val shardsEarned: InfinityValue = InfinityValue.ZERO,
    val rariteEarned: InfinityValue = InfinityValue.ZERO,
    val epiciteEarned: InfinityValue = InfinityValue.ZERO,
    val legoneEarned: InfinityValue = InfinityValue.ZERO,
    val pristoneEarned: InfinityValue = InfinityValue.ZERO,
    /** The equipment drops of this absence. */
    val equipmentLoot: List<EquipmentItem> = emptyList(),
    /** The side-game settlement this absence accrued, or null when there is none. */
    val zone: ResourceZoneEngine.Settlement? = null,
    // The capped stock lines of this absence.
    val cappedLines: List<Resource.StockLine> = emptyList(),
    // The deployed-mercenary lines this absence resolved, split into paid and unpaid.
    val deployedPaid: List<String> = emptyList(),
    val deployedUnpaid: List<String> = emptyList(),
)
