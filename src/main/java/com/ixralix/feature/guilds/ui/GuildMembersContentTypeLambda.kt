/*
 * Turns a per-item content-type function into the index-based form: invoke looks up items[index]
 * and passes it on, and an out-of-range index throws.
 */
package com.ixralix.feature.guilds.ui

import com.ixralix.core.domain.model.GuildMember

class GuildMembersContentTypeLambda(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<GuildMember>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
