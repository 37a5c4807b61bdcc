/*
 * Reads an RSS-style XML body with Jsoup's XML parser and adds one EssayInfo per item element.
 * Each item is written back to a string and parsed again on its own. That way the guid, title and
 * image lookups see only that item's tags and not the tags of other items.
 */
package com.example.android_cmdailynews.network.responseobject

import com.example.android_cmdailynews.dataclass.EssayInfo

import java.io.IOException

import okhttp3.ResponseBody

import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.parser.Parser
import org.jsoup.select.Elements

class RssResponseObject : BaseResponseObject {

    val mutableList = mutableListOf<EssayInfo>()

    @Throws(IOException::class)
    override fun getFromResponseBody(responseBody: ResponseBody): BaseResponseObject {
        val responseBodyString = responseBody.string()

        parse(responseBodyString)
        return this
    }

    override fun parse(responseBodyString: String) {
        val doc : Document = Jsoup.parse(responseBodyString, "", Parser.xmlParser())
        val items: Elements = doc.select("item")

        for (item in items) {
            // Results are appended, so calling parse again on the same object adds duplicates of
            // earlier items.
            mutableList.add(genEssayInfo(item.toString()))
        }
    }

    private fun genEssayInfo(data: String): EssayInfo {
        val itemDocument : Document = Jsoup.parse(data, "", Parser.xmlParser())

        // Nothing catches errors here. A missing guid, title or image tag throws from get(0), and
        // a non-integer guid throws NumberFormatException. Either error leaves parse and
        // getFromResponseBody with the list partly filled.
        val guid = itemDocument.select("guid").get(0).text().toInt()
        val title = itemDocument.select("title").get(0).text()
        val imagePath = itemDocument.select("image").get(0).text()

        return EssayInfo(
            guid,
            title,
            imagePath
        )
    }
}
