/*
 * Holds the helpers the screens share: a background HTTP request whose body or error text comes
 * back on the main thread, lenient JSON and number readers that turn bad input into "" or 0, an
 * alert and a yes/no dialog, the launching extras, and today's date. Requests run on one static
 * pool shared by all instances, so several can be in flight at once and their callbacks arrive in
 * the order they finish. The dialog and extra helpers use the activity given to the constructor,
 * except jqmesaj, which takes its own.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ekranların ortak yardımcısı: sunucu isteği, JSON okuma, iletiler ve onay soruları.
 */
public class evo {
    /**
     * A cached pool makes new threads as needed, so a slow request never delays another, and
     * callbacks follow completion order rather than call order.
     */
    private static final ExecutorService istekler = Executors.newCachedThreadPool();
    private final Activity me;
    /**
     * Bound to the main looper, so the callbacks it runs may touch views.
     */
    private final Handler ana = new Handler(Looper.getMainLooper());

    /**
     * One-argument answer type for EvoDialogInterface: true for yes, false for no.
     */
    public interface cikisKarari {
        void karar(boolean bool);
    }

    public evo(Activity activity) {
        me = activity;
    }

    /**
     * url'yi arka planda ister (method 0 = GET) ve sonucu ana iş parçacığında geri verir.
     * Boşluklar ve ASCII dışı harfler, cihazın HTTP yığını gibi UTF-8 yüzde kodlamasıyla gider.
     */
    public void EvoData(final String url, final int method, final evodatacallback cb) {
        istekler.execute(new Runnable() {
            public void run() {
                try {
                    StringBuilder adres = new StringBuilder();
                    for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
                        // Java bytes are signed, so every non-ASCII UTF-8 byte is negative and
                        // caught by b <= 0x20, along with spaces and control bytes; for example
                        // 'ı' (C4 B1) becomes %C4%B1. Printable ASCII such as & and = passes
                        // through, so values containing them must already be encoded in url.
                        if (b <= 0x20 || b == 0x7f) adres.append(String.format("%%%02X", b & 0xff));
                        else adres.append((char) b);
                    }
                    // HTTP error statuses make getInputStream throw, so they reach hata along the
                    // same path as network failures.
                    HttpURLConnection conn = (HttpURLConnection) new URL(adres.toString()).openConnection();
                    // Any method other than 0 sends POST, and no request body is written.
                    conn.setRequestMethod(method == 0 ? "GET" : "POST");
                    ByteArrayOutputStream govde = new ByteArrayOutputStream();
                    try (InputStream in = conn.getInputStream()) {
                        byte[] tampon = new byte[8192];
                        // read returns -1 at end of stream, which ends the loop.
                        for (int n; (n = in.read(tampon)) > 0; ) govde.write(tampon, 0, n);
                    }
                    // The body is decoded only after it is fully read, so a multi-byte character
                    // split across two buffers stays whole.
                    final String c = new String(govde.toByteArray(), StandardCharsets.UTF_8);
                    ana.post(new Runnable() {
                        public void run() {
                            cb.cevap(c);
                        }
                    });
                } catch (final Exception e) {
                    ana.post(new Runnable() {
                        public void run() {
                            // Concatenating with "" turns a null exception message into the text
                            // "null" rather than passing null.
                            cb.hata("" + e.getMessage());
                        }
                    });
                }
            }
        });
    }

    /** JSON nesnesindeki anahtarın değeri, metin olarak; yoksa veya JSON değilse "". */
    public String NULA_Json_Str(String json, String key) {
        try {
            // opt gives null only for a missing key; any other value goes through toString, so a
            // number 5 gives "5" and a nested object gives its JSON text.
            Object deger = new JSONObject(json).opt(key);
            return deger == null ? "" : deger.toString();
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /** JSON dizisinin index. satırındaki key alanı; yoksa veya JSON değilse "". */
    public String NULA_Json(String jsonArray, int index, String key) {
        try {
            // getJSONObject throws for an index out of range or an element that is not an object,
            // and that lands in the catch below.
            return new JSONArray(jsonArray).getJSONObject(index).optString(key, "");
        } catch (JSONException | NullPointerException e) {
            return "";
        }
    }

    /** Metindeki tam sayı; boşsa veya sayı değilse 0 (sayfa bilgisi gelmeyen cevaplar için). */
    public int NULA_Sayi(String sayi) {
        try {
            // null, "", "12.5" and out-of-range text such as "3000000000" all throw
            // NumberFormatException and give 0.
            return Integer.parseInt(sayi);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The button has no listener, so it only closes the dialog.
     */
    public void jqmesaj(String baslik, String mesaj, Activity activity) {
        new AlertDialog.Builder(activity).setTitle(baslik).setMessage(mesaj)
                .setPositiveButton("Tamam", null).show();
    }

    public void EvoDialogInterface(String mesaj, String baslik, final cikisKarari karar) {
        DialogInterface.OnClickListener dinleyici = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener; "Evet" gives true and "Hayır" false, and
                // cancelling the dialog without a button calls neither.
                karar.karar(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        new AlertDialog.Builder(me).setTitle(baslik).setMessage(mesaj)
                .setPositiveButton("Evet", dinleyici).setNegativeButton("Hayır", dinleyici).show();
    }

    /** Ekranı başlatan intent'in (kayıtlı durum varsa onun) metin eki; yoksa "". */
    public String evo_GetExtra(Bundle savedInstanceState, String key) {
        // A saved state takes priority: when it exists the intent is not read at all, so a key
        // missing from the saved bundle returns "".
        Bundle ekler = savedInstanceState != null ? savedInstanceState : me.getIntent().getExtras();
        String deger = ekler == null ? null : ekler.getString(key);
        return deger == null ? "" : deger;
    }

    public String Tarih_Bugun() {
        // Locale.US keeps the digits ASCII whatever the device language; the day is taken in the
        // device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
