package com.example.android_cmdailynews.notify

import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.example.android_cmdailynews.waitFor
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment

/**
 * A fresh WorkManager for each test, as WorkManager.initialize makes it (single-thread executors),
 * on an in-memory database: the manifest's initializer does not run under Robolectric, and
 * initialize may be called only once per JVM. Its daemon threads are left to end with the JVM.
 */
class WorkManagerRule : ExternalResource() {
    private val executors = List(2) { Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } } }
    lateinit var workManager: WorkManagerImpl

    override fun before() {
        val config = Configuration.Builder().setExecutor(executors[0]).setTaskExecutor(executors[1]).build()
        workManager = WorkManagerImpl(RuntimeEnvironment.getApplication(), config, WorkManagerTaskExecutor(executors[1]), true)
        WorkManagerImpl.setDelegate(workManager)
    }

    override fun after() {
        WorkManagerImpl.setDelegate(null)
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
        workManager.workDatabase.workSpecDao().setPeriodStartTime(id.toString(), 0L)
        workManager.startWork(id.toString())
    }
}
