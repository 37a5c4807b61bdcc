/*
 * Registers the device's current Firebase instance token with the notification service as a guest
 * token for the app id in the input data, and runs as a WorkManager coroutine job. The deprecated
 * companion method only forwards to PushNotificationLogWorkerFactory to enqueue the job.
 */
package com.privovio.notify_library.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.privovio.backend2.notification.service.NotificationWeb
import com.privovio.notify_library.variable.ARG_APP_ID
import com.privovio.notify_library.variable.WORKER_MAX_RETRY_COUNT
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.tasks.await
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 訪客token紀錄
 *
 * @constructor
 *
 * @param context Context
 * @param workerParameters WorkerParameters
 */
class AddGuestTokenWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters), KoinComponent {

    /**
     * Resolved lazily from Koin on first access, so a NotificationWeb binding must be registered
     * before doWork runs.
     */
    private val notificationWeb by inject<NotificationWeb>()

    override suspend fun doWork(): Result {
        //取得app id
        val appId = inputData.getInt(
            ARG_APP_ID,
            0
        )

        //取得現在可用的token
        val token = runCatching {
            // Any exception from the fetch becomes null, and the empty check below turns that into
            // a permanent failure.
            FirebaseInstanceId.getInstance().instanceId.await()
        }.getOrNull()?.token

        if (token.isNullOrEmpty()) {
            return Result.failure()
        }

        // runAttemptCount is 0 on the first run, so at most WORKER_MAX_RETRY_COUNT plus one
        // attempts reach the web call.
        if (runAttemptCount > WORKER_MAX_RETRY_COUNT) return Result.failure()

        val result = notificationWeb.addGuestToken(appId, token, 2)

        return if (result.exceptionOrNull() == null) {
            Result.success()
        } else Result.retry()
    }

    companion object {

        @Deprecated("使用PushNotificationLogWorkerFactory.enqueueGuestToken()代替")
        @JvmStatic
        fun enqueueNewRequest(context: Context, url: String, appId: Int) {
            PushNotificationLogWorkerFactory.enqueueGuestToken(context = context, appId = appId)
        }
    }
}
