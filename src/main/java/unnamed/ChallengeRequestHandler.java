/*
 * Handles the JSON reply to a challenge request made by WindowsLoginActivity. It first obtains a
 * service object through reflection, stores it on the activity and goes on only if that service
 * returns true from a boolean check. A status-1202 reply has its challenge decoded and passed with
 * the user UUID to the service; the resulting bytes are Base64-encoded and the post-challenge
 * request is queued. Status 1200 shows the result dialog, and any other status queues the
 * challenge request again. Any throwable raised along the way leaves onResponse unchecked through
 * rethrow.
 */
package unnamed;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.beltefen.capturein.ActivityBase;
import com.beltefen.capturein.AppController;
import com.beltefen.capturein.view.activity.WindowsLoginActivity;

import org.json.JSONObject;

public final class ChallengeRequestHandler implements RestResponse.ResponseCallback {
    /**
     * Read by decodeString as successive deltas; each decoded result is passed to
     * ReflectiveLoader.forName.
     */
    private static final byte[] encodedBytes = {92, 73, 111, 86};
    private static int encodedSeed = 37;
    final WindowsLoginActivity activity;

    public ChallengeRequestHandler(WindowsLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(Object object) {
        try {
            JSONObject response = (JSONObject) object;
            ActivityBase activityBase = this.activity;
            Context applicationContext = activityBase.getApplicationContext();
            Object createdService;
            try {
                Object[] objArr = new Object[1];
                objArr[0] = applicationContext;
                // Static call, with a null receiver, on the reflected class, given the application
                // context; the returned object replaces any earlier activity.service.
                createdService = ReflectiveLoader.forName(decodeString(0, 0, (byte) 0)).getMethod("\u02ca", Context.class).invoke(null, objArr);
            } catch (Throwable e) {
                // Reflection wraps exceptions thrown inside the invoked method, so the cause is
                // rethrown instead of the wrapper.
                throw e.getCause();
            }
            activityBase.service = createdService;
            int available;
            // A null service, or a false result from its no-argument method, leaves available at
            // 0; the reply is then dropped and nothing is queued again.
            if (activityBase.service != null) {
                Object service = activityBase.service;
                boolean isTouchIdSupported;
                try {
                    isTouchIdSupported = (Boolean) ReflectiveLoader.forName(decodeString(0, 0, (byte) 0)).getMethod("\u02ca", (Class<?>[]) null).invoke(service, (Object[]) null);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                if (isTouchIdSupported) {
                    available = 1;
                } else {
                    available = 0;
                }
            } else {
                available = 0;
            }
            if (available != 0) {
                Log.wtf("DEBUG", new StringBuilder().append("getChallengeRequest: [").append(response.toString()).append("]").toString() + " ");
                // optInt falls back to -1 when resultStatus is missing or not numeric, and -1
                // leads to the branch that queues the challenge request again.
                if (response.optInt("resultStatus", -1) == 1202) {
                    // The challenge is stored on the activity and then read back; an empty or
                    // missing resultDesc ends the handler here without sending or queuing
                    // anything.
                    WindowsLoginActivity.setChallenge(this.activity, response.optString("resultDesc", ""));
                    if (WindowsLoginActivity.getChallenge(this.activity).length() > 0) {
                        // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP, the same flags used to
                        // encode the response below.
                        byte[] challengeData = Base64.decode(WindowsLoginActivity.getChallenge(this.activity), 10);
                        Object obj = this.activity.service;
                        String userUuid = WindowsLoginActivity.getUserUuid(this.activity);
                        byte[] signedData;
                        try {
                            Object[] args = new Object[2];
                            args[1] = challengeData;
                            args[0] = userUuid;
                            // The service's two-argument method receives the user UUID and the
                            // decoded challenge bytes; its byte result becomes the challenge
                            // response.
                            signedData = (byte[]) ReflectiveLoader.forName(decodeString(0, 0, (byte) 0)).getMethod("\u02ce", String.class, byte[].class).invoke(obj, args);
                        } catch (Throwable e) {
                            throw e.getCause();
                        }
                        WindowsLoginActivity.setChallengeResponse(this.activity, Base64.encodeToString(signedData, 10));
                        // The post request is queued only for a non-empty response while the
                        // activity is still live; the return skips the re-queue branch.
                        if (WindowsLoginActivity.getChallengeResponse(this.activity).length() > 0 && !this.activity.isFinishing()) {
                            AppController.getInstance().enqueueTagged(WindowsLoginActivity.getPostChallengeRequest(this.activity), "postChallengeRequestTag");
                        }
                        return;
                    }
                } else {
                    if (response.optInt("resultStatus", -1) == 1200) {
                        WindowsLoginActivity.showResultDialog(this.activity, true);
                        return;
                    }
                    if (!this.activity.isFinishing()) {
                        // Any status other than 1202 and 1200 polls again by queuing the challenge
                        // request under its tag, unless the activity is finishing.
                        AppController.getInstance().enqueueTagged(WindowsLoginActivity.getChallengeRequest(this.activity), "getChallengeRequestTag");
                    }
                }
            }
        } catch (Throwable thrown) {
            // onResponse declares no checked exceptions, so reflection failures escape through
            // rethrow.
            throw rethrow(thrown);
        }
    }

    // Builds an encoded string from the byte table
    private static String decodeString(int offset, int shift, byte lengthByte) {
        int length = 1 - lengthByte * 2;
        int index = 0;
        byte[] data = encodedBytes;
        int position = 4 - offset * 2;
        int value = shift * 4 + 5568;
        char[] chars = new char[length];
        int last = length - 1;
        if (data == null) {
            int previous = position;
            position++;
            value = previous + -value;
        }
        while (true) {
            chars[index] = (char) value;
            if (index++ == last) {
                return new String(chars);
            }
            byte delta = data[position];
            position++;
            value += -delta;
        }
    }

    // Rethrows a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
