/*
 * Drives the guild screen by seeding a fixed list of browsable guilds, then rebuilding the
 * player's own guild panel from every profile that the repository's game state flow emits. Intents
 * either change UI-only fields directly or call repository writes (join, create, leave,
 * contribute), then emit one-shot toast effects and switch tabs. The player's guild details are
 * derived here rather than loaded: level comes from contribution points, and the roster is fixed
 * apart from the player's own row. Repository writes reach the screen only when the repository
 * emits a new profile to the collector started in init.
 */
package com.ixralix.feature.guilds

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.engine.GuildEngine
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.model.GuildInfo
import com.ixralix.core.domain.model.GuildMember
import com.ixralix.core.domain.model.GuildRank
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GuildViewModel(
    private val gameRepository: GameRepository
) : AndroidBaseViewModel<GuildState, GuildIntent, GuildEffect>(
    initialState = GuildState()
) {

    // Sample guilds to explore if the player is not in a guild
    private val sampleGuilds = listOf(
        GuildInfo(
            guildId = "guild_valhalla",
            name = "Valhalla Rising",
            tag = "VAL",
            description = "Top tier active idle grinders. Minimum stage 100 required.",
            level = 12,
            exp = 4500L,
            maxExp = GuildEngine.calculateMaxExpForLevel(12),
            memberCount = 28,
            maxMembers = 30,
            guildMasterName = "OdinTheGreat",
            guildBuffs = GuildEngine.getBuffsForLevel(12)
        ),
        GuildInfo(
            guildId = "guild_shadows",
            name = "Shadow Syndicate",
            tag = "SHD",
            description = "Casual & friendly guild for daily players.",
            level = 5,
            exp = 1200L,
            maxExp = GuildEngine.calculateMaxExpForLevel(5),
            memberCount = 18,
            maxMembers = 30,
            guildMasterName = "Nightfall",
            guildBuffs = GuildEngine.getBuffsForLevel(5)
        ),
        GuildInfo(
            guildId = "guild_minmaxxers",
            name = "Min-Max Elite",
            tag = "MMX",
            description = "Calculating optimal DPS and ascension paths.",
            level = 8,
            exp = 2100L,
            maxExp = GuildEngine.calculateMaxExpForLevel(8),
            memberCount = 24,
            maxMembers = 30,
            guildMasterName = "StatGod",
            guildBuffs = GuildEngine.getBuffsForLevel(8)
        )
    )

    /**
     * Property initializers and init blocks run in declaration order, so sampleGuilds must stay
     * declared above this block or it would still be null when read here.
     */
    init {
        // Populate guilds browser
        updateState { it.copy(availableGuilds = sampleGuilds) }

        // Bind to user profile guild status
        viewModelScope.launch {
            // Each emitted profile replaces the whole guild part of the state, and collectLatest
            // drops work on an older profile once a newer one arrives.
            gameRepository.gameState.collectLatest { profile ->
                val isInGuild = !profile.guildId.isNullOrEmpty()
                // This name is used only when the profile has a guild id but no stored name.
                val currentGuildName = profile.guildName ?: "Solo Guild"
                // valueOf throws on any string that is not an exact GuildRank constant, so a
                // missing or unknown rank in the save becomes MEMBER instead of crashing the
                // collector.
                val currentRank = try {
                    GuildRank.valueOf(profile.guildRank ?: "MEMBER")
                } catch (e: Exception) {
                    GuildRank.MEMBER
                }

                // The engine starts at level 1 with zero exp and receives one exp per 100
                // contribution points, truncated toward zero: 250 points give 2.5, which becomes 2
                // exp.
                val playerGuildInfo = if (isInGuild) {
                    // Guild level and progress are derived from the player's contribution points
                    val (calculatedLevel, remainingExp) = GuildEngine.processExpGain(
                        1, 0L, (profile.guildContributionPoints / 100.0).toLong()
                    )
                    // The stored tag is shown. A save without one shows at most the first three
                    // characters of the name, uppercased: the fallback name gives "SOL".
                    GuildInfo(
                        guildId = profile.guildId!!,
                        name = currentGuildName,
                        tag = profile.guildTag ?: currentGuildName.take(3).uppercase(),
                        description = "Official guild of $currentGuildName.",
                        level = calculatedLevel,
                        exp = remainingExp,
                        maxExp = GuildEngine.calculateMaxExpForLevel(calculatedLevel),
                        memberCount = 12,
                        maxMembers = 30,
                        guildMasterName = if (currentRank == GuildRank.LEADER) "You" else "Leader",
                        guildBuffs = GuildEngine.getBuffsForLevel(calculatedLevel)
                    )
                } else {
                    // currentGuild is null whenever the player has no guild, so the screen must
                    // not read it outside the in-guild case.
                    null
                }

                // Generate mock active guild member roster if in a guild
                val rosterMembers = if (isInGuild) {
                    // Only the first row reflects the profile (its level, rank and contribution),
                    // and the other three members are the same for every guild.
                    listOf(
                        GuildMember("p1", "You", profile.playerStats.level, currentRank, profile.guildContributionPoints.toLong(), true),
                        GuildMember("p2", "AetherMaster", 85, GuildRank.LEADER, 25000L, true),
                        GuildMember("p3", "RNGesus", 72, GuildRank.OFFICER, 18000L, false),
                        GuildMember("p4", "Ironclad", 60, GuildRank.MEMBER, 8500L, true)
                    )
                } else {
                    emptyList()
                }

                // Leaving a guild forces the browser tab, while a player who is in a guild keeps
                // whatever tab is selected. For example, a player on OVERVIEW whose guild id
                // becomes empty lands on BROWSER.
                updateState {
                    it.copy(
                        isInGuild = isInGuild,
                        currentGuild = playerGuildInfo,
                        members = rosterMembers,
                        selectedTab = if (!isInGuild && it.selectedTab != GuildTab.BROWSER) GuildTab.BROWSER else it.selectedTab,
                        playerGold = profile.goldBalance,
                        playerContribution = profile.guildContributionPoints
                    )
                }
            }
        }
    }

    /**
     * Tab and form-field intents only touch state, and the rest go through the private handlers
     * below.
     */
    override fun processIntent(intent: GuildIntent) {
        when (intent) {
            is GuildIntent.SelectTab -> {
                updateState { it.copy(selectedTab = intent.tab) }
            }
            is GuildIntent.JoinGuild -> joinGuild(intent.guildId)
            is GuildIntent.CreateGuild -> createGuild(intent.name, intent.tag)
            is GuildIntent.LeaveGuild -> leaveGuild()
            is GuildIntent.ContributeGold -> contributeGold(intent.amount)
            is GuildIntent.UpdateCreateName -> updateState { it.copy(createGuildName = intent.name) }
            is GuildIntent.UpdateCreateTag -> updateState { it.copy(createGuildTag = intent.tag) }
        }
    }

    private fun joinGuild(guildId: String) {
        // An unknown id falls back to the first sample guild, and first() cannot throw because
        // sampleGuilds is never empty.
        val targetGuild = sampleGuilds.find { it.guildId == guildId } ?: sampleGuilds.first()
        // The new membership appears in state only after the repository emits an updated profile,
        // and the tab switch below happens right away.
        gameRepository.joinGuild(targetGuild.guildId, targetGuild.name, targetGuild.tag, "MEMBER")
        viewModelScope.launch {
            emitEffect(GuildEffect.ShowToast("Joined ${targetGuild.name}!"))
        }
        updateState { it.copy(selectedTab = GuildTab.OVERVIEW) }
    }

    private fun createGuild(name: String, tag: String) {
        // isBlank also rejects input made only of whitespace, and in that case the repository is
        // not called and the form fields are left as typed.
        if (name.isBlank() || tag.isBlank()) {
            viewModelScope.launch {
                emitEffect(GuildEffect.ShowToast("Guild name and tag cannot be empty!"))
            }
            return
        }
        // The id is "guild_" followed by the current epoch time in milliseconds.
        val guildId = "guild_${System.currentTimeMillis()}"
        // The creator joins as LEADER, which makes the derived panel show "You" as guild master.
        gameRepository.joinGuild(guildId, name, tag, "LEADER")
        viewModelScope.launch {
            emitEffect(GuildEffect.ShowToast("Guild $name created!"))
        }
        // The form inputs are cleared only on this success path.
        updateState { 
            it.copy(
                selectedTab = GuildTab.OVERVIEW,
                createGuildName = "",
                createGuildTag = ""
            ) 
        }
    }

    private fun leaveGuild() {
        // isInGuild and the tab forcing in the collector follow from the next profile the
        // repository emits.
        gameRepository.leaveGuild()
        viewModelScope.launch {
            emitEffect(GuildEffect.ShowToast("Left the guild."))
        }
        updateState { it.copy(selectedTab = GuildTab.BROWSER) }
    }

    private fun contributeGold(amount: Double) {
        // NaN compares false with <=, so it needs its own check, and all of these values are
        // rejected before any repository call.
        if (amount <= 0.0 || amount.isInfinite() || amount.isNaN()) {
            viewModelScope.launch {
                emitEffect(GuildEffect.ShowToast("Please enter a valid gold amount to contribute."))
            }
            return
        }
        // isInGuild here is the value written by the collector from the last profile it received.
        if (!currentState.isInGuild) {
            viewModelScope.launch {
                emitEffect(GuildEffect.ShowToast("Join or create a guild first before contributing."))
            }
            return
        }
        // The repository decides whether the balance covers the amount, and playerGold is not
        // checked here. A false result is reported as insufficient gold.
        val success = gameRepository.contributeGoldToGuild(amount)
        viewModelScope.launch {
            if (success) {
                emitEffect(GuildEffect.ShowToast("Contributed ${CombatMath.formatNumber(amount)} Gold to Guild!"))
            } else {
                emitEffect(GuildEffect.ShowToast("Insufficient Gold to contribute!"))
            }
        }
    }
}
