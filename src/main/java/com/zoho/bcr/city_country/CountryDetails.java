/*
 * Holds a country code and name given at construction; only the name can be read back.
 */
package com.zoho.bcr.city_country;

public final class CountryDetails {
  private String countryCode;
  private String countryName;

  public final String getCountryName() {
    return this.countryName;
  }

  public CountryDetails(String countryCode, String countryName){
    this.countryCode = countryCode;
    this.countryName = countryName;
  }
}
