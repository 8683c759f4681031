package com.ixralix.core.data;

/** R class placeholder for core:data. */
public final class R {
    private R() {}
}
