package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.beltefen.capturein.services.CinRestSpManagement;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * This class is used to handle the responses of the service provider list request
 */
public final class ServiceProviderResponseHandler extends JsonHttpResponseHandler {
    final CinRestSpManagement service;
    /**
     * Set by every failure path and never cleared in this class, so one failed step makes the
     * broadcast report failure.
     */
    boolean failed = false;
    boolean succeeded = false;
    /**
     * True only for A300 with sha1 and datetime present; A200 means success with no new list.
     */
    boolean newResponse = false;
    /**
     * These stay null until handleResponse parses them, and every broadcast passes their current
     * value.
     */
    String datetime = null;
    org.json.JSONArray providers = null;
    String sha1 = null;
    /**
     * decodeString reads this array, subtracting one entry per character after the first.
     */
    private static int seed = 0x71;private final static byte [] encodedBytes = new byte[]{0x45,(byte)0xc2,0x32,0x1e}; 

    /**
     * Creates a handler that reports its results to the given service
     */
    public ServiceProviderResponseHandler(CinRestSpManagement s) {
        service = s;
    }

    /**
     * Perform some logging when the request begins.
     *
     */
    @Override
    public final void onStart() {
        CinRestSpManagement.getLogger().trace("request started");
    }

    /**
     * Used for success JSONArray responses.  This shouldn't happen; if it does, log it and report a failure.
     *
     * @param headers..this is not used
     */
    @Override
    public final void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONArray response) {
        // A JSONArray body is not an expected shape, so it is broadcast as a failure (true is the
        // failure flag) with no datetime, list or sha1.
        CinRestSpManagement.getLogger().warn("onSuccess with JSONArray statusCode: {}, response: {}", statusCode, response);
        CinRestSpManagement.activate();
            // activate() is called before every broadcast in this class.
            CinRestSpManagement.notifyResult(service, true, null, null, null);
    }

    /**
     * Used for success JSONObject responses
     *
     * @param headers..this is not used
     */
    @Override
    public final void onSuccess(int statusCode, org.apache.http.Header[] headers, org.json.JSONObject response) {
        CinRestSpManagement.getLogger().debug("onSuccess with JSONObject statusCode: {}, responseObject: {}", statusCode, response);
        // JSONObject and String bodies go through the same path; the string is parsed there.
        handleResponse(response, null);
    }

    /**
     * Used for success String responses
     *
     * @param headers..this is not used
     */
    @Override
    public final void onSuccess(int statusCode, org.apache.http.Header[] headers, String response) {
        CinRestSpManagement.getLogger().debug("onSuccess with String statusCode: {}, responseString: {}", statusCode, response);
        handleResponse(null, response);
    }
    /**
     * Used for success responses, handles the specific response formats
     * 1). if responseString is not null, try to cast as JSONObject, then set responseObject
     * 2). if responseObject is not null
     *      --set database reference from applicationcontext
     *      --if the db reference is null, set failed and warn
     *      --else extract properties from responseObject
     *      --extract and set various fields based on above responses
     * 3). else
     *      --set failed
     *
     * @param responseObject
     * @param responseString
     * */
    private void handleResponse(org.json.JSONObject responseObject, String responseString){
        CinRestSpManagement.getLogger().debug("started");
        if(responseString != null) {
            try {
                // A string that is not a JSON object leaves responseObject null, which ends in the
                // failure broadcast at the bottom.
                responseObject = new org.json.JSONObject(responseString);
            }
            catch (Exception e) {
                responseObject = null;
                CinRestSpManagement.getLogger().error("could not cast to json object");
            }
        }

        if(responseObject != null) {
            try {
                try {
                    // The database is looked up reflectively; any Exception here leaves it unset,
                    // and the null check below turns that into a failure.
                    Context applicationContext = service.getApplicationContext();
                    Object database;
                    // reflective call; the original cause of a failure is rethrown
                    try {
                        database = ReflectiveLoader.forName(decodeString((short) 0, (byte) 0, (short) 0))
                                .getMethod("\u02ca", Context.class).invoke(null, new Object[]{applicationContext});
                    }
                    catch (Throwable e) {
                        // Unwraps the reflective wrapper so the catch below sees the underlying
                        // cause.
                        throw e.getCause();
                    }
                    CinRestSpManagement.setDatabase(service, database);
                }
                catch (Exception e) {
                    //could not instantiate for some reason, skip
                }
            }
            catch (Throwable t) {
                // Only non-Exception throwables reach here; they propagate unchanged without being
                // declared.
                throw rethrow(t);
            }
            // Parsing only proceeds with a database; without one the list is dropped and failure
            // is broadcast.
            if(CinRestSpManagement.getDatabase(service) != null) {
                String resultStatus = null;
                String resultSignature = null;
                org.json.JSONObject resultSpList = null;
                CinRestSpManagement.getLogger().trace("responseObject: {}", responseObject.toString());
                //Need result status, sha1
                try {
                    // If "error" is missing, sha1 is not read either; a null status or sha1 keeps
                    // succeeded false.
                    resultStatus = responseObject.getString("error");
                    sha1 = responseObject.getString("sha1");
                    CinRestSpManagement.getLogger().trace("resultStatus: {}", resultStatus);
                    CinRestSpManagement.getLogger().trace("resultSha1: {}", sha1);
                }
                catch (org.json.JSONException e) {
                    CinRestSpManagement.getLogger().warn("error parsing results");
                }
                //need datetime, spList (if receiving a new list)
                if(resultStatus != null && (resultStatus.equals("A300") || resultStatus.equals("A200"))) {
                    try {
                        datetime = responseObject.getString("datetime");
                        CinRestSpManagement.getLogger().trace("resultDateTime: {}", datetime);
                        // A200 (no new list) may come without a list.
                        resultSpList = responseObject.optJSONObject("splist");
                    }
                    catch (org.json.JSONException e) {
                        CinRestSpManagement.getLogger().warn("error parsing results: datetime/splist extraction");
                        failed = true;
                    }
                }
                //if we received success result, set the success booleans
                if(resultStatus != null && sha1 != null && datetime != null) {
                    if(resultStatus.equals("A300")) {
                        succeeded = true;
                        newResponse = true;
                    }
                    else if(resultStatus.equals("A200")) {
                        succeeded = true;
                        newResponse = false;
                    }
                }
                else {
                    succeeded = false;
                }
                //additional housekeeping if the result was a new list but no splist was returned, consider it a failure
                if("A300".equals(resultStatus)) {
                    if(resultSpList == null) {
                        succeeded = false;
                    }
                }
                //first, verify signature by extracting each splist contents as temporary stringbuilder
                //temporary work objects
                StringBuilder tempSpListContentsSB = new StringBuilder().append("");
                String tempSpListContentsB64 = "";
                MessageDigest tempAlgorithm = null;
                //hex sha1 digest of the base64 encoded contents
                String tempSpListContentsSignature = "";
                //the contents followed by their digest, checked against the signature
                String tempSpListContentsSha = "";

                if(resultSpList != null) {
                    try {
                        resultSignature = resultSpList.getString("signature");
                        providers = resultSpList.getJSONArray("serviceProviderList");
                        // The size is stored before the signature check, so it counts entries even
                        // if the list is dropped below.
                        PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext())
                                .edit().putInt("spListSize", providers.length()).commit();
                    }
                    catch (org.json.JSONException e) {
                        CinRestSpManagement.getLogger().warn("error parsing inner results");
                        failed = true;
                    }
                }
                //concatenate the values of each service provider into one long string, then base64
                if(providers != null) {
                    for (int n = 0; n < providers.length(); n++) {
                        org.json.JSONObject group = null;
                        String guid = null;
                        String name = null;
                        String serviceType = null;
                        String providerUrl = null;
                        String providerCode = null;
                        String createDate = null;
                        String publishDate = null;

                        // try each object individually so that if a key doesn't exist, it can be skipped
                        try {
                            group = providers.getJSONObject(n);
                        }
                        catch (org.json.JSONException e) {
                            CinRestSpManagement.getLogger().warn("error parsing inner array results");
                            failed = true;
                        }
                        
                        try {
                        	if (group != null) {
                                if (group.has("guid")) {
                                    guid = group.getString("guid");
                                }
                                if (group.has("type")) {
                                    serviceType = group.getString("type");
                                }
                                if (group.has("name")) {
                                    name = group.getString("name");
                                }
                                if (group.has("start")) {
                                    createDate = group.getString("start");
                                }
                                if (group.has("end")) {
                                    publishDate = group.getString("end");
                                }
                                if (group.has("loginurl")) {
                                    providerUrl = group.getString("loginurl");
                                }
                                if (group.has("enrollurl")) {
                                    providerCode = group.getString("enrollurl");
                                }
                                
                                // Order is guid, name, type, enrollurl, loginurl, start, end, not
                                // the read order, and changing it changes the checked string. A
                                // missing key adds the text "null": guid "g1" and name "A" alone
                                // give "g1Anullnullnullnullnull".
                                tempSpListContentsSB.append(guid + name + serviceType + providerCode + providerUrl + createDate + publishDate);
                        	}
                        }
                        catch (org.json.JSONException e) {
                            CinRestSpManagement.getLogger().warn("error parsing inner array values results");
                            failed = true;
                        }
                    }
                }
                boolean isSignatureValid = false;
                //base64 encode the above long string
                if(tempSpListContentsSB != null && !tempSpListContentsSB.toString().equalsIgnoreCase("")) {
                    // getBytes() uses the platform default charset; NO_WRAP keeps line breaks out
                    // of the Base64 text.
                    tempSpListContentsB64 = Base64.encodeToString(tempSpListContentsSB.toString().getBytes(), Base64.NO_WRAP);
                    //sha1 the encoded content
                    try {
                        tempAlgorithm = MessageDigest.getInstance("SHA1");
                    }
                    catch (NoSuchAlgorithmException e) {
                        CinRestSpManagement.getLogger().error("error initializing MessageDigest");
                        failed = true;
                    }
                    tempAlgorithm.update(tempSpListContentsB64.getBytes());
                    tempSpListContentsSignature = CinRestSpManagement.toHexString(tempAlgorithm.digest());
                    // The checked string is the raw contents followed by the hex digest of their
                    // Base64 form: contents "ab" encode to "YWI=", whose SHA-1 hex is appended to
                    // "ab".
                    tempSpListContentsSha = tempSpListContentsSB.toString() + tempSpListContentsSignature;
                    CinRestSpManagement.getLogger().trace("checkString: {}", tempSpListContentsSha);
                    //check the sha against the signature returned from cloud service
                    isSignatureValid = CinRestSpManagement.checkSignature(service, tempSpListContentsSha, resultSignature);
                }
                // if the signature was invalid, mark as failed and drop the list
                if(!isSignatureValid && (resultSpList != null || !"A200".equals(resultStatus))) {
                    // This also fires when the check was skipped, unless A200 came without a list,
                    // so failed can be true while succeeded is true; only failed is broadcast.
                    failed = true;
                    providers = null;
                }
                //log the succeeded/signature booleans
                CinRestSpManagement.getLogger().trace("receivedSuccess: {}, receivedNew: {}, isSignatureValid: {}", succeeded, newResponse, isSignatureValid);
            }
            else {
                failed = true;
                providers = null;
                CinRestSpManagement.getLogger().warn("could not complete");
            }
            String spListJsonString = null;
            if(providers != null) {
                // A list is broadcast only if it passed the signature check.
                spListJsonString = providers.toString();
            }
            CinRestSpManagement.activate();
            CinRestSpManagement.notifyResult(service, failed, datetime, spListJsonString, sha1);
            CinRestSpManagement.getLogger().trace("finished");
        }
        else {
            // Reached when the body could not be read as a JSON object.
            failed = true;
            CinRestSpManagement.activate();
            CinRestSpManagement.notifyResult(service, failed, datetime, null, sha1);
        }
    }

    /**
     * Used for failure JSONObject responses
     *
     * @param headers..this is not used
     */
    @Override
    public final void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, org.json.JSONObject errorResponse) {
        // Failure callbacks broadcast no list; datetime and sha1 are whatever this instance
        // already holds.
        CinRestSpManagement.getLogger().warn("onFailure with JSONObject statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        failed = true;
        CinRestSpManagement.activate();
        CinRestSpManagement.notifyResult(service, failed, datetime, null, sha1);
    }

    /**
     * Used for failure JSONArray responses
     *
     * @param headers..this is not used
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        CinRestSpManagement.getLogger().warn("onFailure with JSONArray statusCode: {}, errorResponse: {}, throwable.getMessage(): {}", statusCode, errorResponse, throwable.getMessage());
        failed = true;
        CinRestSpManagement.activate();
        CinRestSpManagement.notifyResult(service, failed, datetime, null, sha1);
    }


    /**
     * Used for failure String responses
     *
     * @param headers..this is not used
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        CinRestSpManagement.getLogger().warn("onFailure with String statusCode: {}, responseString: {}, throwable.getMessage(): {}", statusCode, responseString, throwable.getMessage());
        failed = true;
        CinRestSpManagement.activate();
        CinRestSpManagement.notifyResult(service, failed, datetime, null, sha1);
    }

    /**
     * Perform some logging when the request is finished.
     *
     */
    @Override
    public final void onFinish() {
        CinRestSpManagement.getLogger().trace("completed request");
    }
    
    // decodes an obfuscated string from encodedBytes
    private static String decodeString(short length, byte offset, short start) {
        // Produces length*3+1 characters, for example 4 for length 1. The first is 5568 - start*4,
        // and each later one subtracts the next byte, read from index 4 - offset*2 onward.
        int size = length * 3 + 1;
        final byte[] data = encodedBytes;
        int current = 5568 - start * 4;
        int pos = 0;
        int index = 3 - offset * 2;
        final char[] buf = new char[size];
        if (data == null) {
            current = size + -index;
        }
        while (true) {
            ++index;
            buf[pos] = (char)current;
            if (++pos == size) {
                return new String(buf);
            }
            current += -data[index];
        }
    }

    // rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable is thrown as is; the RuntimeException return
        // type lets callers write "throw rethrow(t)".
        throw (T) thrown;
    }
}
