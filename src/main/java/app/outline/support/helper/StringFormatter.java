package app.outline.support.helper;

import com.evvinix.common.lib.track.EventTrackUtils;

import java.util.HashMap;

public class StringFormatter {

    /**
     * A new event parameter map holding the common parameters.
     */
    public static HashMap<String, String> createParams() {
        HashMap<String, String> params = new HashMap<>();
        EventTrackUtils.addCommonParams(params);
        return params;
    }

    public static StringBuilder startFormat(String text) {
        return new StringBuilder(text);
    }
}
