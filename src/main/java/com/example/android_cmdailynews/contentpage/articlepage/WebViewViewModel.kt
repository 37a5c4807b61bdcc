/*
 * Turns a target URL into the address the WebView should open. It asks CommonWeb for an access
 * token with the member parameters. When a token comes back, it wraps the URL in a token login
 * link that redirects to it; otherwise it publishes the URL unchanged.
 */
package com.example.android_cmdailynews.contentpage.articlepage

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.common.service.CommonWeb

import kotlinx.coroutines.launch

import java.net.URLEncoder

class WebViewViewModel(private val commonWeb: CommonWeb, private val memberApiParam: MemberApiParam) : ViewModel() {

    private val _accessWebUrl = MutableLiveData<String>()
    val accessWebUrl: LiveData<String>
        get() = _accessWebUrl

    fun getAccessWebUrl(url: String) {
        viewModelScope.launch {
            val response = commonWeb.getAccessToken(memberApiParam)
            if (response.isSuccess) {
                response.getOrNull()?.accessToken?.let {
                    val accessToken = URLEncoder.encode(it, "UTF-8")
                    val redirect = URLEncoder.encode(url, "UTF-8")
                    val accessWebUrl = "https://www.dailynews.example/datasite/Ashx/AccessTokenLogin/AccessTokenLogin.ashx?action=login&accesstoken=$accessToken&redirect=$redirect"
                    _accessWebUrl.value = accessWebUrl
                } ?: run { _accessWebUrl.value = url }
            } else {
                _accessWebUrl.value = url
            }
        }
    }
}
