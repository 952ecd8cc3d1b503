package com.tapjoy;

/**
 * Stand-in for Tapjoy's connect callback (Tapjoy's SDK is not served here).
 */
public interface TapjoyConnectNotifier
{
    void connectSuccess();

    void connectFail();
}
