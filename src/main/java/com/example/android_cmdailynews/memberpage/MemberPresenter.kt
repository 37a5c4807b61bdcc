/*
 * Presenter for the member screen that holds its view only until cancel drops the reference.
 */
package com.example.android_cmdailynews.memberpage

import com.example.android_cmdailynews.basemvp.BasePresenter

class MemberPresenter(private var memberView: MemberView?) : BasePresenter(){
    override fun cancel() {
        memberView = null
    }
}
