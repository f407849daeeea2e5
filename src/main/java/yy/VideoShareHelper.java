/*
 * Sends a plain-text share intent with the title as the subject and the title, a space and the url
 * as the text.
 */
package yy;

import android.content.Intent;

import com.lannevel.box.BaseApplication;
import com.lannevel.box.home.video.bean.SmallVideoEntity;

public class VideoShareHelper {

    /** A share intent with the video's title and url. */
    public static void share(SmallVideoEntity entity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, entity.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, entity.getTitle() + " " + entity.getVideo_url());
        // This flag is needed because the activity is started from the application context, not
        // from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }
}
