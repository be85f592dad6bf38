// Stand-in for the callgate SDK's launcher result listener.
package com.callgate.launcher;

public interface LauncherListener {
    void recvLauncherResult(int result, String message);
}
