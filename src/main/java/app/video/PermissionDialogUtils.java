/*
 * Builds a dialog, without showing it, that explains a needed permission and offers a way to grant
 * it. Its positive button opens this app's page in the system settings, and its cancel button only
 * dismisses it.
 */
package app.video;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionDialogUtils {

    /** A dialog with the message and a button to the app's settings. */
    public static Dialog create(final Context context, String message) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package URI names the context's own package, so the settings details
                        // page opens on this app.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null));
                        // Started from the context given to create, which the listener keeps for
                        // as long as the dialog lives.
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .create();
    }
}
