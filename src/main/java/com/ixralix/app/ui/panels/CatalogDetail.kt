package com.ixralix.app.ui.panels

import com.ixralix.core.domain.model.PassiveSkillDef
import com.ixralix.core.domain.model.UnlockFeatureDef

/**
 * Selected catalog entry: either a relic or a shrine.
 */
internal sealed interface CatalogDetail {
    data class Relic(val relic: UnlockFeatureDef) : CatalogDetail

    /**
     * Because the interface is sealed, a when over Relic and Shrine needs no else branch.
     */
    data class Shrine(val shrine: PassiveSkillDef) : CatalogDetail
}
