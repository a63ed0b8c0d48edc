package com.elrilix.endelpbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ListeTest extends SunucuTesti {
    /** Listeyi son satırına kaydırır; ekranın kaydırma dinleyicisi sonraki sayfayı ister. */
    static void sonaKaydir(Activity a) {
        ListView lv = liste(a);
        lv.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        lv.setSelection(lv.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void bildirimlerSayfaSayfaAramaVeMetinRozetSifirlanir() throws Exception {
        girisYap("1001", "1234");
        RuntimeEnvironment.getApplication().getSharedPreferences("endel_pbs", 0).edit().putString("FBCOUNT", "3").commit();
        BildirimActivity b = Robolectric.buildActivity(BildirimActivity.class).setup().get();
        assertEquals("0", RuntimeEnvironment.getApplication().getSharedPreferences("endel_pbs", 0).getString("FBCOUNT", ""));
        satirBekle(b, 20);
        assertEquals("2026-12-01", satir(b, 0, R.id.fzaman).getText().toString());
        sonaKaydir(b);
        bekle(() -> liste(b).getAdapter().getCount() >= 23);
        assertEquals("2026-12-23", satir(b, 22, R.id.fzaman).getText().toString());

        yaz(b, R.id.qrcode, "yangın tatbikatı");
        b.findViewById(R.id.btn_fresh).performClick();
        satirBekle(b, 1);
        String ileti = satir(b, 0, R.id.fmesaj).getText().toString();
        assertTrue(ileti.contains("yangın tatbikatı"));
        satiraDokun(b, 0);
        assertEquals(ileti, diyalogMetni());
    }

    @Test
    public void anketlerAramaVeDokununcaTarayicidaAcilir() throws Exception {
        girisYap("1001", "1234");
        AnketActivity a = Robolectric.buildActivity(AnketActivity.class).setup().get();
        satirBekle(a, 2);
        assertEquals("Yemekhane memnuniyet anketi", satir(a, 0, R.id.fmesaj).getText().toString());
        yaz(a, R.id.qrcode, "servis");
        a.findViewById(R.id.btn_fresh).performClick();
        satirBekle(a, 1);
        satiraDokun(a, 0);
        Intent tarayici = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tarayici.getAction());
        assertEquals("2", tarayici.getData().getQueryParameter("uid"));
    }

    @Test
    public void genelListeBaslikKomutAramaVeSecilenMetniDondurur() throws Exception {
        girisYap("1002", "4321");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), GenelListeActivity.class)
                .putExtra("BASLIK", "Öneri Türleri").putExtra("KOMUT", "js_oneritur");
        GenelListeActivity g = Robolectric.buildActivity(GenelListeActivity.class, i).setup().get();
        assertEquals("Öneri Türleri", ((Toolbar) g.findViewById(R.id.toolbar)).getTitle().toString());
        satirBekle(g, 3);
        yaz(g, R.id.txt_ara, "ÇEVRE");
        g.findViewById(R.id.btn_bul).performClick();
        satirBekle(g, 1);
        satiraDokun(g, 0);
        assertTrue(g.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
        assertEquals("Çevre", shadowOf(g).getResultIntent().getDataString());
    }
}
