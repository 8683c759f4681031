/*
 * Content-type function that returns null for every item, so no item gets a content type.
 */
package com.ixralix.feature.guilds.ui

object GuildMembersNullContentType : Function1<Any?, Any?> {
    override fun invoke(it: Any?): Any? = null
}
