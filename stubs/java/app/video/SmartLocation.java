/*
 * Updates are delivered on the main looper. The running list is static, so stop() on any
 * LocationModule removes the listeners started through every other instance as well.
 */
package app.video;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the SmartLocation library that HomeActivity calls (the library is not served). A
 * small working replacement on android.location.LocationManager: with(ctx).location() is the
 * location module; on it oneFix() asks for one fix only, start(listener) starts, stop() stops.
 * with(ctx).activity() is the library's activity module, which this stand-in never starts: its
 * stop() stops nothing.
 */
public class SmartLocation {
    private final Context context;

    private SmartLocation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static SmartLocation with(Context context) {
        return new SmartLocation(context);
    }

    public LocationModule location() {
        return new LocationModule(context);
    }

    public ActivityModule activity() {
        return new ActivityModule();
    }

    public static class LocationModule {
        private static final List<LocationListener> running = new ArrayList<>();
        private final LocationManager manager;
        private boolean oneFix;

        LocationModule(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationModule oneFix() {
            oneFix = true;
            return this;
        }

        /** Updates from GPS, else the network, else any enabled provider; none: one null update. */
        public void start(final OnLocationUpdatedListener listener) {
            List<String> providers = manager.getProviders(true);
            String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                    : providers.isEmpty() ? null : providers.get(0);
            if (provider == null) {
                listener.onLocationUpdated(null);
                return;
            }
            LocationListener updates = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (oneFix) {
                        remove(this);
                    }
                    listener.onLocationUpdated(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            synchronized (running) {
                running.add(updates);
            }
            manager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
        }

        public void stop() {
            synchronized (running) {
                for (LocationListener updates : new ArrayList<>(running)) {
                    remove(updates);
                }
            }
        }

        private void remove(LocationListener updates) {
            synchronized (running) {
                running.remove(updates);
            }
            manager.removeUpdates(updates);
        }
    }

    public static class ActivityModule {

        public void stop() {
        }
    }
}
