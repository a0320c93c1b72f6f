import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.beltefen.capturein.R;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Constructor;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import unnamed.DbAccessException;
import unnamed.EncryptedSQLiteOpenHelper;
import unnamed.IdentityItem;

/**
 * The app's core: the encrypted database that the PIN opens (identities with their RSA keys and certificates, the
 * MR id, the service-provider list), signing with an identity's key, and the flags of the app's state. The screens
 * reach it by reflection; its static {@code ˊ(Context)} gives the one instance.
 */
public final class ᗀ implements Application.ActivityLifecycleCallbacks {

    private static final Logger LOG = LoggerFactory.getLogger("CaptureIn");
    private static final String ADAPTER = "unnamed.SecureDataAdapter";
    private static final String SIGNATURE = "SHA256withRSA";

    private static final Map<Context, ᗀ> INSTANCES = new WeakHashMap<>();
    private static ᗀ instance;
    private static int resumedActivities;
    private static boolean launching;
    private static boolean operation;
    private static boolean fetching;
    private static boolean deviceChecked;

    private final Context context;
    private final SharedPreferences state;
    private final EncryptedSQLiteOpenHelper adapter;
    private SQLiteDatabase db;

    private ᗀ(Context context) throws Exception {
        this.context = context;
        this.state = context.getSharedPreferences("cin_state", Context.MODE_PRIVATE);
        Constructor<?> constructor = Class.forName(ADAPTER).getDeclaredConstructor(Context.class);
        constructor.setAccessible(true);
        this.adapter = (EncryptedSQLiteOpenHelper) constructor.newInstance(context);
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    // ---- the instance, the app's state -------------------------------------------------------------------------

    /**
     * The one instance of the application, made on first use with its context.
     */
    public static synchronized Object \u02ca(Context context) throws Exception {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = INSTANCES.get(application);
            if (instance == null) {
                resumedActivities = 0;
                launching = operation = fetching = deviceChecked = false;
                instance = new ᗀ(application);
                INSTANCES.put(application, instance);
            }
        }
        return instance;
    }

    /**
     * The logger of the core.
     */
    public static Logger \u02bd\u02cb() {
        return LOG;
    }

    /**
     * True while one of the app's screens is in the foreground.
     */
    public static synchronized Boolean \u02cf() {
        return resumedActivities > 0;
    }

    /**
     * Called before the app starts one of its own screens, so that the screen it leaves is not closed.
     */
    public static synchronized void \uff9f() {
        launching = true;
    }

    /**
     * True when a screen that pauses should close: the app is being left, not going to one of its own screens.
     */
    public static synchronized Boolean \u02cb() {
        return !launching;
    }

    /**
     * The lock screen is showing.
     */
    public static synchronized void \u02bb\u141d() {
        launching = false;
    }

    /**
     * The scanner is showing with the database open.
     */
    public static synchronized void \u02bb() {
        launching = false;
    }

    /**
     * The scanner is paused: when the app is being left, the database is closed (locked).
     */
    public static synchronized void \u037a() {
        if (!launching && instance != null) {
            instance.\u1fbe();
        }
    }

    /**
     * True when the scanner should run in landscape: on large screens.
     */
    public static synchronized Boolean \u02bb\u02cb() {
        return instance != null && instance.context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * True while a server operation (enroll, login, revoke, ...) runs.
     */
    public static synchronized Boolean \u02bc\u0971() {
        return operation;
    }

    /**
     * A server operation starts.
     */
    public static synchronized void \u02cf\u0971() {
        operation = true;
    }

    /**
     * A server operation ended.
     */
    public static synchronized void \u02cb\u0971() {
        operation = false;
    }

    /**
     * True while identities wait to be revoked: they are marked for deletion.
     */
    public static synchronized Boolean \u0971\u02ca() {
        return instance != null && instance.\u02ca() && instance.\u02ca\u02cb();
    }

    /**
     * Whether the device check has run in this process; the first call answers false and counts as running it.
     */
    public static synchronized Boolean \u02bb\u0971() {
        boolean done = deviceChecked;
        deviceChecked = true;
        return done;
    }

    /**
     * True when the device has no secure lock screen.
     */
    public static synchronized Boolean \u0971\u02ce() {
        if (instance == null) {
            return false;
        }
        KeyguardManager keyguard = (KeyguardManager) instance.context.getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard == null || !keyguard.isKeyguardSecure();
    }

    /**
     * True when the device check's result was already shown to the user.
     */
    public static synchronized Boolean \u02c9() {
        return instance != null && instance.state.getBoolean("deviceReported", false);
    }

    /**
     * The device check's result was shown.
     */
    public static synchronized void \u02cb\u02ca() {
        if (instance != null) {
            instance.state.edit().putBoolean("deviceReported", true).apply();
        }
    }

    /**
     * Fingerprint unlock is no longer offered.
     */
    public static synchronized void \u02b9() {
        if (instance != null) {
            PreferenceManager.getDefaultSharedPreferences(instance.context).edit()
                    .putBoolean(instance.context.getString(R.string.fingerprintShouldOffer), false).apply();
        }
    }

    /**
     * The missing-certificate download stopped (it is rescheduled or failed).
     */
    public static synchronized void \u02bd\u0971() {
        fetching = false;
    }

    /**
     * All missing certificates were downloaded.
     */
    public static synchronized void \u02ca\u0971() {
        fetching = false;
    }

    /**
     * The final challenge hash of a FIDO registration: SHA-256 of the text, base64url.
     */
    public static String \u02cb(String text) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes());
        return Base64.encodeToString(hash, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * The code that an identity's card shows.
     */
    public static CharSequence \u02cb(long id) {
        return String.format(Locale.US, "#%03d", id);
    }

    // ---- the database --------------------------------------------------------------------------------------------

    /**
     * True while the database is open.
     */
    public synchronized Boolean \u02ca() {
        return db != null && db.isOpen();
    }

    /**
     * Opens the database with the PIN; a wrong PIN fails with net.sqlcipher.database.SQLiteException.
     */
    public synchronized void \u02ca(String pin) throws Throwable {
        db = adapter.getWritableDatabase(pin);
        LOG.debug("database opened");
    }

    /**
     * Closes the database.
     */
    public synchronized void \u1fbe() {
        adapter.close();
        db = null;
    }

    /**
     * The lock screen starts (true) or shows again (false): the database is closed; a start also ends the
     * operations of the last session.
     */
    public synchronized void \u02cb(boolean start) {
        \u1fbe();
        if (start) {
            operation = false;
            fetching = false;
        }
    }

    /**
     * The PIN opened the database: the first run is complete.
     */
    public synchronized void \u1da5() {
        state.edit().putBoolean("firstRunCompleted", true).apply();
    }

    /**
     * Changes the PIN of the open database; false when the current PIN is wrong.
     */
    public synchronized boolean changePin(String currentPin, String newPin) {
        if (!\u02ca() || !adapter.checkPassword(currentPin)) {
            return false;
        }
        db.changePassword(newPin);
        return true;
    }

    /**
     * The SHA-1 of a text, lower-case hex.
     */
    public String \u0971(String text) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes()));
    }

    /**
     * A fresh random nonce, hex.
     */
    public String \u02ce\u02ce() {
        byte[] nonce = new byte[16];
        new SecureRandom().nextBytes(nonce);
        return hex(nonce);
    }

    // ---- identities ----------------------------------------------------------------------------------------------

    /**
     * Makes an identity with a new RSA key pair; the name and colour (1 to 8) as given. Answers its uuid.
     */
    public synchronized String createIdentity(String name, int color) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String uuid = UUID.randomUUID().toString();
        db.beginTransaction();
        try {
            ContentValues identity = new ContentValues();
            identity.put("identityUuid", uuid);
            identity.put("shouldDelete", 0);
            identity.put("safeForRename", 1);
            identity.put("identityColor", color);
            identity.put("displayName", name);
            long id = db.insert("identities", null, identity);
            ContentValues privateKey = new ContentValues();
            privateKey.put("identityId", id);
            privateKey.put("encodedPrivateKey", Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.NO_WRAP));
            db.insert("privatekeys", null, privateKey);
            ContentValues publicKey = new ContentValues();
            publicKey.put("identityId", id);
            publicKey.put("encodedPublicKey", Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP));
            db.insert("publickeys", null, publicKey);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        state.edit().putLong("keyTime." + uuid, System.currentTimeMillis()).apply();
        LOG.debug("identity {} created", uuid);
        return uuid;
    }

    /**
     * Renames and recolours an identity.
     */
    public synchronized void updateIdentity(String uuid, String name, int color) {
        ContentValues values = new ContentValues();
        values.put("displayName", name);
        values.put("identityColor", color);
        db.update("identities", values, "identityUuid = ?", new String[] {uuid});
    }

    /**
     * The number of identities.
     */
    public synchronized Integer \u0971\u1fbe() {
        return count("select count(*) from identities", null);
    }

    /**
     * The identities, in the order they were made.
     */
    public synchronized List<IdentityItem> \u141d\u02cb() {
        if (!\u02ca()) {
            throw new DbAccessException("the database is not open");
        }
        List<IdentityItem> items = new ArrayList<>();
        Cursor cursor = db.rawQuery("select i._id, i.identityUuid, i.displayName, i.identityColor, c.certificateValidTo"
                + " from identities i left join certificates c on c.identityId = i._id order by i._id", null);
        try {
            String now = utc(new Date());
            while (cursor.moveToNext()) {
                String validTo = cursor.getString(4);
                long validity = validTo == null ? 2 : validTo.compareTo(now) > 0 ? 1 : 3;
                items.add(new IdentityItem(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                        validity));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /**
     * True when the list shows a single identity, in the simple layout.
     */
    public synchronized Boolean \u0971\u02bd() {
        return \u0971\u1fbe() == 1;
    }

    /**
     * The uuid of the first identity, or null.
     */
    public synchronized String \u141d\u141d() {
        Cursor cursor = db.rawQuery("select identityUuid from identities order by _id limit 1", null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * An identity's name.
     */
    public synchronized String \u1fbe(String uuid) {
        return string("select displayName from identities where identityUuid = ?", uuid);
    }

    /**
     * An identity's colour, 1 to 8.
     */
    public synchronized int \u0971\u02ce(String uuid) {
        return count("select identityColor from identities where identityUuid = ?", new String[] {uuid});
    }

    /**
     * True when a name may be given to a new identity: not empty, at most 30 characters, not taken.
     */
    public synchronized boolean \u02cb\u0971(String name) {
        return !TextUtils.isEmpty(name) && name.length() <= 30
                && count("select count(*) from identities where displayName = ?", new String[] {name}) == 0;
    }

    /**
     * Marks every identity for deletion (before they are revoked).
     */
    public synchronized void \u318d() {
        ContentValues values = new ContentValues();
        values.put("shouldDelete", 1);
        db.update("identities", values, null, null);
    }

    /**
     * Marks an identity for deletion (before it is revoked).
     */
    public synchronized void \u0971\u02ca(String uuid) {
        ContentValues values = new ContentValues();
        values.put("shouldDelete", 1);
        db.update("identities", values, "identityUuid = ?", new String[] {uuid});
    }

    /**
     * True when an identity is marked for deletion; false while the database is closed.
     */
    public synchronized Boolean \u02ca\u02cb() {
        return \u02ca() && count("select count(*) from identities where shouldDelete = 1", null) > 0;
    }

    /**
     * The identities marked for deletion (column identityUuid).
     */
    public synchronized Cursor \u02ca\u02ca() {
        return db.rawQuery("select identityUuid from identities where shouldDelete = 1", null);
    }

    /**
     * Deletes an identity with its keys and certificate; true when there was one.
     */
    public synchronized Boolean \u02cf\u0971(String uuid) {
        long id = identityId(uuid);
        if (id < 0) {
            return false;
        }
        String[] args = {String.valueOf(id)};
        db.beginTransaction();
        try {
            db.delete("privatekeys", "identityId = ?", args);
            db.delete("publickeys", "identityId = ?", args);
            db.delete("certificates", "identityId = ?", args);
            db.delete("identities", "_id = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        state.edit().remove("keyTime." + uuid).apply();
        keepCertifiedCount();
        return true;
    }

    /**
     * Deletes every identity with its keys and certificate; true when there were any.
     */
    public synchronized Boolean \u02cb\u141d() {
        boolean any = \u0971\u1fbe() > 0;
        db.beginTransaction();
        try {
            db.delete("privatekeys", null, null);
            db.delete("publickeys", null, null);
            db.delete("certificates", null, null);
            db.delete("identities", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        keepCertifiedCount();
        return any;
    }

    // ---- keys and signing ----------------------------------------------------------------------------------------

    /**
     * An identity's public key (X.509, base64), or null. It is also the pair id of a FIDO registration.
     */
    public synchronized String \u02ce(String uuid) {
        return string("select p.encodedPublicKey from publickeys p join identities i on p.identityId = i._id"
                + " where i.identityUuid = ?", uuid);
    }

    /**
     * Signs a text with an identity's private key: the signature, base64; null without an identity.
     */
    public synchronized String \u02cf(String uuid, String text) throws GeneralSecurityException {
        if (uuid == null) {
            return null;
        }
        byte[] signature = sign(uuid, text.getBytes());
        return signature == null ? null : Base64.encodeToString(signature, Base64.NO_WRAP);
    }

    /**
     * Signs data with an identity's private key (FIDO registration).
     */
    public synchronized byte[] \u02ca(String uuid, byte[] data) throws GeneralSecurityException {
        return sign(uuid, data);
    }

    /**
     * Signs data with an identity's private key (Windows login challenge).
     */
    public synchronized byte[] \u02ce(String uuid, byte[] data) throws GeneralSecurityException {
        return sign(uuid, data);
    }

    /**
     * The record that is signed for an operation of an identity: its parameters joined with '|'; null for an
     * unknown identity.
     */
    public synchronized String \u02cb(String uuid, ArrayList<String> parameters) {
        return identityId(uuid) < 0 ? null : TextUtils.join("|", parameters);
    }

    /**
     * The hash of an identity's private key (SHA-1, hex).
     */
    public synchronized String \u02bd(String uuid) throws GeneralSecurityException {
        String key = privateKey(uuid);
        return key == null ? null : \u0971(key);
    }

    /**
     * When an identity's keys were made (RFC 3339, UTC).
     */
    public synchronized String \u02bc(String uuid) {
        long time = state.getLong("keyTime." + uuid, 0);
        return time == 0 ? null : utc(new Date(time));
    }

    /**
     * The device's mass-revoke id, made on first use.
     */
    public synchronized String \u02be() {
        String mrid = string("select mrid from mrids order by _id limit 1");
        if (mrid == null) {
            mrid = UUID.randomUUID().toString();
            ContentValues values = new ContentValues();
            values.put("mrid", mrid);
            db.insert("mrids", null, values);
        }
        return mrid;
    }

    // ---- certificates --------------------------------------------------------------------------------------------

    /**
     * An identity's certificate (X.509, base64), or null. It is also the key id of a FIDO registration.
     */
    public synchronized String \u02cf(String uuid) {
        return string("select c.encodedX509Certificate from certificates c join identities i on c.identityId = i._id"
                + " where i.identityUuid = ?", uuid);
    }

    /**
     * The identities that have no certificate yet (column identityUuid); with true, not those marked for deletion.
     */
    public synchronized Cursor \u02ca(boolean skipMarked) {
        return db.rawQuery("select identityUuid from identities where _id not in (select identityId from certificates)"
                + (skipMarked ? " and shouldDelete = 0" : ""), null);
    }

    /**
     * True when an identity has no certificate yet.
     */
    public synchronized Boolean \u02ca\u141d() {
        return count("select count(*) from identities where _id not in (select identityId from certificates)", null) > 0;
    }

    /**
     * True when certificates are missing and no fetch runs, so a fetch may start.
     */
    public synchronized Boolean \u02cb\u02cb() {
        return \u02ca() && \u02ca\u141d() && !fetching;
    }

    /**
     * True when certificates are missing, so the certificate fetch starts after the unlock.
     */
    public synchronized Boolean \uff9e() {
        return \u02ca\u141d();
    }

    /**
     * A certificate fetch starts.
     */
    public synchronized void \u02ce() {
        fetching = true;
    }

    /**
     * The certificate fetch ended.
     */
    public synchronized void \u02bd() {
        fetching = false;
    }

    /**
     * True while certificates are fetched.
     */
    public synchronized Boolean \u0971() {
        return fetching;
    }

    /**
     * True while certificates are fetched (the list shows that it is busy).
     */
    public synchronized Boolean \u02bc() {
        return fetching;
    }

    /**
     * Stores the certificate (X.509, base64) that the server issued for an identity's public key; its subject's
     * CN is the identity's uuid. Answers that uuid, or null when the certificate is not for a key of this device.
     */
    public synchronized String \u02ca\u0971(String certificate) throws GeneralSecurityException {
        X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(certificate, Base64.DEFAULT)));
        String uuid = x509.getSubjectX500Principal().getName().replaceFirst("^CN=", "").replaceFirst(",.*$", "");
        String publicKey = \u02ce(uuid);
        if (publicKey == null
                || !publicKey.equals(Base64.encodeToString(x509.getPublicKey().getEncoded(), Base64.NO_WRAP))) {
            LOG.warn("certificate for an unknown key: {}", uuid);
            return null;
        }
        long id = identityId(uuid);
        db.delete("certificates", "identityId = ?", new String[] {String.valueOf(id)});
        ContentValues values = new ContentValues();
        values.put("identityId", id);
        values.put("certificateValidFrom", utc(x509.getNotBefore()));
        values.put("certificateValidTo", utc(x509.getNotAfter()));
        values.put("certificateLastChecked", utc(new Date()));
        values.put("encodedX509Certificate", Base64.encodeToString(x509.getEncoded(), Base64.NO_WRAP));
        db.insert("certificates", null, values);
        keepCertifiedCount();
        return uuid;
    }

    /**
     * The server holds another certificate for this identity: its stored one is dropped, to be fetched again.
     */
    public synchronized void \u0971\u02cb(String uuid) {
        long id = identityId(uuid);
        db.delete("certificates", "identityId = ?", new String[] {String.valueOf(id)});
        keepCertifiedCount();
    }

    /**
     * The number of identities that have a certificate, so work offline; kept for the lock screen, which asks
     * before the database is open.
     */
    public synchronized Integer \u02cc() {
        return state.getInt("certifiedIdentities", 0);
    }

    /**
     * True when an identity has a certificate (the user has enrolled).
     */
    public synchronized Boolean \ua78c() {
        return \u02cc() > 0;
    }

    // ---- the service-provider list -------------------------------------------------------------------------------

    /**
     * The SHA-1 of the stored provider list (upper-case hex); that of an empty list when none is stored.
     */
    public synchronized String \u02c8() throws GeneralSecurityException {
        String sha1 = string("select sha1 from spmaster order by _id desc limit 1");
        return sha1 != null ? sha1 : \u0971("").toUpperCase(Locale.US);
    }

    /**
     * A new provider list with this SHA-1 comes: true when it differs from the stored one, which is then dropped.
     */
    public synchronized Boolean \u141d(String sha1) {
        if (sha1.equals(string("select sha1 from spmaster order by _id desc limit 1"))) {
            return false;
        }
        db.beginTransaction();
        try {
            db.delete("spdetail", null, null);
            db.delete("spmaster", null, null);
            ContentValues values = new ContentValues();
            values.put("sha1", sha1);
            db.insert("spmaster", null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * Stores a provider of the list.
     */
    public synchronized void \u02cb(String guid, String type, String name, String start, String end, String loginUrl,
                                  String enrollUrl) {
        ContentValues values = new ContentValues();
        values.put("guid", guid);
        values.put("type", type);
        values.put("name", name);
        values.put("start", start);
        values.put("end", end);
        values.put("loginurl", loginUrl);
        values.put("enrollurl", enrollUrl);
        db.insert("spdetail", null, values);
    }

    /**
     * The URL of the provider with this id: its login URL, or with false its enroll URL; null when unknown.
     */
    public synchronized String \u02cf(String guid, boolean login) {
        return string("select " + (login ? "loginurl" : "enrollurl") + " from spdetail where guid = ?", guid);
    }

    /**
     * A login at this URL succeeded; it is kept as the last login.
     */
    public synchronized void \u02bb\u0971(String url) {
        state.edit().putString("lastLoginUrl", url).apply();
    }

    // ---- first run, overlays, settings ---------------------------------------------------------------------------

    /**
     * True once the PIN opened the database the first time.
     */
    public synchronized Boolean \ua71e() {
        return state.getBoolean("firstRunCompleted", false);
    }

    /**
     * True once the first-run overlay was shown.
     */
    public synchronized Boolean \u1428() {
        return state.getBoolean("overlayShown", false);
    }

    /**
     * An overlay was shown.
     */
    public synchronized void \u0971\u141d(String qrText) {
        state.edit().putBoolean("overlayShown", true).apply();
    }

    /**
     * True when the add-identity overlay is not needed: identities exist already.
     */
    public synchronized boolean \u1fbe\u0971() {
        return \u0971\u1fbe() > 0;
    }

    /**
     * True while a page of the overview was not seen yet.
     */
    public synchronized Boolean \u0640() {
        return !(\u02cf\u02cf() && \u037a\u0971() && \u0971\u037a());
    }

    public synchronized Boolean \u02cf\u02cf() {
        return state.getBoolean("page2Seen", false);
    }

    public synchronized Boolean \u037a\u0971() {
        return state.getBoolean("page3Seen", false);
    }

    public synchronized Boolean \u0971\u037a() {
        return state.getBoolean("page4Seen", false);
    }

    public synchronized void \u02d1() {
        state.edit().putBoolean("page2Seen", true).apply();
    }

    public synchronized void \u02cf\u02ce() {
        state.edit().putBoolean("page3Seen", true).apply();
    }

    public synchronized void \u02ce\u02cf() {
        state.edit().putBoolean("page4Seen", true).apply();
    }

    /**
     * True while fingerprint unlock may be offered.
     */
    public synchronized Boolean \u02bb\u02ca() {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.fingerprintShouldOffer), true);
    }

    /**
     * The log level was changed in the settings.
     */
    public synchronized void \u0971\u02bb() {
        LOG.info("log level changed to {}", PreferenceManager.getDefaultSharedPreferences(context).getString("loglevel", "off"));
    }

    /**
     * True when the log upload may be turned off: no support incident is logging.
     */
    public synchronized Boolean \u1427() {
        return "off".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("loglevel", "off"));
    }

    // ---- Application.ActivityLifecycleCallbacks -----------------------------------------------------------------

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (ᗀ.class) {
            resumedActivities++;
            launching = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (ᗀ.class) {
            resumedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    // ---- helpers -------------------------------------------------------------------------------------------------

    private void keepCertifiedCount() {
        state.edit().putInt("certifiedIdentities",
                count("select count(*) from certificates where encodedX509Certificate is not null", null)).apply();
    }

    private byte[] sign(String uuid, byte[] data) throws GeneralSecurityException {
        String key = privateKey(uuid);
        if (key == null) {
            return null;
        }
        PrivateKey privateKey = KeyFactory.getInstance("RSA")
                .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(key, Base64.NO_WRAP)));
        Signature signature = Signature.getInstance(SIGNATURE);
        signature.initSign(privateKey);
        signature.update(data);
        return signature.sign();
    }

    private String privateKey(String uuid) {
        return string("select p.encodedPrivateKey from privatekeys p join identities i on p.identityId = i._id"
                + " where i.identityUuid = ?", uuid);
    }

    private long identityId(String uuid) {
        Cursor cursor = db.rawQuery("select _id from identities where identityUuid = ?", new String[] {uuid});
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private int count(String sql, String[] args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private String string(String sql, String... args) {
        Cursor cursor = db.rawQuery(sql, args.length == 0 ? null : args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    private static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
