/*
 * Shows a paged, searchable list of survey entries fetched from the server and opens the chosen
 * entry's survey page in a browser. onCreate and the refresh button both reset paging, read the
 * search box and call Liste_Ciz for page 0. Reaching the fully visible last row calls it again for
 * sayfa_aktif. Liste_Ciz builds the request URL, hands a callback to ev.EvoData and records it in
 * bekleyen. The reply handler appends parsed rows to satirlar, advances sayfa_aktif, sets
 * sayfa_toplam from the reported count and notifies the adapter, which reads the same satirlar
 * list.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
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

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnketActivity extends Activity {

    private Activity me;
    /**
     * Read from shared preferences in onCreate and appended to every list request.
     */
    private String UID = "";
    evo ev = new evo(this);
    public String KONUM = "";
    /**
     * Holds the ID of the last clicked row, which goes into the survey URL.
     */
    public String MESAJ = "";
    /**
     * Search text captured at the last reset; later page loads reuse it, so every page of one list
     * matches the first even if the box has been edited since.
     */
    public String ARA = "";
    ListView Lv_Liste;
    anket_listedetay_adaptor adaptorumuz;
    EditText Ara;
    /**
     * Owned by the activity and shared by reference with the adapter; cleared on each reset and
     * only appended to in Liste_Ciz's reply handler.
     */
    private List<anket_listedetay_sinif> satirlar = new ArrayList<anket_listedetay_sinif>();
    /**
     * Next page index to request; it moves forward only when a reply brings at least one row.
     */
    int sayfa_aktif = 0;
    /**
     * Highest page index Liste_Ciz accepts; it starts at 0, so until the first reply sets it only
     * page 0 can be requested.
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
        setContentView(R.layout.activity_anket);

        me = this;

        Ara = findViewById(R.id.qrcode);

        /*
        KULLANICI BILGILERI
         */
        SharedPreferences sp = getSharedPreferences("endel_pbs", Activity.MODE_PRIVATE);
        this.UID = sp.getString("UID", "").toString();
        // A stored UID must be exactly 36 characters (the length of a UUID string); otherwise the
        // activity takes the back action.
        if (this.UID.length() != 36) {
            super.onBackPressed();
        }

        /*
        BUTONLARA TIKLAMA
         */
        ImageButton btnFresh = findViewById(R.id.btn_fresh);
        // Page 0 passes Liste_Ciz's pending check and replaces bekleyen, so a reply still arriving
        // for an older page is dropped instead of being added to the cleared list.
        btnFresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //SAYFA SAYISI BASTAN BASLASIN
                AnketActivity.this.sayfa_aktif = 0;
                AnketActivity.this.sayfa_toplam = 0;

                //ARANACAK DEGER DEGISMIS OLABILIR.
                AnketActivity.this.ARA = String.valueOf(AnketActivity.this.Ara.getText());
                //LISTEYI SIFIRLA
                AnketActivity.this.satirlar.clear();
                AnketActivity.this.adaptorumuz = new anket_listedetay_adaptor(AnketActivity.this, AnketActivity.this.satirlar);
                AnketActivity.this.Lv_Liste.setAdapter(AnketActivity.this.adaptorumuz);
                //LISTEYI DOLDUR
                AnketActivity.this.Liste_Ciz(AnketActivity.this.sayfa_aktif, AnketActivity.this.ARA);
            }
        });

        /*
        LISTEYE TIKLAMALAR
         */
        Lv_Liste = findViewById(R.id.Liste1);
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                anket_listedetay_sinif item = AnketActivity.this.satirlar.get(position);
                // Rows with an empty TAR ignore clicks.
                if (!item.TAR.equals("")) {
                    AnketActivity.this.MESAJ = AnketActivity.this.satirlar.get(position).ID;

                    // A fresh random UUID is added per click, so each opened URL differs even for
                    // the same entry.
                    String RNDID = UUID.randomUUID().toString();
                    String THEURL = "https://survey.example/anket_girisi.html?uid=" + AnketActivity.this.MESAJ + "&rnduid=" + RNDID;

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(THEURL));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The browser package is tried first; on ActivityNotFoundException the package
                    // is cleared so any app that handles ACTION_VIEW for this URL can open it.
                    i.setPackage("com.android.chrome");
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        // Chrome is probably not installed
                        // Try with the default browser
                        i.setPackage(null);
                        startActivity(i);
                    }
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
                // The catch absorbs the NullPointerException raised when the list has no adapter
                // yet or no child views (getChildAt(-1) gives null).
                try {
                    // True only when the last adapter row is on screen and its bottom edge fits
                    // inside the list's height, i.e. the end of the list is fully shown.
                    if (AnketActivity.this.Lv_Liste.getLastVisiblePosition() == AnketActivity.this.Lv_Liste.getAdapter().getCount() - 1 && AnketActivity.this.Lv_Liste.getChildAt(AnketActivity.this.Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight()) {
                        Log.d("Last", "Son Satıra Gelindi.");
                        // This runs on every scroll callback that meets the condition; Liste_Ciz
                        // sends no new page request while a reply is still awaited.
                        AnketActivity.this.Liste_Ciz(AnketActivity.this.sayfa_aktif, AnketActivity.this.ARA);
                    }
                } catch (NullPointerException e) {
                }
            }
        });

        //SAYFA SAYISI BASTAN BASLASIN
        sayfa_aktif = 0;
        // The initial load runs the same reset and page-0 request as the refresh button.
        sayfa_toplam = 0;

        //LISTEYI SIFIRLA
        ARA = String.valueOf(Ara.getText());
        satirlar.clear();

        //// LISTELERE KAYIT EKLEME BASLANGIC
        adaptorumuz = new anket_listedetay_adaptor(this, satirlar);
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
        // Rejects pages past the known total and, except for page 0, any request while another is
        // pending. For example, with sayfa_toplam 2, page 3 is refused; page 1 is refused while a
        // request is still in flight.
        if (sayfa > sayfa_toplam || (sayfa > 0 && bekleyen != null)) return;
        // The search text is URL-encoded; the UID is appended as it is.
        String veriurl = uygulamasabitleri.baseURL + "?cmd=js_anket&sayfa=" + Integer.toString(sayfa) + "&ara=" + Uri.encode(ara) + "&UID=" + this.UID;
        this.ev.EvoData(veriurl, 0, this.bekleyen = new evodatacallback() {
            public void cevap(final String gelen_veri) {
                // A reply whose callback is no longer bekleyen belongs to a superseded request and
                // is ignored.
                if (AnketActivity.this.bekleyen != this) return;
                AnketActivity.this.bekleyen = null;
                // The reply is read as two parts: "Ana" holds the row array and "sayfa" holds the
                // ADET count used for the page total.
                String json_data = AnketActivity.this.ev.NULA_Json_Str(gelen_veri, "Ana");
                String json_data2 = AnketActivity.this.ev.NULA_Json_Str(gelen_veri, "sayfa");
                String s = AnketActivity.this.ev.NULA_Json(json_data2, 0, "ADET");
                Log.e("gelen_veri_adet", s);
                JSONArray jsonArray = null;
                // Declared outside the loop so that after a JSONException it still holds the
                // number of rows already added; those rows stay in the list.
                int i = 0;
                try {
                    jsonArray = new JSONArray(json_data);
                    for (i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = (JSONObject) jsonArray.get(i);
                        String ID = jsonObj.getString("a_id");
                        String TAR = jsonObj.getString("mtarih");
                        String ADI = jsonObj.getString("a_mesaj");
                        AnketActivity.this.satirlar.add(new anket_listedetay_sinif(ID, TAR, ADI));
                    }
                } catch (JSONException e) {
                }
                // An empty or unparseable page leaves sayfa_aktif unchanged, so the next scroll to
                // the end requests the same page again.
                if (i > 0) AnketActivity.this.sayfa_aktif = sayfa + 1;
                // The total number of pages is derived with integer division. For example, an ADET
                // of 45 gives 2, so pages 0 to 2 are allowed. A missing or non-numeric ADET counts
                // as 0.
                AnketActivity.this.sayfa_toplam = AnketActivity.this.ev.NULA_Sayi(s) / 20;
                AnketActivity.this.adaptorumuz.notifyDataSetChanged();
            }

            public void hata(String e) {
                // Only clears bekleyen if this is still the pending request, so a newer request's
                // marker survives; once cleared, a later scroll can retry the page.
                if (AnketActivity.this.bekleyen == this) AnketActivity.this.bekleyen = null;
                Log.e("HATA", e);
            }
        });
    }

    /**
     * Views satirlar by reference, so rows appended in Liste_Ciz show up after
     * notifyDataSetChanged without being copied.
     */
    public class anket_listedetay_adaptor extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<anket_listedetay_sinif> G_liste;

        public anket_listedetay_adaptor(Activity activity, List<anket_listedetay_sinif> listdeger) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.G_liste = listdeger;
        }

        public int getCount() {
            return G_liste.size();
        }

        public anket_listedetay_sinif getItem(int position) {
            return G_liste.get(position);
        }

        public long getItemId(int position) {
            // The item ID is simply the row position, not the record's ID.
            return position;
        }

        public View getView(int position, View satirgorunum, ViewGroup parent) {
            // A new row view is inflated on every call; the passed-in view is not reused. ADI goes
            // to fmesaj and TAR to fzaman, and appending "" prints a null field as "null".
            satirgorunum = mInflater.inflate(R.layout.anket_liste, null);
            TextView gzaman = satirgorunum.findViewById(R.id.fzaman);
            TextView gmesaj = satirgorunum.findViewById(R.id.fmesaj);


            anket_listedetay_sinif kayit = G_liste.get(position);

            gmesaj.setText(kayit.ADI + "");
            gzaman.setText(kayit.TAR + "");

            return satirgorunum;
        }

    }

    public class anket_listedetay_sinif {
        public String ID;
        public String ADI;
        public String TAR;

        /**
         * Parameters come in the order ID, TAR, ADI, so callers must pass the date second and the
         * message third.
         */
        public anket_listedetay_sinif(String xID, String xTAR, String xADI) {
            this.ID = xID;
            this.ADI = xADI;
            this.TAR = xTAR;
        }

        public String toString() {
            return this.ADI;
        }
    }

}
