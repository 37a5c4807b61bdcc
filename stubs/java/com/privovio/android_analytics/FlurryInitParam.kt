// Stand-in for the maker's android_analytics library (FlurryInitParam): the analytics service's start settings.
package com.privovio.android_analytics

/**
 * 統計服務初始化參數，替身不需要任何設定
 */
class FlurryInitParam
