/*
 * Three guild ranks, each carrying a label for display.
 */
package com.ixralix.core.domain.model

enum class GuildRank(val displayName: String) {
    LEADER("Guild Master"),
    OFFICER("Officer"),
    MEMBER("Member")
}
