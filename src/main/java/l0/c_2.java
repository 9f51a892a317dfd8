package l0;

import android.content.Context;

import k0.d_2;

/**
 * Collects a bidding signal for an ad format and reports it to both listeners.
 */
public interface c_2 {

    /** Collects the signal for one placement. */
    void c(Context context, String placementId, d_2 adFormat,
           com.unity3d.scar.adapter.common.a_2 signalCollectionListener,
           f_2 signalProviderListener);

    /** Collects a signal with no placement. */
    void d(Context context, d_2 adFormat,
           com.unity3d.scar.adapter.common.a_2 signalCollectionListener,
           f_2 signalProviderListener);
}
