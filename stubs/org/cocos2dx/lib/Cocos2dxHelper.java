package org.cocos2dx.lib;

/**
 * Stand-in for cocos2d-x's helper: only terminateProcess, which ends the app's own process.
 */
public class Cocos2dxHelper
{
    public static void terminateProcess()
    {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
