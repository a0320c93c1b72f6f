package unnamed;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Opens the database file of an {@link EncryptedSQLiteOpenHelper} with its passphrase.
 */
public interface DbHandlerFactory {

    SQLiteDatabase open(String name, String password);
}
