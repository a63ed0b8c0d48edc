/*
 * Exercises the location screens through scans, typed codes and picker screens, then checks what
 * the server reports back in the control list. kontrol is the shared route to a loaded control
 * list: scan a main location, cycle pause and resume, then wait for the rows. Pickers are driven
 * by building their activity from the intent the calling screen started, tapping a row and handing
 * the result back to the caller. Text colours on rows tell assigned locations (green) from
 * unassigned ones (red), and the info line counts how many of the listed locations have personnel.
 */
package com.elrilix.endelpbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KonumTest extends SunucuTesti {
    /**
     * Expected row text colours: green marks a location with personnel assigned, red one without.
     */
    private static final int KIRMIZI = 0xFFC62828, YESIL = 0xFF2E7D32;

    /**
     * Every screen gets an empty UID extra; the server session comes from the login each test does
     * first.
     */
    private static Intent ekran(Class<?> sinif) {
        return new Intent(RuntimeEnvironment.getApplication(), sinif).putExtra("UID", "");
    }

    /** Konum kontrol ekranında ana konumu QR ile seçer ve listeyi bekler. */
    private static ActivityController<KonumKontrolActivity> kontrol(String anaKonum, int adet) throws Exception {
        // The list is awaited only after pause and resume, because that cycle reloads the list for
        // the scanned code.
        ActivityController<KonumKontrolActivity> c = Robolectric.buildActivity(KonumKontrolActivity.class, ekran(KonumKontrolActivity.class)).setup();
        KonumKontrolActivity k = c.get();
        k.findViewById(R.id.btn_qr3).performClick();
        tara(k, anaKonum);
        assertEquals(anaKonum, metin(k, R.id.qrcode));
        c.pause().resume();
        satirBekle(k, adet);
        return c;
    }

    /**
     * Covers an instant save from a scan, a save from typing, both showing up as timed rows, and
     * the torch switching on and off.
     */
    @Test
    public void konumOkumaTaramaIleHemenYazarakKaydederFenerAcKapa() throws Exception {
        girisYap("1001", "1234");
        KonumActivity k = Robolectric.buildActivity(KonumActivity.class, ekran(KonumActivity.class)).setup().get();
        assertEquals("Ayşe Yılmaz - 1001", metin(k, R.id.Peronel_Adi));
        k.findViewById(R.id.btn_qr).performClick();
        tara(k, "A1-02");
        // A scanned code is saved without pressing save, and the screen closes on success.
        bekle(() -> k.isFinishing());
        assertEquals("Konum okundu: A1-02", ShadowToast.getTextOfLatestToast());

        KonumActivity k2 = Robolectric.buildActivity(KonumActivity.class, ekran(KonumActivity.class)).setup().get();
        yaz(k2, R.id.qrcode, "A1-03");
        k2.findViewById(R.id.btn_kaydet).performClick();
        bekle(() -> k2.isFinishing());

        KonumKontrolActivity kk = kontrol("A1", 3).get();
        // Rows 1 and 2 are the locations just read, so both must now show a time.
        assertFalse(satir(kk, 1, R.id.fzaman).getText().toString().isEmpty());
        assertFalse(satir(kk, 2, R.id.fzaman).getText().toString().isEmpty());

        // The torch button needs both the flash feature and a camera with id "0" to act on.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager kameralar = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE);
        shadowOf(kameralar).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        KonumActivity k3 = Robolectric.buildActivity(KonumActivity.class, ekran(KonumActivity.class)).setup().get();
        k3.findViewById(R.id.btn_lamba).performClick();
        // One tap turns the torch on and a second tap turns it off.
        assertTrue(shadowOf(kameralar).getTorchMode("0"));
        k3.findViewById(R.id.btn_lamba).performClick();
        assertFalse(shadowOf(kameralar).getTorchMode("0"));
    }

    @Test
    public void konumKontrolKirmiziYesilBilgiSatiriVeAtanmamisaPersonelAtama() throws Exception {
        girisYap("1001", "1234");
        ActivityController<KonumKontrolActivity> c = Robolectric.buildActivity(KonumKontrolActivity.class, ekran(KonumKontrolActivity.class)).setup();
        // Before any main location is chosen, the info line says none was found.
        bekle(() -> metin(c.get(), R.id.mesaj_bilgi).equals("Ana konum bulunamadı"));
        KonumKontrolActivity k = kontrol("a1", 3).get();
        // The scan is entered in lower case, but after the reload the field holds the upper-case
        // code.
        assertEquals("A1", metin(k, R.id.qrcode));
        // Only one of the three locations under A1 has personnel at this point.
        assertTrue(metin(k, R.id.mesaj_bilgi).contains("3 konumun 1 tanesine"));
        assertEquals("Ali Kaya", satir(k, 0, R.id.fpersonel).getText().toString());
        assertEquals(YESIL, satir(k, 0, R.id.fkonumadi).getCurrentTextColor());
        assertEquals(KIRMIZI, satir(k, 1, R.id.fkonumkodu).getCurrentTextColor());

        // Tapping an assigned row asks nothing.
        satiraDokun(k, 0);
        assertNull(ShadowDialog.getLatestDialog());
        satiraDokun(k, 1);
        assertEquals("Bu Konuma Personel Atansın mı?", diyalogMetni());
        // Answering yes to the assignment question opens the assignment screen with the tapped
        // row's location code.
        diyalogDugmesi(DialogInterface.BUTTON_POSITIVE);
        Intent atama = shadowOf(k).getNextStartedActivity();
        assertEquals(Konum2Activity.class.getName(), atama.getComponent().getClassName());
        assertEquals("A1-02", atama.getStringExtra("KONUM"));
    }

    /**
     * The main-location picker lists two locations, a search narrows them to one, and tapping it
     * sends its code back to the control screen.
     */
    @Test
    public void anaKonumSeciciAramaVeSecilenKoduDondurur() throws Exception {
        girisYap("1001", "1234");
        ActivityController<KonumKontrolActivity> c = Robolectric.buildActivity(KonumKontrolActivity.class, ekran(KonumKontrolActivity.class)).setup();
        KonumKontrolActivity k = c.get();
        k.findViewById(R.id.btn_qr).performClick();
        Intent acilis = shadowOf(k).getNextStartedActivity();
        Activity bul = Robolectric.buildActivity(KonumBulActivity.class, acilis).setup().get();
        satirBekle(bul, 2);
        yaz(bul, R.id.qrcode, "depo");
        bul.findViewById(R.id.btn_qr).performClick();
        satirBekle(bul, 1);
        assertEquals("B1", satir(bul, 0, R.id.fkonumkodu).getText().toString());
        satiraDokun(bul, 0);
        // Delivers the picker's result to the control screen, which fills the field with the
        // chosen code.
        sonucuVer(k, acilis, bul);
        assertEquals("B1", metin(k, R.id.qrcode));
        // The list for the chosen code loads only after pause and resume.
        c.pause().resume();
        satirBekle(k, 1);
        assertEquals("Zeynep Şahin", satir(k, 0, R.id.fpersonel).getText().toString());
    }

    /**
     * The assignment screen starts from the KONUM extra; scans then replace both the location and
     * the personnel code, and saving closes it with a toast naming the assignment.
     */
    @Test
    public void personelAtamaTaramaIleKaydedilirKontrolListesindeGorunur() throws Exception {
        girisYap("1001", "1234");
        Konum2Activity k = Robolectric.buildActivity(Konum2Activity.class, ekran(Konum2Activity.class).putExtra("KONUM", "A1-02")).setup().get();
        assertEquals("A1-02", metin(k, R.id.qrcode));
        k.findViewById(R.id.btn_qr).performClick();
        tara(k, "A1-03");
        k.findViewById(R.id.btn_qr3).performClick();
        tara(k, "P03");
        assertEquals("A1-03", metin(k, R.id.qrcode));
        assertEquals("P03", metin(k, R.id.qrcode2));
        k.findViewById(R.id.btn_kaydet).performClick();
        bekle(() -> k.isFinishing());
        assertEquals("Konum okundu: A1-03, personel atandı: Hasan Çelik", ShadowToast.getTextOfLatestToast());

        // An unknown personnel code still closes the screen, with a toast naming the code.
        Konum2Activity hatali = Robolectric.buildActivity(Konum2Activity.class, ekran(Konum2Activity.class).putExtra("KONUM", "A1-02")).setup().get();
        yaz(hatali, R.id.qrcode2, "P99");
        hatali.findViewById(R.id.btn_kaydet).performClick();
        bekle(() -> hatali.isFinishing());
        assertEquals("Personel bulunamadı: P99", ShadowToast.getTextOfLatestToast());

        // The location assigned above now shows its person in green.
        KonumKontrolActivity kk = kontrol("A1", 3).get();
        assertEquals("Hasan Çelik", satir(kk, 2, R.id.fpersonel).getText().toString());
        assertEquals(YESIL, satir(kk, 2, R.id.fkonumadi).getCurrentTextColor());
    }

    /**
     * The personnel picker opens already filtered by the text typed in the caller, and the chosen
     * row returns a different field from the code it shows.
     */
    @Test
    public void personelSeciciArananlaAcilirTcNoDondurur() throws Exception {
        girisYap("1001", "1234");
        Konum2Activity k = Robolectric.buildActivity(Konum2Activity.class, ekran(Konum2Activity.class).putExtra("KONUM", "A1-02")).setup().get();
        yaz(k, R.id.qrcode2, "zeynep");
        k.findViewById(R.id.btn_qr2).performClick();
        Intent acilis = shadowOf(k).getNextStartedActivity();
        Activity bul = Robolectric.buildActivity(PersonelbulActivity.class, acilis).setup().get();
        satirBekle(bul, 1);
        // Clearing the search and searching again lists all three people.
        yaz(bul, R.id.qrcode, "");
        bul.findViewById(R.id.btn_qr).performClick();
        satirBekle(bul, 3);
        assertEquals("P02", satir(bul, 1, R.id.fpersonelkodu).getText().toString());
        satiraDokun(bul, 1);
        // The field receives the chosen person's identity number rather than the P02 code shown in
        // the row.
        sonucuVer(k, acilis, bul);
        assertEquals("23456789012", metin(k, R.id.qrcode2));
    }

    /**
     * The save checks main location, then sub-location, then personnel, and stops at the first
     * empty one.
     */
    @Test
    public void yeniAltKonumBosAlanlarReddedilirSeciciVeTaramaIleKaydedilir() throws Exception {
        girisYap("1001", "1234");
        Konum3Activity k = Robolectric.buildActivity(Konum3Activity.class, ekran(Konum3Activity.class)).setup().get();
        String[][] adimlar = {{"", "HATA : Ana Konum Boş Olamaz"}, {"B1", "HATA : Alt Konum Boş Olamaz"}, {"B1-02", "HATA : Personel Seçimi Boş Olamaz"}};
        // 0 means no field is filled before the first click, so the very first save sees every
        // field empty.
        int[] alanlar = {0, R.id.anakonum, R.id.altkonum};
        for (int i = 0; i < adimlar.length; i++) {
            if (alanlar[i] != 0) yaz(k, alanlar[i], adimlar[i][0]);
            k.findViewById(R.id.btn_kaydet).performClick();
            assertEquals(adimlar[i][1], diyalogMetni());
        }
        // A scanned personnel code is shown as scanned, then the picker replaces it with the
        // person's identity number.
        k.findViewById(R.id.btn_qr).performClick();
        tara(k, "P01");
        assertEquals("P01", metin(k, R.id.per_qr));
        k.findViewById(R.id.btn_perbul).performClick();
        Intent acilis = shadowOf(k).getNextStartedActivity();
        Activity bul = Robolectric.buildActivity(PersonelbulActivity.class, acilis).setup().get();
        satirBekle(bul, 1);
        satiraDokun(bul, 0);
        sonucuVer(k, acilis, bul);
        assertEquals("12345678901", metin(k, R.id.per_qr));
        k.findViewById(R.id.btn_kaydet).performClick();
        // A successful save shows an info dialog, and the list reloads with the new row.
        diyalogBekle("Bilgi : Konum kaydedildi: B1-02 - Ali Kaya");
        satirBekle(k, 2);
        assertEquals("B1-02", satir(k, 1, R.id.fkonumkodu).getText().toString());
        assertEquals("Ali Kaya", satir(k, 1, R.id.fpersonel).getText().toString());
        assertEquals(YESIL, satir(k, 1, R.id.fkonumadi).getCurrentTextColor());
        // Both listed locations now have personnel, so the count reads 2 of 2.
        assertTrue(metin(k, R.id.mesaj_bilgi).contains("2 konumun 2 tanesine"));
    }
}
