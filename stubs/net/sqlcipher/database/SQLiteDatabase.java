/*
 * Stand-in for SQLCipher's SQLiteDatabase (its native library is not here): it hands on to Android's own SQLite,
 * so the file itself is not encrypted. The passphrase is checked as SQLCipher checks its key: a salted, iterated
 * SHA-256 hash of it is kept beside the database file, and opening with another passphrase fails with "file is not a database".
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;


public final class SQLiteDatabase {

    private static final int SALT_LENGTH = 16;
    private static final int ITERATIONS = 4000;

    private final android.database.sqlite.SQLiteDatabase database;
    private final File keyFile;

    private SQLiteDatabase(android.database.sqlite.SQLiteDatabase database, File keyFile) {
        this.database = database;
        this.keyFile = keyFile;
    }

    public static SQLiteDatabase openOrCreateDatabase(File file, String password) {
        File keyFile = new File(file.getPath() + "-key");
        // When the database file exists but has no key file beside it, any passphrase is accepted
        // here and becomes the key. SQLCipher instead refuses an existing database that the
        // passphrase does not open.
        if (file.exists() && keyFile.exists()) {
            byte[] stored = read(keyFile);
            byte[] salt = Arrays.copyOf(stored, SALT_LENGTH);
            if (!MessageDigest.isEqual(stored, hash(salt, password))) {
                throw new SQLiteException("file is not a database");
            }
        } else {
            writeKey(keyFile, password);
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null), keyFile);
    }

    /**
     * Only the key file is rewritten, with a new salt; the database file is left as it is.
     * SQLCipher's changePassword re-encrypts the open database under the new key.
     */
    public void changePassword(String password) {
        writeKey(keyFile, password);
    }

    public int getVersion() {
        return database.getVersion();
    }

    public void setVersion(int version) {
        database.setVersion(version);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return database.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }

    private static void writeKey(File keyFile, String password) {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        try (FileOutputStream out = new FileOutputStream(keyFile)) {
            out.write(hash(salt, password));
        } catch (IOException e) {
            throw new SQLiteException("unable to write the key: " + e.getMessage());
        }
    }

    private static byte[] read(File file) {
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                read += in.read(data, read, data.length - read);
            }
            return data;
        } catch (IOException e) {
            throw new SQLiteException("unable to read the key: " + e.getMessage());
        }
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] key = password.getBytes("UTF-8");
            for (int i = 0; i < ITERATIONS; i++) {
                digest.update(salt);
                key = digest.digest(key);
            }
            byte[] result = Arrays.copyOf(salt, SALT_LENGTH + key.length);
            System.arraycopy(key, 0, result, SALT_LENGTH, key.length);
            return result;
        } catch (GeneralSecurityException | IOException e) {
            throw new SQLiteException("unable to derive the key: " + e.getMessage());
        }
    }
}
