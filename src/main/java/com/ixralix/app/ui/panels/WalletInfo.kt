package com.ixralix.app.ui.panels

/** Human-facing wallet info — what it spends, how it's earned, how it persists. */
internal data class WalletInfo(
    val spend: String,
    val earn: String,
    val persist: String,
)
