/*
 * Splash screen that measures the display, then asks StartLogoPresenter to fetch the remote
 * configuration and reacts to the status it reports through the StartLogoView callbacks. The
 * no-network, update and maintenance statuses each show a dialog that cannot be dismissed, and its
 * only button closes the screen; the update dialog first opens the store page. The usable and
 * under-review statuses start advertising-id registration and hand navigation to
 * DynamicLinkHelper, which supplies the Intent to open. onDestroy cancels the presenter, so late
 * results reach no view.
 */
package com.example.android_cmdailynews.startpage

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.task.GetAndroidAdvertisingIdAsyncTask
import com.example.android_cmdailynews.utils.CommonCallback
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.DynamicLinkHelper
import com.example.android_cmdailynews.utils.IntentCallback

class StartLogoActivity : AppCompatActivity(), StartLogoView {

    private lateinit var startLogoPresenter: StartLogoPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_start)

        // Writes the pixel size into the shared CustomConfig singleton before the presenter
        // starts.
        setDisplaySize()

        startLogoPresenter = StartLogoPresenter(this)
        // Starts the asynchronous config fetch, and the rest of the flow arrives through the view
        // callbacks.
        startLogoPresenter.getFirebaseConfig(this)
    }

    private fun setDisplaySize() {
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        CustomConfig.instance.displayHeight = displayMetrics.heightPixels
        CustomConfig.instance.displayWidth = displayMetrics.widthPixels
    }

    /**
     * Yields VALUE_INIT_NO_AAID when no id has been stored yet.
     */
    override fun getAdvertisingIdFromSharedPreference(): String {
        return SharePreferenceController.getInstance(this).androidAdvertisingId
    }

    override fun genAndroidAdvertisingIdByAdvertisingIdClient() {
        val getAndroidAdvertisingIdAsyncTask = GetAndroidAdvertisingIdAsyncTask(object : CommonCallback {
            override fun action() {

            }
        })
        // The task is given this activity as its argument.
        getAndroidAdvertisingIdAsyncTask.execute(this)
    }

    override fun showNoNetworkDialog() {
        val content = this.getString(R.string.noIntenetTryAgain)
        showConfigStatusDialog(content, DialogInterface.OnClickListener { _, _ -> finish() })
    }

    /**
     * Reassigns the activity's intent property to a view intent before starting it.
     */
    override fun showNeedUpdateDialog(announcement: String) {
        showConfigStatusDialog(announcement, DialogInterface.OnClickListener { _, _ ->
            intent =
                    Intent(Intent.ACTION_VIEW)
            // Opens GOOGLE_PLAY_URL in whichever app handles ACTION_VIEW for it, then closes the
            // splash.
            intent.data = Uri.parse(GOOGLE_PLAY_URL)
            startActivity(intent)
            finish()
        })
    }

    override fun showMaintainDialog(announcement: String) {
        showConfigStatusDialog(announcement, DialogInterface.OnClickListener { _, _ -> finish() })
    }

    override fun onDestroy() {
        // Called before super so the presenter drops its view reference and aborts its tagged
        // network calls.
        startLogoPresenter.cancel()

        super.onDestroy()
    }

    /**
     * setCancelable(false) blocks the back key and outside taps, so the positive button and its
     * listener are the only way out.
     */
    private fun showConfigStatusDialog(message: String, onClickListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.enter,onClickListener)
            .show()
    }

    /**
     * With an empty announcement it goes on at once; otherwise it waits until the user taps the
     * button.
     */
    override fun doOnAppCanUse(announcement: String) {
        if (announcement.isNotEmpty()) {
            AlertDialog.Builder(this).setMessage(announcement).setCancelable(false)
                .setPositiveButton(R.string.enter,
                    DialogInterface.OnClickListener { dialog, which -> doAfterDialog() }).show()
        } else {
            doAfterDialog()
        }
    }

    private fun doAfterDialog() {
        // Starts advertising-id registration and resolves the dynamic link without waiting for
        // registration to finish.
        startLogoPresenter.genAdvertisingId()

        DynamicLinkHelper.startFromDynamicLink(intent, this,
                object : IntentCallback {
                    override fun doFromIntent(intent: Intent) {
                        val imageView = findViewById<ImageView>(R.id.imageView)
                        // Waits 1500 ms after the link resolves, keeping the logo on screen.
                        // postDelayed on the view runs the action on the UI thread.
                        // Nothing opens once the user has left the splash.
                        imageView.postDelayed({
                            if (!isFinishing) {
                                startActivity(intent)
                                finish()
                            }
                        }, 1500)
                    }
                })
    }

    /**
     * Sets the flag before navigating, so later code can read isUnderReview. Unlike doAfterDialog,
     * it opens the next screen as soon as the link resolves, with no delay and no isFinishing
     * check.
     */
    override fun doOnUnderReview() {
        CustomConfig.instance.isUnderReview = true
        startLogoPresenter.genAdvertisingId()
        DynamicLinkHelper.startFromDynamicLink(intent, this,
                object : IntentCallback {
                    override fun doFromIntent(intent: Intent) {
                        startActivity(intent)
                        finish()
                    }
                })
    }

    companion object{
        /**
         * Store page that the update dialog opens.
         */
        private const val GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=com.example.newsreader"
        private const val SERVER_URL = "https://www.newsportal.example/"
        private const val TAG = "StartLogoActivity"
    }
}
