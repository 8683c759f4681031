package com.ixralix.core.graphics.lpc

import androidx.compose.ui.graphics.ImageBitmap

/** A prepared layer ready to paint: a sheet and its cell. */
private data class DrawableLayer(val image: ImageBitmap, val cell: LpcComposition.Cell)
