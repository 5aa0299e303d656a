// Stand-in for the Xiaomi game SDK (sign-in service, not rebuilt): the app's registration, a type only.
package com.xiaomi.gamecenter.sdk.entry;

public class MiAppInfo {
}
