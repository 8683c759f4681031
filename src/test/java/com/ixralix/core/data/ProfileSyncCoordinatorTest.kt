/*
 * Runs ProfileSyncCoordinator against FirebaseProfileRemoteSource, with FirebaseAuth signed out
 * before each test. A device is one coordinator with its own session id, but all of a test's
 * devices share one remote source, so they see the same stored profile and session lock. The first
 * test checks that a saved profile comes back on the next hydrate. The second checks that a second
 * device is held off, can take the session over, and that the first then sees this and can no
 * longer save.
 */
package com.ixralix.core.data

import android.app.Application
import com.google.firebase.auth.FirebaseAuth
import com.ixralix.core.data.auth.FirebaseAuthManager
import com.ixralix.core.data.remote.FirebaseProfileRemoteSource
import com.ixralix.core.data.remote.FirestoreDataSource
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.session.SessionStatus
import com.ixralix.core.data.sync.ProfileSyncCoordinator
import com.ixralix.core.domain.math.InfinityValue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Cloud profile sync through the app's own remote source and the in-process Firebase stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileSyncCoordinatorTest {

    /**
     * One remote for every device in a test, so both coordinators read and write the same profile.
     */
    private val remote = FirebaseProfileRemoteSource(FirebaseAuthManager(), FirestoreDataSource())

    /**
     * The label is what another device's TakenOver status reports.
     */
    private fun device(id: String, repository: GameRepository = GameRepository()) =
        ProfileSyncCoordinator(repository, remote, sessionId = id, deviceLabel = "Device $id")

    @Before
    fun newAnonymousUser() = FirebaseAuth.getInstance().signOut()

    @Test
    fun hydrateSeedsAFreshProfileAndASaveIsReadBackByTheNextHydrate() = runBlocking {
        val repository = GameRepository()
        val first = device("a", repository)
        assertTrue(first.hydrate().isSuccess)
        assertTrue(first.isHydrated.value)
        assertEquals(SessionStatus.Active, first.sessionStatus.value)
        // Read after hydrate, which leaves a user signed in; the !! relies on that.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid

        repository.updateProfile { it.copy(goldBalance = InfinityValue.of(12_345.0)) }
        assertTrue(first.save().isSuccess)

        val reloaded = GameRepository()
        // A fresh repository with the same session id; getOrThrow must return true, meaning the
        // profile loaded.
        assertTrue(device("a", reloaded).hydrate().getOrThrow())
        assertEquals(uid, FirebaseAuth.getInstance().currentUser!!.uid)
        assertEquals(12_345.0, reloaded.gameState.value.goldBalance.toDouble(), 1e-6)
    }

    @Test
    fun aSecondDeviceIsHeldOffUntilItTakesOverAndTheFirstIsThenTakenOver() = runBlocking {
        val first = device("a")
        first.hydrate().getOrThrow()
        // The watch runs as a child of runBlocking, so it must be cancelled at the end or the test
        // never returns.
        val watch = first.startSessionWatch(this)

        val second = device("b")
        // Hydrate succeeds but returns false while device a holds the session, and leaves this
        // device unhydrated.
        assertEquals(false, second.hydrate().getOrThrow())
        assertTrue(second.sessionStatus.value is SessionStatus.HeldByOtherDevice)
        assertEquals(false, second.isHydrated.value)

        second.takeOverSession().getOrThrow()
        assertEquals(SessionStatus.Active, second.sessionStatus.value)
        assertTrue(second.isHydrated.value)

        // Waits up to five seconds for the first device's watch to see the takeover.
        val status = withTimeout(5_000) { first.sessionStatus.first { it is SessionStatus.TakenOver } }
        assertEquals(SessionStatus.TakenOver("Device b"), status)
        // A device that lost the lock refuses to write over the new holder.
        assertTrue(first.save().isFailure)
        watch.cancel()
    }
}
