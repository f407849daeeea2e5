package app.video;

import android.location.Location;

/**
 * STAND-IN: the location library's listener (see ats); null when no fix could be had.
 */
public interface atq {

    void onLocationUpdated(Location location);
}
