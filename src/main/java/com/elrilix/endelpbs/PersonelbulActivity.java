/*
 * Lets the user search staff records page by page and sends the tapped person's TC value back to
 * the calling activity. An optional "aranan" extra fills the search box, and onCreate loads page 0
 * itself once the adapter is bound. The search button and the scroll-to-end listener load more
 * through Liste_Ciz, which appends parsed rows to the shared satirlar list and updates the page
 * counters. The bekleyen field keeps only the newest request's reply.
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

public class PersonelbulActivity extends AppCompatActivity {
    EditText Ara;
    ImageButton Bul;
    ListView Lv_Liste;
    personel_liste_adaptor adaptorumuz;
    Activity me;
    public String ARA = "";
    public  String UID = "";
    private List<personel_liste_sinif> satirlar = new ArrayList<>();
    evo ev = new evo(this);
    int sayfa_aktif = 0;
    /**
     * Highest page allowed: the ADET count divided by 20 with integer division. For example, 45
     * records gives 2, and it is 0 until the first reply arrives.
     */
    int sayfa_toplam = 0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personelbul);
        me = this;

        SharedPreferences mySharedPrefs = getSharedPreferences("endel_pbs", Context.MODE_PRIVATE);
        UID = mySharedPrefs.getString("UID", "").toString();
        // Only the length is tested. onCreate carries on after super.onBackPressed, so the search
        // still starts.
        if (UID.length() != 36) {
            super.onBackPressed();
        }

        Ara = findViewById(R.id.qrcode);
        Bundle extras = getIntent().getExtras();
        // When "aranan" is passed, its value becomes the first search, because ARA is read from
        // this box further down.
        if (extras != null) {
            String aranacak = extras.getString("aranan");
            Ara.setText(aranacak);
        }

        Bul = findViewById(R.id.btn_qr);
        Bul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same adapter is kept. The list is cleared and notified so the old results
                // vanish before page 0 is requested.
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The TC value is parsed into a Uri and returned as the result intent's data
                    // with RESULT_OK, and the activity then closes.
                    Intent returnIntent = new Intent("com.example.RESULT_ACTION", Uri.parse(satirlar.get(position).TC));
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
        });

        Lv_Liste.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
                try{
                    // Fires when the last row is fully visible. Scrolls before the adapter is set
                    // at the end of onCreate, or on an empty list, throw a NullPointerException
                    // that is caught.
                    if (Lv_Liste.getLastVisiblePosition() == Lv_Liste.getAdapter().getCount() - 1 && Lv_Liste.getChildAt(Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight())
                    {
                        Log.d("Last", "Son Satıra Gelindi.");
                        Liste_Ciz(sayfa_aktif, ARA);
                    }
                }catch(NullPointerException e){}
            }
        });
        // The first load happens here, not in onResume, so coming back to this activity keeps the
        // current list and search.
        sayfa_aktif = 0;
        sayfa_toplam = 0;
        ARA = String.valueOf(Ara.getText());
        satirlar.clear();
        adaptorumuz = new personel_liste_adaptor(this, satirlar);
        Lv_Liste.setAdapter(adaptorumuz);
        Liste_Ciz(sayfa_aktif,ARA);
    }

    /**
     * Pages above sayfa_toplam are refused, and so are later pages while a request is pending.
     * Page 0 always goes out and becomes the newest request.
     */
    private void Liste_Ciz(final int sayfa, String ara) {
        if (sayfa > sayfa_toplam || (sayfa > 0 && bekleyen != null)) {
            return;
        } else {
            // Uses the js_list command. The search text and UID are URL-encoded, and bekleyen is
            // set before EvoData is called.
            ev.EvoData(uygulamasabitleri.baseURL + "?cmd=js_list&sayfa=" + Integer.toString(sayfa) + "&ara=" + Uri.encode(ara) + "&UID=" + Uri.encode(UID), 0, bekleyen = new evodatacallback() {
                @Override
                public void cevap(String gelen_veri) {
                    // Replies from requests replaced by a newer page 0 are dropped here.
                    if (bekleyen != this) return;
                    bekleyen = null;
                    String gelen_veri_alanlar = ev.NULA_Json_Str(gelen_veri, "Ana");
                    String gelen_veri_adet_bilgi = ev.NULA_Json_Str(gelen_veri, "sayfa");
                    // ADET, read from item 0 of the "sayfa" part, is the total count that bounds
                    // paging.
                    String gelen_veri_adet = ev.NULA_Json(gelen_veri_adet_bilgi, 0, "ADET");
                    Log.e("gelen_veri_adet", gelen_veri_adet);

                    JSONArray jsonArray_alanlar = null;
                    int i = 0;

                    try {
                        jsonArray_alanlar = new JSONArray(gelen_veri_alanlar);

                        for (i = 0; i < jsonArray_alanlar.length(); i++) {
                            // JSON dizisi içerisinden sütun bilgisine karşılık gelen bilgi alınıyor.
                            JSONObject jsonObject_personel = (JSONObject) jsonArray_alanlar.get(i);
                            // a_tc_no is stored as TC, the value later handed back to the caller.
                            int a_id = Integer.parseInt(jsonObject_personel.getString("a_id"));

                            String a_adi = jsonObject_personel.getString("a_adi");
                            String a_kod = jsonObject_personel.getString("a_kod");
                            String a_tc_no = jsonObject_personel.getString("a_tc_no");
                            // Alanlar ile doldurulan satır listeye ekleniyor.
                            satirlar.add(new personel_liste_sinif(a_id, a_adi, a_tc_no,  a_kod));
                                       }
                    } catch (JSONException e) {
                    }
                    // Advances only if rows were added. A full page 0 of 20 rows sets sayfa_aktif
                    // to 1, and an empty page leaves it for a retry.
                    if(i>0) {
                        sayfa_aktif = sayfa +1  ;
                    }
                    // Refreshed on each reply from that reply's count.
                    sayfa_toplam = ev.NULA_Sayi(gelen_veri_adet) / 20;
                    adaptorumuz.notifyDataSetChanged();
                }
                @Override
                public void hata(String hata){
                    // Frees the way for the next page only when this is still the newest request,
                    // and keeps the page number for a retry.
                    if (bekleyen == this) bekleyen = null;
                    Log.e("HATA",hata);
                }
            });
        }
    }

    @Override
    protected void  onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void  onPause() {
        super.onPause();
    }

    @Override
    protected void  onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void  onRestart() {
        super.onRestart();
    }

    /**
     * One staff row: ADI and KOD are shown, and TC is what a tap returns.
     */
    public class personel_liste_sinif {
        public int ID;
        public String ADI;
        public String TC;
        public String KOD;

        public personel_liste_sinif(int xid, String xadi, String xtc, String xkod) {
            this.ID = xid;
            this.ADI = xadi;
            this.TC = xtc;
            this.KOD = xkod;
        }

        @Override
        public String toString() {
            return this.ADI;
        }
    }

    /**
     * Works on the activity's list by reference, so the rows shown always match satirlar after a
     * notify.
     */
    public class personel_liste_adaptor extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<personel_liste_sinif> G_liste;

        public personel_liste_adaptor(Activity activity, List<personel_liste_sinif> liste) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            G_liste = liste;
        }

        public int getCount() {
            return G_liste.size();
        }

        public personel_liste_sinif getItem(int position) {
            return G_liste.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, and only the name and code are filled in.
            convertView = mInflater.inflate(R.layout.personel_liste, null);
            TextView Txt_adi = convertView.findViewById(R.id.fpersoneladi);
            TextView Txt_kodu = convertView.findViewById(R.id.fpersonelkodu);
            personel_liste_sinif satir = G_liste.get(position);
            Txt_adi.setText("" + satir.ADI);
            Txt_kodu.setText("" + satir.KOD);
            return convertView;
        }
    }

}
