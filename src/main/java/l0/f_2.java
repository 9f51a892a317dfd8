package l0;

/**
 * The listener of a signal provider, which its caller hands in.
 */
public interface f_2 {

    /** The signal for the placement was collected. */
    void a(String placementId, String signal);

    /** Collecting failed, for the reason given. */
    void b(String message);
}
