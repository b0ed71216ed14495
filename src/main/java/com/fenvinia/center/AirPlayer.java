package com.fenvinia.center;

/**
 * One AirPlay video session: the URL a sender asked this receiver to play.
 */
public class AirPlayer {

    private final String url;

    public AirPlayer(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
