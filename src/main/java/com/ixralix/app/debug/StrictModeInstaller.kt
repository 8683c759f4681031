package com.ixralix.app.debug

import android.os.StrictMode

/** Installs StrictMode thread and VM policies that log every violation they detect. */
fun installStrictMode() {
    StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build())
    StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build())
}
