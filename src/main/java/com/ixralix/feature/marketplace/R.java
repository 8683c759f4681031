package com.ixralix.feature.marketplace;

/** R class placeholder for feature:marketplace. */
public final class R {
    private R() {}
}
