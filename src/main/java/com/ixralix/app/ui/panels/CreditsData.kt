package com.ixralix.app.ui.panels

import com.ixralix.core.graphics.lpc.LpcAssets
import com.ixralix.core.graphics.lpc.LpcCredits

/**
 * Either field may be null, so readers must handle a missing value.
 */
internal data class CreditsData(
    val credits: LpcCredits?,
    val obligations: String?,
)

/** Reads the credits CSV (empty credits when it is missing) and the licence notices that come with the LPC sheets. */
internal fun loadCredits(assets: LpcAssets): CreditsData = CreditsData(
    credits = LpcCredits.parse(assets.readAssetTextOrNull(LpcAssets.CREDITS_FILE).orEmpty()),
    obligations = assets.readAssetTextOrNull(LpcAssets.LICENSES_FILE),
)
