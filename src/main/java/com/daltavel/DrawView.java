/*
 * Draws a heading-up traffic radar around the aircraft and raises a collision alarm. onDraw paints
 * everything from shared fields: the range disc, rotated targets and aerodromes, the heading box,
 * the zoom buttons and the GPS, network, server and alarm lamps. Setters fill those fields.
 * setPositionGPS gives own position, speed and heading, setAvion parses other aircraft offsets
 * from JSON, setAerodromes turns aerodrome coordinates into km offsets, and setParam gives the
 * alarm thresholds. Each draw with targets listed starts a thread that projects every target 30
 * seconds ahead and publishes the alarm flags that later draws read. onTouch changes the displayed
 * range.
 */
package com.daltavel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Listens to its own touches, so the zoom buttons drawn in onDraw are handled in onTouch.
 */
public class DrawView extends View implements View.OnTouchListener {
    private Paint paint = new Paint();
    private Paint paint2 = new Paint();
    /**
     * Recreated several times per draw; the heading box reuses whichever instance was created
     * last.
     */
    private Paint labelPaint;
    private RectF mRect;
    private Point p1, p2, p3;
    private String text_info;
    private String text_Lat = "Latitude  : ";
    private String text_Lon = "Longitude : ";
    private String text_Time = "Tps UTC : ";
    private String text_echelle = "";
    private String text_dispoReseau = "reseau non défini";
    /**
     * x and y are scratch drawing coordinates reused all through onDraw; xc and yc are the centre
     * of the radar disc.
     */
    private int x, y, xc, yc, width, height;
    /**
     * Top-left corners of the touch boxes for the minus and plus buttons, set on the first draw.
     */
    private int xtm, ytm, xtp, ytp;
    /**
     * Pixels per km, width / (2 * range), so the range falls exactly on the outer ring radius3 =
     * width / 2.
     */
    private double echelle;
    /**
     * 1 only after setPositionGPS accepts a fix with a new timestamp; 0 turns the location symbol
     * and GPS lamp red and hides aerodromes.
     */
    private int statusPositionGPS = 0;
    // l'image d etat GPS et reseau 0 => rouge , 1 => vert
    private int reseauDisponible = 0;
    private int serveurDisponible = 0;
    /**
     * radius1 to radius3 are the rings at one third, two thirds and all of the range; radius4
     * reaches 5% past the outer ring for the tick marks.
     */
    private int radius1, radius2, radius3, radius4;
    /**
     * Flipped on every draw while an alarm is active, so the warning lamp blinks from one draw to
     * the next.
     */
    private boolean statusWarning = false;
    /**
     * Pressed state between ACTION_DOWN and ACTION_UP, used to pick the "_on" button image.
     */
    private boolean etatBoutonPlus = false;
    private boolean etatBoutonMoins = false;
    /**
     * False until the first draw, when the canvas size becomes known.
     */
    private boolean isInit = false;
    private boolean modeTest;
    /**
     * Fix times in whole seconds; a fix whose second equals oldGpsTime is not accepted.
     */
    private long newGpsTime;
    private long oldGpsTime;
    // seuil distance en mètre
    private long valSeuilDistance;
    // seuil Delta Z en feet
    private long valSeuilDeltaZ;
    // options affichage
    private boolean optionAffichageDirectionAvion;
    private boolean optionAffichageIdentAvion;
    /**
     * Last accepted fix, kept as given to setPositionGPS.
     */
    private Location PositionGpsAvion = null;
    // taille de la cible de l'avion (en pixel)
    private int tailleCible;
    // taille de la cible des aérodromes (en pixel)
    private int tailleAD;
    // données des avions
    private static volatile int[] alarmAvionId;

    /**
     * Own position, speed in m/s and heading in degrees from the last accepted fix; static, so
     * shared by every instance.
     */
    private static double latitudeAvion;
    private static double longitudeAvion;
    private static double vitesseAvion; // vitesse en m/s
    private static double bearingAvion;
    // max distance on the map
    private double distanceMaxDetect;
    // données des aérodromes
    private static int nbreAdDetect = 0;
    private static String[] labelAdDetect;
    /**
     * East and north offsets in km from the aircraft, recomputed by setAerodromes only while the
     * GPS status is 1.
     */
    private static double[] dxAdDetect;
    private static double[] dyAdDetect;
    private static double[] latAdDetect;
    private static double[] lonAdDetect;
    // son
    private AudioManager mAudioManager;

    // données des autres premiers avions
    private static int nbreAvionDetect;
    private String[] labelAvionDetect;
    /**
     * East and north offsets in km, since the collision check multiplies them by 1000 before
     * adding metres travelled.
     */
    private static double[] dxAvionDetect;
    private static double[] dyAvionDetect;
    /**
     * Height difference in metres; it is multiplied by 3.2809 to show and compare in feet.
     */
    private static double[] dzAvionDetect;
    /**
     * Target speed in m/s and track in degrees, turned into velocity components by the collision
     * check.
     */
    private static double[] vitAvionDetect;
    private static double[] bearingAvionDetect;
    private String text_ligneLue = "";
    // écarts de latitude et longitude pour le calcul de position
    private static double dlat, dlon;
    /**
     * Earth radius in km, set on the first draw and used by setAerodromes.
     */
    private static double rayonTerrestre;
    private static volatile boolean alarmDetect = false;
    /**
     * False while the heading is unknown or the speed is under 0.5 m/s; the heading box then shows
     * "North".
     */
    private boolean bearingAvionValid;

    /**
     * Registers the view as its own touch listener so onTouch receives presses on the zoom
     * buttons.
     */
    public DrawView(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    /**
     * Paints in a fixed order, because later shapes cover earlier ones, and ends by starting the
     * collision check whose result only a later draw shows.
     */
    public void onDraw(Canvas canvas) {

        // Geometry depends on the canvas size, so it is set once on the first draw; views of
        // another size need a new instance.
        if (!isInit) {
            statusPositionGPS = 0;
            // Ten zeros, so targets drawn before the first check has finished show green.
            alarmAvionId = new int[10];
            modeTest = false;
            // dimensions de l'écran
            width = canvas.getWidth();
            height = canvas.getHeight();

            x = width / 2;
            y = height / 2;

            xc = width / 2;
            yc = height / 2;

            radius3 = xc;
            radius2 = 2 * xc / 3;
            radius1 = xc / 3;

            radius4 = (int) (radius3 * 1.05);
            // The width is split into 24 units that place the buttons and lamps; with width 1080
            // one unit is 45 px.
            float fe = width / 24.0F;

            // x et y min pour calculer la position du bouton
            xtm = (int) (fe * 2.6);
            // Vertical midpoint of the margin below the disc.
            ytm = height - ((height - (yc + radius3)) / 2);

            int x2 = (int) (fe * 21.4);
            xtp = x2 - (int) (fe * 2.7);
            ytp = ytm;

            // Target half-size scales with width: 15 px at 540 wide, 30 px at 1080.
            tailleCible = (int) (15.0F * width / 540.0F);

            tailleAD = (int) (radius1 / 5.0F);
            // reset de la position GPS
            PositionGpsAvion = null;
            oldGpsTime = 0;

            distanceMaxDetect = 6;
            // Starting range 6 km; with width 1080 this gives 90 px per km, so 6 km lands on the
            // 540 px outer ring.
            echelle = width / (2 * distanceMaxDetect);

            isInit = true;
            nbreAvionDetect = 0;
            rayonTerrestre = 6371;
            bearingAvionValid = false;
        }


        // couleur vert foncé des lignes d'angle
        paint.setColor(Color.rgb(0, 102, 0));
        int deltaX, deltaY;

        double teta;
        // dessin des lignes d'angle de 10 en 10 ° (vert foncé)
        for (teta = 0; teta < 360; teta = teta + 10) {
            double tetaRad = Math.toRadians(teta);
            deltaX = (int) (radius4 * Math.sin(tetaRad));
            deltaY = (int) (radius4 * Math.cos(tetaRad));
            canvas.drawLine(xc, yc, xc + deltaX, yc - deltaY, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // dessin des lignes d'angle de 30 en 30 ° (vert)
        for (teta = 0; teta < 360; teta = teta + 30) {
            double tetaRad = Math.toRadians(teta);
            deltaX = (int) (radius4 * Math.sin(tetaRad));
            deltaY = (int) (radius4 * Math.cos(tetaRad));
            canvas.drawLine(xc, yc, xc + deltaX, yc - deltaY, paint);
        }

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // Filled disc drawn after the spokes and before the rings, which stay on top of it.
        canvas.drawCircle(xc, yc, radius3, paint);

        // on trace les cercles autour de l'avion
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        // liseré à 1/3 de la distance max
        canvas.drawCircle(xc, yc, radius1, paint);
        // liseré à 2/3 de la distance max
        canvas.drawCircle(xc, yc, radius2, paint);
        // liseré à la distance max
        canvas.drawCircle(xc, yc, radius3, paint);

        paint2.setColor(Color.rgb(0, 102, 0));
        paint2.setStyle(Paint.Style.STROKE);
        // lignes verticale et horizontale
        canvas.drawLine(xc, yc - radius3, xc, yc + radius3, paint2);
        canvas.drawLine(xc - radius3, yc, xc + radius3, yc, paint2);

        // dessin du symbole de localisation
        if (statusPositionGPS == 0)
            paint.setColor(Color.RED);
        else
            paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.FILL);
        // Three bars form the own-aircraft symbol: wings, fuselage and tail.
        mRect = new RectF(xc - (radius1 / 2), yc - 3, xc + (radius1 / 2), yc + 3);
        canvas.drawRect(mRect, paint);
        mRect = new RectF(xc - 3, yc - (radius1 / 3), xc + 3, yc + (radius1 / 2));
        canvas.drawRect(mRect, paint);
        mRect = new RectF(xc - (radius1 / 4), yc - 6 + (radius1 / 2), xc + (radius1 / 4), yc + (radius1 / 2));
        canvas.drawRect(mRect, paint);

        // --développement--
        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Debug text showing the thresholds, options and the first parsed target; modeTest is set
        // false on the first draw.
        if (modeTest) {
            labelPaint.setTextSize(30);
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            text_info = "val seuil distance =" + String.valueOf(valSeuilDistance);
            canvas.drawText(text_info, 5, 150, labelPaint);
            text_info = "val seuil Delta Z =" + String.valueOf(valSeuilDeltaZ);
            canvas.drawText(text_info, 5, 190, labelPaint);
            text_info = "Opt Aff Dir Avion = faux";
            if (optionAffichageDirectionAvion)
                text_info = "Opt Aff Dir Avion = vrai";
            canvas.drawText(text_info, 5, 230, labelPaint);
            text_info = "Opt Aff Ident Avion = faux";
            if (optionAffichageIdentAvion)
                text_info = "Opt Aff Ident Avion = vrai";
            canvas.drawText(text_info, 5, 270, labelPaint);
            // ligne lue et decomposé
            canvas.drawText(text_ligneLue, 5, 310, labelPaint);
        }


        // Rotation by minus the heading makes the display heading-up: with heading 90°, a1 is
        // 270°, sin -1 and cos 0, so a target 1 km east (dx 1, dy 0) gives dx 0, dy 1 and is drawn
        // straight above the centre.
        double a1 = Math.toRadians(360.0 - bearingAvion);
        // One read of the array reference, so a swap by the worker thread during this loop cannot
        // mix two checks.
        int[] alarmes = alarmAvionId;
        for (int i = 0; i < nbreAvionDetect; i++) {
            double dx = dxAvionDetect[i] * Math.cos(a1) + dyAvionDetect[i] * Math.sin(a1);
            double dy = dyAvionDetect[i] * Math.cos(a1) - dxAvionDetect[i] * Math.sin(a1);
            // Screen y grows downward, so the north offset is subtracted from the centre.
            x = xc + (int) (dx * echelle);
            y = yc - (int) (dy * echelle);
            // correction des x et y positifs écran si nord incliné

            double a2 = Math.toRadians(bearingAvionDetect[i] - bearingAvion);
            int x2 = (int) ((tailleCible * 4) * Math.sin(a2));
            int y2 = (int) ((tailleCible * 4) * Math.cos(a2));

            paint.setColor(Color.YELLOW);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            if (optionAffichageDirectionAvion)
                canvas.drawLine(x, y, x + x2, y - y2, paint);

            // The colour comes from the last completed alarm check, not from this frame's
            // positions. A target past the end of that check's list is green.
            if (i >= alarmes.length || alarmes[i] == 0) paint.setColor(Color.GREEN);
            else paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.FILL);
            mRect = new RectF(x - tailleCible, y - tailleCible, x + tailleCible, y + tailleCible);
            canvas.drawRect(mRect, paint);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawRect(mRect, paint);

            labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Label size is four thirds of the target half-size, 20 px at width 540.
            labelPaint.setTextSize((tailleCible * 4) / 3);
            labelPaint.setColor(Color.WHITE);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            text_echelle = labelAvionDetect[i];
            if (optionAffichageIdentAvion)
                canvas.drawText(text_echelle, x + tailleCible + 5, y - tailleCible - 5, labelPaint);
            // ecriture de dz en feet
            int dz = (int) (dzAvionDetect[i] * 3.2809);
            text_echelle = String.valueOf(dz) + " ft";
            if (dz >= 0) text_echelle = "+" + text_echelle;
            canvas.drawText(text_echelle, x + tailleCible + 5, y + tailleCible + 8, labelPaint);
        }

        // dessin des aérodromes environnant uniquement si disponibilité GPS
        if ((statusPositionGPS == 1)) {
            for (int i = 0; i < nbreAdDetect; i = i + 1) {
                // Same heading-up rotation as for the targets.
                double dx = dxAdDetect[i] * Math.cos(a1) + dyAdDetect[i] * Math.sin(a1);
                double dy = dyAdDetect[i] * Math.cos(a1) - dxAdDetect[i] * Math.sin(a1);
                x = xc + (int) (dx * echelle);
                y = yc - (int) (dy * echelle);
                // correction des x et y positifs écran si nord incliné
                paint.setColor(Color.YELLOW);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                canvas.drawCircle(x, y, tailleAD, paint);
                labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                labelPaint.setTextSize((tailleCible * 4) / 3);
                labelPaint.setColor(Color.WHITE);
                labelPaint.setTextAlign(Paint.Align.LEFT);
                text_echelle = labelAdDetect[i];
                canvas.drawText(text_echelle, x + tailleAD + 5, y - tailleAD - 5, labelPaint);

            }
        }
        // --développement--
        // dessin de la vignette de cap
        x = xc;
        // position de la vignette de bearing
        y = (int) ((yc - radius3) * 0.7);

        // The xc / 4 division is on ints; with width 1080 the box half-width is 135 px and
        // half-height about 48 px.
        double deltaBearingX = xc / 4;
        double deltaBearingY = deltaBearingX / 2.8;
        mRect = new RectF(x - (int) (deltaBearingX), y - (int) (deltaBearingY), x + (int) (deltaBearingX), y + (int) (deltaBearingY));
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        // cadre extérieur
        canvas.drawRect(mRect, paint);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(mRect, paint);
        int textDimension = (int) (1.5 * deltaBearingY);
        // Uses the last label paint created in this draw, whatever its earlier settings.
        labelPaint.setTextSize(textDimension);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // The heading is shown only with a valid heading and a GPS fix; otherwise the display is
        // north-up and says so.
        if (bearingAvionValid && statusPositionGPS != 0) {
            labelPaint.setColor(Color.WHITE);
            text_info = (String.valueOf((int) (bearingAvion)) + "°");
        } else {
            labelPaint.setColor(Color.RED);
            text_info = "North";
        }
        canvas.drawText(text_info, x, y + (int) (deltaBearingY / 1.6), labelPaint);
        paint.setStrokeWidth(2);
        paint.setColor(Color.rgb(0, 102, 0));
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // Triangle from the top of the outer ring down to just below the heading box, marking the
        // direction of travel.
        p1 = new Point(xc, (yc - radius3) - 1);
        p2 = new Point(xc - ((int) (deltaBearingX / 3)), (y + (int) deltaBearingY) + 3);
        p3 = new Point(xc + ((int) (deltaBearingX / 3)), (y + (int) deltaBearingY) + 3);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);
        path.lineTo(p1.x, p1.y);
        path.close();
        canvas.drawPath(path, paint);

        //position du bas de l'écran
        y = height - (yc + radius3);
        // hauteur du bandeau inférieur : 2/3 de la marge basse
        y = height - 2 * y / 3;
        Bitmap mBitmap;

        mRect = new RectF(0, y, width, height);


        // The cast maps each range to one image: 1.5 becomes 1 and 0.75 becomes 0, so every
        // reachable range has its banner.
        if ((int) distanceMaxDetect == 24) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecran_bas_24);
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }

        if ((int) distanceMaxDetect == 12) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecran_bas_12);
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }

        if ((int) distanceMaxDetect == 6) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecran_bas_6);
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }

        if ((int) distanceMaxDetect == 3) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecran_bas_3);
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }

        if ((int) distanceMaxDetect == 1) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecran_bas_1p5);
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }

        if ((int) distanceMaxDetect == 0) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecran_bas_0p75);
            canvas.drawBitmap(mBitmap, null, mRect, null);
        }


        // dessin des boutons plus et moins.

        float fe = width / 24.0F;
        // Minus button drawn 2.7 units wide from unit 2.6, between 20% and 75% of the banner
        // height.
        int x1 = (int) (fe * 2.6);
        int x2 = x1 + (int) (fe * 2.7);
        int y1 = y + (int) ((height - y) * 0.8 / 4);
        int y2 = y + (int) ((height - y) * 3.0 / 4);
        mRect = new RectF(x1, y1, x2, y2);
        if (etatBoutonMoins == false) {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_button_moins);
        } else {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_button_moins_on);
        }
        canvas.drawBitmap(mBitmap, null, mRect, null);

        // Plus button ends at unit 21.4, mirroring the minus button.
        x2 = (int) (fe * 21.4);
        x1 = x2 - (int) (fe * 2.7);


        y1 = y + (int) ((height - y) * 0.8 / 4);
        y2 = y + (int) ((height - y) * 3.0 / 4);
        mRect = new RectF(x1, y1, x2, y2);
        if (etatBoutonPlus == false) mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_button_plus);
        else {
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.image_button_plus_on);
        }
        canvas.drawBitmap(mBitmap, null, mRect, null);


// dessin du haut de l'écran
        y = (int) (height * 0.09);

        mRect = new RectF(0, 0, width, y);

        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ecran_haut_xxl);
        canvas.drawBitmap(mBitmap, null, mRect, null);


        y1 = (int) (y * 0.1875);

        x1 = y1;
        // The alarm lamp starts as far from the left as from the top and spans 41.66% of the
        // width.
        x2 = x1 + (int) (0.4166 * width);

        y2 = (int) (y * 0.8125);

        // dessin du témoin d'alarme (clignotant si alarme)

        mRect = new RectF(x1, y1, x2, y2);
        // While the alarm holds, each draw alternates the off and on images, so it blinks only as
        // often as the view is redrawn.
        if (alarmDetect) {
            if (!statusWarning) {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warning_eteint);
                statusWarning = true;
            } else {
                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warning_allume);
                statusWarning = false;
            }
        }

        else {
            statusWarning = false;
           mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.warning_eteint);
        }

        canvas.drawBitmap(mBitmap, null, mRect, null);

        //position x gps
        x1 = (int) (fe * 15.6);
        x2 = (int) (fe * 17.6);
        mRect = new RectF(x1, y1, x2, y2);
        if (statusPositionGPS == 0)
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temoins_gps_allume);
        else
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temoins_gps_vert);
        canvas.drawBitmap(mBitmap, null, mRect, null);

        //position du temoins de l'affichage animation reseau
        x1 = (int) (fe * 18.4);
        x2 = (int) (fe * 20.4);
        mRect = new RectF(x1, y1, x2, y2);
        if (reseauDisponible == 0)
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temoins_reseau_allume);
        else
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temoins_reseau_vert);
        canvas.drawBitmap(mBitmap, null, mRect, null);

        //position du temoins de l'affichage animation serveur
        x1 = (int) (fe * 21.2);
        x2 = (int) (fe * 23.2);
        mRect = new RectF(x1, y1, x2, y2);
        if (serveurDisponible == 0)
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temoins_serveur_allume);
        else
            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.temoins_serveur_vert);
        canvas.drawBitmap(mBitmap, null, mRect, null);


        //*********detection et gestion des alarmes
        if (nbreAvionDetect !=0) {
            // The collision check runs on a separate thread on each draw while aircraft are
            // listed. Its result lands in alarmAvionId and alarmDetect, so the target colours and
            // the warning lamp show the last finished check, picked up on a later draw.
            // The thread works on the list as this draw sees it, as setAvion replaces it meanwhile.
            final int nbreAvionDetect = DrawView.nbreAvionDetect;
            final double[] dxAvionDetect = DrawView.dxAvionDetect, dyAvionDetect = DrawView.dyAvionDetect;
            final double[] dzAvionDetect = DrawView.dzAvionDetect, vitAvionDetect = DrawView.vitAvionDetect;
            final double[] bearingAvionDetect = DrawView.bearingAvionDetect;
            new Thread(new Runnable() {
                public void run() {
                    double[] vxAvionDetect = new double[nbreAvionDetect];
                    double[] vyAvionDetect = new double[nbreAvionDetect];
                    int[] alarmeId = new int[nbreAvionDetect];
                    boolean alarme = false;

                    // East and north components of own velocity: 50 m/s at heading 90° gives vx
                    // 50, vy 0.
                    double vxAvion = vitesseAvion * Math.sin(Math.toRadians(bearingAvion));
                    double vyAvion = vitesseAvion * Math.cos(Math.toRadians(bearingAvion));

                    for (int i = 0; i < nbreAvionDetect; i++) {
                        alarmeId[i] = 0;
                        vxAvionDetect[i] = vitAvionDetect[i] * Math.sin(Math.toRadians(bearingAvionDetect[i]));
                        vyAvionDetect[i] = vitAvionDetect[i] * Math.cos(Math.toRadians(bearingAvionDetect[i]));
                    }
                    // projection des positions sur les 30 prochaines secondes
                    for (int t = 1; t < 31; t = t + 1) {
                        double xAvion = vxAvion * t;
                        double yAvion = vyAvion * t;

                        for (int i = 0; i < nbreAvionDetect; i++) {
                            // Km offsets become metres so they add to the metres covered in t
                            // seconds.
                            double xAvionDetect = 1000 * dxAvionDetect[i] + vxAvionDetect[i] * t;
                            double yAvionDetect = 1000 * dyAvionDetect[i] + vyAvionDetect[i] * t;
                            double distanceFuture = Math.sqrt((xAvionDetect - xAvion) * (xAvionDetect - xAvion) + (yAvionDetect - yAvion) * (yAvionDetect - yAvion));


                            // The height gap is not projected; the same value in feet is used at
                            // every second.
                            long altitudeFuture = (long) (Math.abs(dzAvionDetect[i]) * 3.2809);


                            // Example: own heading 0 at 50 m/s, target 0.5 km north heading 180 at
                            // 50 m/s; the gap is 500 - 100t m, so at t = 3 it is 200 m, below a
                            // 300 m threshold, and with dz 100 m (328 ft) under 500 ft the target
                            // is flagged.
                            if ((distanceFuture < valSeuilDistance) && (altitudeFuture < valSeuilDeltaZ)) {
                                alarmeId[i] = 1;
                                alarme = true;
                            }
                        }
                    }

                    // The colours and the lamp are replaced whole once the check is done, so the
                    // lamp goes out once no target meets both thresholds.
                    alarmAvionId = alarmeId;
                    alarmDetect = alarme;
                }
            }).start();
        }
        else alarmDetect=false;
    }


    /**
     * Returns true to take the whole gesture, which ACTION_UP needs in order to reach this
     * listener.
     */
    public boolean onTouch(View view, MotionEvent event) {
        int xt, yt;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            xt = (int) event.getX();
            yt = (int) event.getY();
            // Fixed 82 by 71 pixel hit box from the corner set on the first draw.
            if ((xt >= xtm) && (xt <= xtm + 82) && (yt >= ytm) && (yt <= ytm + 71)) {
                etatBoutonMoins = true;
                // Redraws so the pressed image appears at once.
                invalidate();
            }
            if ((xt >= xtp) && (xt <= xtp + 82) && (yt >= ytp) && (yt <= ytp + 71)) {
                etatBoutonPlus = true;
                invalidate();
            }
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            xt = (int) event.getX();
            yt = (int) event.getY();

            if ((xt >= xtm) && (xt <= xtm + 82) && (yt >= ytm) && (yt <= ytm + 71)) {
                etatBoutonMoins = false;

                // Fetched on first use and kept for later clicks.
                if (mAudioManager == null) {
                    mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                }
                mAudioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);

                // Halving stops once the range is 1 or less: 6, 3, 1.5, 0.75; with width 1080 and
                // range 3 the scale is 180 px per km.
                if (distanceMaxDetect > 1) {
                    distanceMaxDetect = distanceMaxDetect / 2;
                    echelle = width / (2 * distanceMaxDetect);
                }
                invalidate();
            }
            if ((xt >= xtp) && (xt <= xtp + 82) && (yt >= ytp) && (yt <= ytp + 71)) {
                etatBoutonPlus = false;
                // Doubling stops at 24: 0.75, 1.5, 3, 6, 12, 24.
                if (distanceMaxDetect < 24) {
                    distanceMaxDetect = distanceMaxDetect * 2;
                    echelle = width / (2 * distanceMaxDetect);
                }
                invalidate();
            }
        }
        return (true);
    }

    public void setXY(int newX, int newY) {
        this.x = newX;
        this.y = newY;
    }

    /**
     * Thresholds read by the next collision check: distance in metres, height gap in feet.
     */
    public void setParam(long seuilDistance, long seuilDeltaZ, boolean optionDirectionAvion, boolean optionIdentAvion) {
        this.valSeuilDistance = seuilDistance;
        this.valSeuilDeltaZ = seuilDeltaZ;
        this.optionAffichageDirectionAvion = optionDirectionAvion;
        this.optionAffichageIdentAvion = optionIdentAvion;
    }


    /**
     * Only the 0/1 flag changes the network lamp on the next draw.
     */
    public void setDispoReseau(boolean dispoReseau) {
        if (dispoReseau) {
            text_dispoReseau = "reseau disponible";
            reseauDisponible = 1;
        } else {
            text_dispoReseau = "reseau non disponible";
            reseauDisponible = 0;
        }
    }

    public void setDispoServeur(boolean dispoServeur) {
        if (dispoServeur) {
            serveurDisponible = 1;
        } else {
            serveurDisponible = 0;
        }
    }


    /**
     * Expects a JSON array of objects whose "ident", "deltax", "deltay", "deltaz", "vitesse" and
     * "bearing" are strings, the numbers parsed with Double.valueOf.
     */
    public void setAvion(String ligneLue) {
        // The count is reset first, so a null line or a JSON error, on the array or on one
        // aircraft, leaves no aircraft listed.
        nbreAvionDetect = 0;
        try {

            if (ligneLue != null) {

                JSONArray jArray = new JSONArray(ligneLue);
                // The count is set from the array length before the new arrays are filled.
                nbreAvionDetect = jArray.length();
                labelAvionDetect = new String[nbreAvionDetect];
                dxAvionDetect = new double[nbreAvionDetect];
                dyAvionDetect = new double[nbreAvionDetect];
                dzAvionDetect = new double[nbreAvionDetect];
                vitAvionDetect = new double[nbreAvionDetect];
                bearingAvionDetect = new double[nbreAvionDetect];

                for (int i = 0; i < nbreAvionDetect; i++) {
                    labelAvionDetect[i] = jArray.getJSONObject(i).getString("ident");
                    dxAvionDetect[i] = Double.valueOf(jArray.getJSONObject(i).getString("deltax"));
                    dyAvionDetect[i] = Double.valueOf(jArray.getJSONObject(i).getString("deltay"));
                    dzAvionDetect[i] = Double.valueOf(jArray.getJSONObject(i).getString("deltaz"));
                    vitAvionDetect[i] = Double.valueOf(jArray.getJSONObject(i).getString("vitesse"));
                    bearingAvionDetect[i] = Double.valueOf(jArray.getJSONObject(i).getString("bearing"));
                }
                // First target's ident and height gap, shown only in test mode.
                if (nbreAvionDetect > 0)
                    text_ligneLue = "avions : " + labelAvionDetect[0] + " Dz = " + String.valueOf(dzAvionDetect[0]);

            }
        } catch (JSONException je) {
            nbreAvionDetect = 0;
            je.printStackTrace();
        }
    }

    /**
     * Each call starts from "no fix" and accepts the location only when its time, in whole
     * seconds, differs from the last accepted one; a null or same-second location turns the GPS
     * status red until a newer fix comes.
     */
    public void setPositionGPS(Location newPositionGPS) {

        text_Lat = "Latitude  : waiting for position";
        text_Lon = "Longitude : waiting for position";
        statusPositionGPS = 0;
        if (newPositionGPS != null) {
            // Location time is in milliseconds; dividing by 1000 compares whole seconds.
            newGpsTime = newPositionGPS.getTime() / 1000;
            if (oldGpsTime != newGpsTime) {
                statusPositionGPS = 1;
                text_Lat = "Latitude  : " + newPositionGPS.getLatitude();
                text_Lon = "Longitude : " + newPositionGPS.getLongitude();
                latitudeAvion = newPositionGPS.getLatitude();
                longitudeAvion = newPositionGPS.getLongitude();
                bearingAvion = newPositionGPS.getBearing();
                vitesseAvion = newPositionGPS.getSpeed();
                bearingAvionValid= true;
                // Below 0.5 m/s the GPS heading is not used: heading 0 keeps the rotation at
                // identity and the box shows "North".
                if (vitesseAvion < 0.5) {
                    bearingAvion = 0;
                    bearingAvionValid= false;
                }
                text_Time = "Tps UTC : " + String.valueOf(newGpsTime);
                this.PositionGpsAvion = newPositionGPS;
                oldGpsTime = newGpsTime;
            }
        }
    }


    /**
     * A non-null line replaces the list; a null line keeps the stored coordinates and only
     * recomputes the offsets.
     */
    public void setAerodromes(String ligneLueAD) {
        double dlatAvion;
        double dlonAvion;

        if (ligneLueAD != null) {
            try {

                JSONArray jArray = new JSONArray(ligneLueAD);
                nbreAdDetect = jArray.length();
                labelAdDetect = new String[nbreAdDetect];
                dxAdDetect = new double[nbreAdDetect];
                dyAdDetect = new double[nbreAdDetect];
                latAdDetect = new double[nbreAdDetect];
                lonAdDetect = new double[nbreAdDetect];
                for (int i = 0; i < nbreAdDetect; i++) {
                    labelAdDetect[i] = jArray.getJSONObject(i).getString("identAD");
                    latAdDetect[i] = Double.valueOf(jArray.getJSONObject(i).getString("latAD"));
                    lonAdDetect[i] = Double.valueOf(jArray.getJSONObject(i).getString("lonAD"));
                }
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }

        // calcul des distances aux aérodromes (en km)
        if (statusPositionGPS == 1) {
            dlatAvion = latitudeAvion;
            dlonAvion = longitudeAvion;
            for (int i = 0; i < nbreAdDetect; i++) {
                dlat = latAdDetect[i] - dlatAvion;
                dlon = lonAdDetect[i] - dlonAvion;
                // Longitude degrees shrink with the cosine of own latitude.
                dxAdDetect[i] = rayonTerrestre * Math.cos(Math.toRadians(dlatAvion)) * Math.toRadians(dlon);
                dyAdDetect[i] = rayonTerrestre * Math.toRadians(dlat);
            }
        } else
            return;
    }

}
