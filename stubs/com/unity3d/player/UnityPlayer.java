// A stand-in for Unity's player, with only what AlertView reaches; a game's Unity build brings the real one.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	
	public static Activity currentActivity;
	
	// Logs what Unity would deliver to the game's scripts.
	public static void UnitySendMessage(String go, String m, String p) {
		// Only logs; Unity invokes the GameObject's method.
		Log.i("Unity", "UnitySendMessage: " + go + ", " + m + ", " + p);
	}
}
