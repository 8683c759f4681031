package com.ixralix.feature.combat;

/** R class placeholder for feature:combat. */
public final class R {
    private R() {}
}
