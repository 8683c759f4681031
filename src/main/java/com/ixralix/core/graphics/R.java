package com.ixralix.core.graphics;

/** R class placeholder for core:graphics. */
public final class R {
    private R() {}
}
