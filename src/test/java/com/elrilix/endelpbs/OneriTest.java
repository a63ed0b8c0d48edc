package com.elrilix.endelpbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;

import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class OneriTest extends SunucuTesti {
    /** Önerilerim listesini açar ve satırları bekler. */
    private static Oneri_istek oneriler(int adet) throws Exception {
        Oneri_istek o = Robolectric.buildActivity(Oneri_istek.class).setup().get();
        satirBekle(o, adet);
        return o;
    }

    private static int renk(Activity a, int sira) {
        return ((ColorDrawable) satir(a, sira).findViewById(R.id.baslikrenk).getBackground()).getColor();
    }

    /** Listede satıra dokununca açılan öneri formu. */
    private static Oneri_Form formAc(Oneri_istek o, int sira) {
        satiraDokun(o, sira);
        return Robolectric.buildActivity(Oneri_Form.class, shadowOf(o).getNextStartedActivity()).setup().get();
    }

    @Test
    public void onerilerimDurumRenkleriAramaEkleVeAc() throws Exception {
        girisYap("1001", "1234");
        Oneri_istek o = oneriler(3);
        assertEquals("2026-11-20", satir(o, 0, R.id.fzaman).getText().toString());
        assertEquals("4 Puan", satir(o, 0, R.id.fpuan).getText().toString());
        assertEquals(0xFFC8E6C9, renk(o, 0));
        assertEquals(0xFFFFCDD2, renk(o, 1));
        assertEquals(0xFFFFECB3, renk(o, 2));

        o.findViewById(R.id.btn_add).performClick();
        Intent yeni = shadowOf(o).getNextStartedActivity();
        assertEquals(Oneri_Form.class.getName(), yeni.getComponent().getClassName());
        assertEquals("0", yeni.getStringExtra("ID"));
        assertEquals("Değerlendirmede", yeni.getStringExtra("DRM"));

        yaz(o, R.id.qrcode, "şarj");
        o.findViewById(R.id.btn_fresh).performClick();
        satirBekle(o, 1);
        satiraDokun(o, 0);
        Intent ac = shadowOf(o).getNextStartedActivity();
        assertEquals("2", ac.getStringExtra("ID"));
        assertEquals("Reddedildi", ac.getStringExtra("DRM"));
        assertEquals("Bütçe yetersiz", ac.getStringExtra("REDNEDEN"));
    }

    @Test
    public void oneriFormuKuralTurSeciciEkleGuncelleSil() throws Exception {
        girisYap("1001", "1234");
        Oneri_istek o = oneriler(3);
        o.findViewById(R.id.btn_add).performClick();
        Oneri_Form f = Robolectric.buildActivity(Oneri_Form.class, shadowOf(o).getNextStartedActivity()).setup().get();
        f.findViewById(R.id.btn_kaydet).performClick();
        assertEquals("Öneri Açıklaması Belirtilmelidir.", diyalogMetni());
        yaz(f, R.id.notlar, "Kantine su sebili konsun");
        f.findViewById(R.id.btn_kaydet).performClick();
        assertEquals("Öneri Türü Seçilmelidir", diyalogMetni());

        f.findViewById(R.id.btn_sectur).performClick();
        Intent acilis = shadowOf(f).getNextStartedActivity();
        assertEquals("js_oneritur", acilis.getStringExtra("KOMUT"));
        Activity turler = Robolectric.buildActivity(GenelListeActivity.class, acilis).setup().get();
        satirBekle(turler, 3);
        satiraDokun(turler, 1);
        sonucuVer(f, acilis, turler);
        assertEquals("Verimlilik", metin(f, R.id.tur));

        f.findViewById(R.id.btn_kaydet).performClick();
        diyalogBekle("Öneri kaydedildi");
        yaz(f, R.id.notlar, "Kantine iki su sebili konsun");
        f.findViewById(R.id.btn_kaydet).performClick();
        diyalogBekle("Öneri güncellendi");
        Oneri_istek sonra = oneriler(4);
        assertEquals("Kantine iki su sebili konsun", satir(sonra, 3, R.id.fmesaj).getText().toString());
        assertEquals("Verimlilik", satir(sonra, 3, R.id.ftur).getText().toString());

        f.findViewById(R.id.btn_sil).performClick();
        assertEquals("Kaydı Silmek İstiyor musunuz ?", diyalogMetni());
        diyalogDugmesi(DialogInterface.BUTTON_POSITIVE);
        diyalogBekle("Öneri silindi");
        assertEquals("", metin(f, R.id.notlar));
        oneriler(3);
    }

    @Test
    public void degerlendirmesiBitenOneriSaltOkunur() throws Exception {
        girisYap("1001", "1234");
        Oneri_Form f = formAc(oneriler(3), 0);
        assertEquals("Depoya raf sistemi kurulsun", metin(f, R.id.notlar));
        assertEquals("Kabul Edildi", metin(f, R.id.drm));
        for (int id : new int[]{R.id.notlar, R.id.tur, R.id.btn_sectur, R.id.btn_sil, R.id.btn_kaydet, R.id.btn_resim_ekle}) {
            assertFalse(f.findViewById(id).isEnabled());
        }
        Oneri_Form acik = formAc(oneriler(3), 2);
        assertTrue(acik.findViewById(R.id.btn_kaydet).isEnabled());
        assertTrue(acik.findViewById(R.id.btn_resim_ekle).isEnabled());
    }

    /** Galeri yerine medya deposu: RealPathUtil'in sorduğu satırı verir. */
    public static class Medya extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(p);
            c.addRow(new Object[]{"/sdcard/DCIM/resim" + a[0] + ".png"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static byte[] png() {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, b);
        return b.toByteArray();
    }

    private static void fotografEkle(Oneri_Form f, int secenek) {
        f.findViewById(R.id.btn_resim_ekle).performClick();
        diyalog().getListView().performItemClick(null, secenek, secenek);
    }

    @Test
    public void fotografIzinleGaleridenVeKameradanYuklenirDokununcaSilinir() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(Medya.class, "media");
        girisYap("1001", "1234");
        Oneri_Form f = formAc(oneriler(3), 2);

        fotografEkle(f, 1);
        assertEquals(123, shadowOf(f).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(f).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        f.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent galeri = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) galeri.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri belge = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(belge, new ByteArrayInputStream(png()));
        shadowOf(f).receiveResult(galeri, Activity.RESULT_OK, new Intent().setData(belge));
        satirBekle(f, 1);
        // İndirilenlerden seçilen belgenin kimliğinde iki nokta yok.
        fotografEkle(f, 1);
        Uri indirilen = Uri.parse("content://com.android.providers.downloads.documents/document/8");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(indirilen, new ByteArrayInputStream(png()));
        shadowOf(f).receiveResult(shadowOf(f).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(indirilen));
        satirBekle(f, 2);

        fotografEkle(f, 0);
        Intent kamera = shadowOf(f).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.getAction());
        shadowOf(f).receiveResult(kamera, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        satirBekle(f, 3);
        String ilk = satir(f, 0, R.id.text).getText().toString();
        assertTrue(ilk.endsWith(".png"));

        satiraDokun(f, 0);
        assertEquals("Resmi Silmek İstiyor musunuz ?", diyalogMetni());
        diyalogDugmesi(DialogInterface.BUTTON_POSITIVE);
        satirBekle(f, 2);
        assertNotEquals(ilk, satir(f, 0, R.id.text).getText().toString());
    }
}
