// Stand-in for the map SDK's ReverseGeoCodeResult, with only the members the app calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private String address;

    public String getAddress() {
        return address;
    }

    void setAddress(String address) {
        this.address = address;
    }
}
