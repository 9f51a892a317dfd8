/*
 * A failure reaches the collection listener first and then the provider listener, with the same
 * message.
 */
package l0;

import com.unity3d.scar.adapter.common.a_2;

/**
 * Base of the signal providers: reports a failed collection to both listeners.
 */
public abstract class e_2 {

    public void f(String message, a_2 signalCollectionListener, f_2 signalProviderListener) {
        signalCollectionListener.b(message);
        signalProviderListener.b(message);
    }
}
