/*
 * Requests a Google Mobile Ads QueryInfo signal for a given placement and hands the asynchronous
 * result to a QueryInfoCallback. That callback carries the placement id and a
 * SignalCallbackListener built from both caller listeners and the injected queryInfoProvider.
 * Requests that come without a placement id produce no query.
 */
package o0;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import k0.d_2;

import l0.c_2;
import l0.e_2;
import l0.f_2;
import l0.g_2;
import l0.SignalCallbackListener;

public class QueryInfoSignalProvider extends e_2 implements c_2 {

    private g_2<QueryInfo> queryInfoProvider;

    public QueryInfoSignalProvider(g_2<QueryInfo> queryInfoProvider) {
        this.queryInfoProvider = queryInfoProvider;
    }

    @Override
    public void c(Context context,
                  final String placementId,
                  d_2 seadAdFormat,
                  final com.unity3d.scar.adapter.common.a_2 signalCollectionListener,
                  final f_2 gmaSignalProviderSignalCollectionListener) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // generate returns at once; the result or error arrives later through the callback. The
        // AdRequest has no extra settings.
        QueryInfo.generate(context, toAdFormat(seadAdFormat), adRequest,
                new QueryInfoCallback(placementId, new SignalCallbackListener<QueryInfo>(signalCollectionListener,
                        queryInfoProvider,
                        gmaSignalProviderSignalCollectionListener)));
    }

    @Override
    public void d(Context context,
                  d_2 seadAdFormat,
                  final com.unity3d.scar.adapter.common.a_2 signalCollectionListener,
                  final f_2 gmaSignalProviderSignalCollectionListener) {
        // No QueryInfo is generated here; a fixed message and both listeners go to f instead.
        f("GMA v2000 - SCAR signal retrieval without a placementId not relevant", signalCollectionListener, gmaSignalProviderSignalCollectionListener);
    }

    public AdFormat toAdFormat(d_2 seadAdFormat) {
        // Any format other than the three listed falls to the default, so it is requested as a
        // banner query.
        switch (seadAdFormat) {
            case BANNER:
                return AdFormat.BANNER;
            case INTERSTITIAL:
                return AdFormat.INTERSTITIAL;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.BANNER;
        }
    }
}
