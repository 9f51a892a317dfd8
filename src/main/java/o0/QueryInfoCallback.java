/*
 * Forwards Google's QueryInfo generation result to a SignalCallbackListener for one placement. The
 * id is fixed at construction because Google's callback carries none. On success the query string
 * goes on as the signal and the whole QueryInfo as the item to keep; a failure passes only
 * Google's message.
 */
package o0;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import l0.SignalCallbackListener;

/**
 * Google's generation callback for one placement: passes the generated QueryInfo on to the
 * SignalCallbackListener it was given.
 */
public class QueryInfoCallback extends QueryInfoGenerationCallback {

    private final String placementId;
    private final SignalCallbackListener<QueryInfo> signalCallbackListener;

    public QueryInfoCallback(String placementId, SignalCallbackListener<QueryInfo> signalCallbackListener) {
        this.placementId = placementId;
        this.signalCallbackListener = signalCallbackListener;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        signalCallbackListener.onSuccess(placementId, queryInfo.getQuery(), queryInfo);
    }

    @Override
    public void onFailure(String errorMessage) {
        signalCallbackListener.onFailure(errorMessage);
    }
}
