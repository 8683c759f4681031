/*
 * Drives the Realms side-games overlay end to end through the real MainActivity under Robolectric,
 * on a tall window. Each test resets the shared account through AppContainer.gameRepository, seeds
 * a profile and opens the overlay from the menu orb. It then acts by tapping texts and injecting
 * touches while stepping the main clock by hand, and checks both what the screen shows and what
 * the repository stored. Where gauges are drawn rather than written, play reads the screen's own
 * view model each frame and picks the next touch from it, so a run, a cast or a cook ends as a
 * player would finish it.
 */
package com.ixralix.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.TouchInjectionScope
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.buffs.ActiveBuff
import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.buffs.BuffSource
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishSpecies
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.fishing.FishingCast
import com.ixralix.core.domain.sidegames.tools.ToolInstance
import com.ixralix.core.domain.sidegames.tools.ToolKind
import com.ixralix.core.domain.sidegames.tools.ToolOrigin
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.tools.ToolTier
import com.ixralix.feature.sidegames.fishing.CastResult
import com.ixralix.feature.sidegames.fishing.FishingViewModel
import com.ixralix.feature.sidegames.running.RunningViewModel
import com.ixralix.feature.sidegames.ui.SideGamePresentation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class RealmsInAppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so every use reads AppContainer.gameRepository afresh instead of keeping the
     * instance seen when the test object was built.
     */
    private val repo get() = AppContainer.gameRepository

    /** On a fresh account (the tests share it) with the Realms unlocked by stage 100 and two heroes, applies [setup] and opens the overlay from its orb. */
    private fun start(setup: (PlayerProfileState) -> PlayerProfileState = { it }) {
        rule.awaitMainScreen()
        // The side games draw every frame while they run, so the clock is stepped by hand.
        rule.mainClock.autoAdvance = false
        // The reset comes before updateProfile; the other order would throw away the stage and
        // roster that setup builds on.
        repo.resetAccountToFresh()
        repo.updateProfile {
            // setup receives the copy that already has stage 100 and heroes c1 and c2, so it can
            // reshape the roster, and whatever it returns wins.
            setup(it.copy(lifetimeMaxStage = 100, roster = listOf(CharacterSummary("c1", "Hero"), CharacterSummary("c2", "Ally"))))
        }
        // The menu description can match more than one node; the last match is the one clicked.
        rule.onAllNodesWithContentDescription("menu").onLast().performClick()
        rule.stepUntil(hasContentDescription(OverlayDestination.SIDE_GAMES.title))
        step()
        rule.onNodeWithContentDescription(OverlayDestination.SIDE_GAMES.title).performClick()
        // Every test begins from the map, whose heading is ACTIVITIES.
        await("ACTIVITIES")
        step()
    }

    /**
     * Half a second by default; with autoAdvance off, nothing recomposes until the clock is moved,
     * so tap calls this after every click.
     */
    private fun step(ms: Long = 500) = rule.mainClock.advanceTimeBy(ms)

    /**
     * Never fails, unlike an assertion, so it can serve as a condition inside await and play; true
     * when at least one node in the tree has the text.
     */
    private fun shown(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    /**
     * advanceTimeUntil throws a timeout if the text has not appeared within ms of virtual time, 5
     * s by default.
     */
    private fun await(text: String, substring: Boolean = false, ms: Long = 5_000) =
        rule.mainClock.advanceTimeUntil(ms) { shown(text, substring) }

    // The last match is the overlay's copy, drawn over the arena page.
    private fun tap(text: String, substring: Boolean = false) {
        rule.onAllNodesWithText(text, substring).onLast().performClick()
        step()
    }

    /**
     * A place's screen is headed by its label in capitals, e.g. tapping Fishing waits for FISHING.
     */
    private fun enter(place: String) {
        tap(place)
        await(place.uppercase())
    }

    /**
     * Root coordinates, which is what gestures sent through touch expect.
     */
    private fun centerOf(text: String): Offset =
        rule.onAllNodesWithText(text).onLast().fetchSemanticsNode().boundsInRoot.center

    /**
     * Gestures go to the root, so an Offset from centerOf lands on that same point.
     */
    private fun touch(gesture: TouchInjectionScope.() -> Unit) = rule.onRoot().performTouchInput(gesture)

    /** Steps frame by frame, doing [each] before every frame, until [done]. */
    private fun play(done: () -> Boolean, each: () -> Unit) {
        // 6,000 frames of 16 ms cap a play at 96 s of virtual time; done is checked before each
        // frame, so a play that is already done sends no input.
        repeat(6_000) {
            if (done()) return
            each()
            rule.mainClock.advanceTimeBy(16)
        }
        // Reached only when done never held within the cap.
        error("did not finish")
    }

    // Gauges and the track are drawn, not written: the player's eye is the screen's own view model.
    private inline fun <reified T : ViewModel> screenModel(): T =
        ViewModelProvider(rule.activity, AppContainer.viewModelFactory)[T::class.java]

    @Test
    fun theMapOpensEveryActivityAndZone_andArenaGoesBack() {
        start()
        // One entry for every ActivityId and every ResourceZone; a new enum entry joins this loop,
        // and its SideGamePresentation label must then appear on the map.
        val places = ActivityId.entries.map { CharacterLocation.SideGame(it) } + ResourceZone.entries.map { CharacterLocation.Zone(it) }
        for (place in places) {
            enter(SideGamePresentation.label(place))
            assertEquals(place, repo.current.activeLocation)
            // Every place's heading must name both heroes from the roster that start sets up.
            rule.onAllNodesWithText("Playing as Hero · Arena held by Ally").onLast().assertExists()
            // Each round ends back on the map, so the next enter starts from ACTIVITIES.
            tap("ARENA")
            await("ACTIVITIES")
            assertEquals(CharacterLocation.Arena, repo.current.activeLocation)
        }
    }

    @Test
    fun theLastArenaHolderHandsItOver_andLeavingARunAsksFirst() {
        // Sends c2 to the gathering zone, leaving Hero as the only one in the arena, so going to
        // Running asks who holds it.
        start { it.copy(roster = it.roster.map { c -> if (c.id == "c2") c.copy(location = CharacterLocation.Zone(ResourceZone.GATHERING)) else c }) }
        tap("Running")
        await("Who holds the arena?")
        // Cancelling must leave Hero in the arena and close the question.
        tap("Cancel")
        assertFalse(shown("Who holds the arena?"))
        assertEquals(CharacterLocation.Arena, repo.current.activeLocation)

        tap("Running")
        // Picking Ally hands the arena to Ally, although Ally was away in a zone.
        tap("Ally")
        await("RUNNING")
        rule.onAllNodesWithText("Playing as Hero · Arena held by Ally").onLast().assertExists()

        tap("START RUN")
        // Leaving mid-run asks first; Stay keeps both the run and the location.
        tap("ARENA")
        await("Leave now?")
        assertTrue(shown("A run is in progress. Leaving ends it here and banks the distance you have already covered."))
        tap("Stay")
        assertFalse(shown("Leave now?"))
        assertTrue(shown("BANK THIS RUN"))
        assertEquals(CharacterLocation.SideGame(ActivityId.RUNNING), repo.current.activeLocation)

        tap("ARENA")
        // Leaving anyway ends the run and banks its distance, so the running high score ends above
        // zero.
        tap("Leave anyway")
        await("ACTIVITIES")
        assertEquals(CharacterLocation.Arena, repo.current.activeLocation)
        assertTrue(repo.activityHighScore(ActivityId.RUNNING).score > 0.0)
    }

    @Test
    fun fishingTakesARodChoosesBaitLandsAFishCraftsARodAndEnds() {
        // Exactly one bait, so after one landed cast its balance is no longer positive.
        val bait = Resource.bait(1)
        start {
            // Fishing mastery at level 3, a tier-2 rod held by c2, wood, bars and gold for
            // crafting, and a meal buff that lasts an hour (3,600,000 ms).
            it.copy(
                masteryTracks = it.masteryTracks + (ActivityId.FISHING to MasteryTrack(ActivityId.FISHING, MasteryTrack.xpForLevel(3))),
                toolRack = ToolRack(it.toolRack.tools + ToolInstance(ToolKind.ROD, ToolTier(2), ToolOrigin.GRANTED, "c2")),
                depot = it.depot.deposit(bait, 1.0).depot.deposit(Resource.wood(2), 48.0).depot.deposit(Resource.bar(2), 16.0).depot,
                goldBalance = InfinityValue.of(250.0),
                activeBuffs = ActiveBuffs.EMPTY.grant(
                    ActiveBuff(BuffSource.MEAL, GameStatId.entries.first(), 10.0, System.currentTimeMillis() + 3_600_000L),
                    System.currentTimeMillis(),
                ),
            )
        }
        enter("Fishing")

        // The rod belongs to Ally, so Hero has to take it before fishing.
        tap("Take from Ally")
        await("Take the Oakwood Rod?")
        assertTrue(shown("Ally holds it."))
        tap("Take it")
        await("Oakwood Rod (in hand)")

        tap(bait.label, substring = true)
        // The chosen bait row shows its choice by adding (chosen) to its text.
        rule.onAllNodesWithText(bait.label, substring = true).onLast().assertTextContains("(chosen)", substring = true)

        // Tap the water to cast, tap on the bite, then hold to reel and let go before the line snaps.
        val fishing = screenModel<FishingViewModel>()
        val pond = centerOf("Tap the water to cast")
        // holding mirrors whether a finger is down; hold sends a down or an up only when the
        // wanted state differs, so downs and ups always alternate.
        var holding = false
        fun hold(down: Boolean) {
            if (down != holding) touch { if (down) down(pond) else up() }
            holding = down
        }
        // Each frame reads the view model: a result that is not Landed is closed with OK, IDLE
        // gets a quick press and release to cast, BITING starts the hold, and REELING holds or
        // lets go by tension.
        play(done = { fishing.uiState.value.result is CastResult.Landed }) {
            val state = fishing.uiState.value
            when {
                state.result != null -> { hold(false); tap("OK") }
                state.cast.phase == FishingCast.Phase.IDLE -> { hold(true); hold(false) }
                state.cast.phase == FishingCast.Phase.BITING -> hold(true)
                // Two thresholds: while held, keep holding below 0.6 tension; once released, press
                // again only below 0.45. At 0.5 a held line stays held and a slack line stays
                // slack, so the finger does not flicker each frame.
                state.cast.phase == FishingCast.Phase.REELING -> hold(state.tension < if (holding) 0.6 else 0.45)
            }
        }
        // The loop can stop with the finger down; it is lifted before the dialog is used.
        hold(false)
        step()
        assertFalse(repo.depotBalance(bait).isPositive)
        assertTrue(shown("NEW RECORD", substring = true))
        val landed = fishing.uiState.value.result as CastResult.Landed
        // Every fish of the catch, bonus fish included, ends up in the pantry.
        assertTrue(repo.current.fishPantry.fish.containsAll(landed.allFish))
        // The record is the best of the catch: a bonus fish can beat the first.
        assertEquals(landed.allFish.maxOf { it.catchScore }, repo.activityHighScore(ActivityId.FISHING).score, 1e-9)
        tap("OK")
        // OK closes the result but keeps the session; the creel line shows it is still open.
        assertTrue(shown("Creel: ", substring = true))

        tap("Craft Oakwood Rod")
        // Crafting takes longer than the default wait, so 20 s of virtual time are allowed.
        await("Built a second Oakwood Rod. It is yours now.", ms = 20_000)
        // The craft adds a second tier-2 rod beside the one taken from Ally.
        assertEquals(2, repo.current.toolRack.tools.count { it.kind == ToolKind.ROD && it.tier == ToolTier(2) })

        tap("End session")
        assertFalse(shown("Creel: ", substring = true))
    }

    @Test
    fun aBoostedRunJumpsHurdlesBanksAndShowsItsSummary() {
        // A single stamina, spent by the boosted start, so the depot is empty afterwards.
        start { it.copy(depot = it.depot.deposit(Resource.STAMINA, 1.0).depot) }
        enter("Running")

        // Choosing the stamina row turns the start button into its boosted form.
        tap("STAMINA", substring = true)
        tap("START (BOOSTED)")
        assertTrue(shown("BANK THIS RUN"))
        assertFalse(repo.depotBalance(Resource.STAMINA).isPositive)
        // One surface ticks the run, the overlay's: a second of play covers one second at the runner's speed.
        val running = screenModel<RunningViewModel>()
        val from = running.uiState.value.run!!.distance
        step(1_000)
        // Distance gained over 1,000 ms must equal speed within 0.5, e.g. a speed of 8 adds 7.5 to
        // 8.5 distance.
        assertEquals(running.uiState.value.run!!.speed, running.uiState.value.run!!.distance - from, 0.5)

        // Tap the track so the runner is in the air when each hurdle arrives.
        val track = centerOf("JUMP READY")
        play(done = { running.uiState.value.run!!.hurdlesCleared >= 3 }) {
            val state = running.uiState.value
            val run = state.run!!
            // Jumps when no jump is locked and the hurdle is at most half the air time away, so
            // the runner is mid-flight when it arrives; with 0.6 s of air time that is 0.3 s out.
            if (!run.jumpLocked && run.secondsToHurdle <= state.airTimeSeconds / 2) touch { click(track) }
        }
        // One more frame so the third clear reaches the screen.
        step(16)
        assertTrue(shown("3 cleared", substring = true))

        tap("BANK THIS RUN")
        assertTrue(shown("BANKED"))
        assertTrue(shown("NEW RECORD"))
        assertTrue(shown("3 cleared", substring = true))
        assertTrue(shown("BOOSTED", substring = true))
        // Banking the boosted run leaves a RUNNERS_HASTE buff on c1, the playing hero.
        assertTrue(repo.buffsFor("c1").buffs.any { it.source == BuffSource.RUNNERS_HASTE })

        tap("BACK TO THE START LINE")
        assertFalse(shown("BANKED"))
        assertTrue(shown("START RUN"))
    }

    @Test
    fun cookingPicksAFishAnIngredientAndFuel_stokesFlipsAndPlatesABuff() {
        // Its recordLabel is the text of its row in the picker.
        val fish = CaughtFish(FishSpecies.COPPER_CARP, Rarity.EPIC, 52.0, 64)
        val herb = Resource(ResourceKind.HERB_LEAF, 1, Rarity.COMMON, 1)
        val coal = Resource.coal(1)
        start { it.copy(fishPantry = FishStock(listOf(fish)), depot = it.depot.deposit(herb, 3.0).depot.deposit(coal, 1.0).depot) }
        enter("Cooking")

        tap(fish.recordLabel)
        tap(herb.label, substring = true)
        tap(coal.label, substring = true)
        tap("Start cooking")
        assertTrue(shown("HOLD TO STOKE"))
        // Starting takes the only fish out of the pantry at once.
        assertTrue(repo.current.fishPantry.fish.isEmpty())

        // Hold the stoke while the pan is too cold, and flip whenever the cue opens.
        val stoke = centerOf("HOLD TO STOKE")
        val flip = centerOf("WAIT")
        var stoking = false
        play(done = { shown("Served: ", substring = true) }) {
            val cold = shown("Too cold \u2014 stoke it")
            // As in fishing, a touch goes out only on a change, so the stoke is held exactly while
            // the cold message shows.
            if (cold != stoking) touch { if (cold) down(stoke) else up() }
            stoking = cold
            // Any held stoke is lifted before the flip is clicked, so the click never lands while
            // another press is down.
            if (shown("FLIP")) {
                if (stoking) touch { up() }
                stoking = false
                touch { click(flip) }
            }
        }
        // Lifts a stoke still held when the dish was served.
        if (stoking) touch { up() }
        step()
        assertTrue(shown("buff for your character", substring = true))
        // Plating leaves a MEAL buff on c1.
        assertTrue(repo.buffsFor("c1").buffs.any { it.source == BuffSource.MEAL })
        assertTrue(shown("NEW RECORD"))

        tap("Dismiss")
        assertFalse(shown("Served: ", substring = true))
        // Dismissing returns to the picker, ready for another dish.
        assertTrue(shown("Start cooking"))
    }
}
