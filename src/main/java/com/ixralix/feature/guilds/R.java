package com.ixralix.feature.guilds;

/** R class placeholder for feature:guilds. */
public final class R {
    private R() {}
}
