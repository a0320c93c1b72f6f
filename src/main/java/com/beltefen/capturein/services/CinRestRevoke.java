package com.beltefen.capturein.services;

import android.support.v4.content.LocalBroadcastManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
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

import unnamed.CinRestClient;
import unnamed.NetworkReadyChecker;
import unnamed.ReflectiveLoader;
import unnamed.RevokeResponseHandler;

/**
 * Service that posts one revoke request for a participant. On errors it retries through
 * AlarmManager with a growing interval. It reports the final outcome as a local
 * "revokeAllComplete" broadcast.
 */
public class CinRestRevoke extends Service {

    /**
     * Table used to decode obfuscated names
     */
    private static final byte[] DECODE_TABLE = {101, 8, -27, 62};

    private static int decodeSeed = 136;

    /**
     * Field for holding the logger
     */
    private static final Logger logger = LoggerFactory.getLogger(CinRestRevoke.class);

    /**
     * Static, so it is shared by every instance for the life of the process. Nothing in this class
     * sets it back to false. Until it is set, a successful finish neither broadcasts nor stops the
     * service.
     */
    private static boolean revokeRequested = false;

    /**
     * Mark revoke requested regardless of result.
     *    @return boolean
     */
    public static boolean markRevokeRequested() {
        // Always returns true. Callers get no signal about whether a revoke had already been
        // requested.
        revokeRequested = true;
        return true;
    }

    /**
     * Getter for the logger
     * @return {@link org.slf4j.Logger}
     */
    public static Logger getLogger() {
        return logger;
    }

    /**
     * Service binder implementation
     */
    public final class LocalBinder extends Binder {
        //intentionally blank
    }

    /**
     * Static route into the private finishOrReschedule, for code that holds a reference to the
     * service.
     */
    public static void handleFinish(CinRestRevoke cinRestRevoke, boolean paramError) {
        cinRestRevoke.finishOrReschedule(paramError);
    }

    /** the binder field */
    private final IBinder binder = new LocalBinder();

    /** holds the dispensed database object */
    private Object database = null;

    /** participant identity */
    private String uuid = null;

    /** signed participant identity */
    private String signedUuid = null;

    /** generated nonce */
    private String nonce = null;

    /** generated timestamp */
    private String timestamp = null;

    /** placeholder value included in the signed record */
    private String placeholder = "";

    /** message requested */
    private String mrType = "MR0";

    /** opType the revoke request is for */
    private String opType = "0";

    /** signed record sent with the request */
    private String signedRecord = null;

    /** record sent with a revoke delete request */
    private String mrRecord = null;

    /** Revoke retry interval in milliseconds */
    private long revokeInterval = 0;

    /**
     * Binder implementation
     * @param intent - starting intent
     * @return {@link IBinder}
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * onCreate handler
     */
    @Override
    public void onCreate() {

        logger.debug("started");

        logger.trace("finished");
    }

    /**
     * onStartCommand handler
     *
     * Called when a service is being started or restarted after being shutdown
     *
     * @param intent - parameters the service was started with
     * @return int having the value: START_NOT_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.debug("started");

        if (null != intent) {

            // read any parameters
            {
                Bundle bundle = intent.getExtras();
                // Fields keep their values from earlier starts of the same running instance. A key
                // missing from a later start leaves the previous value in place.
                if ((null != bundle) && (bundle.containsKey("revokeInterval"))) {
                    long interval = bundle.getLong("revokeInterval");
                    // A zero interval is ignored, so a fresh start keeps the current field value.
                    // A start made by the retry alarm carries the last interval, so the backoff
                    // continues from there.
                    if (0 != interval) {
                        logger.trace("received {}: {}", "revokeInterval", interval);
                        this.revokeInterval = interval;
                    }
                }

                // uuid
                if ((null != bundle) && (bundle.containsKey("uuid"))) {
                    this.uuid = bundle.getString("uuid");
                }

                // opType
                if ((null != bundle) && (bundle.containsKey("opType"))) {
                    this.opType = bundle.getString("opType");
                }
                logger.trace("opType: {}", this.opType);

                // mrRecord
                if ((null != this.opType) && (this.opType.equals("2"))
                    && (null != bundle) && (bundle.containsKey("mrRecord"))) {
                    // The record is read only for opType "2". Any other opType leaves the field as
                    // it was.
                    this.mrRecord = bundle.getString("mrRecord");
                }
                logger.trace("mrrecord: {}", this.mrRecord);
            }

            // validate parameters
            if ((null == this.uuid)
                || (null == this.opType)) {

                // invalid parameters, reschedule with an error
                finishOrReschedule(true);
                return START_NOT_STICKY;
            }

            // check to see if opType is a revoke delete
            if ((this.opType.equals("2")) && (null == this.mrRecord)) {

                // Both opType "2" branches set the same type. They differ only in the record
                // passed: null makes sendRevokeRequest fetch the record from the database.
                this.opType = "2";
                this.mrType = "MR2";
                this.sendRevokeRequest(this.uuid, null);
            }
            else if ((this.opType.equals("2")) && (null != this.mrRecord)){

                this.opType = "2";
                this.mrType = "MR2";
                this.sendRevokeRequest(this.uuid, this.mrRecord);
            }
            else {
                // Any opType other than "2" is rewritten to "1", so later code only ever sees "1"
                // or "2".
                this.opType = "1";
                this.mrType = "MR1";
                this.sendRevokeRequest(this.uuid, null);
            }
        }
        else {
            // intent is null, treat as an error
            this.finishOrReschedule(true);
        }

        logger.trace("finished");

        // this indicates that if Android kills our service, it is not restarted
        return START_NOT_STICKY;
    }


    /**
     * Sends out a completion broadcast message with the result of the outcome.
     *
     * @param restError - true if there was a failure, false otherwise
     */
    private synchronized void broadcastComplete(boolean restError) {

        // The uuid and opType let receivers match the result to their request. mrRecord is added
        // only when one is held.
        Intent revokeBroadcast = new Intent("revokeAllComplete");
        revokeBroadcast.putExtra("restError", restError);
        revokeBroadcast.putExtra("opType", CinRestRevoke.this.opType);
        revokeBroadcast.putExtra("uuid", CinRestRevoke.this.uuid);
        if (null != CinRestRevoke.this.mrRecord) {
            revokeBroadcast.putExtra("mrRecord", CinRestRevoke.this.mrRecord);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(revokeBroadcast);
    }

    /**
     * Finishes or reschedules service processing.
     * @param paramError - true if there was a parameter validation error indicating a server error, false otherwise
     */
    private void finishOrReschedule(boolean paramError) {

        logger.debug("started, paramError: {}", paramError);

        //if canceled, do not schedule and do nothing else; however if there is a critical error then proceed
        if ((revokeRequested) || (paramError)) {

            if (paramError) {

                logger.trace("will reschedule due to error");
                this.reschedule();
            }else {
                this.broadcastComplete(paramError);

                this.stopSelf();
            }
        }
        else {
            // The service stays running here, because stopSelf is not called on this path.
            logger.debug("cancelling due to request pending");
            //do nothing by canceling any further scheduling, do not call stopSelf()
        }
    }

    /**
     * Reschedule a future revoke request to the end point.
     */
    private void reschedule() {
        try {
            logger.debug("started");

            final Context appContext = this.getApplicationContext();
            try {
                // Static overload taking a Context. Its result becomes the database object. The
                // catch rethrows the cause, so the invoked method's own exception propagates
                // instead of the reflection wrapper. A failure with no cause is thrown as null,
                // which the language turns into a NullPointerException.
                this.database = ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                    .getMethod("\u02ca", Context.class).invoke(null, appContext);
            } catch (Throwable e) {
                throw e.getCause();
            }
            if (null != this.database) {

                boolean databaseOpened;
                try {
                    databaseOpened = (Boolean) ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                        .getMethod("\u02ca").invoke(this.database);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                // If the database is missing or not open, or the network is not ready, nothing is
                // scheduled and nothing is broadcast. The service just stops below.
                if ((databaseOpened) && (NetworkReadyChecker.isConnected(this.getApplicationContext()))) {

                    AlarmManager alarm = (AlarmManager) this.getSystemService(ALARM_SERVICE);
                    {
                        // set up a backoff mechanism
                        if (0 == this.revokeInterval) this.revokeInterval = 5000;
                        else if (5000 == this.revokeInterval) this.revokeInterval = 7000;
                        else if (7000 == this.revokeInterval) this.revokeInterval = 10000;
                        else if (10000 == this.revokeInterval) this.revokeInterval = 12000;
                        else this.revokeInterval = -1;

                        //only schedule if the revokeInterval is not -1
                        if (0 < this.revokeInterval) {

                            // setup to fire off another alarm to start the service
                            Intent intent = new Intent(this, CinRestRevoke.class);

                            // add our extras
                            intent.putExtra("revokeInterval", this.revokeInterval);
                            intent.putExtra("uuid", this.uuid);
                            intent.putExtra("opType", this.opType);
                            if (null != this.mrRecord)
                                intent.putExtra("mrRecord", this.mrRecord);

                            // create a pending intent which passes in the intent that will b fired at the designated interval
                            PendingIntent pendingIntent = PendingIntent.getService(this, 10093, intent,
                                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                            );

                            // don't wake the device if it is sleeping
                            alarm.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + this.revokeInterval, pendingIntent);
                        } else {
                            // The retries are used up, so the failure is reported instead of
                            // scheduling another alarm.
                            broadcastComplete(true);
                        }
                    }
                }
            }

            //terminate
            this.stopSelf();

            logger.trace("finished");
        } catch (Throwable thrown) {
            // Throwables from the reflective calls leave this method unchanged without being
            // declared. The leading throw only satisfies the compiler, because sneakyThrow never
            // returns.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Sends a revoke request. Assumes all data members are set to their final values.
     */
    private void sendRevokeRequest(String identityUuid, String mrRecord) {
        try {
            logger.debug("started");

            boolean paramError = false;
            String rawMrRecord = null;
            // initialize the database
            final Context appContext = this.getApplicationContext();
            try {
                this.database = ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                    .getMethod("\u02ca", Context.class).invoke(null, appContext);
            } catch (Throwable e) {
                throw e.getCause();
            }

            // if the database was dispensed
            if (null != this.database) {

                boolean databaseOpened;
                try {
                    databaseOpened = (Boolean) ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                        .getMethod("\u02ca").invoke(this.database);
                } catch (Throwable e) {
                    throw e.getCause();
                }

                // if database opened
                if (databaseOpened) {

                    logger.trace("database ready");

                    // get the sign uudString
                    try {
                        // The identifier is passed as both arguments. A null result counts as a
                        // parameter error and goes to the retry path.
                        this.signedUuid = (String) ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                            .getMethod("\u02cf", String.class, String.class)
                            .invoke(this.database, identityUuid, identityUuid);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (null == this.signedUuid) {
                        paramError = true;
                        logger.error("could not get signedUuidString");
                    }

                    // cancel further processing if a param error
                    if (paramError) {

                        finishOrReschedule(paramError);

                        return;
                    }

                    // get the nonce
                    try {
                        this.nonce = (String) ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                            .getMethod("\u02ce\u02ce").invoke(this.database);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    if (null == this.nonce) {
                        logger.error("could not get nonceString");

                        finishOrReschedule(true);
                        return;
                    }

                    // get a valid UTC timestamp
                    Time time = new Time();
                    time.setToNow();
                    // An ID the platform does not recognise yields the GMT zone, so the timestamp
                    // is in UTC either way.
                    String gmtTimeZone = TimeZone.getTimeZone("-00").getID();
                    if (null == gmtTimeZone) {
                        gmtTimeZone = "GMT+00:00";
                    }
                    time.switchTimezone(gmtTimeZone);
                    // false keeps the time of day as well as the date. An empty string is used if
                    // formatting gives null.
                    this.timestamp = time.format3339(false);
                    if (null == this.timestamp) {
                        this.timestamp = "";
                    }


                    //get the mrRecord
                    if ((this.opType.equals("2")) && (null == mrRecord)) {
                        try {
                            // For opType "2" without a record from the intent, the record comes
                            // from the database. Null here is a parameter error: no request is
                            // posted, and the error goes to the retry path.
                            rawMrRecord = (String) ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                                .getMethod("\u02be").invoke(this.database);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }

                        if (null == rawMrRecord) {
                            paramError = true;
                            logger.error("could not get mrRecord");

                            finishOrReschedule(paramError);
                            return;
                        }
                    }
                    else if ((this.opType.equals("2")) && (null != mrRecord)) {
                        //here we already have it
                        rawMrRecord = mrRecord;
                    }

                    // if there was no error
                    if (!paramError) {

                        // calculate and populate signedRecordString
                        {

                            // The list order is exactly what gets passed to the signing call.
                            // Reordering or adding entries changes the signed content.
                            ArrayList<String> signatureData = new ArrayList<>();
                            signatureData.add(identityUuid);
                            signatureData.add(this.placeholder);
                            signatureData.add(this.opType);
                            signatureData.add(this.nonce);
                            signatureData.add(this.timestamp);

                            Object cipherBlob;
                            try {
                                cipherBlob = ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                                    .getMethod("\u02cb", String.class, ArrayList.class)
                                    .invoke(this.database, identityUuid, signatureData);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }

                            try {
                                // The signed record is made by passing the first call's result
                                // through the same method used to sign the identifier.
                                this.signedRecord = (String) ReflectiveLoader.forName(decodeString((byte) 0, (short) 0, (byte) 0))
                                    .getMethod("\u02cf", String.class, String.class)
                                    .invoke(this.database, identityUuid, cipherBlob);
                            } catch (Throwable e) {
                                throw e.getCause();
                            }
                        }
                    }

                    //define the request parameters
                    RequestParams params = null;
                    {

                        String encodedMrType = null;
                        String encodedUuid = null;
                        String encodedSignedUuid = null;
                        String encodedOpType = null;
                        String encodedNonce = null;
                        String encodedTimestamp = null;
                        String encodedSignedRecord = null;
                        String encodedMrRecord = null;
                        params = new RequestParams();
                        if (!paramError) {

                            try {

                                // encode the parameters
                                encodedMrType = URLEncoder.encode(this.mrType, "ISO-8859-1");
                                encodedUuid = URLEncoder.encode(identityUuid, "ISO-8859-1");
                                encodedSignedUuid = URLEncoder.encode(this.signedUuid, "ISO-8859-1");
                                URLEncoder.encode(this.placeholder, "ISO-8859-1");
                                encodedOpType = URLEncoder.encode(this.opType, "ISO-8859-1");
                                encodedNonce = URLEncoder.encode(this.nonce, "ISO-8859-1");
                                encodedTimestamp = URLEncoder.encode(this.timestamp, "ISO-8859-1");
                                encodedSignedRecord = URLEncoder.encode(this.signedRecord, "ISO-8859-1");
                                if (this.opType.equals("2")) {
                                    encodedMrRecord = URLEncoder.encode(rawMrRecord, "ISO-8859-1");
                                }

                            } catch (UnsupportedEncodingException uee) {
                                logger.error("UnsupportedEncodingException: {}", uee.getMessage());

                                paramError = true;
                            }

                            //add parameters if none of the data read so far created any errors
                            if (!paramError) {
                                params.put
                                    (
                                        "mtype",
                                        encodedMrType
                                    );

                                params.put
                                    (
                                        "cinidentifier",
                                        encodedUuid
                                    );

                                params.put
                                    (
                                        "cinsignedid",
                                        encodedSignedUuid
                                    );

                                params.put
                                    (
                                        "cinoptype",
                                        encodedOpType
                                    );

                                params.put
                                    (
                                        "cinnonce",
                                        encodedNonce
                                    );

                                params.put
                                    (
                                        "cinmts",
                                        encodedTimestamp
                                    );

                                params.put
                                    (
                                        "cinms",
                                        encodedSignedRecord
                                    );

                                // "cinmr" is sent only for opType "2", matching the record
                                // prepared above.
                                if (this.opType.equals("2")) {
                                    params.put
                                        (
                                            "cinmr",
                                            encodedMrRecord
                                        );

                                }
                            }

                        }

                        // there were no parameter validation errors
                        if (!paramError) {

                            // The handler receives this service, so the response can be tied back
                            // to this instance.
                            CinRestClient.postRevokeRequest
                                (
                                    params,
                                    new RevokeResponseHandler(this)
                                );
                        }
                    }

                    logger.trace("finished");
                    return;
                }
            }

            // Reached only when the database was not dispensed or did not open. Both cases are
            // treated as errors and enter the backoff.
            logger.error("Database closed");

            finishOrReschedule(true);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decodes an obfuscated name from the decode table.
     */
    private static String decodeString(byte offset, short length, byte start) {
        // Each character after the first is the previous one plus the next table byte. length sets
        // the character count (length * 3 + 1), and offset shifts the first value.
        int index = 0;
        int value = 5568 - offset * 2;
        byte[] table = DECODE_TABLE;
        int count = length * 3 + 1;
        int position = 4 - start * 4;
        char[] chars = new char[count];
        if (table == null) {
            position++;
            value = count + value;
        }
        while (true) {
            chars[index++] = (char) value;
            if (index == count) {
                return new String(chars);
            }
            byte delta = table[position];
            position++;
            value += delta;
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at run time, so any Throwable passes through unchanged, checked ones
        // included.
        throw (T) thrown;
    }
}
