/*
 * Plays each side game's engine through to its end with repeatable draws: fishing, hurdle running,
 * forging, cooking and a rift fight. Each engine is a state value that is stepped by tick with
 * elapsed seconds and by input calls such as onTap, strike or onCue, and each call returns the
 * next state, sometimes paired with an event or outcome. Where a game gives a reward, land,
 * settle, complete or plate turns the state into that reward and returns null until the state
 * allows it. All games read the player's numbers from one ActivityStats built by stats(), and most
 * take their randomness from the constant half.
 */
package com.ixralix.core.domain

import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SideGameStatBus.ActivityStats
import com.ixralix.core.domain.sidegames.cooking.CookingPan
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishSpecies
import com.ixralix.core.domain.sidegames.fishing.FishingCast
import com.ixralix.core.domain.sidegames.fishing.RodTier
import com.ixralix.core.domain.sidegames.roguelike.RiftBoonsCatalog
import com.ixralix.core.domain.sidegames.roguelike.RiftCombatEngine
import com.ixralix.core.domain.sidegames.roguelike.RiftCombatEvent
import com.ixralix.core.domain.sidegames.roguelike.RiftEnemy
import com.ixralix.core.domain.sidegames.running.HurdleRun
import com.ixralix.core.domain.sidegames.smithing.ForgeStrike
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SideGameEnginesTest {

    /**
     * The defaults give middling luck and tempo, no crit unless asked for, and zero dodge and drop
     * chance, so the bonus fish and a dodged hurdle stay out of the results.
     */
    private fun stats(crit: Double = 0.0) = ActivityStats(
        luckRatio = 0.5, luckRating = 0.0, tempoRatio = 0.5, attacksPerSecond = 6.0,
        critChance = crit, critMultiplier = 2.0, dodgeChance = 0.0, dropChance = 0.0,
        idleEfficiency = 1.0, attackPower = 0.0, maxHp = 1000.0, armorRating = 0.0,
    )

    /**
     * This supplier returns 0.5 on every call, so each draw comes out the same on every run.
     */
    private val half = { 0.5 }

    @Test
    fun aFishingCastBitesIsHookedReeledAndLandsAFish() {
        val s = stats()
        // A new cast starts in CASTING, and assertSame checks the tap result by identity, not by
        // equality.
        val cast = FishingCast.begin(RodTier.I, stats = s, randomSupplier = half)
        assertEquals(FishingCast.Phase.CASTING, cast.phase)
        assertSame("a tap before the bite is swallowed", cast, cast.onTap())

        // Each tick takes elapsed seconds, a boolean input, the stats and the supplier. The
        // boolean stays false until the fish is hooked.
        val waiting = cast.tick(0.6, false, s, half)
        assertEquals(FishingCast.Event.CAST_LANDED, waiting.event)
        val bite = waiting.state.tick(3.0, false, s, half)
        assertEquals(FishingCast.Event.BITE, bite.event)
        // Rod I reaches five species (weights 26/24/20/14/10); a roll of 0.5 picks the second.
        assertEquals(FishSpecies.REED_PERCH, bite.state.hookedSpecies)

        // Waiting two seconds after the bite without tapping loses the fish: the cast drops back
        // to IDLE and forgets the species.
        val missed = bite.state.tick(2.0, false, s, half)
        assertEquals(FishingCast.Event.MISSED_HOOK, missed.event)
        assertEquals(FishingCast.Phase.IDLE, missed.state.phase)
        assertNull(missed.state.hookedSpecies)

        // The fight branches from the bite state, not from missed, so an earlier state stays
        // usable after another has been stepped from it. The tap moves it straight to REELING, and
        // wrapping it with NONE lets the loop treat it like any tick result.
        var fight = FishingCast.Advance(bite.state.onTap(), FishingCast.Event.NONE)
        assertEquals(FishingCast.Phase.REELING, fight.state.phase)
        // Passing true for two seconds at the start snaps the line. That result is thrown away, so
        // fight stays as it was.
        assertEquals(FishingCast.Event.LINE_SNAPPED, fight.state.tick(2.0, true, s, half).event)
        assertNull("nothing to land mid-fight", fight.state.land(s, half))
        // The input is true only while tension is under 0.8, and stepping stops at the first
        // event, so that event must be LANDED. 600 steps of 0.1 s allow up to 60 s.
        repeat(600) {
            if (fight.event == FishingCast.Event.NONE) fight = fight.state.tick(0.1, fight.state.tension < 0.8, s, half)
        }
        assertEquals(FishingCast.Event.LANDED, fight.event)

        val landing = fight.state.land(s, half)!!
        val fish = landing.fish
        assertEquals(FishSpecies.REED_PERCH, fish.species)
        assertEquals(bite.state.hookedRarity, fish.rarity)
        // The size must lie between the species' minimum and the rod tier's maximum.
        assertTrue(fish.sizeCm in FishSpecies.REED_PERCH.minSize..RodTier.I.maxSize)
        assertTrue(fish.quality in 1..25)
        assertNull("no drop chance, no bonus fish", landing.bonusFish)
        assertEquals(1.0, landing.nutrients, 0.0)
        assertTrue(landing.masteryXp > 0.0)
        assertEquals(FishingCast.Phase.IDLE, landing.state.phase)
    }

    @Test
    fun aHurdleRunPaysForItsDistanceAndClearsAndThreeStumblesEndIt() {
        val s = stats()
        var run = HurdleRun.begin()
        assertNull("no payout while running", run.settle(0))
        // The test's own airtime estimate for timing taps: 0.38 + 0.3 × 0.5 = 0.53 s.
        val air = 0.38 + 0.3 * s.tempoRatio
        val events = mutableListOf<HurdleRun.Event>()
        // The 20000 cap ends the loop if the runner never reaches 600 m. Every step records one
        // event, so the list size counts steps.
        while (run.distance < 600.0 && events.size < 20000) {
            // The test taps once the hurdle is at most half the airtime away, here about 0.265 s.
            // A tap that does not report JUMPED is dropped, and run keeps its old state.
            if (run.secondsToHurdle <= air / 2) {
                val tap = run.onTap(s)
                if (tap.event == HurdleRun.Event.JUMPED) {
                    assertEquals(HurdleRun.Event.NONE, tap.state.onTap(s).event) // no double jump
                    run = tap.state
                }
            }
            // Steps are 0.02 s, and NONE events are kept too, so the list size also counts steps.
            val step = run.tick(0.02, s, half)
            run = step.state
            events += step.event
        }
        assertTrue(run.hurdlesCleared > 10)
        assertEquals(run.hurdlesCleared, events.count { it == HurdleRun.Event.CLEARED })
        assertTrue(HurdleRun.Event.STUMBLED !in events)
        // Each clear adds 0.05 to a combo that starts at 1.0. For example, 12 clears give 1.6.
        assertEquals(1.0 + 0.05 * run.hurdlesCleared, run.comboMultiplier, 1e-9)

        // The runner retires first because settle returns null while the run is going. With
        // previousMilestones 0, every milestone reached counts as fresh.
        val payout = run.retire().settle(previousMilestones = 0)!!
        assertEquals(1, payout.milestonesReached) // the first milestone sits at 500 m
        assertEquals(1, payout.freshMilestones)
        assertEquals(1.0, payout.crystals.toDouble(), 1e-9)
        // Mastery is distance times combo, and haste is 12 s per 100 m. A run of a little over 600
        // m gives a little over 72 s.
        assertEquals(run.distance * run.comboMultiplier, payout.masteryXp, 1e-9)
        assertEquals(12.0 * run.distance / 100.0, payout.hasteSeconds, 1e-9)
        // Once that one milestone is counted as already reached, none is fresh.
        assertEquals(0, run.retire().settle(previousMilestones = 1)!!.freshMilestones)

        // Never jumping: a grounded runner with no dodge stumbles, and the third in a row ends the run.
        var idle = HurdleRun.begin()
        val stumbles = mutableListOf<HurdleRun.Event>()
        repeat(2000) {
            // A finished run is no longer stepped, and only events other than NONE are kept.
            if (!idle.finished) idle = idle.tick(0.05, s, half).also { if (it.event != HurdleRun.Event.NONE) stumbles += it.event }.state
        }
        assertEquals(listOf(HurdleRun.Event.STUMBLED, HurdleRun.Event.STUMBLED, HurdleRun.Event.RUN_ENDED), stumbles)
        // With no clears the combo stays at 1.0, so mastery equals the distance run.
        assertEquals(1.0, idle.settle(0)!!.masteryXp / idle.distance, 1e-9)
    }

    @Test
    fun aForgeStrikeUsesEightStrikesAndCompletesForgedOrRuined() {
        val s = stats()
        val ore = Resource.ore(1, Rarity.RARE)
        var forge = ForgeStrike.begin(ore, Resource.HEARTWOOD, half)
        // With the half supplier, the sweet spot's centre comes out at 0.5.
        assertEquals(0.5, forge.sweetSpotCentre, 1e-9)

        val miss = forge.strike(s, half) // the marker starts at 0, far off the sweet spot
        assertEquals(ForgeStrike.Outcome.MISS, miss.outcome)
        // A miss adds no heat but still counts as an attempt, which is why eight attempts give
        // seven landed strikes.
        assertEquals(0.0, miss.state.heat, 0.0)
        forge = miss.state
        while (!forge.finished) {
            // The marker moves in 0.01 s steps, up to 200 of them, until onBeat reports it on the
            // beat. Every strike inside this loop must hit.
            repeat(200) { if (!forge.onBeat(s)) forge = forge.tick(0.01) }
            forge = forge.strike(s, half).also { assertEquals(ForgeStrike.Outcome.HIT, it.outcome) }.state
        }
        assertEquals(8, forge.strikesAttempted)
        assertEquals(7, forge.strikesLanded)
        // Each hit adds 0.09 heat: 7 × 0.09 = 0.63.
        assertEquals(7 * 0.09, forge.heat, 1e-9)
        // Once the forge is finished, tick returns the very same object.
        assertSame(forge, forge.tick(0.5))

        assertNull("no craft before the last strike", miss.state.complete(s, half))
        // Heartwood grades 1.0, so the played heat carries over whole; quality-1 ore succeeds below 0.7.
        val forged = forge.complete(s, half) as ForgeStrike.Craft.Forged
        assertEquals(forge.heat, forged.heat, 1e-9)
        assertTrue(forged.rarity <= ore.rarity)
        assertTrue(forged.bars > 0.0)
        assertEquals(0.0, forged.stardust, 0.0)
        // Mastery is 10 per landed strike scaled by 1 + heat: 70 × 1.63 = 114.1.
        assertEquals(7 * 10.0 * (1.0 + forge.heat), forged.masteryXp, 1e-9)

        // A draw of 0.9 ruins the craft. Half the material comes back, and mastery is 40% of the
        // forged amount.
        val ruined = forge.complete(s) { 0.9 } as ForgeStrike.Craft.Ruined
        assertEquals(0.5, ruined.materialReturned, 0.0)
        assertEquals(0.4 * forged.masteryXp, ruined.masteryXp, 1e-9)
    }

    @Test
    fun aCookingPanAnswersThreeCuesAndPlatesAMeal() {
        // Crit is set to 1.0 here, and both cues answered below come out perfect.
        val s = stats(crit = 1.0)
        val fish = CaughtFish(FishSpecies.REED_PERCH, Rarity.UNCOMMON, sizeCm = 24.0, quality = 20)
        // herbFor can return null, and the !! fails the test at once if it does.
        val herb = Resource.herbFor(GameStatId.ATTACK, rarity = Rarity.RARE, quality = 40)!!
        var pan = CookingPan.begin(fish, herb, Resource.wood(4))
        // Before any cue opens, onCue reports NONE and plate has no meal to give.
        assertEquals(CookingPan.Event.NONE, pan.onCue(s, half).event) // no cue open yet
        assertNull(pan.plate(s))

        val events = mutableListOf<CookingPan.Event>()
        var cues = 0
        repeat(400) {
            if (pan.finished) return@repeat
            // The test stokes only while heat is below 0.7. It runs 400 steps of 0.05 s, so at
            // most 20 s.
            val step = pan.tick(0.05, stoking = pan.heat < 0.7, stats = s)
            pan = step.state
            if (step.event != CookingPan.Event.NONE) events += step.event
            // Answer the first and third cue at once; let the second run out.
            if (step.event == CookingPan.Event.CUE_OPENED && ++cues != 2) {
                pan = pan.onCue(s, half).also { events += it.event }.state
            }
        }
        assertEquals(
            listOf(
                CookingPan.Event.CUE_OPENED, CookingPan.Event.PERFECT_PLATING,
                CookingPan.Event.CUE_OPENED, CookingPan.Event.CUE_MISSED,
                CookingPan.Event.CUE_OPENED, CookingPan.Event.MEAL_READY,
            ),
            events,
        )
        // The missed cue counts as neither a hit nor a perfect cue.
        assertEquals(2, pan.cuesHit)
        assertEquals(2, pan.perfectCues)

        val meal = pan.plate(s)!!
        assertEquals(Rarity.RARE, meal.rarity) // as rare as the rarer input
        assertEquals(GameStatId.ATTACK, meal.statId)
        assertTrue("no better than its inputs", meal.quality in 1..30)
        assertEquals(pan.cookScore, meal.cookScore, 0.0)
        assertTrue(meal.ratingBonus > 0.0 && meal.durationSeconds > 0.0)
        assertTrue(meal.displayName.contains(FishSpecies.REED_PERCH.displayName))
    }

    @Test
    fun chronobreakRewindsOneFatalBlowAFightAndTheNextOneFells() {
        // Takes the first boon whose cheat-death share is above zero; first() throws if no boon
        // has one.
        val chronobreak = RiftBoonsCatalog.ALL_BOONS.first { it.cheatDeathHpPct > 0.0 }
        // With 1e9 HP the brute outlasts the fight, and its 1e6 attack makes each of its blows
        // fatal.
        val brute = RiftEnemy("Brute", maxHp = 1e9, currentHp = 1e9, attackPower = 1e6)
        var state = RiftCombatEngine.startCombat(brute, 100.0, 1.0, 0.0, listOf(chronobreak), emptyList())
        val events = mutableListOf<RiftCombatEvent>()
        // Ticks of 0.1 s run for up to 20 s and stop once the fight is finished. Each tick's
        // events are appended in order.
        repeat(200) { if (!state.isFinished) RiftCombatEngine.tick(state, 0.1).let { state = it.state; events += it.events } }
        // The rewind shows up as exactly one StatusApplied, and the next fatal blow ends the fight
        // with PlayerDefeated as the last event.
        assertEquals(1, events.count { it is RiftCombatEvent.StatusApplied })
        assertTrue(state.isFinished && events.last() == RiftCombatEvent.PlayerDefeated)
    }
}
