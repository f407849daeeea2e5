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
 * STAND-IN for the location library that HomeActivity calls under its obfuscated names (the
 * library is not served). A small working replacement on android.location.LocationManager:
 * ats.ʻ(ctx).ʻ() is the location module; on it ʻ() asks for one fix only, ʻ(listener) starts, ʼ()
 * stops. ats.ʻ(ctx).ʼ() is the library's other module, which this stand-in never starts: its ʻ()
 * stops nothing.
 */
public class ats {
    private final Context context;

    private ats(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ats ʻ(Context context) {
        return new ats(context);
    }

    public LocationModule ʻ() {
        return new LocationModule(context);
    }

    public OtherModule ʼ() {
        return new OtherModule();
    }

    public static class LocationModule {
        private static final List<LocationListener> running = new ArrayList<>();
        private final LocationManager manager;
        private boolean oneFix;

        LocationModule(Context context) {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }

        public LocationModule ʻ() {
            oneFix = true;
            return this;
        }

        /** Updates from GPS, else the network, else any enabled provider; none: one null update. */
        public void ʻ(final atq listener) {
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

        public void ʼ() {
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

    public static class OtherModule {

        public void ʻ() {
        }
    }
}
