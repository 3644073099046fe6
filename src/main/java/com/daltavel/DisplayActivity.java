/*
 * Displays the aircraft's GPS position with nearby traffic and aerodromes from an HTTP server, and
 * reports the position to that server. A background thread posts a message every second to a
 * main-thread handler, which reads the last GPS fix. When the fix is new and the network is up, it
 * starts worker threads that POST the position, GET the traffic text and, once per eleven ticks,
 * GET the aerodrome text. Workers leave replies in static volatile fields that later ticks hand to
 * the DrawView. A broadcast receiver tracks connectivity and a preference listener pushes display
 * thresholds to the view.
 */
package com.daltavel;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

// Activité affichant la position GPS, les circulations aériennes
// et les aerodromes proches recus du serveur
public class DisplayActivity extends Activity 
{
	
	/**
	 * Used both for the listener subscription in onStart and onStop and for the polled last-known
	 * fix read by the handler on each tick.
	 */
	private LocationManager sysLocalisation;
	private Thread myThread = null;
	private static TextView text;
	private DrawView drawView;
	/**
	 * Written by the worker threads (true on HTTP 200, false on any other status or exception) and
	 * read on the main thread, hence volatile; when several requests end within one second, the
	 * last one to finish decides the value drawn.
	 */
	private static volatile boolean dispoServeur=false;
	/**
	 * Set only by mConnReceiver from the active network state and reset to false in onCreate and
	 * onStart; no server request is started while it is false.
	 */
	private boolean dispoReseau;
	/**
	 * True only for the tick whose fix carries a timestamp, in whole seconds, different from the
	 * last one accepted, so an unchanged fix never triggers requests.
	 */
	private static boolean statusPositionGPS;
	private static String identAvion="";
	private static double latavion;
	private static double lonavion;
	/**
	 * Raw traffic text from envoi.php, each reply line followed by a newline, or null after a
	 * failed request; written by a worker thread and handed to drawView.setAvion on the main
	 * thread at the next tick.
	 */
	private static volatile String ligneLue=null;
	private static volatile String ligneLueAD=null;
	/**
	 * Fix times in seconds (Location.getTime()/1000); oldGpsTime holds the last one accepted, so
	 * two fixes within the same second count as one.
	 */
	private static long oldGpsTime=0;
	private static long newGpsTime=0;
	private static int CODE_RETOUR=1;
	/**
	 * Tick counter cycling through 0..10; the aerodrome request is only started on ticks where it
	 * is 0.
	 */
	private static int compteur = 0;
	/**
	 * Its registration keeps the GPS provider producing fixes; the positions themselves are read
	 * by polling getLastKnownLocation in the handler.
	 */
	private ChangementPosition changements = new ChangementPosition();
	// Variables des préférences
	private static String seuilDistance;
	private static String seuilDeltaZ;
	private static String affichageDirectionAvion;
	private static String affichageIdentAvion;	
	private PreferenceChangeListener mPreferenceListener;
	/**
	 * Effective thresholds and display options (defaults 300, 200 and both options on), recomputed
	 * in onCreate and by PreferenceChangeListener and then passed to drawView.setParam.
	 */
	private static long valSeuilDistance;
	private static long valSeuilDeltaZ;
	private static boolean optionDirectionAvion;
	private static boolean optionIdentAvion;
	// adresse du serveur de positions (hôte ou hôte:port), réglage "adresseServeur"
	private static String adresseServeur;
	
	// Variable servant à réveiller l'écran lorsque l'écran tombe en veille
	PowerManager.WakeLock wakeLock;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		Intent intent=getIntent();
		String messagerecu = intent.getStringExtra(ConfActivity.EXTRA_MESSAGE);				
		identAvion=messagerecu;
		// Server host, optionally with port, read from the same "amspref" file as the display
		// settings; the literal is the fallback when the key is absent, and since it is read only
		// here a change takes effect at the next onCreate.
		adresseServeur = getSharedPreferences("amspref", Context.MODE_PRIVATE).getString("adresseServeur", "203.0.113.10");

		// servir à reveiller l'écran si l'écran tombe en veille
		final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Bright-screen wake lock held while the activity is resumed: acquired in onResume,
		// released in onPause.
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
		
		sysLocalisation = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		
		// Seeding oldGpsTime with the time of the fix already known at startup keeps that stale
		// fix from being sent; requests begin only once a fix stamped in a different second
		// arrives.
		Location newPositionGPS = sysLocalisation.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// Mémorisation du dernier temps GPS
		if (newPositionGPS !=null)
			oldGpsTime = newPositionGPS.getTime()/1000;
		else
			oldGpsTime=0;
		// initialisation des variables
		ligneLue=null;
		ligneLueAD=null;
		dispoReseau=false;
		statusPositionGPS=false;
		compteur=0;
		
		
		// Appel de la classe DrawView
		drawView = new DrawView(this);	
		drawView.setBackgroundColor(Color.BLACK);
		drawView.setSoundEffectsEnabled(true);
		setContentView(drawView);
		
		// initialisation des preferences   
		valSeuilDistance=300;
		valSeuilDeltaZ=200;
		optionDirectionAvion = true;
		optionIdentAvion = true;
		// Cleared so that the null test below tells whether the "seuilDistance" key was found;
		// that key alone decides between defaults and stored values.
		seuilDistance=null;
		// on essaie de recuperer les préférences utilisateurs
		try
		{
			SharedPreferences prefs = this.getSharedPreferences("amspref",Context.MODE_PRIVATE);	
			// on passe en séquence la classe mPreferenceListener.
			// Celle ci est appelée chaque foix qu'un changement est effectué
			mPreferenceListener = new PreferenceChangeListener();
			// Registered before reading so later saves from MesParametres reach drawView through
			// PreferenceChangeListener without restarting this activity.
			prefs.registerOnSharedPreferenceChangeListener(mPreferenceListener);

			if (prefs.contains("seuilDistance"))
			{
				seuilDistance = prefs.getString("seuilDistance", null);
			}
			if (prefs.contains("seuilDeltaZ"))
			{
				seuilDeltaZ= prefs.getString("seuilDeltaZ", null);
			}
			if (prefs.contains("affichageDirectionAvion"))
			{
				affichageDirectionAvion = prefs.getString("affichageDirectionAvion", null);
			}	
			if (prefs.contains("affichageIdentAvion"))
			{
				affichageIdentAvion = prefs.getString("affichageIdentAvion", null);
			}	
		}
		catch (Exception e)
		{
			// Any failure while reading falls back to the defaults below.
			seuilDistance=null;
			e.printStackTrace();
		}
		// si on a pas recu de preference on met les parametres de valeurs par defaut
		if (seuilDistance==null)
		{
			valSeuilDistance=300;
			valSeuilDeltaZ=200;
			optionDirectionAvion = true;
			optionIdentAvion = true;
		}
		// on a recu des preference, on les memorise
		else
		{
			// Values are the strings saved by MesParametres, e.g. "450" gives 450; an option is on
			// only when its string parses to 1, so "0" turns it off.
			valSeuilDistance = Long.valueOf(seuilDistance);
			valSeuilDeltaZ=Long.valueOf(seuilDeltaZ);
			optionDirectionAvion = false;
			if (Long.valueOf(affichageDirectionAvion) == 1)
				optionDirectionAvion=true;
			optionIdentAvion =false;
			if (Long.valueOf(affichageIdentAvion) == 1)
				optionIdentAvion=true;
		}		
		// appel de la fonction pour passer les parametres les preferences à la classe DrawView
		drawView.setParam(valSeuilDistance,valSeuilDeltaZ,optionDirectionAvion,optionIdentAvion);
		// Lancement du Thread
		myThread = new Thread(new MyThread());
		// The tick thread runs until onDestroy interrupts it; pausing or stopping the activity
		// does not stop it, so ticks keep arriving in the background.
		myThread.start();
	}
	
	@Override
	 protected void onStart()
	 {
		super.onStart();
		// on reinitialise     
		ligneLue=null;
		ligneLueAD=null;
		dispoReseau=false;
		statusPositionGPS=false;
		// Network and GPS flags restart from false on every start, so the first requests wait for
		// the connectivity receiver and a fix with a new timestamp; the subscription below asks
		// for GPS updates every 1000 ms with no minimum distance.
		compteur = 0;
		// on abonne cette  activite au canal GPS
		sysLocalisation.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, changements);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Paired with the subscription made in onStart.
		sysLocalisation.removeUpdates(changements);
	}

	@Override
	protected void onDestroy()
	{
		// arrêt des demandes de mise a jour
		myThread.interrupt();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// Reset so the first tick after resuming requests aerodromes; the sticky
		// CONNECTIVITY_ACTION broadcast is delivered to the receiver on registration, which sets
		// dispoReseau straight away.
		compteur=0;
	    // on s'abonne au canal reseau
	    registerReceiver(mConnReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	    // Receiver registration and wake-lock acquisition here are undone one for one in onPause,
	    // keeping the acquire and release counts balanced.
	    wakeLock.acquire();
	    super.onResume();
	}

	@Override
	protected void onPause()
	{
	    // on se desabonne des canaux
	    unregisterReceiver(mConnReceiver);
	    wakeLock.release();
	    super.onPause();
	}

	public int getRandomPosition(int range) 
	{
		return (int)(Math.random()*range);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// positionnement du menu réglages
		getMenuInflater().inflate(R.menu.display, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == R.id.action_settings) 
		{
			Intent intent = new Intent(this, MesParametres.class);
			// Saved settings do not come back through this call's result; they reach the view
			// through PreferenceChangeListener.
			startActivityForResult(intent, CODE_RETOUR);
			return true;
		} 
		else
			return super.onOptionsItemSelected(item);
	}

	private void registerReceivers()
	{
		registerReceiver(mConnReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	// Envoie chaque seconde une demande de mise a jour de l'affichage
	class MyThread implements Runnable 
	{
		public void run() 
		{	
			// Each pass posts a what=1 message to the main-thread handler, which does all GPS
			// reading and drawing, then sleeps one second.
			while (!Thread.currentThread().isInterrupted()) 
			{
				Message m = new Message();
				m.what = 1;
		        myViewUpdateHandler.sendMessage(m);
				try 
				{
					Thread.sleep(1000);
				} 
				catch (InterruptedException e) 
				{
					// Thread.sleep clears the interrupt flag when it throws, so it is set again
					// here for the loop condition to end the thread.
					Thread.currentThread().interrupt();
				}
			}
		}
	}

	// mise a jour de la liste
	private Handler myViewUpdateHandler = new Handler() 
	{
		// Runs on the main thread. Each tick may launch up to three independent worker threads;
		// their replies land in static fields and are drawn on a later tick, so the display trails
		// the requests by at least one second.
		public void handleMessage(final Message msg) 
		{
	        Location newPositionGPS;
			switch (msg.what) 
			{
				case 1: 
					// on connect sur canal GPS
					sysLocalisation = (LocationManager) DisplayActivity.this.getSystemService(Context.LOCATION_SERVICE);
					// on demande la position actuelle du GPS
					newPositionGPS = sysLocalisation.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					// Example: fixes stamped 5000 ms and then 5400 ms both give second 5, so only
					// the first of them sends; a later fix at 6100 ms gives 6 and is sent.
					statusPositionGPS=false;
					// on teste si la position GPS est valide
					if (newPositionGPS !=null)
					{
						newGpsTime=newPositionGPS.getTime()/1000;
						if (oldGpsTime != newGpsTime)
						{
							statusPositionGPS=true;
							oldGpsTime=newGpsTime;
						}
					}
					// acces au serveur en cas de position valide
					if ((statusPositionGPS == true) && (dispoReseau == true))
					{
						// sauve les variables en final pour la methode run
						final boolean statPosGps=statusPositionGPS;
						// Copied into final locals because the anonymous Runnable can only capture
						// final locals; latavion and lonavion are static and are read later by the
						// aerodrome thread instead.
						final boolean dispRes=dispoReseau;
						final String text_Lat=String.valueOf(newPositionGPS.getLatitude());
						final String text_Lon=String.valueOf(newPositionGPS.getLongitude());
						final String text_Alt=String.valueOf(newPositionGPS.getAltitude());
						final String text_Vit=String.valueOf(newPositionGPS.getSpeed());
						final String text_Bear=String.valueOf(newPositionGPS.getBearing());
						final String text_Time=String.valueOf(newGpsTime);
	    		        latavion=newPositionGPS.getLatitude();
	    		        lonavion=newPositionGPS.getLongitude();
	    		        // on envoie directement sans demander l'autorisation
			            Thread thread = new Thread(new Runnable()
			            {
			            	@Override
			            	public void run() 
			            	{ 
			            		if ((statPosGps == true) && (dispRes == true))
			            		{
			            			try 
			            			{
			                            HttpClient client = new DefaultHttpClient();               
			                            // Posts the identity and the fix as a form body: latitude
			                            // and longitude in degrees, altitude, speed and bearing as
			                            // the Location getters return them, and the fix time in
			                            // seconds.
			                            HttpPost requete = new HttpPost("http://"+adresseServeur+"/reception.php");                                
			                            List<NameValuePair> donnees = new ArrayList<NameValuePair>();
			                            donnees.add(new BasicNameValuePair("identavion",identAvion));
			                            donnees.add(new BasicNameValuePair("latavion",text_Lat));
			                            donnees.add(new BasicNameValuePair("lonavion",text_Lon));
			                            donnees.add(new BasicNameValuePair("altavion",text_Alt));
			                            donnees.add(new BasicNameValuePair("vitavion",text_Vit));
			                            donnees.add(new BasicNameValuePair("bearavion",text_Bear));
			                            donnees.add(new BasicNameValuePair("timeavion",text_Time));

			                            // With an empty identity nothing is sent and dispoServeur
			                            // keeps its previous value; the client is still shut down
			                            // below.
			                            if (identAvion.length()>0)
			                            {
			                                requete.setEntity(new UrlEncodedFormEntity(donnees, "utf-8"));
			                                HttpResponse reponse = client.execute(requete);
			                                // le serveur est disponible si la requête http réussi
			                                if (reponse.getStatusLine().getStatusCode() == 200)
			                                	dispoServeur=true;
				                                else
				                                	dispoServeur=false;
			                            }
			                            // Releases the connections of this one-shot client; an
			                            // exception skips this line.
			                            client.getConnectionManager().shutdown();
			            			}
			            			catch (ClientProtocolException ex) 
			            			{
				            			dispoServeur=false;
				            			ex.printStackTrace();
			            			} 
			            			catch (IOException ex) 
			            			{
				            			dispoServeur=false;
				            			ex.printStackTrace();
			            			}			 
			            		}
			            	}
			            });
			            thread.start(); 
					}
					// acces au serveur et récuperation des circulations 
					// aériennes proche de la position
					if ((statusPositionGPS == true) && (dispoReseau== true))
			            new Thread(new Runnable()
			            {
			            	// Fetches the traffic list for this identity on each tick with a new
			            	// fix; the identity is URL-encoded, and the reply is kept whole with
			            	// every line re-terminated, e.g. reply lines A and B give "A\nB\n".
			            	@Override
			            	public void run() 
			            	{ 
			            		try {
			            			HttpClient client = new DefaultHttpClient();               
			            			HttpGet requete = new HttpGet("http://"+adresseServeur+"/envoi.php?ident="+URLEncoder.encode(String.valueOf(identAvion), "UTF-8"));
			            			HttpResponse reponse = client.execute(requete);
			                
			            			// Si la requête http réussi
			            			if(reponse.getStatusLine().getStatusCode() == 200)
			            			{
				                		dispoServeur=true;
			            				// lecture de la réponse texte
			            				Scanner lecture = new Scanner(reponse.getEntity().getContent());
			            				StringBuilder contenu = new StringBuilder();
			            				
			            				while(lecture.hasNextLine())
			            				{
			            					contenu.append(lecture.nextLine()+'\n');
			            				}
			            				// mémorisation de la ligne lue
			            				ligneLue=contenu.toString();        
			            				}
			            			else
			            			{
			            				// erreur : le serveur est considéré indisponible
			            				ligneLue=null;
			            				dispoServeur=false;
			            			}
			            			client.getConnectionManager().shutdown();
			            		}
			            		catch (Exception e) 
			            		{
			            			// Any failure, like a non-200 status above, leaves ligneLue
			            			// null, so the view receives null on the next tick rather than
			            			// old traffic.
			            			ligneLue=null;
			            			dispoServeur=false;
			            			e.printStackTrace();
			            		} 
			            	}
			            }).start();
					
					// acces au serveur et récuperation des aerodromes proches de la position
					if ((statusPositionGPS == true) && (dispoReseau== true))
					{
						// Runs only when compteur is 0 on a tick with a new fix and network; if
						// that tick brings no new fix, the aerodrome refresh waits for the next
						// cycle.
						if (compteur == 0)
						{
			            new Thread(new Runnable()
			            {
			            	@Override
			            	public void run() 
			            	{ 
			            		try {
			            			HttpClient client1 =new DefaultHttpClient();
			            			// Position comes from latavion and lonavion as they stand when
			            			// this thread runs, appended as Java's double text, e.g. 43.6
			            			// and 1.45 give latavion=43.6&lonavion=1.45.
			            			HttpGet requete1 =new HttpGet("http://"+adresseServeur+"/requestAD.php?identavion="+URLEncoder.encode(String.valueOf(identAvion), "UTF-8")+"&latavion="+latavion+"&lonavion="+lonavion);
			            			HttpResponse reponse = client1.execute(requete1);

			            			// Si la requête http réussi
			            			if(reponse.getStatusLine().getStatusCode() == 200)
			            			{
			            				dispoServeur=true;
			            				// lecture de la réponse texte
			            				Scanner lecture = new Scanner(reponse.getEntity().getContent());
			            				StringBuilder contenu = new StringBuilder();

			            				while(lecture.hasNextLine())
			            				{
			            					contenu.append(lecture.nextLine()+'\n');
			            				}
			            				// mémorisation de la ligne lue
			            				ligneLueAD=contenu.toString();        
			            			}
			            			else
			            			{
			            				// erreur : le serveur est considéré indisponible
			            				ligneLueAD=null;
			            				dispoServeur=false;
			            			}
			            			client1.getConnectionManager().shutdown();
			            		}
			            		catch (Exception e) 
			            		{
			            			ligneLueAD=null;
			            			dispoServeur=false;
			            			e.printStackTrace();
			            		}            
			            	}
			            }).start();
						}
					}
					// Advances on every tick, valid fix or not: 0, 1, ..., 10, then 11 exceeds 10
					// and resets to 0, so aerodromes are refreshed at most once every 11 ticks,
					// about 11 seconds.
					compteur++;
					if (compteur > 10)
						compteur=0;
					// The view is refreshed every tick even without a new fix; newPositionGPS is
					// null here when no fix is known, and the server texts are whatever the
					// workers last stored.
					drawView.setPositionGPS(newPositionGPS);
					drawView.setDispoReseau(dispoReseau);
					drawView.setDispoServeur(dispoServeur);
					drawView.setAvion(ligneLue);
					drawView.setAerodromes(ligneLueAD);
					drawView.invalidate();
					break;

				default:
					break;
			}
			super.handleMessage(msg);
		}
	};    

	// Canal receptionnant les evenements
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			// Demande l'acces au service connectivite
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			// Connected-or-connecting counts as available; no active network gives false.
			boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
			if (isConnected) {
				dispoReseau=true;
			} else {
				dispoReseau=false;
			}
			
		}
	};
	
	// Canal receptionnant les changements de position GPS
	class ChangementPosition implements LocationListener 
	{
		@Override
		public void onLocationChanged(Location position) {
		}
		@Override
		public void onStatusChanged(String fournisseur, int statut, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String fournisseur) {
		}
		@Override
		public void onProviderDisabled(String fournisseur) {
			// Only a disabled GPS provider is reported, as a short toast; the other callbacks do
			// nothing.
			Toast.makeText(getApplicationContext(), "GPS disabled", Toast.LENGTH_SHORT).show();
		}
	}; 
	
	// Classe des préférences sert lorsqu'il y a un changement
	class PreferenceChangeListener implements OnSharedPreferenceChangeListener 
	{
		/**
		 * Fires for each changed key in "amspref" but rereads all four settings every time, so the
		 * result does not depend on which key changed; a save that changes several keys recomputes
		 * the same values several times.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
		{
			// on recupere chaque preference
			seuilDistance = prefs.getString("seuilDistance", null); 
			seuilDeltaZ = prefs.getString("seuilDeltaZ", null);
			affichageDirectionAvion = prefs.getString("affichageDirectionAvion", null);
			affichageIdentAvion = prefs.getString("affichageIdentAvion", null);
			// Same rule as onCreate: a missing "seuilDistance" restores all defaults, otherwise
			// the stored strings are parsed and an option is on only for the value 1.
			if (seuilDistance==null)
			{
				valSeuilDistance=300;
				valSeuilDeltaZ=200;
				optionDirectionAvion = true;
				optionIdentAvion = true;
			}
			else
			{
				valSeuilDistance = Long.valueOf(seuilDistance);
				valSeuilDeltaZ=Long.valueOf(seuilDeltaZ);
				optionDirectionAvion = false;
				if (Long.valueOf(affichageDirectionAvion) == 1)
					optionDirectionAvion=true;
				optionIdentAvion = false;
				if (Long.valueOf(affichageIdentAvion) == 1)
					optionIdentAvion=true;
			}
			// Pushes the new thresholds to the view; they show on the next tick's redraw, since
			// invalidate is called every tick.
			drawView.setParam(valSeuilDistance,valSeuilDeltaZ,optionDirectionAvion,optionIdentAvion);		
		}	
	}

	/**
	 * Inflates fragment_display and writes the fixed scale label into the static text field shared
	 * with the activity.
	 */
	public static class PlaceholderFragment extends Fragment 
	{
		public PlaceholderFragment() 
		{
		}

		@Override
		public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
		{
			View rootView = inflater.inflate(R.layout.fragment_display,container, false);
			text = (TextView) rootView.findViewById(R.id.echelle);
			text.setText("Ech = 1 km");		
			return rootView;
		}
	}
}
