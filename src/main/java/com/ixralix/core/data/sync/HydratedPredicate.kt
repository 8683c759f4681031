package com.ixralix.core.data.sync

// Passes the hydrated flag through unchanged; waiting stops at the first true.
internal val hydratedPredicate: suspend (Boolean) -> Boolean = { it }
