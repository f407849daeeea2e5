/*
 * Asks for runtime permissions through a builder: with() binds an activity, requestCode() and
 * permissions() set the request, and request() asks only for those not yet granted. The activity
 * must pass its onRequestPermissionsResult arguments to the static method. That method sorts the
 * outcome into granted, denied or never-ask-again and calls the activity's public method annotated
 * for that outcome and code.
 */
package app.video;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Runtime permissions: asks for those not yet granted, and answers through the activity's method
 * annotated for the request code and the outcome.
 */
public class PermissionHelper {
    private final Activity activity;
    private int requestCode;
    /**
     * Empty until set, so calling request() without permissions() finds nothing denied and calls
     * the granted method at once.
     */
    private String[] permissions = new String[0];

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionHelper permissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    /** All granted already: the granted method is called at once. */
    public void request() {
        List<String> denied = PermissionUtils.getDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, OnPermissionGranted.class, requestCode);
        } else {
            // Only the denied ones are asked for, and their answer comes back to the activity
            // under this request code.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /**
     * All granted: the granted method. A denied one whose rationale is not to be shown any more:
     * never-ask-again. Otherwise: denied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        boolean denied = false;
        boolean neverAsk = false;
        for (int i = 0; i < permissions.length; i++) {
            // A missing result counts as denied, so an empty grantResults, as from an interrupted
            // request, never reads as granted.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                // One denied permission with no rationale to show makes the whole result
                // never-ask-again, even if others were only denied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAsk = true;
                }
            }
        }
        if (!denied) {
            invoke(activity, OnPermissionGranted.class, requestCode);
        } else if (neverAsk) {
            invoke(activity, OnPermissionNeverAskAgain.class, requestCode);
        } else {
            invoke(activity, OnPermissionDenied.class, requestCode);
        }
    }

    private static void invoke(Object target, Class<? extends Annotation> outcome, int requestCode) {
        // getMethods lists public methods only, inherited ones included, so a private annotated
        // method is never found.
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(outcome);
            if (annotation != null && requestCodeOf(annotation) == requestCode) {
                try {
                    method.invoke(target);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(method.getName() + " failed", e);
                }
                // Only the first matching method runs; if none matches, the outcome is silently
                // dropped.
                return;
            }
        }
    }

    private static int requestCodeOf(Annotation annotation) {
        if (annotation instanceof OnPermissionGranted) {
            return ((OnPermissionGranted) annotation).requestCode();
        } else if (annotation instanceof OnPermissionDenied) {
            return ((OnPermissionDenied) annotation).requestCode();
        }
        // Anything else is read as never-ask-again, because invoke only looks up the three outcome
        // annotations.
        return ((OnPermissionNeverAskAgain) annotation).requestCode();
    }
}
