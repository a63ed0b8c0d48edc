package com.elrilix.endelpbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Uygulamanın başlatılması (test değildir; README'deki başlatma komutu çalıştırır): sunucu taklidini
 * başlatır, manifestin başlatıcı ekranını açar, açılan ekranları ve gösterdiklerini yazar, resimlerini
 * target/ altına kaydeder.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UygulamaBaslat extends SunucuTesti {
    @Test
    public void baslat() throws Exception {
        System.out.println("Sunucu: " + uygulamasabitleri.baseURL);
        Intent baslat = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity giris = Robolectric.buildActivity(GirisActivity.class, baslat).setup().get();
        goster(giris);
        Intent ustteki = shadowOf(giris).getNextStartedActivity();
        if (ustteki != null) {
            goster(Robolectric.buildActivity(AppinfoActivity.class, ustteki).setup().get());
        }
    }

    private static void goster(Activity a) throws Exception {
        String ad = a.getClass().getSimpleName();
        System.out.println("Açılan ekran: " + ad);
        View kok = a.getWindow().getDecorView();
        yaz(kok);
        Bitmap resim = Bitmap.createBitmap(kok.getWidth(), kok.getHeight(), Bitmap.Config.ARGB_8888);
        kok.draw(new Canvas(resim));
        try (FileOutputStream o = new FileOutputStream("target/" + ad + ".png")) {
            resim.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("  resmi: target/" + ad + ".png");
    }

    private static void yaz(View v) {
        if (v instanceof TextView && v.isShown()) {
            TextView t = (TextView) v;
            System.out.println("  " + v.getClass().getSimpleName() + ": " + (t.getText().length() > 0 || t.getHint() == null ? t.getText() : "(" + t.getHint() + ")"));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) yaz(((ViewGroup) v).getChildAt(i));
        }
    }
}
