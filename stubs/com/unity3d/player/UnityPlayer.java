// Stand-in for Unity's player (com.unity3d.player.UnityPlayer), the host of Unity games, for the
// COMPILER ONLY: the build deletes its class file after compiling (pom.xml, execution
// "compile-only-stubs"), so it is never on a class path at run time. This app's engine is the
// com.evrivel.ue4 one: gem/platform/Platform and apm/TApmAgent look this class up at run time and would
// take the app for a Unity game if it loaded. XYEnterManager.showMainView reads currentActivity only
// when GRobot.setActivity was never called; a game without Unity calls it before showing the assistant
// (else that read stops with NoClassDefFoundError, here as on a device).
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
