package app.video;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the method that PermissionHelper calls for this outcome of the request with this code.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnPermissionNeverAskAgain {

    /**
     * Must equal the request code; the method must be public and take no arguments.
     */
    int requestCode();
}
