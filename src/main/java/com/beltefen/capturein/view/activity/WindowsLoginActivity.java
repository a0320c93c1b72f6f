/*
 * Runs the phone side of a login to a PC at an address passed in the launching intent. onCreate
 * builds three request URLs from that address. When a user UUID is saved, it also gets key data
 * and a certificate from a security module loaded by reflection, and it closes the activity if any
 * of these is missing. Tapping startLogin sends the login request. Listener classes call back into
 * the static methods here. onPostChallengeResponse either enqueues the get-challenge request or
 * shows failure, and onVolleyError always shows failure. All three requests share one queue under
 * fixed tags, so onPause can cancel them.
 */
package com.beltefen.capturein.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beltefen.capturein.ActivityBase;
import com.beltefen.capturein.AppController;
import com.beltefen.capturein.CinQRScannerActivity;
import com.beltefen.capturein.R;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.ApiRequest;
import unnamed.FieldAnnotation;
import unnamed.ButterKnife;
import unnamed.WindowsLoginCancelListener;
import unnamed.ChallengeErrorListener;
import unnamed.ChallengeRequestHandler;
import com.android.volley.DefaultRetryPolicy;
import unnamed.DialogOkListener;
import unnamed.LoginErrorListener;
import unnamed.LoginRequest;
import unnamed.LoginSuccessListener;
import unnamed.PostChallengeErrorListener;
import unnamed.PostChallengeRequest;
import unnamed.PostChallengeSuccessListener;
import unnamed.ReflectiveLoader;
import unnamed.StartLoginClickListener;
import unnamed.ScannerException;

public class WindowsLoginActivity extends ActivityBase {

    /**
     * Byte table read by decrypt; each byte is added to the running character value.
     */
    private static final byte[] encryptedStrings = {116, 85, -58, 2};
    private static int decryptKey = 167;

    @FieldAnnotation
    public TextView infoText;
    @FieldAnnotation
    TextView startLogin;
    @FieldAnnotation
    TextView cancel;
    @FieldAnnotation
    ProgressBar progressBar;

    private String userUuid = null;
    private String ipAddress = null;
    private String privKeyFingerprint = null;
    private String keyGenerationTime = null;
    private String certificate = null;

    private final String loginRequestTag = "loginRequestTag";
    /**
     * This and the other two requests start with no URL that points at the PC; onCreate sets one
     * only when the intent carries ipAddress.
     */
    private ApiRequest loginRequest = new LoginRequest(this,
            new LoginSuccessListener(this),
            new LoginErrorListener(this));

    private AlertDialog errorDialog = null;
    private static final Logger LOG = LoggerFactory.getLogger(WindowsLoginActivity.class);


    private final String getChallengeRequestTag = "getChallengeRequestTag";
    /**
     * Built with method code 0 and a null URL; its result goes to ChallengeRequestHandler and its
     * failure to ChallengeErrorListener.
     */
    private ApiRequest getChallengeRequest = new ApiRequest(0,
            null,
            new ChallengeRequestHandler(this),
            new ChallengeErrorListener(this));

    private String challenge = null;
    private String challengeResponse = null;

    private final String postChallengeRequestTag = "postChallengeRequestTag";
    private ApiRequest postChallengeRequest = new PostChallengeRequest(this,
            new PostChallengeSuccessListener(this),
            new PostChallengeErrorListener(this));


    public static String getChallenge(WindowsLoginActivity activity) {
        return activity.challenge;
    }

    public static String getChallengeResponse(WindowsLoginActivity activity) {
        return activity.challengeResponse;
    }

    public static String getCertificate(WindowsLoginActivity activity) {
        return activity.certificate;
    }

    public static Logger getLogger() {
        return LOG;
    }

    public static void showResultDialog(WindowsLoginActivity activity, boolean login) {
        activity.showResultDialog(login);
    }

    public static ApiRequest getPostChallengeRequest(WindowsLoginActivity activity) {
        return activity.postChallengeRequest;
    }

    public static String getKeyGenerationTime(WindowsLoginActivity activity) {
        return activity.keyGenerationTime;
    }

    public static String getUserUuid(WindowsLoginActivity activity) {
        return activity.userUuid;
    }

    /**
     * The setters return the stored value, so a caller can assign and use it in one expression.
     */
    public static String setChallengeResponse(WindowsLoginActivity activity, String response) {
        activity.challengeResponse = response;
        return response;
    }

    public static ApiRequest getChallengeRequest(WindowsLoginActivity activity) {
        return activity.getChallengeRequest;
    }

    public static String getPrivKeyFingerprint(WindowsLoginActivity activity) {
        return activity.privKeyFingerprint;
    }

    public static String setChallenge(WindowsLoginActivity activity, String value) {
        activity.challenge = value;
        return value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Keeps the screen on while the login runs.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setContentView(R.layout.activity_windows_login);
            ButterKnife.bind(this);

            cancel.setOnClickListener(WindowsLoginCancelListener.create(this));

            Intent intent = getIntent();
            // Without ipAddress the URLs stay unset, and the null check below ends the activity.
            if (intent != null && intent.hasExtra("ipAddress")) {
                ipAddress = intent.getStringExtra("ipAddress");
                loginRequest.setUrl("https://" + ipAddress + ":443/capturein/login");
                getChallengeRequest.setUrl("https://" + ipAddress + ":443/capturein/getchallenge");
                postChallengeRequest.setUrl("https://" + ipAddress + ":443/capturein/postchallenge");
            }

            // Key data is read only for a saved user UUID; without one, all three key fields stay
            // null and the activity finishes below.
            SharedPreferences sharedPreferences = getSharedPreferences("cin_windows_prefs", Context.MODE_PRIVATE);
            userUuid = sharedPreferences.getString("cin_windows_user_uuid", null);
            if (userUuid != null) {
                // The security module is loaded and called by reflection.
                Context applicationContext = getApplicationContext();
                Object loadedManager;
                try {
                    Object[] args = {applicationContext};
                    loadedManager = ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (byte) -1))
                            .getMethod("\u02ca", Context.class).invoke(null, args);
                } catch (Throwable e) {
                    throw e.getCause();
                }
                service = loadedManager;
                boolean hasPublicKey;
                if (service != null) {
                    Object manager = service;
                    boolean result;
                    try {
                        result = (Boolean) ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (byte) -1))
                                .getMethod("\u02ca", null).invoke(manager, null);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    hasPublicKey = result;
                } else {
                    hasPublicKey = false;
                }
                if (hasPublicKey) {
                    Object manager = service;
                    String uuid = userUuid;
                    String fingerprint;
                    try {
                        Object[] args = {uuid};
                        fingerprint = (String) ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (byte) -1))
                                .getMethod("\u02bd", String.class).invoke(manager, args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    privKeyFingerprint = fingerprint;
                    manager = service;
                    uuid = userUuid;
                    String generationTime;
                    try {
                        Object[] args = {uuid};
                        generationTime = (String) ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (byte) -1))
                                .getMethod("\u02bc", String.class).invoke(manager, args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    keyGenerationTime = generationTime;
                    manager = service;
                    uuid = userUuid;
                    String userCertificate;
                    try {
                        Object[] args = {uuid};
                        userCertificate = (String) ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (byte) -1))
                                .getMethod("\u02cf", String.class).invoke(manager, args);
                    } catch (Throwable e) {
                        throw e.getCause();
                    }
                    certificate = userCertificate;
                }
            }
            // Any missing value ends the activity. finish only schedules the close, so the
            // start-login listener below is still attached.
            if (ipAddress == null || privKeyFingerprint == null || keyGenerationTime == null || certificate == null) {
                Log.wtf("DEBUG", ("ipAddress == null || privKeyFingerprint == null || keyGenerationTime == null || certificate == null".toString() + " "));
                finish();
            }

            startLogin.setOnClickListener(StartLoginClickListener.create(this));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Sets a 32-bit RGBA pixel format for the window once it is attached.
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    public void onPause() {
        LOG.trace("started");
        AppController controller = AppController.getInstance();
        // Cancels the three tagged requests on the shared queue so their listeners do not run
        // after the screen is paused; a null queue means nothing was ever enqueued.
        if (controller.queue != null) {
            controller.queue.cancelAll(loginRequestTag);
        }
        AppController challengeController = AppController.getInstance();
        if (challengeController.queue != null) {
            challengeController.queue.cancelAll(getChallengeRequestTag);
        }
        AppController postChallengeController = AppController.getInstance();
        if (postChallengeController.queue != null) {
            postChallengeController.queue.cancelAll(postChallengeRequestTag);
        }
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        super.onPause();
        LOG.trace("finished");
    }

    //Displays alert dialog
    private void showResultDialog(boolean login) {

        // A closing activity gets no dialog, which avoids showing a window for an activity that is
        // finishing.
        if (isFinishing()) {
            return;
        }
        progressBar.setVisibility(View.INVISIBLE);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable: the only way out is the OK button, which runs DialogOkListener.
        builder.setCancelable(false);
        if (login) {
            builder.setTitle(R.string.login_successful_title);
            builder.setMessage(R.string.login_successful_message);
        } else {
            builder.setTitle(R.string.login_failed_title);
            builder.setMessage(R.string.login_failed_message);
        }
        builder.setPositiveButton("OK", DialogOkListener.create(this));
        errorDialog = builder.create();
        errorDialog.show();
    }

    public static void onPostChallengeResponse(WindowsLoginActivity activity, JSONObject response) {
        Log.wtf("DEBUG", ("postChallengeRequest: [" + response.toString() + "]".toString() + " "));
        // optInt gives -1 when resultStatus is absent. So only a status of exactly 1200 on a live
        // activity moves on to the get-challenge request; for example, {"resultStatus":1200} goes
        // on, while {} shows failure.
        if (response.optInt("resultStatus", -1) == 1200
                && !activity.isFinishing()) {
            AppController.getInstance().enqueueTagged(activity.getChallengeRequest, activity.getChallengeRequestTag);
        } else {
            activity.showResultDialog(false);
        }
    }

    public static void onVolleyError(WindowsLoginActivity activity, ScannerException error) {
        LOG.error("Error: " + error.getMessage());
        activity.showResultDialog(false);
    }

    public static void openQrScanner(WindowsLoginActivity activity) {
        try {
            try {
                ReflectiveLoader.forName(decrypt((byte) 0, (byte) 0, (byte) -1)).getMethod("\uff9f", null).invoke(null, null);
            } catch (Throwable e) {
                throw e.getCause();
            }
            Intent i = new Intent(activity, CinQRScannerActivity.class);
            // CLEAR_TOP reuses an existing scanner and removes the activities above it; NO_HISTORY
            // keeps the scanner off the back stack once it is left.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(i);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static void startConnection(WindowsLoginActivity activity) {
        // Removing the listener blocks a second tap from sending a duplicate login while one is
        // running.
        activity.startLogin.setOnClickListener(null);
        // View.setAlpha exists only from API 11, so older devices keep the button fully opaque.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            activity.startLogin.setAlpha(.5f);
        }
        activity.infoText.setText(activity.getString(R.string.login_info_text_2));
        LOG.trace("Creating connection with pc.");
        activity.progressBar.setVisibility(View.VISIBLE);

        // 10000 ms timeout, 0 retries and a backoff multiplier of 1.0, so a slow PC fails after
        // one ten-second try.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(10000, 0, 1.0F);

        activity.loginRequest.setRetryPolicy(policy);
        // Tagged so onPause can cancel it.
        AppController.getInstance().enqueueTagged(activity.loginRequest, activity.loginRequestTag);
    }

    public static void closeActivity(WindowsLoginActivity activity) {
        activity.finish();
    }


    // Builds a string from the encoded bytes.
    private static String decrypt(byte count, byte seed, byte offset) {
        int charString = 5568 + seed * 3;
        int ebcBlock = 0;
        // scratch starts as the result length, 1 - 3 * count, and then becomes the last index.
        // aesKeyLength starts at 4 + offset and moves up by one before each table read.
        int scratch = 1 - count * 3;
        int aesKeyLength = 4 + offset;
        byte[] cipher = encryptedStrings;
        char[] cbcBlock = new char[scratch];
        scratch--;
        // A null table replaces the start value; when the table is present, this block is skipped.
        if (cipher == null) {
            charString = aesKeyLength + scratch;
        }
        while (true) {
            cbcBlock[ebcBlock] = (char) charString;
            aesKeyLength++;
            // The last index is checked after the write and before the read, so the loop reads one
            // byte fewer than the result length.
            if (ebcBlock++ == scratch)
                return new String(cbcBlock);
            charString += cipher[aesKeyLength];
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Same unchecked-cast rethrow as in onCreate, letting reflective checked exceptions pass
        // through undeclared.
        throw (T) thrown;
    }
}
