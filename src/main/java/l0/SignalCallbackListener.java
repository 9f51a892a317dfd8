/*
 * Sits between Google's generation callback and the caller: QueryInfoCallback forwards each result
 * here, together with the placement id it was built with. Failures go through e_2.f unchanged.
 */
package l0;

import com.unity3d.scar.adapter.common.a_2;

/**
 * Receives the end of one generation: on success keeps the item under its placement id and hands
 * the signal on to both listeners; on failure hands the message on.
 */
public class SignalCallbackListener<T> extends e_2 {

    private final a_2 signalCollectionListener;
    private final g_2<T> store;
    private final f_2 signalProviderListener;

    public SignalCallbackListener(a_2 signalCollectionListener, g_2<T> store, f_2 signalProviderListener) {
        this.signalCollectionListener = signalCollectionListener;
        this.store = store;
        this.signalProviderListener = signalProviderListener;
    }

    public void onSuccess(String placementId, String signal, T t) {
        // The item is stored first, so a listener that looks the placement up while being told
        // already finds it. A second success for the same placement replaces the earlier item.
        store.a(placementId, t);
        signalCollectionListener.a(signal);
        signalProviderListener.a(placementId, signal);
    }

    public void onFailure(String message) {
        f(message, signalCollectionListener, signalProviderListener);
    }
}
