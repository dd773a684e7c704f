package com.zoho.bcr.city_country;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public final class CityVsCountry {
  /**
   * A boxed Integer, so ID may be null, as the nullable ID column allows.
   */
  @PrimaryKey
  private Integer ID;

  /**
   * With no name given, the column takes the field name "normalizedCity". New instances hold empty
   * strings rather than null.
   */
  @ColumnInfo()
  private String normalizedCity = "";

  @ColumnInfo(name = "City")
  private String city = "";

  @ColumnInfo(name = "Country")
  private String country = "";

  public final Integer getID() {
    return ID;
  }

  public final void setID(Integer id) {
    this.ID = id;
  }

  public final String getNormalizedCity() {
    return this.normalizedCity;
  }

  public final void setNormalizedCity(String normalizedCity) {
    this.normalizedCity = normalizedCity;
  }

  public final String getCity() {
    return this.city;
  }

  public final void setCity(String city) {
    this.city = city;
  }

  public final String getCountry() {
    return this.country;
  }

  public final void setCountry(String country) {
    this.country = country;
  }
}
