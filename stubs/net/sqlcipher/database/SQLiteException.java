/*
 * Stand-in for SQLCipher's SQLiteException (SQLCipher's native library is not here; see SQLiteDatabase).
 */
package net.sqlcipher.database;

@SuppressWarnings("serial")
public class SQLiteException extends android.database.sqlite.SQLiteException {

    public SQLiteException(String message) {
        super(message);
    }
}
