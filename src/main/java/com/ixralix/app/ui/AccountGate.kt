package com.ixralix.app.ui

import android.app.Activity
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.app.di.AppContainer
import com.ixralix.core.data.session.SessionStatus
import kotlinx.coroutines.launch

/**
 * Shows [content] and, on top of it, a blocking dialog whenever the session is held by or has been
 * taken over by another device.
 */
@Composable
fun AccountGate(modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    val sync = AppContainer.profileSyncCoordinator
    val status by sync.sessionStatus.collectAsStateWithLifecycle()
    // This scope is cancelled when AccountGate leaves composition, which also cancels a
    // takeOverSession call still running.
    val scope = rememberCoroutineScope()
    Box(modifier = modifier.fillMaxSize()) {
        // Content is composed first so a dialog below overlays it; the screen keeps composing
        // underneath.
        content()
        // Copying status into a local val lets each branch smart-cast to read deviceLabel, which
        // the delegated property cannot do.
        when (val current = status) {
            is SessionStatus.HeldByOtherDevice -> TakeOverDialog(
                deviceLabel = current.deviceLabel,
                onContinueHere = { scope.launch { sync.takeOverSession() } },
            )
            is SessionStatus.TakenOver -> TakenOverDialog(deviceLabel = current.deviceLabel)
            SessionStatus.Active, SessionStatus.Unknown -> Unit
        }
    }
}

/** Another device holds the session; the player may take it over from here. */
@Composable
private fun TakeOverDialog(deviceLabel: String, onContinueHere: () -> Unit) {
    // The empty dismiss handler ignores back presses and outside taps, so the dialog stays until
    // the status changes.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            TextButton(onClick = onContinueHere) { Text("Continue here") }
        },
        title = { Text("Already playing on $deviceLabel") },
        text = {
            Text(
                "Min-Maxxed can only run on one device at a time so your progress can't be overwritten. " +
                    "Continue here and $deviceLabel will stop.",
            )
        },
    )
}

/** The session was taken over by another device; the only move is to close the app. */
@Composable
private fun TakenOverDialog(deviceLabel: String) {
    val context = LocalContext.current
    // Not dismissible either; the exit button is the only way out.
    AlertDialog(
        onDismissRequest = {},
        confirmButton = {
            // Closes the hosting activity, if there is one.
            TextButton(onClick = { (context as? Activity)?.finish() }) { Text("Exit Min-Maxxed") }
        },
        title = { Text("Now playing on $deviceLabel") },
        text = {
            Text(
                "This account was opened on $deviceLabel, so it's no longer active here. " +
                    "Your progress is saved. Reopen Min-Maxxed to play on this device again.",
            )
        },
    )
}
