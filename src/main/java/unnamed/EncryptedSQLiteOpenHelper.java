/*
 * Keeps one open SQLCipher database per helper and, on first open, brings its stored schema
 * version up to VERSION inside a transaction by calling the subclass's onCreate or onUpgrade.
 * Opening is delegated to the DbHandlerFactory, so the passphrase check happens there.
 * getWritableDatabase and close are synchronized on the helper and share the cached handle.
 */
package unnamed;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens an encrypted database with a passphrase and creates or upgrades its schema, as SQLCipher's
 * SQLiteOpenHelper does.
 */
public abstract class EncryptedSQLiteOpenHelper {

    /**
     * Schema version written to the database once setup succeeds; a stored version of 0 marks a
     * new, empty file.
     */
    private static final int VERSION = 1;

    private final String name;
    private final DbHandlerFactory factory;
    private SQLiteDatabase database;

    public EncryptedSQLiteOpenHelper(Context context, String name, DbHandlerFactory factory) {
        this.name = name;
        this.factory = factory;
    }

    /**
     * The open database; a wrong passphrase fails with net.sqlcipher.database.SQLiteException.
     */
    public synchronized SQLiteDatabase getWritableDatabase(String password) throws Throwable {
        // An already open handle is returned as is, and the password passed here is then not used.
        if (database != null && database.isOpen()) {
            return database;
        }
        SQLiteDatabase db = factory.open(name, password);
        int version = db.getVersion();
        if (version != VERSION) {
            db.beginTransaction();
            try {
                // Any stored version other than 0 and VERSION goes to onUpgrade, e.g. a stored 3
                // gives onUpgrade(db, 3, 1).
                if (version == 0) {
                    onCreate(db);
                } else {
                    onUpgrade(db, version, VERSION);
                }
                // The version is set inside the transaction, so a throwing onCreate or onUpgrade
                // rolls it back and the next open runs setup again.
                db.setVersion(VERSION);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        // Cached only after setup succeeded; a failure leaves the field unchanged.
        database = db;
        return db;
    }

    /**
     * True when the passphrase opens the database.
     */
    public boolean checkPassword(String password) {
        try {
            // Opens a separate handle just for the test and closes it; the cached database is
            // neither used nor changed.
            factory.open(name, password).close();
            return true;
        } catch (net.sqlcipher.database.SQLiteException e) {
            // Only SQLiteException counts as a wrong passphrase; any other exception from the
            // factory reaches the caller.
            return false;
        }
    }

    public synchronized void close() {
        if (database != null) {
            database.close();
            // Clearing the field makes the next getWritableDatabase open the file again.
            database = null;
        }
    }

    public abstract void onCreate(SQLiteDatabase db) throws Throwable;

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) throws Throwable;
}
