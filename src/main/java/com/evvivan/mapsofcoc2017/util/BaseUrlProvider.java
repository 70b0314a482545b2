package com.evvivan.mapsofcoc2017.util;

/**
 * Gives the image server's base URL that layout paths are appended to. It is a setting: the system
 * property "mapsofcoc.baseUrl"; with none set, paths stay relative and their downloads fail.
 */
public class BaseUrlProvider {

    /**
     * The property is read on every call, so changing it affects later loads.
     */
    public static final String BASE_URL_PROPERTY = "mapsofcoc.baseUrl";

    public String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, "");
    }
}
