/*
 * Runs as an Android service that asks a REST endpoint for a service-provider list and reports the
 * outcome to the app as a local broadcast named fetchSpComplete. The request carries a hash
 * obtained from a database object reached by reflection. onStartCommand picks up a retry interval
 * and calls fetchSpList, which posts a 10-second timeout on a shared static Handler and hands the
 * request to CinRestClient with a response handler bound to this instance. Results come back
 * through the static notifyResult into broadcastResult, which cancels the timeout, then either
 * broadcasts or schedules a retry alarm, and stops the service. broadcastResult does nothing until
 * activate has set the static active flag.
 */
package com.beltefen.capturein.services;

import android.support.v4.content.LocalBroadcastManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Base64;

import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongycastle.util.io.pem.PemObject;
import org.spongycastle.util.io.pem.PemReader;

import unnamed.CinRestClient;
import unnamed.ReflectiveLoader;
import unnamed.ServiceProviderResponseHandler;
import unnamed.TimeoutRunnable;

public class CinRestSpManagement extends Service {
    private final IBinder binder = new LocalBinder();

    private static final Logger logger = LoggerFactory.getLogger(CinRestSpManagement.class);

    /**
     * Static, so every instance shares it; only activate sets it in this class. While it is false,
     * broadcastResult neither broadcasts, reschedules nor stops the service.
     */
    private static boolean active = false;

    /**
     * Static retry delay in milliseconds, carried between runs through the spFetchInterval extra;
     * 0 means no retry has been scheduled yet.
     */
    private static long fetchInterval = 0;

    /**
     * Static and shared, so a timeout posted by one instance is removed by whichever instance
     * calls broadcastResult or onDestroy.
     */
    private final static Handler handler = new Handler();

    /**
     * Set by fetchSpList or setDatabase and used only as the target of reflective calls; null
     * makes fetchSpList report an error.
     */
    private Object database = null;

    public CinRestSpManagement() {
    }

    /**
     * Turns each byte into two uppercase hex digits, high nibble first, so the output is twice the
     * input length. Masking after the shift drops sign extension: byte -1 gives (-1 >> 4) & 0x0f =
     * 15 and -1 & 0x0f = 15, so "FF", while byte 10 gives "0A". Empty input yields an empty
     * string.
     */
    public static String toHexString(byte[] b) {
        char[] hexChar = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            buffer.append(hexChar[(b[i] >> 4) & 0x0f]).append(hexChar[b[i] & 0x0f]);
        }
        return buffer.toString();
    }

    public static Logger getLogger() {
        return logger;
    }

    // Static access to the instance members below.
    public static void notifyResult(CinRestSpManagement management, boolean paramError, String paramDateTime, String paramSpList, String paramSha1) {
        management.broadcastResult(paramError, paramDateTime, paramSpList, paramSha1);
    }

    public static boolean activate() {
        active = true;
        return true;
    }

    /**
     * Returns true only if the Base64 signature over the message verifies with one of the bundled
     * keys.
     */
    public static boolean checkSignature(CinRestSpManagement management, String message, String signature) {
        return management.verifySignature(message, signature);
    }

    public static Object getDatabase(CinRestSpManagement management) {
        return management.database;
    }

    public static void startFetch(CinRestSpManagement management) {
        management.fetchSpList();
    }

    /**
     * Returns the object it stores, so the call can be used as a value.
     */
    public static Object setDatabase(CinRestSpManagement management, Object database) {
        management.database = database;
        return database;
    }

    /**
     * Checks against the production key first (signingCa 1); the second key is consulted only when
     * that check returns false.
     */
    private synchronized boolean verifySignature(final String message, final String signature) {
        boolean retValue;
        logger.debug("started");
        retValue = verifyWithCa(message, signature, 1);
        // The test key is tried only in a debuggable build, so a release build accepts only the production key.
        if (!retValue && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            logger.trace("not production CA");
            retValue = verifyWithCa(message, signature, 2);
        }
        logger.trace("finished, retValue: {}", retValue);
        return retValue;
    }

    /**
     * Loads one PEM asset chosen by signingCa: 2 selects the test asset, while 1 and any other
     * value select the production one. It accepts either an X.509 CERTIFICATE, whose public key is
     * taken, or a bare PUBLIC KEY parsed as RSA. The message bytes, in the platform default
     * charset, are checked with SHA1withRSA against the Base64-decoded signature. Every listed
     * checked exception is logged and turned into false, so callers cannot tell a bad signature
     * from an unreadable asset.
     */
    private synchronized boolean verifyWithCa(final String message, final String signature, final int signingCa) {
        InputStream certificateInputStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;
        PemReader pemReader = null;
        PublicKey signerPublicKey = null;
        try {
            switch (signingCa) {
                default:
                case 1:
                    logger.debug("production default CA");
                    certificateInputStream = getApplicationContext().getAssets().open("SigningPublicKeyProd.cin");
                    break;
                case 2:
                    logger.debug("test CA");
                    certificateInputStream = getApplicationContext().getAssets().open("SigningPublicKeyDev.cin");
                    break;
            }
            streamReader = new InputStreamReader(certificateInputStream);
            bufferedReader = new BufferedReader(streamReader);
            pemReader = new PemReader(bufferedReader);
            PemObject pemObject = pemReader.readPemObject();
            if (pemObject.getType().equals("CERTIFICATE")) {
                CertificateFactory cf = CertificateFactory.getInstance("X509");
                ByteArrayInputStream inputStream = new ByteArrayInputStream(pemObject.getContent());
                X509Certificate certificate = (X509Certificate) cf.generateCertificate(inputStream);
                signerPublicKey = certificate.getPublicKey();
                logger.debug("got Certificate");
            } else if (pemObject.getType().equals("PUBLIC KEY")) {
                X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(pemObject.getContent());
                // Throws NoSuchProviderException, which is logged and returned as false, when no
                // provider named BC is installed.
                KeyFactory keyFact = KeyFactory.getInstance("RSA", "BC");
                signerPublicKey = keyFact.generatePublic(x509KeySpec);
                logger.debug("got PUBLIC KEY, signerPublicKey: {}", signerPublicKey.toString());
            } else {
                logger.error("Unknown type " + pemObject.getType());
                return false;
            }
            // The key is already in memory, so the readers are closed before the signature work
            // starts.
            pemReader.close();
            bufferedReader.close();
            streamReader.close();
            if (certificateInputStream != null) {
                certificateInputStream.close();
            }
            Signature signatureInstance = Signature.getInstance("SHA1withRSA");
            signatureInstance.initVerify(signerPublicKey);
            signatureInstance.update(message.getBytes());
            if (signatureInstance.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return true;
            }
        } catch (CertificateException e) {
            logger.error("CertificateException: {}", e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException: {}", e.getMessage());
        } catch (NoSuchProviderException e) {
            logger.error("NoSuchProviderException: {}", e.getMessage());
        } catch (InvalidKeySpecException e) {
            logger.error("InvalidKeySpecException: {}", e.getMessage());
        } catch (InvalidKeyException e) {
            logger.error("InvalidKeyException: {}", e.getMessage());
        } catch (SignatureException e) {
            logger.error("SignatureException: {}", e.getMessage());
        } catch (IOException e) {
            logger.error("IOException: {}", e.getMessage());
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Runnable may still be queued on the static handler; removing it keeps the timeout
        // from running after this service is gone.
        handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onCreate() {
        logger.debug("started");
        logger.trace("finished");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("started");
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey("spFetchInterval")) {
                logger.trace("intent null");
            } else {
                // A nonzero extra replaces the static interval, so an alarm-started run carries
                // the retry step forward; a missing or zero extra keeps the current value.
                final long localFetchInterval = extras.getLong("spFetchInterval");
                if (localFetchInterval != 0) {
                    logger.trace("received {}: {}", "spFetchInterval", localFetchInterval);
                    fetchInterval = localFetchInterval;
                }
            }
        }
        fetchSpList();
        logger.trace("finished");
        // With START_NOT_STICKY the system does not restart a killed service by itself; retries
        // come only from the alarm set in broadcastResult.
        return START_NOT_STICKY;
    }

    /**
     * Gets the database object from a static method taking the Context and asks it for a Boolean.
     * It then gets the current hash either directly or by hashing another value the object
     * returns. Each reflective call rethrows the cause of the reflection exception, and the outer
     * catch passes any throwable to sneakyThrow so checked ones escape undeclared. A null database
     * or null hash ends the run through broadcastResult with an all-null error, which is the retry
     * path.
     */
    private void fetchSpList() {
        try {
            logger.debug("started");
            boolean encodeError = false;
            String currentSha1 = null;
            if (getApplicationContext() != null) {
                try {
                    final Context context = getApplicationContext();
                    try {
                        // A failure here is only logged; database keeps its previous value and the
                        // fetch goes on.
                        database = ReflectiveLoader.forName(decryptString((byte) 0, (short) 0, (short) 0)).getMethod("\u02ca", Context.class).invoke(null, context);
                    } catch (Throwable t) {
                        throw t.getCause();
                    }
                } catch (Exception e) {
                    logger.error("could not get adapter");
                }
            }
            // Defaults to true, so a null database passes through the first branch untouched and
            // is caught by the null check below.
            boolean databaseOpen = true;
            if (database != null) {
                try {
                    databaseOpen = (Boolean) ReflectiveLoader.forName(decryptString((byte) 0, (short) 0, (short) 0)).getMethod("\u02ca").invoke(database);
                } catch (Throwable t) {
                    throw t.getCause();
                }
            }
            if (databaseOpen) {
                if (database != null) {
                    try {
                        currentSha1 = (String) ReflectiveLoader.forName(decryptString((byte) 0, (short) 0, (short) 0)).getMethod("\u02c8").invoke(database);
                    } catch (Throwable t) {
                        throw t.getCause();
                    }
                }
            } else {
                logger.trace("Database closed");
                final Object hashInput;
                try {
                    hashInput = ReflectiveLoader.forName(decryptString((byte) 0, (short) 0, (short) 0)).getMethod("\u02ce\u02ce").invoke(database);
                } catch (Throwable t) {
                    throw t.getCause();
                }
                final String sha1;
                try {
                    sha1 = (String) ReflectiveLoader.forName(decryptString((byte) 0, (short) 0, (short) 0)).getMethod("\u0971", String.class).invoke(database, hashInput);
                } catch (Throwable t) {
                    throw t.getCause();
                }
                // Only this path upper-cases the hash; the value from the other branch is sent as
                // returned.
                currentSha1 = sha1.toUpperCase();
            }
            if (database == null) {
                logger.warn("database not ready - finishing");
                broadcastResult(true, null, null, null);
                return;
            }
            if (currentSha1 == null) {
                logger.warn("Could not get sha1");
                broadcastResult(true, null, null, null);
                return;
            }
            logger.trace("currentSha1: {}", currentSha1);
            final RequestParams params = new RequestParams();
            String encodedCurrentSha1 = null;
            try {
                // Percent-encodes the hash before RequestParams stores it; hex digits and letters
                // pass through unchanged.
                encodedCurrentSha1 = URLEncoder.encode(currentSha1, "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {
                logger.error("UnsupportedEncodingException: {}", e.getMessage());
                encodeError = true;
            }
            if (!encodeError) {
                params.put("hashValue", encodedCurrentSha1);
            }
            if (!encodeError) {
                // The 10-second timeout is posted before the request so that a reply that never
                // arrives still triggers timeoutRunnable; broadcastResult removes it when a result
                // comes first.
                handler.postDelayed(timeoutRunnable, 10 * 1000);
                CinRestClient.postSpManagementRequest(params, new ServiceProviderResponseHandler(this));
            }
            logger.trace("finished");
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * An error with all three values null stands for no usable reply and takes the retry path.
     * Anything else is broadcast as fetchSpComplete, with each non-null value as an extra. Both
     * paths stop the service. The method is synchronized on the instance, so concurrent calls run
     * one at a time.
     */
    private synchronized void broadcastResult(final boolean paramError, final String paramDateTime, final String paramSpList, final String paramSha1) {
        logger.debug("started");
        if (active) {
            handler.removeCallbacks(timeoutRunnable);
            if (paramError && paramDateTime == null && paramSpList == null && paramSha1 == null) {
                logger.debug("started");
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // Worked sequence: the first failure sets 5000 ms, and later runs started by the
                // alarm carry 5000, 6000 and 7000, stepping to 6000, 7000 and 8000. A run carrying
                // 8000, or any other value, gives -1, which ends retries after four alarms.
                if (fetchInterval == 0){
                    fetchInterval = 5 * 1000;
                } else if (fetchInterval == (5 * 1000)){
                    fetchInterval = 6 * 1000;
                } else if (fetchInterval == (6 * 1000)) {
                    fetchInterval = 7 * 1000;
                } else if (fetchInterval == (7 * 1000)) {
                    fetchInterval = 8 * 1000;
                } else {
                    fetchInterval = -1;
                }
                if (fetchInterval > 0) {
                    logger.debug("rescheduled");
                    Intent startIntent = new Intent(this, CinRestSpManagement.class);
                    startIntent.putExtra("spFetchInterval", fetchInterval);
                    // With a fixed request code and FLAG_UPDATE_CURRENT, a newer alarm intent
                    // replaces the extras of one still pending; FLAG_ONE_SHOT lets the intent fire
                    // once.
                    PendingIntent pendingIntent = PendingIntent.getService(this, 10097, startIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                    // ELAPSED_REALTIME counts time since boot, including sleep, but does not wake
                    // the device, so a retry that falls due during sleep runs when the device next
                    // wakes.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + fetchInterval, pendingIntent);
                } else {
                    logger.debug("skipping reschedule");
                    // The retries are used up; the next failure starts them again.
                    fetchInterval = 0;
                    // Tells listeners the fetch failed for lack of a connection, with no date,
                    // list or hash extras.
                    Intent i = new Intent("fetchSpComplete");
                    i.putExtra("splistError", true);
                    i.putExtra("splistNoConnectionFlag", true);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                }
                stopSelf();
                logger.trace("finished");
            } else {
                Intent intent = new Intent("fetchSpComplete");
                intent.putExtra("splistError", paramError);
                if (paramDateTime != null) {
                    logger.trace("paramDateTime: {}", paramDateTime);
                    intent.putExtra("splistDateTime", paramDateTime);
                }
                if (paramSpList != null) {
                    logger.trace("paramSpList: {}", paramSpList);
                    intent.putExtra("splistProviders", paramSpList);
                }
                if (paramSha1 != null) {
                    logger.trace("paramSha1: {}", paramSha1);
                    intent.putExtra("splistSha1", paramSha1);
                }
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
                logger.trace("paramError: {}, paramDateTime: {}", paramError, paramDateTime);
                stopSelf();
            }
        } else {
            logger.debug("cancelling due to request pending");
        }
        logger.trace("finished");
    }

    private static final byte[] decodeKey = new byte[]{3, -67, 90, -3};
    private static int decodeSeed = 100;

    // Builds a string from a start character and the deltas in decodeKey.
    private static String decryptString(byte what, short some, short more) {
        // The length is what * 3 + 1, so the all-zero arguments used above give a one-character
        // string and the loop adds no key byte; the key index starts at 4 - some * 4.
        byte[] key = decodeKey;
        int index = 0;
        int value = 5568 - more * 3;
        final int strlen = what * 3 + 1;
        int keyIndex = 4 - some * 4;
        char chars[] = new char[strlen];
        if (key == null) {
            value += keyIndex;
            keyIndex++;
        }
        while (true) {
            chars[index++] = (char)value;
            if (index == strlen) {
                break;
            }
            value += key[keyIndex];
            keyIndex++;
        }
        return new String(chars);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the original throwable propagates unchanged; the RuntimeException
        // return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Empty binder returned by onBind; it exposes no methods of its own.
     */
    public final class LocalBinder extends Binder {
    }

    /**
     * Built per instance with a reference to this service, then posted to and removed from the
     * static handler.
     */
    private final Runnable timeoutRunnable = new TimeoutRunnable(this);
}
