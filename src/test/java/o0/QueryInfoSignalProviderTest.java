/*
 * Drives QueryInfoSignalProvider through its c_2 entry points with a fresh g_2 store and two
 * recording listeners. It then checks what was stored and in what order the listeners heard. Every
 * callback appends one tagged string to heard, so a single list comparison checks both the content
 * and the order across the collection listener and the provider listener.
 */
package o0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.query.QueryInfo;

import k0.d_2;
import l0.f_2;
import l0.g_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The bidding signals, called as the SDK's bidding code calls them. */
@RunWith(RobolectricTestRunner.class)
public class QueryInfoSignalProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final g_2<QueryInfo> store = new g_2<>();
    private final QueryInfoSignalProvider provider = new QueryInfoSignalProvider(store);
    private final List<String> heard = new ArrayList<>();

    private final com.unity3d.scar.adapter.common.a_2 sdkListener = new com.unity3d.scar.adapter.common.a_2() {
        @Override
        public void a(String signal) {
            heard.add("sdk " + signal);
        }

        @Override
        public void b(String message) {
            heard.add("sdk failed " + message);
        }
    };

    private final f_2 providerListener = new f_2() {
        @Override
        public void a(String placementId, String signal) {
            heard.add("provider " + placementId + " " + signal);
        }

        @Override
        public void b(String message) {
            heard.add("provider failed " + message);
        }
    };

    @Test
    public void signalForAPlacementReachesBothListenersAndIsKept() {
        provider.c(context, "placement-1", d_2.REWARDED, sdkListener, providerListener);
        // The answer arrives through the main looper; idling it runs the answer before the store
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        String signal = store.b("placement-1").getQuery();
        // Only the prefix is fixed, the format name and a colon. The signal is passed as the
        // assertion message, so a failure shows what was generated.
        assertTrue(signal, signal.startsWith("REWARDED:"));
        // The collection listener is told before the provider listener, and both receive the same
        // query string that was stored.
        assertEquals(List.of("sdk " + signal, "provider placement-1 " + signal), heard);
    }

    @Test
    public void signalWithoutAPlacementIsReportedNotRelevant() {
        // There is no looper idle here: the failure is reported to both listeners before d
        // returns.
        provider.d(context, d_2.BANNER, sdkListener, providerListener);

        String message = "GMA v2000 - SCAR signal retrieval without a placementId not relevant";
        // Both listeners get the identical message, each tagged with its own prefix.
        assertEquals(List.of("sdk failed " + message, "provider failed " + message), heard);
    }

    @Test
    public void formatsMapToGoogleFormats() {
        assertEquals(AdFormat.BANNER, provider.toAdFormat(d_2.BANNER));
        assertEquals(AdFormat.INTERSTITIAL, provider.toAdFormat(d_2.INTERSTITIAL));
        assertEquals(AdFormat.REWARDED, provider.toAdFormat(d_2.REWARDED));
    }
}
