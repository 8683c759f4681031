package com.ixralix.core.domain.model

/** How a value is displayed in the UI — not how it's applied. */
enum class EffectFormat { RAW, PERCENT, PER_SECOND, APS, MULTIPLIER_X }
