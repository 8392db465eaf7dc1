/*
 * Stand-in for the maker's login SDK: the sign-in regions and their web authorization pages.
 */
package com.taptap.sdk;

public enum RegionType {
    CN("https://accounts-cn.example/authorize"),
    IO("https://accounts-io.example/authorize");

    private final String authorizeUrl;

    RegionType(String authorizeUrl) {
        this.authorizeUrl = authorizeUrl;
    }

    public String authorizeUrl() {
        return authorizeUrl;
    }
}
