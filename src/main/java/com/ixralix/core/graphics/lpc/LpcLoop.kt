package com.ixralix.core.graphics.lpc

/** How an attack tier's frames loop. */
enum class LpcLoop {
    FORWARD,
    PINGPONG;

    companion object {
        /**
         * Matching ignores case; null, empty or any other value falls back to FORWARD.
         */
        fun from(raw: String?): LpcLoop = if (raw.equals("pingpong", true)) PINGPONG else FORWARD
    }
}
