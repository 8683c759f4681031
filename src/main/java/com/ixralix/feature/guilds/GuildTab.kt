/*
 * Guild screen tabs in declared order, each carrying its display label.
 */
package com.ixralix.feature.guilds

enum class GuildTab(val displayName: String) {
    OVERVIEW("Overview"),
    MEMBERS("Members"),
    PERKS("Perks"),
    BROWSER("Browse / Create")
}
