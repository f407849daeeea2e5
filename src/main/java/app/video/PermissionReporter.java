/*
 * Logs a refused permission request: whether it was never-ask-again, and the permissions.
 */
package app.video;

public class PermissionReporter {

    public static void report(boolean neverAsk, String[] permissions) {
        StatUtils.onEvent("permission_refused", "never_ask", neverAsk, "permissions", permissions);
    }
}
