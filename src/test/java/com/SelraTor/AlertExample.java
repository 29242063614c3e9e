/*
 * Shows one alert from Unity's thread with texts taken from system properties, prints it, then
 * clicks the button named by -Dtap, reusing AlertViewTest's executor and helpers.
 */
package com.SelraTor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The example, not a test: Unity's part with -Dtitle, -Dmsg, -Dcancel, -Dother, then a tap on -Dtap.
@RunWith(RobolectricTestRunner.class)
public class AlertExample {
	
	@Test
	public void run() throws Exception {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		// Without -Dother the property defaults to "", which leaves the alert with only the cancel
		// button.
		AlertDialog dialog = AlertViewTest.shownAfter(AlertViewTest.UNITY.submit(() -> AlertView.instance().ShowAlert(
				System.getProperty("title"), System.getProperty("msg"), System.getProperty("cancel"), System.getProperty("other", ""))));
		System.out.println("Alert shown: " + AlertViewTest.shown(dialog));
		String tap = System.getProperty("tap");
		// With -Dcancel=Stay and -Dtap=Stay this picks BUTTON_NEGATIVE; any other tap means the
		// positive button.
		int which = tap.equals(System.getProperty("cancel")) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE;
		assertTrue("the alert has no button " + tap, tap.contentEquals(dialog.getButton(which).getText()));
		System.out.println("Player taps: " + tap);
		AlertViewTest.tap(dialog, which, "Unity");
	}
}
