/*
 * Room DAO that inserts any number of CityVsCountry rows in one call and reads back every row.
 */
package com.zoho.bcr.city_country;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface CityCountryDao {

    @Insert
    void insert(CityVsCountry... cityCountries);


    @Query("SELECT * FROM CityVsCountry")
    List<CityVsCountry> getAllCityVsCountry();
}
