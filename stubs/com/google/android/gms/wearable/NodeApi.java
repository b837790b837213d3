/*
 * Stand-in for Google Play services (not served by any registry): the phone and the watch share
 * this process, so each has the one peer.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.Collections;
import java.util.List;

public class NodeApi {

    public static class GetConnectedNodesResult {
        public List<Node> getNodes() {
            // Always one node; Play services may list none or several.
            return Collections.singletonList(new Node("peer"));
        }
    }

    public PendingResult<GetConnectedNodesResult> getConnectedNodes(GoogleApiClient client) {
        return new PendingResult<>(new GetConnectedNodesResult());
    }
}
