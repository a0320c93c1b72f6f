package unnamed;

/**
 * The identities could not be read: the database is not open.
 */
@SuppressWarnings("serial")
public final class DbAccessException extends RuntimeException {

    public DbAccessException(String message) {
        super(message);
    }
}
