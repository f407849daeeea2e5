package yy;

import android.content.Context;

/**
 * STAND-IN for the sign-in service, which is not rebuilt: startLogin signs a local user in at once
 * through AccountManager.
 */
public class LoginLauncher {

    public static void startLogin(Context context) {
        AccountManager.getInstance().login("local_user");
    }
}
