/*
 * Sends profile edits to the server and reports the results to ProfileView. Both requests go
 * through the shared NetworkController and are tagged with TAG. Each callback casts the response
 * to its expected type. It calls the view's success method only when that cast works and isSuccess
 * is true, and calls showFailToast otherwise. cancel aborts every call with that tag and drops the
 * view, so callbacks arriving later reach no view.
 */
package com.example.android_cmdailynews.profilepage

import android.content.Context
import com.example.android_cmdailynews.basemvp.BasePresenter
import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.network.responseobject.BaseResponseObject
import com.example.android_cmdailynews.network.responseobject.ChangeNicknameResponseObject
import com.example.android_cmdailynews.network.responseobject.ChangeUserImageResponseObject
import com.example.android_cmdailynews.utils.Logger
import okhttp3.Call
import java.io.File

/**
 * profileView is a nullable var so that cancel can clear it while requests may still be in flight.
 */
class ProfilePresenter(private var profileView: ProfileView?) : BasePresenter() {

    private val networkController: NetworkController = NetworkController.instance

    fun changeNickname(context: Context, nickname: String) {
        networkController.changeNickName(TAG, context, nickname, ChangeNicknameResponseObject(), object : NetworkController.CustomCallback {
            override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {
                val changeNicknameResponseObject = baseResponseObject as? ChangeNicknameResponseObject
                Logger.d("TAG_onResponse", "${changeNicknameResponseObject?.isSuccess}, ${changeNicknameResponseObject?.nickName}")
                // A wrong response type, a failed cast or isSuccess false all end in the same fail
                // toast as a transport failure.
                if (changeNicknameResponseObject != null && changeNicknameResponseObject.isSuccess) {
                    profileView?.changeNicknameSuccess(changeNicknameResponseObject.nickName)
                } else {
                    profileView?.showFailToast()
                }
            }

            override fun onFailure(call: Call, e: Exception) {
                profileView?.showFailToast()
            }
        })
    }

    fun changeUserImage(context: Context, imagePath: String) {
        // The local path is sent as a File. On success the view receives the path returned by the
        // server, not this local one.
        networkController.changeUserImage(TAG, context, File(imagePath), ChangeUserImageResponseObject(), object : NetworkController.CustomCallback {
            override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {
                val changeUserImageResponseObject = baseResponseObject as? ChangeUserImageResponseObject
                if (changeUserImageResponseObject != null && changeUserImageResponseObject.isSuccess) {
                    profileView?.changeUserImageSuccess(changeUserImageResponseObject.imagePath)
                } else {
                    profileView?.showFailToast()
                }
            }

            override fun onFailure(call: Call, e: Exception) {
                profileView?.showFailToast()
            }
        })
    }

    override fun cancel() {
        networkController.cancelCallByTag(TAG)
        // Clearing the view turns the ?. calls in pending callbacks into no-ops and releases the
        // view reference.
        profileView = null
    }

    companion object {
        private const val TAG = "profile_presenter"
    }

}
