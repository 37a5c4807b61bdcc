/*
 * Base Firebase messaging service that subclasses fill in with user data and notification
 * handling. Each incoming message is parsed into a CommonNotification, an arrival-count job is
 * queued, and only then is the subclass's handler called. Each new non-blank FCM token queues
 * either a guest or a member token job, depending on the guid and auth token the subclass
 * supplies, before the subclass's dealNewToken hook runs.
 */
package com.privovio.notify_library.fcm

import com.privovio.notify_library.callback.IGetUserData
import com.privovio.notify_library.variable.CommonNotification
import com.privovio.notify_library.worker.PushNotificationLogWorkerFactory
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

abstract class CMoneyBaseMessagingService : FirebaseMessagingService() {

	abstract fun getUserData(): IGetUserData

	abstract fun dealWithCommonNotification(
		commonNotification: CommonNotification,
		remoteMessage: RemoteMessage
	)

	protected open fun dealNewToken(newToken: String) {}

	/**
	 * Final, so subclasses cannot skip the arrival logging; they react through
	 * dealWithCommonNotification, which runs after the log job is queued.
	 */
	final override fun onMessageReceived(message: RemoteMessage) {
		val commonNotification = CommonNotification(message)
		logArriveCount(commonNotification)
		dealWithCommonNotification(commonNotification, message)
	}

	/**
	 * Combines the subclass's app id with the parsed sn, target types, title and message; sn is
	 * null when the payload lacks it or it is not numeric.
	 */
	private fun logArriveCount(commonNotification: CommonNotification) {
		val data = getUserData()
		/**
		 * deal with arrive count
		 */
		PushNotificationLogWorkerFactory.enqueueArriveCount(
			applicationContext,
			commonNotification.sn,
			data.getAppId(),
			commonNotification.targetType,
			commonNotification.commonTargetType,
			commonNotification.title,
			commonNotification.message
		)
		/**
		 * end deal with arrive count
		 */
	}

	/**
	 * Final, so every token passes through the blank check and the server upload before subclasses
	 * see it through dealNewToken.
	 */
	final override fun onNewToken(newToken: String) {
		if (newToken.isBlank()) {
			return
		}
		val data = getUserData()
		val appId = data.getAppId()
		val guid = data.getGuid()
		val authToken = data.getAuthToken()
		/**
		 * update fcm token to notification server
		 */
		if (guid.isNullOrBlank() || authToken.isNullOrBlank()) {
			// Reached when either guid or auth token is blank, and the guest job receives only the
			// app id.
			PushNotificationLogWorkerFactory.enqueueGuestToken(
				context = applicationContext,
				appId = appId
			)
		} else {
			PushNotificationLogWorkerFactory.enqueueMemberToken(
				context = applicationContext,
				appId = appId,
				guid = guid,
				authToken = authToken
			)
		}
		/**
		 * end update fcm token to notification server
		 */
		dealNewToken(newToken)
	}

}
