/*
 * Reports to the notification backend that the user clicked a push notification, as a WorkManager
 * job. doWork takes the notification fields from the input data, looks up the Firebase instance
 * token and calls addClickCount. It turns the result into success, retry or failure, and the
 * deprecated companion method only delegates to PushNotificationLogWorkerFactory.
 */
package com.privovio.notify_library.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.privovio.backend2.notification.service.NotificationWeb
import com.privovio.notify_library.variable.ARG_APP_ID
import com.privovio.notify_library.variable.ARG_COMMON_TARGET_TYPE
import com.privovio.notify_library.variable.ARG_CONTENT
import com.privovio.notify_library.variable.ARG_SN
import com.privovio.notify_library.variable.ARG_TARGET_TYPE
import com.privovio.notify_library.variable.ARG_TITLE
import com.privovio.notify_library.variable.WORKER_MAX_RETRY_COUNT
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.tasks.await
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 點擊推播數新增
 */
class AddClickCountWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(
    appContext = context,
    params = workerParameters
), KoinComponent {
    /**
     * Injected lazily by Koin on first use in doWork.
     */
    private val notificationWeb: NotificationWeb by inject()

    override suspend fun doWork(): Result {
        // Absent keys fall back to 0 or empty text rather than failing the work.
        val sn = inputData.getInt(ARG_SN, 0)
        val applicationId = inputData.getInt(ARG_APP_ID, 0)
        val targetType = inputData.getInt(ARG_TARGET_TYPE, 0)
        val commonTargetType = inputData.getInt(
            ARG_COMMON_TARGET_TYPE,
            0
        )
        val title = inputData.getString(ARG_TITLE) ?: ""
        val content = inputData.getString(ARG_CONTENT) ?: ""
        // A failed or throwing token task becomes null instead of crashing the worker.
        val token: String? = runCatching {
            FirebaseInstanceId.getInstance().instanceId.await()
        }.getOrNull()?.token
        // A missing token counts as permanent, so the work fails at once instead of being retried.
        if (token.isNullOrEmpty()) {
            return Result.failure()
        }
        // The token is fetched before this check, so even an over-limit attempt still queries
        // Firebase.
        return if (runAttemptCount > WORKER_MAX_RETRY_COUNT) {
            Result.failure()
        } else {
            // The service receives the application id ahead of sn, the reverse of the enqueue
            // order.
            val result = notificationWeb.addClickCount(applicationId, sn, token, targetType, commonTargetType, title, content, 2)
            if (result.isSuccess) {
                Result.success()
            } else {
                Result.retry()
            }
        }
    }

    companion object {
        /**
         * 點擊推播數新增
         */
        @Deprecated("使用PushNotificationLogWorkerFactory.enqueueClickedCount()代替")
        @JvmStatic
        fun enqueueNewRequest(
            context: Context,
            url: String,
            sn: Int,
            token: String,
            appId: Int,
            pushTargetType: Int,
            commonTargetType: Int,
            title: String,
            content: String
        ) {
            // Only the notification fields are forwarded, and url and token go unused.
            PushNotificationLogWorkerFactory.enqueueClickedCount(context, sn, appId, pushTargetType, commonTargetType, title, content)
        }
    }
}
