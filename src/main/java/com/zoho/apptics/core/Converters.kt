/*
 * Room type converter that stores a string list as one comma-joined string and splits it back on
 * read.
 */
package com.zoho.apptics.core

import androidx.room.TypeConverter

internal class Converters {

    @TypeConverter
    fun fromListToString(list: ArrayList<String>): String {
        return buildString { var pos = 0;for (item in list) {
            append(item)
            if(list.size - 1 != pos) append(",")
            pos++
        }  }
    }

    @TypeConverter
    fun fromStringToList(stringList: String): ArrayList<String> {
        val strList = arrayListOf<String>()
        // An empty string yields an empty list instead of the single empty item that split would
        // return.
        if (stringList.isNotEmpty()) {
            stringList.split(",").forEach {
                strList.add(it)
            }
        }
        return strList
    }
}
