package com.google.android.gms.ads.query;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;

import java.util.UUID;

/**
 * Stand-in for Google Mobile Ads' query info, the bidding signal of one request. The ad service is
 * not rebuilt here: generate makes a fresh signal string, "FORMAT:random id", for the format it
 * was given, and answers on the main looper.
 */
public class QueryInfo {

    private final String query;

    private QueryInfo(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }

    public static void generate(Context context, AdFormat format, AdRequest request,
                                QueryInfoGenerationCallback callback) {
        // The SDK gets an opaque signal from Google's ad service, while this one is built locally
        // and ignores context and request.
        QueryInfo queryInfo = new QueryInfo(format.name() + ":" + UUID.randomUUID());
        // This always succeeds, whereas the SDK may call onFailure.
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(queryInfo));
    }
}
