/*
 * Defines the schema of an SQLCipher database that holds identities, private and public keys,
 * certificates, MRIDs and service provider records. The constructor gets a DbHandlerFactory and a
 * Logger by loading classes whose names decode builds at runtime, then passes the database name
 * and the handler to the superclass. onCreate creates seven tables. When the version actually
 * rises, onUpgrade drops all seven tables and calls onCreate again, so stored rows are not carried
 * to the new version. Every method gets its logger the same reflective way and rethrows the cause
 * of any failure.
 */
package unnamed;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.security.Security;

import net.sqlcipher.database.SQLiteDatabase;

import org.slf4j.Logger;
import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Encrypted database holding identities, keys, certificates, MRIDs and service provider data.
 */
final class SecureDataAdapter extends EncryptedSQLiteOpenHelper {


    /**
     * Signed deltas that decode subtracts one at a time from a running character value; the start
     * argument decides which entry is read first.
     */
    static private final byte[] ENCODED = {115, -67, -84, 99};
    /**
     * Only the low three bits of this value are used, as the base for the logger lookups. No shown
     * code assigns it after initialization.
     */
    static private int seed = 49;

    static {
        // Runs once, when the class is initialized, so that JCA lookups in the process can find
        // the Spongy Castle provider. addProvider returns -1 and changes nothing if a provider
        // with the same name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * File name that is passed to the superclass along with the handler.
     */
    private static final String DATABASE_NAME = "capturein.db";


    /**
     * Current schema version.
     */
    private static final int SCHEMA_VERSION = 1;


    // Identities table
    private static final String IDENTITIES_TABLE = "identities";
    /**
     * The autoincrement key. The identityId columns in the key and certificate tables are plain
     * integers, with no foreign key constraint declared in onCreate.
     */
    private static final String IDENTITIES_COL_ID = "_id";
    private static final String IDENTITIES_COL_IDENTITYUUID = "identityUuid";
    private static final String IDENTITIES_COL_DELETEFLAG = "shouldDelete";
    private static final String IDENTITIES_COL_SAFERENAME = "safeForRename";
    private static final String IDENTITIES_COL_COLOR = "identityColor";
    private static final String IDENTITIES_COL_DISPLAY_NAME = "displayName";

    // Private Key
    private static final String PRIVATEKEYS_TABLE = "privatekeys";
    private static final String PRIVATEKEYS_COL_ID = "_id";
    private static final String PRIVATEKEYS_COL_IDENTITYID = "identityId";
    private static final String PRIVATEKEYS_COL_PRIVATEKEY = "encodedPrivateKey";

    // Public key table
    private static final String PUBLICKEYS_TABLE = "publickeys";
    private static final String PUBLICKEYS_COL_ID = "_id";
    private static final String PUBLICKEYS_COL_IDENTITYID = "identityId";
    private static final String PUBLICKEYS_COL_PUBLICKEY = "encodedPublicKey";

    // Certificate table
    private static final String CERTIFICATE_TABLE = "certificates";
    private static final String CERTIFICATE_COL_ID = "_id";
    private static final String CERTIFICATE_COL_IDENTITYID = "identityId";
    private static final String CERTIFICATE_COL_VALIDFROM = "certificateValidFrom";
    private static final String CERTIFICATE_COL_VALIDTO = "certificateValidTo";
    private static final String CERTIFICATE_COL_LASTCHECKED = "certificateLastChecked";
    private static final String CERTIFICATE_COL_CERTIFICATE = "encodedX509Certificate";

    // MRID table
    private static final String MRIDS_TABLE = "mrids";
    private static final String MRIDS_COL_ID = "_id";
    private static final String MRIDS_COL_MRID = "mrid";

    // SP master table
    private static final String SPMASTER_TABLE = "spmaster";
    private static final String SPMASTER_COL_ID = "_id";
    private static final String SPMASTER_COL_SHA1 = "sha1";

    // SP details table
    private static final String SPDETAIL_TABLE = "spdetail";
    private static final String SPDETAIL_COL_ID = "_id";
    private static final String SPDETAIL_COL_GUID = "guid";
    private static final String SPDETAIL_COL_NAME = "name";
    private static final String SPDETAIL_COL_TYPE = "type";
    private static final String SPDETAIL_COL_ENROLLURL = "enrollurl";
    private static final String SPDETAIL_COL_LOGINURL = "loginurl";
    private static final String SPDETAIL_COL_START = "start";
    private static final String SPDETAIL_COL_END = "end";

    /**
     * createHandler runs before the superclass constructor because it is an argument to super; the
     * logger is fetched afterwards. A failure in either lookup surfaces as the cause of the
     * reflective exception, which is why Throwable is declared.
     */
    public SecureDataAdapter(Context context) throws Throwable {
        super(context, DATABASE_NAME, createHandler(context));
        Logger logger;
        try {
            // b keeps the low three bits of seed and g is one less than b. decode(b, g, g) uses
            // them to pick the starting character, the first table entry and the name length.
            byte b = (byte) (seed & 7);
            byte g = (byte) (b - 1);
            // Only here is getDeclaredMethod used, which searches just the loaded class's own
            // methods. The other methods use getMethod, which also finds public inherited ones.
            logger = (Logger) ReflectiveLoader.forName(decode(b, g, g)).
                                  getDeclaredMethod("\u02bd\u02cb", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
        	// Rethrows the underlying cause, for example the exception raised inside the invoked
        	// method rather than the InvocationTargetException that wraps it.
        	throw th.getCause();
        }
        // This logs a literal 1, while the Crashlytics line below uses SCHEMA_VERSION.
        logger.debug("Initialized version {}", Integer.valueOf(1));
        
        Crashlytics.log("SecureDataAdapter db initialized version " + SCHEMA_VERSION);
    }

    /**
     * Instantiates the class named by decode(0, 0, 0) through its Context constructor. Because the
     * method is static, it can run as an argument to super before the instance exists.
     */
    private static DbHandlerFactory createHandler(Context context)  throws Throwable {
        try {
            return (DbHandlerFactory) ReflectiveLoader.forName(decode(0, (byte)0, (byte)0)).
                    getDeclaredConstructor(Context.class).newInstance(new Object[]{context});
        } catch (Throwable th) {
            throw th.getCause();
        }
    }

    @Override
    public final void onCreate(SQLiteDatabase db) throws Throwable {
        Logger logger;
        try {
            byte b = (byte) (seed & 7);
            byte g = (byte) (b - 1);
            logger = (Logger) ReflectiveLoader.forName(decode(b, g, g)).
                                  getMethod("\u02bd\u02cb", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
        	throw th.getCause();
        }
        // The start is logged at debug level, while the finish below is logged at trace level.
        logger.debug("started");


        // Keys, certificates, certificate dates and service provider URLs and times are all stored
        // as text. Only the identity flags and color are integers.
        db.execSQL("create table " + IDENTITIES_TABLE + "( " +
                IDENTITIES_COL_ID + " integer primary key autoincrement, " +
                IDENTITIES_COL_IDENTITYUUID + " text, " +
                IDENTITIES_COL_DELETEFLAG + " integer, " +
                IDENTITIES_COL_SAFERENAME + " integer, " +
                IDENTITIES_COL_COLOR + " integer, " +
                IDENTITIES_COL_DISPLAY_NAME + " text);");

        db.execSQL("create table " + PRIVATEKEYS_TABLE + "( " +
                PRIVATEKEYS_COL_ID + " integer primary key autoincrement, " +
                PRIVATEKEYS_COL_IDENTITYID + " integer, " +
                PRIVATEKEYS_COL_PRIVATEKEY + " text);");

        db.execSQL("create table " + PUBLICKEYS_TABLE + "( " +
                PUBLICKEYS_COL_ID + " integer primary key autoincrement, " +
                PUBLICKEYS_COL_IDENTITYID + " integer, " +
                PUBLICKEYS_COL_PUBLICKEY + " text);");

        db.execSQL("create table " + CERTIFICATE_TABLE + "( " +
                CERTIFICATE_COL_ID + " integer primary key autoincrement, " +
                CERTIFICATE_COL_IDENTITYID + " integer, " +
                CERTIFICATE_COL_VALIDFROM + " text, " +
                CERTIFICATE_COL_VALIDTO + " text, " +
                CERTIFICATE_COL_LASTCHECKED + " text, " +
                CERTIFICATE_COL_CERTIFICATE + " text);");

        db.execSQL("create table " + MRIDS_TABLE + "( " +
                MRIDS_COL_ID + " integer primary key autoincrement, " +
                MRIDS_COL_MRID + " text);");

        db.execSQL("create table " + SPMASTER_TABLE + "( " +
                SPMASTER_COL_ID + " integer primary key autoincrement, " +
                SPMASTER_COL_SHA1 + " text);");

        db.execSQL("create table " + SPDETAIL_TABLE + "( " +
                SPDETAIL_COL_ID + " integer primary key autoincrement, " +
                SPDETAIL_COL_GUID + " text, " +
                SPDETAIL_COL_NAME + " text, " +
                SPDETAIL_COL_TYPE + " text, " +
                SPDETAIL_COL_ENROLLURL + " text, " +
                SPDETAIL_COL_LOGINURL + " text, " +
                SPDETAIL_COL_START + " text, " +
                SPDETAIL_COL_END + " text);");

        Logger finishLogger;
        try {
            byte b = (byte) (seed & 7);
            byte g = (byte) (b - 1);
            finishLogger = (Logger) ReflectiveLoader.forName(decode(b, g, g)).
                                  getMethod("\u02bd\u02cb", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
        	throw th.getCause();
        }
        finishLogger.trace("finished");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws Throwable {
        Logger logger;
        try {
            byte b = (byte) (seed & 7);
            byte g = (byte) (b - 1);
            logger = (Logger) ReflectiveLoader.forName(decode(b, g, g)).
                                  getMethod("\u02bd\u02cb", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
        	throw th.getCause();
        }
        logger.debug("started");

        // A same-version or downgrade call returns here after logging, leaving every table and row
        // as it is.
        if (oldVersion >= newVersion) return;

        Logger updateLogger;
        try {
            byte b = (byte) (seed & 7);
            byte g = (byte) (b - 1);
            updateLogger = (Logger) ReflectiveLoader.forName(decode(b, g, g)).
                                  getMethod("\u02bd\u02cb", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
        	throw th.getCause();
        }
        updateLogger.debug("updating database");


        // Steps through each version after oldVersion up to newVersion. Only version 2 has a case,
        // and it only logs, so for example an upgrade from 1 to 3 logs one step message and
        // changes no schema in this loop.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            switch (version) {
                case 2: {
                    Logger versionLogger;
                    try {
                        byte b = (byte) (seed & 7);
                        byte g = (byte) (b - 1);
                        versionLogger = (Logger) ReflectiveLoader.forName(decode(b, g, g)).
                                      getMethod("\u02bd\u02cb", new Class[0]).invoke(null, new Object[0]);
                    } catch (Throwable th) {
                        throw th.getCause();
                    }
                    versionLogger.debug("upgrading to version 2");
                    break;
                }
                default:
                    break;
            }
        }


        // Dump and recreate all tables
        db.execSQL("DROP TABLE IF EXISTS " + IDENTITIES_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + PRIVATEKEYS_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + PUBLICKEYS_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + CERTIFICATE_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + MRIDS_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + SPMASTER_TABLE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + SPDETAIL_TABLE + ";");

        // Recreating the tables after the drops leaves them empty. onCreate also logs its own
        // start and finish inside this upgrade.
        onCreate(db);

        Logger finishLogger;
        try {
            byte b = (byte) (seed & 7);
            byte g = (byte) (b - 1);
            finishLogger = (Logger) ReflectiveLoader.forName(decode(b, g, g)).
                                  getMethod("\u02bd\u02cb", new Class[0]).invoke(null, new Object[0]);
        } catch (Throwable th) {
        	throw th.getCause();
        }
        finishLogger.trace("finished");
    }

    // Builds a string whose characters start at a base value and step by the table deltas
    private static String decode(int base, byte start, byte size) {
        // Produces 2 * size + 1 characters. The first character is 5669 - 101 * base, and each
        // later character subtracts the next table byte, read from index 3 * start + 4 onward. For
        // example, size 0 gives a single character and reads no table entry.
        byte[] table = ENCODED;
        int index = -1;
        int current = 5669 - base * 101;
        int position = start * 3 + 4;
        int length = size * 2 + 1;
        char[] chars = new char[length];
        int last = length - 1;
        if (table == null) {
            position++;
            current += -last;
        }
        while (true) {
            index++;
            chars[index] = (char) current;
            // Returns as soon as the last slot is filled, so exactly length - 1 table entries are
            // read.
            if (index == last) {
                return new String(chars);
            }
            byte delta = table[position];
            position++;
            current += -delta;
        }
    }



}
