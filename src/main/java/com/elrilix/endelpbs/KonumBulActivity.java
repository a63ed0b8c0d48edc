/*
 * Shows a paged, searchable list of locations from the server and hands the picked one back to the
 * caller. onCreate connects the search button, the row taps and reaching the list's end to
 * Liste_Ciz. Liste_Ciz sends one page request through evo, and its reply callback appends the
 * parsed rows to satirlar, which is the list the adapter reads. Paging state is kept in
 * sayfa_aktif, sayfa_toplam and bekleyen, and only the reply callback moves it forward. Tapping a
 * row sets RESULT_OK with that row's KOD as the intent data and finishes the screen.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonumBulActivity extends AppCompatActivity {

    private Activity me;
    private String UID = "";

    evo ev = new evo(this);
    public String KIM = "";
    /**
     * ARA holds the search text of the current list, so later pages requested on scroll match page
     * 0 even if the box has been edited since.
     */
    public String ARA = "";

    EditText Ara;
    ImageButton Bul;
    ListView Lv_Liste;

    private List<konum_liste_sinif> satirlar = new ArrayList<>();
    konum_liste_adaptor adaptorumuz;

    /**
     * sayfa_aktif is the next page to request; it advances only when a reply brings at least one
     * row.
     */
    int sayfa_aktif = 0;
    /**
     * sayfa_toplam is the highest page index allowed, taken from the reply's ADET count divided by
     * 20.
     */
    int sayfa_toplam = 0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konum_bul);

        me = this;

        SharedPreferences sp = getSharedPreferences("endel_pbs", Context.MODE_PRIVATE);
        UID = sp.getString("UID", "").toString();

        // The stored UID must be exactly 36 characters, otherwise super.onBackPressed() is called;
        // onCreate does not return there, so the setup below still runs.
        if (UID.length() != 36) {
            super.onBackPressed();
        }

        Ara = findViewById(R.id.qrcode);
        Bul = findViewById(R.id.btn_qr);

        Bul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new search starts over: paging is reset and old rows are cleared, with the
                // adapter told, before page 0 is requested with the box's current text.
                sayfa_aktif = 0;
                sayfa_toplam = 0;
                ARA = String.valueOf(Ara.getText());
                satirlar.clear();
                adaptorumuz.notifyDataSetChanged();
                Liste_Ciz(sayfa_aktif, ARA);
            }
        });

        Lv_Liste = findViewById(R.id.Liste1);
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id)
            {
                // The tapped row's KOD becomes the result intent's data URI, which the caller
                // reads back with getDataString.
                Intent returnIntent = new Intent("com.example.RESULT_ACTION", Uri.parse(satirlar.get(position).KOD));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        Lv_Liste.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // This fires when the last row is visible and its bottom edge is inside the
                    // list. onScroll runs often; Liste_Ciz skips it while a page reply is awaited.
                    // NullPointerException covers a list with no adapter or no child views yet.
                    if (Lv_Liste.getLastVisiblePosition() == Lv_Liste.getAdapter().getCount() - 1 &&
                            Lv_Liste.getChildAt(Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight()) {
                        Log.d("Last", "Son Satıra Gelindi.");
                        Liste_Ciz(sayfa_aktif, ARA);
                    }
                } catch (NullPointerException ex) {
                }
            }
        });

        // Same reset as the search button; the adapter must be set before the first request
        // because the reply calls adaptorumuz.notifyDataSetChanged.
        sayfa_aktif = 0;
        sayfa_toplam = 0;
        ARA = String.valueOf(Ara.getText());
        satirlar.clear();

        adaptorumuz = new konum_liste_adaptor(this, satirlar);
        Lv_Liste.setAdapter(adaptorumuz);
        Liste_Ciz(sayfa_aktif, ARA);

    }

    /**
     * Requests one page and appends its rows. Pages past sayfa_toplam are refused, and so are
     * later pages while a reply is awaited. Because sayfa_toplam starts at 0, page 0 always goes
     * out, and a late reply to the request it replaces is dropped.
     */
    private void Liste_Ciz(final int sayfa, String ara) {
        if (sayfa > sayfa_toplam || (sayfa > 0 && bekleyen != null)) return;
        // The page number and the URI-encoded search text go into the query string; UID is
        // appended as it is.
        String poststr = "?cmd=js_anakonum"
                + "&sayfa=" + Integer.toString(sayfa)
                + "&ara=" + Uri.encode(ara)
                + "&UID=" + UID;
        evodatacallback onaycevap = new evodatacallback() {
            @Override
            public void cevap(String gelen_veri) {
                if (bekleyen != this) return;
                bekleyen = null;

                int satir_id;
                String satir_kod;
                String satir_adi;

                // The reply is read as an "Ana" array of rows plus a "sayfa" field, from whose
                // entry 0 ADET, the total count, is taken.
                String alan_veri = ev.NULA_Json_Str(gelen_veri, "Ana");
                String alan_veri2 = ev.NULA_Json_Str(gelen_veri, "sayfa");
                int i = 0;
                String adetsayisi = ev.NULA_Json(alan_veri2, 0, "ADET");
                Log.e("gelen_veri_adet", adetsayisi);
                try {
                    JSONArray jsongelenveri = new JSONArray(alan_veri);


                    // Each row needs a_id as a numeric string plus a_kod and a_adi; a missing
                    // field or a non-object row throws a JSONException.
                    for (i = 0; i < jsongelenveri.length(); i++) {
                        JSONObject jsonbilgi = (JSONObject) jsongelenveri.get(i);

                        // jsonbilgi nesnesinin içindeki ID,KOD ve ADI alanaları aşağıdaki değer atama işlemleri ile alınıyor.
                        satir_id = Integer.parseInt(jsonbilgi.getString("a_id"));
                        satir_kod = jsonbilgi.getString("a_kod");
                        satir_adi = jsonbilgi.getString("a_adi");
                        satirlar.add(new konum_liste_sinif(satir_id, satir_kod, satir_adi));
                    }
                } catch (JSONException e) {
                }
                // For example, page 1 returning rows sets sayfa_aktif to 2; an empty page leaves
                // it unchanged.
                if (i > 0) sayfa_aktif = sayfa + 1;
                // Integer division: ADET 45 gives 2, so pages 0 to 2 may be requested; ADET 19
                // gives 0, so only page 0.
                sayfa_toplam = (ev.NULA_Sayi(adetsayisi) / 20);
                adaptorumuz.notifyDataSetChanged();
            }

            @Override
            public void hata(String hata) {
                if (bekleyen == this) bekleyen = null;
                Log.e("HATA",hata);
            }
        };

        // bekleyen is assigned before EvoData runs, so a reply delivered even during this call
        // passes the bekleyen == this check.
        ev.EvoData(uygulamasabitleri.baseURL + poststr, 0, bekleyen = onaycevap);
    }

    /**
     * One row: numeric ID, KOD returned as the result, and ADI shown as the name and returned by
     * toString.
     */
    public class konum_liste_sinif {
        public int ID;
        public String KOD;
        public String ADI;

        public konum_liste_sinif(int xid, String xkod, String xad) {
            this.ID = xid;
            this.KOD = xkod;
            this.ADI = xad;
        }

        @Override
        public String toString() {
            return this.ADI;
        }
    }

    /**
     * Wraps the activity's own satirlar list rather than a copy, so rows appended by Liste_Ciz
     * appear after notifyDataSetChanged.
     */
    public class konum_liste_adaptor extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<konum_liste_sinif> G_liste;

        public konum_liste_adaptor(Activity activity, List<konum_liste_sinif> liste) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            G_liste = liste;
        }

        public int getCount() {
            return G_liste.size();
        }

        public konum_liste_sinif getItem(int position) {
            return G_liste.get(position);
        }

        /**
         * The row's position doubles as its id.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            convertView = mInflater.inflate(R.layout.konum_listesi, null);

            TextView Txt_adi = convertView.findViewById(R.id.fkonumadi);
            TextView Txt_kodu = convertView.findViewById(R.id.fkonumkodu);

            konum_liste_sinif satir = G_liste.get(position);

            Txt_adi.setText("" + satir.ADI);
            Txt_kodu.setText("" + satir.KOD);

            return convertView;
        }
    }

    /**
     * The lifecycle overrides below only call the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
