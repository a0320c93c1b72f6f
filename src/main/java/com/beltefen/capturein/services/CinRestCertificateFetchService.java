/*
 * Requests a certificate over the network for each identity UUID read from a cursor, which comes
 * from a database object obtained and called through reflection. startFetch loads the UUIDs into
 * certUuids, posts a timeout runnable, and calls requestNextCert, which builds signed request
 * parameters from several database calls and posts them with CinRestClient. Static accessors let
 * code outside the class mark a request pending, clear postError and call completeCertFetch, which
 * chains to the next UUID or falls back to scheduleRetryAndStop. That method sets an alarm with a
 * growing interval and stops the service. Once every UUID has been requested, it starts
 * CinRestDownloadMissingCerts and stops. requestPending, fetchIntervalMs, totalDelayMs, certCursor
 * and the handler are static and shared by every instance.
 */
package com.beltefen.capturein.services;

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
import android.text.format.Time;

import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CertificateFetchRetryRunnable;
import unnamed.CertResponseHandler;
import unnamed.CinRestClient;
import unnamed.NetworkReadyChecker;
import unnamed.ReflectiveLoader;

public class CinRestCertificateFetchService extends Service {
  /**
   * Read only by decode.
   */
  private static final byte[] encodedData = {8, -48, 27, -24};
  private static int encodedSeed = 207;
  private static final Logger logger = LoggerFactory
          .getLogger(CinRestCertificateFetchService.class);

  /**
   * Is a fetch in process.
   */
  private static boolean requestPending = false;
  /**
   * Interval of the last scheduled retry alarm, in ms; 0 means none yet. scheduleRetryAndStop
   * steps it, and a non-zero "fetchInterval" extra in onStartCommand overwrites it.
   */
  private static long fetchIntervalMs = 0;
  /**
   * Accumulated delay (ms), increased with each completed certificate request.
   */
  private static long totalDelayMs = 0;
  /**
   * Cursor that has the certs.
   */
  private static Cursor certCursor = null;

  /**
   * Runs the delayed retryNetworkRequestRunnable. Its callback is removed on destroy, on finish,
   * when all certificates are requested, and on abort.
   */
  private static final Handler handler = new Handler();

  /**
   * LocalBinder has no members, so a bound client gets nothing beyond the Binder itself.
   */
  private final IBinder binder = new LocalBinder();

  // Database instance, obtained and used through reflection.
  private Object database = null;
  /**
   * Set to the cursor's row count in startFetch and decremented once by each completeCertFetch or
   * finishCertFetch that runs while a request is pending.
   */
  private int numberOfCertsToFetch = 0;
  /**
   * Set before each request and cleared only by clearPostError. A completion that arrives without
   * it being cleared counts as a failure and leads to scheduleRetryAndStop.
   */
  private boolean postError = true;
  /**
   * Queue of trimmed identityUuid values; requestNextCert removes from index 0, so the UUIDs are
   * requested in cursor order.
   */
  private ArrayList<String> certUuids = null;

  /**
   * Runnable posted with a delay while certificates are requested.
   */
  private final Runnable retryNetworkRequestRunnable =
          new CertificateFetchRetryRunnable(this);

  /**
   * The assignment expression yields the new value, so this always returns 0.
   */
  public static long resetTotalDelayMs() {
    return totalDelayMs = 0;
  }

  public static long getTotalDelayMs() {
    return totalDelayMs;
  }

  public static Handler getHandler() {
    return handler;
  }

  public static void completeCertFetchOf(CinRestCertificateFetchService service) {
    service.completeCertFetch();
  }

  /**
   * Always returns false, the value just stored.
   */
  public static boolean clearPostError(CinRestCertificateFetchService service) {
    service.postError = false;

    return service.postError;
  }

  public static Runnable getTimeoutRunnable(CinRestCertificateFetchService service) {
    return service.retryNetworkRequestRunnable;
  }

  public static Logger getLogger() {
    return logger;
  }

  public static Object getDatabase(CinRestCertificateFetchService service) {
    return service.database;
  }

  public static Object setDatabase(CinRestCertificateFetchService service,
                                   final Object value) {
    service.database = value;

    return service.database;
  }

  /**
   * Always returns true. completeCertFetch and finishCertFetch do nothing unless this flag is set,
   * and both reset it afterwards, so each pending request is completed at most once.
   */
  public static boolean markRequestPending() {
    requestPending = true;

    return requestPending;
  }

  public static void startFetchOf(CinRestCertificateFetchService service)
          throws Throwable {
    service.startFetch();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onDestroy() {
    logger.debug("started");

    super.onDestroy();

    handler.removeCallbacks(retryNetworkRequestRunnable);

    if (certCursor != null && !certCursor.isClosed()) {
      certCursor.close();
      certCursor = null;
    }

    database = null;

    logger.trace("finished");
  }

  @Override
  public void onCreate() {
    logger.debug("started");

    logger.trace("finished");
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      logger.debug("started");

      if (intent != null) {
        Bundle extras = intent.getExtras();

        if (extras != null && extras.containsKey("fetchInterval")) {
          // The interval arrives back through the alarm intent built in scheduleRetryAndStop. For
          // example, an alarm set with 15000 restores 15000 here, and the next failed run then
          // schedules 20000.
          long fetchIntervalMs = extras.getLong("fetchInterval");

          // A zero extra leaves the stored interval as it is.
          if (fetchIntervalMs != 0) {
            logger.trace("received {}: {}", "fetchInterval",
                    fetchIntervalMs);

            CinRestCertificateFetchService.fetchIntervalMs =
                    fetchIntervalMs;
          }
        } else {
          logger.trace("intent null");
        }
      }

      Context applicationContext = getApplicationContext();

      try {
        database = ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                .getMethod("\u02ca", Context.class).invoke(null, applicationContext);
      } catch (Throwable e) {
        throw e.getCause();
      }

      if (database != null) {
        try {
          ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                  .getMethod("\u02bd").invoke(database);
        } catch (Throwable e) {
          throw e.getCause();
        }
      }

      startFetch();

      logger.trace("finished");

      // The system will not recreate the service after killing it; a later run comes only from a
      // new start, such as the retry alarm.
      return START_NOT_STICKY;
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Reschedule the fetch with a growing interval, then stop the service.
   */
  private void scheduleRetryAndStop() {
    try {
      logger.debug("started");

      Context applicationContext = getApplicationContext();

      try {
        database = ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                .getMethod("\u02ca", Context.class).invoke(null, applicationContext);
      } catch (Throwable e) {
        throw e.getCause();
      }

      if (database != null) {
        boolean databaseReady;

        try {
          databaseReady = (Boolean) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                  .getMethod("\u02ca").invoke(database);
        } catch (Throwable e) {
          throw e.getCause();
        }

        // A retry is scheduled only if the database reports ready and the device is connected.
        // Otherwise the service just cleans up and stops, with no alarm.
        if (databaseReady && NetworkReadyChecker.isConnected(getApplicationContext())) {
          AlarmManager alarmManager = (AlarmManager)
                  getSystemService(Context.ALARM_SERVICE);
          // Backoff steps: 0 becomes 10000, 10000 becomes 15000, 15000 becomes 20000 and 20000
          // becomes 60000. Any other value, including 60000, becomes -1, which schedules nothing.
          // Since -1 is stored, it maps to -1 again on later calls until a non-zero extra replaces
          // it.
          if (fetchIntervalMs == 0) {
            fetchIntervalMs = 10000L;
          } else if (fetchIntervalMs == 10000L) {
            fetchIntervalMs = 15000L;
          } else if (fetchIntervalMs == 15000L) {
            fetchIntervalMs = 20000L;
          } else if (fetchIntervalMs == 20000L) {
            fetchIntervalMs = 60000L;
          } else {
            fetchIntervalMs = -1;
          }

          if (fetchIntervalMs > 0) {
            logger.debug("rescheduled");

            try {
              ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                      .getMethod("\u02bd").invoke(database);
            } catch (Throwable e) {
              throw e.getCause();
            }

            Intent alarmIntent = new Intent(this,
                    CinRestCertificateFetchService.class);

            alarmIntent.putExtra("fetchInterval", fetchIntervalMs);

            // FLAG_ONE_SHOT with the fixed request code 10092 lets the pending intent be used once
            // per scheduling; FLAG_UPDATE_CURRENT gives a pending one the new interval.
            PendingIntent postPendingIntent = PendingIntent.getService(
                    this,
                    10092,
                    alarmIntent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

            // ELAPSED_REALTIME counts time since boot, including sleep, and does not wake the
            // device; if asleep, the start is delivered at the next wake after the delay.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + fetchIntervalMs,
                    postPendingIntent);
          }
        }
      }

      if (certCursor != null && !certCursor.isClosed()) {
        certCursor.close();
        certCursor = null;
      }

      // certUuids is nulled here, so certificates can be requested again only after a new
      // startFetch rebuilds the list.
      if (certUuids != null && !certUuids.isEmpty()) {
        certUuids.clear();
        certUuids = null;
      }

      stopSelf();

      logger.trace("finished");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private void startDownloadMissingCerts() {
    logger.debug("started");

    Intent startCinRestDownloadMissingCertsIntent =
            new Intent(this,
                    CinRestDownloadMissingCerts.class);

    startService(startCinRestDownloadMissingCertsIntent);

    logger.trace("finished");
  }

  /**
   * Finish up network call.
   */
  private synchronized void finishCertFetch() {
    logger.debug("started");

    // Without a pending request, nothing happens, the service included: it is not stopped here.
    if (!requestPending) {
      logger.debug("cancelling due to request pending");
    } else {
      handler.removeCallbacks(retryNetworkRequestRunnable);

      numberOfCertsToFetch--;

      logger.trace("number of certificates to fetch: {}",
              numberOfCertsToFetch);

      // Three outcomes. If the count reaches 0 with no error, missing certs are downloaded and the
      // service stops. With postError set, a retry is scheduled. If the count is still above 0 and
      // there is no error, only requestPending is reset. For example, with 2 certs and success,
      // the first call leaves 1 and does nothing more.
      if (numberOfCertsToFetch == 0
              && !postError) {
        startDownloadMissingCerts();

        if (certCursor != null && !certCursor.isClosed()) {
          certCursor.close();
          certCursor = null;
        }

        stopSelf();
      } else if (postError) {
        logger.warn("finished with isPostError");

        scheduleRetryAndStop();
      }

      requestPending = false;
    }

    logger.trace("finished");
  }

  /**
   * Complete an individual certificate fetch.
   */
  private synchronized void completeCertFetch() {
    logger.debug("started");

    if (!requestPending) {
      logger.debug("cancelling due to request pending");
    } else {
      // Each completed request adds 5000 ms, so three completions give 15000. It is cleared only
      // through resetTotalDelayMs.
      totalDelayMs += 5000L;

      numberOfCertsToFetch--;

      logger.trace("number of certificates to fetch: {}",
              numberOfCertsToFetch);

      // On success, the next UUID is requested at once. The else-if test is always true when
      // reached, so it acts as a plain else.
      if (!postError) {
        requestNextCert();
      } else if (postError) {
        logger.warn("finished with isPostError");

        scheduleRetryAndStop();
      }

      requestPending = false;
    }

    logger.trace("finished");
  }

  /**
   * Initiate a fetch of all certificates.
   *
   * @throws Throwable if a database call fails
   */
  private synchronized void startFetch()
          throws Throwable {
    logger.debug("started");

    Context applicationContext = getApplicationContext();

    try {
      database = ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
              .getMethod("\u02ca", Context.class).invoke(null, applicationContext);
    } catch (Throwable e) {
      throw e.getCause();
    }

    boolean databaseReady = false;

    if (database != null) {
      try {
        databaseReady = (Boolean) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                .getMethod("\u02ca").invoke(database);
      } catch (Throwable e) {
        throw e.getCause();
      }
    }

    if (database != null
            && databaseReady) {
      logger.trace("database ready");

      boolean getMissingCertsInProgress;

      try {
        getMissingCertsInProgress = (Boolean) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                .getMethod("\u0971").invoke(database);
      } catch (Throwable e) {
        throw e.getCause();
      }

      // A missing-certs download is already running, so no new fetch starts. finishCertFetch only
      // has an effect if a request is pending, so the service stops itself here as well.
      if (getMissingCertsInProgress) {
        logger.debug("is already getting missing certs, do not initiate again");

        if (certCursor != null && !certCursor.isClosed()) {
          certCursor.close();
          certCursor = null;
        }

        finishCertFetch();
        stopSelf();
      } else {
        try {
          ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                  .getMethod("\u02ce").invoke(database);
        } catch (Throwable e) {
          throw e.getCause();
        }

        Cursor cursor;

        try {
          cursor = (Cursor) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                  .getMethod("\u02ca", boolean.class).invoke(database, false);
        } catch (Throwable e) {
          throw e.getCause();
        }

        certCursor = cursor;

        if (certCursor == null
                || certCursor.getCount() == 0) {
          numberOfCertsToFetch = 0;

          try {
            ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                    .getMethod("\u02bd").invoke(database);
          } catch (Throwable e) {
            throw e.getCause();
          }

          if (certCursor != null && !certCursor.isClosed()) {
            certCursor.close();
            certCursor = null;
          }

          stopSelf();
        } else {
          numberOfCertsToFetch = certCursor.getCount();

          logger.trace("numberOfCertsToFetch: {}",
                  numberOfCertsToFetch);

          certUuids = new ArrayList<>();

          int identityUuidIndex =
                  certCursor.getColumnIndex("identityUuid");

          // Without the identityUuid column, finishCertFetch acts only if a request is pending.
          // Otherwise the cursor is closed and the service keeps running with nothing posted.
          if (identityUuidIndex == -1) {
            logger.error("finished because mCerts does not "
                    + "contain uuid column");

            finishCertFetch();

            if (certCursor != null && !certCursor.isClosed()) {
              certCursor.close();
              certCursor = null;
            }
          } else {
            // All UUIDs are copied out so that the cursor can be closed before any network request
            // is made.
            while (certCursor.moveToNext()) {
              certUuids.add(certCursor.getString(identityUuidIndex).trim());
            }

            if (certCursor != null && !certCursor.isClosed()) {
              certCursor.close();
              certCursor = null;
            }

            // One 10-second timeout covers the whole batch, not each request. It is removed only
            // when all UUIDs are requested, on finish, on abort or on destroy.
            handler.postDelayed(retryNetworkRequestRunnable,
                    10000L);

            requestNextCert();

            logger.trace("finished");
          }
        }
      }
    } else {
      logger.error("Database closed");

      numberOfCertsToFetch = 0;

      if (certCursor != null && !certCursor.isClosed()) {
        certCursor.close();
        certCursor = null;
      }

      finishCertFetch();
      stopSelf();
    }
  }

  /**
   * Request the next certificate from the CIN Rest endpoint.
   */
  private synchronized void requestNextCert() {
    try {
      logger.debug("started");

      String cinUuid = null;
      boolean keyError = false;
      String cinSignedIdFirst = null;
      String cinPopString = null;
      String pubKeyString = null;
      String hashedMrIdRecordString = null;
      String nonceString = null;
      String cinMtsUnsignedString = null;

      // Each readiness check fetches the database object again; when it returns true, the service
      // has already been stopped and nothing is posted.
      if (abortIfDatabaseNotReady()) {
        return;
      }

      // An empty queue leaves cinUuid null, which selects the all-requested branch.
      if (!certUuids.isEmpty()) {
        cinUuid = certUuids.get(0);

        certUuids.remove(0);
      }

      // Every queued UUID has been taken, so the timeout is cancelled, the missing-certs download
      // starts, and the service stops.
      if (cinUuid == null) {
        logger.trace("all certs requested");

        handler.removeCallbacks(retryNetworkRequestRunnable);

        startDownloadMissingCerts();

        if (certCursor != null && !certCursor.isClosed()) {
          certCursor.close();
          certCursor = null;
        }

        stopSelf();
      } else {
        if (abortIfDatabaseNotReady()) {
          return;
        }

        try {
          nonceString = (String) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                  .getMethod("\u02ce\u02ce").invoke(database);
        } catch (Throwable e) {
          throw e.getCause();
        }

        // Once keyError is set, each later lookup is skipped, and its string stays null.
        if (nonceString == null) {
          keyError = true;

          logger.error("could not get nonceString");
        }

        Time mtsUnsigned = new Time();

        mtsUnsigned.setToNow();

        // TimeZone.getTimeZone returns the GMT zone for an ID it cannot parse, so the timestamp is
        // formatted in GMT.
        String timezone = TimeZone.getTimeZone("-00").getID();

        if (timezone == null) {
          timezone = "GMT+00:00";
        }

        mtsUnsigned.switchTimezone(timezone);

        // false selects the full date and time rather than the date alone.
        cinMtsUnsignedString =
                mtsUnsigned.format3339(false);

        if (cinMtsUnsignedString == null) {
          cinMtsUnsignedString = "";
        }

        if (abortIfDatabaseNotReady()) {
          return;
        }

        Object mrIdRecord;

        try {
          mrIdRecord = ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                  .getMethod("\u02be").invoke(database);
        } catch (Throwable e) {
          throw e.getCause();
        }

        if (mrIdRecord == null) {
          keyError = true;

          logger.error("could not get mrIdRecord");
        }

        if (!keyError) {
          try {
            hashedMrIdRecordString = (String) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                    .getMethod("\u0971", String.class).invoke(database, mrIdRecord);
          } catch (Throwable e) {
            throw e.getCause();
          }
          if (hashedMrIdRecordString == null) {
            keyError = true;

            logger.error("could not get hashedMrIdRecord");
          }
        }

        if (!keyError) {
          try {
            pubKeyString = (String) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                    .getMethod("\u02ce", String.class).invoke(database, cinUuid);
          } catch (Throwable e) {
            throw e.getCause();
          }
          if (pubKeyString == null) {
            keyError = true;

            logger.error("could not get pubKeyString");
          }
        }

        if (!keyError) {
          try {
            cinSignedIdFirst = (String) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                    .getMethod("\u02cf", String.class, String.class).invoke(database, cinUuid, cinUuid);
          } catch (Throwable e) {
            throw e.getCause();
          }
          if (cinSignedIdFirst == null) {
            keyError = true;

            logger.error("could not get signedUuidString");
          }
        }

        if (abortIfDatabaseNotReady()) {
          return;
        }

        if (!keyError) {
          ArrayList<String> cinPopSignatureData = new ArrayList<>();
          cinPopSignatureData.add(cinUuid);
          cinPopSignatureData.add("");
          cinPopSignatureData.add(pubKeyString);
          cinPopSignatureData.add(hashedMrIdRecordString);
          cinPopSignatureData.add("3");
          cinPopSignatureData.add(nonceString);
          cinPopSignatureData.add(cinMtsUnsignedString);

          Object cinPopColumnValue;

          try {
            cinPopColumnValue = ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                    .getMethod("\u02cb", String.class, ArrayList.class)
                    .invoke(database, cinUuid, cinPopSignatureData);
          } catch (Throwable e) {
            throw e.getCause();
          }

          try {
            cinPopString = (String) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                    .getMethod("\u02cf", String.class, String.class)
                    .invoke(database, cinUuid, cinPopColumnValue);
          } catch (Throwable e) {
            throw e.getCause();
          }
        }

        String cinPopEnc = null;
        String cinSignedIdFirstEnc = null;
        String cinUuidEnc = null;
        String pubKeyEnc = null;
        String hashedMrIdEnc = null;
        String cinPopTypeEnc = null;
        String cinNonceEnc = null;
        String cinMtsUnsignedEnc = null;
        String cinMsEnc = null;

        RequestParams requestParams = new RequestParams();

        // cancelInMidflight stops the service but does not return, so the code below still runs
        // and posts only if keyError stays false.
        if (cinSignedIdFirst == null
                || cinUuid == null
                || pubKeyString == null
                || hashedMrIdRecordString == null
                || nonceString == null
                || cinMtsUnsignedString == null
                || cinPopString == null) {
          cancelInMidflight();
        }

        if (!keyError) {
          try {
            cinSignedIdFirstEnc = URLEncoder.encode(cinSignedIdFirst,
                    "ISO-8859-1");
            cinUuidEnc = URLEncoder.encode(cinUuid,
                    "ISO-8859-1");
            pubKeyEnc = URLEncoder.encode(pubKeyString,
                    "ISO-8859-1");
            // The cinpop parameter carries the fixed text "POP token"; the signed value
            // cinPopString is sent as cinms.
            cinPopEnc = URLEncoder.encode("POP token",
                    "ISO-8859-1");
            hashedMrIdEnc = URLEncoder.encode(hashedMrIdRecordString,
                    "ISO-8859-1");
            cinPopTypeEnc = URLEncoder.encode("3",
                    "ISO-8859-1");
            URLEncoder.encode("",
                    "ISO-8859-1");
            cinNonceEnc = URLEncoder.encode(nonceString,
                    "ISO-8859-1");
            cinMtsUnsignedEnc = URLEncoder.encode(cinMtsUnsignedString,
                    "ISO-8859-1");
            cinMsEnc = URLEncoder.encode(cinPopString,
                    "ISO-8859-1");
          } catch (UnsupportedEncodingException ex) {
            // Any encoding failure sets keyError, so nothing is posted. The service is not stopped
            // here, and the batch timeout stays posted.
            logger.error("UnsupportedEncodingException: {}",
                    ex.getMessage());

            keyError = true;
          } catch (Exception ex) {
            logger.error("Unexpected exception: {}",
                    ex.getMessage());

            keyError = true;
          }

          if (!keyError) {
            requestParams.put("cinidentifier",
                    cinUuidEnc);
            requestParams.put("cinpop",
                    cinPopEnc);
            requestParams.put("cinsignedid",
                    cinSignedIdFirstEnc);
            requestParams.put("cinpubkey",
                    pubKeyEnc);
            requestParams.put("cinmrid",
                    hashedMrIdEnc);
            requestParams.put("cinpoptype",
                    cinPopTypeEnc);
            requestParams.put("cinnonce",
                    cinNonceEnc);
            requestParams.put("cinmts",
                    cinMtsUnsignedEnc);
            requestParams.put("cinms",
                    cinMsEnc);
          }
        }

        if (!keyError) {
          logger.trace("requesting cert");

          // postError is raised before every post, so success must be signalled for this request
          // alone, through clearPostError.
          postError = true;
          CinRestClient.postNewCertRequest(requestParams,
                  new CertResponseHandler(this));
        }
      }

      logger.trace("finished");
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  /**
   * Abort process if database is not ready.
   *
   * @return True if we aborted the fetch.
   * @throws Throwable if a database call fails
   */
  private synchronized boolean abortIfDatabaseNotReady()
          throws Throwable {
    // Returns false only when the database object is non-null and reports ready. Otherwise it
    // cancels the timeout, closes the cursor, stops the service and returns true.
    logger.trace("checkDatabaseAndAbortInMidflightIfNecessary started");

    Context applicationContext = getApplicationContext();

    try {
      database = ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
              .getMethod("\u02ca", Context.class).invoke(null, applicationContext);
    } catch (Throwable e) {
      throw e.getCause();
    }

    if (database != null) {
      boolean databaseReady;

      try {
        databaseReady = (Boolean) ReflectiveLoader.forName(decode((short) 0, (byte) 0, 0))
                .getMethod("\u02ca").invoke(database);
      } catch (Throwable e) {
        throw e.getCause();
      }

      if (databaseReady) {
        return false;
      }
    }

    logger.debug("checkDatabaseAndAbortInMidflightIfNecessary exiting because database not ready");

    handler.removeCallbacks(retryNetworkRequestRunnable);

    if (certCursor != null && !certCursor.isClosed()) {
      certCursor.close();
      certCursor = null;
    }

    stopSelf();

    return true;
  }

  /**
   * Unlike abortIfDatabaseNotReady, leaves retryNetworkRequestRunnable posted on the handler.
   */
  private synchronized void cancelInMidflight() {
    logger.debug("cancelInMidflight started");

    if (certCursor != null && !certCursor.isClosed()) {
      certCursor.close();
      certCursor = null;
    }

    stopSelf();
  }

  /**
   * Decodes an encoded string from {@link #encodedData}.
   */
  private static String decode(short lengthKey, byte startKey, int indexKey) {
    // The result has 1 - lengthKey*2 chars. The first char is 5568 - startKey*2, and each later
    // char adds the next byte of encodedData, with reading starting at position 4 - indexKey*3.
    int written = -1;
    int value = 5568 - startKey * 2;
    byte[] source = encodedData;
    int charCount = 1 - lengthKey * 2;
    int position = 4 - indexKey * 3;
    char[] chars = new char[charCount];
    int last = charCount - 1;
    if (source == null) {
      value += last;
      position++;
    }
    while (true) {
      written++;
      chars[written] = (char) value;
      if (written == last) {
        return new String(chars);
      }
      value += source[position];
      position++;
    }
  }

  /**
   * Rethrows a throwable without declaring it.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased, so the throwable is thrown unchanged even when it is checked; the
    // RuntimeException return type only lets callers write "throw sneakyThrow(...)".
    throw (T) thrown;
  }

  /**
   * Has no members, so binding gives a client no methods of this service.
   */
  public final class LocalBinder extends Binder {

  }
}
