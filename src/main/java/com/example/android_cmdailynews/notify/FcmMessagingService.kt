/*
 * Handles each push message passed in by the base messaging service. It makes sure the
 * notification channel exists, picks a launch intent from the message data, then posts a
 * notification that opens that intent when tapped. A commonTargetType of "4" opens
 * WebViewActivity, a commonTargetType of "3" also shows an alert dialog, and a targetType of "1"
 * forwards its parameter to StartLogoActivity. Any other type, or no type, keeps the
 * StartLogoActivity default.
 */
package com.example.android_cmdailynews.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.privovio.notify_library.callback.IGetUserData
import com.privovio.notify_library.fcm.CMoneyBaseMessagingService
import com.privovio.notify_library.variable.CommonNotification
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.startpage.StartLogoActivity
import com.example.android_cmdailynews.utils.CoHandler
import com.example.android_cmdailynews.utils.CommonCallback
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject

class FcmMessagingService : CMoneyBaseMessagingService() {

    companion object {
        private const val CHANNEL_ID = "channel"

        private const val WEB_URL = "webUrl"
        // 要儲存進去的key
        private const val IS_FROM_NOTIFY_KEY = "isFromNotify"
        // webView的url key
        private const val LINK_URL_KEY = "URL"
        private const val NOTE_ID_KEY = "noteId"
        private const val TARGET_TYPE = "targetType"
        private const val TARGET_1 = "1"
        private const val COMMON_TARGET_TYPE = "commonTargetType"
        private const val COMMON_TARGET_3 = "3"
        private const val COMMON_TARGET_4 = "4"
        private const val COMMON_PARAMETER = "commonParameter"
        private const val PARAMETER = "parameter"
    }

    override fun dealWithCommonNotification(
        commonNotification: CommonNotification,
        remoteMessage: RemoteMessage
    ) {
        // Runs before any notification is built so that the channel exists on Android 8 and later;
        // creating it again with the same ID only refreshes its name and description.
        setChannel()
        val commonTargetType = remoteMessage.data[COMMON_TARGET_TYPE]
        val targetType = remoteMessage.data[TARGET_TYPE]
        Logger.d("FcmMessagingService",remoteMessage.data.toString())
        // A message opens the app unless its type names another screen.
        val intent = Intent(this, StartLogoActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        //普通通知  action是普通通知的type
        if(commonTargetType != null){
            // A missing commonParameter becomes an empty object; type "3" never reads it, but type
            // "4" needs webUrl in it because getString throws when the key is absent.
            val jsonObject = JSONObject(remoteMessage.data[COMMON_PARAMETER] ?: "{}")
            if(commonTargetType == COMMON_TARGET_4){
                val url = jsonObject.getString(WEB_URL)
                intent.setClass(this,WebViewActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                val bundle = Bundle().apply {
                    putString(LINK_URL_KEY,url)
                    putBoolean(IS_FROM_NOTIFY_KEY,true)
                }
                // Extras carry the page under "URL" and isFromNotify=true for WebViewActivity to
                // read.
                intent.putExtras(bundle)
            }
            else if(commonTargetType == COMMON_TARGET_3){
                // Type "3" leaves the intent at its StartLogoActivity default; the dialog is shown
                // through a callback posted to CoHandler, and the notification is still posted
                // below.
                CoHandler.instance.post(object:CommonCallback{
                    override fun action() {
                        val dialog = AlertDialog.Builder(ContextThemeWrapper(applicationContext, R.style.AppTheme))
                            .setTitle("title")
                            .setMessage("test")
                            .create()
                        dialog.window?.apply {
                            this.setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG)
                        }
                        dialog.show()
                    }
                })
            }
        }
        //進入點通知 action是targetType
        else if(targetType != null){
            if(targetType == TARGET_1){
                // Without a parameter the method returns here, so no notification is posted for
                // this message.
                val parameter = remoteMessage.data[PARAMETER] ?: return
                val jsonObject = JSONObject(parameter)
                // noteId is read only for logging; a parameter that is not JSON, or that lacks a
                // numeric noteId, throws here before any notification is shown.
                val noteId = jsonObject.getLong(NOTE_ID_KEY)
                Logger.d("FcmMessagingService",noteId.toString())
                intent.setClass(this,StartLogoActivity::class.java)
                // The raw parameter string, not the parsed object, travels as an extra alongside
                // targetType.
                intent.putExtra(TARGET_TYPE,targetType)
                intent.putExtra(PARAMETER,parameter)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
        setNotifyStyle(remoteMessage,intent)
    }

    private fun setNotifyStyle(message:RemoteMessage,intent:Intent){
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the pending intent for the same activity
        // and gives it the newest extras.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val builder = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.notification_icon)
            .setContentTitle(message.notification?.title ?: "")
            .setContentText(message.notification?.body ?: "")
            .setChannelId(CHANNEL_ID)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        // The notification ID is fixed at 0, so each new message replaces the one already shown
        // instead of stacking.
        NotificationManagerCompat.from(applicationContext)
            .notify(0, builder.build())
    }

    private fun setChannel(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val description = getString(R.string.channel_description)

            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT).apply {
                this.description = description
            }

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Each getter reads CustomConfig or the stored preferences at the time it is called, so a
     * token saved after the service starts is still picked up.
     */
    override fun getUserData(): IGetUserData {
        return object : IGetUserData {
            override fun getAppId(): Int {
                return CustomConfig.instance.appId
            }

            override fun getAuthToken(): String {
                return SharePreferenceController.getInstance(this@FcmMessagingService).authToken
            }

            override fun getGuid(): String {
                return SharePreferenceController.getInstance(this@FcmMessagingService).memberGuid
            }
        }
    }
}
