package com.daltavel;

import static com.daltavel.Demarrage.reglages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MesParametresTest {

    /** Déverrouille par "Modifier" et saisit de nouvelles valeurs. */
    private static void modifier(MesParametres ecran) {
        ecran.findViewById(R.id.button_modifier).performClick();
        ((EditText) ecran.findViewById(R.id.edit_paramVitesse)).setText("500");
        ((EditText) ecran.findViewById(R.id.edit_paramSeuilDeltaZ)).setText("150");
        ((CheckBox) ecran.findViewById(R.id.chk_IdentAvion)).setChecked(false);
    }

    @Test
    public void lesReglagesSeModifientPuisSeSauvent() {
        MesParametres ecran = Robolectric.buildActivity(MesParametres.class).setup().get();
        EditText distance = ecran.findViewById(R.id.edit_paramVitesse);
        CheckBox ident = ecran.findViewById(R.id.chk_IdentAvion);
        assertEquals("300", distance.getText().toString());
        assertEquals("200", ((EditText) ecran.findViewById(R.id.edit_paramSeuilDeltaZ)).getText().toString());
        assertTrue(ident.isChecked() && ((CheckBox) ecran.findViewById(R.id.chk_directionAvion)).isChecked());
        assertFalse(distance.isEnabled() || ident.isClickable());

        modifier(ecran);
        assertTrue(distance.isEnabled() && ident.isClickable());
        assertEquals("Sauver", ((Button) ecran.findViewById(R.id.button_modifier)).getText().toString());
        ecran.findViewById(R.id.button_modifier).performClick();
        assertTrue(ecran.isFinishing());
        assertEquals("500", reglages().getString("seuilDistance", null));
        assertEquals("150", reglages().getString("seuilDeltaZ", null));
        assertEquals("1", reglages().getString("affichageDirectionAvion", null));
        assertEquals("0", reglages().getString("affichageIdentAvion", null));
    }

    @Test
    public void quitterFermeSansSauverEtLesValeursSauveesReviennent() {
        reglages().edit().putString("seuilDistance", "800").putString("seuilDeltaZ", "400")
                .putString("affichageDirectionAvion", "0").putString("affichageIdentAvion", "1").commit();
        MesParametres ecran = Robolectric.buildActivity(MesParametres.class).setup().get();
        assertEquals("800", ((EditText) ecran.findViewById(R.id.edit_paramVitesse)).getText().toString());
        assertFalse(((CheckBox) ecran.findViewById(R.id.chk_directionAvion)).isChecked());
        modifier(ecran);
        Demarrage.appuyer(ecran, "Quitter");
        assertTrue(ecran.isFinishing());
        assertEquals("800", reglages().getString("seuilDistance", null));
        assertEquals("1", reglages().getString("affichageIdentAvion", null));
    }
}
