// Stands in for: the platform's reverse-geocoding server behind android.location.Geocoder (Geocoder.getFromLocation
// on a phone asks the location provider's network service). It answers from places.json beside this file: the
// place nearest the asked position, as an Address with its address line, locality and sub-admin area, and no
// place when none lies within the file's reachKm.
package com.lordalin.my112.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(CentreServer.dataFile("places.json").toPath()),
                    StandardCharsets.UTF_8));
            JSONArray places = data.getJSONArray("places");
            JSONObject nearest = null;
            double nearestMetres = data.getDouble("reachKm") * 1000;
            for (int i = 0; i < places.length(); i++) {
                JSONObject place = places.getJSONObject(i);
                double metres = CentreServer.distanceMetres(latitude, longitude, place.getDouble("latitude"), place.getDouble("longitude"));
                if (metres <= nearestMetres) {
                    nearest = place;
                    nearestMetres = metres;
                }
            }
            if (nearest != null && maxResults > 0) {
                Address address = new Address(Locale.getDefault());
                address.setAddressLine(0, nearest.getString("addressLine"));
                address.setLocality(nearest.getString("locality"));
                address.setSubAdminArea(nearest.getString("subAdminArea"));
                address.setLatitude(nearest.getDouble("latitude"));
                address.setLongitude(nearest.getDouble("longitude"));
                found.add(address);
            }
        } catch (JSONException e) {
            throw new IOException("places.json", e);
        }
        return found;
    }
}
