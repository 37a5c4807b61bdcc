/*
 * Reports to the notification backend that a push notification arrived on this device, as a
 * WorkManager job. doWork reads the notification fields from the input data and fetches the
 * Firebase instance token. It sends both through NotificationWeb and maps the outcome to success,
 * retry or failure.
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
 * 新增收到通知數量
 */
class AddArriveCountWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(
    appContext = context,
    params = workerParameters
), KoinComponent {

    /**
     * Resolved lazily from Koin, so a NotificationWeb binding must exist before doWork first uses
     * it.
     */
    private val notificationWeb: NotificationWeb by inject()

    override suspend fun doWork(): Result {
        // Missing numbers read as 0 and missing strings as empty text, and the report is still
        // sent with these defaults.
        val sn = inputData.getInt(ARG_SN, 0)
        val applicationId = inputData.getInt(ARG_APP_ID, 0)
        val targetType = inputData.getInt(ARG_TARGET_TYPE, 0)
        val commonTargetType = inputData.getInt(
            ARG_COMMON_TARGET_TYPE,
            0
        )
        val title = inputData.getString(ARG_TITLE) ?: ""
        val content = inputData.getString(ARG_CONTENT) ?: ""
        // Any exception from the token lookup is caught and yields null.
        val token: String? = runCatching {
            FirebaseInstanceId.getInstance().instanceId.await()
        }.getOrNull()?.token
        // Without a token nothing is sent, and failure ends the work with no retry.
        if (token.isNullOrEmpty()) {
            return Result.failure()
        }
        // runAttemptCount starts at 0, so a limit of N allows up to N + 1 calls to the service.
        return if (runAttemptCount > WORKER_MAX_RETRY_COUNT) {
            Result.failure()
        } else {
            val result = notificationWeb.addArriveCount(applicationId, sn, token, targetType, commonTargetType, title, content, 2)
            if (result.isSuccess) {
                Result.success()
            } else {
                // WorkManager reschedules the job under its backoff policy.
                Result.retry()
            }
        }
    }

    companion object {
        /**
         * 新增收到通知數量
         */
        @Deprecated(message = "使用PushNotificationLogWorkerFactory.enqueueArriveCount()代替")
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
            // url and token are not passed on.
            PushNotificationLogWorkerFactory.enqueueArriveCount(context, sn, appId, pushTargetType, commonTargetType, title, content)
        }
    }
}
