/*
 * Three formation slots, each carrying a short display name.
 */
package com.ixralix.feature.combat

enum class FormationPosition(
    val displayName: String,
) {
    FRONTLINE("FRONT"),
    CENTRE("CENTRE"),
    BACKLINE("BACK"),
}
