/*
 * Shows the user's profile as a list with a header picture, an editable nickname row and a
 * read-only account row, and stages edits before saving them. An edit goes into a field (nickname
 * or tmpImagePath), its isChanged...Success flag turns false and the complete button appears.
 * Tapping that button sends each pending change to ProfilePresenter, whose success callbacks write
 * the value to SharePreferenceController and finish the activity once both flags are true again. A
 * new picture comes from the camera or the gallery, passes through a crop activity, and the
 * cropped file's path becomes the staged header image.
 */
package com.example.android_cmdailynews.profilepage

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.application.CustomApplication
import com.example.android_cmdailynews.commonadapter.BaseViewHolder
import com.example.android_cmdailynews.commonadapter.CommonAdapter
import com.example.android_cmdailynews.commonadapter.ViewHolderDataBaseModel
import com.example.android_cmdailynews.dataclass.HeaderItem
import com.example.android_cmdailynews.dataclass.PageItem
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.Logger
import kotlinx.android.synthetic.main.activity_profile.*
import kotlinx.android.synthetic.main.dialog_fragment_change_nickname.view.*
import java.io.File

/**
 * Implements ProfileView so the presenter can call back; the callbacks that touch views or finish
 * wrap that work in runOnUiThread, so they can be called from any thread.
 */
class ProfileActivity : AppCompatActivity(), ProfileView {

    companion object {
        private const val CROP_ACTION = "com.android.camera.action.CROP"

        /**
         * Uses the application instance as the Context, so callers need no Context of their own to
         * build this intent.
         */
        fun getIntent(): Intent {
            return Intent(CustomApplication.instance, ProfileActivity::class.java)
        }
    }

    /**
     * First used in setRecyclerView, which installs it on the list and fills it with the rows from
     * genItems.
     */
    private val commonAdapter: CommonAdapter by lazy {
        genCommonAdapter()
    }

    private val sharedPreferences: SharePreferenceController by lazy {
        SharePreferenceController.getInstance(this)
    }

    // The camera always writes the same file, so its URI holds after the activity is recreated too.
    // The authority must match the FileProvider declared for this package, or getUriForFile throws.
    private val contentUri: Uri by lazy {
        FileProvider.getUriForFile(this, packageName + ".provider",
            File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.jpg"))
    }

    // Where the crop app writes the cropped picture.
    private var croppedUri: Uri? = null

    /**
     * Header picture path shown in the list; it starts as the saved path and is replaced by a
     * cropped file's path while that picture waits to be sent.
     */
    private var tmpImagePath: String = ""

    /**
     * Set in onCreate before genItems reads it; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var nickname: String

    /**
     * True means no nickname change is pending; false marks a staged nickname that the complete
     * button will send.
     */
    private var isChangedNicknameSuccess: Boolean = true

    /**
     * Same rule as the nickname flag, for the staged header picture.
     */
    private var isChangedUserImageSuccess: Boolean = true

    private var profilePresenter: ProfilePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        // Must run before setRecyclerView, because genItems reads nickname.
        nickname = sharedPreferences.nickname
        profilePresenter = ProfilePresenter(this)

        setRecyclerView()

        setCompleteTextView()

        setCancelTextView()
    }

    /**
     * Sends only the changes that are pending, so with nothing pending a tap does nothing; with
     * both pending, both requests go out and the activity finishes only after both success
     * callbacks.
     */
    private fun setCompleteTextView() {
        complete_textView.setOnClickListener {
            if (!isChangedNicknameSuccess) {
                profilePresenter?.changeNickname(this, nickname)
                Logger.d("change", "changeNickname")
            }
            if (!isChangedUserImageSuccess) {
                profilePresenter?.changeUserImage(this, tmpImagePath)
                Logger.d("change", "changeUserImage")
            }
        }
    }

    private fun setCancelTextView() {
        cancel_textView.setOnClickListener {
            finish()
        }
    }

    private fun setRecyclerView() {
        // Loaded before genItems runs, so the header row starts with the saved picture.
        tmpImagePath = sharedPreferences.headerImagePath
        recyclerView.layoutManager = LinearLayoutManager(this)
        with(commonAdapter) {
            setCanUpdateBanner(false)
            setIsShowProgressBar(false)
            updateData(genItems())
        }
        recyclerView.adapter = commonAdapter
    }

    /**
     * Row order is fixed: header at 0, nickname at 1, account at 2; the notifyItemChanged(0) and
     * notifyItemChanged(1) calls elsewhere rely on it.
     */
    private fun genItems(): MutableList<ViewHolderDataBaseModel> {
        return mutableListOf(
            HeaderItem("", "", tmpImagePath),
            PageItem(title = getString(R.string.textName),
                showLine = false,
                detail = nickname,
                clickEvent = genEditNickNameOnClickListener()),
            PageItem(title = getString(R.string.textAccount),
                clickEvent = null,
                detail = sharedPreferences.email)
        )
    }

    private fun genEditNickNameOnClickListener(): View.OnClickListener {
        return View.OnClickListener {
            showChangeNicknameDialog()
        }
    }

    /**
     * Confirming rebuilds the list even when the text is empty; then nickname and its flag stay as
     * they were and only row 1 is refreshed.
     */
    private fun showChangeNicknameDialog() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_fragment_change_nickname, null, false)
        setAlertDialogView(view)
        AlertDialog.Builder(this)
            .setView(view)
            .setPositiveButton(R.string.textComplete) { _ , _ ->
                if (view.nickname_editText.text.toString().isNotEmpty()) {
                    nickname = view.nickname_editText.text.toString()
                    isChangedNicknameSuccess = false
                    showCompleteButton()
                }
                commonAdapter.updateData(genItems())
                commonAdapter.notifyItemChanged(1)
            }
            .setNegativeButton(R.string.textCancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun setAlertDialogView(view: View) {
        // Strips line breaks, caps the nickname at 10 characters and shows the current length
        view.nickname_editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(input: CharSequence?, start: Int, before: Int, count: Int) {
                // Setting the text here calls this watcher again with the new text. For example,
                // pasting "ab\ncd" becomes "abcd" with the cursor at the end, and the repeat call
                // then checks the length.
                if (input != null && input.contains("\n")) {
                    view.nickname_editText.text = input.replace("\n".toRegex(), "").toEditable()
                    view.nickname_editText.setSelection(view.nickname_editText.text.length)
                } else if (input!!.length > 10) {
                    view.nickname_editText.text = input.subSequence(0, 10).toString().toEditable()
                    view.nickname_editText.setSelection(10)
                }
                // The counter reads, for example, "7 / 10", and is blank when the field is empty.
                view.input_number_textView.text =
                    if (view.nickname_editText.text.toString().isNotEmpty()) {
                        "${view.nickname_editText.text.toString().length} / 10"
                    } else {
                        ""
                    }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    /**
     * Clears the pending flag and saves the name. If both changes were staged, the first callback
     * sees the other flag still false and stays open; the second one finishes.
     */
    override fun changeNicknameSuccess(changedNickname: String) {
        isChangedNicknameSuccess = true
        sharedPreferences.nickname = changedNickname
        Logger.d("change", "$isChangedNicknameSuccess, $isChangedUserImageSuccess")
        if (isChangedNicknameSuccess && isChangedUserImageSuccess) {
            runOnUiThread {
                finish()
            }
        }
    }

    /**
     * Mirrors changeNicknameSuccess for the picture; whichever callback clears the last pending
     * flag finishes the activity.
     */
    override fun changeUserImageSuccess(changedUserImagePath: String) {
        isChangedUserImageSuccess = true
        sharedPreferences.headerImagePath = changedUserImagePath
        Logger.d("change", "$isChangedNicknameSuccess, $isChangedUserImageSuccess")
        if (isChangedNicknameSuccess && isChangedUserImageSuccess) {
            runOnUiThread {
                finish()
            }
        }
    }

    /**
     * Posts the toast to the UI thread, so the presenter may call this from any thread.
     */
    override fun showFailToast() {
        runOnUiThread {
            Toast.makeText(this, R.string.textEditNicknameFail, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showCompleteButton() {
        runOnUiThread {
            complete_textView.visibility = View.VISIBLE
        }
    }

    private fun genCommonAdapter(): CommonAdapter {
        return CommonAdapter(genFactoryList())
    }

    private fun genFactoryList(): List<BaseViewHolder.Factory> {
        return ArrayList<BaseViewHolder.Factory>().apply {
            val profileImageFactory = genProfileImageFactory()
            val profilePageItemFactory = genProfilePageItemFactory()
            add(profileImageFactory)
            add(profilePageItemFactory)
        }
    }

    private fun genProfileImageFactory(): ProfileImageViewHolder.Factory {
        return ProfileImageViewHolder.Factory(null)
    }

    private fun genProfilePageItemFactory(): ProfilePageItemViewHolder.Factory {
        return ProfilePageItemViewHolder.Factory(null)
    }

    /**
     * The camera writes the photo to contentUri rather than returning it. If no app can handle the
     * intent, nothing starts and nothing happens.
     */
    override fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri)
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, ChangePictureDialogFragment.ChangeType.TAKE_PICTURE.index)
        }
    }

    /**
     * The picked image comes back as the data URI of the result intent, which onActivityResult
     * passes to crop.
     */
    override fun openAlbum() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(intent, ChangePictureDialogFragment.ChangeType.PICK_PICTURE.index)
    }

    /**
     * Only the camera request code is handled. A grant retries openCamera, and a denial or empty
     * result shows a short toast.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            ChangePictureDialogFragment.ChangeType.TAKE_PICTURE.index -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    Toast.makeText(this, "456", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Wraps a String as an Editable so it can be assigned to EditText.text.
     */
    private fun String.toEditable() = Editable.Factory.getInstance().newEditable(this)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, leaving any staged state unchanged. The lookup
        // assumes each ChangeType's index equals its position in values().
        if (resultCode == Activity.RESULT_OK) {
            when (ChangePictureDialogFragment.ChangeType.values()[requestCode]) {
                ChangePictureDialogFragment.ChangeType.TAKE_PICTURE -> {
                    // The photo is in the file behind contentUri, so that URI is cropped rather
                    // than anything from data.
                    crop(contentUri)
                }
                ChangePictureDialogFragment.ChangeType.PICK_PICTURE -> {
                    data?.data?.let {
                        crop(it)
                    }
                }
                ChangePictureDialogFragment.ChangeType.CROP_PICTURE -> {
                    // A crop app that honours return-data false gives no data, only the file.
                    (data?.data ?: croppedUri)?.let {
                        // For the file URI made in crop, path is the file system path of the
                        // cropped picture, which becomes the staged header image, and row 0 is
                        // refreshed to show it.
                        it.path?.let { path ->
                            tmpImagePath = path
                            isChangedUserImageSuccess = false
                            showCompleteButton()
                            commonAdapter.updateData(genItems())
                            commonAdapter.notifyItemChanged(0)
                        }
                    }
                }
            }
        }
    }

    /**
     * Each crop gets a new file named with the current time, so an earlier crop is not overwritten
     * and each staged picture has its own path. The URI is kept in croppedUri before launching,
     * because onActivityResult falls back to it when the result has no data.
     */
    private fun crop(image: Uri) {
        val path = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val destination = Uri.fromFile(File(path, "picture_cropped_${System.currentTimeMillis()}.jpg"))
        croppedUri = destination
        val intent = Intent(CROP_ACTION).apply {
            // Lets the crop app read the FileProvider content URI of a camera photo.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setDataAndType(image, "image/*")
            putExtra("crop", "true")
            // Asks for a 1:1 crop scaled to 180 by 180 pixels, written to destination instead of
            // being returned in the result.
            putExtra("aspectX", 1)
            putExtra("aspectY", 1)
            putExtra("outputX", 180)
            putExtra("outputY", 180)
            putExtra("scale", true)
            putExtra(MediaStore.EXTRA_OUTPUT, destination)
            putExtra("return-data", false)
        }
        startActivityForResult(intent, ChangePictureDialogFragment.ChangeType.CROP_PICTURE.index)
    }
}
