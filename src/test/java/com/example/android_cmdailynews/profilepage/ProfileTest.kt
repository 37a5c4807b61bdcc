/*
 * Robolectric tests of the profile page covering nickname editing, picture choice, upload,
 * recreation and failure. The nickname is edited in its dialog, and a picture is chosen by camera
 * or album and then cropped. Both changes are uploaded to the mock server when the complete view
 * is clicked. Each test seeds the stored profile, opens ProfileActivity and drives its rows by
 * position: row 0 is the picture, row 1 the nickname and row 2 the e-mail. Activity results are
 * fed back through the activity's shadow, and the main looper is idled after each step that posts
 * work.
 */
package com.example.android_cmdailynews.profilepage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import android.os.Looper
import android.content.DialogInterface
import android.widget.EditText
import android.widget.TextView
import android.view.View
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.waitFor
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    @get:Rule
    val rule = MockServerRule()

    // FileProvider caches its roots statically, and each Robolectric test has other folders
    @Before
    fun forgetFileProviderRoots() = FileProvider::class.java.getDeclaredField("sCache").run {
        // sCache is private, so reflection is needed; clearing the map makes the next lookup build
        // roots from this test's folders.
        isAccessible = true
        (get(null) as HashMap<*, *>).clear()
    }

    private val prefs get() = SharePreferenceController.getInstance(RuntimeEnvironment.getApplication())

    /**
     * Seeds nickname and e-mail before building, so the rows show them from the start;
     * headerImagePath keeps whatever the test set before.
     */
    private fun open(): ProfileActivity {
        prefs.nickname = "Amy"
        prefs.email = "amy@example.com"
        return Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
    }

    private fun row(activity: ProfileActivity, position: Int) =
        activity.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(position)

    /**
     * Row 1 opens the nickname dialog. The text is typed, but pressing the positive button is left
     * to the caller.
     */
    private fun editNickname(activity: ProfileActivity, text: String): AlertDialog {
        row(activity, 1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.nickname_editText).setText(text)
        return dialog
    }

    @Test
    fun newNicknameIsSentSavedAndClosesTheProfile() {
        rule.server.enqueue(MockResponse().setBody("{\"IsSuccess\":true,\"NickName\":\"Bea\"}"))
        val activity = open()
        // Each row shows its value in a view with the id version_textView.
        assertEquals("Amy", row(activity, 1).findViewById<TextView>(R.id.version_textView).text.toString())
        assertEquals("amy@example.com", row(activity, 2).findViewById<TextView>(R.id.version_textView).text.toString())
        // After idling, the new name shows in row 1 and the complete view appears; the upload and
        // saving wait for that view's click.
        editNickname(activity, "Bea").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Bea", row(activity, 1).findViewById<TextView>(R.id.version_textView).text.toString())
        val complete = activity.findViewById<View>(R.id.complete_textView)
        assertEquals(View.VISIBLE, complete.visibility)
        complete.performClick()
        // The activity finishes after the upload; the block yields null until then.
        waitFor { activity.isFinishing.takeIf { it } }
        assertEquals("Bea", prefs.nickname)
        val body = rule.takeCall().body.readUtf8()
        // The nickname is sent as form fields next to the action name, and the message shows the
        // body on failure.
        assertTrue(body, body.contains("action=changenickname") && body.contains("nickname=Bea"))
    }

    @Test
    fun nicknameDialogDropsLineBreaksKeepsTenCharactersAndCounts() {
        val activity = open()
        val dialog = editNickname(activity, "ab\ncd")
        val edit = dialog.findViewById<EditText>(R.id.nickname_editText)
        val counter = dialog.findViewById<TextView>(R.id.input_number_textView)
        // Line breaks are removed as typed, and the counter shows the length over the 10-character
        // limit.
        assertEquals(listOf("abcd", "4 / 10"), listOf(edit.text.toString(), counter.text.toString()))
        edit.setText("123456789012")
        // Twelve characters are cut to the first ten.
        assertEquals(listOf("1234567890", "10 / 10"), listOf(edit.text.toString(), counter.text.toString()))
        edit.setText("")
        // An empty field blanks the counter instead of showing 0 / 10.
        assertEquals("", counter.text.toString())
        // an empty entry changes nothing
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.complete_textView).visibility)
        assertEquals("Amy", row(activity, 1).findViewById<TextView>(R.id.version_textView).text.toString())
    }

    /**
     * Clicks row 0's change-picture view, then one item of the dialog it shows. The tests use item
     * 0 to take a photo and item 1 to pick from the album.
     */
    private fun choosePicture(activity: ProfileActivity, item: Int) {
        row(activity, 0).findViewById<View>(R.id.change_picture_imageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Answers the crop request with a cropped file (and its URI as data, unless not [withData]) and returns it. */
    private fun cropped(activity: ProfileActivity, source: Uri, withData: Boolean = true): File {
        // The crop request must target the given source. Its EXTRA_OUTPUT names the file a crop
        // app would write, so the test creates the folders and writes three bytes there.
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.android.camera.action.CROP", crop.intent.action)
        assertEquals(source, crop.intent.data)
        val file = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        file.parentFile!!.mkdirs()
        file.writeBytes(byteArrayOf(1, 2, 3))
        // Without data the result intent is null, as when a crop app only writes the output file.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, if (withData) Intent().setData(Uri.fromFile(file)) else null)
        shadowOf(Looper.getMainLooper()).idle()
        return file
    }

    /**
     * Registers an activity for ACTION_IMAGE_CAPTURE so that a camera intent resolves.
     */
    private fun registerCamera() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" }
        })

    @Test
    fun takenPictureAsksForTheCameraThenIsCroppedUploadedAndSaved() {
        rule.server.enqueue(MockResponse().setBody("{\"IsSuccess\":true,\"NewImagePath\":\"http://img.example/new.jpg\"}"))
        registerCamera()
        val activity = open()
        choosePicture(activity, 0)
        // Without the permission, the page first requests CAMERA; Robolectric records the request
        // and also shows it as a permission-request activity start.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivityForResult.intent.action)
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The grant is made in the shadow and the result is delivered by hand, after which the
        // camera intent is started.
        activity.onRequestPermissionsResult(0, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        val photo = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The photo goes to a FileProvider URI under the app's provider authority.
        assertEquals("com.example.android_cmdailynews.provider", photo.authority)
        // The camera's result carries no data, so the page crops the output URI it passed.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val file = cropped(activity, photo, withData = false) // the crop app only writes the file

        val complete = activity.findViewById<View>(R.id.complete_textView)
        assertEquals(View.VISIBLE, complete.visibility)
        complete.performClick()
        waitFor { activity.isFinishing.takeIf { it } }
        // The stored picture becomes the NewImagePath from the reply.
        assertEquals("http://img.example/new.jpg", prefs.headerImagePath)
        val request = rule.takeCall()
        assertTrue(request.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
        val body = request.body.readUtf8()
        // The picture is sent as multipart form data under the cropped file's name.
        assertTrue(body.contains("changeuserimage") && body.contains("filename=\"${file.name}\""))
    }

    @Test
    fun thePictureDialogAndTheCamerasAnswerOutliveRecreation() {
        registerCamera()
        prefs.nickname = "Amy"
        val controller = Robolectric.buildActivity(ProfileActivity::class.java).setup()
        row(controller.get(), 0).findViewById<View>(R.id.change_picture_imageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // recreate() destroys and rebuilds the activity, and the fragment manager restores the
        // open picture dialog.
        controller.recreate()
        val activity = controller.get()
        assertTrue(activity.supportFragmentManager.fragments.any { it is ChangePictureDialogFragment })
        // the recreated activity never opened the camera itself
        shadowOf(activity).callOnActivityResult(ChangePictureDialogFragment.ChangeType.TAKE_PICTURE.index, Activity.RESULT_OK, null)
        // The crop still starts on the provider URI ending in /picture.jpg, a path the recreated
        // activity knows without having started the camera.
        val photo = shadowOf(activity).nextStartedActivityForResult.intent.data!!
        assertEquals("com.example.android_cmdailynews.provider", photo.authority)
        assertTrue(photo.toString(), photo.path!!.endsWith("/picture.jpg"))
    }

    @Test
    fun failedUploadsShowTheToastAndKeepTheProfile() {
        // Two failure replies, one for each upload: the picture and the nickname.
        repeat(2) { rule.server.enqueue(MockResponse().setBody("{\"IsSuccess\":false}")) }
        registerCamera()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        prefs.headerImagePath = "http://img.example/old.jpg"
        val activity = open()
        // with the permission the camera opens at once
        choosePicture(activity, 0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // The album is chosen next. Its picked URI is cropped like a photo, this time with the
        // crop returning data.
        choosePicture(activity, 1)
        val album = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        val picked = Uri.parse("content://media/external/images/media/7")
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(picked))
        cropped(activity, picked)
        editNickname(activity, "Bea").getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        activity.findViewById<View>(R.id.complete_textView).performClick()
        // Each failed upload shows a toast, and the block yields null until the second one. The
        // latest toast names the nickname failure.
        waitFor { if (ShadowToast.shownToastCount() == 2) true else null } // after both calls
        assertEquals(activity.getString(R.string.textEditNicknameFail), ShadowToast.getTextOfLatestToast())
        assertEquals(false, activity.isFinishing)
        // The nickname and picture path stored before are unchanged.
        assertEquals(listOf("Amy", "http://img.example/old.jpg"), listOf(prefs.nickname, prefs.headerImagePath))
    }
}
