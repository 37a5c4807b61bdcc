// Stand-in for the maker's android_analytics library (Event): an analytics event with a name and parameters.
package com.privovio.android_analytics

/**
 * 統計事件，子類別提供事件名稱，並在 init 內呼叫 setParameters
 */
abstract class Event {

    abstract val name: String

    /**
     * 事件參數
     */
    var parameters: Map<String, String> = emptyMap()
        private set

    fun setParameters(vararg pairs: Pair<String, String>) {
        parameters = pairs.toMap()
    }
}
