package com.ixralix.feature.inventory;

/** R class placeholder for feature:inventory. */
public final class R {
    private R() {}
}
