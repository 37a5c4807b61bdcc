/*
 * Turns a note's HTML, fetched by id, into an ordered list of content elements and hands them to
 * an ArticleView. callGetNoteApi starts the request. On response, doOnResponse cleans the HTML,
 * splits it into lines and routes each line through elementSelect into articleModel. After hiding
 * the skeleton and setting the title and author, putElementToView merges adjacent paragraphs and
 * pushes each element to the view. articleModel, titleText and firstImageUrl are filled during
 * this pass and read back by getEssayInfo, while cancel stops the scope, drops the view and
 * cancels the request.
 */
package com.example.android_cmdailynews.contentpage.articlepage

import com.example.android_cmdailynews.basemvp.BasePresenter
import com.example.android_cmdailynews.contentpage.contentelement.BaseElement
import com.example.android_cmdailynews.contentpage.contentelement.ContentElement
import com.example.android_cmdailynews.contentpage.contentelement.ContentSelector
import com.example.android_cmdailynews.contentpage.contentelement.ImageElement
import com.example.android_cmdailynews.contentpage.contentelement.VideoElement
import com.example.android_cmdailynews.contentpage.contentelement.WebElement
import com.example.android_cmdailynews.dataclass.AuthorInfo
import com.example.android_cmdailynews.dataclass.EssayInfo
import com.example.android_cmdailynews.network.NetworkController
import com.example.android_cmdailynews.network.responseobject.BaseResponseObject
import com.example.android_cmdailynews.network.responseobject.NoteHtmlResponseObject
import com.example.android_cmdailynews.utils.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.Call

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.safety.Whitelist

/**
 *  [ArticlePresenter] extends [BasePresenter]
 *
 *  [ArticlePresenter] 處理一篇完整文章的邏輯部分
 *
 *  Network, Jsoup, Coroutine ...
 */

class ArticlePresenter(private var articleView: ArticleView?) : BasePresenter() {

    companion object {

        /**
         * Serves both as the log tag and as the request tag that cancel passes to cancelCallByTag,
         * so the two uses stay tied to one value.
         */
        private const val TAG = "articlePresenter"
        /**
         * Prefix that marks a split line as a table, matched against the cleaned lines in
         * doOnResponse.
         */
        private const val TABLE_TAG = "<table"
        private const val SPACE = " "

    }

    private var noteId: Long = 0
    private var retryCount: Int = 0
    /**
     * MainScope runs launched blocks on the main dispatcher, so the parsing in doOnResponse runs
     * on the main thread; once cancel cancels it, no later launch runs.
     */
    private val coroutineScope = MainScope()
    private var titleText = ""
    private var firstImageUrl = ""
    /**
     * Collects every selected element and image URL in order; nothing here clears it, so a second
     * response appends to the first.
     */
    private var articleModel = ArticleModel(
        baseElementList = mutableListOf(),
        imageUrlList = mutableListOf()
    )

    /**
     * 1. callGetNoteApi, doOnResponse
     *
     * 2. html to List<String> each element is a section html
     *
     * 3. each section Jsoup to Element, main function [elementSelect]
     *
     * 4. UI work putElement to layout
     */

    /**
     * get note content
     */

    fun callGetNoteApi(noteId: Long?) {

        // A null id is stored as 0 for getEssayInfo, while the request itself receives the
        // nullable id as passed.
        this.noteId = noteId ?: 0L

        NetworkController.instance.getContentFromNoteId(
            TAG, noteId, NoteHtmlResponseObject(),

            object : NetworkController.CustomCallback {

                override fun onFailure(call: Call, e: Exception) {

                    Logger.d(TAG, noteId.toString() + e.toString())
                    articleView?.showConnectFailureToast()

                }

                override fun onResponse(call: Call, baseResponseObject: BaseResponseObject) {

                    // The response is ignored once cancel has set the view to null; a response of
                    // another type, or with no string, is processed as empty HTML.
                    articleView?.let {
                        doOnResponse((baseResponseObject as? NoteHtmlResponseObject)?.responseString ?: "")
                    }
                }
            })
    }

    /**
     * 處理回傳結果，分出不同的內容，並放入ViewGroup
     */
    private fun doOnResponse(html: String) {

        coroutineScope.launch {

            val stringList = getStringList(html)

            // Tables come from the raw HTML in document order, so the nth table line below takes
            // the nth WebElement.
            val webElementList = getTableElements(html)

            stringList.forEach {

                if (it.startsWith(TABLE_TAG)) {

                    // Each table line takes the next queued WebElement and then still goes through
                    // the space check and elementSelect like any other line.
                    articleModel.baseElementList.add(webElementList[0])
                    webElementList.removeAt(0)
                }

                // 以空白開頭的字串略過

                if (it.startsWith(SPACE)) {
                    // The space check runs after the table check, so it never stops a table line
                    // from taking its WebElement.
                    return@forEach
                }

                val body = Jsoup.parse(it).body()

                elementSelect(body)
            }

            // Suspends half a second before the skeleton is hidden and the view is filled.
            delay(500)

            Logger.d("testLink", html)

            withContext(Dispatchers.Main) {

                articleView?.hideSkeleton()

                // Title and author come from the raw HTML, not from the cleaned lines.
                genAuthorInfo(html)
            }

            // Runs after the title and author are set, so the view receives body content after its
            // header.
            putElementToView()
        }
    }

    /**
     * 清理 html 後依換行拆成字串
     */

    internal fun getStringList(htmlString: String): MutableList<String> {

        // The "<br >" text is replaced before cleaning because it is matched as written in the raw
        // HTML; the empty-paragraph match, trailing space included, runs on the cleaned text.
        val cleanString = htmlString
            // <br > 改成段落分隔
            .replace("<br >", "</p><h2></h2><p>")
            .let { Jsoup.clean(it, genWhiteList()) }
            // 空段落換成 <h2></h2>
            .replace("<p>&nbsp;</p> ", "<h2></h2>")

        // Each newline-separated line becomes one section for doOnResponse; empty input gives a
        // list with one empty string, which selects nothing.
        return cleanString.split("\n").toMutableList()
            .apply {
                this.forEach {
                    Logger.d("test_list", it)
                }
            }
    }

    internal fun getTableElements(html: String): MutableList<WebElement> {

        val list: MutableList<WebElement> = mutableListOf()
        // select("table") also matches nested tables, and each gets its own WebElement.
        val tables = Jsoup.parse(html).select("table")

        for (index in 0 until tables.size) {

            val table = tables[index]
            list.add(genWebElement(table))
        }

        return list
    }

    internal fun genAuthorInfo(html: String) {

        val document = Jsoup.parse(html).body()
        val ulElements = document.select("ul")
        val titleList = document.select("h1")

        val list = ulElements.eachText()
        // With no ul the title is left unset too, because the method returns before reading the h1
        // elements.
        if (list.isEmpty()) return
        val text = list[0]

        // Expects three space-separated words, the second an integer. "x 12 y" gives view count 12
        // and author "y"; a missing word gives an empty author, and a missing or non-numeric count 0.
        val textList = text.split(" ")
        val viewCountText = textList.getOrNull(1) ?: ""
        val authorName = textList.getOrNull(2) ?: ""

        val viewCount = viewCountText.toIntOrNull() ?: 0

        val authorInfo = AuthorInfo(viewCount, authorName)

        // Elements.text joins the text of every h1, separated by spaces, into one title.
        val title = titleList.text()
        titleText = title

        articleView?.setTitle(title)
        articleView?.setAuthorInfo(authorInfo)

    }

    /**
     * html 轉換內容，獲取element 放進[articleModel]
     *
     */

    internal fun elementSelect(element: Element) {

        // 如果element 包含a 標籤和圖片 判定為一張圖

        val linkList = element.select("a[href]")

        // 各種圖片Tag

        val imageTagList = element.select("img[src]")
        val webTagList = element.select("iframe[src]")

        // Branches are tried in order and only the first match applies, so a line holding both an
        // image and an iframe is treated as an image.
        when {
            linkList.isNotEmpty() && imageTagList.isNotEmpty() -> {

                // 如果有a[href] , 取 a[href] url 當做 link 位置

                val imageUrl = linkList[0].attr("href")
                // Only the first image and the first link are used; any further images in the same
                // line are dropped.
                val imageElement = genImageElement(imageTagList[0], imageUrl)
                // Every image added to baseElementList also adds its URL here, so imageUrlList is
                // non-empty whenever putElementToView meets an ImageElement.
                articleModel.imageUrlList.add(imageElement.url)
                articleModel.baseElementList.add(imageElement)
            }

            // 處理圖片 imgTag * n

            imageTagList.isNotEmpty() -> {

                imageTagList.forEach { item ->
                    // image element

                    val src = item.attr("src")

                    // data:image/jpeg;base64 過濾掉這種類型的照片
                    val base64Regex = "^data".toRegex()

                    // "^data" matches only at the start of src, so inline data URIs are skipped
                    // while sources containing "data" later on are kept.
                    if (!base64Regex.containsMatchIn(src)) {
                        val imageElement = genImageElement(item)
                        articleModel.imageUrlList.add(imageElement.url)
                        articleModel.baseElementList.add(imageElement)
                    }
                }
            }

            // Elements.attr reads the src of the first iframe that has one, so the YouTube check
            // rests on that iframe, yet every iframe in the line becomes a video.
            webTagList.isNotEmpty() && webTagList.attr("src").contains("youtube") -> {

                // 影片 element 是 YouTube
                webTagList.forEach { item ->
                    val videoElement = genVideoElement(item)
                    articleModel.baseElementList.add(videoElement)
                }
            }

            else -> {

                // text tag
                val textTag = ContentSelector.values().map { it.text }

                // Matches are added grouped by selector order rather than document order, and an
                // element matched by two selectors is added once per selector.
                textTag.forEach {

                    val textList = element.select(it)
                    if (textList.isNotEmpty()) {
                        textList.forEach { item ->
                            val contentElement = genContentElement(item)
                            articleModel.baseElementList.add(contentElement)
                        }
                    }
                }
            }
        }
    }

    private fun genWhiteList(): Whitelist {

        // addAttributes also allows its tag, so td is kept even though it is never passed to
        // addTags; Jsoup.clean strips any tag or attribute not listed.
        return Whitelist()
            .addTags("title")
            .addTags("img")
            .addTags("ul")
            .addTags("a")
            .addTags("strong")
            .addTags("h1")
            .addTags("h2")
            .addTags("h3")
            .addTags("h4")
            .addTags("p")
            .addTags("br")
            .addTags("iframe")
            .addTags("table")
            .addAttributes("table", "border","cellpadding","cellspacing")
            .addTags("tbody")
            .addAttributes("td", "style")
            .addTags("tr")
            .addAttributes("a", "href")
            .addAttributes("img", "src")
            .addAttributes("iframe", "src")
    }

    /**
     * 產生Element
     */

    private fun genWebElement(table: Element): WebElement {

        return WebElement(table).getElement()
    }

    private fun genContentElement(content: Element): ContentElement {

        return ContentElement(content).getElement()
    }

    private fun genImageElement(image: Element, url: String? = null): ImageElement {

        return ImageElement(image, url).getElement()
    }

    private fun genVideoElement(video: Element): VideoElement {

        return VideoElement(video).getElement()
    }

    internal fun putElementToView() {

        // Merging changes the absorbing ContentElements in place, and these are the same objects
        // held in articleModel.
        val elementList = putTagPTogether(articleModel.baseElementList)

        for (index in 0 until elementList.size) {

            val element = elementList[index]

            when (element) {

                is ImageElement -> {

                    // Any image whose URL equals the first collected URL goes to setFirstImage, so
                    // a repeated first URL sets the first image again; other images become
                    // ordinary image views.
                    val elementUrl = element.url

                    Logger.d("TAG_", elementUrl)

                    // baseElementList中的第一個imageUrl 跟 imageUrlList 相同

                    if (elementUrl == articleModel.imageUrlList[0]) {

                        // set First Image
                        articleView?.setFirstImage(element)

                        // Recorded for getEssayInfo.
                        firstImageUrl = element.url
                    } else {
                        articleView?.addImageView(element)
                    }
                }

                else -> {

                    articleView?.addView(element)
                }
            }
        }

        // Called once, after every element has been handed over.
        articleView?.putViewToLayout()
    }

    /**
     * 相鄰兩個非單行的 [ContentElement] 合併成同一個 Paragraph
     */

    private fun putTagPTogether(list: List<BaseElement>): MutableList<BaseElement> {

        // index points at the element that absorbs text, and count at the next one. For [A, B, C],
        // with A and B multi-line paragraphs and C an image, B merges into A, A is added on
        // reaching C, and C is added last, giving [A, C]. An empty list gives an empty result.
        val mergedList = mutableListOf<BaseElement>()
        var count = 0
        var index = 0

        for (item in list) {

            // At the last position the current element is added; a one-element list ends here on
            // the first pass.
            if (count == list.size - 1) {

                mergedList.add(list[index])
                break
            }

            val nowElement = list[index]
            count++
            val nextElement = list[count]

            if (nowElement is ContentElement &&
                !nowElement.isSingleLine &&
                nextElement is ContentElement &&
                !nextElement.isSingleLine
            ) {
                // The earlier element absorbs the next one in place and index stays, so a whole
                // run of such paragraphs folds into its first.
                nowElement.addText(nextElement.text)
                nowElement.addLink(nextElement.linkTextElements)
                continue
            }

            mergedList.add(nowElement)
            index = count
        }

        return mergedList
    }

    fun getEssayInfo(): EssayInfo {

        // toInt keeps only the low 32 bits of noteId; title and image stay empty until a response
        // has been handled.
        return EssayInfo(
            noteId.toInt(),
            titleText,
            firstImageUrl
        )
    }

    override fun cancel() {

        // Cancelling the scope stops a pending doOnResponse block, for example during its delay;
        // the view is then dropped and the request cancelled by TAG.
        coroutineScope.cancel()
        articleView = null

        NetworkController.instance.cancelCallByTag(TAG)
    }
}
