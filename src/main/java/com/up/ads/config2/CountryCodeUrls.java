/*
 * Builds every endpoint by appending a path to base(), which reads the server.url system property,
 * or its default, and adds "/ads". Because the property is read on each call, a changed value
 * applies to the next URL built. For example, with server.url set to S, getConfigUrl gives S +
 * "/ads/config".
 */
package com.up.ads.config2;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The ad server's URLs, under the one setting for every base URL (read each time a URL is built).
 */
public class CountryCodeUrls {
    private static String base() {
        // The property is used as given, so a value ending in "/" produces a doubled slash before
        // "ads".
        return System.getProperty("server.url", "http://127.0.0.1:8480") + "/ads";
    }

    public static String getVersionBaseUrl() {
        return base() + "/version";
    }

    /** The placement config. */
    public static String getConfigUrl() {
        return base() + "/config";
    }

    /** The A/B-test config. */
    public static String getAbtUrl() {
        return base() + "/abt";
    }

    /** The game's custom config. */
    public static String getCustomConfigUrl() {
        return base() + "/custom";
    }

    /** Whether GDPR applies where the request comes from. */
    public static String getGdprIpUrl() {
        return base() + "/gdpr/ip";
    }

    public static String getGdprBaseUrl() {
        return base() + "/gdpr";
    }

    public static String getBiddingBaseUrl() {
        return base() + "/bidding";
    }

    /** The Facebook auction. */
    public static String getAuctionUrl() {
        return base() + "/auction";
    }

    public static String getRanksUrl() {
        return base() + "/ranks";
    }

    /** The in-house ads. */
    public static String getInnerAdUrl() {
        return base() + "/inner";
    }

    /** The icon ads' image. */
    public static String getIconAdUrl() {
        return base() + "/icon";
    }

    /** Ad events and errors. */
    public static String getReportUrl() {
        return base() + "/report";
    }

    /** The six services that checkServersReachable probes (it gives up after six failures). */
    public static final Iterable<String> COUNTRY_CODE_URLS = new Iterable<String>() {
        @Override
        public Iterator<String> iterator() {
            return Arrays.asList(getVersionBaseUrl(), getConfigUrl(), getAbtUrl(),
                    getCustomConfigUrl(), getGdprBaseUrl(), getBiddingBaseUrl()).iterator();
        }
    };
}
