// Stand-in for Firebase Dynamic Links' received link (com.google.firebase.dynamiclinks.PendingDynamicLinkData).
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
