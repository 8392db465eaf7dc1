/*
 * Where the player is: from the IP service ("ip") or from the device's locale, SIM and time zone
 * ("local"). The engine reads these members by name.
 */
package com.xd.intl.common.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XDGRegionInfo implements Serializable {
    @SerializedName("country_code")
    private String countryCode;
    @SerializedName("timezone")
    private String timeZone;
    @SerializedName("city")
    private String city;
    @SerializedName("location_info_type")
    private String locationInfoType;

    public XDGRegionInfo() {
    }

    public XDGRegionInfo(String countryCode, String timeZone, String city, String locationInfoType) {
        this.countryCode = countryCode;
        this.timeZone = timeZone;
        this.city = city;
        this.locationInfoType = locationInfoType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getCity() {
        return city;
    }

    public String getLocationInfoType() {
        return locationInfoType;
    }

    public void setLocationInfoType(String locationInfoType) {
        this.locationInfoType = locationInfoType;
    }
}
