/*
 * Stand-in for the Google Play services app's part in maps and location (see README, "Stand-ins").
 * The app uses the real play-services-maps and -location libraries, but behind them sits the Play
 * services app, which Robolectric lacks: MapView never hands over a map and the fused location client
 * never delivers. These Robolectric shadows play that app's part for the calls the app makes, and no
 * more: the fused location client delivers the positions a run sets with setLocation (on the looper
 * the app asked for), and MapView.getMapAsync hands onMapReady a GoogleMap that records the markers,
 * polylines, circles, camera moves and settings the app gives it (read them through map()).
 * Register them with @Config(shadows = {...}) naming the nested Shadow* classes below.
 */
package standin.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PlayServices {
    private static Location location;
    private static final Map<LocationCallback, Handler> callbacks = new LinkedHashMap<>();
    private static GoogleMap lastMap;

    private PlayServices() {
    }

    /** Play services caches the gms.version once; asking first, on the app's context, pins the right value. */
    public static void pin(Context context) {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }

    /** The device is now at lat/lng: every registered location callback gets it, as later ones will. */
    public static synchronized void setLocation(double lat, double lng) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        location = l;
        for (Map.Entry<LocationCallback, Handler> e : new ArrayList<>(callbacks.entrySet())) deliver(e.getKey(), e.getValue());
    }

    /** The recorder of the map last handed to an app (null before any onMapReady). */
    public static ShadowGoogleMap map() {
        return lastMap == null ? null : Shadow.extract(lastMap);
    }

    private static void deliver(LocationCallback callback, Handler handler) {
        Location l = location;
        handler.post(() -> {
            synchronized (PlayServices.class) {
                if (!callbacks.containsKey(callback)) return;
            }
            callback.onLocationResult(LocationResult.create(Collections.singletonList(l)));
        });
    }

    /** The fused location client: requestLocationUpdates(request, callback, looper) and removeLocationUpdates(callback). */
    private static FusedLocationProviderClient client() {
        return (FusedLocationProviderClient) Proxy.newProxyInstance(PlayServices.class.getClassLoader(),
                new Class<?>[]{FusedLocationProviderClient.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "requestLocationUpdates":
                            if (args.length == 3 && args[1] instanceof LocationCallback) {
                                Looper looper = args[2] != null ? (Looper) args[2] : Looper.myLooper();
                                synchronized (PlayServices.class) {
                                    Handler handler = new Handler(looper);
                                    callbacks.put((LocationCallback) args[1], handler);
                                    if (location != null) deliver((LocationCallback) args[1], handler);
                                }
                                return Tasks.forResult(null);
                            }
                            break;
                        case "removeLocationUpdates":
                            synchronized (PlayServices.class) {
                                callbacks.remove(args[0]);
                            }
                            return Tasks.forResult(null);
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        case "toString":
                            return "standin fused location client";
                    }
                    throw new UnsupportedOperationException("stand-in: " + method);
                });
    }

    @Implements(LocationServices.class)
    public static class ShadowLocationServices {
        @Implementation
        protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
            return client();
        }

        @Resetter
        public static synchronized void reset() {
            synchronized (PlayServices.class) {
                location = null;
                callbacks.clear();
                lastMap = null;
            }
        }
    }

    @Implements(MapView.class)
    public static class ShadowMapView extends ShadowViewGroup {
        private GoogleMap map;

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            if (map == null) map = Shadow.newInstanceOf(GoogleMap.class);
            new Handler(Looper.getMainLooper()).post(() -> {
                lastMap = map;
                callback.onMapReady(map);
            });
        }
    }

    /** Records what the app draws on the map. */
    @Implements(GoogleMap.class)
    public static class ShadowGoogleMap {
        public final List<Marker> markers = new ArrayList<>();
        public final List<PolylineOptions> polylines = new ArrayList<>();
        public final List<CircleOptions> circles = new ArrayList<>();
        public final List<CameraPosition> cameraMoves = new ArrayList<>();
        public boolean myLocationEnabled;
        private UiSettings uiSettings;

        @Implementation
        protected Marker addMarker(MarkerOptions options) {
            Marker marker = Shadow.newInstanceOf(Marker.class);
            ShadowMarker shadow = Shadow.extract(marker);
            shadow.options = options;
            shadow.position = options.getPosition();
            markers.add(marker);
            return marker;
        }

        @Implementation
        protected Polyline addPolyline(PolylineOptions options) {
            polylines.add(options);
            return null;
        }

        @Implementation
        protected Circle addCircle(CircleOptions options) {
            Circle circle = Shadow.newInstanceOf(Circle.class);
            ((ShadowCircle) Shadow.extract(circle)).options = options;
            circles.add(options);
            return circle;
        }

        @Implementation
        protected void animateCamera(CameraUpdate update) {
            cameraMoves.add(positionOf(update));
        }

        @Implementation
        protected void setMyLocationEnabled(boolean enabled) {
            myLocationEnabled = enabled;
        }

        @Implementation
        protected UiSettings getUiSettings() {
            if (uiSettings == null) uiSettings = Shadow.newInstanceOf(UiSettings.class);
            return uiSettings;
        }

        public ShadowUiSettings uiSettings() {
            return Shadow.extract(getUiSettings());
        }
    }

    @Implements(Marker.class)
    public static class ShadowMarker {
        public MarkerOptions options;
        public LatLng position;

        @Implementation
        protected void setPosition(LatLng latLng) {
            position = latLng;
        }

        @Implementation
        protected LatLng getPosition() {
            return position;
        }
    }

    @Implements(Circle.class)
    public static class ShadowCircle {
        CircleOptions options;

        @Implementation
        protected LatLng getCenter() {
            return options.getCenter();
        }

        @Implementation
        protected double getRadius() {
            return options.getRadius();
        }
    }

    @Implements(UiSettings.class)
    public static class ShadowUiSettings {
        public boolean allGesturesEnabled = true;

        @Implementation
        protected void setAllGesturesEnabled(boolean enabled) {
            allGesturesEnabled = enabled;
        }
    }

    /** A camera update carries the position it moves to (the real factory asks the Play services app). */
    @Implements(CameraUpdateFactory.class)
    public static class ShadowCameraUpdateFactory {
        @Implementation
        protected static CameraUpdate newCameraPosition(CameraPosition position) {
            return ReflectionHelpers.callConstructor(CameraUpdate.class,
                    ReflectionHelpers.ClassParameter.from(IObjectWrapper.class, ObjectWrapper.wrap(position)));
        }
    }

    /** A bitmap descriptor wraps its bitmap (the real factory asks the Play services app). */
    @Implements(BitmapDescriptorFactory.class)
    public static class ShadowBitmapDescriptorFactory {
        @Implementation
        protected static BitmapDescriptor fromBitmap(Bitmap bitmap) {
            return new BitmapDescriptor(ObjectWrapper.wrap(bitmap));
        }
    }

    private static CameraPosition positionOf(CameraUpdate update) {
        try {
            for (Field f : CameraUpdate.class.getDeclaredFields()) {
                if (f.getType() == IObjectWrapper.class) {
                    f.setAccessible(true);
                    return ObjectWrapper.unwrap((IObjectWrapper) f.get(update));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
