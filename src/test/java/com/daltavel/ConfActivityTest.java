package com.daltavel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfActivityTest {

    @Test
    public void unIdentDeCinqCaracteresOuvreLeRadar() throws ClassNotFoundException {
        Intent ouverte = shadowOf(Demarrage.valider("FGABC")).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), ouverte.getComponent().getClassName());
        assertEquals("FGABC", ouverte.getStringExtra(ConfActivity.EXTRA_MESSAGE));
    }

    @Test
    public void unIdentDUneAutreLongueurEstRefuse() throws ClassNotFoundException {
        for (String ident : new String[] {"FGAB", "FGABCD"}) {
            ShadowToast.reset();
            assertNull(shadowOf(Demarrage.valider(ident)).getNextStartedActivity());
            assertEquals("Ident Avion invalide", ShadowToast.getTextOfLatestToast());
        }
    }
}
