/*
 * Singleton that logs each user action as an "action" statistics event, with the action under
 * "name".
 */
package app.video;

public class ActionReporter {
    private static final ActionReporter INSTANCE = new ActionReporter();

    public static ActionReporter getInstance() {
        return INSTANCE;
    }

    public void report(String action) {
        StatUtils.onEvent("action", "name", action);
    }
}
