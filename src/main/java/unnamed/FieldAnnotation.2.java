package unnamed;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marker for fields. CLASS retention keeps it in the class file but hides it from runtime
 * reflection.
 */
@Target(value = {ElementType.FIELD})
@Retention(value = RetentionPolicy.CLASS)
public @interface FieldAnnotation {
}
