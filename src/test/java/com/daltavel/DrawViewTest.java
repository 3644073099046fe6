package com.daltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

// DrawView seule, dessinée en 1080 x 1920 : échelle 6 km, boutons "-" vers (117, 1710) et "+" vers (842, 1710).
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawViewTest.Clics.class)
public class DrawViewTest {
    private DrawView vue;

    /** Compte les clics que DrawView fait jouer. */
    @Implements(AudioManager.class)
    public static class Clics extends ShadowAudioManager {
        static int nombre;

        @Implementation
        protected void playSoundEffect(int effet) {
            if (effet == AudioManager.FX_KEY_CLICK)
                nombre++;
        }
    }

    @Before
    public void premierDessin() {
        vue = new DrawView(RuntimeEnvironment.getApplication());
        vue.setParam(300, 200, true, true);
        // avion à l'arrêt, cap nord (vitesse et cap sont statiques dans DrawView)
        vue.setPositionGPS(point(1_000, 0));
        Ecran.de(vue);
    }

    /** Un avion à dx, dy km, dz m, vers l'ouest à 60 m/s, tel que le serveur l'envoie. */
    private static String avion(double dx, double dy, double dz) {
        return "{\"ident\":\"FGXYZ\",\"deltax\":\"" + dx + "\",\"deltay\":\"" + dy + "\",\"deltaz\":\"" + dz
                + "\",\"vitesse\":\"60\",\"bearing\":\"270\"}";
    }

    /** Une seule cible. */
    private void cible(double dx, double dy, double dz) {
        vue.setAvion("[" + avion(dx, dy, dz) + "]");
    }

    /** Dessine, laisse finir le calcul d'alarme lancé par ce dessin, et redessine. */
    private Ecran apresAlarme() throws InterruptedException {
        Ecran.de(vue);
        Thread.sleep(200);
        return Ecran.de(vue);
    }

    /** Le témoin d'alarme change d'image d'un dessin au suivant. */
    private boolean clignote(Ecran ecran) {
        return ecran.images.contains("warning_allume") != Ecran.de(vue).images.contains("warning_allume");
    }

    private static Location point(long temps, float vitesse) {
        Location point = new Location(LocationManager.GPS_PROVIDER);
        point.setLatitude(48.7519);
        point.setLongitude(2.1061);
        point.setSpeed(vitesse);
        point.setBearing(90);
        point.setTime(temps);
        return point;
    }

    private void toucher(int x, int y) {
        long t = SystemClock.uptimeMillis();
        vue.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        vue.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void uneCibleEnRisqueDeCollisionPasseAuRougeEtLAlarmeClignote() throws InterruptedException {
        // 0,5 km à l'est vers l'ouest à 60 m/s : 200 m après 5 s ; même altitude
        cible(0.5, 0, 0);
        Ecran ecran = apresAlarme();
        assertEquals(List.of(Color.RED), ecran.couleursCibles);
        assertTrue(clignote(ecran));
    }

    @Test
    public void lAlarmeDemandeLesDeuxSeuilsEtSEteintEnsuite() throws InterruptedException {
        cible(0.5, 0, 100); // 328 ft d'écart : au-delà de 200 ft
        assertEquals(List.of(Color.GREEN), apresAlarme().couleursCibles);
        cible(3, 0, 0); // passe à 1,2 km au plus près en 30 s
        assertEquals(List.of(Color.GREEN), apresAlarme().couleursCibles);
        cible(0.5, 0, 0);
        assertTrue(clignote(apresAlarme()));
        cible(3, 0, 0);
        Ecran ecran = apresAlarme();
        assertEquals(List.of(Color.GREEN), ecran.couleursCibles);
        assertFalse(clignote(ecran));
        assertFalse(ecran.images.contains("warning_allume"));
    }

    @Test
    public void auDelaDeDixCiblesChacuneADeSonAlarme() throws InterruptedException {
        vue.setAvion("[" + String.join(",", Collections.nCopies(10, avion(3, 0, 0))) + "," + avion(0.5, 0, 0) + "]");
        List<Integer> couleurs = new ArrayList<>(Collections.nCopies(10, Color.GREEN));
        couleurs.add(Color.RED);
        assertEquals(couleurs, apresAlarme().couleursCibles);
    }

    @Test
    public void lesBoutonsChangentLaPortee() {
        Clics.nombre = 0;
        toucher(140, 1740);
        assertTrue(Ecran.de(vue).images.contains("ecran_bas_3"));
        assertEquals(1, Clics.nombre);
        toucher(860, 1740);
        assertTrue(Ecran.de(vue).images.contains("ecran_bas_6"));
    }

    @Test
    public void laPorteeResteEntre0km75Et24km() {
        cible(0, 0.5, 500);
        for (int i = 0; i < 4; i++)
            toucher(860, 1740);
        assertTrue(Ecran.de(vue).images.contains("ecran_bas_24"));
        for (int i = 0; i < 7; i++)
            toucher(140, 1740);
        // 0,75 km sur 540 px : la cible à 0,5 km est à 360 px du centre (540, 960)
        RectF cible = Ecran.de(vue).cibles.get(0);
        assertEquals(360, Math.hypot(cible.centerX() - 540, cible.centerY() - 960), 1.5);
    }

    @Test
    public void leTemoinGpsEtLeCapSuiventLesPoints() {
        vue.setPositionGPS(point(5_000, 50));
        Ecran ecran = Ecran.de(vue);
        assertTrue(ecran.images.contains("temoins_gps_vert"));
        assertTrue(ecran.textes.contains("90°"));
        // même seconde : le point n'est pas nouveau
        vue.setPositionGPS(point(5_900, 50));
        assertTrue(Ecran.de(vue).images.contains("temoins_gps_allume"));
        // moins de 0,5 m/s : cap inconnu
        vue.setPositionGPS(point(7_000, 0.4f));
        assertTrue(Ecran.de(vue).textes.contains("North"));
    }
}
