// Stand-in for the OpenTok client SDK's Connection (com.opentok.android): one session's
// connection to the in-process service; signals can be addressed to it.
package com.opentok.android;

import java.util.UUID;

public class Connection {

    private final String connectionId = UUID.randomUUID().toString();

    Connection() {
    }

    @Override
    public String toString() {
        return "Connection " + connectionId;
    }
}
