package unnamed;

/**
 * Loads a class by name, for the calls that resolve the app's core class at run time.
 */
public final class ReflectiveLoader {

    private ReflectiveLoader() {
    }

    public static Class<?> forName(String name) throws ClassNotFoundException {
        return Class.forName(name);
    }
}
