package app.video;

import android.location.Location;

/**
 * STAND-IN: the SmartLocation library's listener (see SmartLocation); null when no fix could be
 * had.
 */
public interface OnLocationUpdatedListener {

    void onLocationUpdated(Location location);
}
