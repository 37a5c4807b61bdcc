/*
 * Sends the app's HTTP requests through one shared OkHttpClient and reports the results through
 * CustomCallback. Each public request method builds a form, multipart, JSON or GET request. An
 * enqueue overload then creates the Call, files it in callHelperMap under the caller's tag, and
 * hands it to the Firebase Performance OkHttp wrapper for asynchronous execution. CallbackAdapter
 * turns each OkHttp outcome into a CustomCallback call, parsing a successful body with the
 * BaseResponseObject the caller supplied. Calls filed under one tag can later be cancelled
 * together with cancelCallByTag.
 */
package com.example.android_cmdailynews.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import com.example.android_cmdailynews.network.responseobject.BaseResponseObject
import com.example.android_cmdailynews.network.responseobject.GettingNotesByTagsRequestObject
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.Logger
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.google.gson.JsonArray
import java.io.File
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Callback
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

/**
 * 提供json格式Json格式的API接口以及簡單靜態資料的點擊文章Html接口
 * 可接收一連串API及不同網址Url拼湊成想要的網址才可訪問
 */
class NetworkController private constructor() {
    /**
     * Built once in init and reused by every request, so all calls share its connection pool and
     * settings.
     */
    private val okHttpClient: OkHttpClient
    /**
     * Maps each caller-chosen tag to the helper holding the calls started under it. putCall
     * creates entries on first use, and entries stay in the map after cancellation.
     */
    private val callHelperMap: ConcurrentHashMap<String, NetworkCallHelper>

    companion object {
        private const val TAG = "NetWorkController"

        private const val BLOG_ESSAY_URL = "http://www.notes-portal.example/notes/ashx/chipkapi.ashx"
        private const val ESSAY_URL = "https://www.notes-portal.example/NotesService/Notes"
        private const val LOGIN_URL = "https://www.notes-portal.example/MobileService/ashx/LoginCheck/LoginCheck.ashx"
        private const val RSS_URL = "https://www.notes-portal.example/notesservice/rss/populornotes"
        // Public, unlike the other URLs; getContentFromNoteId appends the nid query parameter to
        // it.
        const val GET_NOTES_CONTENT_URL = "https://www.notes-portal.example/notes/onlynotecontent.aspx"

        private const val ACTION_ADD_DEVICE_IDENTIFICATION = "adddeviceidentification"
        private const val ACTION_CHANGE_NICKNAME = "changenickname"
        private const val ACTION_CHANGE_USER_IMAGE = "changeuserimage"
        private const val ACTION_GET_NOTES = "GetNotes"

        private const val KEY_ACTION = "action"
        private const val KEY_AAID = "aaid"
        private const val KEY_GUID = "guid"
        private const val KEY_NICKNAME = "nickname"
        // The nickname and user-image requests spell the app id, auth token and action fields with
        // different letter case, so each request has its own key constants.
        private const val KEY_APP_ID_NICKNAME = "AppId"
        private const val KEY_AUTH_TOKEN_NICKNAME = "AuthToken"
        private const val KEY_ACTION_USER_IMAGE = "Action"
        private const val KEY_APP_ID_USER_IMAGE = "appid"
        private const val KEY_AUTH_TOKEN_USER_IMAGE = "authtoken"
        private const val KEY_NOTE_ID = "noteid"
        private const val KEY_FETCH_SIZE = "fetchsize"
        private const val KEY_FETCH_DAY = "fetchday"
        private const val KEY_BLOG_ID = "blogid"
        private const val KEY_HAS_PAY_NOTES = "hasPayNotes"
        private const val KEY_IMAGE = "image"
        private const val KEY_IS_USE_FB_IMAGE = "isUseFbImage"

        // Appended to ESSAY_URL to form the endpoint posted to by getEssayListByTags.
        private const val GET_NOTES_BY_TAGS = "/GetNotesByTags"

        // Lazily created on first access. The constructor is private, so this is the only
        // instance, and its client and tag map are shared by every caller.
        val instance: NetworkController by lazy {
            NetworkController()
        }

        /**
         * 網路連接Check
         */
        fun checkNetwork(context: Context?): Boolean {
            // The result stays false when context is null, when the service is not a
            // ConnectivityManager, or when there is no active network. It reflects the presence of
            // a transport, not verified internet access.
            var haveNetwork = false
            val connectivityManager =
                context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            connectivityManager?.let {
                // activeNetwork and getNetworkCapabilities need API 23. On those versions, only
                // cellular, Ethernet or Wi-Fi transports count, so other transports such as
                // Bluetooth report false. Older devices fall back to
                // activeNetworkInfo.isConnected.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val nwInfo = connectivityManager.getNetworkCapabilities(
                        connectivityManager.activeNetwork
                    )
                    nwInfo?.let {
                        haveNetwork = nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            .or(nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                            .or(nwInfo.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                    }
                } else {
                    val activeNetwork = connectivityManager.activeNetworkInfo
                    activeNetwork?.let {
                        haveNetwork = activeNetwork.isConnected
                    }
                }
            }
            return haveNetwork
        }
    }

    /**
     * Both fields are assigned here once, when instance is first accessed.
     */
    init {
        okHttpClient = getOkHttpClient()
        callHelperMap = ConcurrentHashMap()
    }

    /**
     * 使用MODERN_TLS的加密套件，並允許明文連線
     */
    private fun getOkHttpClient(): OkHttpClient {
        val cipherSuites: MutableList<CipherSuite> = ArrayList()
        // The !! relies on MODERN_TLS carrying an explicit cipher suite list, which OkHttp's
        // built-in spec does.
        cipherSuites.addAll(ConnectionSpec.MODERN_TLS.cipherSuites!!)
        // Keeps the MODERN_TLS cipher suites but enables every TLS version the socket supports,
        // instead of only the versions MODERN_TLS lists.
        val modernTlsSpec =
            ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .allEnabledTlsVersions()
                .cipherSuites(*cipherSuites.toTypedArray())
                .build()
        // ServerSetting.apply receives the builder first and its returned builder is configured
        // further. Listing CLEARTEXT next to the TLS spec lets plain http URLs such as
        // BLOG_ESSAY_URL connect, and retryOnConnectionFailure lets OkHttp retry after connection
        // problems.
        return ServerSetting.apply(OkHttpClient.Builder())
            .connectionSpecs(listOf(modernTlsSpec, ConnectionSpec.CLEARTEXT))
            .retryOnConnectionFailure(true)
            .build()
    }

    /**
     * Enqueue
     */
    private fun enqueue(
        tag: String, requestBody: RequestBody, customCallback: CustomCallback,
        url: String, baseResponseObject: BaseResponseObject
    ) {
        // Every body given to this overload is sent as a POST to the given url.
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()
        val call = okHttpClient.newCall(request)
        // The call is registered before it is enqueued, so cancelCallByTag can reach it while it
        // is still in flight.
        putCall(tag, call)
        // Routing through FirebasePerfOkHttpClient instead of call.enqueue lets Firebase
        // Performance time the request. CallbackAdapter then runs on an OkHttp background thread,
        // not the main thread.
        FirebasePerfOkHttpClient.enqueue(call, CallbackAdapter(baseResponseObject, customCallback))
    }

    /**
     * Enqueue，直接使用已建好的Request
     */
    private fun enqueue(
        tag: String,
        request: Request,
        customCallback: CustomCallback,
        baseResponseObject: BaseResponseObject
    ) {
        // Used for GET requests and prebuilt POST requests. It registers and enqueues the call in
        // the same way as the body overload.
        val call = okHttpClient.newCall(request)
        putCall(tag, call)
        FirebasePerfOkHttpClient.enqueue(call, CallbackAdapter(baseResponseObject, customCallback))
    }

    private fun putCall(tag: String, call: Call) {
        // Creates a helper the first time a tag is seen, then adds the call to it. Calls under one
        // tag accumulate until cancelCallByTag clears them.
        if (callHelperMap[tag] == null) {
            callHelperMap[tag] = NetworkCallHelper()
        }
        callHelperMap[tag]?.let { networkCallHelper ->
            networkCallHelper.addCall(call)
        }
    }

    /**
     * 取消設定的key所對應的網路連接
     */
    fun cancelCallByTag(tag: String) {
        // An unknown tag is ignored. The helper stays in the map after clearing, so later calls
        // with the same tag reuse it.
        callHelperMap[tag]?.let { networkCallHelper ->
            networkCallHelper.cancelAllCall()
        }
    }

    /**
     * 得到觀點列表,初始Up 22814
     */
    fun getBlogEssayList(
        tag: String, noteId: Long?, fetchSize: Int?, fetchDay: Int?,
        blogId: Int?, hasPayNotes: Boolean?, baseResponseObject: BaseResponseObject,
        customCallback: CustomCallback
    ) {
        // Null arguments fall back to defaults: noteId Long.MAX_VALUE, fetchSize Int.MAX_VALUE,
        // fetchDay 7, blogId 22814 and hasPayNotes false. For example, noteId null and fetchSize
        // 10 send noteid=9223372036854775807 and fetchsize=10.
        val essayListRequestBody = FormBody.Builder()
            .add(KEY_ACTION, ACTION_GET_NOTES)
            .add(KEY_NOTE_ID, noteId?.toString() ?: Long.MAX_VALUE.toString())
            .add(KEY_FETCH_SIZE, fetchSize?.toString() ?: Int.MAX_VALUE.toString())
            .add(KEY_FETCH_DAY, fetchDay?.toString() ?: "7")
            .add(KEY_BLOG_ID, blogId?.toString() ?: "22814")
            .add(KEY_HAS_PAY_NOTES, hasPayNotes?.toString() ?: false.toString())
            .build()
        enqueue(
            tag, essayListRequestBody, customCallback, BLOG_ESSAY_URL,
            baseResponseObject
        )
    }

    /**
     * 以tag得到List
     */
    fun getEssayListByTags(
        tag: String,
        appId: Int,
        guid: String,
        authToken: String,
        essayTags: JsonArray,
        baseNoteId: Long?,
        fetchSize: Int?,
        baseResponseObject: BaseResponseObject,
        customCallback: CustomCallback
    ) {
        // Null baseNoteId and fetchSize become 0 here, unlike the maximum-value defaults in
        // getBlogEssayList.
        val gettingNotesByTagsRequestObject = GettingNotesByTagsRequestObject(
            appId,
            guid,
            authToken,
            essayTags,
            baseNoteId ?: 0L,
            fetchSize ?: 0
        )
        // Gson turns the request object into the JSON string that is posted as the body, rather
        // than form fields.
        val jsonRequestBody = Gson().toJson(
            gettingNotesByTagsRequestObject,
            GettingNotesByTagsRequestObject::class.java
        )
        Logger.d(TAG, essayTags.toString())
        val requestBody = jsonRequestBody.toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
        val request = Request.Builder()
            .url(ESSAY_URL + GET_NOTES_BY_TAGS)
            .post(requestBody)
            .build()
        enqueue(tag, request, customCallback, baseResponseObject)
    }

    /**
     * 註冊裝置ID
     */
    fun addDeviceIdentification(tag: String, aaId: String, baseResponseObject: BaseResponseObject, customCallback: CustomCallback) {
        // Posts to LOGIN_URL, the same endpoint as the nickname and image changes. The action
        // field tells these requests apart.
        val requestBody = FormBody.Builder()
            .add(KEY_ACTION, ACTION_ADD_DEVICE_IDENTIFICATION)
            .add(KEY_AAID, aaId)
            .build()
        enqueue(tag, requestBody, customCallback, LOGIN_URL, baseResponseObject)
    }

    /**
     * 取得筆記內容
     */
    fun getContentFromNoteId(
        tag: String,
        nid: Long?,
        baseResponseObject: BaseResponseObject,
        customCallback: CustomCallback
    ) {
        // nid is inserted into the query string as it is; for example, nid 123 gives ?nid=123.
        val url = GET_NOTES_CONTENT_URL + "?nid=$nid"
        val request = Request.Builder().url(url).get().build()
        enqueue(tag, request, customCallback, baseResponseObject)
    }

    /**
     * Get RSS_URL
     */
    fun getRssBannerEssay(
        tag: String,
        baseResponseObject: BaseResponseObject,
        customCallback: CustomCallback
    ) {
        // A plain GET with no parameters. The caller's BaseResponseObject decides how the RSS
        // response is parsed.
        val request: Request = Request.Builder().url(RSS_URL).get().build()
        enqueue(tag, request, customCallback, baseResponseObject)
    }

    /**
     * 修改用戶暱稱
     */
    fun changeNickName(
        tag: String,
        context: Context,
        nickName: String,
        baseResponseObject: BaseResponseObject,
        customCallback: CustomCallback
    ) {
        // The guid and auth token are read from SharePreferenceController at call time, so they
        // reflect the currently saved member. Unlike addDeviceIdentification, this builds its own
        // POST Request and uses the Request overload.
        val requestBody = FormBody.Builder()
            .add(KEY_ACTION, ACTION_CHANGE_NICKNAME)
            .add(KEY_GUID, SharePreferenceController.getInstance(context).memberGuid)
            .add(KEY_NICKNAME, nickName)
            .add(KEY_APP_ID_NICKNAME, CustomConfig.instance.appId.toString())
            .add(KEY_AUTH_TOKEN_NICKNAME, SharePreferenceController.getInstance(context).authToken)
            .build()
        enqueue(
            tag,
            Request.Builder().url(LOGIN_URL).post(requestBody).build(),
            customCallback,
            baseResponseObject
        )
    }

    /**
     * 修改用戶圖片
     */
    fun changeUserImage(
        tag: String,
        context: Context,
        image: File,
        baseResponseObject: BaseResponseObject,
        customCallback: CustomCallback
    ) {
        // A multipart form lets the image file travel with the text fields. The file is sent under
        // its own name, labelled image/jpeg, and the saved isFbLogin flag is sent as isUseFbImage.
        // asRequestBody reads the file only when OkHttp writes the body, so the file must still
        // exist when the request runs.
        val requestBody: RequestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(KEY_ACTION_USER_IMAGE, ACTION_CHANGE_USER_IMAGE)
            .addFormDataPart(
                KEY_APP_ID_USER_IMAGE, CustomConfig.instance.appId.toString()
            )
            .addFormDataPart(KEY_GUID, SharePreferenceController.getInstance(context).memberGuid)
            .addFormDataPart(
                KEY_AUTH_TOKEN_USER_IMAGE,
                SharePreferenceController.getInstance(context).authToken
            )
            .addFormDataPart(
                KEY_IS_USE_FB_IMAGE,
                SharePreferenceController.getInstance(context).isFbLogin.toString()
            )
            .addFormDataPart(
                KEY_IMAGE, image.name,
                image.asRequestBody("image/jpeg".toMediaType())
            )
            .build()
        enqueue(
            tag,
            Request.Builder().url(LOGIN_URL).post(requestBody).build(),
            customCallback,
            baseResponseObject
        )
    }

    /**
     * NetworkController返回給各adapterListener介面
     */
    interface CustomCallback {
        /**
         * Receives OkHttp's IOExceptions as well as the adapter's own errors for an HTTP error
         * status or a null body.
         */
        fun onFailure(call: Call, e: Exception)
        /**
         * Receives the object returned by getFromResponseBody, on OkHttp's callback thread.
         */
        fun onResponse(call: Call, baseResponseObject: BaseResponseObject)
    }

    /**
     * NetworkController為OkHttpClient定義的接口，當Request 失敗或是成功時，請傳到申請者Listner
     */
    private inner class CallbackAdapter(
        private val baseResponseObject: BaseResponseObject,
        private val customCallback: CustomCallback
    ) : Callback {
        /**
         * Network, timeout and cancellation errors are forwarded unchanged, so a call cancelled
         * through cancelCallByTag also arrives as a failure.
         */
        override fun onFailure(call: Call, e: IOException) {
            customCallback.onFailure(call, e)
        }

        @Throws(IOException::class)
        override fun onResponse(call: Call, response: Response) {
            val responseBody = response.body
            // An error status is a failure, whatever its body says.
            if (!response.isSuccessful) {
                // The response is closed because its body will not be read. A status such as 404
                // becomes an IOException with the message HTTP 404.
                response.close()
                customCallback.onFailure(call, IOException("HTTP ${response.code}"))
                return
            }
            if (responseBody == null) {
                // OkHttp's body type is nullable, so a missing body is reported as a failure with
                // a plain Exception.
                customCallback.onFailure(call, Exception("responseBody is null"))
                return
            }
            // The caller's BaseResponseObject turns the body into the result passed to onResponse,
            // so each request type supplies its own parsing.
            customCallback.onResponse(call, baseResponseObject.getFromResponseBody(responseBody))
        }
    }
}
