package com.ixralix.app.idle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.ixralix.core.data.idle.IdleSessionCoordinator
import com.ixralix.core.data.sync.ProfileSyncCoordinator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 포그라운드/백그라운드 전환을 [IdleSessionCoordinator]에 전달하고,
 * 포그라운드 동안 1초 주기로 능동 플레이 적립 틱을 발생시킨다.
 *
 * ### 포그라운드 복귀 ([onStart]) 시 순서
 * 1. [ProfileSyncCoordinator.awaitHydrated]로 프로필 hydrate를 기다린다.
 * 2. [IdleSessionCoordinator.onForeground] 호출.
 * 3. 실시간 적립 루프([startActiveAccrualLoop]) 시작.
 *
 * ### 백그라운드 진입 ([onStop]) 시 순서
 * 1. 포그라운드 작업과 적립 루프 중단.
 * 2. [IdleSessionCoordinator.onBackground] 호출.
 * 3. [ProfileSyncCoordinator.save]로 프로필을 저장.
 */
class IdleSessionDriver(
    private val coordinator: IdleSessionCoordinator,
    private val sync: ProfileSyncCoordinator,
    private val scope: CoroutineScope,
) : DefaultLifecycleObserver {

    private var foregroundJob: Job? = null
    private var activeAccrualJob: Job? = null

    override fun onStart(owner: LifecycleOwner) {
        // onForeground and the loop run only after hydration; a stop before then cancels both.
        foregroundJob = scope.launch {
            sync.awaitHydrated()
            coordinator.onForeground()
            startActiveAccrualLoop()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // 백그라운드 전환 시 진행 중인 포그라운드 작업과 적립 루프를 먼저 내린다.
        foregroundJob?.cancel()
        foregroundJob = null
        // Stopped before onBackground so no tick lands after the session is backgrounded.
        activeAccrualJob?.cancel()
        activeAccrualJob = null
        coordinator.onBackground()
        // The save runs in its own job, so the next onStart cannot cancel it.
        scope.launch {
            sync.save()
        }
    }

    private fun startActiveAccrualLoop() {
        // Keeps two loops from ticking at once.
        activeAccrualJob?.cancel()
        activeAccrualJob = scope.launch {
            while (isActive) {
                // The delay comes first, so the first tick is one interval after start, not
                // immediately.
                delay(ACTIVE_ACCRUAL_INTERVAL_MS)
                coordinator.tickActiveAccrual()
            }
        }
    }

    companion object {
        const val ACTIVE_ACCRUAL_INTERVAL_MS = 1000L
    }
}
