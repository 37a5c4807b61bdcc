/*
 * Turns push-notification events into WorkManager jobs. Each public method packs its arguments
 * into input Data under the shared ARG_ keys and hands them, with the matching worker class, to
 * one private enqueue helper. That helper builds a one-time request with exponential backoff and
 * submits it through the application context. Arrival and click reports carry the same fields,
 * while the two token jobs carry only the app id, plus guid and token for members.
 */
package com.privovio.notify_library.worker

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.privovio.notify_library.variable.ARG_APP_ID
import com.privovio.notify_library.variable.ARG_AUTH_TOKEN
import com.privovio.notify_library.variable.ARG_COMMON_TARGET_TYPE
import com.privovio.notify_library.variable.ARG_CONTENT
import com.privovio.notify_library.variable.ARG_GUID
import com.privovio.notify_library.variable.ARG_SN
import com.privovio.notify_library.variable.ARG_TARGET_TYPE
import com.privovio.notify_library.variable.ARG_TITLE
import java.util.concurrent.TimeUnit

class PushNotificationLogWorkerFactory {
    companion object {
        @JvmStatic
        fun enqueueArriveCount(
            context: Context,
            sn: Int?,
            appId: Int,
            targetType: Int,
            commonTargetType: Int,
            title: String,
            content: String,
        ) {
            // A null serial number drops the report silently: nothing is enqueued and the caller
            // gets no signal.
            if (sn == null) return
            // Data.build() rejects payloads above WorkManager's serialized size limit, so a very
            // long title or content throws here instead of being truncated.
            val data = Data.Builder()
                .putInt(ARG_SN, sn)
                .putInt(ARG_APP_ID, appId)
                .putInt(ARG_TARGET_TYPE, targetType)
                .putInt(ARG_COMMON_TARGET_TYPE, commonTargetType)
                .putString(ARG_TITLE, title)
                .putString(ARG_CONTENT, content)
                .build()
            enqueue<AddArriveCountWorker>(context, data)
        }

        @JvmStatic
        fun enqueueClickedCount(
            context: Context,
            sn: Int?,
            appId: Int,
            targetType: Int,
            commonTargetType: Int,
            title: String,
            content: String,
        ) {
            if (sn == null) return

            // Same payload as the arrival report; only the worker class differs.
            val data = Data.Builder()
                .putInt(ARG_SN, sn)
                .putInt(ARG_APP_ID, appId)
                .putInt(ARG_TARGET_TYPE, targetType)
                .putInt(ARG_COMMON_TARGET_TYPE, commonTargetType)
                .putString(ARG_TITLE, title)
                .putString(ARG_CONTENT, content)
                .build()
            enqueue<AddClickCountWorker>(context, data)
        }

        @JvmStatic
        fun enqueueGuestToken(
            context: Context,
            appId: Int,
        ) {
            // Only the app id is sent, since a guest has no guid or auth token.
            val data = Data.Builder()
                .putInt(ARG_APP_ID, appId)
                .build()

            enqueue<AddGuestTokenWorker>(context, data)
        }

        @JvmStatic
        fun enqueueMemberToken(
            context: Context,
            appId: Int,
            guid: String,
            authToken: String,
        ) {
            val data = Data.Builder()
                .putInt(ARG_APP_ID, appId)
                .putString(ARG_GUID, guid)
                .putString(ARG_AUTH_TOKEN, authToken)
                .build()

            enqueue<AddMemberTokenWorker>(context, data)
        }

        /**
         * 將任務加入佇列
         */
        private inline fun <reified T : CoroutineWorker> enqueue(
            context: Context,
            data: Data,
        ) {
            // Backoff applies only when a worker asks for a retry. With EXPONENTIAL and 10
            // seconds, retries wait about 10 s, then 20 s, then 40 s, up to WorkManager's maximum
            // backoff.
            val request =
                OneTimeWorkRequest.Builder(T::class.java)
                    .setInputData(data)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
                    .build()

            // Takes the application context, so callers may pass any context, such as a service or
            // receiver, without it being held by the request.
            val workManager = WorkManager.getInstance(context.applicationContext)
            workManager.enqueue(request)
        }
    }
}
