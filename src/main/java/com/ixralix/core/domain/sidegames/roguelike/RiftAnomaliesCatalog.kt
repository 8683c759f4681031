/*
 * Holds a fixed list of four cosmic anomaly events and picks one of them at random. Each event
 * pairs an id, title and description with two AnomalyChoice entries. A choice's actionType, plus
 * an optional hpSacrificePct or embersCost, tells the caller what to apply, while the label and
 * description strings are display text only. The list is built once, on first access to the
 * object. rollEvent only reads it, so every caller gets one of the same shared event instances.
 */
package com.ixralix.core.domain.sidegames.roguelike

import kotlin.random.Random

object RiftAnomaliesCatalog {
    /**
     * Order has no effect on rollEvent, which draws uniformly. The id is the only field that tells
     * events apart in code, and nothing here checks that ids are unique. Choices that leave out
     * hpSacrificePct or embersCost fall back to the AnomalyChoice constructor defaults.
     * hpSacrificePct is written as a fraction (0.25 for the 25% in its label), while embersCost is
     * a plain count (50 for a wager of 50).
     */
    val EVENTS = listOf(
        CosmicAnomalyEvent(
            id = "event_blood_altar",
            title = "The Obsidian Blood Altar",
            description = "A pulsating obsidian monolith demands a vital sacrifice in exchange for dark cosmic ascendancy.",
            choices = listOf(
                AnomalyChoice(
                    label = "Offer Vital Blood (Pay 25% Current HP)",
                    description = "Sacrifice your life force to draft a guaranteed Epic or Legendary Void Boon.",
                    actionType = AnomalyActionType.GAIN_BOON_LOSE_HP,
                    hpSacrificePct = 0.25
                ),
                AnomalyChoice(
                    label = "Walk Away Safely",
                    description = "Reject the dark altar and continue your journey untouched.",
                    actionType = AnomalyActionType.GAIN_BOON_LOSE_HP,
                    hpSacrificePct = 0.0
                )
            )
        ),
        CosmicAnomalyEvent(
            id = "event_forbidden_grimoire",
            title = "The Cursed Grimoire of Aethel",
            description = "A tome floating in a temporal vortex whispers secrets of the infinite stars.",
            choices = listOf(
                AnomalyChoice(
                    label = "Read the Forbidden Inscriptions",
                    description = "Receive a transcendent PRISMATIC Boon, but suffer the 'Curse of the Fragile Soul' (-20% Max HP).",
                    actionType = AnomalyActionType.GAIN_CURSE_AND_PRISMATIC_BOON
                ),
                AnomalyChoice(
                    label = "Seal the Grimoire",
                    description = "Safely disperse the vortex.",
                    actionType = AnomalyActionType.GAIN_BOON_LOSE_HP
                )
            )
        ),
        CosmicAnomalyEvent(
            id = "event_mirror_of_echoes",
            title = "The Mirror of Spatial Echoes",
            description = "A crystalline reflective surface fractures reality into shimmering dimensional echoes.",
            choices = listOf(
                AnomalyChoice(
                    label = "Touch the Reflective Shard",
                    description = "Duplicate one of your strongest active Boons, doubling its potency!",
                    actionType = AnomalyActionType.DUPLICATE_RANDOM_BOON
                ),
                AnomalyChoice(
                    label = "Shatter the Mirror for Shards",
                    description = "Harvest 80 Void Embers from the fractured glass.",
                    actionType = AnomalyActionType.GAMBLE_VOID_EMBERS
                )
            )
        ),
        CosmicAnomalyEvent(
            id = "event_gamblers_rift",
            title = "The Celestial Void Roulette",
            description = "A whimsical stellar trickster invites you to roll the celestial dice.",
            choices = listOf(
                AnomalyChoice(
                    label = "Wager 50 Void Embers",
                    description = "50% chance to win 200 Void Embers and an Epic Boon, or lose the wager.",
                    actionType = AnomalyActionType.GAMBLE_VOID_EMBERS,
                    embersCost = 50
                ),
                AnomalyChoice(
                    label = "Politely Decline",
                    description = "Keep your embers and proceed.",
                    actionType = AnomalyActionType.GAIN_BOON_LOSE_HP
                )
            )
        )
    )

    /**
     * Draws with Kotlin's List.random, so each of the four events has a 1-in-4 chance per call.
     * Passing a seeded Random makes the sequence of draws repeatable.
     */
    fun rollEvent(random: Random = Random.Default): CosmicAnomalyEvent {
        // EVENTS holds four fixed entries, so the exception that random throws on an empty list
        // cannot happen here.
        return EVENTS.random(random)
    }
}
