package com.ixralix.core.data.repository

import com.ixralix.core.domain.math.RollStop
import com.ixralix.core.domain.model.EquipmentItem

/**
 * Nested outcome types and enums for batch reforging, enhancing, reforging,
 * substat levelling, symbiotic levelling, looting and fish spending.
 */
class GameRepository {

    // region reforge

    sealed interface BatchReforgeOutcome {
        /**
         * Success records the stop that ended the batch, how many attempts ran and the shards
         * spent, held as a Double.
         */
        data class Success(
            val item: EquipmentItem,
            val stop: RollStop,
            val attempts: Int,
            val spentShards: Double,
        ) : BatchReforgeOutcome
        /**
         * Failure carries only a reason text and no item.
         */
        data class Failed(val reason: String) : BatchReforgeOutcome
    }

    // endregion

    private companion object

    /**
     * Each outcome is sealed, so a when over it is exhaustive with just Success and Failed.
     */
    sealed interface EnhanceOutcome {
        data class Success(val item: EquipmentItem) : EnhanceOutcome
        data class Failed(val reason: String) : EnhanceOutcome
    }

    sealed interface SymbioticLevelOutcome {
        /**
         * The new level is returned beside the updated item.
         */
        data class Success(val item: EquipmentItem, val newLevel: Int) : SymbioticLevelOutcome
        data class Failed(val reason: String) : SymbioticLevelOutcome
    }

    sealed interface ReforgeOutcome {
        data class Success(val item: EquipmentItem) : ReforgeOutcome
        data class Failed(val reason: String) : ReforgeOutcome
    }

    sealed interface SubstatLevelOutcome {
        data class Success(val item: EquipmentItem, val newLevel: Int) : SubstatLevelOutcome
        data class Failed(val reason: String) : SubstatLevelOutcome
    }

    /** Result of handling a looted item. */
    enum class LootOutcome { NONE, STORED, AUTO_SCRAPPED, BAG_OVERFLOW, BAG_FULL_SALVAGED }
    /** Result of spending a fish. */
    enum class FishSpend { SPENT, NO_SUCH_FISH, DEPOT_SHORT }

}
