// Stands in for: the map view that the Google Maps renderer puts in a MapFragment. The fragment
// shows an empty view (draws nothing) and getMapAsync hands the app a stand-in GoogleMap on the
// main thread, as the renderer does once the map is ready.
package com.lordalin.my112.stubs;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Each lifecycle call skips MapFragment's own code and goes straight to android.app.Fragment
 * through a Direct reflector, so no map delegate is ever created. getMapAsync hands over one
 * GoogleMap, made on first use around a proxy renderer.
 */
@Implements(value = MapFragment.class, isInAndroidSdk = false)
public class ShadowMapFragment {
    @RealObject
    private MapFragment realFragment;

    private GoogleMap map;

    @ForType(Fragment.class)
    interface FragmentReflector {
        @Direct void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState);
        @Direct void onAttach(Activity activity);
        @Direct void onCreate(Bundle savedInstanceState);
        @Direct void onActivityCreated(Bundle savedInstanceState);
        @Direct void onStart();
        @Direct void onResume();
        @Direct void onPause();
        @Direct void onStop();
        @Direct void onDestroyView();
        @Direct void onDestroy();
        @Direct void onLowMemory();
        @Direct void onSaveInstanceState(Bundle outState);
        @Direct void setArguments(Bundle args);
    }

    private FragmentReflector base() {
        return reflector(FragmentReflector.class, realFragment);
    }

    @Implementation
    protected void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        base().onInflate(activity, attrs, savedInstanceState);
    }

    @Implementation
    protected void onAttach(Activity activity) { base().onAttach(activity); }

    @Implementation
    protected void onCreate(Bundle savedInstanceState) { base().onCreate(savedInstanceState); }

    @Implementation
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Implementation
    protected void onActivityCreated(Bundle savedInstanceState) { base().onActivityCreated(savedInstanceState); }

    @Implementation
    protected void onStart() { base().onStart(); }

    @Implementation
    protected void onResume() { base().onResume(); }

    @Implementation
    protected void onPause() { base().onPause(); }

    @Implementation
    protected void onStop() { base().onStop(); }

    @Implementation
    protected void onDestroyView() { base().onDestroyView(); }

    @Implementation
    protected void onDestroy() { base().onDestroy(); }

    @Implementation
    protected void onLowMemory() { base().onLowMemory(); }

    @Implementation
    protected void onSaveInstanceState(Bundle outState) { base().onSaveInstanceState(outState); }

    @Implementation
    protected void setArguments(Bundle args) { base().setArguments(args); }

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // The callback is posted to the main looper at once and gets the same map on every call;
        // unlike the real fragment, nothing checks that this is called on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMap()));
    }

    /** The map handed to the app (created on first use), for tests. */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(plainRenderer());
        }
        return map;
    }

    /** A renderer delegate that draws nothing and answers every call with an empty value. */
    private static IGoogleMapDelegate plainRenderer() {
        return (IGoogleMapDelegate) Proxy.newProxyInstance(IGoogleMapDelegate.class.getClassLoader(),
                new Class<?>[]{IGoogleMapDelegate.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("equals")) return proxy == args[0];
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("toString")) return "PlainMapRenderer";
                    if (type == boolean.class) return false;
                    if (type == int.class) return 0;
                    if (type == long.class) return 0L;
                    if (type == float.class) return 0f;
                    if (type == double.class) return 0d;
                    return null;
                });
    }
}
