package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's engine (the real one ships with the Unity build, not as a package): only
 * the activity the game runs in, which the plug-ins read.
 */
public class UnityPlayer {
    public static Activity currentActivity;
}
