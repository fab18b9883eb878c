/*
 * Unlike Adjust's event, this checks neither the token nor empty parameter keys or values.
 */
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for an Adjust event (see Adjust): its token and parameters. */
public class AdjustEvent {
    public final String eventToken;
    public final Map<String, String> callbackParameters = new LinkedHashMap<>();
    public final Map<String, String> partnerParameters = new LinkedHashMap<>();

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void addCallbackParameter(String key, String value) {
        callbackParameters.put(key, value);
    }

    public void addPartnerParameter(String key, String value) {
        partnerParameters.put(key, value);
    }
}
