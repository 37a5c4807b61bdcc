/*
 * Registers WebViewViewModel with Koin as a view model definition.
 */
package com.example.android_cmdailynews.di

import com.example.android_cmdailynews.contentpage.articlepage.WebViewViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val viewModule = module {
    viewModel<WebViewViewModel> {
        // Both get() calls resolve constructor arguments by type, so those types must be defined
        // in a loaded module.
        WebViewViewModel(get(), get())
    }
}
