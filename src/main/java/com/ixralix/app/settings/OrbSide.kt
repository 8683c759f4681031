package com.ixralix.app.settings

/** Which side a companion orb sits on, or that it's hidden. */
enum class OrbSide { LEFT, OFF, RIGHT }
