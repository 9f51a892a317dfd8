package com.google.android.gms.ads.query;

/**
 * Stand-in for Google Mobile Ads' callback of a query-info generation.
 */
public abstract class QueryInfoGenerationCallback {

    public abstract void onSuccess(QueryInfo queryInfo);

    public abstract void onFailure(String errorMessage);
}
