package com.daltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfActivityTest {

    /** Tape l'ident et appuie sur le bouton du layout (android:onClick="sendConfig"). */
    private static ConfActivity saisir(String ident) {
        ConfActivity conf = Robolectric.buildActivity(ConfActivity.class).setup().get();
        ((EditText) conf.findViewById(R.id.edit_ident)).setText(ident);
        ArrayList<View> boutons = new ArrayList<>();
        conf.getWindow().getDecorView().findViewsWithText(boutons, conf.getString(R.string.button_valider), View.FIND_VIEWS_WITH_TEXT);
        boutons.get(0).performClick();
        return conf;
    }

    @Test
    public void unIdentDeCinqCaracteresOuvreLeRadar() {
        Intent ouverte = shadowOf(saisir("FGABC")).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), ouverte.getComponent().getClassName());
        assertEquals("FGABC", ouverte.getStringExtra(ConfActivity.EXTRA_MESSAGE));
    }

    @Test
    public void unIdentDUneAutreLongueurEstRefuse() {
        for (String ident : new String[] {"FGAB", "FGABCD"}) {
            ShadowToast.reset();
            assertNull(shadowOf(saisir(ident)).getNextStartedActivity());
            assertEquals("Ident Avion invalide", ShadowToast.getTextOfLatestToast());
        }
    }
}
