package com.daltavel;

import static com.daltavel.Demarrage.reglages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.CheckBox;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import serveur.ServeurPositions;

// Le radar (DisplayActivity et sa DrawView) contre le serveur de remplacement de stubs/ sur 127.0.0.1.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RadarTest {
    // LFPN
    private static final double LAT = 48.7519, LON = 2.1061;
    private ServeurPositions serveur;
    private ActivityController<DisplayActivity> radar;
    private Telephone telephone;

    @Before
    public void demarrerServeur() throws IOException {
        serveur = new ServeurPositions(0, ServeurPositions.AERODROMES);
        serveur.start();
        reglages().edit().putString("adresseServeur", "127.0.0.1:" + serveur.port()).commit();
    }

    @After
    public void arreter() throws ReflectiveOperationException {
        serveur.stop();
        // le radar reste ouvert à la fin d'un test : on arrête MyThread pour qu'il ne touche pas au test suivant
        fil().interrupt();
    }

    /** Le fil qui demande la mise à jour de l'affichage chaque seconde (MyThread). */
    private Thread fil() throws ReflectiveOperationException {
        Field fil = DisplayActivity.class.getDeclaredField("myThread");
        fil.setAccessible(true);
        return (Thread) fil.get(radar.get());
    }

    /** Lance le radar comme ConfActivity, le réseau en service ; le GPS vole au cap 90 à 50 m/s, 400 m. */
    private DrawView demarrer(double lat, double lon, float vitesse) {
        radar = Robolectric.buildActivity(DisplayActivity.class,
                new Intent().putExtra(ConfActivity.EXTRA_MESSAGE, "FGABC")).setup();
        DrawView vue = Demarrage.vueRadar(radar.get());
        Ecran.de(vue);
        telephone = new Telephone(radar.get(), lat, lon, 400, vitesse, 90);
        telephone.reseau();
        return vue;
    }

    private String appeler(String chemin, String formulaire) {
        HttpRequest.Builder requete = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + serveur.port() + "/" + chemin));
        if (formulaire != null)
            requete.POST(HttpRequest.BodyPublishers.ofString(formulaire));
        try {
            return HttpClient.newHttpClient().send(requete.build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (IOException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Un autre avion, 0,008° au nord de LFPN (0,89 km), 100 m plus haut, vers l'ouest à 40 m/s. */
    private void autreAvion() {
        appeler("reception.php", "identavion=FGXYZ&latavion=" + (LAT + 0.008) + "&lonavion=" + LON
                + "&altavion=500&vitavion=40&bearavion=270&timeavion=1");
    }

    @Test
    public void laPositionEstEnvoyeeAuServeur() throws Exception {
        autreAvion();
        demarrer(LAT, LON, 50);
        // ce que l'autre avion reçoit de nous
        assertTrue(telephone.voler(5000, () -> appeler("envoi.php?ident=FGXYZ", null).contains("FGABC")));
        JSONObject nous = new JSONArray(appeler("envoi.php?ident=FGXYZ", null)).getJSONObject(0);
        assertEquals("FGABC", nous.getString("ident"));
        assertEquals(-0.8895, Double.parseDouble(nous.getString("deltay")), 0.001);
        assertEquals("-100.0", nous.getString("deltaz"));
        assertEquals("50.0", nous.getString("vitesse"));
        assertEquals("90.0", nous.getString("bearing"));
    }

    @Test
    public void leTemoinServeurSuitLesReponses() throws Exception {
        DrawView vue = demarrer(LAT, LON, 50);
        serveur.stop();
        assertTrue(telephone.voler(5000, () -> Ecran.de(vue).images.contains("temoins_serveur_allume")));
        serveur = new ServeurPositions(serveur.port(), ServeurPositions.AERODROMES);
        serveur.start();
        assertTrue(telephone.voler(5000, () -> Ecran.de(vue).images.contains("temoins_serveur_vert")));
    }

    @Test
    public void lesAvionsProchesSontAffiches() throws Exception {
        autreAvion();
        DrawView vue = demarrer(LAT, LON, 50);
        assertTrue(telephone.voler(5000, () -> Ecran.de(vue).textes.contains("FGXYZ")));
        Ecran ecran = Ecran.de(vue);
        assertTrue(ecran.textes.contains("+328 ft"));
        assertEquals(1, ecran.lignesJaunes);
        assertEquals(List.of(Color.GREEN), ecran.couleursCibles);
    }

    @Test
    public void lesAerodromesProchesSontAffiches() throws Exception {
        // à l'arrêt sur LFPG : cap nord, pas de rotation
        DrawView vue = demarrer(49.0097, 2.5479, 0);
        assertTrue(telephone.voler(20000, () -> Ecran.de(vue).textes.contains("LFPB")));
        Ecran ecran = Ecran.de(vue);
        assertTrue(ecran.textes.containsAll(List.of("LFPG", "LFPB", "LFPL")));
        assertFalse(ecran.textes.contains("LFPN"));
        // LFPB : 7,79 km ouest et 4,48 km sud, à la portée de 6 km sur la demi-largeur
        double pixelsParKm = ecran.image.getWidth() / 12.0;
        int centreX = ecran.image.getWidth() / 2, centreY = ecran.image.getHeight() / 2;
        assertTrue(ecran.cercles.stream().anyMatch(c ->
                Math.abs(c.x - (centreX - 7.79 * pixelsParKm)) < 2 && Math.abs(c.y - (centreY + 4.48 * pixelsParKm)) < 2));
    }

    @Test
    public void lesSeuilsEnregistresAvantLeVolReglentLAlarme() throws Exception {
        reglages().edit().putString("seuilDistance", "2000").putString("seuilDeltaZ", "500")
                .putString("affichageDirectionAvion", "1").putString("affichageIdentAvion", "1").commit();
        autreAvion();
        DrawView vue = demarrer(LAT, LON, 50);
        assertTrue(telephone.voler(6000, () -> Ecran.de(vue).couleursCibles.contains(Color.RED)));
    }

    @Test
    public void lesReglagesSauvesPendantLeVolAtteignentLeRadar() throws Exception {
        autreAvion();
        DrawView vue = demarrer(LAT, LON, 50);
        assertTrue(telephone.voler(5000, () -> Ecran.de(vue).textes.contains("FGXYZ")));
        // le menu réglages du radar ouvre MesParametres
        assertTrue(shadowOf(radar.get()).clickMenuItem(R.id.action_settings));
        Intent reglages = shadowOf(radar.get()).getNextStartedActivity();
        assertEquals(MesParametres.class.getName(), reglages.getComponent().getClassName());
        MesParametres parametres = Robolectric.buildActivity(MesParametres.class, reglages).setup().get();
        parametres.findViewById(R.id.button_modifier).performClick();
        ((CheckBox) parametres.findViewById(R.id.chk_directionAvion)).setChecked(false);
        ((CheckBox) parametres.findViewById(R.id.chk_IdentAvion)).setChecked(false);
        parametres.findViewById(R.id.button_modifier).performClick();
        Ecran ecran = Ecran.de(vue);
        assertFalse(ecran.textes.contains("FGXYZ"));
        assertTrue(ecran.textes.contains("+328 ft"));
        assertEquals(0, ecran.lignesJaunes);
    }

    @Test
    public void leRadarFermeArreteSesMisesAJour() throws Exception {
        demarrer(LAT, LON, 50);
        Thread fil = fil();
        radar.pause().stop().destroy();
        fil.join(3000);
        assertFalse(fil.isAlive());
    }

    @Test
    public void lesTemoinsSuiventLeReseauEtLeGps() throws Exception {
        DrawView vue = demarrer(LAT, LON, 50);
        assertTrue(telephone.voler(3000, () -> Ecran.de(vue).images.containsAll(List.of("temoins_reseau_vert", "temoins_gps_vert"))));
        shadowOf((ConnectivityManager) radar.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        telephone.reseau();
        assertTrue(telephone.voler(3000, () -> Ecran.de(vue).images.contains("temoins_reseau_allume")));
        shadowOf((LocationManager) radar.get().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("GPS disabled", ShadowToast.getTextOfLatestToast());
    }
}
