package com.ixralix.feature.talents;

/** R class placeholder for feature:talents. */
public final class R {
    private R() {}
}
