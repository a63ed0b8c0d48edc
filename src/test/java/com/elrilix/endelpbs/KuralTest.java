/*
 * Checks the rules that the screens rely on, against a local JDK HTTP server that records every
 * raw query and answers with whatever cevap returns for it. Requests are counted as they arrive
 * and as they are answered, and cevaplarIslensin waits for both counts to meet before it drains
 * the main looper, so assertions see every callback. The tut flag holds back page-1 replies on the
 * server's single handler thread, which lets a test put paging, refreshes and searches in a fixed
 * order. It covers page limits, stale replies after a refresh, percent-encoding of typed text,
 * status colours, and the handling of bad bodies and a refused connection. The SunucuTesti helpers
 * are imported statically rather than inherited.
 */
package com.elrilix.endelpbs;

import static com.elrilix.endelpbs.SunucuTesti.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.PicassoProvider;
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
import org.robolectric.annotation.Config;

/** Ekranların dayandığı kurallar; sunucu, istekleri kaydeden ve testin verdiği cevabı dönen yerel bir sunucudur. */
@RunWith(RobolectricTestRunner.class)
public class KuralTest {
    /**
     * Bound anew before each test and stopped after it.
     */
    private HttpServer yerel;
    /**
     * Synchronized because the server thread appends while the test thread reads; iteration still
     * has to lock the list, as sayfalar does.
     */
    private final List<String> istekler = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a raw query to the response body; each test sets it before building the screen that
     * sends requests.
     */
    private Function<String, String> cevap;
    /** true iken sayfa=1 isteklerinin cevabı bekletilir (sunucu tek iş parçacığıyla sırayla cevaplar). */
    private volatile boolean tut;
    /**
     * Raised only after a body is fully written, so it trails istekler while a reply is held or
     * being sent.
     */
    private final AtomicInteger cevaplanan = new AtomicInteger();

    @Before
    public void baslat() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below.
        yerel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        yerel.createContext("/", t -> {
            String sorgu = t.getRequestURI().getRawQuery();
            istekler.add(sorgu);
            // Only page-1 requests are held, polling every 10 ms; requests that arrive meanwhile
            // queue behind this handler.
            while (tut && sorgu.contains("sayfa=1")) {
                try { Thread.sleep(10); } catch (InterruptedException e) { break; }
            }
            byte[] govde = cevap.apply(sorgu).getBytes(StandardCharsets.UTF_8);
            t.sendResponseHeaders(200, govde.length);
            try (OutputStream o = t.getResponseBody()) {
                o.write(govde);
            }
            cevaplanan.incrementAndGet();
        });
        yerel.start();
        // Points every app request at this server.
        uygulamasabitleri.baseURL = "http://127.0.0.1:" + yerel.getAddress().getPort() + "/";
        // A 36-character UID and ONAY=YES are stored so no screen starts the app-info redirect.
        RuntimeEnvironment.getApplication().getSharedPreferences("endel_pbs", 0).edit()
                .putString("UID", "123456789012345678901234567890123456").putString("ONAY", "YES").commit();
    }

    @After
    public void durdur() {
        // Clearing tut first lets a held handler leave its loop before the server stops.
        tut = false;
        yerel.stop(0);
    }

    /**
     * Builds one page: sayfa(2, 25, "{\"a_id\":\"#\"}") gives
     * {"Ana":[{"a_id":"0"},{"a_id":"1"}],"sayfa":[{"ADET":"25"}]}, with ADET as a string total.
     */
    private static String sayfa(int adet, int toplam, String satir) {
        StringBuilder s = new StringBuilder("{\"Ana\":[");
        for (int i = 0; i < adet; i++) s.append(i > 0 ? "," : "").append(satir.replace("#", "" + i));
        return s.append("],\"sayfa\":[{\"ADET\":\"").append(toplam).append("\"}]}").toString();
    }

    private List<String> sayfalar() {
        List<String> s = new ArrayList<>();
        synchronized (istekler) {
            // Keeps only the page number of each query; a query without sayfa= matches nothing and
            // stays whole.
            for (String i : istekler) s.add(i.replaceAll(".*sayfa=(\\d+).*", "$1"));
        }
        return s;
    }

    /**
     * Page 0 brings 20 of 25 rows; page 1 is empty until ikinciSayfa is set, then brings the last
     * 5 once. An empty page must not move the index on, 25 rows must stop paging, and a refresh
     * must start again from page 0.
     */
    @Test
    public void sayfalamaSonSayfayiAsmazSatirGelmedikceIlerlemezYenilemeBastanBaslar() throws Exception {
        // İkinci sayfa bir kez boş gelir; sonra yalnız bir kez 5 satır verir.
        final AtomicInteger ikinciSayfa = new AtomicInteger(0);
        cevap = q -> {
            String bildirim = "{\"a_id\":\"#\",\"mtarih\":\"2026-12-01\",\"a_mesaj\":\"m#\"}";
            // getAndSet runs only for page-1 queries because of &&, and it clears the flag, so
            // exactly one page-1 reply has 5 rows.
            return sayfa(q.contains("sayfa=0") ? 20 : q.contains("sayfa=1") && ikinciSayfa.getAndSet(0) == 1 ? 5 : 0, 25, bildirim);
        };
        BildirimActivity b = Robolectric.buildActivity(BildirimActivity.class).setup().get();
        satirBekle(b, 20);
        ListeTest.sonaKaydir(b);
        bekle(() -> sayfalar().contains("1"));
        ListeTest.sonaKaydir(b);
        // The next scroll to the end asks for page 1 again and this time gets the 5 rows.
        ikinciSayfa.set(1);
        ListeTest.sonaKaydir(b);
        satirBekle(b, 25);
        ListeTest.sonaKaydir(b);
        assertEquals(25, liste(b).getAdapter().getCount());
        // Page 2 is never requested: the empty reply did not advance the page, and at 25 of 25
        // paging stops.
        assertFalse(sayfalar().contains("2"));
        assertEquals("0", sayfalar().get(0));

        istekler.clear();
        b.findViewById(R.id.btn_fresh).performClick();
        satirBekle(b, 20);
        // After refresh only page 0 is asked for.
        assertEquals(List.of("0"), sayfalar());
    }

    /** Gelen her isteğin cevabı ekranın ana iş parçacığında işlenene dek bekler. */
    private void cevaplarIslensin() throws Exception {
        // Every recorded request has been answered at least on the server side.
        bekle(() -> !istekler.isEmpty() && cevaplanan.get() == istekler.size());
        // Gives the app's request thread time to read the body and post its callback.
        Thread.sleep(200);
        // Runs the callbacks waiting on the main looper so their effect shows in the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Listeyi, yeni çizim beklemeden parmakla önceki satırlara doğru sürükler. */
    private static void surukle(View v) {
        // All events share one timestamp, so no fling speed is implied.
        long t = SystemClock.uptimeMillis();
        // Moves the finger down at x = 10 from y 50 to 250, which scrolls the list toward earlier
        // rows.
        for (int[] h : new int[][]{{MotionEvent.ACTION_DOWN, 50}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 250}}) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, h[0], 10, h[1], 0));
        }
    }

    /**
     * Each screen gets two passes: a reply with no rows and no page data must leave an empty list,
     * then a page-1 reply held while the user scrolls, searches and drags must not be requested
     * twice, and after a refresh it must be dropped.
     */
    @Test
    @Config(qualifiers = "h640dp") // Konum3'ün listesi, bir satırı tümüyle gösterecek kadar uzun olsun
    public void listeSayfaCevabiBeklenirkenYinelenmezYenilemedeEskiCevapAtilirAramaKodlanirSayfaBilgisizCevaptaCokmez() throws Exception {
        // Registers Picasso's provider so screens that use Picasso can get its instance under
        // Robolectric.
        Robolectric.setupContentProvider(PicassoProvider.class);
        String satir = "{\"a_id\":\"#\",\"mtarih\":\"t\",\"a_mesaj\":\"m\",\"a_adi\":\"a\",\"a_kod\":\"k\",\"a_tc_no\":\"1\",\"ana_konum\":\"A\","
                + "\"a_tar\":\"t\",\"a_per\":\"p\",\"a_tarih\":\"2026-12-01 10:00:00\",\"a_tur\":\"t\",\"a_durum_id\":\"1\",\"a_durum\":\"d\","
                + "\"a_oneri\":\"o\",\"a_ort_puan\":\"0\",\"a_red_neden\":\"\",\"a_dosya_adi\":\"f\"}";
        // ekran, yenileme/arama düğmesi, arama alanı (Oneri_Form'da yok)
        Object[][] ekranlar = {{BildirimActivity.class, R.id.btn_fresh, R.id.qrcode}, {AnketActivity.class, R.id.btn_fresh, R.id.qrcode},
                {GenelListeActivity.class, R.id.btn_bul, R.id.txt_ara}, {KonumBulActivity.class, R.id.btn_qr, R.id.qrcode},
                {PersonelbulActivity.class, R.id.btn_qr, R.id.qrcode}, {Oneri_istek.class, R.id.btn_fresh, R.id.qrcode},
                {KonumKontrolActivity.class, R.id.btn_fresh, R.id.qrcode}, {Konum3Activity.class, R.id.btn_fresh, R.id.anakonum},
                {Oneri_Form.class, 0, 0}};
        // Each entry gives the screen class, its refresh or search button and its search field; 0
        // means the screen has neither.
        for (Object[] e : ekranlar) {
            @SuppressWarnings("unchecked") Class<? extends Activity> sinif = (Class<? extends Activity>) e[0];
            String ad = sinif.getSimpleName();
            int dugme = (Integer) e[1];
            istekler.clear();
            cevaplanan.set(0);
            // A body with only a message, no Ana rows and no sayfa data.
            cevap = q -> "{\"mesaj\":\"Oturum bulunamadı\"}";
            Activity hatali = Robolectric.buildActivity(sinif).setup().get();
            cevaplarIslensin();
            assertEquals(ad, 0, liste(hatali).getAdapter().getCount());

            istekler.clear();
            cevaplanan.set(0);
            // A total of 1005 keeps paging open, so only the held reply limits requests.
            cevap = q -> sayfa(q.contains("sayfa=0") ? 20 : q.contains("sayfa=1") ? 5 : 0, 1005, satir);
            Activity a = Robolectric.buildActivity(sinif).setup().get();
            satirBekle(a, 20);
            // From here page-1 replies wait, and because the server has one thread, any later
            // request waits behind them.
            tut = true;
            ListeTest.sonaKaydir(a);
            bekle(() -> sayfalar().contains("1"));
            // A second scroll while page 1 is pending must not send page 1 again.
            ListeTest.sonaKaydir(a);
            if (dugme != 0) {
                // The & in the search text checks that the value is encoded.
                yaz(a, (Integer) e[2], "a&b");
                a.findViewById(dugme).performClick();
                // A drag toward earlier rows while the reply is held must not trigger another page
                // request either.
                surukle(liste(a));
            }
            // Releases the held reply; with a refresh pending, the stale page-1 answer is served
            // before the new page 0.
            tut = false;
            cevaplarIslensin();
            assertEquals(ad, 1, Collections.frequency(sayfalar(), "1"));
            // 20 means the stale 5 rows were dropped after the refresh; a screen without a button
            // keeps page 0 plus page 1, 25 rows.
            assertEquals(ad, dugme != 0 ? 20 : 25, liste(a).getAdapter().getCount());
            // The search parameter sits between others, with & inside the value sent as %26.
            if (dugme != 0) assertTrue(ad, String.join(" ", istekler).contains("&ara=a%26b&"));
        }
    }

    @Test
    public void girisParolasiVeOneriMetniKodlanarakGider() throws Exception {
        cevap = q -> sayfa(0, 0, "");
        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        yaz(giris, R.id.Per_Sicil, "1001");
        // & and + in the password check that it is encoded.
        yaz(giris, R.id.Per_Pass, "12&4+5");
        giris.findViewById(R.id.btn_giris).performClick();
        bekle(() -> istekler.size() == 1);
        // The exact raw query: & becomes %26 and + becomes %2B.
        assertEquals("cmd=euas&p1=1001&p2=12%264%2B5", istekler.get(0));

        // With ID "0" the form sends one request as it opens, which is why the save is the third
        // request.
        Intent yeni = new Intent(RuntimeEnvironment.getApplication(), Oneri_Form.class).putExtra("ID", "0");
        Oneri_Form f = Robolectric.buildActivity(Oneri_Form.class, yeni).setup().get();
        bekle(() -> istekler.size() == 2);
        yaz(f, R.id.notlar, "Çay & kahve");
        ((TextView) f.findViewById(R.id.tur)).setText("Sağlık=Güvenlik");
        f.findViewById(R.id.btn_kaydet).performClick();
        bekle(() -> istekler.size() == 3);
        // Each Turkish letter becomes its UTF-8 bytes, e.g. Ç as %C3%87; spaces become %20, &
        // becomes %26 and = becomes %3D.
        assertTrue(istekler.get(2), istekler.get(2).startsWith("cmd=oneri_ins&a_oneri=%C3%87ay%20%26%20kahve&a_tur=Sa%C4%9Fl%C4%B1k%3DG%C3%BCvenlik&"));
    }

    @Test
    public void oneriDurumRenkleriDigerDurumlarVeBilinmeyen() throws Exception {
        StringBuilder satirlar = new StringBuilder();
        // One row per status code in this order, each with otherwise identical fields.
        for (String durum : new String[]{"9", "4", "5", "6"}) {
            satirlar.append(satirlar.length() > 0 ? "," : "").append("{\"a_id\":\"1\",\"a_tarih\":\"2026-12-01 10:00:00\",\"a_tur\":\"t\",")
                    .append("\"a_durum_id\":\"").append(durum).append("\",\"a_durum\":\"d\",\"a_oneri\":\"o\",\"a_ort_puan\":\"0\",\"a_red_neden\":\"\"}");
        }
        // ADET equals the row count, so no second page is needed.
        cevap = q -> "{\"Ana\":[" + satirlar + "],\"sayfa\":[{\"ADET\":\"4\"}]}";
        Oneri_istek o = Robolectric.buildActivity(Oneri_istek.class).setup().get();
        satirBekle(o, 4);
        // Statuses 4 and 6 expect the same header colour, while 9 and 5 each expect their own.
        int[] beklenen = {0xFFFFECB3, 0xFFC8E6C9, 0xFFFFCDD2, 0xFFC8E6C9};
        for (int i = 0; i < 4; i++) {
            assertEquals(beklenen[i], ((ColorDrawable) satir(o, i).findViewById(R.id.baslikrenk).getBackground()).getColor());
        }
    }

    @Test
    public void yazilanAramaBosluklarVeTurkceHarflerUtf8KodlanirEkYoksaVarsayilanBaslik() throws Exception {
        cevap = q -> sayfa(0, 0, "");
        Activity g = Robolectric.buildActivity(GenelListeActivity.class).setup().get();
        // With no extra the toolbar shows the default title.
        assertEquals("Genel Liste", ((Toolbar) g.findViewById(R.id.toolbar)).getTitle().toString());
        bekle(() -> istekler.size() == 1);
        // With no extra the cmd value is empty and paging starts at page 0.
        assertTrue(istekler.get(0).startsWith("cmd=&sayfa=0"));
        yaz(g, R.id.txt_ara, "yangın tatbikatı Ç");
        g.findViewById(R.id.btn_bul).performClick();
        bekle(() -> istekler.size() == 2);
        // Typed spaces and Turkish letters arrive percent-encoded as UTF-8, e.g. ı as %C4%B1.
        assertTrue(istekler.get(1), istekler.get(1).contains("&ara=yang%C4%B1n%20tatbikat%C4%B1%20%C3%87&"));
    }

    @Test
    public void bozukVeyaEksikCevapGirisiReddederBasarisizIstekHataIletisiGosterir() throws Exception {
        // An HTML page, an object without Ana, and an Ana row without the fields a login needs.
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
        // Once the server is stopped the request cannot connect, and the failure's message is
        // shown instead.
        yerel.stop(0);
        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        yaz(giris, R.id.Per_Sicil, "1001");
        yaz(giris, R.id.Per_Pass, "1234");
        giris.findViewById(R.id.btn_giris).performClick();
        // The dialog shows the exception message that reaches the error callback.
        bekle(() -> diyalogMetni().contains("Connection refused"));
        assertNull(shadowOf(giris).getNextStartedActivity());
    }
}
