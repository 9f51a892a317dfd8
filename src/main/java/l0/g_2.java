/*
 * Backed by a HashMap, so a later item replaces the earlier one for that placement, and an unknown
 * id gives null.
 */
package l0;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one generated item per placement id.
 */
public class g_2<T> {

    private final Map<String, T> a = new HashMap<>();

    public void a(String placementId, T t) {
        a.put(placementId, t);
    }

    public T b(String placementId) {
        return a.get(placementId);
    }
}
