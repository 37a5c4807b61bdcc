/*
 * Background task that reads the device's advertising id, saves it in shared preferences, sends it
 * to the server, and then calls the given callback once the id is unavailable or the upload
 * finishes.
 */
package com.example.android_cmdailynews.task

import android.content.Context
import android.os.AsyncTask

import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.network.responseobject.BaseResponseObject
import com.example.android_cmdailynews.network.responseobject.DeviceIdentificationResponseObject
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CommonCallback
import com.google.android.gms.ads.identifier.AdvertisingIdClient

import okhttp3.Call

class GetAndroidAdvertisingIdAsyncTask(private val commonCallback: CommonCallback) :
    AsyncTask<Context, String, String>() {

    companion object{
        private const val TAG = "GetAndroidAdvertisingIdAsyncTask"
    }

    // id: Android Advertising Id
    override fun doInBackground(vararg params: Context?) : String{
        val adInfo = try {
            // Play services lookup may block, so it has to run here on the AsyncTask worker
            // thread; `params[0]` must be a non-null Context.
            AdvertisingIdClient.getAdvertisingIdInfo(params[0]!!)
        } catch (e: Exception) {
            // Without Play services there is no id to store or send; the caller still goes on.
            commonCallback.action()
            return ""
        }
        val id = adInfo.id

        // The id is saved locally before the upload, so it stays stored even if the request fails.
        SharePreferenceController.getInstance(params[0]!!).androidAdvertisingId = id
        NetworkController.instance.addDeviceIdentification(TAG,
            id, DeviceIdentificationResponseObject(),
            object : NetworkController.CustomCallback{
                override fun onFailure(call: Call, e: Exception) {
                    commonCallback.action()
                }

                override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {
                    commonCallback.action()
                }
            })

        // Returns as soon as the request is handed off, without waiting for the server; the
        // callback fires later from the network callbacks.
        return id
    }
}
