package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request: a default request, with no extras or targeting.
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        /**
         * This builder takes no settings; the SDK's builder can add extras and keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
