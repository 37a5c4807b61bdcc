/*
 * Tag names that ContentElement looks for at the end of an element's CSS selector.
 */
package com.example.android_cmdailynews.contentpage.contentelement

enum class ContentSelector(val text: String) {
    P("p"),
    H2("h2"),
    H3("h3"),
    H4("h4")
}
