package com.garteno.enc;

public class GlobalConfig {
    /**
     * Returned by GartenoENC.getVersion(); package-private, so only this package reads the constant
     * directly.
     */
    static final String version = "0.8.0";

}
