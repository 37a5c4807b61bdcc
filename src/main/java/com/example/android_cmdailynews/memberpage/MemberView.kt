/*
 * Marker view contract for the member screen, adding nothing to BaseView.
 */
package com.example.android_cmdailynews.memberpage

import com.example.android_cmdailynews.basemvp.BaseView

interface MemberView : BaseView{
}
