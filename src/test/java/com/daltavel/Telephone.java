package com.daltavel;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

// La part du téléphone pour le radar sous Robolectric : le réseau, le GPS qui avance au cap et à
// la vitesse donnés, et le temps réel de MyThread.
class Telephone {
    private final Context contexte;
    private double lat, lon;
    private final double alt;
    private final float vitesse, cap;
    private long temps = System.currentTimeMillis();
    private Location point;

    Telephone(Context contexte, double lat, double lon, double alt, float vitesse, float cap) {
        this.contexte = contexte;
        this.lat = lat;
        this.lon = lon;
        this.alt = alt;
        this.vitesse = vitesse;
        this.cap = cap;
        shadowOf((LocationManager) contexte.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** Le réseau a changé : la diffusion que DisplayActivity écoute depuis onResume. */
    void reseau() {
        contexte.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Laisse tourner le radar en temps réel jusqu'à ce que la condition soit vraie, au plus maxMs.
     * Avant chaque top de MyThread, le GPS donne un point nouveau, une seconde plus tard et avancé
     * d'une seconde de vol.
     */
    boolean voler(long maxMs, BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long fin = System.currentTimeMillis() + maxMs; System.currentTimeMillis() < fin; Thread.sleep(20)) {
            if (!looper.isIdle()) {
                nouveauPoint();
                looper.idle();
                if (condition.getAsBoolean())
                    return true;
            }
        }
        return false;
    }

    private void nouveauPoint() {
        if (point != null) {
            lat += Math.toDegrees(vitesse * Math.cos(Math.toRadians(cap)) / 6371000);
            lon += Math.toDegrees(vitesse * Math.sin(Math.toRadians(cap)) / (6371000 * Math.cos(Math.toRadians(lat))));
        }
        point = new Location(LocationManager.GPS_PROVIDER);
        point.setLatitude(lat);
        point.setLongitude(lon);
        point.setAltitude(alt);
        point.setSpeed(vitesse);
        point.setBearing(cap);
        point.setTime(temps += 1000);
        shadowOf((LocationManager) contexte.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(point);
    }
}
