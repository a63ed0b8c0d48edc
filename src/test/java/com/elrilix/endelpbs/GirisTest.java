/*
 * Covers the login flow end to end: the launcher entry, the one-time app-info redirect governed by
 * the ONAY preference, validation of empty and wrong credentials, the data kept after a successful
 * login, the main menu's UID hand-off and the password-change rules. Within a test, screens share
 * state only through the "endel_pbs" preferences, so each test writes the flags it needs before
 * building the screen under check. Server-backed steps are awaited with the inherited helpers,
 * while checks that fail before any request are asserted at once.
 */
package com.elrilix.endelpbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class GirisTest extends SunucuTesti {
    /**
     * Same file name and private mode (0) as AppinfoActivity uses, so the test reads and writes
     * the very flags the app checks.
     */
    private SharedPreferences tercihler() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("endel_pbs", 0);
    }

    @Test
    public void acilistaGirisEkraniVeIlkSeferUygulamaBilgisi() {
        Intent baslat = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elrilix.endelpbs");
        // The package's launcher entry must resolve to the login screen.
        assertEquals(GirisActivity.class.getName(), baslat.getComponent().getClassName());
        Activity giris = Robolectric.buildActivity(GirisActivity.class, baslat).setup().get();
        assertTrue(giris.findViewById(R.id.Per_Sicil).isShown());
        assertTrue(giris.findViewById(R.id.btn_giris).isShown());
        // With no ONAY stored, the first launch immediately starts the app-info screen on top of
        // login.
        assertEquals(AppinfoActivity.class.getName(), shadowOf(giris).getNextStartedActivity().getComponent().getClassName());

        // Once ONAY is YES, a fresh login screen starts nothing.
        tercihler().edit().putString("ONAY", "YES").commit();
        Activity ikinci = Robolectric.buildActivity(GirisActivity.class, baslat).setup().get();
        assertNull(shadowOf(ikinci).getNextStartedActivity());
    }

    @Test
    public void girisHataliBosVeDogruKayitliBilgilerSonrakiAcilistaDolu() throws Exception {
        tercihler().edit().putString("ONAY", "YES").commit();
        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        giris.findViewById(R.id.btn_giris).performClick();
        // Read at once, with no wait: empty fields are rejected before any request goes out.
        assertEquals("Kullanıcı Kodu ve/veya şifre boş olamaz", diyalogMetni());

        yaz(giris, R.id.Per_Sicil, "1001");
        yaz(giris, R.id.Per_Pass, "9999");
        giris.findViewById(R.id.btn_giris).performClick();
        // Wrong credentials are only known after the server answers, hence the wait, and no screen
        // may start.
        diyalogBekle("Kullanıcı Kodu ve/veya şifre hatalı");
        assertNull(shadowOf(giris).getNextStartedActivity());

        String uid = girisYap("1001", "1234");
        // A successful login returns a 36-character UID, which is also what the preferences hold.
        assertEquals(36, uid.length());
        assertEquals(uid, tercihler().getString("UID", ""));
        assertEquals("Bakım", tercihler().getString("BOLUM", ""));
        // A new login screen comes up with the stored code, password and name already filled in.
        Activity sonraki = Robolectric.buildActivity(GirisActivity.class).setup().get();
        assertEquals("1001", metin(sonraki, R.id.Per_Sicil));
        assertEquals("1234", metin(sonraki, R.id.Per_Pass));
        assertEquals("Ayşe Yılmaz", metin(sonraki, R.id.Per_Adi));
    }

    @Test
    public void anaMenuHerEkraniUidIleAcar() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("UID", "u-1");
        Activity ana = Robolectric.buildActivity(MainActivity.class, i).setup().get();
        int[] dugmeler = {R.id.btn_bildirim, R.id.btn_anket, R.id.btn_konum, R.id.btn_konumkontrol, R.id.btn_konum3, R.id.btn_oneri, R.id.btn_profil};
        Class<?>[] ekranlar = {BildirimActivity.class, AnketActivity.class, KonumActivity.class, KonumKontrolActivity.class,
                Konum3Activity.class, Oneri_istek.class, UserprofileActivity.class};
        // Each menu button must open its own screen and carry the same UID it was given.
        for (int k = 0; k < dugmeler.length; k++) {
            ana.findViewById(dugmeler[k]).performClick();
            Intent acilan = shadowOf(ana).getNextStartedActivity();
            assertEquals(ekranlar[k].getName(), acilan.getComponent().getClassName());
            assertEquals("u-1", acilan.getStringExtra("UID"));
        }
    }

    @Test
    public void uygulamaBilgisiKabulEdilirVeAdaDokununcaAcilir() {
        Activity bilgi = Robolectric.buildActivity(AppinfoActivity.class).setup().get();
        assertEquals("Endel PBS", metin(bilgi, R.id.uyg_adi));
        assertTrue(metin(bilgi, R.id.versiyon).contains(BuildConfig.VERSION_NAME));
        bilgi.findViewById(R.id.btn_onay).performClick();
        assertEquals("YES", tercihler().getString("ONAY", ""));
        // Accepting both stores the flag and closes the info screen.
        assertTrue(bilgi.isFinishing());

        Activity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        assertNull(shadowOf(giris).getNextStartedActivity());
        // With the flag set nothing opens on start, but tapping the name field still opens the
        // info screen on demand.
        giris.findViewById(R.id.Per_Adi).performClick();
        assertEquals(AppinfoActivity.class.getName(), shadowOf(giris).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profilParolaKurallariVeYeniParolaIleGiris() throws Exception {
        girisYap("1003", "5555");
        UserprofileActivity profil = Robolectric.buildActivity(UserprofileActivity.class).setup().get();
        assertEquals("Can Öztürk", metin(profil, R.id.adi));
        assertEquals("Endel Enerji", metin(profil, R.id.sirket_adi));
        assertEquals("Bilgi İşlem", metin(profil, R.id.bolum_adi));
        assertEquals("Uzman", metin(profil, R.id.gorev_adi));

        // Each row gives the two entries and the dialog text expected: both empty, fewer than four
        // digits, then two values that differ.
        String[][] hatalar = {{"", "", "Lütfen parola ve tekrarını doldurunuz!"},
                {"12", "12", "Parola enaz 4 basamaklı bir sayı olmalıdır."},
                {"9876", "9875", "Parola ve parola tekrarı aynı olmalıdır!"}};
        for (String[] h : hatalar) {
            yaz(profil, R.id.pw1, h[0]);
            yaz(profil, R.id.pw2, h[1]);
            profil.findViewById(R.id.btn_kaydet).performClick();
            assertEquals(h[2], diyalogMetni());
        }
        yaz(profil, R.id.pw1, "9876");
        yaz(profil, R.id.pw2, "9876");
        profil.findViewById(R.id.btn_kaydet).performClick();
        // The accepted change goes through the server, so the test waits for the toast.
        bekle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Şifre değiştirildi", ShadowToast.getTextOfLatestToast());

        GirisActivity giris = Robolectric.buildActivity(GirisActivity.class).setup().get();
        // After the change the old password is refused and the new one logs in.
        yaz(giris, R.id.Per_Pass, "5555");
        giris.findViewById(R.id.btn_giris).performClick();
        diyalogBekle("Kullanıcı Kodu ve/veya şifre hatalı");
        assertEquals(36, girisYap("1003", "9876").length());
    }
}
