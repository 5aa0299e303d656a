// Stand-in for the Xiaomi game SDK (sign-in service, not rebuilt): a signed-in account.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAccountInfo {
    private final String sessionId;

    public MiAccountInfo(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
