/*
 * Helpers for showing dates: a zero-based month index to a month name, and two-digit day padding.
 */
package com.example.android_cmdailynews.utils

class DateFormatHelper{
    companion object{
        fun translateMonthString(monthNum : Int) : String{
            val month = ArrayList<String>()
            month.add("一月")
            month.add("二月")
            month.add("三月")
            month.add("四月")
            month.add("五月")
            month.add("六月")
            month.add("七月")
            month.add("八月")
            month.add("九月")
            month.add("十月")
            month.add("十一月")
            month.add("十二月")

            // Out-of-range input falls back to the first name. For example, 12 or -1 give index 0,
            // while 11 gives the twelfth.
            return if(monthNum > 11 || monthNum < 0){
                month[0]
            }else
                month[monthNum]
        }

        /**
         * Pads single digits only: 7 gives "07", 12 stays "12".
         */
        fun formatDateString(dateNum : Int) : String{
            return if(dateNum < 10){
                "0$dateNum"
            }else
                "$dateNum"
        }
    }
}
