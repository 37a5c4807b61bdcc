/*
 * Bundles an article id, a list of ids, an optional CategoryParameter and a dynamic-link flag into
 * a Parcelable. writeToParcel writes nid, the list size and ids, a presence flag, the nested
 * CategoryParameter fields inline, and then the boolean as an int; createFromParcel reads them
 * back in that same order.
 */
package com.example.android_cmdailynews.dataclass

import android.os.Parcel
import android.os.Parcelable

data class ContentActivityInfo(
        val nid : Long ,
        val nidList : List<Long> = emptyList() ,
        val categoryParameter: CategoryParameter? = null ,
        val isFromDynamicLinks : Boolean = false
) :Parcelable {
    override fun describeContents() : Int {
        return 0
    }

    override fun writeToParcel(parcel : Parcel , flags : Int) {
        parcel.apply {

            writeLong(nid)
            writeInt(nidList.size)

            nidList.forEach {
                writeLong(it)
            }

            if (categoryParameter != null) {
                writeInt(1)
                // The nested fields go straight into this parcel without a wrapper, so they must
                // be read back right after the flag through CategoryParameter.createFromParcel.
                categoryParameter.writeToParcel(this , 0)
            } else {
                writeInt(0)
            }
            writeInt(if(isFromDynamicLinks) 1 else 0)

        }
    }

    companion object CREATOR :Parcelable.Creator<ContentActivityInfo> {
        override fun createFromParcel(parcel : Parcel) : ContentActivityInfo {
            val nid = parcel.readLong()
            // The List builder calls the lambda once per index in order, so each call reads the
            // next long.
            val nidList = List(parcel.readInt()) {
                parcel.readLong()
            }
            val categoryParameter = if (parcel.readInt() != 0) {
                CategoryParameter.createFromParcel(parcel)
            } else {
                null
            }

            val isFromDynamicLinks = parcel.readInt() != 0

            return ContentActivityInfo(nid , nidList , categoryParameter,isFromDynamicLinks)
        }

        override fun newArray(size : Int) : Array<ContentActivityInfo?> {
            return arrayOfNulls(size)
        }

    }

}
