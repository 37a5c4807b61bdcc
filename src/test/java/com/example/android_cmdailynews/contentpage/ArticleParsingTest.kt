/*
 * Feeds note HTML from the MockWebServer through ArticlePresenter.callGetNoteApi and records every
 * ArticleView callback in Recorder. The tests then check the title, author, element kinds and
 * texts, image URLs and links, and the generated views with their colors and sizes. parse serves
 * the HTML as note 1 and waits until putViewToLayout marks the recording done. body places the
 * blocks in a note page through noteHtml.
 */
package com.example.android_cmdailynews.contentpage

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.android_cmdailynews.MockServerRule
import com.example.android_cmdailynews.R
import com.example.android_cmdailynews.contentpage.articlepage.ArticlePresenter
import com.example.android_cmdailynews.contentpage.articlepage.ArticleView
import com.example.android_cmdailynews.contentpage.articlepage.WebViewActivity
import com.example.android_cmdailynews.contentpage.contentelement.BaseElement
import com.example.android_cmdailynews.contentpage.contentelement.ContentElement
import com.example.android_cmdailynews.contentpage.contentelement.FontSizeController
import com.example.android_cmdailynews.contentpage.contentelement.ImageElement
import com.example.android_cmdailynews.contentpage.contentelement.VideoElement
import com.example.android_cmdailynews.contentpage.contentelement.WebElement
import com.example.android_cmdailynews.dataclass.AuthorInfo
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ArticlePresenter's parsing rules, fed through its own request (MockWebServer) into a recording view. */
@RunWith(RobolectricTestRunner::class)
class ArticleParsingTest {
    @get:Rule
    val rule = MockServerRule()
    private val activity by lazy { Robolectric.setupActivity(FragmentActivity::class.java) }

    /**
     * Keeps every element in arrival order; setFirstImage both remembers the image and adds it to
     * shown.
     */
    private class Recorder : ArticleView {
        var heading: String? = null
        var author: AuthorInfo? = null
        var first: ImageElement? = null
        val shown = mutableListOf<BaseElement>()
        var done = false
        override fun setTitle(title: String) { heading = title }
        override fun setAuthorInfo(authorInfo: AuthorInfo) { author = authorInfo }
        override fun addView(element: BaseElement) { shown += element }
        override fun addImageView(imageElement: ImageElement) { shown += imageElement }
        override fun setFirstImage(element: ImageElement) { first = element; shown += element }
        override fun putViewToLayout() { done = true }
        override fun getEssayInfo(): EssayInfo? = null
        override fun showConnectFailureToast() {}
        override fun hideSkeleton() {}
        override fun scrollToTop() {}
        /**
         * A ContentElement reports its tag name, such as H2 or P; any other element gives its
         * class name without Element, so ImageElement gives Image.
         */
        fun kinds() = shown.map { (it as? ContentElement)?.tag?.name ?: it.javaClass.simpleName.removeSuffix("Element") }
        fun texts() = shown.filterIsInstance<ContentElement>().map { it.text }
    }

    private fun parse(html: String): Pair<Recorder, ArticlePresenter> {
        rule.server.serve(mapOf(1L to html))
        val recorder = Recorder()
        val presenter = ArticlePresenter(recorder).apply { callGetNoteApi(1) }
        // takeIf turns false into null, so waitFor keeps idling the main looper until the
        // presenter's callbacks reach putViewToLayout.
        waitFor { recorder.done.takeIf { it } }
        return recorder to presenter
    }

    private fun body(vararg blocks: String) = noteHtml(1, "標題", 26500, "理財小編", blocks.joinToString("\n"))
    private fun BaseElement.view() = genView(activity)
    /**
     * Builds the element's view in the FragmentActivity and expects it to be a WebView, whose
     * shadow tells what was loaded.
     */
    private fun BaseElement.web() = shadowOf(view() as WebView)

    @Test
    fun standInNoteBecomesTitleAuthorFirstImageAndElementsInOrder() {
        val (r, presenter) = parse(body("<h2>先照顧好身體</h2>", "<p>健康是最大的資產。</p>", "<p><img src=\"/cmstatic/notes/1_2.jpg\"></p>",
            "<h3>建立緊急預備金</h3>", "<h4>表格</h4>",
            "<table border=\"1\" cellspacing=\"0\"><tbody><tr><td style=\"padding:4px\">項目 #1</td><td style=\"padding:4px\">比例 50%</td></tr></tbody></table>",
            "<p><a href=\"https://x.example/n\"><img src=\"/cmstatic/notes/1_3.jpg\"></a></p>",
            "<p><iframe src=\"https://www.youtube.com/embed/M7lc1UVf-VE\" width=\"560\" height=\"315\"></iframe></p>",
            "<p><strong>推薦閱讀：</strong><a href=\"https://x.example/r\">入門</a></p>", "<p>延伸閱讀：更多文章。</p>"))
        assertEquals("標題", r.heading)
        assertEquals(AuthorInfo(26500, "理財小編"), r.author)
        // The leading Image is the note's first image. Paragraphs holding only an image or an
        // iframe yield Image or Video, not P; the table yields Web.
        assertEquals(listOf("Image", "H2", "P", "Image", "H3", "H4", "Web", "Image", "Video", "P", "P"), r.kinds())
        // Only ContentElements appear here: the bold label and its link join into one text, and
        // the last paragraph's text comes out empty.
        assertEquals(listOf("先照顧好身體", "健康是最大的資產。", "建立緊急預備金", "表格", "推薦閱讀：入門", ""), r.texts())
        val first = "https://fsv.dailynews.example/cmstatic/notes/1.jpg"
        // Relative src values gain the https scheme and the note image host.
        assertEquals(listOf(first, "https://fsv.dailynews.example/cmstatic/notes/1_2.jpg"), listOf(r.first!!.url, (r.shown[3] as ImageElement).url))
        // shown[6] is the table's WebElement, whose loaded markup keeps the cell styles.
        val table = r.shown[6].web().lastLoadDataWithBaseURL.data
        assertTrue(table, table.contains("<td style=\"padding:4px\">項目 #1</td>") && table.contains("比例 50%</td>"))
        // getEssayInfo combines the note id, the title and the first image URL.
        assertEquals(EssayInfo(1, "標題", first), presenter.getEssayInfo())

        val (h2, p, h3, h4) = r.shown.filterIsInstance<ContentElement>().map { it.view() as TextView }
        assertEquals(listOf(R.color.colorAppRed, R.color.greyishBrownThree, R.color.greyishBrownThree, R.color.colorBrownGrey4).map { activity.getColor(it) },
            listOf(h2, p, h3, h4).map { it.currentTextColor })
        // textSize reports pixels: 21 for P and 15 for H4 at MID.
        FontSizeController().apply { register(p); register(h4) }.changeFontSize(FontSizeController.FontSize.MID)
        assertEquals(listOf(21f, 15f), listOf(p.textSize, h4.textSize))
    }

    @Test
    fun adjacentParagraphsMergeAndTheirLinksOpenWebViewActivity() {
        // Only the first two paragraphs merge. 丙段 and the bold-and-link paragraph stay separate,
        // and the stray </p><br > splits into 丁段, an empty text and 戊段.
        val (r, _) = parse(body("<p>甲段<a href=\"https://x.example/a\">連結</a>。</p>", "<p>乙段看<a href=\"https://x.example/b\">這裡</a></p>",
            "<h2>小標</h2>", "<p>丙段</p>", "<p><strong>粗</strong><a href=\"https://x.example/c\">單行</a></p>", "<p>丁段</p><br >戊段</p>"))
        assertEquals(listOf("甲段連結。乙段看這裡", "小標", "丙段", "粗單行", "丁段", "", "戊段"), r.texts())
        val view = r.shown[1].view() as TextView
        val text = view.text as Spanned
        val spans = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Offsets count characters of the merged text: 連結 sits at 2 to 4 and 這裡 at 8 to 10, so the
        // second paragraph's link keeps its place after merging.
        assertEquals(listOf(2 to 4, 8 to 10), spans.map { text.getSpanStart(it) to text.getSpanEnd(it) })
        spans[1].onClick(view)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component!!.className)
        assertEquals("https://x.example/b", started.getStringExtra("URL"))
    }

    @Test
    fun imageIframeAndTableBranches() {
        val (r, _) = parse(body("<p><a href=\"https://x.example/l\"><img src=\"//fsv.x/a.jpg\"><img src=\"/cmstatic/b.jpg\"></a></p>",
            "<p><img src=\"data:image/png;base64,AAAA\"><img src=\"//f.example/c.png\"><img src=\"https://o.example/d.jpg\"></p>",
            "<p><iframe src=\"//www.youtube.com/embed/v\"></iframe></p>", "<p><iframe src=\"https://maps.example/m\"></iframe></p>",
            "<table><tbody><tr><td>一</td></tr></tbody></table>", "<table><tbody><tr><td>二</td></tr></tbody></table>"))
        // Of the two images inside one link only the first is kept, and the data: image is
        // dropped. The second iframe yields a P rather than a Video, and each table gets its own
        // Web.
        assertEquals(listOf("Image", "Image", "Image", "Image", "Video", "P", "Web", "Web"), r.kinds())
        val images = r.shown.filterIsInstance<ImageElement>()
        // Protocol-relative image sources get http:, while the note's first image keeps https.
        assertEquals(listOf("https://fsv.dailynews.example/cmstatic/notes/1.jpg", "http://fsv.x/a.jpg", "http://f.example/c.png", "https://o.example/d.jpg"), images.map { it.url })
        assertEquals(listOf(null, "https://x.example/l", null, null), images.map { it.link })
        // A protocol-relative iframe source gets https:, unlike the images.
        assertEquals("https://www.youtube.com/embed/v", r.shown.filterIsInstance<VideoElement>().single().web().lastLoadedUrl)
        assertEquals(listOf(true, true), r.shown.filterIsInstance<WebElement>().zip(listOf("一", "二")) { t, c -> c in t.web().lastLoadDataWithBaseURL.data })
    }

    @Test
    fun authorLineGivesViewCountAndAuthorAndH1GivesTitle() {
        // Several h1 texts are joined with a space. In the list, the first item's number is the
        // view count and the second item is the author name.
        val (r, _) = parse("<html><body><h1>甲</h1><h1>乙</h1><ul><li>瀏覽 12</li> <li>作者名</li> <li>2024/05/01</li></ul><p>文</p></body></html>")
        assertEquals("甲 乙" to AuthorInfo(12, "作者名"), r.heading to r.author)
        val (none, _) = parse("<html><body><h1>無作者</h1><p>文</p></body></html>")
        // Without the list, neither setTitle nor setAuthorInfo is called, even when there is an
        // h1.
        assertNull(none.heading ?: none.author)
        val (short, _) = parse("<html><body><h1>短</h1><ul><li>作者名</li></ul><p>文</p></body></html>")
        // A one-item list still yields a title and an author, with count 0 and an empty name.
        assertEquals("短" to AuthorInfo(0, ""), short.heading to short.author)
    }
}
