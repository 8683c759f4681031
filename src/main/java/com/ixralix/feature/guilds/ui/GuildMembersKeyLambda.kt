/*
 * Maps an index to key(items[index]), so items must line up with the indices the caller passes in.
 */
package com.ixralix.feature.guilds.ui

import com.ixralix.core.domain.model.GuildMember

class GuildMembersKeyLambda(
    private val key: Function1<Any?, Any?>,
    private val items: List<GuildMember>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
