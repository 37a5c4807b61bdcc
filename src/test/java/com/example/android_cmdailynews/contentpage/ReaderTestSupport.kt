package com.example.android_cmdailynews.contentpage

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy

/** A note's HTML in the stand-in server's format (stubs/server/StandInServer.java noteHtml). */
fun noteHtml(id: Long, title: String, views: Int, author: String, body: String) =
    "<!DOCTYPE html>\n<html>\n<head><meta charset=\"utf-8\"><title>$title</title></head>\n<body>\n<h1>$title</h1>\n" +
        "<ul><li>瀏覽 $views</li> <li>$author</li> <li>2024/05/01</li></ul>\n" +
        "<p><img src=\"/cmstatic/notes/$id.jpg\"></p>\n$body\n</body>\n</html>\n"

fun notesJson(vararg ids: Long) =
    ids.joinToString(",", "{\"Notes\":[", "]}") { "{\"NoteId\":$it,\"Title\":\"n$it\",\"Image\":\"/cmstatic/notes/${it}_200.jpg\",\"Price\":0}" }

/** Answers note HTML by nid from [notes] (a missing nid drops the connection), note lists with [list], the rest 404. */
fun MockWebServer.serve(notes: Map<Long, String>, list: String = notesJson()) {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse {
            val nid = request.requestUrl?.queryParameter("nid")?.toLong()
            return when {
                request.path!!.startsWith("/notes/onlynotecontent.aspx") -> notes[nid]?.let { MockResponse().setBody(it) }
                    ?: MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
                request.path!!.contains("chipkapi") || request.path!!.contains("GetNotesByTags") -> MockResponse().setBody(list)
                else -> MockResponse().setResponseCode(404)
            }
        }
    }
}

/** Requests whose path contains [part], in order. */
fun MockWebServer.taken(part: String): List<RecordedRequest> =
    generateSequence { takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }.filter { it.path!!.contains(part) }.toList()
