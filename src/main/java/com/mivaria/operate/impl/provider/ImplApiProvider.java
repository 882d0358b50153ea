package com.mivaria.operate.impl.provider;

public class ImplApiProvider {

    /**
     * The operations server's address, ending in '/'; the host sets it at start.
     */
    public static String baseUrl;

    public static String url(String api) {
        return baseUrl + api;
    }
}
