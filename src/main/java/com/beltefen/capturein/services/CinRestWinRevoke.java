/*
 * Runs as an Android service that sends one revocation request. From the uuid, urlString and
 * sessionId extras it fetches two strings from a database object reached by reflection, then
 * queues a ChallengeVerifyRequest on the app's shared queue. The outcome comes back through the
 * static sendCompletion into notifyRevokeComplete, which on success runs RevocationCleanup,
 * broadcasts winrevokeComplete with a restError flag, and stops the service. Missing extras, or a
 * database that reports false, end the run at once with an error broadcast.
 */
package com.beltefen.capturein.services;

import android.support.v4.content.LocalBroadcastManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.beltefen.capturein.AppController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ApiRequest;
import unnamed.ChallengeVerifyRequest;
import unnamed.ReflectiveLoader;
import unnamed.RevocationCleanup;
import com.android.volley.DefaultRetryPolicy;
import unnamed.Serializer;
import unnamed.WinRevokeResponseHandler;

public class CinRestWinRevoke extends Service {
    private final IBinder binder = new LocalBinder();

    private static final Logger logger = LoggerFactory.getLogger(CinRestWinRevoke.class);

    /**
     * Replaced on each start by the reflective factory call and used only as the target of later
     * reflective calls.
     */
    private Object database = null;


    public CinRestWinRevoke() {
    }

    // Static access to notifyRevokeComplete.
    public static void sendCompletion(CinRestWinRevoke revoke, boolean restError) {
        revoke.notifyRevokeComplete(restError);
    }

    public static Logger getLogger() {
        return logger;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            logger.debug("started");
            // If any of the three extras is missing, the run ends with an error broadcast and no
            // request is sent.
            if (intent == null || !intent.hasExtra("uuid") || !intent.hasExtra("urlString") || !intent.hasExtra("sessionId")) {
                notifyRevokeComplete(true);
            } else {
                final Bundle extras = intent.getExtras();
                final String uuid = extras.getString("uuid");
                final String urlString = extras.getString("urlString");
                final String sessionId = extras.getString("sessionId");
                logger.debug("started");
                final Context context = getApplicationContext();
                try {
                    // No local catch surrounds this call, so a failure propagates through
                    // sneakyThrow out of onStartCommand.
                    database = ReflectiveLoader.forName(decryptString(0, (byte) 0, (short) 0)).getMethod("\u02ca", Context.class).invoke(null, context);
                } catch (Throwable t) {
                    throw t.getCause();
                }
                boolean databaseOpen = true;
                if (database != null) {
                    try {
                        databaseOpen = (Boolean) ReflectiveLoader.forName(decryptString(0, (byte) 0, (short) 0)).getMethod("\u02ca").invoke(database);
                    } catch (Throwable t) {
                        throw t.getCause();
                    }
                }
                if (databaseOpen) {
                    final String certPem;
                    try {
                        // The two lookups share a method name and differ only by parameter list:
                        // one is keyed by uuid alone, the other by uuid and sessionId.
                        certPem = (String) ReflectiveLoader.forName(decryptString(0, (byte) 0, (short) 0)).getMethod("\u02cf", String.class).invoke(database, uuid);
                    } catch (Throwable t) {
                        throw t.getCause();
                    }
                    final String signature;
                    try {
                        signature = (String) ReflectiveLoader.forName(decryptString(0, (byte) 0, (short) 0)).getMethod("\u02cf", String.class, String.class).invoke(database, uuid, sessionId);
                    } catch (Throwable t) {
                        throw t.getCause();
                    }
                    final ApiRequest request = new ChallengeVerifyRequest(this, urlString, new WinRevokeResponseHandler(this), new Serializer(this), sessionId, signature, certPem);
                    // A 15-second timeout, zero retries and a backoff multiplier of 1.0 mean a
                    // timeout reports one failure instead of resending.
                    request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1.0F));
                    AppController.getInstance().enqueue(request);
                    logger.debug("finished");
                } else {
                    logger.error("Database closed");
                    notifyRevokeComplete(true);
                }
            }
            logger.trace("finished");
            return START_NOT_STICKY;
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Only a successful result (restError false) clears revocation state; the broadcast and
     * stopSelf happen in both cases.
     */
    private void notifyRevokeComplete(final boolean restError) {
        // The logged flag is the inverse of restError, so true means success.
        Log.wtf("DEBUG", "CinRestWinRevoke Completed :" + !restError + " ");
        if (!restError){
            RevocationCleanup.clear(getApplicationContext());
        }
        Intent intent = new Intent("winrevokeComplete");
        intent.putExtra("restError", restError);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        stopSelf();
    }

    private static int decodeSeed = 92;
    private static final byte[] decodeKey = new byte[]{115, -67, -84, 99};

    // Builds a string from a start character and the deltas in decodeKey.
    private static String decryptString(int lengthSeed, byte startIndex, short valueSeed) {
        // The length is 1 - lengthSeed * 4, so the zero arguments used above yield one character
        // and read no key byte.
        int keyIndex = 4 - (startIndex * 4);
        byte[] key = decodeKey;
        int value = valueSeed * 2 + 5568;
        int length = 1 - lengthSeed * 4;
        int index = 0;
        char[] chars = new char[length];
        if (key == null) {
            value += length;
            keyIndex += 1;
        }
        while (true) {
            chars[(index++)] = ((char)value);
            if (index == length)
                return new String(chars);
            value += key[keyIndex];
            keyIndex += 1;
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Empty binder returned by onBind; it exposes no methods of its own.
     */
    public final class LocalBinder extends Binder {
    }
}
