package com.elrilix.endelpbs;

import static com.elrilix.endelpbs.SunucuTesti.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.widget.Toolbar;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ekranların dayandığı kurallar; sunucu, istekleri kaydeden ve testin verdiği cevabı dönen yerel bir sunucudur. */
@RunWith(RobolectricTestRunner.class)
public class KuralTest {
    private HttpServer yerel;
    private final List<String> istekler = Collections.synchronizedList(new ArrayList<>());
    private Function<String, String> cevap;

    @Before
    public void baslat() throws Exception {
        yerel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        yerel.createContext("/", t -> {
            String sorgu = t.getRequestURI().getRawQuery();
            istekler.add(sorgu);
            byte[] govde = cevap.apply(sorgu).getBytes(StandardCharsets.UTF_8);
            t.sendResponseHeaders(200, govde.length);
            try (OutputStream o = t.getResponseBody()) {
                o.write(govde);
            }
        });
        yerel.start();
        uygulamasabitleri.baseURL = "http://127.0.0.1:" + yerel.getAddress().getPort() + "/";
        RuntimeEnvironment.getApplication().getSharedPreferences("endel_pbs", 0).edit()
                .putString("UID", "123456789012345678901234567890123456").putString("ONAY", "YES").commit();
    }

    @After
    public void durdur() {
        yerel.stop(0);
    }

    private static String sayfa(int adet, int toplam, String satir) {
        StringBuilder s = new StringBuilder("{\"Ana\":[");
        for (int i = 0; i < adet; i++) s.append(i > 0 ? "," : "").append(satir.replace("#", "" + i));
        return s.append("],\"sayfa\":[{\"ADET\":\"").append(toplam).append("\"}]}").toString();
    }

    private List<String> sayfalar() {
        List<String> s = new ArrayList<>();
        synchronized (istekler) {
            for (String i : istekler) s.add(i.replaceAll(".*sayfa=(\\d+).*", "$1"));
        }
        return s;
    }

    @Test
    public void sayfalamaSonSayfayiAsmazSatirGelmedikceIlerlemezYenilemeBastanBaslar() throws Exception {
        // İkinci sayfa bir kez boş gelir; sonra yalnız bir kez 5 satır verir (kaydırma aynı sayfayı yineleyebilir).
        final AtomicInteger ikinciSayfa = new AtomicInteger(0);
        cevap = q -> {
            String bildirim = "{\"a_id\":\"#\",\"mtarih\":\"2026-12-01\",\"a_mesaj\":\"m#\"}";
            return sayfa(q.contains("sayfa=0") ? 20 : q.contains("sayfa=1") && ikinciSayfa.getAndSet(0) == 1 ? 5 : 0, 25, bildirim);
        };
        BildirimActivity b = Robolectric.buildActivity(BildirimActivity.class).setup().get();
        satirBekle(b, 20);
        ListeTest.sonaKaydir(b);
        bekle(() -> sayfalar().contains("1"));
        ListeTest.sonaKaydir(b);
        ikinciSayfa.set(1);
        ListeTest.sonaKaydir(b);
        satirBekle(b, 25);
        ListeTest.sonaKaydir(b);
        assertEquals(25, liste(b).getAdapter().getCount());
        assertFalse(sayfalar().contains("2"));
        assertEquals("0", sayfalar().get(0));

        istekler.clear();
        b.findViewById(R.id.btn_fresh).performClick();
        satirBekle(b, 20);
        assertEquals(List.of("0"), sayfalar());
    }

    @Test
    public void oneriDurumRenkleriDigerDurumlarVeBilinmeyen() throws Exception {
        StringBuilder satirlar = new StringBuilder();
        for (String durum : new String[]{"9", "4", "5", "6"}) {
            satirlar.append(satirlar.length() > 0 ? "," : "").append("{\"a_id\":\"1\",\"a_tarih\":\"2026-12-01 10:00:00\",\"a_tur\":\"t\",")
                    .append("\"a_durum_id\":\"").append(durum).append("\",\"a_durum\":\"d\",\"a_oneri\":\"o\",\"a_ort_puan\":\"0\",\"a_red_neden\":\"\"}");
        }
        cevap = q -> "{\"Ana\":[" + satirlar + "],\"sayfa\":[{\"ADET\":\"4\"}]}";
        Oneri_istek o = Robolectric.buildActivity(Oneri_istek.class).setup().get();
        satirBekle(o, 4);
        int[] beklenen = {0xFFFFECB3, 0xFFC8E6C9, 0xFFFFCDD2, 0xFFC8E6C9};
        for (int i = 0; i < 4; i++) {
            assertEquals(beklenen[i], ((ColorDrawable) satir(o, i).findViewById(R.id.baslikrenk).getBackground()).getColor());
        }
    }

    @Test
    public void yazilanAramaBosluklarVeTurkceHarflerUtf8KodlanirEkYoksaVarsayilanBaslik() throws Exception {
        cevap = q -> sayfa(0, 0, "");
        Activity g = Robolectric.buildActivity(GenelListeActivity.class).setup().get();
        assertEquals("Genel Liste", ((Toolbar) g.findViewById(R.id.toolbar)).getTitle().toString());
        bekle(() -> istekler.size() == 1);
        assertTrue(istekler.get(0).startsWith("cmd=&sayfa=0"));
        yaz(g, R.id.txt_ara, "yangın tatbikatı Ç");
        g.findViewById(R.id.btn_bul).performClick();
        bekle(() -> istekler.size() == 2);
        assertTrue(istekler.get(1), istekler.get(1).contains("&ara=yang%C4%B1n%20tatbikat%C4%B1%20%C3%87&"));
    }

    @Test
    public void bozukVeyaEksikCevapGirisiReddederBasarisizIstekHataIletisiGosterir() throws Exception {
        String[] cevaplar = {"<html>bakım</html>", "{\"sayfa\":[]}", "{\"Ana\":[{\"a_adi\":\"x\"}]}"};
        for (final String c : cevaplar) {
            cevap = q -> c;
            GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
            yaz(giris, R.id.Per_Sicil, "1001");
            yaz(giris, R.id.Per_Pass, "1234");
            giris.findViewById(R.id.btn_giris).performClick();
            diyalogBekle("Kullanıcı Kodu ve/veya şifre hatalı");
            assertNull(shadowOf(giris).getNextStartedActivity());
        }
        yerel.stop(0);
        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        yaz(giris, R.id.Per_Sicil, "1001");
        yaz(giris, R.id.Per_Pass, "1234");
        giris.findViewById(R.id.btn_giris).performClick();
        bekle(() -> diyalogMetni().contains("Connection refused"));
        assertNull(shadowOf(giris).getNextStartedActivity());
    }
}
