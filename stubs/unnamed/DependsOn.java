/*
 * Stand-in for the crash-reporting SDK's annotation: the kits that a kit starts after.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DependsOn {
   Class<?>[] value();
}
