package com.elrilix.endelpbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.client.android.Intents;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Her testte stubs/ altındaki sunucu taklidini yeni veriyle başlatır; ekran sürme yardımcıları. */
@RunWith(RobolectricTestRunner.class)
public abstract class SunucuTesti {
    private Process sunucu;

    @Before
    public void sunucuyuBaslat() throws Exception {
        sunucu = new ProcessBuilder("java", "stubs/PbsSunucu.java", "0", "stubs/pbs_veri.txt")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String satir = new BufferedReader(new InputStreamReader(sunucu.getInputStream())).readLine();
        uygulamasabitleri.baseURL = satir.substring(satir.indexOf("http://"));
    }

    @After
    public void sunucuyuDurdur() {
        sunucu.destroy();
    }

    /** Ana iş parçacığını sürerek koşul sağlanana dek bekler. */
    static void bekle(Callable<Boolean> kosul) throws Exception {
        long son = System.currentTimeMillis() + 10000;
        while (!kosul.call()) {
            assertTrue("zaman aşımı", System.currentTimeMillis() < son);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    /** Giriş ekranından kullanıcı olarak girer; oturum bilgileri tercihlerde kalır. */
    static String girisYap(String kod, String sifre) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("endel_pbs", 0).edit().putString("ONAY", "YES").commit();
        final GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        yaz(giris, R.id.Per_Sicil, kod);
        yaz(giris, R.id.Per_Pass, sifre);
        giris.findViewById(R.id.btn_giris).performClick();
        final Intent[] sonraki = new Intent[1];
        bekle(() -> (sonraki[0] = shadowOf(giris).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), sonraki[0].getComponent().getClassName());
        return sonraki[0].getStringExtra("UID");
    }

    static void yaz(Activity a, int id, String metin) {
        ((EditText) a.findViewById(id)).setText(metin);
    }

    static String metin(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static ListView liste(Activity a) {
        return (ListView) a.findViewById(R.id.Liste1);
    }

    /** Listenin satırını ekranın kendi adaptörüyle çizer ve içindeki metni verir. */
    static View satir(Activity a, int sira) {
        ListView lv = liste(a);
        return lv.getAdapter().getView(sira, null, lv);
    }

    static TextView satir(Activity a, int sira, int id) {
        return (TextView) satir(a, sira).findViewById(id);
    }

    static void satiraDokun(Activity a, int sira) {
        liste(a).performItemClick(null, sira, sira);
    }

    static void satirBekle(final Activity a, final int adet) throws Exception {
        bekle(() -> liste(a).getAdapter().getCount() == adet);
    }

    static AlertDialog diyalog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("diyalog yok", d);
        return (AlertDialog) d;
    }

    static String diyalogMetni() {
        return ((TextView) diyalog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Son diyaloğun düğmesine basar (Evet/Hayır/Tamam). */
    static void diyalogDugmesi(int hangisi) {
        diyalog().getButton(hangisi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void diyalogBekle(final String ileti) throws Exception {
        bekle(() -> ShadowDialog.getLatestDialog() != null && diyalogMetni().equals(ileti));
    }

    /** Ekranın başlattığı QR taramasına kameranın yerine cevap verir. */
    static void tara(Activity a, String icerik) {
        Intent tarama = shadowOf(a).getNextStartedActivity();
        assertEquals(barkod_oku.class.getName(), tarama.getComponent().getClassName());
        shadowOf(a).receiveResult(tarama, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, icerik));
    }

    /** Seçici ekranın bıraktığı sonucu, onu açan ekrana verir. */
    static void sonucuVer(Activity cagiran, Intent acilis, Activity secici) {
        assertTrue(secici.isFinishing());
        shadowOf(cagiran).receiveResult(acilis, shadowOf(secici).getResultCode(), shadowOf(secici).getResultIntent());
    }
}
