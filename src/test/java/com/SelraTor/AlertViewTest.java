/*
 * Drives AlertView under Robolectric: ShowAlert runs on a single-thread executor playing Unity's
 * thread, then the main looper is idled so work posted to the UI thread runs and the latest dialog
 * can be read through shadows. A tap is judged by the last log line under a tag, "Unity" from the
 * stub player or "AlertPlugin" without Unity.
 */
package com.SelraTor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.os.Looper;
import android.widget.Button;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AlertViewTest {
	
	// A game's scripts call the plug-in from Unity's thread, not Android's UI thread.
	static final ExecutorService UNITY = Executors.newSingleThreadExecutor();
	/**
	 * Stub's log text for the result; 0 means the cancel (negative) button, 1 the other
	 * (positive).
	 */
	static final String SENT = "UnitySendMessage: AlertViewManager, alertViewDismissed, ";
	/**
	 * Two-button alert: Stay is the cancel button, Quit the other.
	 */
	static final Runnable ASK_QUIT = () -> AlertView.instance().ShowAlert("Quit game?", "Progress is saved.", "Stay", "Quit");
	
	static AlertDialog shownAfter(Future<?> call) throws Exception {
		// get() waits for ShowAlert to return on the Unity thread and rethrows its failure, so
		// idling cannot come before the UI work is posted.
		call.get();
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
	
	static String shown(AlertDialog dialog) {
		Button other = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// A missing other button still exists but is not shown, so a one-button alert reads like
		// "Saved, Game saved., OK".
		return shadowOf(dialog).getTitle() + ", " + shadowOf(dialog).getMessage() + ", "
				+ dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
				+ (other.isShown() ? ", " + other.getText() : "");
	}
	
	// Returns what the tap logged under the tag.
	static String tap(AlertDialog dialog, int which, String tag) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		// If the click logged nothing under the tag, get(-1) throws IndexOutOfBoundsException.
		return logs.get(logs.size() - 1).msg;
	}
	
	@Before
	public void setUp() {
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
	}
	
	@Test
	public void showsAlertOnUnityActivity() throws Exception {
		AlertDialog dialog = shownAfter(UNITY.submit(ASK_QUIT));
		// The dialog's context wraps the activity, so its base context is what is compared.
		assertSame(UnityPlayer.currentActivity, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals("Quit game?, Progress is saved., Stay, Quit", shown(dialog));
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		for (String other : new String[] {"", null}) {
			dialog = shownAfter(UNITY.submit(() -> AlertView.instance().ShowAlert("Saved", "Game saved.", "OK", other)));
			assertEquals("Saved, Game saved., OK", shown(dialog));
		}
	}
	
	@Test
	public void buttonsTellUnityTheChoice() throws Exception {
		assertEquals(SENT + "0", tap(shownAfter(UNITY.submit(ASK_QUIT)), AlertDialog.BUTTON_NEGATIVE, "Unity"));
		assertEquals(SENT + "1", tap(shownAfter(UNITY.submit(ASK_QUIT)), AlertDialog.BUTTON_POSITIVE, "Unity"));
	}
	
	@Test
	public void twoAlertsBeforeUiThreadRunsKeepTheirOwnTexts() throws Exception {
		shownAfter(UNITY.submit(() -> {
			ASK_QUIT.run();
			AlertView.instance().ShowAlert("Level done", "Next level?", "OK", "");
		}));
		// Both were shown by one Unity task before any idle; the first must keep its own texts and
		// still report its tap.
		AlertDialog first = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Quit game?, Progress is saved., Stay, Quit", shown(first));
		assertEquals("Level done, Next level?, OK", shown((AlertDialog) ShadowDialog.getLatestDialog()));
		assertEquals(SENT + "1", tap(first, AlertDialog.BUTTON_POSITIVE, "Unity"));
	}
	
	@Test
	public void withoutUnityShowsOnSetActivityAndLogsTheChoice() throws Exception {
		// AlertView loaded where no com.unity3d class can be found.
		ClassLoader noUnity = new URLClassLoader(new URL[] {new File("target/classes").toURI().toURL()}, getClass().getClassLoader()) {
			@Override
			protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (name.startsWith("com.unity3d.")) throw new ClassNotFoundException(name);
				Class<?> c = findLoadedClass(name);
				return c != null ? c : name.startsWith("com.SelraTor.") ? findClass(name) : super.loadClass(name, resolve);
			}
		};
		Class<?> alertView = noUnity.loadClass("com.SelraTor.AlertView");
		Object view = alertView.getMethod("instance").invoke(null);
		Activity activity = Robolectric.setupActivity(Activity.class);
		// With no UnityPlayer the activity comes only from the public _activity field, set here by
		// reflection.
		alertView.getField("_activity").set(view, activity);
		AlertDialog dialog = shownAfter(UNITY.submit(() -> alertView.getMethod("ShowAlert", String.class, String.class, String.class,
				String.class).invoke(view, "Quit game?", "Progress is saved.", "Stay", "Quit")));
		assertSame(activity, ((ContextWrapper) dialog.getContext()).getBaseContext());
		assertEquals(SENT + "0", tap(dialog, AlertDialog.BUTTON_NEGATIVE, "AlertPlugin"));
	}
}
