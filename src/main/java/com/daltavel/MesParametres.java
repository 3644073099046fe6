/*
 * Lets the user view and edit the display settings stored in the "amspref" preferences file that
 * DisplayActivity reads. The screen opens read-only with the stored values, or with defaults 300
 * and 200 and both options on. The Modifier button works in two steps tracked by mode_sauver: it
 * first unlocks the fields and renames itself Sauver, then saves all four values as strings and
 * closes. Quitter closes without saving.
 */
package com.daltavel;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

// Crée un panneau dans android qui permet a l'operateur d'effectuer des réglages simples
public class MesParametres extends Activity 
{
	private static String seuilDistance;
	private static String seuilDeltaZ;
	private static String affichageDirectionAvion;
	private static String affichageIdentAvion;
	private static Long etat;
	/**
	 * 0 while the fields are locked, 1 once editing is unlocked; being static, it is reset in
	 * onCreate each time the screen opens.
	 */
	private static int mode_sauver=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
        // chargement des composants
		setContentView(R.layout.activity_mes_parametres);
		EditText param1 = (EditText)findViewById(R.id.edit_paramVitesse);
		EditText param2 = (EditText)findViewById(R.id.edit_paramSeuilDeltaZ);
		CheckBox check1 = (CheckBox)findViewById(R.id.chk_directionAvion);
		CheckBox check2 = (CheckBox)findViewById(R.id.chk_IdentAvion);

		// initialisation des paramètres
		seuilDistance="300";
		seuilDeltaZ="200";
		affichageDirectionAvion="1";
		affichageIdentAvion="1";
		
		param1.setText(seuilDistance);
		param2.setText(seuilDeltaZ);
		check1.setChecked(true);
		check2.setChecked(true);
		
		// on tente de charger les préférences enregistrées
		SharedPreferences prefs = this.getSharedPreferences("amspref", Context.MODE_PRIVATE);
		seuilDistance = prefs.getString("seuilDistance", null);
		if (seuilDistance==null)
			seuilDistance="300";
		seuilDeltaZ = prefs.getString("seuilDeltaZ", null);
		if (seuilDeltaZ==null)
			seuilDeltaZ="200";			
		affichageDirectionAvion = prefs.getString("affichageDirectionAvion", null);
		if (affichageDirectionAvion==null)
			affichageDirectionAvion="1";
		affichageIdentAvion = prefs.getString("affichageIdentAvion", null);
		if (affichageIdentAvion==null)
			affichageIdentAvion="1";			
		
		// on affiche les paramètres chargés
		param1.setText(seuilDistance);
		param2.setText(seuilDeltaZ);
		// cas de l'option direction avion
		etat=Long.valueOf(affichageDirectionAvion);
		// Only the value 1 checks the box; "0", saved by this screen for an unchecked box, clears
		// it.
		if (etat==1)
			check1.setChecked(true);
		else
			check1.setChecked(false);
		// cas de l'option Ident avion
		etat=Long.valueOf(affichageIdentAvion);
		if (etat==1)
			check2.setChecked(true);
		else
			check2.setChecked(false);

		// on met par defaut l'ensemble des éléments sur non modifiable car
		// appuyer sur modifier rend les éléments modifiables
		param1.setClickable(false);
		param1.setEnabled(false);
		param1.setFocusable(false);
		param2.setClickable(false);
		param2.setEnabled(false);
		param2.setFocusable(false);
		check1.setClickable(false);
		check2.setClickable(false);
		mode_sauver=0;
	}
	
	// appuie sur le bouton modifier
	public void appuiBoutonModifier(View view)
	{
		// on recupere les composants de l'ecran
		EditText param1 = (EditText)findViewById(R.id.edit_paramVitesse);
		EditText param2 = (EditText)findViewById(R.id.edit_paramSeuilDeltaZ);
		CheckBox check1 = (CheckBox)findViewById(R.id.chk_directionAvion);
		CheckBox check2 = (CheckBox)findViewById(R.id.chk_IdentAvion);
		Button Bouton1 = (Button)findViewById(R.id.button_modifier);

		// si mode_sauver est à 0 alors on affiche les preferences pour etre modifiées
		// sinon cela a pour effet d'enregistrer les préférences
		if (mode_sauver == 0)
		{
			param1.setClickable(true);
			param1.setEnabled(true);
			param1.setFocusable(true);
			// setFocusable(false) in onCreate also cleared focusable-in-touch-mode, so it is
			// restored here for the text fields to take touch focus.
			param1.setFocusableInTouchMode(true);
			param2.setClickable(true);
			param2.setEnabled(true);
			param2.setFocusable(true);
			param2.setFocusableInTouchMode(true);
			check1.setClickable(true);
			check2.setClickable(true);
			Bouton1.setText("Sauver");
			mode_sauver=1;
		}
		else
		{
			// on récupère les valeurs saisies
	    	seuilDistance=param1.getText().toString();
	    	// Saved exactly as typed, to be parsed with Long.valueOf by DisplayActivity, e.g.
	    	// "450" becomes the threshold 450.
	    	seuilDeltaZ=param2.getText().toString();
			if (check1.isChecked())
				affichageDirectionAvion="1";
			else
				affichageDirectionAvion="0";				
			if (check2.isChecked())
				affichageIdentAvion="1";
			else
				affichageIdentAvion="0";
	    	
	    	// on sauve les preferences  
			SharedPreferences prefs = this.getSharedPreferences("amspref", Context.MODE_PRIVATE);
            // commit writes synchronously before finish, and each changed key fires
            // DisplayActivity's registered preference listener, which then rereads all four
            // values.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("seuilDistance", seuilDistance);  
            editor.putString("seuilDeltaZ", seuilDeltaZ);
            editor.putString("affichageDirectionAvion", affichageDirectionAvion);
            editor.putString("affichageIdentAvion", affichageIdentAvion);
            editor.commit();  
	    	
			// on détruit cette activité  
			finish();
		}
	}		
	// appuie sur le bouton quitter
	public void appuiBoutonQuitter(View view)
	{
		// on détruit cette activité  
		finish();
	}		

}
