/*
 * Lists the animations the character preview can play, each pairing a display label with a
 * lowercase animation key.
 */
package com.ixralix.feature.character

enum class CharacterPreviewAnimation(val displayName: String, val animation: String) {
    IDLE("Idle", "idle"),
    WALK("Walk", "walk"),
    RUN("Run", "run"),
    SLASH("Slash", "slash"),
    THRUST("Thrust", "thrust"),
    SPELLCAST("Spellcast", "spellcast"),
    SHOOT("Shoot", "shoot"),
    HURT("Hurt", "hurt"),
}
