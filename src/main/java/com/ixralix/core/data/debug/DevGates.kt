/*
 * Holds one process-wide flag, and @Volatile makes each write visible to all threads.
 */
package com.ixralix.core.data.debug

object DevGates {
    @Volatile
    var sideGamesUnlocked: Boolean = false
}
