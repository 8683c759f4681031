package com.ixralix.core.data.sync

// Default time source for the profile sync coordinator.
internal val profileSyncClock: () -> Long = System::currentTimeMillis
