/*
 * Callbacks the profile screen implements so ProfilePresenter can report results and trigger UI
 * actions.
 */
package com.example.android_cmdailynews.profilepage

import com.example.android_cmdailynews.basemvp.BaseView

interface ProfileView: BaseView {

    fun changeNicknameSuccess(changedNickname: String)

    fun changeUserImageSuccess(changedUserImagePath: String)

    fun showCompleteButton()

    fun openCamera()

    fun openAlbum()

    fun showFailToast()

}
