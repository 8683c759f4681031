package com.ixralix.app.ui.panels

import com.ixralix.core.graphics.lpc.LpcCredits

/**
 * Either field may be null, so readers must handle a missing value.
 */
internal data class CreditsData(
    val credits: LpcCredits?,
    val obligations: String?,
)
