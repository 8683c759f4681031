package com.ixralix.core.domain.sidegames

/**
 * How a screen should arrange a group of activities.
 */
enum class GroupShape {
    /** Activities arranged as one sequence of deepening steps. */
    LADDER,

    /** Two or more independent tracks shown side by side. */
    PARALLEL,
}
