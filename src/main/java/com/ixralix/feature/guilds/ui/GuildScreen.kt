/*
 * Renders the guild screen from a GuildState and turns every user action into a GuildIntent.
 * GuildScreenRoot collects the view model's state and one-shot effects, then passes the state and
 * processIntent to the stateless GuildScreenContent. GuildScreenContent draws a header, a tab row
 * and a body, and the selected tab picks the body section. The sections only read state and call
 * onIntent, so every change goes through the view model and comes back as a new state. Which tabs
 * appear depends on isInGuild, and the perk list is rebuilt from GuildEngine for the current guild
 * level.
 */
package com.ixralix.feature.guilds.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.ixralix.core.designsystem.theme.accentPurple
import com.ixralix.core.designsystem.theme.darkBackground
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.engine.GuildEngine
import com.ixralix.core.domain.model.GuildBuff
import com.ixralix.core.domain.model.GuildInfo
import com.ixralix.core.domain.model.GuildMember
import com.ixralix.feature.guilds.GuildEffect
import com.ixralix.feature.guilds.GuildIntent
import com.ixralix.feature.guilds.GuildState
import com.ixralix.feature.guilds.GuildTab
import com.ixralix.feature.guilds.GuildViewModel

/**
 * Entry point for the Guild System. Orchestrates guild membership, roster, and perk tab.
 */
@Composable
fun GuildScreenRoot(
    viewModel: GuildViewModel,
    modifier: Modifier = Modifier,
    onShowToast: (String) -> Unit = {},
) {
    // The state is collected with lifecycle awareness, so collection pauses while the screen is
    // below the started state, and each new GuildState emitted by uiState triggers a recomposition
    // of everything below.
    val state by viewModel.uiState.collectAsStateWithLifecycle()

    // Only viewModel is the key, so this collector restarts only when a different view model is
    // passed. Because it is not restarted, later recompositions that pass a new onShowToast lambda
    // do not replace the one captured when the effect launched. Each ShowToast effect hands its
    // message to that callback.
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is GuildEffect.ShowToast -> onShowToast(effect.message)
            }
        }
    }

    // The method reference makes processIntent the single sink for all intents, so
    // GuildScreenContent holds no state of its own and can be driven by any GuildState.
    GuildScreenContent(
        state = state,
        onIntent = viewModel::processIntent,
        modifier = modifier,
    )
}

/**
 * Stateless layout: a header row, a 16dp gap, the tab row, another gap, then a body box weighted
 * to fill the remaining height so that each section's LazyColumn scrolls inside it rather than
 * growing the column.
 */
@Composable
fun GuildScreenContent(
    state: GuildState,
    onIntent: (GuildIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier.fillMaxSize(),
        color = darkBackground,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
        ) {
            // Header
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column {
                    Text(
                        text = "GUILD HALL",
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Bold,
                        color = primaryGold,
                    )
                    // The elvis operator sits inside the true branch. A member whose currentGuild
                    // is still null sees "In Guild", while a non-member always sees "No Guild
                    // Joined" whatever currentGuild holds.
                    Text(
                        text = if (state.isInGuild) state.currentGuild?.name ?: "In Guild" else "No Guild Joined",
                        fontSize = 14.sp,
                        color = textMuted,
                    )
                }
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = darkSurface,
                    border = BorderStroke(1.dp, darkBorder),
                ) {
                    // The gold balance is shown in the header whether or not the player is in a
                    // guild, so it stays visible on the browser tab where creating a guild is
                    // offered.
                    Text(
                        text = "Gold: ${state.playerGold.format()}",
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                        color = primaryGold,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Tab Navigation
            val availableTabs = if (state.isInGuild) GuildTab.entries else listOf(GuildTab.BROWSER)

            // A member gets every GuildTab entry in declaration order, and anyone else gets only
            // BROWSER. indexOf returns -1 when the selected tab is not in that list, for example
            // OVERVIEW after leaving a guild. coerceAtLeast(0) then turns -1 into 0, so the row
            // highlights the first tab instead of receiving a negative index.
            ScrollableTabRow(
                selectedTabIndex = availableTabs.indexOf(state.selectedTab).coerceAtLeast(0),
                containerColor = darkBackground,
                contentColor = primaryGold,
                edgePadding = 0.dp,
            ) {
                availableTabs.forEach { tab ->
                    val isSelected = state.selectedTab == tab
                    // Selection is styled by comparing against state.selectedTab, not by position.
                    // A tap only sends SelectTab, and the highlight moves once the view model
                    // publishes the new selection.
                    Tab(
                        selected = isSelected,
                        onClick = { onIntent(GuildIntent.SelectTab(tab)) },
                        text = {
                            Text(
                                text = tab.displayName,
                                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                                color = if (isSelected) primaryGold else textMuted,
                            )
                        },
                    )
                }
            }

            Spacer(Modifier.height(16.dp))

            // Body
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // The body follows state.selectedTab directly, and the when expression covers the
                // four tabs handled here.
                when (state.selectedTab) {
                    GuildTab.OVERVIEW -> GuildOverviewSection(state, onIntent)
                    GuildTab.MEMBERS -> GuildMembersSection(state.members)
                    // When there is no current guild, the perks list is computed for level 1.
                    GuildTab.PERKS -> GuildPerksSection(state.currentGuild?.level ?: 1)
                    GuildTab.BROWSER -> GuildBrowserSection(state, onIntent)
                }
            }
        }
    }
}

@Composable
private fun GuildOverviewSection(state: GuildState, onIntent: (GuildIntent) -> Unit) {
    // An overview with no current guild draws nothing, which leaves the body area empty instead of
    // failing on the guild fields below.
    val guild = state.currentGuild ?: return

    // Three fixed items spaced 12dp apart: the guild info card, the contribution card and the
    // leave button.
    LazyColumn(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Overview Card
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = darkSurface),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "[${guild.tag}] ${guild.name}",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            color = Color.White,
                        )
                        Text(
                            text = "Level ${guild.level}",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = accentPurple,
                        )
                    }

                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = guild.description,
                        fontSize = 13.sp,
                        color = textMuted,
                    )

                    Spacer(Modifier.height(12.dp))

                    // EXP Progress
                    val progress = if (guild.maxExp > 0) guild.exp.toFloat() / guild.maxExp else 0f
                    // The bar fraction is exp divided by maxExp as a float, for example 250 / 1000
                    // gives 0.25. The maxExp > 0 guard yields 0 instead of a division by zero when
                    // the maximum is zero or negative.
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text("Guild EXP", fontSize = 12.sp, color = textMuted)
                        Text("${guild.exp} / ${guild.maxExp}", fontSize = 12.sp, color = Color.White)
                    }
                    Spacer(Modifier.height(4.dp))
                    // The progress lambda returns the fraction computed above, so the bar and the
                    // "exp / maxExp" text always come from the same guild snapshot.
                    LinearProgressIndicator(
                        progress = { progress },
                        modifier = Modifier.fillMaxWidth().height(8.dp),
                        color = accentPurple,
                        trackColor = darkBorder,
                    )

                    Spacer(Modifier.height(12.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                    ) {
                        Text("Master: ${guild.guildMasterName}", fontSize = 13.sp, color = textMuted)
                        // memberCount and maxMembers are printed as raw numbers, with no capacity
                        // check on this screen.
                        Text("Members: ${guild.memberCount} / ${guild.maxMembers}", fontSize = 13.sp, color = textMuted)
                    }
                }
            }
        }

        // Contribute Gold section
        item {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = darkSurface),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Guild Contribution",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = primaryGold,
                    )
                    // playerContribution is interpolated as-is, while the header's playerGold goes
                    // through format(), so the two amounts may be shown differently.
                    Text(
                        text = "Donate gold to level up your guild and unlock powerful perks! Your Total: ${state.playerContribution} Gold",
                        modifier = Modifier.padding(vertical = 4.dp),
                        fontSize = 13.sp,
                        color = textMuted,
                    )
                    Spacer(Modifier.height(8.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        // The three buttons send fixed Double amounts of 1000.0, 10000.0 and
                        // 100000.0, and weight(1f) gives each an equal share of the row. Nothing
                        // here compares the amount with playerGold, so the handler of
                        // ContributeGold decides whether the donation goes through.
                        Button(
                            onClick = { onIntent(GuildIntent.ContributeGold(1000.0)) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = accentPurple),
                        ) {
                            Text("Send 1K")
                        }
                        Button(
                            onClick = { onIntent(GuildIntent.ContributeGold(10000.0)) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = accentPurple),
                        ) {
                            Text("Send 10K")
                        }
                        Button(
                            onClick = { onIntent(GuildIntent.ContributeGold(100000.0)) },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(containerColor = accentPurple),
                        ) {
                            Text("Send 100K")
                        }
                    }
                }
            }
        }

        // Leave guild button
        item {
            // A tap sends LeaveGuild at once. The dark red container sets it apart from the purple
            // action buttons in the rest of the screen.
            Button(
                onClick = { onIntent(GuildIntent.LeaveGuild) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF8B0000)),
            ) {
                Text("LEAVE GUILD", color = Color.White)
            }
        }
    }
}

/**
 * Members appear in the order the list gives them, keyed by position because no key is supplied,
 * and an empty list shows an empty body.
 */
@Composable
private fun GuildMembersSection(members: List<GuildMember>) {
    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(members) { member ->
            GuildMemberCard(member)
        }
    }
}

@Composable
private fun GuildPerksSection(guildLevel: Int) {
    // getBuffsForLevel is called on every recomposition of this section. Each resulting buff
    // becomes a card, and the card itself decides locked or unlocked against the same guildLevel.
    val allBuffs = GuildEngine.getBuffsForLevel(guildLevel)

    LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        items(allBuffs) { buff ->
            GuildPerkCard(buff, guildLevel)
        }
    }
}

@Composable
private fun GuildBrowserSection(
    state: GuildState,
    onIntent: (GuildIntent) -> Unit,
) {
    // Items are ordered as follows: the create form, which appears only outside a guild, then the
    // "Available Guilds" heading, then one card per entry of availableGuilds, with 16dp between
    // items.
    LazyColumn(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Create Guild Form if not in guild
        if (!state.isInGuild) {
            item {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = darkSurface),
                ) {
                    Column(modifier = Modifier.padding(16.dp)) {
                        Text(
                            text = "Create New Guild",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            color = primaryGold,
                        )
                        Spacer(Modifier.height(8.dp))

                        // This is a controlled field. Its text comes from state.createGuildName,
                        // and each edit is sent as UpdateCreateName, so the field only changes
                        // once the view model publishes the new name.
                        OutlinedTextField(
                            value = state.createGuildName,
                            onValueChange = { onIntent(GuildIntent.UpdateCreateName(it)) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Guild Name") },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedBorderColor = accentPurple,
                                unfocusedBorderColor = textMuted,
                                focusedLabelColor = accentPurple,
                                unfocusedLabelColor = textMuted,
                            ),
                        )
                        Spacer(Modifier.height(8.dp))
                        // The label states the 2-4 uppercase character rule, but the field applies
                        // no filter itself. Whatever is typed is sent through UpdateCreateTag, and
                        // the rule is left to the code handling that intent.
                        OutlinedTextField(
                            value = state.createGuildTag,
                            onValueChange = { onIntent(GuildIntent.UpdateCreateTag(it)) },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Guild Tag (2-4 uppercase chars)") },
                            colors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = Color.White,
                                unfocusedTextColor = Color.White,
                                focusedBorderColor = accentPurple,
                                unfocusedBorderColor = textMuted,
                                focusedLabelColor = accentPurple,
                                unfocusedLabelColor = textMuted,
                            ),
                        )
                        Spacer(Modifier.height(12.dp))

                        // The intent carries the name and tag from the state at the moment of the
                        // tap. The 50K cost appears only in the label, and no gold check is made
                        // here.
                        Button(
                            onClick = { onIntent(GuildIntent.CreateGuild(state.createGuildName, state.createGuildTag)) },
                            modifier = Modifier.fillMaxWidth(),
                            colors = ButtonDefaults.buttonColors(containerColor = accentPurple),
                        ) {
                            Text("CREATE GUILD (50K GOLD)")
                        }
                    }
                }
            }
        }

        item {
            Text(
                text = "Available Guilds",
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
                color = primaryGold,
            )
        }

        // Each card receives the whole state because it needs isInGuild to enable or disable its
        // join button.
        items(state.availableGuilds) { guild ->
            GuildBrowserCard(
                guild = guild,
                state = state,
                onIntent = onIntent,
            )
        }
    }
}

/** One perk: locked below its unlock level, otherwise its current multiplier. */
@Composable
private fun GuildPerkCard(buff: GuildBuff, guildLevel: Int) {
    // A buff counts as unlocked when guildLevel is at least minLevelToUnlock. For example, at
    // level 3 a buff with minimum 5 is locked and shows "Unlocks at guild level 5", while at level
    // 5 it shows its tier and multiplier.
    val unlocked = guildLevel >= buff.minLevelToUnlock
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = darkSurface),
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Text(
                text = buff.type.displayName,
                color = if (unlocked) primaryGold else textMuted,
                fontWeight = FontWeight.Bold,
                fontSize = 15.sp,
            )
            Text(text = buff.type.description, color = textMuted, fontSize = 12.sp)
            // The multiplier is formatted to two decimals, so 1.1 becomes "x1.10". String.format
            // uses the default locale, so the decimal separator can differ by device.
            Text(
                text = if (unlocked) "Tier ${buff.currentValue}: x${"%.2f".format(buff.multiplierValue)}"
                else "Unlocks at guild level ${buff.minLevelToUnlock}",
                color = if (unlocked) accentPurple else textMuted,
                fontSize = 12.sp,
            )
        }
    }
}

/** One guild to join; joining is offered only while the player is in no guild. */
@Composable
private fun GuildBrowserCard(guild: GuildInfo, state: GuildState, onIntent: (GuildIntent) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = darkSurface),
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "[${guild.tag}] ${guild.name}  Lv ${guild.level}",
                color = Color.White,
                fontWeight = FontWeight.Bold,
                fontSize = 16.sp,
            )
            Text(text = guild.description, color = textMuted, fontSize = 13.sp)
            Text(
                text = "Master: ${guild.guildMasterName} | Members: ${guild.memberCount} / ${guild.maxMembers}",
                color = textMuted,
                fontSize = 12.sp,
            )
            Spacer(Modifier.height(8.dp))
            // The join button is disabled whenever the player is already in a guild. When enabled,
            // a tap sends only guildId, and the view model resolves the rest.
            Button(
                onClick = { onIntent(GuildIntent.JoinGuild(guild.guildId)) },
                enabled = !state.isInGuild,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = accentPurple),
            ) {
                Text("JOIN ${guild.tag}")
            }
        }
    }
}
