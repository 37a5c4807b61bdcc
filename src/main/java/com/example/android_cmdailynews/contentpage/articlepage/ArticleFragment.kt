/*
 * Shows one article as a page of views built from content elements. onViewCreated covers the root
 * with a skeleton and asks the presenter for the note whose id is in the arguments. The
 * ArticleView methods below fill the page. Most of them post their work with runOnUiThread, so
 * they may be called from any thread. Built views wait in viewList and reach the content layout
 * only when putViewToLayout runs, so its post must come after those of the adds. On stop, the note
 * id and scroll offset go to shared preferences.
 */
package com.example.android_cmdailynews.contentpage.articlepage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.ethanhua.skeleton.Skeleton
import com.ethanhua.skeleton.SkeletonScreen
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.contentpage.contentelement.BaseElement
import com.example.android_cmdailynews.contentpage.contentelement.ContentElement
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.contentpage.contentelement.ImageElement
import com.example.android_cmdailynews.dataclass.AuthorInfo
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.sharepreference.SharePreferenceController
import com.example.android_cmdailynews.utils.CustomConfig
import com.example.android_cmdailynews.utils.Logger

/**
 * Built through newInstance so the note id always arrives in the arguments bundle; the fragment
 * manager restores it through the no-argument constructor, arguments included.
 */
class ArticleFragment : Fragment(), ArticleView {

    companion object {
        private const val TAG = "TAG_ArticleFragment"
        private const val NOTE_ID_KEY = "note_id"
        /**
         * View counts at or above this get a red eye icon and red text: 20000 is red, 19999 stays
         * grey.
         */
        private const val HOT_VIEW_NUMBER = 20000

        fun newInstance(noteId: Long) = ArticleFragment().apply {
            arguments = Bundle().apply {
                putLong(NOTE_ID_KEY, noteId)
            }
        }
    }

    /**
     * Nullable and created in onCreate, so every use goes through ?. and does nothing if it is
     * missing.
     */
    private var articlePresenter: ArticlePresenter? = null
    /**
     * Set in onViewCreated; calling hideSkeleton before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var skeletonScreen: SkeletonScreen
    /**
     * Filled in arrival order by addView and addImageView; putViewToLayout appends every entry in
     * that order.
     */
    val viewList = mutableListOf<View>()
    private var titleString = ""
    /**
     * Holds the title and each ContentElement TextView so one font size call resizes them all.
     */
    val fontSizeController = FontSizeController()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created before onViewCreated, which starts the API call through it, and
        // gets this fragment as its view.
        articlePresenter = ArticlePresenter(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_article, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 加入骨架屏
        skeletonScreen = Skeleton.bind(requireView().findViewById<FrameLayout>(R.id.rootView))
            .load(R.layout.fragment_skeleton_article)
            .shimmer(false)
            .show()
        // 載入文章
        val noteId = getNoteIdFromBundle()
        Logger.d(TAG, noteId.toString())
        // A missing id arrives here as 0 and is still sent to the API.
        articlePresenter?.callGetNoteApi(noteId)
    }

    override fun onStop() {
        // The scroll position is saved while the view still exists.
        setLastViewPosition()
        super.onStop()
    }

    override fun onDestroyView() {
        // A load still running when the page only stops goes on, and ends with the view.
        articlePresenter?.cancel()
        super.onDestroyView()
    }

    /**
     * getLong already returns 0 for an absent key; the elvis covers null arguments, so both cases
     * give 0.
     */
    private fun getNoteIdFromBundle() = arguments?.getLong(NOTE_ID_KEY) ?: 0L

    override fun hideSkeleton() {
        skeletonScreen.hide()
    }

    override fun showConnectFailureToast() {
        activity?.runOnUiThread {
            Toast.makeText(context, getString(R.string.netError), Toast.LENGTH_SHORT).show()
            // Finishing the host activity means a network error closes the article screen after
            // the toast.
            activity?.finish()
        }
    }

    override fun setAuthorInfo(authorInfo: AuthorInfo) {
        // The label is read on the calling thread before posting; the text becomes label plus
        // count, such as the label followed by 25000.
        val viewCountString = activity?.getString(R.string.viewCountTitle)
        activity?.runOnUiThread {
            // 設定資訊
            val viewCount = viewCountString + authorInfo.viewCount.toString()
            // view!! requires the fragment view to still exist when the posted block runs.
            view!!.findViewById<TextView>(R.id.author_name_textView)?.text =
                getString(R.string.authotTitle) + authorInfo.authorName
            if (authorInfo.viewCount >= HOT_VIEW_NUMBER) {
                view!!.findViewById<ImageView>(R.id.view_count_imageView)
                    ?.setImageResource(R.drawable.icon_eye_red)
                view!!.findViewById<TextView>(R.id.view_count_textView)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.viewCountRed))
                view!!.findViewById<TextView>(R.id.view_count_textView)?.text = viewCount
            } else {
                view!!.findViewById<ImageView>(R.id.view_count_imageView)
                    ?.setImageResource(R.drawable.icon_eye_gray)
                view!!.findViewById<TextView>(R.id.view_count_textView)
                    ?.setTextColor(ContextCompat.getColor(requireContext(), R.color.greyLine))
                view!!.findViewById<TextView>(R.id.view_count_textView)?.text = viewCount
            }
        }
    }

    override fun setTitle(title: String) {
        activity?.runOnUiThread {
            titleString = title
            // h1 set title
            view!!.findViewById<TextView>(R.id.content_title_text_view)?.also {
                it.text = title
                // The h1 tag is set before register, so it is already on the view when the
                // controller receives it.
                it.tag = "h1"
                fontSizeController.register(it)
            }
        }
    }

    override fun setFirstImage(element: ImageElement) {
        activity?.runOnUiThread {
            // 設定橫幅圖示
            try {
                // Glide.with(this) ties the load to the fragment lifecycle; if the view is null
                // the NPE returns early and no click listener is set.
                Glide.with(this).load(element.url)
                    .into(view!!.findViewById<ImageView>(R.id.first_Image_ImageView))
            } catch (e: NullPointerException) {
                return@runOnUiThread
            }
            // 設定圖片點擊事件
            view!!.findViewById<ImageView>(R.id.first_Image_ImageView).setOnClickListener {
                // Without a link a tap opens the scalable image viewer; with one, it opens the
                // link in the web view.
                if (element.link.isNullOrEmpty()) {
                    ScalableImageDialogActivity.getIntent(element.url)
                        .also { startActivity(it) }
                } else {
                    WebViewActivity.jumpFromStartNotify(it.context, element.link)
                        .also { startActivity(it) }
                }
            }
        }
    }

    override fun addImageView(imageElement: ImageElement) {
        activity?.let {
            it.runOnUiThread {
                // Image views go only into viewList and are not registered with the font
                // controller.
                viewList.add(imageElement.genView(it))
            }
        }
    }

    override fun addView(element: BaseElement) {
        activity?.let { activity ->
            activity.runOnUiThread {
                // 加入到ViewList，等待Load
                if (element is ContentElement) {
                    element.genView(activity).also {
                        // This requires genView of a ContentElement to return a TextView; any
                        // other type throws ClassCastException.
                        fontSizeController.register(it as TextView)
                        viewList.add(it)
                    }
                } else {
                    element.genView(activity).also {
                        viewList.add(it)
                    }
                }
                // 字體大小初始化
                fontSizeController.changeFontSize(CustomConfig.instance.currentFontSize)
            }
        }
    }

    override fun putViewToLayout() {
        activity?.runOnUiThread {
            // 已脫離時不加入畫面
            if (isDetached) {
                return@runOnUiThread
            }
            view!!.findViewById<ImageView>(R.id.view_count_imageView)?.visibility = View.VISIBLE
            view!!.findViewById<ImageView>(R.id.author_name_image_view)?.visibility = View.VISIBLE

            for (view in viewList) {
                if (view is TextView) {
                    // 20 dp of horizontal padding in pixels: density 2.0 gives 40 px on each side;
                    // 0 without a context.
                    val px = context?.resources?.displayMetrics?.density?.times(20)?.toInt() ?: 0
                    view.setPadding(px, 0, px, 0)
                }
                // The loop variable shadows view, so the fragment's view is named with the label.
                this@ArticleFragment.view!!.findViewById<LinearLayout>(R.id.content_linearLayout)?.addView(view)
            }
        }
    }

    override fun getEssayInfo(): EssayInfo? {
        return articlePresenter?.getEssayInfo()
    }

    /**
     * Not posted to the UI thread, so callers must already be on it and the view must exist.
     */
    override fun scrollToTop() {
        view!!.findViewById<NestedScrollView>(R.id.nest_Scroll_view).smoothScrollTo(0, 0)
    }

    private fun setLastViewPosition() {
        context?.let {
            SharePreferenceController.getInstance(it).lastNoteId = getNoteIdFromBundle()
            // The offset is saved with its note id, so the two describe the same article; 0 when
            // the scroll view is missing.
            SharePreferenceController.getInstance(it).lastScrollY =
                view!!.findViewById<NestedScrollView>(R.id.nest_Scroll_view)?.scrollY ?: 0
        }
    }
}
