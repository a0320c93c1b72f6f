package unnamed;

/**
 * The application's dependency component: fills the injected fields of the objects handed to it.
 */
public interface AppComponent {
}
