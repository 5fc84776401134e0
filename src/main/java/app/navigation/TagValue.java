/*
 * Annotation kept at run time, so reflection can read its single string value.
 */
package app.navigation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface TagValue {
    String value();
}
