package com.ixralix.feature.forge;

/** R class placeholder for feature:forge. */
public final class R {
    private R() {}
}
