/*
 * Renders the account panel and its card helper. The auth user and the session status are read as
 * lifecycle-aware state. The status message, the linking flag and the reset-dialog flag live in
 * remembered local variables. The link button and the reset dialog each start work on a coroutine
 * scope tied to this composition, and both write their outcome into the shared status message,
 * which triggers recomposition. The identity card picks its content from the user (null, anonymous
 * or linked) and the device card from SessionStatus, while reset clears local data before asking
 * the sync coordinator to save.
 */
package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.app.auth.GoogleSignInResult
import com.ixralix.app.di.AppContainer
import com.ixralix.core.data.auth.GoogleLinkOutcome
import com.ixralix.core.data.session.SessionStatus
import com.ixralix.core.designsystem.theme.accentGreen
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.DiffNegative
import com.ixralix.core.designsystem.theme.forgeSurfaceDark
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import kotlinx.coroutines.launch

/**
 * Account settings and cloud save status: the signed-in identity, linking a guest save to a
 * Google account, this device's session, and a full account reset behind a confirmation.
 */
@Composable
fun AccountPanelBody(modifier: Modifier = Modifier) {
    val authManager = AppContainer.firebaseAuthManager
    // The flow is seeded with currentUser, so the first frame already shows a known user instead
    // of briefly showing null. A null value still means no user yet, which the card renders as
    // connecting.
    val user by authManager.authStateFlow.collectAsStateWithLifecycle(
        initialValue = authManager.currentUser,
    )
    // No initial value is passed, which requires sessionStatus to be a StateFlow. Its current
    // value is therefore shown on the first frame.
    val sessionStatus by AppContainer.profileSyncCoordinator.sessionStatus
        .collectAsStateWithLifecycle()
    // Captured during composition because LocalContext cannot be read inside the click lambda. The
    // Google token request below needs it.
    val context = LocalContext.current
    // This scope is cancelled when the panel leaves composition, which cancels a pending link or
    // save. The link job's finally block still runs on cancellation and clears isLinking.
    val scope = rememberCoroutineScope()
    // These values survive recomposition only, and a null statusMessage hides the message line.
    // Both the link flow and the reset flow write to statusMessage, and the last write wins.
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var isLinking by remember { mutableStateOf(false) }
    var isResetModalOpen by remember { mutableStateOf(false) }

    Column(
        modifier = modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text(
            "ACCOUNT & CLOUD SAVE",
            color = primaryGold,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )

        PanelCard {
            // The null branch must stay first because later branches call user!!. Since user is a
            // delegated state property, Kotlin cannot smart-cast it after the null check, so
            // moving that check would let !! throw.
            when {
                user == null -> {
                    Text(
                        "STATUS: CONNECTING…",
                        color = textMuted,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text(
                        "Signing in to the cloud save. Progress is held locally " +
                            "until this completes.",
                        color = textMuted,
                        fontSize = 11.sp,
                    )
                }
                user!!.isAnonymous -> {
                    Text(
                        "STATUS: GUEST SAVE",
                        color = primaryGold,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text("UID: ${user!!.uid}", color = textMuted, fontSize = 11.sp)
                    Text(
                        "Your save lives only on this install. Link a Google account " +
                            "so it survives reinstalls and follows you to a new phone.",
                        color = textMuted,
                        fontSize = 11.sp,
                    )
                }
                else -> {
                    Text(
                        "STATUS: LINKED",
                        color = accentGreen,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    Text("UID: ${user!!.uid}", color = textMuted, fontSize = 11.sp)
                    // Email is optional, so a linked account without one simply shows no Google
                    // line.
                    user!!.email?.let {
                        Text("Google: $it", color = Color.White, fontSize = 13.sp)
                    }
                    Text(
                        "This save is protected — reinstalling or switching phones " +
                            "keeps your progress.",
                        color = textMuted,
                        fontSize = 11.sp,
                    )
                }
            }
        }

        // A null user makes this comparison false, so the button appears only while the collected
        // user is anonymous. It disappears as soon as that state changes.
        if (user?.isAnonymous == true) {
            Button(
                onClick = {
                    isLinking = true
                    statusMessage = null
                    scope.launch {
                        // The try/finally guarantees isLinking is reset on every branch. That
                        // includes a thrown exception and cancellation of the scope.
                        try {
                            // This call suspends until Google sign-in ends in one of four results.
                            // Cancelled deliberately sets no message, so after the clear above the
                            // user sees nothing.
                            when (val googleResult =
                                AppContainer.googleSignInClient.requestIdToken(context)) {
                                is GoogleSignInResult.Success -> {
                                    // linkWithGoogle returns a Result, so its failures arrive
                                    // through onFailure rather than as thrown exceptions. Anything
                                    // that does throw here propagates out of the coroutine after
                                    // finally has run.
                                    authManager.linkWithGoogle(googleResult.idToken)
                                        .onSuccess { outcome ->
                                            when (outcome) {
                                                is GoogleLinkOutcome.Upgraded ->
                                                    statusMessage =
                                                        "Save linked to your Google account."
                                                is GoogleLinkOutcome.SwitchedToExistingAccount -> {
                                                    // Guest progress on this device stays
                                                    // behind; sync state is reset for the
                                                    // account that was switched to.
                                                    AppContainer.profileSyncCoordinator
                                                        .resetForNewIdentity()
                                                    // The sync coordinator is reset before the message
                                                    // is set. Reporting the switch therefore happens
                                                    // only after sync state belongs to the new account.
                                                    statusMessage =
                                                        "Signed in to your existing save — " +
                                                            "progress on this device's guest " +
                                                            "account was left behind."
                                                }
                                            }
                                        }
                                        .onFailure {
                                            // The fallback text applies only when the failure's
                                            // exception carries no message. A message such as
                                            // "network error" is shown verbatim.
                                            statusMessage =
                                                it.message ?: "Linking failed."
                                        }
                                }
                                is GoogleSignInResult.Cancelled -> {}
                                is GoogleSignInResult.Failed ->
                                    statusMessage = googleResult.cause.message
                                        ?: "Google sign-in failed."
                                is GoogleSignInResult.NotConfigured ->
                                    statusMessage =
                                        "Google sign-in isn't enabled in this build yet."
                            }
                        } finally {
                            isLinking = false
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isLinking,
                colors = ButtonDefaults.buttonColors(
                    containerColor = primaryGold,
                ),
            ) {
                // The label mirrors isLinking, which is also what disables the button while a link
                // attempt is in flight.
                Text(
                    if (isLinking) "Linking…" else "Link Google account",
                    color = Color.Black,
                    fontWeight = FontWeight.Bold,
                )
            }
        }

        statusMessage?.let {
            Text(it, color = textMuted, fontSize = 12.sp)
        }

        // This device's identity and whether it holds the account's session.
        PanelCard {
            Text("THIS DEVICE", color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            Text(
                AppContainer.deviceIdentity.label,
                color = textMuted,
                fontSize = 12.sp,
            )
            // This when is an expression without an else branch, so the compiler requires it to
            // cover every SessionStatus case. Adding a new status will fail to compile until a
            // line is added here.
            val sessionLine = when (val status = sessionStatus) {
                is SessionStatus.Active -> "Session: active — this device holds the account."
                is SessionStatus.HeldByOtherDevice ->
                    "Session: held by another device."
                is SessionStatus.TakenOver -> "Session: taken over by another device."
                SessionStatus.Unknown -> "Session: connecting…"
            }
            Text(
                sessionLine,
                color = textMuted,
                fontSize = 11.sp,
            )
        }

        // "Reset account" — gated behind a confirm dialog since there's no undo.
        Spacer(Modifier.height(10.dp))
        // This button only opens the confirmation dialog and never touches game data itself.
        Button(
            onClick = { isResetModalOpen = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = DiffNegative,
            ),
        ) {
            Text(
                "RESET ACCOUNT",
                fontWeight = FontWeight.Black,
            )
        }
    }

    // The dialog is placed after the Column rather than inside it, so it does not take part in the
    // panel's vertical arrangement. It is shown whenever the flag is true.
    if (isResetModalOpen) {
        // Dismissing by back press or an outside tap only closes the dialog, exactly like Cancel.
        Dialog(onDismissRequest = { isResetModalOpen = false }) {
            Surface(
                shape = RoundedCornerShape(8.dp),
                color = forgeSurfaceDark,
                modifier = Modifier
                    .fillMaxWidth()
                    .border(2.dp, DiffNegative, RoundedCornerShape(8.dp)),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        "RESET ENTIRE ACCOUNT?",
                        color = DiffNegative,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Black,
                    )
                    Spacer(Modifier.height(8.dp))
                    Text(
                        "Are you sure? This will permanently wipe all stage progress, " +
                            "gear, currencies, talents, and ascension perks back to a " +
                            "fresh level 1 account.",
                        color = Color.White,
                        fontSize = 11.sp,
                    )
                    Spacer(Modifier.height(16.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        Button(
                            onClick = { isResetModalOpen = false },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF33354A),
                            ),
                        ) {
                            Text("Cancel")
                        }
                        // The order of steps matters. Local game state is wiped synchronously
                        // first, then the dialog closes and an interim message appears, and only
                        // then does the cloud save run. The local reset therefore stands even if
                        // the save later fails.
                        Button(
                            onClick = {
                                AppContainer.gameRepository.resetAccountToFresh()
                                isResetModalOpen = false
                                statusMessage = "Account reset — saving fresh start…"
                                scope.launch {
                                    // save suspends and returns a Result. A failure is not
                                    // rethrown and only selects the second message below.
                                    val saveResult =
                                        AppContainer.profileSyncCoordinator.save()
                                    // Either branch replaces the interim message. If the panel
                                    // leaves composition first, the scope is cancelled and the
                                    // interim text is the last one set.
                                    statusMessage = if (saveResult.isSuccess) {
                                        "Account reset to a fresh start."
                                    } else {
                                        "Account reset locally — cloud save will retry shortly."
                                    }
                                }
                            },
                            modifier = Modifier.weight(1f),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = DiffNegative,
                            ),
                        ) {
                            Text("Reset", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps content in a rounded, bordered surface. Callers receive a ColumnScope, so their children
 * stack with 8dp spacing.
 */
@Composable
private fun PanelCard(content: @Composable ColumnScope.() -> Unit) {
    // Modifier order matters here. Clipping before background keeps the fill inside the rounded
    // corners, and padding applied last insets the content inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(darkSurface)
            .border(1.dp, darkBorder, RoundedCornerShape(8.dp))
            .padding(16.dp),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = content,
        )
    }
}
