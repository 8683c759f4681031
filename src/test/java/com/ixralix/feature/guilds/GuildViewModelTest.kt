/*
 * Exercises GuildViewModel's browse, join, create, donate and leave flows, recording every toast
 * that arrives on its effect flow. The ViewModel and its collector are built in field
 * initializers, so each test gets a new repository and subscription. send idles the main looper
 * after each intent, so the state and toasts are settled before the assertions, which read uiState
 * through the state getter. Only toasts.last() is checked, so earlier messages from the same test
 * do not matter.
 */
package com.ixralix.feature.guilds

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.AccountState
import com.ixralix.core.data.remote.ProfileSerializer
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.GuildRank
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The guild hall's jobs through GuildViewModel over a GameRepository as AppContainer builds it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class GuildViewModelTest {
    private val repo = GameRepository()
    private val toasts = mutableListOf<String>()
    /**
     * The cast assumes every guild effect is a ShowToast; any other effect type would end the
     * collector with an exception.
     */
    private val vm = GuildViewModel(repo).also { vm ->
        vm.viewModelScope.launch { vm.effect.collect { toasts += (it as GuildEffect.ShowToast).message } }
    }
    private val state get() = vm.uiState.value

    private fun send(intent: GuildIntent) {
        vm.processIntent(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun browseAndJoin_showsTheGuildItsMembersAndPerks() {
        // Three guilds are offered, in this order by tag, and the hall opens on the browser tab.
        assertEquals(listOf("VAL", "SHD", "MMX"), state.availableGuilds.map { it.tag })
        assertEquals(GuildTab.BROWSER, state.selectedTab)
        // Joining is done by guild id; the id guild_shadows resolves to the guild named Shadow
        // Syndicate, and joining switches the tab to OVERVIEW.
        send(GuildIntent.JoinGuild("guild_shadows"))
        assertTrue(state.isInGuild)
        assertEquals("Shadow Syndicate", state.currentGuild?.name)
        assertEquals(GuildTab.OVERVIEW, state.selectedTab)
        assertEquals(GuildRank.MEMBER, state.members.first { it.name == "You" }.rank)
        assertEquals(4, state.currentGuild?.guildBuffs?.size)
        assertEquals("Joined Shadow Syndicate!", toasts.last())
    }

    @Test
    fun create_refusesAnEmptyName_thenFoundsTheGuildWithThePlayerAsLeader() {
        send(GuildIntent.UpdateCreateTag("ABC"))
        // A name of a single space counts as empty, and the refusal keeps the tag the player
        // already typed.
        send(GuildIntent.CreateGuild(" ", state.createGuildTag))
        assertEquals("Guild name and tag cannot be empty!", toasts.last())
        assertFalse(state.isInGuild)
        assertEquals("ABC", state.createGuildTag)

        send(GuildIntent.UpdateCreateName("Abyss Walkers"))
        send(GuildIntent.CreateGuild(state.createGuildName, state.createGuildTag))
        assertEquals("Guild Abyss Walkers created!", toasts.last())
        // The tag is saved with the account and read back.
        val saved = ProfileSerializer.bankToMap(AccountState.fromProfile(repo.current))
        assertEquals("ABC", ProfileSerializer.bankFromMap(saved).guildTag)
        // The creator is shown as the guild master and holds the LEADER rank, unlike a joiner, who
        // is a MEMBER.
        assertEquals("You", state.currentGuild?.guildMasterName)
        assertEquals(GuildRank.LEADER, state.members.first { it.name == "You" }.rank)
        // After a successful create, the name input is cleared.
        assertEquals("", state.createGuildName)
    }

    @Test
    fun donate_needsAGuildAndTheGold_andContributionLevelsTheGuild() {
        // 101,000 gold covers the 100,000 donation and leaves 1,000, which is too little for the
        // later 10,000.
        repo.updateProfile { it.copy(goldBalance = InfinityValue.of(101_000.0)) }
        // Refused while the player is not in any guild.
        send(GuildIntent.ContributeGold(1000.0))
        assertEquals("Join or create a guild first before contributing.", toasts.last())

        send(GuildIntent.JoinGuild("guild_valhalla"))
        send(GuildIntent.ContributeGold(100_000.0))
        assertEquals(1000.0, state.playerGold.toDouble(), 1e-6)
        // 100,000 points become 1,000 guild exp, exactly what level 1 needs.
        assertEquals(100_000.0, state.playerContribution, 0.0)
        // 100 points make one guild exp; level 1 needs 1000.
        assertEquals(2, state.currentGuild?.level)
        send(GuildIntent.ContributeGold(10_000.0))
        assertEquals("Insufficient Gold to contribute!", toasts.last())
        // A refused donation leaves the gold untouched.
        assertEquals(1000.0, state.playerGold.toDouble(), 1e-6)
    }

    @Test
    fun leave_wipesContributionAndReturnsToTheBrowser() {
        send(GuildIntent.JoinGuild("guild_minmaxxers"))
        // Contribution is set directly on the profile so the leave has something to wipe.
        repo.updateProfile { it.copy(guildContributionPoints = 500.0) }
        // Moves away from the tab that joining selects, so the return to BROWSER below is caused
        // by leaving.
        send(GuildIntent.SelectTab(GuildTab.MEMBERS))
        send(GuildIntent.LeaveGuild)
        assertFalse(state.isInGuild)
        assertEquals(0.0, state.playerContribution, 0.0)
        assertTrue(state.members.isEmpty())
        assertEquals(GuildTab.BROWSER, state.selectedTab)
        assertEquals("Left the guild.", toasts.last())
    }
}
