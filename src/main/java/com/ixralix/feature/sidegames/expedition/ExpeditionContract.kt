/*
 * Maps feed candidates onto ConsumedItem records.
 */
package com.ixralix.feature.sidegames.expedition

/**
 * Power comes from the candidate, all other fields from its item.
 */
fun FeedCandidate.asConsumed(): ConsumedItem =
    ConsumedItem(item.name, item.rarity, item.baseLevel, item.enhancementLevel, power)
