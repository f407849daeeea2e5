/*
 * Keeps the signed-in user id in the private "account" preferences through one shared instance:
 * login stores the id, and isLoggedIn reports whether any id is stored.
 */
package yy;

import android.content.Context;
import android.content.SharedPreferences;

import com.lannevel.box.BaseApplication;

/**
 * The signed-in user, kept in the preferences file "account".
 */
public class AccountManager {
    private static final AccountManager INSTANCE = new AccountManager();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are looked up from the application context on each call, so the instance
     * holds no state of its own.
     */
    private SharedPreferences preferences() {
        return BaseApplication.getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    public boolean isLoggedIn() {
        return preferences().getString("user_id", null) != null;
    }

    public void login(String userId) {
        preferences().edit().putString("user_id", userId).apply();
    }
}
