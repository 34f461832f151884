/*
 * Connects a Unity game to the AATKit ad SDK on Android. One shared instance takes calls from
 * Unity, runs each SDK call on the activity's UI thread, and passes the SDK's delegate callbacks
 * back to a named Unity game object through UnitySendMessage. Placements are created by name and
 * tracked in two maps: one from name to SDK placement id, and one from name to whether auto reload
 * was requested. The lifecycle methods use these maps to stop auto reload on pause and start it
 * again on resume. Methods that return a value wrap their work in a FutureTask and block the
 * caller until the UI thread has run it. Init has to come first, because most other methods check
 * both the local flag and the SDK's own state and otherwise only log an error.
 */
package com.taltator.unityplugin.aatkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.taltator.addapptr.AATKit;
import com.taltator.addapptr.AdNetwork;
import com.taltator.addapptr.PlacementSize;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Implements AATKit.Delegate so that the instance handed to AATKit.init receives the ad events,
 * which the EVENTS section forwards to Unity.
 */
public class AATKitActivity implements AATKit.Delegate {

	/**
	 * Plugin version that aatkitGetVersion reports next to the SDK's own version.
	 */
	private static final String VERSION = "2.1.13";

	private static final String TAG = "AATKitUnity";

	/**
	 * Size codes as Unity sends them. Codes 0 to 3 are used directly as indexes into
	 * PlacementSize.values() in aatkitCreatePlacement, and AutoSize (10) is resolved there to one
	 * of the two banner codes.
	 */
	private static final int Banner320x53 = 0;
	private static final int Banner768x90 = 1;
	private static final int Banner300x250 = 2;
	private static final int Fullscreen = 3;
	private static final int AutoSize = 10;

	/**
	 * Alignment codes read by aatkitSetPlacementAlignment; any other value leaves the gravity
	 * unset.
	 */
	private static final int TopLeft = 0;
	private static final int TopCenter = 1;
	private static final int TopRight = 2;
	private static final int BottomLeft = 3;
	private static final int BottomCenter = 4;
	private static final int BottomRight = 5;	  

	/**
	 * Shared instance built by instance(). aatkitInit registers sInstance, not this, as the SDK
	 * delegate, so the object Unity calls should be the one that instance() returns.
	 */
	private static AATKitActivity sInstance;

	// Instance variables

	private Activity activity;
	/**
	 * Name of the Unity game object that receives every callback message; the init methods set it.
	 */
	private String aatkitObject;
	/**
	 * Becomes true only inside the UI-thread init task. isAATKit requires this flag and the SDK's
	 * own initialized state.
	 */
	private boolean isInitialized = false;
	/**
	 * Switches only the log() helper; error logs and the init logs call Log directly and always
	 * print.
	 */
	private boolean debugLog = false;
	/**
	 * Maps a placement name to its SDK placement id and is filled by aatkitCreatePlacement.
	 * Creating the same name again overwrites the id and resets its auto reload flag.
	 */
	private HashMap<String, Integer> placementsMap = new HashMap<String, Integer>();
	/**
	 * Per placement name, whether auto reload was switched on through
	 * aatkitStartPlacementAutoReload. Pause, resume, destroy and the view methods stop or restart
	 * only the entries that are true.
	 */
	private HashMap<String, Boolean> placementsAutoreload = new HashMap<String, Boolean>();

	/**
	 * Unity sends a network as an ordinal into this enum, so the order defines the integer codes:
	 * 1 is ADMOB, and 2 is ADDAPPTR, which maps to AdNetwork.HOUSE. Only some entries have a
	 * switch case; the rest fall to the default branch. A code outside 0 to 28 throws in
	 * values()[network].
	 */
	private enum AATKitAdNetwork {
		ADFONIC,
		ADMOB,
		ADDAPPTR,
		ADMARVEL,
		APPLIFT,
		APPLOVIN,
		APPRUPT,
		DFP,
		EMS,
		FACEBOOK,
		GROUPM,
		IAD,
		INMOBI,
		LOOPME,
		MADVERTISE,
		MDOTM,
		MILLENNIAL,
		MOBFOX,
		MOCEAN,
		MPERF,
		PLAYHAVEN,
		RTB1,
		RTB2,
		SMAATO,
		SMARTAD,
		SMARTCLIP,
		UNITY,
		VUNGLE,
		YUME
	}

	/**
	 * Captures Unity's current activity. isActivity refreshes it before each use, so this value is
	 * only a starting point.
	 */
	public AATKitActivity(){
		this.activity = UnityPlayer.currentActivity;
	}

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static AATKitActivity instance() {
		if (sInstance == null) {
			sInstance = new AATKitActivity();
		}

		return sInstance;
	}

	/*
	 * Activity Events
	 * 
	 */

	public void aatkitOnResume() {
		// Resumes the SDK and restarts auto reload only for placements flagged true, which undoes
		// what aatkitOnPause stopped.
		log("onResume");
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					AATKit.onActivityResume(activity);
					// Runs on the UI thread, the same thread on which the posted tasks of the
					// other methods write both maps.
					Iterator<Map.Entry<String, Boolean>> it = placementsAutoreload.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Boolean> pairs = it.next();
						if (pairs.getValue()) {
							AATKit.startPlacementAutoReload(placementsMap.get(pairs.getKey()));
						}
					}
				}
			});
		}
	}

	public void aatkitOnPause() {
		// Stops auto reload for flagged placements but leaves their flags true, so the next
		// aatkitOnResume can restart them.
		log("onPause");
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {	
					AATKit.onActivityPause(activity);	
					Iterator<Map.Entry<String, Boolean>> it = placementsAutoreload.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, Boolean> pairs = it.next();
						if (pairs.getValue()) {
							AATKit.stopPlacementAutoReload(placementsMap.get(pairs.getKey()));
						}
					}
				}
			});
		}
	}

	public void aatkitOnDestroy() {
		log("onDestroy");
		// With an activity, the maps are cleared and AATKit is destroyed in the posted UI task,
		// after the auto-reloads are stopped.
		if (isAATKit()) {
			if (isActivity()) {
				this.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checks init again inside the task because it runs later on the UI
						// thread. The maps are cleared and AATKit.destroy is called even when this
						// check fails.
						if (isAATKit()) {
							AATKit.onActivityPause(activity);
							Iterator<Map.Entry<String, Boolean>> it = placementsAutoreload.entrySet().iterator();
							while (it.hasNext()) {
								Map.Entry<String, Boolean> pairs = it.next();
								if (pairs.getValue()) {
									AATKit.stopPlacementAutoReload(placementsMap.get(pairs.getKey()));
								}
							}
						}
						placementsMap.clear();
						placementsAutoreload.clear();
						AATKit.destroy();
					}
				});
			} else {
				placementsMap.clear();
				placementsAutoreload.clear();
				AATKit.destroy();
			}
		}		
	}

	/*
	 * Logging
	 * 
	 */

	private void log(String log){
		// Debug output appears only after aatkitSetDebugEnabled has been called.
		if (debugLog) {
			Log.d(TAG, log);
		}
	}

	/*
	 * Helpers
	 * 
	 */

	private boolean isActivity(){
		boolean result;
		// Refreshes the cached activity on every check, so the tasks posted afterwards use the
		// activity that is current at that moment.
		this.activity = UnityPlayer.currentActivity;
		if (this.activity != null) {
			result = true;
		} else {
			Log.e(TAG, "Fatal error! Activity is null.");
			result = false;
		}
		return result;
	}

	private boolean isAATKit(){
		boolean result;
		// Both the local flag and the SDK's own state must be true; either alone logs an error and
		// returns false.
		if (isInitialized == true && AATKit.isInitialized()) {
			result = true;
		} else {
			Log.e(TAG, "Fatal error! aatkit is not initialized!");
			result = false;
		}

		return result;
	}

	/**
	 * Gives the physical screen diagonal in inches by dividing the pixel size by the dpi on each
	 * axis. For example, 1080x1920 at 480 dpi is 2.25 by 4 inches, which gives a diagonal of about
	 * 4.59, below the 6.5 AutoSize threshold.
	 */
	@SuppressLint("NewApi")
	private double getDeviceScreenDiagonal(Activity activity) {
		WindowManager wm = activity.getWindowManager();
		Display d = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		float widthPixels = dm.widthPixels;
		float heightPixels = dm.heightPixels;
		// On API 14 to 16 the raw display size is read through reflection, and on 17 and later
		// through getRealSize. If reflection fails, the getMetrics pixel values are kept.
		if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 17) {
			try {
				widthPixels = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
				heightPixels = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
			} catch (Exception ignored) {
			}
		} else if (Build.VERSION.SDK_INT >= 17) {
			try {
				Point realSize = new Point();
				// Refills dm with the real metrics, so the xdpi and ydpi read below come from the
				// full display.
				d.getRealMetrics(dm);
				Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
				widthPixels = realSize.x;
				heightPixels = realSize.y;
			} catch (Exception ignored) {
			}
		}
		float widthDpi = dm.xdpi;
		float heightDpi = dm.ydpi;
		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;
		return Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
	}

	/**
	 * Searches placementsMap linearly and returns the first name whose id matches. It returns an
	 * empty string when no name matches, for example after aatkitOnDestroy has cleared the map.
	 */
	private String getPlacementNameById(int id) {
		String name = "";
		Iterator<Map.Entry<String, Integer>> it = placementsMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> pairs = it.next();
			if (pairs.getValue() == id) {
				name = pairs.getKey();
				break;
			}
		}

		return name;
	}

	/*
	 * aatkit API
	 * 
	 */

	public void aatkitInit(String objectName){
		// Runs AATKit.init on the UI thread and blocks on get() until it finishes. If the SDK is
		// already initialized nothing runs, and isInitialized on this instance keeps its current
		// value.
		Log.d(TAG, "init");
		this.aatkitObject = objectName;
		if (isActivity() && !AATKit.isInitialized()) {	      
			FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					// Registers the shared instance as the delegate; the activity is then reported
					// as resumed straight away.
					AATKit.init(activity.getApplication(), sInstance);
					AATKit.onActivityResume(activity);
					isInitialized = true;
					return true;
				}
			});
			this.activity.runOnUiThread(futureResult);
			try {
				// The callable either returns true or throws, so failures arrive in the catch
				// block, where getCause() unwraps the ExecutionException.
				Boolean result = futureResult.get();
				if (!result) {
					Log.e(TAG, "Can't init aatkit!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Throwable cause = e.getCause();
				Log.e(TAG, "init call error!", cause);
			}
		}
	}

	/**
	 * Same blocking flow as aatkitInit, but enables test mode with testID after init and before
	 * the resume call.
	 */
	public void aatkitInitWithTestMode(String objectName, final int testID) {
		Log.d(TAG, "initWithTestMode");
		this.aatkitObject = objectName;
		if (isActivity() && !AATKit.isInitialized()) {
			FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					Log.d(TAG, "Init testID = " + testID);
					AATKit.init(activity.getApplication(), sInstance);
					AATKit.enableTestMode(testID);
					AATKit.onActivityResume(activity);
					isInitialized = true;
					return true;
				}
			});
			this.activity.runOnUiThread(futureResult);
			try {
				Boolean result = futureResult.get();
				if (!result) {
					Log.e(TAG, "Can't init aatkit!");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Throwable cause = e.getCause();
				Log.e(TAG, "initWithTestMode call error!", cause);
			}
		}
	}

	/**
	 * Needs only an activity, not init, so it can be called before aatkitInit. The message
	 * explains how to get the SDK's own verbose logs.
	 */
	public void aatkitSetDebugEnabled(){
		if(isActivity()) {
			Log.d(TAG, "Please use: 'adb shell setprop log.tag.AATKit VERBOSE' to get detailed debug logs.");
			debugLog = true;
		}
	}

	/**
	 * Shows or hides the SDK debug screen on the UI thread.
	 */
	public void aatkitSetDebugShakeEnabled(final boolean enabled){
		log("setDebugShakeEnabled = " + enabled);
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {       
				@Override
				public void run() {
					if(enabled){
						AATKit.enableDebugScreen();
					} else {
						AATKit.disableDebugScreen();
					}
				}
			});
		}
	}

	/**
	 * Skips the init check and calls the SDK on the caller's thread. The result has the form
	 * VERSION followed by "(internal" and the SDK version.
	 */
	public String aatkitGetVersion() {
		log("getVersion");
		return VERSION + " (internal " + AATKit.getVersion() + ")";
	}

	/**
	 * Blocks until the UI thread answers. It returns false when not initialized, for network codes
	 * without a case, and when the task throws, for example on an out-of-range code.
	 */
	public boolean aatkitIsNetworkEnabled(final int network) {
		boolean result = false;
		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					boolean result = false;
					AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
					switch (aatkitNetwork) {
					case ADMOB:
						result = AATKit.isNetworkEnabled(AdNetwork.ADMOB);
						break;
					case ADDAPPTR:
						result = AATKit.isNetworkEnabled(AdNetwork.HOUSE);
						break;
					case APPLIFT:
						result = AATKit.isNetworkEnabled(AdNetwork.APPLIFT);
						break;
					case APPLOVIN:
						result = AATKit.isNetworkEnabled(AdNetwork.APPLOVIN);
						break;
					case APPRUPT:
						result = AATKit.isNetworkEnabled(AdNetwork.APPRUPT);
						break;
					case DFP:
						result = AATKit.isNetworkEnabled(AdNetwork.DFP);
						break;
					case FACEBOOK:
						result = AATKit.isNetworkEnabled(AdNetwork.FACEBOOK);
						break;
					case GROUPM:
						result = AATKit.isNetworkEnabled(AdNetwork.GROUPM);
						break;
					case INMOBI:
						result = AATKit.isNetworkEnabled(AdNetwork.INMOBI);
						break;
					case MDOTM:
						result = AATKit.isNetworkEnabled(AdNetwork.MDOTM);
						break;
					case MILLENNIAL:
						result = AATKit.isNetworkEnabled(AdNetwork.MILLENNIAL);
						break;
					case MOBFOX:
						result = AATKit.isNetworkEnabled(AdNetwork.MOBFOX);
						break;
					case PLAYHAVEN:
						result = AATKit.isNetworkEnabled(AdNetwork.PLAYHAVEN);
						break;
					case RTB1:
						result = AATKit.isNetworkEnabled(AdNetwork.RTB1);
						break;
					case RTB2:
						result = AATKit.isNetworkEnabled(AdNetwork.RTB2);
						break;
					case SMAATO:
						result = AATKit.isNetworkEnabled(AdNetwork.SMAATO);
						break;
					case SMARTAD:
						result = AATKit.isNetworkEnabled(AdNetwork.SMARTAD);
						break;
					case UNITY:
						result = AATKit.isNetworkEnabled(AdNetwork.UNITY);
						break;
					default:
						log("This network does not exist or it's not supported!");
						break;
					}
					log("isNetworkEnabled" + network +" = " + result);
					return result;
				}      
			});
			this.activity.runOnUiThread(futureResult);
			try {
				result = futureResult.get();					
			} catch (Exception e) {
				e.printStackTrace();
				Throwable cause = e.getCause();
				Log.e(TAG, "isNetworkEnabled call error!", cause);
			}
		}
		return result;
	}

	/**
	 * Works like aatkitIsNetworkEnabled but does not block. Codes without a case are only logged.
	 */
	public void aatkitSetNetworkEnabled(final int network, final boolean enabled) {
		log("setNetworkEnabled " + network);
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {       
				@Override
				public void run() {
					AATKitAdNetwork aatkitNetwork = AATKitAdNetwork.values()[network];
					switch (aatkitNetwork) {
					case ADMOB:
						AATKit.setNetworkEnabled(AdNetwork.ADMOB, enabled);
						break;
					case ADDAPPTR:
						AATKit.setNetworkEnabled(AdNetwork.HOUSE, enabled);
						break;
					case APPLIFT:
						AATKit.setNetworkEnabled(AdNetwork.APPLIFT, enabled);
						break;
					case APPLOVIN:
						AATKit.setNetworkEnabled(AdNetwork.APPLOVIN, enabled);
						break;
					case APPRUPT:
						AATKit.setNetworkEnabled(AdNetwork.APPRUPT, enabled);
						break;
					case DFP:
						AATKit.setNetworkEnabled(AdNetwork.DFP, enabled);
						break;
					case FACEBOOK:
						AATKit.setNetworkEnabled(AdNetwork.FACEBOOK, enabled);
						break;
					case GROUPM:
						AATKit.setNetworkEnabled(AdNetwork.GROUPM, enabled);
						break;
					case INMOBI:
						AATKit.setNetworkEnabled(AdNetwork.INMOBI, enabled);
						break;
					case MDOTM:
						AATKit.setNetworkEnabled(AdNetwork.MDOTM, enabled);
						break;
					case MILLENNIAL:
						AATKit.setNetworkEnabled(AdNetwork.MILLENNIAL, enabled);
						break;
					case MOBFOX:
						AATKit.setNetworkEnabled(AdNetwork.MOBFOX, enabled);
						break;
					case PLAYHAVEN:
						AATKit.setNetworkEnabled(AdNetwork.PLAYHAVEN, enabled);
						break;
					case RTB1:
						AATKit.setNetworkEnabled(AdNetwork.RTB1, enabled);
						break;
					case RTB2:
						AATKit.setNetworkEnabled(AdNetwork.RTB2, enabled);
						break;
					case SMAATO:
						AATKit.setNetworkEnabled(AdNetwork.SMAATO, enabled);
						break;
					case SMARTAD:
						AATKit.setNetworkEnabled(AdNetwork.SMARTAD, enabled);
						break;
					case UNITY:
						AATKit.setNetworkEnabled(AdNetwork.UNITY, enabled);
						break;
					default:
						log("This network does not exist or it's not supported!");
						break;
					}
				}
			});
		}
	}

	/**
	 * Hands the rules string to the SDK unchanged, on the UI thread.
	 */
	public void aatkitSetInitialRules(final String rules) {
		log("setInitialRules");
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {       
				@Override
				public void run() {
					AATKit.setInitialRules(rules);	
				}
			});
		}
	}

	/**
	 * Switches on SDK rule caching; the plugin offers no call here to switch it off.
	 */
	public void aatkitEnableRulesCaching() {
		log("enableRulesCaching");
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {       
				@Override
				public void run() {
					AATKit.setRuleCachingEnabled(true);
				}
			});
		}
	}

	/**
	 * Returns the expected ad size as "WxH" in physical pixels, or null when not initialized or
	 * when the task fails. At density 2.0, Banner320x53 gives "640x106", and at 1.5, Banner300x250
	 * gives "450x375".
	 */
	public String aatkitCreatePlacement(final String placementName, final int placementSize){
		log("createPlacement: " + placementName + " - " + placementSize);
		String result = null;
		if (isActivity() && isAATKit()) {
			FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
				@Override
				public String call() throws Exception {
					int placement = 0;
					// phoneSize is the code the size switch reads. For AutoSize it becomes the
					// banner size chosen by the screen diagonal.
					int phoneSize = placementSize;
					if (placementSize == AutoSize) {
						double deviceScreenDiagonal = getDeviceScreenDiagonal(activity);
						// Screens of 6.5 inches or more get the 768x90 banner, and smaller ones
						// get 320x53.
						if(deviceScreenDiagonal >= 6.5){
							phoneSize = Banner768x90;
							placement = AATKit.createPlacement(placementName, PlacementSize.Banner768x90);
						} else {
							phoneSize = Banner320x53;
							placement = AATKit.createPlacement(placementName, PlacementSize.Banner320x53);
						}
					} else {
						placement = AATKit.createPlacement(placementName, PlacementSize.values()[placementSize]);
					}
					// Every placement that is not fullscreen is attached right away at bottom
					// center; aatkitAddPlacementToView leaves an attached view where it is.
					if (placementSize != Fullscreen) {
						FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
						View placementView = AATKit.getPlacementView(placement);
						FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						mainLayout.addView(placementView, adParams);	
					}
					// A new placement starts with auto reload off until
					// aatkitStartPlacementAutoReload is called.
					placementsMap.put(placementName, placement);
					placementsAutoreload.put(placementName, false);
					int width = 0, height = 0;
					// Density converts the dp banner sizes to pixels. Fullscreen instead reports
					// the display size from getMetrics.
					float scale = activity.getApplicationContext().getResources().getDisplayMetrics().density;
					switch (phoneSize) {
					case Banner320x53:
						width = Math.round(320 * scale);
						height = Math.round(53 * scale);
						break;
					case Banner768x90:
						width = Math.round(768 * scale);
						height = Math.round(90 * scale);
						break;
					case Banner300x250:
						width = Math.round(300 * scale);
						height = Math.round(250 * scale);
						break;
					case Fullscreen:
						WindowManager wm = activity.getWindowManager();
						Display d = wm.getDefaultDisplay();
						DisplayMetrics dm = new DisplayMetrics();
						d.getMetrics(dm);
						width = dm.widthPixels;
						height = dm.heightPixels;
						break;
					default:
						break;
					}
					return width + "x" + height;
				}
			});
			this.activity.runOnUiThread(futureResult);
			try {
				result = futureResult.get();
			} catch (Exception e) {
				e.printStackTrace();
				Throwable cause = e.getCause();
				Log.e(TAG, "createPlacement call error!", cause);
			}
		}
		return result;
	}

	/**
	 * The name must already have been created, because both the id lookup and the flag lookup
	 * unbox map values. The view is attached only if it has no parent, and auto reload restarts if
	 * its flag is set.
	 */
	public void aatkitAddPlacementToView(final String placementName){
		log("addPlacementToView: " + placementName);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
					View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
					FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
					if (placementView.getParent() == null) {
						// addView installs these bottom-center params, so an earlier alignment or
						// position on a detached view is replaced.
						mainLayout.addView(placementView, adParams);
					}
					if (placementsAutoreload.get(placementName)) {
						AATKit.startPlacementAutoReload(placementsMap.get(placementName));
					}
				}
			});
		}
	}

	/**
	 * Detaches the view and stops auto reload but keeps the flag true, so a later
	 * aatkitAddPlacementToView restarts it.
	 */
	public void aatkitRemovePlacementFromView(final String placementName){
		log("removePlacementFromView: " + placementName);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					FrameLayout mainLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
					View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
					mainLayout.removeView(placementView);
					if (placementsAutoreload.get(placementName)) {
						AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
					}
				}
			});
		}
	}

	public void aatkitStartPlacementAutoReload(final String placementName) {
		log("startPlacementAutoReload: " + placementName);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AATKit.startPlacementAutoReload(placementsMap.get(placementName));
					// Records the flag after starting, so the lifecycle and view methods manage
					// this placement from now on.
					placementsAutoreload.put(placementName, true);
				}
			});
		}
	}

	public void aatkitStopPlacementAutoReload(final String placementName) {
		log("stopPlacementAutoReload: " + placementName);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AATKit.stopPlacementAutoReload(placementsMap.get(placementName));
					// Clears the flag, so resume and addPlacementToView will not restart auto
					// reload.
					placementsAutoreload.put(placementName, false);
				}
			});
		}
	}

	/**
	 * Asks the SDK for one reload of the named placement on the UI thread.
	 */
	public void aatkitReloadPlacement(final String placementName) {
		log("reloadPlacement: " + placementName);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AATKit.reloadPlacement(placementsMap.get(placementName));
				}
			});
		}
	}

	/**
	 * Passes the sub id through to the SDK for the named placement.
	 */
	public void aatkitSetPlacementSubId(final String placementName, final int subID) {
		log("setPlacementSubId: " + placementName + " - " + subID);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AATKit.setPlacementSubID(placementsMap.get(placementName), subID);
				}
			});
		}
	}

	/**
	 * Leaves placementsAutoreload untouched, so pause and resume handle this reload only if the
	 * flag was already true.
	 */
	public void aatkitStartPlacementAutoReloadWithSeconds(final String placementName, final int seconds) {
		log("startPlacementAutoReloadWithSeconds: " + placementName + " - " + seconds);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AATKit.startPlacementAutoReload(placementsMap.get(placementName), seconds);
				}
			});
		}
	}

	public void aatkitSetPlacementAlignment(final String placementName, final int bannerAlignment) {
		log("setPlacementAlignment: " + placementName + " - " + bannerAlignment);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Replaces the layout params entirely, so margins set by
					// aatkitSetPlacementPosition are dropped. An unknown code leaves the gravity
					// unspecified, which FrameLayout places at the top left.
					View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
					FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					switch (bannerAlignment) {
					case TopLeft:
						adParams.gravity = Gravity.TOP | Gravity.LEFT;
						break;
					case TopCenter:
						adParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
						break;
					case TopRight:
						adParams.gravity = Gravity.TOP | Gravity.RIGHT;
						break;
					case BottomLeft:
						adParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
						break;
					case BottomCenter:
						adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						break;
					case BottomRight:
						adParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
						break;
					default:
						break;
					}		  
					placementView.setLayoutParams(adParams);
				}
			});
		}
	}

	public void aatkitSetPlacementPosition(final String placementName, final int posX, final int posY) {
		log("setPlacementPosition: " + placementName + " - "  + posX + "x" + posY);
		if (isActivity() && isAATKit()) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View placementView = AATKit.getPlacementView(placementsMap.get(placementName));
					// posX and posY are raw pixel margins from the top-left corner of the content
					// frame.
					FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					adParams.gravity = Gravity.TOP | Gravity.LEFT;
					adParams.leftMargin = posX;
					adParams.topMargin = posY;
					placementView.setLayoutParams(adParams);
				}
			});
		}
	}

	/**
	 * Blocks until the UI thread returns the SDK's answer; it is false when not initialized or
	 * when the call throws.
	 */
	public boolean aatkitShowPlacement(final String placementName) {
		log("showPlacement: " + placementName);
		boolean result = false;
		if (isActivity() && isAATKit()) {
			FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return AATKit.showPlacement(placementsMap.get(placementName));
				}
			});
			this.activity.runOnUiThread(futureResult);
			try {
				result = futureResult.get();					
			} catch (Exception e) {
				e.printStackTrace();
				Throwable cause = e.getCause();
				Log.e(TAG, "showPlacement call error!", cause);
			}
		}
		return result;
	}

	/**
	 * Enables SDK promo on the UI thread.
	 */
	public void aatkitEnablePromo() {
		log("enablePromo");
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {       
				@Override
				public void run() {
					AATKit.enablePromo();	
				}
			});
		}
	}

	/**
	 * Disables SDK promo on the UI thread.
	 */
	public void aatkitDisablePromo() {
		log("disablePromo");
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {       
				@Override
				public void run() {
					AATKit.disablePromo();
				}
			});
		}
	}

	/**
	 * Asks the SDK to prepare promo on the UI thread.
	 */
	public void aatkitPreparePromo() {
		log("preparePromo");
		if (isActivity() && isAATKit() ) {
			this.activity.runOnUiThread(new Runnable() {       
				@Override
				public void run() {
					AATKit.preparePromo();	
				}
			});
		}
	}

	/**
	 * Blocks like aatkitShowPlacement and returns false when not initialized or on an error.
	 */
	public boolean aatkitShowPromo() {
		log("showPromo");
		boolean result = false;
		if (isActivity() && isAATKit() ) {
			FutureTask<Boolean> futureResult = new FutureTask<Boolean>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return AATKit.showPromo();
				}
			});
			this.activity.runOnUiThread(futureResult);
			try {
				result = futureResult.get();					
			} catch (Exception e) {
				e.printStackTrace();
				Throwable cause = e.getCause();
				Log.e(TAG, "showPromo call error!", cause);
			}
		}
		return result;
	}  

	/* EVENTS */

	@Override
	public void aatkitHaveAd(int placement) {
		// Each placement event sends the placement name to Unity; the name is empty when the id is
		// not in placementsMap.
		log("EventHaveAd: " + getPlacementNameById(placement));
		aatkitEvent("OnHaveAd", placement);
	}

	@Override
	public void aatkitNoAd(int placement) {
		log("EventNoAds: " + getPlacementNameById(placement));
		aatkitEvent("OnNoAd", placement);
	}

	@Override
	public void aatkitPauseForAd(int placement) {
		log("EventPauseForAd: " + getPlacementNameById(placement));
		aatkitEvent("OnPauseForAd", placement);
	}

	@Override
	public void aatkitResumeAfterAd(int placement) {
		log("EventResumeAfterAd: " + getPlacementNameById(placement));
		aatkitEvent("OnResumeAfterAd", placement);
	}

	@Override
	public void aatkitShowingEmpty(int placement) {
		log("EventShowingEmpty: " + getPlacementNameById(placement));
		aatkitEvent("OnShowingEmpty", placement);
	}

	@Override
	public void aatkitUserEarnedIncentive(int placement) {
		log("EventUserEarnedIncentive: " + getPlacementNameById(placement));
		aatkitEvent("OnUserEarnedIncentive", placement);
	}
	
	@Override
	public void aatkitObtainedAdRules(boolean adRulesFound) {
		log("EventObtainedAdRules: " + adRulesFound);
		// Sends the flag to Unity as the text "true" or "false".
		UnityPlayer.UnitySendMessage(aatkitObject, "OnObtainedAdRules", String.valueOf(adRulesFound));
	}

	@Override
	public void aatkitUnknownBundleId() {
		log("EventUnknownBundleId");
		// This event has no payload, so an empty string is sent.
		UnityPlayer.UnitySendMessage(aatkitObject, "OnUnknownBundleId", "");
	}  
     
	/* MESSAGE TO UNITY */
	private void aatkitEvent(String event, int placement) {
		// Calls the Unity method named by event on the game object stored at init, passing the
		// placement name as the message text.
		UnityPlayer.UnitySendMessage(aatkitObject, event, getPlacementNameById(placement));
	}  
}
