package o0;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import l0.d_2;

/**
 * Google's generation callback for one placement: passes the generated QueryInfo on to the d_2
 * it was given.
 */
public class a_2 extends QueryInfoGenerationCallback {

    private final String a;
    private final d_2<QueryInfo> b;

    public a_2(String placementId, d_2<QueryInfo> d) {
        this.a = placementId;
        this.b = d;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        b.a(a, queryInfo.getQuery(), queryInfo);
    }

    @Override
    public void onFailure(String errorMessage) {
        b.b(errorMessage);
    }
}
