package support.util.text.format;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StringFormatter {

    /**
     * A map safe for unsynchronised get and put from several threads.
     */
    public static <K, V> Map<K, V> newMap() {
        return new ConcurrentHashMap<>();
    }
}
