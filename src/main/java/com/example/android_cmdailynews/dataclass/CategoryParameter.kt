/*
 * Carries a news category's query settings between Android components as a Parcelable and maps its
 * category name onto a TabType. writeToParcel and CREATOR.createFromParcel must handle fields in
 * the same order: category, title, blogId behind a presence flag, tagsForNoBlogId behind a
 * presence flag with a count, then coverTags with a count. For each nullable field, an int flag of
 * 0 means null and 1 means a value follows.
 */
package com.example.android_cmdailynews.dataclass

import android.os.Parcel
import android.os.Parcelable
import com.example.android_cmdailynews.dailynewspage.TabType

data class CategoryParameter(val category : String ,
                             val title : String ,
                             val blogId : Int? ,
                             val tagsForNoBlogId : List<Long>? ,
                             val coverTags : List<Long>) :Parcelable {

    /**
     * This is recomputed on each access, and the match is exact and case-sensitive, so "people" or
     * any unknown name gives TabType.ALL.
     */
    val tabType : TabType
        get() = when(category) {
            textPeople -> TabType.PEOPLE
            textHealthy -> TabType.HEALTH
            textMoney -> TabType.MONEY
            else -> TabType.ALL
        }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel , flags: Int) {
        parcel.writeString(category)
        parcel.writeString(title)


        // Parcel has no nullable int, so the flag lets the reader tell null apart from a real id.
        if(blogId != null) {
            parcel.writeInt(1)
            parcel.writeInt(blogId)
        } else {
            parcel.writeInt(0)
        }

        if (tagsForNoBlogId != null) {
            parcel.writeInt(1)
            // The size goes before the elements so the reader knows how many longs to read; for
            // example, [5, 9] is written as 1, 2, 5, 9.
            parcel.writeInt(tagsForNoBlogId.size)
            tagsForNoBlogId.forEach {
                parcel.writeLong(it)
            }
        } else {
            parcel.writeInt(0)
        }

        // coverTags is never null, so it is written without a presence flag
        parcel.writeInt(coverTags.size)
        coverTags.forEach {
            parcel.writeLong(it)
        }

    }



    companion object CREATOR : Parcelable.Creator<CategoryParameter> {
        override fun createFromParcel(parcel: Parcel): CategoryParameter {
            val category = parcel.readString()
            val title = parcel.readString()

            val blogId :Int? = if (parcel.readInt() == 0) {
                null
            } else {
                parcel.readInt()
            }

            val tagsForNoBlogId : List<Long>?  =  if (parcel.readInt() == 0) {
                null
            } else {
                ArrayList<Long>().apply {
                    repeat(parcel.readInt()) {
                        add(parcel.readLong())
                    }
                }
            }

            val coverTags : List<Long> = ArrayList<Long>().apply {
                repeat(parcel.readInt()) {
                    add(parcel.readLong())
                }
            }


            // The double-bang operators throw if either string was read back as null.
            return CategoryParameter(category!! , title!! , blogId , tagsForNoBlogId , coverTags)
        }

        override fun newArray(size : Int) :  Array<CategoryParameter?> {
            return arrayOfNulls(size)
        }

        private const val textPeople = "People"
        private const val textHealthy = "Healthy"
        private const val textMoney = "Money"

    }


}
