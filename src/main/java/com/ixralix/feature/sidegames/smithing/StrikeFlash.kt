package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.sidegames.smithing.ForgeStrike

/** Flash shown for a strike [outcome]; [id] tells consecutive flashes with the
 *  same outcome apart. */
data class StrikeFlash(val outcome: ForgeStrike.Outcome, val id: Long)
