package com.ixralix.feature.sidegames;

/** R class placeholder for feature:sidegames. */
public final class R {
    private R() {}
}
