package com.daltavel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

// Démarre l'application dans son hôte Android (Robolectric) et fait la part du lanceur et du téléphone :
//   mvn -B test -Dtest=Demarrage -Dserveur=127.0.0.1:8080 -Dident=FGABC -Dposition=lat,lon,alt,vitesse,cap -Dsecondes=15
// L'écran final est rendu dans target/ecran.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Demarrage {

    private static Activity lancer(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Les préférences "amspref" de l'application. */
    static SharedPreferences reglages() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("amspref", Context.MODE_PRIVATE);
    }

    /** La DrawView que le radar a mise en contenu. */
    static DrawView vueRadar(Activity radar) {
        return (DrawView) ((ViewGroup) radar.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Appuie sur le bouton qui porte ce texte. */
    static void appuyer(Activity activite, String texte) {
        ArrayList<View> boutons = new ArrayList<>();
        activite.getWindow().getDecorView().findViewsWithText(boutons, texte, View.FIND_VIEWS_WITH_TEXT);
        boutons.get(0).performClick();
    }

    /** Le lanceur ouvre l'activité que le manifeste désigne ; le pilote tape l'ident et valide. */
    static Activity valider(String ident) throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        Activity conf = lancer(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        ((EditText) conf.findViewById(R.id.edit_ident)).setText(ident);
        appuyer(conf, conf.getString(R.string.button_valider));
        return conf;
    }

    @Test
    public void demarrer() throws Exception {
        reglages().edit().putString("adresseServeur", System.getProperty("serveur", "127.0.0.1:8080")).commit();
        Intent demandee = shadowOf(valider(System.getProperty("ident", "FGABC"))).getNextStartedActivity();
        if (demandee == null) {
            System.out.println(ShadowToast.getTextOfLatestToast());
            return;
        }

        Activity radar = lancer(demandee);
        View vue = vueRadar(radar);
        String[] p = System.getProperty("position", "48.7519,2.1061,500,50,90").split(",");
        Telephone telephone = new Telephone(radar, Double.parseDouble(p[0]), Double.parseDouble(p[1]),
                Double.parseDouble(p[2]), Float.parseFloat(p[3]), Float.parseFloat(p[4]));
        telephone.reseau();
        // l'écran du téléphone se redessine à chaque seconde
        telephone.voler(1000L * Integer.parseInt(System.getProperty("secondes", "15")), () -> {
            Ecran.de(vue);
            return false;
        });

        File fichier = new File("target", "ecran.png").getAbsoluteFile();
        try (FileOutputStream sortie = new FileOutputStream(fichier)) {
            Ecran.de(radar.getWindow().getDecorView()).image.compress(Bitmap.CompressFormat.PNG, 100, sortie);
        }
        System.out.println(fichier);
    }
}
