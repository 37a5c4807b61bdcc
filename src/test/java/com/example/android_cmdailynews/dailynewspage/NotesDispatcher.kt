package com.example.android_cmdailynews.dailynewspage

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

/**
 * Answers the essay list requests in the stand-in server's formats: GetNotes (times in seconds) and
 * GetNotesByTags (times in ms) give 20 notes below the cursor (every 7th id paid; the first note of
 * a page is from now, the others from Nov 2023; none while [empty]), and the popular-notes RSS gives
 * R1 (900), R2 (901) with pictures on the image host, [rssDelay] ms late or not at all while
 * [rssFails]; pictures themselves are not found.
 */
class NotesDispatcher : Dispatcher() {
    val requests = CopyOnWriteArrayList<String>()
    @Volatile var fail = false
    @Volatile var empty = false
    @Volatile var rssDelay = 0L
    @Volatile var rssFails = false

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path!!
        val body = request.body.readUtf8()
        requests += "$path $body"
        if (fail) return MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        return when {
            "rss" in path && rssFails -> MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
            "rss" in path -> MockResponse().setBodyDelay(rssDelay, TimeUnit.MILLISECONDS).setBody(
                "<?xml version=\"1.0\"?><rss><channel><item><title>R1</title><guid>900</guid><image>$IMAGES/900_M.jpg</image></item>" +
                    "<item><title>R2</title><guid>901</guid><image>$IMAGES/901_M.jpg</image></item></channel></rss>")
            "cmstatic" in path -> MockResponse().setResponseCode(404)
            empty -> MockResponse().setBody("{\"Notes\":[]}")
            "GetNotesByTags" in path -> MockResponse().setBody(page(Regex("\"BaseNoteId\":(\\d+)").find(body)!!.groupValues[1].toLong(), 1000))
            else -> MockResponse().setBody(page(Regex("noteid=(\\d+)").find(body)!!.groupValues[1].toLong(), 1))
        }
    }

    /** The TagIds of each GetNotesByTags request so far, such as "[101]". */
    fun tagIds() = requests.filter { "GetNotesByTags" in it }.map { Regex("\"TagIds\":(\\[.*?])").find(it)!!.groupValues[1] }

    companion object {
        const val IMAGES = "https://static.newsapp.example/cmstatic/notes"
    }

    private fun page(below: Long, unit: Long): String {
        val first = (if (below in 1..1000) below else 1001) - 1
        return (0 until 20).joinToString(",", "{\"Notes\":[", "]}") { i ->
            val id = first - i
            val time = if (i == 0) System.currentTimeMillis() / 1000 else 1700000000L - i * 3600
            "{\"NoteId\":$id,\"Title\":\"T$id\",\"Image\":\"/cmstatic/notes/${id}_200.jpg\",\"CreateTime\":${time * unit},\"ViewCount\":$id," +
                "\"Price\":${if (id % 7 == 0L) 50 else 0},\"CoAuthorName\":\"A\",\"CurrentTime\":0}"
        }
    }
}
