/*
 * Stand-in for Google Play services (not served by any registry): a message to the peer node is
 * handed to the listener services of this process.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class MessageApi {

    public static class SendMessageResult {
    }

    public PendingResult<SendMessageResult> sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        // nodeId is ignored; Play services sends only to the named node.
        Wearable.deliver(client.getContext(), 0, path, data);
        return new PendingResult<>(new SendMessageResult());
    }
}
