package com.ixralix.feature.character;

/** R class placeholder for feature:character. */
public final class R {
    private R() {}
}
