/*
 * Builds the app's shared objects on first use and hands them to every ViewModel through one
 * factory. A single GameRepository holds game state for all consumers. ProfileSyncCoordinator
 * links that repository to a remote profile source, which combines the auth manager and the
 * Firestore source, and tags it with this install's session id and label. Its session status is
 * mapped into a lockout flow that gates the roster, cooking and several side-game ViewModels.
 * Every path through deviceIdentity or the preferences needs appContext, so initialize has to run
 * before the first of these is read.
 */
package com.ixralix.app.di

import android.content.Context

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory

import com.ixralix.app.auth.GoogleSignInClient
import com.ixralix.app.session.DeviceIdentity
import com.ixralix.app.settings.OrbMenuPreferences
import com.ixralix.app.settings.ThemePreferences
import com.ixralix.core.data.auth.FirebaseAuthManager
import com.ixralix.core.data.boost.SpeedBoostManager
import com.ixralix.core.data.idle.IdleSessionCoordinator
import com.ixralix.core.data.remote.FirebaseProfileRemoteSource
import com.ixralix.core.data.remote.FirestoreDataSource
import com.ixralix.core.data.remote.ProfileRemoteSource
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.session.SessionStatus
import com.ixralix.core.data.sidegames.PendingWorkRegistry
import com.ixralix.core.data.sync.ProfileSyncCoordinator
import com.ixralix.feature.character.CharacterViewModel
import com.ixralix.feature.character.RosterSync
import com.ixralix.feature.character.RosterViewModel
import com.ixralix.feature.combat.CombatViewModel
import com.ixralix.feature.combat.TutorialMemory
import com.ixralix.feature.forge.ForgeViewModel
import com.ixralix.feature.guilds.GuildViewModel
import com.ixralix.feature.inventory.InventoryViewModel
import com.ixralix.feature.marketplace.MarketplaceViewModel
import com.ixralix.feature.sidegames.SideGamesViewModel
import com.ixralix.feature.sidegames.cooking.CookingLarder
import com.ixralix.feature.sidegames.cooking.CookingViewModel
import com.ixralix.feature.sidegames.cooking.SessionCookingLarder
import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel
import com.ixralix.feature.sidegames.fishing.FishingViewModel
import com.ixralix.feature.sidegames.running.RunningViewModel
import com.ixralix.feature.sidegames.smithing.SmithingViewModel
import com.ixralix.feature.sidegames.zones.ZoneViewModel
import com.ixralix.feature.talents.TalentTreeViewModel
import com.ixralix.feature.talents.TalentsViewModel

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Process-wide composition root: lazily created singletons and the
 * [ViewModelProvider.Factory] that wires them into every ViewModel.
 *
 * [initialize] must run before any context-backed dependency is first read.
 */
object AppContainer {
    /**
     * Reading this before initialize throws UninitializedPropertyAccessException. Each
     * context-backed lazy below reads it on first access, including indirect access through
     * profileSyncCoordinator.
     */
    private lateinit var appContext: Context

    /**
     * One instance serves every ViewModel, coordinator and seam in this object, so all of them
     * read and write the same state.
     */
    val gameRepository: GameRepository by lazy { GameRepository() }

    // Session id and label of this install; the same instance feeds `profileSyncCoordinator` below.
    val deviceIdentity: DeviceIdentity by lazy { DeviceIdentity(appContext) }

    /**
     * Only CombatViewModel receives this manager here.
     */
    val speedBoostManager: SpeedBoostManager by lazy { SpeedBoostManager() }

    // Device-only orb-menu settings.
    val orbMenuPreferences: OrbMenuPreferences by lazy { OrbMenuPreferences(appContext) }

    val themePreferences: ThemePreferences by lazy { ThemePreferences(appContext) }

    val googleSignInClient: GoogleSignInClient by lazy { GoogleSignInClient(appContext) }

    // Shared by `profileRemoteSource` below.
    val firebaseAuthManager: FirebaseAuthManager by lazy { FirebaseAuthManager() }

    val firestoreDataSource: FirestoreDataSource by lazy { FirestoreDataSource() }

    /**
     * Reading this creates firebaseAuthManager and firestoreDataSource if they do not exist yet.
     */
    val profileRemoteSource: ProfileRemoteSource by lazy {
        FirebaseProfileRemoteSource(firebaseAuthManager, firestoreDataSource)
    }

    // Session id and label both come from the one shared `deviceIdentity` instance above.
    val profileSyncCoordinator: ProfileSyncCoordinator by lazy {
        // Although the coordinator takes no Context, building it reads deviceIdentity. That means
        // its first use, and the first use of idleSessionCoordinator, rosterSync or cookingLarder,
        // still requires initialize to have run.
        ProfileSyncCoordinator(
            repository = gameRepository,
            remote = profileRemoteSource,
            sessionId = deviceIdentity.sessionId,
            deviceLabel = deviceIdentity.label,
        )
    }

    // Idle settlement loads the selected character through `profileSyncCoordinator`.
    val idleSessionCoordinator: IdleSessionCoordinator by lazy {
        // The lambda reads profileSyncCoordinator only when it is invoked, so building
        // IdleSessionCoordinator does not create the coordinator yet.
        IdleSessionCoordinator(
            repo = gameRepository,
            // Projects the load Result onto the Boolean the coordinator expects.
            loadCharacter = { id -> profileSyncCoordinator.loadCharacterIntoCache(id).isSuccess },
        )
    }

    // Once-per-user tutorial memory, read from and written back into `gameRepository`.
    private val tutorialMemory: TutorialMemory by lazy {
        // Claims only go one way. Assigning false does nothing, so nothing here ever clears the
        // flag.
        object : TutorialMemory {
            override var hasClaimedHealBubble: Boolean
                get() = gameRepository.gameState.value.hasClaimedHealBubble
                set(value) {
                    if (value) gameRepository.markHealBubbleClaimed()
                }

            /**
             * The getter reads the current snapshot on each access, and toSet collapses duplicate
             * notes. The setter never removes anything: if "a" is already seen and the caller
             * assigns setOf("b"), only markUnlockNoteSeen("b") is called and nothing is done for
             * "a".
             */
            override var seenUnlocks: Set<String>
                get() = gameRepository.gameState.value.seenUnlockNotes.toSet()
                set(value) {
                    for (note in value) gameRepository.markUnlockNoteSeen(note)
                }
        }
    }

    // Roster seam shared by every gated ViewModel below, backed by `profileSyncCoordinator`.
    private val rosterSync: RosterSync by lazy {
        object : RosterSync {
            // Locked out while another device holds the session or has taken it over.
            override val isLockedOut: Flow<Boolean> = profileSyncCoordinator.sessionStatus.map { status ->
                status is SessionStatus.HeldByOtherDevice || status is SessionStatus.TakenOver
            }

            /**
             * Unlike isLockedOut, this getter reads the coordinator's flow on each access.
             */
            override val isHydrated: Flow<Boolean>
                get() = profileSyncCoordinator.isHydrated

            /**
             * Flushing the roster is simply a profile save, and its Result is returned unchanged.
             */
            override suspend fun flush(): Result<Unit> = profileSyncCoordinator.save()

            override suspend fun loadCharacter(id: String): Result<Unit> =
                profileSyncCoordinator.loadCharacterIntoCache(id)
        }
    }

    /**
     * The same registry goes to the SideGames, Running and Cooking ViewModels.
     */
    val pendingWorkRegistry: PendingWorkRegistry by lazy { PendingWorkRegistry() }

    // Larder seam for cooking, gated by the same lockout as `rosterSync`.
    private val cookingLarder: CookingLarder by lazy {
        // Reading cookingLarder builds rosterSync, and with it profileSyncCoordinator.
        SessionCookingLarder(gameRepository, rosterSync.isLockedOut)
    }

    /**
     * The factory is built eagerly when AppContainer is initialized. The initializer lambdas run
     * only when a ViewModel is requested, so the lazy dependencies are resolved at that point.
     * Entries are matched by ViewModel class.
     */
    val viewModelFactory: ViewModelProvider.Factory = viewModelFactory {
        initializer {
            // This is the only ViewModel that receives tutorialMemory and speedBoostManager.
            CombatViewModel(
                gameRepository = gameRepository,
                tutorialMemory = tutorialMemory,
                speedBoostManager = speedBoostManager,
            )
        }
        initializer { InventoryViewModel(gameRepository) }
        initializer { ForgeViewModel(gameRepository) }
        initializer { CharacterViewModel(gameRepository) }
        // RosterViewModel gets the full seam: lockout, hydration, flush and character loading.
        initializer { RosterViewModel(gameRepository, rosterSync) }
        initializer { TalentsViewModel(gameRepository) }
        initializer { TalentTreeViewModel(gameRepository) }
        initializer { GuildViewModel(gameRepository) }
        initializer { MarketplaceViewModel(gameRepository) }
        // SideGamesViewModel gets the registry but no lockout flow.
        initializer { SideGamesViewModel(gameRepository, pendingWorkRegistry) }
        initializer {
            // This ViewModel and the Fishing, Expedition, Smithing and Zone ones all receive the
            // same shared lockout Flow from rosterSync.
            RunningViewModel(
                gameRepository = gameRepository,
                isLockedOut = rosterSync.isLockedOut,
                pendingWorkRegistry = pendingWorkRegistry,
            )
        }
        initializer {
            FishingViewModel(
                gameRepository = gameRepository,
                isLockedOut = rosterSync.isLockedOut,
            )
        }
        initializer {
            ExpeditionViewModel(
                gameRepository = gameRepository,
                isLockedOut = rosterSync.isLockedOut,
            )
        }
        // Cooking reaches the repository only through the larder, which carries the lockout
        // itself.
        initializer { CookingViewModel(cookingLarder, pendingWorkRegistry) }
        initializer {
            SmithingViewModel(
                gameRepository = gameRepository,
                isLockedOut = rosterSync.isLockedOut,
            )
        }
        initializer {
            ZoneViewModel(
                gameRepository = gameRepository,
                isLockedOut = rosterSync.isLockedOut,
            )
        }
    }

    /**
     * Stores the application context used by the context-backed dependencies.
     */
    fun initialize(context: Context) {
        // Calling this again replaces the stored context, but lazies that are already built keep
        // the context they were created with.
        appContext = context.applicationContext
    }
}
