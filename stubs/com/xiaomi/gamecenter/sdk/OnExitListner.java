// Stand-in for the Xiaomi game SDK (sign-in service, not rebuilt): the exit callback.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
