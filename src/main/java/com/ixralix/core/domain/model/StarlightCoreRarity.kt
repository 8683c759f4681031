/*
 * Four rarity tiers, declared in order from RARE to PRISMATIC.
 */
package com.ixralix.core.domain.model

enum class StarlightCoreRarity { RARE, EPIC, LEGENDARY, PRISMATIC }
