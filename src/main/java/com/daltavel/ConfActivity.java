/*
 * Reads the aircraft identity typed by the user and, only when it is exactly five characters long,
 * starts DisplayActivity with it; any other length shows a centred toast and stays on this screen.
 */
package com.daltavel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

// Activité de configuration du terminal
public class ConfActivity extends Activity 
{
	/**
	 * Extra key under which the identity travels; DisplayActivity reads it back with this same
	 * constant and uses it as identAvion.
	 */
	public final static String EXTRA_MESSAGE ="com.daltavel.MESSAGE";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf);
	}

	/** Appelée au moment ou l'utilisateur vient de clicker sur le bouton de validation */
	public void sendConfig(View view) 
	{
		Intent intent = new Intent(this, DisplayActivity.class);
		EditText editText = (EditText) findViewById(R.id.edit_ident);
		String message = editText.getText().toString();
		// verifie que la taille du message est correcte
		if (message.length() != 5)
		{
			Toast myToast = Toast.makeText(getApplicationContext(),"Ident Avion invalide",Toast.LENGTH_SHORT);
			// repositionnement au milieu de l'ecran
			myToast.setGravity(Gravity.CENTER_VERTICAL,0,0);
			myToast.show();
		}
			
		else
		{				
			intent.putExtra(EXTRA_MESSAGE, message);
			
			startActivity(intent);
		}
	}
}
