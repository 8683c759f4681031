/*
 * Maps domain values to what the UI shows: an icon, an accent colour and short text for each
 * ActivityId, ResourceZone and CharacterLocation. Overloads are chosen by argument type. The
 * CharacterLocation versions dispatch on the subtype and hand SideGame and Zone to the activity
 * and zone overloads, so a location shows the same glyph and colour as its activity or zone. The
 * blurb functions have no else branch, so a new activity or zone value must be given a line before
 * they compile.
 */
package com.ixralix.feature.sidegames.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

import com.ixralix.core.designsystem.icon.MmIcons
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone

/**
 * How each side game, resource zone and character location looks and reads —
 * its name, accent, glyph and one-line pitch.
 */
object SideGamePresentation {
    /**
     * Activity icons come from MmIcons and activity accents from SideGames, so the glyph and
     * colour for an activity are defined outside this object.
     */
    fun icon(activity: ActivityId): ImageVector = MmIcons.forActivity(activity)

    fun accent(activity: ActivityId): Color = SideGames.activityAccent(activity)

    /** One line about what the game does and what it is for. */
    fun blurb(activity: ActivityId): String = when (activity) {
        ActivityId.FISHING ->
            "Cast, wait, and reel in rhythm. Spends bait; pays fish to sell or to cook with."
        ActivityId.RUNNING ->
            "Time your jumps to build a combo. Pays haste buffs and crystals; distance is the score."
        ActivityId.ROGUELIKE ->
            "Feed in gear you do not want and run it down. The only source of relics and shrines."
        ActivityId.SMITHING ->
            "Ore plus fuel becomes gear and enhancement material. Your ore's rarity caps the craft."
        ActivityId.COOKING ->
            "Fish, produce and herbs become meals. The herb picks the stat; the tier sets the potency."
    }

    /** Whether characters can be parked at the activity, and why not if they can't. */
    fun idleNote(activity: ActivityId): String = when {
        // The choice rests on the activity's hasIdleYield flag, not its name, so any activity
        // reporting true gets the first sentence.
        activity.hasIdleYield -> "Characters can be parked here instead of the arena."
        else -> "Active only. Parking a character here would turn gear you chose to risk into gear that evaporates while you are away."
    }

    fun icon(zone: ResourceZone): ImageVector = MmIcons.forZone(zone)

    /**
     * Every zone gets the same green accent, unlike activities, whose accent is looked up per
     * activity.
     */
    fun accent(zone: ResourceZone): Color = accentGreen

    /** Where this zone is, and whether it is real yet. */
    fun deployNote(zone: ResourceZone): String = when (zone) {
        // Only FARMING has its own note. Mining, woodchopping and gathering all fall into the else
        // branch and share one sentence.
        ResourceZone.FARMING -> "The farming game does not exist yet \u2014 this zone is a placeholder for it."
        else -> "Somewhere to be instead of the arena. Output is not wired up yet, so going here costs you arena gains and pays nothing back."
    }

    fun blurb(zone: ResourceZone): String = when (zone) {
        ResourceZone.FARMING -> "Crops for the kitchen. The zone is modelled; the farming game is not built yet."
        ResourceZone.MINING -> "Ore and coal, plus rare stardust and rarity gems. Feeds the forge."
        ResourceZone.WOODCHOPPING -> "Wood for fuel, rods and running gear. Skill can fell two at once."
        ResourceZone.GATHERING -> "Bait, produce and herbs \u2014 the whole input side of fishing and cooking."
    }

    /**
     * The arena gives a fixed lowercase phrase that includes "the", while side games and zones
     * give their displayName as it stands.
     */
    fun label(location: CharacterLocation): String = when (location) {
        is CharacterLocation.Arena -> "the arena"
        is CharacterLocation.SideGame -> location.activity.displayName
        is CharacterLocation.Zone -> location.zone.displayName
    }

    /** The glyph that shows where a character is. */
    fun icon(location: CharacterLocation): ImageVector = when (location) {
        is CharacterLocation.Arena -> MmIcons.Sword
        is CharacterLocation.SideGame -> icon(location.activity)
        is CharacterLocation.Zone -> icon(location.zone)
    }

    /**
     * The arena takes primaryGold, the same as SideGameComingSoon's default accent. For example, a
     * Zone location resolves through accent(zone) and is always accentGreen.
     */
    fun accent(location: CharacterLocation): Color = when (location) {
        is CharacterLocation.Arena -> primaryGold
        is CharacterLocation.SideGame -> accent(location.activity)
        is CharacterLocation.Zone -> accent(location.zone)
    }
}
