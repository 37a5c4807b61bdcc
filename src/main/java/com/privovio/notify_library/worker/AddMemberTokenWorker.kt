/*
 * Registers the device's current Firebase instance token with the notification service as a member
 * token, tied to the app id, guid and auth token passed as input data. doWork gathers the inputs
 * and the token first. It fails permanently if any of the strings is missing or the attempt limit
 * is passed, and otherwise sends them as a MemberApiParam. A failed call asks WorkManager to
 * retry. The deprecated companion method only forwards to PushNotificationLogWorkerFactory.
 */
package com.privovio.notify_library.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.notification.service.NotificationWeb
import com.privovio.notify_library.variable.ARG_APP_ID
import com.privovio.notify_library.variable.ARG_AUTH_TOKEN
import com.privovio.notify_library.variable.ARG_GUID
import com.privovio.notify_library.variable.WORKER_MAX_RETRY_COUNT
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.coroutines.tasks.await
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 會員token紀錄
 *
 * @constructor
 *
 * @param context Context
 * @param workerParameters WorkerParameters
 */
class AddMemberTokenWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters), KoinComponent {

    /**
     * Get notification web
     */
    private val notificationWeb by inject<NotificationWeb>()

    override suspend fun doWork(): Result {
        // A missing app id reads as 0 and is sent as is; only guid, auth token and token are
        // checked.
        //取得app id
        val appId = inputData.getInt(
            ARG_APP_ID,
            0
        )
        //取得guid
        val guid = inputData.getString(ARG_GUID)
        //取得auth token
        val authToken = inputData.getString(ARG_AUTH_TOKEN)
        // The token is fetched before the input checks, so the fetch runs even when guid or auth
        // token later fails; an exception yields null.
        val token = runCatching {
            FirebaseInstanceId.getInstance().instanceId.await()
        }.getOrNull()?.token
        //判斷guid是否正確
        if (guid.isNullOrEmpty()) {
            return Result.failure()
        }

        //判斷auth token是否正確
        if (authToken.isNullOrEmpty()) {
            return Result.failure()
        }

        //判斷token是否正確
        if (token.isNullOrEmpty()) {
            return Result.failure()
        }

        //週期請求最多1次
        if (runAttemptCount > WORKER_MAX_RETRY_COUNT) return Result.failure()

        val param = MemberApiParam(appId, guid, authToken)
        // Passes the MemberApiParam and the fetched token along with the fixed value 2, the same
        // as the guest worker.
        val result = notificationWeb.addMemberToken(param, token, 2)

        // The job succeeds only when the call's Result carries no exception. Otherwise
        // Result.retry lets WorkManager schedule another attempt, which the runAttemptCount check
        // above eventually ends.
        return if (result.exceptionOrNull() == null) {
            Result.success()
        } else Result.retry()
    }

    companion object {

        @Deprecated("使用PushNotificationLogWorkerFactory.enqueueMemberToken()代替")
        @JvmStatic
        fun enqueueNewRequest(context: Context,
                              url: String,
                              appId: Int,
                              guid: String,
                              authToken: String,
                              token: String) {
            PushNotificationLogWorkerFactory.enqueueMemberToken(context = context, appId = appId, guid = guid, authToken = authToken)
        }

    }
}
