/*
 * Draws one guild member as a full-width dark card with rounded corners. GuildMemberCard supplies
 * the Card, and the private content function lays out a row with two parts: a name, rank badge and
 * stats column on the left, and an online dot on the right. Everything shown is read from the
 * GuildMember passed in, and no state is kept between recompositions.
 */
package com.ixralix.feature.guilds.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ixralix.core.designsystem.theme.accentPurple
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.model.GuildMember
import com.ixralix.core.domain.model.GuildRank

/** One roster row: name, rank badge, level and contribution, and the online dot. */
@Composable
fun GuildMemberCard(member: GuildMember) {
    // The Card's content lambda runs in a ColumnScope, which is the receiver the private content
    // function requires.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = darkSurface),
    ) {
        GuildMemberCardContent(member)
    }
}

/**
 * The ColumnScope receiver means this function can only be called from inside a column scope, such
 * as the Card above.
 */
@Composable
private fun ColumnScope.GuildMemberCardContent(member: GuildMember) {
    // SpaceBetween pushes the text column to the start and the status dot to the end, and the 12dp
    // padding is applied inside the card edges.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = member.name,
                    color = Color.White,
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp
                )
                Spacer(modifier = Modifier.width(8.dp))

                // This when is used as a value and has no else branch, so it must cover every
                // GuildRank. Adding a rank breaks compilation until it gets a branch here. The
                // first argument of copy is alpha, so leaders and officers get a 20% tint, while
                // members get opaque dark gray.
                val rankColor = when (member.rank) {
                    GuildRank.LEADER  -> primaryGold.copy(0.2f)
                    GuildRank.OFFICER -> accentPurple.copy(0.2f)
                    GuildRank.MEMBER  -> Color.DarkGray
                }
                Surface(
                    shape = RoundedCornerShape(4.dp),
                    color = rankColor
                ) {
                    // The badge text sets no colour, so it uses the content colour provided by the
                    // surrounding Surface.
                    Text(
                        text = member.rank.displayName.uppercase(),
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                }
            }
            Spacer(modifier = Modifier.height(2.dp))
            // Both values are inserted unformatted: level 12 with a contribution of 350 reads "Lvl
            // 12 | Contributed: 350 Gold".
            Text(
                text = "Lvl ${member.level} | Contributed: ${member.weeklyContribution} Gold",
                color = textMuted,
                fontSize = 12.sp
            )
        }

        // Online status indicator
        Box(
            modifier = Modifier
                .width(8.dp)
                .height(8.dp)
                .background(
                    color = if (member.isOnline) Color.Green else Color.Gray,
                    shape = RoundedCornerShape(4.dp)
                )
        )
    }
}
