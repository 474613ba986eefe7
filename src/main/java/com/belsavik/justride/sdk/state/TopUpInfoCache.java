/*
 * Keeps top-up info in memory, keyed by the top-up request id each entry reports, so a later step
 * can fetch it by that id.
 */
package com.belsavik.justride.sdk.state;

import com.belsavik.justride.sdk.internal.models.storedvalue.TopUpInfoInternal;

import java.util.HashMap;
import java.util.Map;

public class TopUpInfoCache {
    private Map<String, TopUpInfoInternal> topUpInfoMap = new HashMap<>();

    public void addTopUpInfoInternal(TopUpInfoInternal topUpInfo) {
        topUpInfoMap.put(topUpInfo.getTopUpRequestId(), topUpInfo);
    }

    public TopUpInfoInternal getTopUpInfoInternal(String topUpRequestId) {
        // Returns null for an id that was never added.
        return topUpInfoMap.get(topUpRequestId);
    }
}
