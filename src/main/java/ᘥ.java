/*
 * Opens an SQLCipher database by name inside the app's database folder, creating that folder
 * first, and opens or creates the file with the given password.
 */
import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

import java.io.File;

import unnamed.DbHandlerFactory;

/**
 * Opens the app's database files, in the app's database folder.
 */
public final class ᘥ implements DbHandlerFactory {

    private final Context context;

    public ᘥ(Context context) {
        this.context = context;
    }

    @Override
    public SQLiteDatabase open(String name, String password) {
        File file = context.getDatabasePath(name);
        file.getParentFile().mkdirs();
        return SQLiteDatabase.openOrCreateDatabase(file, password);
    }
}
