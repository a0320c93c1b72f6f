/*
 * Enrolls an identity: for the uuid in the start intent it fetches three strings from a
 * reflectively loaded database object and posts them, with the session id and uuid, to the
 * intent's urlString. All of the work runs in one pass of onStartCommand. A missing intent or
 * extra, a closed database, or a null lookup ends that pass with broadcastEnrollComplete(true). A
 * complete parameter list goes to CinRestClient.postEnrollRequest with an EnrollResponseHandler
 * bound to this service. sendEnrollResult and setRequestPending are public static so other classes
 * can report the outcome and allow a success broadcast.
 */
package com.beltefen.capturein.services;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.CinRestClient;
import unnamed.EnrollResponseHandler;
import unnamed.ReflectiveLoader;

public class CinRestEnroll extends Service {
  private static final byte[] keyBytes = {29, -27, 0, -70};
  private static int keySeed = 0xa5;
  /**
   * Static and set only by setRequestPending; nothing in this class resets it, so once set it
   * holds for the process and lets broadcastEnrollComplete(false) send.
   */
  private static boolean requestPending = false;
  private final static Logger LOG = LoggerFactory.getLogger(CinRestEnroll.class);
  private final IBinder binder = new EnrollBinder();
  private Object database = null;

  public final class EnrollBinder extends Binder {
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
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      LOG.debug("started");
      if (intent != null) {
        Bundle extras = intent.getExtras();
        String uuid = extras.getString("uuid");
        String sessionId = extras.getString("sessionId");
        String urlString = extras.getString("urlString");
        // Sends an error broadcast when an extra is absent, and stops there.
        if (uuid == null || sessionId == null || urlString == null) {
          broadcastEnrollComplete(true);
          return Service.START_NOT_STICKY;
        }
        LOG.debug("started");
        boolean error = false;
        String pubKeyString = null;
        String certString = null;
        String signedSessionIdString = null;
        Context context = getApplicationContext();
        try {
            byte dec = keyBytes[2];
            // The returned object is kept in database; exceptions from the invoked method arrive
            // wrapped in InvocationTargetException, so getCause rethrows the original one.
            database = ReflectiveLoader.forName(decryptString(dec, dec, dec))
                    .getMethod("\u02ca", Context.class).invoke(null, context);
        }
        catch (Throwable e) {
            throw e.getCause();
        }
        if (database != null) {
          boolean isOpen;
          try {
              byte dec = keyBytes[2];
              isOpen = (Boolean) ReflectiveLoader.forName(decryptString(dec, dec, dec))
                      .getMethod("\u02ca").invoke(database);
          }
          catch (Throwable e) {
              throw e.getCause();
          }
          // Only a non-null database gets the open check; a null one skips it and reaches the
          // error broadcast below.
          if (!isOpen) {
            LOG.error("Database closed");
            broadcastEnrollComplete(true);
            LOG.trace("finished");
            return Service.START_NOT_STICKY;
          }
        }
        LOG.trace("database ready");
        if (database == null) {
          broadcastEnrollComplete(true);
        } else {
          try {
              byte dec = keyBytes[2];
              // The three lookups run in sequence, each only if the one before returned non-null,
              // and the first null sets error and skips the rest. The shared method name used for
              // the second and third lookups is resolved by parameter list: one String for
              // certString, two for signedSessionIdString.
              pubKeyString = (String) ReflectiveLoader.forName(decryptString(dec, dec, dec))
                      .getMethod("\u02ce", String.class).invoke(database, uuid);
          }
          catch (Throwable e) {
              throw e.getCause();
          }
          if (pubKeyString == null) {
            error = true;
            LOG.error("could not get pubKeyString");
          }

          if (!error) {
            try {
                byte dec = keyBytes[2];
                certString = (String) ReflectiveLoader.forName(decryptString(dec, dec, dec))
                        .getMethod("\u02cf", String.class).invoke(database, uuid);
            }
            catch (Throwable e) {
                throw e.getCause();
            }
            if (certString == null) {
              error = true;
              LOG.error("could not get certString");
            }
          }
          if (!error) {
            try {
                byte dec = keyBytes[2];
                signedSessionIdString = (String) ReflectiveLoader.forName(decryptString(dec, dec, dec))
                        .getMethod("\u02cf", String.class, String.class).invoke(database, uuid, sessionId);
            }
            catch (Throwable e) {
                throw e.getCause();
            }
            if (signedSessionIdString == null) {
              error = true;
              LOG.error("could not get signedSessionIdString");
            }
          }

          if (error) {
            broadcastEnrollComplete(true);
          } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            try {
              // The encoded results are discarded and params below take the raw strings; an
              // UnsupportedEncodingException here only sets error, which blocks the request.
              URLEncoder.encode(pubKeyString, "ISO-8859-1");
              URLEncoder.encode(certString, "ISO-8859-1");
              URLEncoder.encode(signedSessionIdString, "ISO-8859-1");
              URLEncoder.encode(sessionId, "ISO-8859-1");
              URLEncoder.encode(uuid, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
              LOG.error("UnsupportedEncodingException: {}", e.getMessage());
              error = true;
            }
            if (!error) {
              try {
                params.add(new BasicNameValuePair("cinsession", sessionId));
                params.add(new BasicNameValuePair("cinidentifier", uuid));
                params.add(new BasicNameValuePair("cinpubkey", pubKeyString));
                params.add(new BasicNameValuePair("cinsignedsid", signedSessionIdString));
                params.add(new BasicNameValuePair("cincert", certString));
              } catch (IllegalArgumentException e) {
                error = true;
                LOG.error("IllegalArgumentException: {}", e.getMessage());
              }
            }
            if(!error) {
              // The request is handed off with a handler bound to this service; no broadcast is
              // sent on this path.
              CinRestClient.postEnrollRequest(urlString, params, new EnrollResponseHandler(this));
            }
            LOG.trace("finished");
          }
        }
      } else {
        broadcastEnrollComplete(true);
      }
      LOG.trace("finished");
      return Service.START_NOT_STICKY;
    } catch (Throwable t) {
      throw rethrow(t);
    }
  }

  /**
   * An error always broadcasts enrollComplete with restError true and stops the service. Success
   * broadcasts restError false only once requestPending is set; otherwise it just logs and the
   * service keeps running.
   */
  private void broadcastEnrollComplete(final boolean error) {
    LOG.debug("started");
    if (requestPending || error) {
      Intent i = new Intent("enrollComplete");
      i.putExtra("restError", error);
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
      stopSelf();
    } else {
      LOG.debug("cancelling due to request pending");
    }
  }

  public static Logger getLogger() {
    return LOG;
  }

  public static void sendEnrollResult(final CinRestEnroll object, final boolean error) {
    object.broadcastEnrollComplete(error);
  }

  // decodes a string from keyBytes
  private static String decryptString(int scal, short koff2, byte dec) {
      byte[] inca = keyBytes;
      int v1 = 3*koff2 + 5568;
      int inka = 4 - 2*dec;
      char[] buf = new char[1+3*scal];
      int len = buf.length - 1;
      if(inca == null) {
          v1 += inka++;
      }

      int bufi = 0;
      while(true) {
          buf[bufi] = (char)v1;
          if(bufi++ == len) return new String (buf);
          v1+= inca[inka++];
      }
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Erasure makes the cast unchecked, so checked exceptions leave onStartCommand undeclared;
    // callers write throw rethrow(t).
    throw (T) thrown;
  }

  /**
   * Always returns true; the flag it sets is what allows a success broadcast.
   */
  public static boolean setRequestPending() {
    requestPending = true;
    return true;
  }
}
