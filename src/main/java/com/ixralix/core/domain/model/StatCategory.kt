package com.ixralix.core.domain.model

/** Offensive / Defensive / Utility grouping of stats. */
enum class StatCategory { OFFENSIVE, DEFENSIVE, UTILITY }
