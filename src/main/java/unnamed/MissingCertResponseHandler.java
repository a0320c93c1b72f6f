/*
 * Handles the HTTP response to a CinRestDownloadMissingCerts service's request for a missing
 * certificate. JSON-object and string bodies go to handleResponse, which requires the service's
 * database object to be present and to report open, then acts on the respCode field through
 * methods reached by reflection on a class named by decodeString. After any response code the
 * service marks the request pending and retries; a missing or closed database instead closes the
 * cursor and stops the service. Failure callbacks and unusable bodies also record the failure
 * before retrying.
 */
package unnamed;

import android.support.v4.content.LocalBroadcastManager;
import android.content.Intent;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.beltefen.capturein.services.CinRestDownloadMissingCerts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MissingCertResponseHandler extends JsonHttpResponseHandler {
    
    private static final byte[] keyBytes = { 75, 19, -9, -28 };
    private static int keySeed = 171;

    /**
     * The owning service; all state, the database and the retry scheduling live in it and are
     * reached through its static methods.
     */
    final CinRestDownloadMissingCerts certs;

    public MissingCertResponseHandler(final CinRestDownloadMissingCerts owner) {
        super();
        certs = owner;
    }

    @Override
    public void onStart() {
        CinRestDownloadMissingCerts.getLogger().debug("started");
        CinRestDownloadMissingCerts.getLogger().trace("finished");
    }

    /**
     * Each reflective call below rethrows the target's own exception via getCause, and the outer
     * catch passes every Throwable, checked ones included, out of this method unchanged through
     * sneakyThrow.
     */
    private void handleResponse(final JSONObject receivedJsonObject, final String receivedString) {
        try {
            CinRestDownloadMissingCerts.getLogger().debug("started");
            JSONObject receivedObject = null;
            // A non-null string is parsed and used; a parse error is logged and leaves
            // receivedObject null.
            if (receivedString != null) {
                try {
                    receivedObject = new JSONObject(receivedString);

                } catch (final Exception e) {
                    CinRestDownloadMissingCerts.getLogger().error("could not cast to json object");
                }
            } else {
                receivedObject = receivedJsonObject;
            }
            // No usable body: mark the request pending, record the failure and schedule another
            // attempt, the same three steps as the onFailure callbacks.
            if (receivedObject == null) {
                CinRestDownloadMissingCerts.setRequestPending();
                CinRestDownloadMissingCerts.markDownloadFailed();
                CinRestDownloadMissingCerts.retryDownload(certs);
                return;
            }

            // Becomes true only when the "100" branch gets a non-null uuid back; it is used only
            // in the final trace log.
            boolean savedNewCert = false;

            // The database getter is called again at each use rather than kept, so each call acts
            // on whatever object the service holds at that moment.
            if (CinRestDownloadMissingCerts.getDatabase(certs) != null) {
                final Object database = CinRestDownloadMissingCerts.getDatabase(certs);
                // ask the database whether it is open
                boolean databaseOpen;
                try {
                    // Invokes a no-argument method on the database and unboxes its result; a null
                    // result would throw NullPointerException when unboxed.
                    databaseOpen = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, 0))
                            .getMethod("\u02ca").invoke(database);
                } catch (final Throwable e) {
                    throw e.getCause();
                }
                if (databaseOpen) {
                    // The two fields are read separately; either stays null when absent, and a
                    // null respIdentity is still passed to the database methods below.
                    String respCode = null;
                    String respIdentity = null;
                    try {
                        respCode = receivedObject.getString("respCode");
                        CinRestDownloadMissingCerts.getLogger().trace("respCode: {}", respCode);
                    } catch (final JSONException e) {
                        CinRestDownloadMissingCerts.getLogger().error("no respCode in receivedObject");
                    }

                    try {
                        respIdentity = receivedObject.getString("respIdentity");
                    } catch (final JSONException e) {
                        CinRestDownloadMissingCerts.getLogger().error("no respIdentity in receivedObject");
                    }

                    // Codes are matched as exact strings; any other code, or none, skips all four
                    // branches and goes straight to the retry below.
                    if (respCode != null && respCode.equals("100")) {

                        // --------------------------------------------------------------
                        // save the newly downloaded cert
                        // --------------------------------------------------------------

                        CinRestDownloadMissingCerts.getLogger().trace("will save received cert");
                        final Object currentDatabase = CinRestDownloadMissingCerts.getDatabase(certs);
                        String savedUuid;
                        try {
                            // Passes respIdentity to a one-String-argument database method and
                            // keeps its String result, which may be null.
                            savedUuid = (String) ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, 0))
                                    .getMethod("\u02ca\u0971", String.class).invoke(currentDatabase, respIdentity);
                        } catch (final Throwable e) {
                            throw e.getCause();
                        }
                        CinRestDownloadMissingCerts.getLogger().trace("cert saved");

                        // --------------------------------------------------------------
                        // let ourselves know we've got new certs available
                        // --------------------------------------------------------------

                        if (savedUuid != null) {
                            savedNewCert = true;
                            // The local broadcast stays inside this app's process; receivers of
                            // "certificateDownloaded" read the saved id from the "uuid" extra.
                            final Intent intent = new Intent("certificateDownloaded");
                            intent.putExtra("uuid", savedUuid);
                            LocalBroadcastManager.getInstance(certs.getApplicationContext()).sendBroadcast(intent);
                            CinRestDownloadMissingCerts.getLogger().trace("broadcast sent");
                        }

                    } else if (respCode != null && respCode.equals("501")) {

                        // For "501", a one-String-argument database method is called with
                        // respIdentity and its result discarded, then "fetchCerts" is broadcast
                        // with no extras.
                        CinRestDownloadMissingCerts.getLogger().debug("duplicate uuid error received");
                        final Object currentDatabase = CinRestDownloadMissingCerts.getDatabase(certs);
                        try {
                            ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, 0))
                                    .getMethod("\u0971\u02cb", String.class).invoke(currentDatabase, respIdentity);
                        } catch (final Throwable e) {
                            throw e.getCause();
                        }

                        final Intent intent = new Intent("fetchCerts");
                        LocalBroadcastManager.getInstance(certs.getApplicationContext()).sendBroadcast(intent);
                        CinRestDownloadMissingCerts.getLogger().trace("broadcast sent");

                    } else if (respCode != null && respCode.equals("599")) {

                        CinRestDownloadMissingCerts.getLogger().debug("revoked certificate detected");
                        // Unlike "100" and "501", this branch re-checks that the database exists
                        // and reports open before calling into it; "revokedDetected" is broadcast
                        // even when that check fails.
                        if (CinRestDownloadMissingCerts.getDatabase(certs) != null) {
                            final Object currentDatabase = CinRestDownloadMissingCerts.getDatabase(certs);
                            boolean stillOpen;
                            try {
                                stillOpen = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, 0))
                                        .getMethod("\u02ca").invoke(currentDatabase);
                            } catch (final Throwable e) {
                                throw e.getCause();
                            }
                            if (stillOpen) {
                                final Object revokingDatabase = CinRestDownloadMissingCerts.getDatabase(certs);
                                try {
                                    ((Boolean) ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, 0))
                                            .getMethod("\u02cf\u0971", String.class)
                                            .invoke(revokingDatabase, respIdentity)).booleanValue();
                                } catch (final Throwable e) {
                                    throw e.getCause();
                                }
                            }
                        }

                        final Intent intent = new Intent("revokedDetected");
                        LocalBroadcastManager.getInstance(certs.getApplicationContext()).sendBroadcast(intent);
                        CinRestDownloadMissingCerts.getLogger().trace("broadcast sent");

                    } else if (respCode != null && respCode.equals("404")) {

                        // For "404" nothing is broadcast; only the static call below may run.
                        CinRestDownloadMissingCerts.getLogger().debug("404 certificate detected");
                        if (CinRestDownloadMissingCerts.getDatabase(certs) != null) {
                            final Object currentDatabase = CinRestDownloadMissingCerts.getDatabase(certs);
                            boolean stillOpen;
                            try {
                                stillOpen = (Boolean) ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, 0))
                                        .getMethod("\u02ca").invoke(currentDatabase);
                            } catch (final Throwable e) {
                                throw e.getCause();
                            }
                            if (stillOpen) {
                                try {
                                    // invoke(null) calls a static method, so no database instance
                                    // is passed; it runs only while the database reports open.
                                    ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, 0))
                                            .getMethod("\u02bd\u0971").invoke(null);
                                } catch (final Throwable e) {
                                    throw e.getCause();
                                }
                            }
                        }
                    }

                    // Every response code, matched or not, ends here: mark pending, retry, then
                    // return so the closed-database path below is skipped.
                    CinRestDownloadMissingCerts.setRequestPending();
                    CinRestDownloadMissingCerts.retryDownload(certs);
                    CinRestDownloadMissingCerts.getLogger().trace("finished receivedSuccess: {}", savedNewCert);
                    return;
                }
            }

            // Reached when the database is null or reports closed: the service closes its cursor
            // and stops itself, and no retry is scheduled.
            CinRestDownloadMissingCerts.getLogger().warn("database is closed");
            CinRestDownloadMissingCerts.closeCursor(certs);
            certs.stopSelf();
        } catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onSuccess(final int statusCode, final org.apache.http.Header[] headers, final JSONObject receivedObject) {
        CinRestDownloadMissingCerts.getLogger().debug("onSuccess with JSONObject statusCode: {}, responseObject: {}", statusCode, receivedObject);
        handleResponse(receivedObject, null);
        CinRestDownloadMissingCerts.getLogger().trace("finished");
    }

    @Override
    public void onSuccess(final int statusCode, final org.apache.http.Header[] headers, final JSONArray responseObject) {
        // Only logs: an array body neither records a failure nor schedules a retry.
        CinRestDownloadMissingCerts.getLogger().debug("onSuccess with JSONArray statusCode: {}, response: {}", statusCode, responseObject);
    }

    @Override
    public void onSuccess(final int statusCode, final org.apache.http.Header[] headers, final String responseString) {
        CinRestDownloadMissingCerts.getLogger().debug("onSuccess with String statusCode: {}, responseString: {}", statusCode, responseString);
        handleResponse(null, responseString);
    }

    @Override
    public void onFailure(final int statusCode, final org.apache.http.Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
        CinRestDownloadMissingCerts.getLogger().warn("onFailure with JSONObject statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        // Same three steps, in the same order, as the unusable-body path in handleResponse.
        CinRestDownloadMissingCerts.setRequestPending();
        CinRestDownloadMissingCerts.markDownloadFailed();
        CinRestDownloadMissingCerts.retryDownload(certs);
    }

    @Override
    public void onFailure(final int statusCode, final org.apache.http.Header[] headers, final Throwable throwable, final JSONArray errorResponse) {
        CinRestDownloadMissingCerts.getLogger().warn("onFailure with JSONArray statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        CinRestDownloadMissingCerts.setRequestPending();
        CinRestDownloadMissingCerts.markDownloadFailed();
        CinRestDownloadMissingCerts.retryDownload(certs);
    }

    @Override
    public void onFailure(final int statusCode, final org.apache.http.Header[] headers, final String responseString, final Throwable throwable) {
        CinRestDownloadMissingCerts.getLogger().warn("onFailure with String statusCode: {}, responseString: {}, throwable.getMessage(): {}", statusCode, responseString, throwable.getMessage());
        CinRestDownloadMissingCerts.setRequestPending();
        CinRestDownloadMissingCerts.markDownloadFailed();
        CinRestDownloadMissingCerts.retryDownload(certs);
    }

    @Override
    public void onFinish() {
        CinRestDownloadMissingCerts.getLogger().debug("started");
        CinRestDownloadMissingCerts.getLogger().trace("finished");
    }
    
    /**
     * Fills a char array of length 1 - b * 3, starting from a char set by n2 and stepping down by
     * successive keyBytes entries from a start index set by n.
     */
    private static String decodeString(final short n, final byte b, final int n2) {
        final int length = 1 - b * 3;
        final byte[] bytes = keyBytes;
        int current = n2 * 4 + 5568;
        int index = 0;
        int offset = 4 - n * 3;
        final char[] array = new char[length];
        final int last = length - 1;
        if (bytes == null) {
            final int previous = offset;
            offset++;
            current = previous + -last;
        }
        while (true) {
            array[index] = (char) current;
            if (index == last) {
                return new String(array);
            }
            index++;
            final byte delta = bytes[offset];
            offset++;
            current += -delta;
        }
    }

    // lets a checked Throwable pass out of a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
    
}
