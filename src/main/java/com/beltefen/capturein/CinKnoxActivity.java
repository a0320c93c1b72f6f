/*
 * Runs an entry screen that, on each resume, re-acquires a helper object through reflection,
 * starts a service to refresh the SP list unless the last fetch is under an hour old, and then
 * launches a DatabaseOpenTask carrying any pending data, key or capturein: URL. Helper classes
 * (receivers, runnables, tasks) share the activity's private flags through the static accessors
 * below. onCreate installs the crypto provider and prepares the helper. onResume registers five
 * local broadcast receivers, consumes a VIEW intent and posts a delayed retry, and onPause cancels
 * the tasks, dismisses the dialogs and finishes the activity. openDatabase proceeds only once
 * activityReady is set and no SP fetch is running.
 */
package com.beltefen.capturein;

import android.support.v4.content.LocalBroadcastManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.format.Time;

import com.crashlytics.android.Crashlytics;
import com.beltefen.capturein.database.DatabaseOpenTask;
import com.beltefen.capturein.services.CinRestSpManagement;

import java.net.URLDecoder;
import java.security.Security;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.jce.provider.BouncyCastleProvider;

import unnamed.FetchTimeoutRunnable;
import unnamed.OfflineDialogCancelListener;
import unnamed.RetryRunnable;
import unnamed.PRNGFixes;
import unnamed.ReflectiveLoader;
import unnamed.OfflineReceiver;
import unnamed.OnlineReceiver;
import unnamed.TimeChangedReceiver;
import unnamed.DataFetchTask;
import unnamed.SpListFetchReceiver;
import unnamed.DeviceCheckReceiver;
import unnamed.NetworkReadyChecker;

public class CinKnoxActivity extends ActionBarActivity {

	public static final Logger log = LoggerFactory.getLogger(CinKnoxActivity.class);
	ProgressDialog progressDialog;
	/**
	 * Holds whatever the reflective static call returns when given the application context; it is
	 * reassigned on create, resume, open and in the dialog handlers, so each of those steps works
	 * with a fresh result.
	 */
	public Object dbHelper=null;

	private boolean openedFromBrowser=false;
	private String browserUrl=null; // url passed through the capturein: scheme
	NetworkReadyChecker connectionHelper=null;

	DatabaseOpenTask openTask=null;
	DatabaseOpenTask openChangeTask=null;
	public AlertDialog alertDialog=null;
	public AlertDialog errorDialog = null;

	/**
	 * Written by helper classes through setLastSpFetchTime and compared against buildCurrentTime
	 * in isSpListFresh; set back to null once it is judged stale.
	 */
	private Time lastSpFetchTime=null; // used for acquiring the splist only once in an hour
	/**
	 * Set when the SP service is started and cleared through clearFetchingSpList; while true,
	 * openDatabase returns at once and no second fetch is started.
	 */
	private boolean isFetchingSpList=false;

	/**
	 * pendingData and pendingKey are handed to the next DatabaseOpenTask and then nulled, so each
	 * value is used by one task only.
	 */
	private String pendingData=null;
	private String pendingKey=null;

	private boolean dialogShown=false;
	/**
	 * Set in onCreate after the helper is switched on with true, so the first onResume skips
	 * switching it off; onResume resets it, and later resumes pass false.
	 */
	private boolean setupDone=false;
	
	// Handler to manage the 55 seconds SP list fetching timer
	private Handler mainHandler=new Handler(Looper.getMainLooper());
    /**
     * Posted for 55 seconds when an SP fetch starts and removed in onPause, so the activity is not
     * left waiting if the service never reports completion.
     */
    private Runnable fetchTimeoutRunnable=new FetchTimeoutRunnable(this);

    // Activity-level readiness flag
    private boolean activityReady=false;

    // Tracks whether openDatabase was called before the activity was ready
    private boolean needsDbRetry=false;

    // Delay (in milliseconds) of the delayed check posted in onResume
    private static int retryDelayMs=1500;

    /**
     * Posted in onResume with retryDelayMs; openDatabase removes it once it gets past the
     * readiness check, so a delayed check that fires later does not open a second task.
     */
    private Handler retryHandler=new Handler();
    private Runnable retryRunnable=new RetryRunnable(this);

    private BroadcastReceiver offlineReceiver=new OfflineReceiver(this);
    private BroadcastReceiver onlineReceiver=new OnlineReceiver(this);
    private BroadcastReceiver timeChangedReceiver=new TimeChangedReceiver(this);
    private BroadcastReceiver deviceCheckReceiver=new DeviceCheckReceiver(this);
    private BroadcastReceiver spCompleteReceiver=new SpListFetchReceiver(this);

    /**
     * Key bytes read by decodeString; each character after the first is the previous code lowered
     * by the next byte.
     */
    private static final byte[] decodeKey = new byte[]{18, 84, 36, -83};
    private static int decodeSeed = 149 ;

    // Accessors used by the helper classes

    public static Handler getMainHandler(CinKnoxActivity activity) {
        return activity.mainHandler;
    }

    public static void dismissProgressDialogFor(CinKnoxActivity activity) {
        activity.dismissProgressDialog();
    }

    /**
     * Always returns false after clearing the flag.
     */
    public static boolean clearFetchingSpList(CinKnoxActivity activity) {
        activity.isFetchingSpList = false;
        return false;
    }

    public static Time currentUtcTime() {
        return buildCurrentTime();
    }

    public static String setPendingKey(CinKnoxActivity activity, String key) {
        activity.pendingKey = key;
        return key;
    }

    public static void stopSpManagementService(CinKnoxActivity activity) {
        activity.stopService(new Intent(activity, CinRestSpManagement.class));
    }

    public static String getPendingData(CinKnoxActivity activity) {
        return activity.pendingData;
    }

    public static void fetchSpListIfNeededFor(CinKnoxActivity activity) {
        activity.fetchSpListIfNeeded();
    }

    public static String setPendingData(CinKnoxActivity activity, String data) {
        activity.pendingData = data;
        return data;
    }

    public static boolean isDbRetryNeeded(CinKnoxActivity activity) {
        return activity.needsDbRetry;
    }

    public static Logger getLog() {
        return log;
    }

    public static void openDatabaseFor(CinKnoxActivity activity) {
        activity.openDatabase();
    }

    public static Time setLastSpFetchTime(CinKnoxActivity activity, Time time) {
        activity.lastSpFetchTime = time;
        return time;
    }

    public static boolean markActivityReady(CinKnoxActivity activity) {
        activity.activityReady = true;
        return true;
    }

    public static Runnable getFetchTimeoutRunnable(CinKnoxActivity activity) {
        return activity.fetchTimeoutRunnable;
    }

	/**
	 * Shows the progress dialog if the application is active
	 */
	private void showProgressDialog() {
		// Closes any offline alert and earlier progress dialog first, so at most one of these is
		// on screen; the new one is shown only while the application reports itself active.
		log.debug("started");
		hideOfflineDialog();
		dismissProgressDialog();
		if (isApplicationActive()) {
			progressDialog=ProgressDialog.show(this, getResources().getString(2131230971), getResources().getString(2131231017), true);
		}
		log.trace("finished");
	}

	/**
	 * Dismisses the progress dialog if it is showing
	 */
	public final void dismissProgressDialog() {
		log.debug("started");
		// Dismiss can throw once the window is gone, so failures are logged and ignored.
		if (progressDialog!=null && progressDialog.isShowing()) {
			log.debug("dismissing progress dialog");
			try { progressDialog.dismiss(); }
			catch (Exception e) { log.warn("could not dismiss on hide"); }
		}
		log.trace("finished");
	}

	/**
	 * Create the screen
	 * @param savedInstanceState previous bundle
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Checked exceptions from the reflective calls are unwrapped from the invocation wrapper
		// with getCause and passed through rethrow, so this method needs no throws clause.
		try {
		super.onCreate(savedInstanceState);

		setContentView(2130968606);

		log.debug("started");
		Crashlytics.log("CinLockScreenActivity onCreate started");

		// Position 1 makes this provider the first one consulted for later crypto lookups; if it
		// cannot be added, the activity is closed.
		try	{ Security.insertProviderAt(new org.spongycastle.jce.provider.BouncyCastleProvider(), 1); }
		catch (Exception e)	{ log.error("could not initialize BC"); finish();}
		Crashlytics.log("CinLockScreenActivity onCreate BC ok");

		try	{ PRNGFixes.apply(); }
		catch (Exception e)	{log.warn("could not apply prng fixes");Crashlytics.log("CinLockScreenActivity onCreate could not apply PRNGFixes");}

		if (getSupportActionBar()!=null) getSupportActionBar().hide();

		Crashlytics.log("CinLockScreenActivity onCreate prefs initialized");

		try {
			// Loads these classes up front; a missing one ends the activity, though finish only
			// schedules the close and the steps below still run.
			Class.forName("com.loopj.android.http.AsyncHttpClient");
			Class.forName("com.loopj.android.http.JsonHttpResponseHandler");
			Class.forName("com.loopj.android.http.RequestParams");
			Class.forName("android.os.AsyncTask");
			Class.forName("com.beltefen.capturein.CinOverlay");
		} catch (ClassNotFoundException e) {
			log.error("error in Class.forName:{}",e.getMessage());
			finish();
		}

		// Set up the preferences activity, applied on default values
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// With false as the last argument the default preference values are written only if they
		// were never applied before.
		if (getApplicationContext()==null) { log.error("unexpected app context null");finish(); }
		Context context=getApplicationContext();
		// Calls a static method on the class named by decodeString, passing the application
		// context, and keeps the result as dbHelper.
		try { dbHelper=ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02ca", Context.class).invoke(null, new Object[]{context}); }
		catch (Throwable e) { throw e.getCause(); }

		if (dbHelper!=null) {
			// Passes true to an instance method on the helper and sets setupDone so the next
			// onResume does not pass false straight after.
			try { ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02cb", Boolean.TYPE).invoke(dbHelper, new Object[]{true}); }
			catch (Throwable e) { throw e.getCause(); }
			setupDone=true;
		}
		else { log.error("helper null"); finish();}

		// Invokes a no-argument static method on the same class; onResume repeats this call on
		// every resume.
		try { ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02bb\u141d", new Class[0]).invoke(null, new Object[]{}); }
		catch (Throwable e) { throw e.getCause(); }

		Crashlytics.log("CinLockScreenActivity onCreate finished");

		log.trace("finished");
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Opens the database and starts the database open task
	 */
	private void openDatabase()
	{
		try {
		log.debug("started");
		// A running SP fetch takes priority; the fetch-complete receiver or timeout is expected to
		// call openDatabase again later.
		if (isFetchingSpList) {return;}

		// Before markActivityReady is called, the request is only recorded in needsDbRetry so the
		// helper classes can replay it later.
		if (!activityReady) {
			needsDbRetry=true;
			return;
		}
		retryHandler.removeCallbacks(retryRunnable);

		Context applicationContext=getApplicationContext();
		try { dbHelper=ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02ca", Context.class).invoke(null, new Object[]{applicationContext}); }
		catch (Throwable e) { throw e.getCause(); }

		// When offline, the error dialog is shown in place of starting a task.
		if (!NetworkReadyChecker.isConnected(this)) {
			handleConnectionState(false,false);
			return;
		}
		
        if (dbHelper==null) {log.warn("database instance not available - finishing"); finish();}
		// A browser launch uses the constructor that takes the decoded URL and then clears the URL
		// and flag, so later opens take the plain path.
		if (openedFromBrowser){openTask =new DatabaseOpenTask(this, 2, "",browserUrl,pendingData,pendingKey,false);openTask.execute();browserUrl=null;openedFromBrowser=false;}
		else {openTask =new DatabaseOpenTask(this, "",pendingData,pendingKey,false);openTask.execute();}
		// Cleared after both branches so the pending values reach exactly one task.
		pendingData=null;pendingKey=null;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Unregisters receivers for connectivity changes. Used in onStop() and onResume()
	 */
	private void unregisterReceivers(){
		// Unregistering all five receivers lets onResume re-register without stacking duplicate
		// registrations.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(offlineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onlineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(spCompleteReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timeChangedReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(deviceCheckReceiver);
	}

	/**
	 * When the activity loses focus
	 * cancels the running tasks, hides the dialogs and finishes the activity
	 */
	@Override
	protected void onPause() {
		log.debug("started");
		super.onPause();

		// Setting interrupted before cancel(true) lets the task see it was stopped on purpose, not
		// by failure.
		if (openTask!=null && !openTask.isCancelled()) {
			log.trace("cancelling active task");
			openTask .interrupted=true;
			openTask .cancel(true);
		}
		if (openChangeTask!=null && !openChangeTask.isCancelled()) {
			log.trace("cancelling active taskChange");
			openChangeTask .interrupted=true;
			openChangeTask .cancel(true);
		}

		hideOfflineDialog();
		dismissProgressDialog();

		// Pending timers are removed so they cannot run against a finished activity.
		mainHandler.removeCallbacks(fetchTimeoutRunnable);
		retryHandler.removeCallbacks(retryRunnable);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(offlineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onlineReceiver);
		// Every pause ends this activity, so a return to it goes through onCreate again.
		finish();
		log.trace("finished");
	}

	/**
	 * On stopping the activity - as it has lost focus
	 */
	@Override
	protected void onStop() {
		log.debug("started");
		super.onStop();
		unregisterReceivers();
		log.trace("finished");
	}

	/**
	 * called when the activity regains focus
	 * Is used to set up various flags and initialize
	 */
	@Override
	protected void onResume() {
		try {
		log.debug("started");
		super.onResume();

		// A dialog left from an earlier pass is closed before new work starts.
		if (progressDialog!=null && progressDialog.isShowing())
		{
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// nothing to do
			}
		}


		try { ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02bb\u141d", new Class[0]).invoke(null, new Object[]{}); }
		catch (Throwable e) { throw e.getCause(); }

        try {
            Context applicationContext=getApplicationContext();
            // A failure here is only logged; dbHelper keeps its previous value.
            try { dbHelper=ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02ca", Context.class).invoke(null, new Object[]{applicationContext}); }
            catch (Throwable e) { throw e.getCause(); }
        } catch (Exception e) {log.error("could not get adapter");}
        
        boolean isOpen=false;
        if (dbHelper!=null) {
            // Asks the helper, through a no-argument instance method, for a Boolean; the call is
            // repeated below only to log its current value.
            try { isOpen=(Boolean)ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02ca", null).invoke(dbHelper, null); }
            catch (Throwable e) { throw e.getCause(); }
        }
        if (isOpen) {
            boolean isOpenNow;
            try { isOpenNow=(Boolean)ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02ca", null).invoke(dbHelper, null); }
            catch (Throwable e) { throw e.getCause(); }
            log.warn("mDbHelper.isOpen(): {}", isOpenNow);
		}
		else { 
			if (dbHelper==null) {
				log.warn("database instance not available - finishing"); finish();
			}
        }

		// fetch the SP list only when the network is ready
		if (NetworkReadyChecker.isConnected(this)) {
			// Either starts the SP fetch with its progress dialog and timeout, or, if the list is
			// still fresh, goes straight to openDatabase.
			fetchSpListIfNeeded();
		}
		
		if (!setupDone) {
			// On every resume except the first after onCreate the helper is switched with false.
			try { ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02cb", Boolean.TYPE).invoke(dbHelper, new Object[]{false}); }
			catch (Throwable e) { throw e.getCause(); }
        }
        else {setupDone=false;}

		new DataFetchTask(this,null).execute();

		// Clears old registrations first so these five receivers are each registered once per
		// resume.
		unregisterReceivers();
		LocalBroadcastManager.getInstance(this).registerReceiver(onlineReceiver,new IntentFilter("connectionOnline"));
		LocalBroadcastManager.getInstance(this).registerReceiver(offlineReceiver,new IntentFilter("connectionOffline"));
		LocalBroadcastManager.getInstance(this).registerReceiver(spCompleteReceiver, new IntentFilter("fetchSpComplete"));
		LocalBroadcastManager.getInstance(this).registerReceiver(timeChangedReceiver,new IntentFilter("timeChanged"));
		LocalBroadcastManager.getInstance(this).registerReceiver(deviceCheckReceiver, new IntentFilter("deviceCheckComplete"));
		// Passing isRestart=true keeps an offline result from starting a second DataFetchTask,
		// since one was just started above.
		handleConnectionState(false,true);

		Intent intent=getIntent();
		if (intent!=null) {
			String action=intent.getAction();
			// The intent is cleared so the same VIEW request is not handled again on a later
			// resume.
			setIntent(null);

			if (action!= null && action.equals("android.intent.action.VIEW")) {
				Uri data=intent.getData();
				if (data!=null) {
					try {
						browserUrl=data.toString();
						int ind;
						if ((ind= browserUrl.indexOf("capturein:"))==0) {						
							browserUrl= URLDecoder.decode(browserUrl.substring(ind + 12, browserUrl.length()), "UTF-8");
							openedFromBrowser=true;
							intent.setAction(null);
							log.trace("opened from browser with url: {}", browserUrl);
						}
						else {
							log.warn("no capturein schema detected");
						}
					}
					catch (Exception e) { log.warn("could not get intent action data url, passedString: {}", browserUrl);}
				}
				else {log.warn("could not get intent action data");}
			}
			else	{
				log.trace("could not get intent action data");
			}
		}

		// delayed check
		retryHandler.postDelayed(retryRunnable, retryDelayMs);

		log.trace("finished");
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 *  Builds the current time to UTC
	 * @return the Time object with current time
	 */
    private static Time buildCurrentTime(){
        // normalize(true) ignores daylight saving when fixing the fields; the value is then moved
        // to a GMT zone.
        Time now=new Time(); now.setToNow(); now.normalize(true);
        // An ID that Java cannot parse, such as "-00", yields the GMT zone, so the ID here is
        // "GMT".
        String gmtTag = TimeZone.getTimeZone("-00").getID();
        if (gmtTag==null) {gmtTag="GMT+00:00";}
        now.switchTimezone(gmtTag);
        return now;
    }

	/**
	 *  Check to see if the SP list in device is fresh (within the hour) - if it is, return true
	 * @return true if 'not stale', false if stale or never fetched
	 */
	private boolean isSpListFresh()
	{
		log.debug("started");
        boolean retValue=false;

        Time now=buildCurrentTime();

        log.debug("lastSpFetchTime: {}, now: {}",lastSpFetchTime,now);

        // Fresh means 0 to 3,599,999 ms old: a fetch at 10:00 checked at 10:30 differs by
        // 1,800,000 ms and is fresh, while a negative difference from a clock moved back counts as
        // stale.
        if ( (lastSpFetchTime!=null) &&  ( (now.toMillis(true) - lastSpFetchTime.toMillis(true)) < (3600 * 1000)) && (( now.toMillis(true) - lastSpFetchTime.toMillis(true))>=0)) {	retValue=true;	}
        else{lastSpFetchTime=null;}

		log.trace("finished, retValue: {}",retValue);
        return retValue;
    }

	/**
	 * Fetches the SP list if not fresh enough (within 1 hour)
	 */
	private void fetchSpListIfNeeded(){
		log.debug("started");

        // isSpListFresh nulls a stale time, so when the list is stale but a fetch is already
        // running the else-if also fails and nothing happens.
        if (!isSpListFresh() && !isFetchingSpList) {
			Intent spMgmt=new Intent(this, CinRestSpManagement.class); startService(spMgmt);
			log.debug("isFetchingSpList = true");
			isFetchingSpList=true;
			showProgressDialog();
			// 55 * 1000 ms is the wait before fetchTimeoutRunnable runs.
			mainHandler.postDelayed(fetchTimeoutRunnable, 55 * 1000);
        }
        else if (isSpListFresh()) {
            log.debug("splist still valid, skipping downloading");
			openDatabase();
        }
		log.trace("finished");
    }

	/**
	 * dismisses the no connection error dialog when the network is ready
	 */
	public final void dismissErrorDialog(){
		try {
		log.debug("started");

		Context applicationContext=getApplicationContext();
		// Re-acquires dbHelper before checking connectivity, as the other handlers do.
		try { dbHelper=ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02ca", Context.class).invoke(null, new Object[]{applicationContext}); }
		catch (Throwable e) { throw e.getCause(); }

        // dismiss if we had an error before
        if (NetworkReadyChecker.isConnected(this)) {
			// The error dialog is only closed when the device is connected again; otherwise it
			// stays up.
			if (errorDialog!=null && errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
		}
		log.trace("finished");
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * show an error dialog for no connection state
	 * used when trying to log in without connection
	 */
	public final void handleConnectionState(boolean isRefresh, boolean isRestart){
		try {
		log.debug("started");
		Context applicationContext=getApplicationContext();
		try { dbHelper=ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02ca", Context.class).invoke(null, new Object[]{applicationContext}); }
		catch (Throwable e) { throw e.getCause(); }

		// A connected, non-refresh call only clears the old error; an offline state or an explicit
		// refresh rebuilds the dialog.
		if (NetworkReadyChecker.isConnected(this) && !isRefresh){
			dismissErrorDialog();
		}
		else {
			if (!isRestart) {new DataFetchTask(this,null).execute(); }

			dismissProgressDialog();

			if (alertDialog!=null && alertDialog.isShowing()) {
				alertDialog.dismiss();
			}

			if (errorDialog!=null && errorDialog.isShowing()) {
				errorDialog.dismiss();
			}
			// Any earlier error dialog was dismissed above and is replaced here; cancelling it is
			// handled by OfflineDialogCancelListener.
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.label_errorOffline);
			builder.setMessage(R.string.label_errorOfflineLogin);
			builder.setOnCancelListener(new OfflineDialogCancelListener(this));
			errorDialog=builder.create();
			errorDialog.show();
		}
		log.trace("finished");
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	/**
	 * Hides offline dialog
	 */
	private void hideOfflineDialog(){
		if (alertDialog!=null && alertDialog .isShowing()) {
				log.trace("hiding dialog");
				alertDialog.dismiss();
		}
	}

	/**
	 * static function for checking if application is up
	 * @return boolean value true-applicationUp, false - applicationDown
	 */
	private static synchronized boolean isApplicationActive(){
		// Synchronized on the class, so concurrent callers make the reflective check one at a
		// time.
		try {
		boolean retValue=true;
		boolean active;
		// The result of a no-argument static method decides whether the progress dialog may be
		// shown.
		try { active=(Boolean)ReflectiveLoader.forName(decodeString(0,(short)0,0)).getMethod("\u02cf", null).invoke(null, null); }
		catch (Throwable e) { throw e.getCause(); }
		if (!active) {
			log.warn("application is not active");
			retValue=false;
		}
		return retValue;
		} catch (Throwable undeclared) {
			throw rethrow(undeclared);
		}
	}

	private static String decodeString(int length, short offset, int start) {
		byte[] key = decodeKey;
		// Builds length * 2 + 1 characters: the first code comes from offset, and each next one is
		// the previous code minus the key byte at the advancing keyIndex, which start shifts back
		// three places per unit.
		int value = 5568 - offset * 3;
		int count = length * 2 + 1;
		int index = 0;
		int keyIndex = 3 - start * 3;
		char[] chars = new char[count];
		int last = count - 1;
		if (key == null) {
			value += -last;
		}
		while (true) {
			keyIndex++;
			chars[index] = (char) value;
			// The loop returns right after writing the last slot, so keyIndex is never advanced
			// past the key bytes actually used.
			if (index == last) {
				return new String(chars);
			}
			index++;
			value += -key[keyIndex];
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T lets a checked Throwable be thrown from methods that do not
		// declare it; the RuntimeException return type lets callers write throw rethrow(...).
		throw (T) thrown;
	}
}
