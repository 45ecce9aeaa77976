package com.qq.e.comm;

import com.qq.e.comm.util.AdError;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ad network's service (not rebuilt): decides whether a request gets the
 * placeholder ad (placeholder_ad.png beside this file) or no ad.
 */
public final class StubAdNetwork {
    public static final int NO_AD = 5004;
    /**
     * Only a test's own call adds to it: "splash", "native" or "reward" answer no ad;
     * "native-error" makes a loaded native ad report an error.
     */
    public static final Set<String> failing = new HashSet<>();

    private StubAdNetwork() {
    }

    /**
     * @return the error to answer with, or null when the placeholder ad is served
     */
    public static AdError check(String kind, String appId, String posId) {
        if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) {
            return new AdError(NO_AD, "no ad: empty app or position ID");
        }
        return failing.contains(kind) ? new AdError(NO_AD, "no ad for " + posId) : null;
    }

    public static AdError renderError(String posId) {
        return failing.contains("native-error") ? new AdError(NO_AD, "render error for " + posId) : null;
    }

    public static String imageUrl() {
        return StubAdNetwork.class.getResource("placeholder_ad.png").toString();
    }
}
