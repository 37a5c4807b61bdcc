package com.example.android_cmdailynews.notify

import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import com.example.android_cmdailynews.waitFor
import java.util.UUID
import kotlin.concurrent.thread
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * Looks into the WorkManager that the app initialises on first use (CustomApplication is its
 * Configuration.Provider), and forgets it after the test: WorkManager keeps it in a static, which
 * outlives the test's application under Robolectric, so the next test's application initialises its
 * own. Its threads are left to end with the JVM.
 */
class WorkManagerRule : ExternalResource() {
    val workManager: WorkManagerImpl get() = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())

    override fun after() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** Ids of the work enqueued for [worker] (each request is tagged with its worker's class name). */
    fun ids(worker: Class<*>): List<UUID> = workManager.getWorkInfosByTag(worker.name).get().map { it.id }

    /** The id of the one request [enqueue] adds for [worker]. */
    fun enqueued(worker: Class<*>, enqueue: () -> Unit): UUID {
        val before = ids(worker)
        enqueue()
        return (ids(worker) - before.toSet()).single()
    }

    /** Waits until the work has finished or waits for its retry after [runs] runs. */
    fun settle(id: UUID, runs: Int = 1): WorkInfo = waitFor {
        workManager.getWorkInfoById(id).get().takeIf {
            it.state.isFinished || it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount >= runs
        }
    }

    /** Starts work waiting for its retry now instead of after its backoff (10 s, then 20 s). */
    fun rerun(id: UUID) {
        thread { workManager.workDatabase.workSpecDao().setPeriodStartTime(id.toString(), 0L) }.join() // not on the main thread
        workManager.startWork(id.toString())
    }
}
