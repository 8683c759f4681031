package com.ixralix.core.graphics.lpc

/** The direction a character faces; [row] is its row in an LPC sheet, as [LpcManifest] numbers them. */
enum class LpcFacing(val row: Int) {
    UP(LpcManifest.ROW_UP),
    LEFT(LpcManifest.ROW_LEFT),
    DOWN(LpcManifest.ROW_DOWN),
    RIGHT(LpcManifest.ROW_RIGHT),
}
