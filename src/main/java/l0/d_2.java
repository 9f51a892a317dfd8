package l0;

import com.unity3d.scar.adapter.common.a_2;

/**
 * Receives the end of one generation: on success keeps the item under its placement id and hands
 * the signal on to both listeners; on failure hands the message on.
 */
public class d_2<T> extends e_2 {

    private final a_2 a;
    private final g_2<T> b;
    private final f_2 c;

    public d_2(a_2 signalCollectionListener, g_2<T> store, f_2 signalProviderListener) {
        this.a = signalCollectionListener;
        this.b = store;
        this.c = signalProviderListener;
    }

    public void a(String placementId, String signal, T t) {
        b.a(placementId, t);
        a.a(signal);
        c.a(placementId, signal);
    }

    public void b(String message) {
        f(message, a, c);
    }
}
