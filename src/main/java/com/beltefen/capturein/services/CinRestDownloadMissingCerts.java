/*
 * Downloads certificates for identities listed by a reflectively loaded database object, sends one
 * request per identity, and reschedules itself by alarm while some remain. onStartCommand calls
 * loadPendingCerts, which copies identityUuid values from a cursor into pendingUuids, posts
 * downloadRunnable on the static handler after 10 s, and starts downloadNextCert. Each
 * downloadNextCert call sends the head of the queue through CinRestClient, with a
 * MissingCertResponseHandler bound to this service. Failure, pending and retry state sit in static
 * fields that the public static methods set or read. When the queue empties, scheduleNextOrFinish
 * either broadcasts allCertsDownloaded or sets a backoff alarm, then stops the service.
 */
package com.beltefen.capturein.services;

import android.support.v4.content.LocalBroadcastManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CertRetryRunnable;
import unnamed.MissingCertResponseHandler;
import unnamed.CinRestClient;
import unnamed.ReflectiveLoader;

public class CinRestDownloadMissingCerts extends Service {
  private static final byte[] keyBytes = {101, 88, 78, -94};
  private static int keySeed = 0x12;
  private final static Logger LOG = LoggerFactory.getLogger(CinRestDownloadMissingCerts.class);
  /**
   * Static, so every instance and the static accessors share one Handler; new Handler() binds to
   * the Looper of the thread that initializes the class, and posted callbacks run there.
   */
  private final static Handler handler = new Handler();
  private final IBinder binder = new LocalBinder();
  /**
   * Posted on the handler 10 s after loadPendingCerts starts a run, and 5 s after a drained queue
   * still finds certs; removing it in checkCertsDone, scheduleNextOrFinish and onDestroy cancels
   * any post still waiting.
   */
  private final Runnable downloadRunnable = new CertRetryRunnable(this);
  private Object database = null;
  private Cursor certsCursor = null;
  private ArrayList<String> pendingUuids = null;
  /**
   * Stays -1 until loadPendingCerts copies the cursor count into it; checkCertsDone counts it down
   * and clamps it at 0, so an extra call from 0 leaves 0 rather than -1.
   */
  private int certsPending = -1;
  /**
   * Delay in ms for the next alarm, where 0 means none is set yet. A start intent may set it, and
   * scheduleNextOrFinish steps it 0, 10000, 15000, 20000, 60000, then -1, which stops
   * rescheduling.
   */
  private long downloadInterval = 0L;
  /**
   * Static, so it outlives stopSelf within the process. Each start clears it, and once set, each
   * later check of that run takes the failure path.
   */
  private static boolean downloadFailed = false;
  /**
   * Gates onRetryAlarm and checkCertsDone: while it is false, both only log. onRetryAlarm sets it
   * back to false after acting, so each setRequestPending call allows one retry step.
   */
  private static boolean requestPending = false;
  /**
   * Grows by 5000 each time onRetryAlarm passes its gate and is reset only by resetRetryDelay; for
   * example, three such calls give 15000.
   */
  private static long retryDelayTotal = 0L;

  public final class LocalBinder extends Binder {
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
    LOG.debug("started");
    LOG.trace("finished");
  }

  @Override
  public void onDestroy() {
    try {
      LOG.debug("started");
      super.onDestroy();
      Context context = getApplicationContext();
      try {
          // Obtains the database object from a static method that takes the application context,
          // keeps it in database, then invokes the no-argument method below on it. Method.invoke
          // wraps exceptions from the called method in InvocationTargetException, so getCause
          // rethrows the original one.
          database = ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                  .getMethod("\u02ca", Context.class).invoke(null, context);
      }
      catch (Throwable e) {
          throw e.getCause();
      }
      try {
          ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                  .getMethod("\u02bd").invoke(database);
      }
      catch (Throwable e) {
          throw e.getCause();
      }
      // Cancels any pending downloadRunnable post so it does not run after the service is gone.
      getHandler().removeCallbacks(downloadRunnable);
      closeCursor(this);
      database = null;
      LOG.trace("finished");
    } catch (Throwable t) {
      // rethrow lets a checked Throwable leave onDestroy unchanged even though the override
      // declares none.
      throw rethrow(t);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    LOG.debug("started");
    if (intent != null) {
      Bundle extras = intent.getExtras();
      if (extras != null) {
        // getLong returns 0 for an absent key, so a plain start keeps the current interval; an
        // alarm set by scheduleNextOrFinish carries its last step, e.g. 15000, so the next step is
        // 20000.
        String key = "downloadInterval";
        long interval = extras.getLong(key);
        if (interval != 0) {
          LOG.trace("received {}: {}", key, interval);
          downloadInterval = interval;
        }
      } else {
        LOG.trace("intent null");
      }
    }
    downloadFailed = false;
    loadPendingCerts(this);
    LOG.trace("finished");
    // The service is not recreated if killed; later runs come from the alarm set in
    // scheduleNextOrFinish.
    return Service.START_NOT_STICKY;
  }

  // decodes a string from keyBytes
  private static String decryptString(short kofst, short kdofst, int klen) {
      byte[] nkeyBytes = keyBytes;
      int kai = 3 - 4*kdofst;
      int ksa = 5568 - 2*kofst;
      char[] buf = new char[1+klen*4];
      int len = buf.length - 1;
      if (nkeyBytes == null) {
          ksa = kai + len;
      }
      int bufi = 0;
      while(true) {
          buf[bufi] = (char) ksa;
          if(bufi++ == len) return new String (buf);
          ksa += nkeyBytes[++kai];
      }
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Erasure makes the cast unchecked, so any Throwable passes through; the RuntimeException
    // return type lets callers write throw rethrow(t) so the compiler sees the path end.
    throw (T) thrown;
  }

  public static void closeCursor(final CinRestDownloadMissingCerts service) {
    service.closeCertsCursor();
  }

  public static boolean markDownloadFailed() {
    downloadFailed = true;
    return true;
  }

  public static long getRetryDelayTotal() {
    return retryDelayTotal;
  }

  public static void loadPendingCerts(final CinRestDownloadMissingCerts service) {
    service.loadPendingCerts();
  }

  public static Handler getHandler() {
    return handler;
  }

  public static Logger getLogger() {
    return LOG;
  }

  public static Object getDatabase(final CinRestDownloadMissingCerts service) {
    return service.database;
  }

  /**
   * Lets other classes reach the synchronized onRetryAlarm.
   */
  public static void retryDownload(final CinRestDownloadMissingCerts service) {
    service.onRetryAlarm();
  }

  public static boolean setRequestPending() {
    requestPending = true;
    return true;
  }

  public static long resetRetryDelay() {
    retryDelayTotal = 0L;
    return 0L;
  }

  public static Runnable getDownloadRunnable(final CinRestDownloadMissingCerts service) {
    return service.downloadRunnable;
  }

  private synchronized void onRetryAlarm() {
    // Synchronized on the service, like loadPendingCerts and the body of downloadNextCert, so a
    // retry cannot interleave with loading or taking from the queue.
    LOG.debug("started");
    // Without requestPending the call only logs; with it, the run continues with the next queued
    // identity, unless a failure was marked, in which case it goes straight to
    // scheduleNextOrFinish.
    if (requestPending) {
      retryDelayTotal += 5000L;
      if (!downloadFailed) {
        downloadNextCert();
      } else if (downloadFailed) {
        LOG.warn("finished with isDownloadFailure");
        scheduleNextOrFinish();
      }
      requestPending = false;
    } else {
      LOG.debug("cancelling due to request pending");
    }
    LOG.trace("finished");
  }

  private void checkCertsDone() {
    LOG.debug("started");
    // Cancels the pending downloadRunnable first, so that post does not fire after this step.
    getHandler().removeCallbacks(downloadRunnable);
    // Example: certsPending 3 becomes 2, while 0 would go to -1 and is clamped back to 0.
    --certsPending;
    if (certsPending < 0) {
      certsPending = 0;
    }
    LOG.trace("certsPending: {}", certsPending);
    // A marked failure counts as nothing pending, so the check below ends the run.
    if (downloadFailed) {
      certsPending = 0;
    }
    if (requestPending) {
      // Finishing needs requestPending plus either a zero count or a failure; otherwise nothing
      // more happens here and the service stays started.
      if (certsPending == 0 || downloadFailed) {
        scheduleNextOrFinish();
        if (certsCursor != null && !certsCursor.isClosed()) {
          certsCursor.close();
          certsCursor = null;
        }
        if (pendingUuids != null && !pendingUuids.isEmpty()) {
          pendingUuids.clear();
          pendingUuids = null;
        }
        stopSelf();
      }
    } else {
      LOG.debug("cancelling due to request pending");
    }
    LOG.trace("finished");
  }

  private void closeCertsCursor() {
    if (certsCursor != null && !certsCursor.isClosed()) {
      certsCursor.close();
      certsCursor = null;
    }
  }

  private void scheduleNextOrFinish() {
    try {
      LOG.debug("started");
      Context context = getApplicationContext();
      try {
          database = ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                  .getMethod("\u02ca", Context.class).invoke(null, context);
      }
      catch (Throwable e) {
          throw e.getCause();
      }
      // Stays false when database is null or reports closed, so those cases take the
      // all-downloaded branch below.
      boolean stillMissing = false;
      if (database != null) {
        boolean isOpen;
        try {
            isOpen = (Boolean) ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                    .getMethod("\u02ca").invoke(database);
        }
        catch (Throwable e) {
            throw e.getCause();
        }
        if (isOpen) {
          try {
              stillMissing = (Boolean) ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                      .getMethod("\u02ca\u141d").invoke(database);
          }
          catch (Throwable e) {
              throw e.getCause();
          }
        }
      }
      if (!stillMissing) {
        LOG.debug("not scheduling next run because all certs downloaded");
        // Calls a static no-argument method and the no-argument database method also used in
        // onDestroy, then cancels the runnable and broadcasts allCertsDownloaded through
        // LocalBroadcastManager to receivers in this process.
        try {
            ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                    .getMethod("\u02ca\u0971").invoke(null);
        }
        catch (Throwable e) {
            throw e.getCause();
        }
        try {
            ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                    .getMethod("\u02bd").invoke(database);
        }
        catch (Throwable e) {
            throw e.getCause();
        }
        getHandler().removeCallbacks(downloadRunnable);
        Intent i = new Intent("allCertsDownloaded");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
        LOG.trace("broadcast sent");
      } else {
        LOG.trace("some certs are still missing");
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Any value not on this ladder, such as 60000 or a custom 30000 from an intent, gives -1
        // and no further alarm. Trace: a fresh start goes from 0 to 10000, that alarm's intent
        // brings back 10000, which gives 15000, and so on.
        if (downloadInterval == 0L) {
          downloadInterval = 10000L;
        } else if (downloadInterval == 10000L) {
          downloadInterval = 15000L;
        } else if (downloadInterval == 15000L) {
          downloadInterval = 20000L;
        } else if (downloadInterval == 20000L) {
          downloadInterval = 60000L;
        } else {
          downloadInterval = -1L;
        }
        LOG.trace("{}: {}", "downloadInterval", downloadInterval);
        if (downloadInterval > 0L) {
          LOG.debug("rescheduled");
          try {
              ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                      .getMethod("\u02bd\u0971").invoke(null);
          }
          catch (Throwable e) {
              throw e.getCause();
          }
          Intent intent = new Intent(this, CinRestDownloadMissingCerts.class);
          intent.putExtra("downloadInterval", downloadInterval);
          // A fixed request code means a new alarm matches and replaces the earlier PendingIntent,
          // since extras do not tell PendingIntents apart; FLAG_UPDATE_CURRENT replaces its extras too.
          PendingIntent pendingIntent = PendingIntent.getService(this, 10091, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
          // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake the
          // device, so the start can come later than downloadInterval while the device is asleep.
          alarmMgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + downloadInterval, pendingIntent);
        }
      }
      // always close the cursor
      if (certsCursor != null && !certsCursor.isClosed()) {
        certsCursor.close();
        certsCursor = null;
      }
      // Both branches stop the service; a scheduled alarm starts a new instance, which reads the
      // interval back from the extra.
      stopSelf();
      LOG.trace("finished");
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * A null or empty cursor marks a request pending, so checkCertsDone ends the run.
   */
  private synchronized void loadPendingCerts() {
    try {
      LOG.debug("started");
      Context context = getApplicationContext();
      try {
          database = ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                  .getMethod("\u02ca", Context.class).invoke(null, context);
      }
      catch (Throwable e) {
          throw e.getCause();
      }
      // Everything below needs a non-null, open database; otherwise control falls through to the
      // Database closed path at the end.
      if (database != null) {
        boolean isOpen;
        try {
            isOpen = (Boolean) ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                    .getMethod("\u02ca").invoke(database);
        }
        catch (Throwable e) {
            throw e.getCause();
        }
        if (isOpen) {
          LOG.trace("database ready");
          try {
              // Queried with true here; downloadNextCert queries with false after the queue drains
              // and ends the run when that cursor is null or empty.
              certsCursor = (Cursor) ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                      .getMethod("\u02ca", boolean.class).invoke(database, true);
          }
          catch (Throwable e) {
              throw e.getCause();
          }
          // On a first run certsPending is still -1; checkCertsDone decrements it to -2 and clamps
          // it to 0, which lets it reach scheduleNextOrFinish.
          if (certsCursor == null) {
            LOG.trace("finished because mCerts is null");
            requestPending = true;
            checkCertsDone();
            closeCertsCursor();
            return;
          } else if (certsCursor.getCount() == 0) {
            LOG.trace("finished because mCerts is empty");
            requestPending = true;
            checkCertsDone();
            closeCertsCursor();
            return;
          }
          boolean readyToFetch;
          try {
              readyToFetch = (Boolean) ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                      .getMethod("\u02cb\u02cb").invoke(database);
          }
          catch (Throwable e) {
              throw e.getCause();
          }
          // With certsPending forced to 0 and requestPending set, checkCertsDone goes straight to
          // scheduleNextOrFinish, which sets the next backoff alarm if the database still reports
          // certs missing.
          if (!readyToFetch) {
            certsPending = 0;
            LOG.warn("not yet ready to fetch");
            requestPending = true;
            closeCertsCursor();
            checkCertsDone();
            return;
          }
          // Example: a cursor of 4 rows gives certsPending 4 and, below, four uuids queued in
          // cursor order.
          certsPending = certsCursor.getCount();
          LOG.trace("certsPending: {}", certsPending);
          if (certsCursor != null && certsCursor.getCount() != 0) {
            pendingUuids = new ArrayList<String>();
            int idx;
            // getColumnIndex returns -1 when the column is absent.
            if ((idx = certsCursor.getColumnIndex("identityUuid")) != -1) {
              while (certsCursor.moveToNext()) {
                String uuid = certsCursor.getString(idx).trim();
                pendingUuids.add(uuid);
              }
              closeCertsCursor(); // don't leave the db cursor open
              // Posted before the first request, so the runnable fires 10 s later unless
              // checkCertsDone or scheduleNextOrFinish removes it first.
              getHandler().postDelayed(getDownloadRunnable(this), 10000L);
              downloadNextCert(); // start the download process
            } else {
              LOG.error("finished because mCerts does not contain uuid column");
              checkCertsDone();
              closeCertsCursor();
              return;
            }
            LOG.trace("finished");
            return;
          } else {
            // nothing to do, stop running
            try {
                ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                        .getMethod("\u02bd").invoke(database);
            }
            catch (Throwable e) {
                throw e.getCause();
            }
            closeCertsCursor();
            stopSelf();
            return;
          }
        }
      }
      // Reached only when database is null or reports closed, because every open-database path
      // above returns.
      LOG.error("Database closed");
      checkCertsDone();
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  private void downloadNextCert() {
    try {
      synchronized (this) {
        LOG.debug("started");
        boolean error = false;
        String uuid = null;
        // Requires pendingUuids to be non-null, as loadPendingCerts sets it; the queue is first
        // in, first out, taking and removing index 0.
        if (!pendingUuids.isEmpty()) {
          uuid = pendingUuids.get(0);
          pendingUuids.remove(0);
        }
        if (uuid != null) {
          Context context = getApplicationContext();
          try {
              database = ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                      .getMethod("\u02ca", Context.class).invoke(null, context);
          }
          catch (Throwable e) {
              throw e.getCause();
          }

          try {
              ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                      .getMethod("\u02ce").invoke(database);
          }
          catch (Throwable e) {
              throw e.getCause();
          }

          String cinId = null;
          String signedId = null;
          RequestParams params = new RequestParams();
          try {
            // Form encoding in ISO-8859-1 turns, for example, a space into + and other reserved
            // characters into %XX escapes; the signed id is always the empty string.
            cinId = URLEncoder.encode(uuid, "ISO-8859-1");
            signedId = URLEncoder.encode("", "ISO-8859-1");
          } catch (UnsupportedEncodingException e) {
            LOG.error("UnsupportedEncodingException: {}", e.getMessage());
            error = true;
          }
          if (error) {
            LOG.warn("error detected");
            // An encoding failure stops the service without scheduling another alarm.
            stopSelf();
            return;
          }
          params.put("mtype", "M1");
          params.put("cinidentifier", cinId);
          params.put("cinsignedid", signedId);
          LOG.trace("submitting post request for cert");
          CinRestClient.postCertificateRequest(params, new MissingCertResponseHandler(this));
        } else {
          // With the queue drained, the database is asked again with false; a null or empty cursor
          // ends the run, otherwise downloadRunnable is posted again after 5 s.
          LOG.trace("download cycle complete");
          closeCertsCursor();
          try {
              certsCursor = (Cursor) ReflectiveLoader.forName(decryptString((short) 0, (short) 0, 0))
                      .getMethod("\u02ca", boolean.class).invoke(database, false);
          }
          catch (Throwable e) {
              throw e.getCause();
          }
          if (certsCursor == null || certsCursor.getCount() == 0) {
            LOG.trace("all certs downloaded");
            scheduleNextOrFinish();
          } else {
            getHandler().postDelayed(getDownloadRunnable(this), 5000L);
          }
          closeCertsCursor();
        }
        LOG.trace("finished");
      }
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }
}
