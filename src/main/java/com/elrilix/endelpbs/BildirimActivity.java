/*
 * Shows a paged, searchable list of notification messages fetched from the server and displays a
 * tapped message in a dialog through ev.jqmesaj. On creation it zeroes the stored FBCOUNT value
 * and the launcher badge. Loading works as in the survey list: onCreate and the refresh button
 * reset paging and request page 0, and scrolling to the fully visible last row requests
 * sayfa_aktif. Liste_Ciz tracks the pending callback in bekleyen and appends parsed rows to
 * satirlar, which the adapter reads directly.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.content.Context;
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
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BildirimActivity extends AppCompatActivity {

    private Activity me;
    /**
     * Read from shared preferences in onCreate and appended to every list request.
     */
    private String UID = "";
    evo ev = new evo(this);
    public String KONUM = "";
    /**
     * Holds the message text of the last tapped row, shown by ev.jqmesaj.
     */
    public String MESAJ = "";
    /**
     * Search text captured at the last reset; scroll loads reuse it, so every page of one list
     * matches the first.
     */
    public String ARA = "";
    ListView Lv_Liste;
    bildirim_listedetay_adaptor adaptorumuz;
    EditText Ara;
    /**
     * Shared by reference with the adapter; cleared on each reset and only appended to in
     * Liste_Ciz's reply handler.
     */
    private List<bildirim_listedetay_sinif> satirlar = new ArrayList<bildirim_listedetay_sinif>();
    int sayfa_aktif = 0;
    /**
     * Highest page index Liste_Ciz accepts; at 0 until the first reply, so only page 0 can be
     * requested before then.
     */
    int sayfa_toplam = 0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;
    static final int KONUM_SECIMI = 1881;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bildirim);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        /*
        ROZETI TEMIZLE
         */
        SharedPreferences sp1 = getSharedPreferences("endel_pbs", Activity.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp1.edit();
        // commit writes synchronously, so the zeroed count is stored before the badge is removed
        // from the launcher icon.
        ed.putString("FBCOUNT", "0");
        ed.commit();
        ShortcutBadger.removeCount(this.getApplicationContext());

        me = this;

        Ara = findViewById(R.id.qrcode);

        /*
        KULLANICI BILGILERI
         */
        SharedPreferences sp = getSharedPreferences("endel_pbs", Activity.MODE_PRIVATE);
        this.UID = sp.getString("UID", "").toString();
        // A stored UID must be exactly 36 characters long; otherwise the activity takes the back
        // action.
        if (this.UID.length() != 36) {
            super.onBackPressed();
        }

        /*
        BUTONLARA TIKLAMA
         */
        ImageButton btnFresh = findViewById(R.id.btn_fresh);
        // Requesting page 0 replaces bekleyen, so a reply still coming for an older page is
        // ignored rather than added to the cleared list.
        btnFresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //SAYFA SAYISI BASTAN BASLASIN
                BildirimActivity.this.sayfa_aktif = 0;
                BildirimActivity.this.sayfa_toplam = 0;

                //ARANACAK DEGER DEGISMIS OLABILIR.
                BildirimActivity.this.ARA = String.valueOf(BildirimActivity.this.Ara.getText());
                //LISTEYI SIFIRLA
                BildirimActivity.this.satirlar.clear();
                BildirimActivity.this.adaptorumuz = new bildirim_listedetay_adaptor(BildirimActivity.this, BildirimActivity.this.satirlar);
                BildirimActivity.this.Lv_Liste.setAdapter(BildirimActivity.this.adaptorumuz);
                //LISTEYI DOLDUR
                BildirimActivity.this.Liste_Ciz(BildirimActivity.this.sayfa_aktif, BildirimActivity.this.ARA);
            }
        });

        /*
        LISTEYE TIKLAMALAR
         */
        Lv_Liste = findViewById(R.id.Liste1);
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bildirim_listedetay_sinif item = BildirimActivity.this.satirlar.get(position);
                // Rows with an empty TAR ignore taps; other rows show their ADI text under the
                // title "Mesaj".
                if (!item.TAR.equals("")) {
                    BildirimActivity.this.MESAJ = BildirimActivity.this.satirlar.get(position).ADI;
                    BildirimActivity.this.ev.jqmesaj("Mesaj", BildirimActivity.this.MESAJ, BildirimActivity.this.me);
                }
            }
        });


        /*
        LISTE ASAGI INDIKCE MS SUNU INDIR.
         */
        Lv_Liste.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Catches the NullPointerException raised when there is no adapter yet or no child
                // view to measure.
                try {
                    // True only when the last adapter row is visible and its bottom edge lies
                    // within the list's height.
                    if (BildirimActivity.this.Lv_Liste.getLastVisiblePosition() == BildirimActivity.this.Lv_Liste.getAdapter().getCount() - 1 && BildirimActivity.this.Lv_Liste.getChildAt(BildirimActivity.this.Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight()) {
                        Log.d("Last", "Son Satıra Gelindi.");
                        // Repeated scroll callbacks send no new page request while a reply is
                        // still awaited (see Liste_Ciz).
                        BildirimActivity.this.Liste_Ciz(BildirimActivity.this.sayfa_aktif, BildirimActivity.this.ARA);
                    }
                } catch (NullPointerException e) {
                }
            }
        });

        //SAYFA SAYISI BASTAN BASLASIN
        sayfa_aktif = 0;
        // The initial load repeats the refresh button's reset and page-0 request.
        sayfa_toplam = 0;

        //LISTEYI SIFIRLA
        ARA = String.valueOf(Ara.getText());
        satirlar.clear();

        //// LISTELERE KAYIT EKLEME BASLANGIC
        adaptorumuz = new bildirim_listedetay_adaptor(this, satirlar);
        Lv_Liste.setAdapter(adaptorumuz);

        // ANA LISTEYI VERI TABANINDAN KAYITLARI CEK VE LISTEYE YERLESTIR

        Liste_Ciz(sayfa_aktif, ARA);
    }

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

    /*Liste_Ciz
        1- SAYFA TOPLAMI ASILDIYSA CIK
        2- LISTEYE KAYITLARI EKLE
        3- KAYIT GELDIYSE SAYFAYI 1 ARTIR.
    */
    private void Liste_Ciz(final int sayfa, String ara) {
        // Page 0 always passes the pending check; any higher page is refused while a request is in
        // flight or when it exceeds sayfa_toplam. For example, with sayfa_toplam 1, page 2 is
        // refused.
        if (sayfa > sayfa_toplam || (sayfa > 0 && bekleyen != null)) return;
        // The search text is URL-encoded; the UID is appended as it is.
        String veriurl = uygulamasabitleri.baseURL + "?cmd=js_bildirim&sayfa=" + Integer.toString(sayfa) + "&ara=" + Uri.encode(ara) + "&UID=" + this.UID;
        this.ev.EvoData(veriurl, 0, this.bekleyen = new evodatacallback() {
            public void cevap(final String gelen_veri) {
                // Ignores replies to requests that a newer page-0 request has superseded.
                if (BildirimActivity.this.bekleyen != this) return;
                BildirimActivity.this.bekleyen = null;
                String json_data = BildirimActivity.this.ev.NULA_Json_Str(gelen_veri, "Ana");
                String json_data2 = BildirimActivity.this.ev.NULA_Json_Str(gelen_veri, "sayfa");
                String s = BildirimActivity.this.ev.NULA_Json(json_data2, 0, "ADET");
                Log.e("gelen_veri_adet", s);
                JSONArray jsonArray = null;
                // Kept outside the loop so that after a JSONException it counts the rows already
                // added, which remain in the list.
                int i = 0;
                try {
                    jsonArray = new JSONArray(json_data);
                    for (i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        // a_id must hold decimal integer text, since the record stores it as an
                        // int.
                        int ID = Integer.parseInt(jsonObj.getString("a_id"));
                        String TAR = jsonObj.getString("mtarih");
                        String ADI = jsonObj.getString("a_mesaj");
                        BildirimActivity.this.satirlar.add(new bildirim_listedetay_sinif(ID, TAR, ADI));
                    }
                } catch (JSONException e) {
                }
                // An empty page leaves sayfa_aktif as it was, so the next scroll to the end asks
                // for the same page again.
                if (i > 0) BildirimActivity.this.sayfa_aktif = sayfa + 1;
                // The total number of pages is derived with integer division. For example, an ADET
                // of 45 gives 2, so pages 0 to 2 are allowed. A missing or non-numeric ADET counts
                // as 0.
                BildirimActivity.this.sayfa_toplam = BildirimActivity.this.ev.NULA_Sayi(s) / 20;
                BildirimActivity.this.adaptorumuz.notifyDataSetChanged();
            }

            public void hata(String e) {
                // Clears bekleyen only for the request that is still pending, letting a later
                // scroll retry.
                if (BildirimActivity.this.bekleyen == this) BildirimActivity.this.bekleyen = null;
                Log.e("HATA", e);
            }
        });
    }


    /**
     * Reads satirlar by reference; rows appended in Liste_Ciz appear after notifyDataSetChanged.
     */
    public class bildirim_listedetay_adaptor extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<bildirim_listedetay_sinif> G_liste;

        public bildirim_listedetay_adaptor(Activity activity, List<bildirim_listedetay_sinif> listdeger) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.G_liste = listdeger;
        }

        public int getCount() {
            return G_liste.size();
        }

        public bildirim_listedetay_sinif getItem(int position) {
            return G_liste.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View satirgorunum, ViewGroup parent) {
            // Inflates a new row on every call without reusing the given view; ADI fills fmesaj
            // and TAR fills fzaman, a null field showing as "null".
            satirgorunum = mInflater.inflate(R.layout.bildirim_liste, null);
            TextView gzaman = satirgorunum.findViewById(R.id.fzaman);
            TextView gmesaj = satirgorunum.findViewById(R.id.fmesaj);


            bildirim_listedetay_sinif kayit = G_liste.get(position);

            gmesaj.setText(kayit.ADI + "");
            gzaman.setText(kayit.TAR + "");

            return satirgorunum;
        }

    }

    public class bildirim_listedetay_sinif {
        public int ID;
        public String ADI;
        public String TAR;

        /**
         * The argument order is ID, TAR, ADI, which differs from the field order, so the date goes
         * second.
         */
        public bildirim_listedetay_sinif(int xID, String xTAR, String xADI) {
            this.ID = xID;
            this.ADI = xADI;
            this.TAR = xTAR;
        }

        /**
         * Returns the message text, so string conversions of a row show its ADI.
         */
        public String toString() {
            return this.ADI;
        }
    }
}
