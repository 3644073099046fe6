package com.daltavel;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaceholderFragmentTest {

    @Test
    public void leFragmentAfficheLEchelle() {
        FragmentActivity activite = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activite.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new DisplayActivity.PlaceholderFragment()).commit();
        activite.getSupportFragmentManager().executePendingTransactions();
        assertEquals("Ech = 1 km", ((TextView) activite.findViewById(R.id.echelle)).getText().toString());
    }
}
