/*
 * Shows a modal Android alert and reports which button closed it back to Unity. The constructor
 * uses reflection to find UnityPlayer's currentActivity field and its UnitySendMessage method.
 * When they are missing, the activity comes from the public _activity field and messages are only
 * logged. ShowAlert builds the dialog on the UI thread. The cancel button sends "0" and the
 * optional second button sends "1", both to AlertViewManager.alertViewDismissed.
 */
package com.SelraTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlertView {
	
	public Activity _activity;
	private static AlertView _instance = null;
	
	private String _title;
	private String _msg;
	private String _cancel;
	private String _ok;
	
	/**
	 * Lazily creates one shared instance; the check is not synchronized.
	 */
	public static AlertView instance() {
        if (_instance == null) {
            _instance = new AlertView();
        }
        return _instance;
    }
	
	private Class _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;
	
	public AlertView() {
        // The lookups run in order, so if the class or field is missing, the later lookups are
        // skipped and their handles stay null.
        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        }
        catch (ClassNotFoundException e) {
            Log.i("AlertPlugin","could not find UnityPlayer class: " + e.getMessage());
        }
        catch (NoSuchFieldException e) {
            Log.i("AlertPlugin","could not find currentActivity field: " + e.getMessage());
        }
        catch (Exception e) {
            Log.i("AlertPlugin","unkown exception occurred locating getActivity(): " + e.getMessage());
        }
    }

    // private method for getting the current activity instance from UnityPlayer
    private Activity getActivity() {
        if (_unityPlayerActivityField != null) {
            try {
                // The field is static, so the object argument is ignored.
                return (Activity)_unityPlayerActivityField.get(_unityPlayerClass);
            } 
            catch (Exception e) {
                Log.i("AlertPlugin","error getting currentActivity: " + e.getMessage());
            }
        }

        // Reached when the lookup failed or reading the field threw. Set _activity before
        // ShowAlert in that case, because its result is dereferenced without a null check.
        return _activity;
    }
	
	// private method to stay compatible if Unity is not available
    private void UnitySendMessage(String go, String m, String p) {
        if (_unitySendMessageMethod != null) {
            try {
                // Null target because UnitySendMessage is static.
                _unitySendMessageMethod.invoke(null, go, m, p);
            } 
            catch (IllegalArgumentException e) {
                Log.i("AlertPlugin","could not find UnitySendMessage method: " + e.getMessage());
            } 
            catch (IllegalAccessException e) {
                Log.i("AlertPlugin","could not find UnitySendMessage method: " + e.getMessage());
            } 
            catch (InvocationTargetException e) {
                Log.i("AlertPlugin","could not find UnitySendMessage method: " + e.getMessage());
            }
        }
        else {
            Log.i("AlertPlugin","UnitySendMessage: " + go + ", " + m + ", " + p);
        }
    }
	
	public void ShowAlert(String title, String msg, String cancel, String other) {
		
		_title = title;
		_msg = msg;
		_cancel = cancel;
		_ok = other;
		
        // Dialogs must be built on the UI thread, so the work is posted there.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(title);
                builder.setMessage(msg);
                // Back and outside taps cannot dismiss the dialog, so each close comes from a
                // button and sends a message.
                builder.setCancelable(false);
                builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    	UnitySendMessage("AlertViewManager", "alertViewDismissed", "0");
                    }
                });
                // A null or empty label, such as "", gives a single-button dialog.
                if (other != null && !other.isEmpty()) {
                    builder.setPositiveButton(other, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        	UnitySendMessage("AlertViewManager", "alertViewDismissed", "1");
                        }
                    });
                }

                builder.show();
            }
        });
    }
}
