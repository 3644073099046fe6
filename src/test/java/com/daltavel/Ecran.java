package com.daltavel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Toile des tests (graphicsMode NATIVE) : dessine dans une image et retient ce que DrawView y trace.
class Ecran extends Canvas {
    private static final Map<String, Bitmap> DESSINS = new LinkedHashMap<>();
    final Bitmap image;
    final List<String> textes = new ArrayList<>();
    /** les drawables dessinés, par leur nom */
    final List<String> images = new ArrayList<>();
    /** les cibles (carrés pleins) et leur couleur */
    final List<RectF> cibles = new ArrayList<>();
    final List<Integer> couleursCibles = new ArrayList<>();
    /** les cercles jaunes des aérodromes */
    final List<PointF> cercles = new ArrayList<>();
    int lignesJaunes;

    private Ecran(Bitmap image) {
        super(image);
        this.image = image;
    }

    /** Dessine la vue à sa taille, ou en 1080 x 1920 si elle n'est pas à l'écran. */
    static Ecran de(View vue) {
        Ecran ecran = new Ecran(Bitmap.createBitmap(vue.getWidth() > 0 ? vue.getWidth() : 1080,
                vue.getHeight() > 0 ? vue.getHeight() : 1920, Bitmap.Config.ARGB_8888));
        if (DESSINS.isEmpty())
            for (Field f : R.drawable.class.getFields())
                try {
                    DESSINS.put(f.getName(), BitmapFactory.decodeResource(vue.getResources(), f.getInt(null)));
                } catch (IllegalAccessException | Resources.NotFoundException e) {
                    throw new AssertionError(e);
                }
        vue.draw(ecran);
        return ecran;
    }

    @Override
    public void drawText(String texte, float x, float y, Paint paint) {
        textes.add(texte);
        super.drawText(texte, x, y, paint);
    }

    @Override
    public void drawBitmap(Bitmap bitmap, Rect source, RectF cadre, Paint paint) {
        DESSINS.forEach((nom, dessin) -> {
            if (dessin.sameAs(bitmap))
                images.add(nom);
        });
        super.drawBitmap(bitmap, source, cadre, paint);
    }

    @Override
    public void drawRect(RectF rect, Paint paint) {
        if (paint.getStyle() == Paint.Style.FILL && rect.width() == rect.height()) {
            cibles.add(new RectF(rect));
            couleursCibles.add(paint.getColor());
        }
        super.drawRect(rect, paint);
    }

    @Override
    public void drawCircle(float x, float y, float rayon, Paint paint) {
        if (paint.getColor() == Color.YELLOW)
            cercles.add(new PointF(x, y));
        super.drawCircle(x, y, rayon, paint);
    }

    @Override
    public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
        if (paint.getColor() == Color.YELLOW)
            lignesJaunes++;
        super.drawLine(x1, y1, x2, y2, paint);
    }
}
