package com.zoho.bcr.city_country

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One city and its country, seeded from the asset CityVsCountry.json. ID is nullable, as the
 * nullable ID column allows. With no name given, a column takes the property's name. New
 * instances hold empty strings rather than null.
 */
@Entity
class CityVsCountry {
    @PrimaryKey
    var ID: Int? = null

    @ColumnInfo
    var normalizedCity: String? = ""

    @ColumnInfo(name = "City")
    var City: String? = ""

    @ColumnInfo(name = "Country")
    var Country: String? = ""
}
