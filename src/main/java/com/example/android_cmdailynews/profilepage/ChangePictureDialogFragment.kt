/*
 * Shows a two-item list dialog for changing the profile picture and hands the choice to the host
 * activity through ProfileView. Taking a picture first checks the camera permission and calls
 * openCamera only when it is already granted. Picking a picture calls openAlbum directly. The host
 * reference is taken when the dialog is created and cleared on cancel or dismiss.
 */
package com.example.android_cmdailynews.profilepage

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.example.android_cmdailynews.R

/**
 * Create it through newInstance; the fragment manager restores it through the no-argument
 * constructor. If the host activity does not implement ProfileView, album and camera picks do
 * nothing beyond the permission request.
 */
class ChangePictureDialogFragment : DialogFragment() {

    private var profileView: ProfileView? = null

    /**
     * The clicked position equals ChangeType.index because the list below keeps enum order with
     * only the last entry removed.
     */
    private val changeImageListener: (dialog: DialogInterface, index: Int) -> Unit = { _, index ->

        if (index == ChangeType.TAKE_PICTURE.index) {
            clickTakePicture()
        } else if (index == ChangeType.PICK_PICTURE.index) {
            clickPickPicture()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        profileView = activity as? ProfileView
        val builder = AlertDialog.Builder(activity)
        // Removing position 2 (CROP_PICTURE.index) drops the crop entry, whose string resource 0
        // cannot be looked up, and leaves [take, pick] at positions 0 and 1.
        val selectItems = ChangeType.values().run {
            val mutableList = this.toMutableList()
            mutableList.removeAt(ChangeType.CROP_PICTURE.index)
            mutableList.map { getString(it.strResId) }.toTypedArray()
        }

        return builder
                .setTitle(R.string.textChangeHeaderImage)
                .setItems(selectItems, changeImageListener)
                .create()
    }


    override fun onCancel(dialog: DialogInterface) {
        // Cleared so that the fragment keeps no reference to the activity once the dialog is gone.
        profileView = null
        super.onCancel(dialog)
    }

    override fun onDismiss(dialog: DialogInterface) {
        profileView = null
        super.onDismiss(dialog)
    }

    private fun clickPickPicture() {
        profileView?.openAlbum()
    }

    private fun clickTakePicture() {
        val activity = this.activity ?: return
        if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // openCamera is not called on this path; the grant result goes to the activity's
            // permission callback with request code 0.
            ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), ChangeType.TAKE_PICTURE.index)
        } else {
            profileView?.openCamera()
        }
    }

    enum class ChangeType(val index: Int, val strResId: Int) {
        TAKE_PICTURE(0, R.string.textTakePicture),
        PICK_PICTURE(1, R.string.textPickPicture),
        CROP_PICTURE(2, 0)
    }

    companion object {

        fun newInstance(): ChangePictureDialogFragment {

            return ChangePictureDialogFragment()
        }
    }
}
