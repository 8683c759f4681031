package com.ixralix.core.domain.model

/** How a stat contribution combines. */
enum class ContributionKind { BASE, RATING_ADD, FLAT_ADD, MULTIPLIER, EFFECT_MULTIPLIER }
