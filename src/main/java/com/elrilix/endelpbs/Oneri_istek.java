/*
 * Shows the signed-in user's suggestion records as a list that loads page by page from the server,
 * and opens Oneri_Form for a new record or a tapped one. onResume and the refresh button both
 * reset paging, put a fresh adapter over the shared satirlar list and ask Liste_Ciz for page 0.
 * The scroll listener then asks for the next page whenever the last row is fully on screen. Each
 * reply is parsed in the EvoData callback, which appends rows, moves the page counters and
 * notifies the adapter. The bekleyen field tracks the newest pending request, so replies to older
 * requests are dropped.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Oneri_istek extends AppCompatActivity {
    static final int KONUM_SECIMI = 1881 ;
    EditText Ara;
    ListView Lv_Liste;
    oneri_listedetay_adaptor adaptorumuz;
    private Activity me;
    /**
     * Read from shared preferences in onCreate and sent with every list request and to the form;
     * only its length is checked.
     */
    private String UID = "";
    evo ev = new evo(this);
    public String KONUM = "";
    public String MESAJ = "" ;
    public String ARA = "" ;
    /**
     * Shared by reference with the adapter, so clearing or appending here changes what the
     * ListView shows once notifyDataSetChanged is called.
     */
    private List<oneri_listedetay_sinif> satirlar = new ArrayList<>();
    /**
     * Next page to ask for. It only moves forward when a reply held at least one row, so an empty
     * page is asked for again on the next scroll to the end.
     */
    int sayfa_aktif = 0;
    /**
     * Highest page number Liste_Ciz will send, rebuilt from each reply as the record count divided
     * by 20 with integer division. For example, 45 records gives 2, so pages 0, 1 and 2 may be
     * requested; before any reply it is 0, so only page 0 passes.
     */
    int sayfa_toplam = 0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oneri_istek);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Öneri Kayıtlarım");
        setSupportActionBar(toolbar);

        me = this;

        Ara = findViewById(R.id.qrcode);

        SharedPreferences mySharedPrefs = getSharedPreferences("endel_pbs", Context.MODE_PRIVATE);
        UID = mySharedPrefs.getString("UID", "").toString();
        // The length test is the only check. The rest of onCreate still runs after
        // super.onBackPressed, so the views and listeners are set up either way.
        if (UID.length() != 36) {
            super.onBackPressed();
        }

        ImageButton Bul = findViewById(R.id.btn_fresh);
        Bul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Paging is reset before the request. With sayfa_toplam back at 0, only page 0 can
                // go out until its reply sets the real total.
                sayfa_aktif = 0;
                sayfa_toplam = 0;
                ARA = String.valueOf(Ara.getText()) ;
                satirlar.clear();
                // A new adapter is bound to the same cleared list, so rows from the previous
                // search disappear at once.
                adaptorumuz = new oneri_listedetay_adaptor(Oneri_istek.this, satirlar);
                Lv_Liste.setAdapter(adaptorumuz);
                Liste_Ciz(sayfa_aktif, ARA);
            }
        });

        ImageButton EkleButon = findViewById(R.id.btn_add);
        EkleButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new record starts with ID "0", today's date from ev.Tarih_Bugun, state
                // "Değerlendirmede" and empty name, type, score and reason.
                Intent i = new Intent(me, Oneri_Form.class);
                i.putExtra("UID", UID);
                i.putExtra("ID", "0");
                i.putExtra("ADI", "");
                i.putExtra("TAR", ev.Tarih_Bugun());
                i.putExtra("DRM", "Değerlendirmede");
                i.putExtra("TUR", "");
                i.putExtra("PUAN", "");
                i.putExtra("REDNEDEN", "");
                me.startActivity(i);
            }

        });


        Lv_Liste = findViewById(R.id.Liste1);
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows with an empty date are not opened. Otherwise every field goes to the form
                // as a string extra, and the int ID is turned into text by concatenation.
                if (!satirlar.get(position).TAR.equals("")) {
                    Intent i = new Intent(me, Oneri_Form.class);
                    i.putExtra("UID", UID);
                    i.putExtra("ID", "" + satirlar.get(position).ID);
                    i.putExtra("ADI", satirlar.get(position).ADI.toString());
                    i.putExtra("TAR", satirlar.get(position).TAR.toString());
                    i.putExtra("DRM", satirlar.get(position).DRM.toString());
                    i.putExtra("TUR", satirlar.get(position).TUR.toString());
                    i.putExtra("PUAN", satirlar.get(position).PUAN.toString());
                    i.putExtra("REDNEDEN", satirlar.get(position).REDNEDEN.toString());
                    me.startActivity(i);
                }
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
                    // True when the last adapter row is the last visible one and its bottom edge
                    // is inside the list. The catch covers calls before an adapter is set and an
                    // empty list, where getChildAt gets -1 and returns null.
                    if (Lv_Liste.getLastVisiblePosition() == Lv_Liste.getAdapter().getCount() - 1 && Lv_Liste.getChildAt(Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight())
                    {
                        Log.d("Last", "Son Satıra Gelindi.");
                        Liste_Ciz(sayfa_aktif, ARA);
                    }
                }catch(NullPointerException e){}
            }
        });

    }

    @Override
    protected void  onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again whenever the activity comes back to the front, so the list
        // is always reloaded from page 0 with the current search text.
        sayfa_aktif = 0;
        sayfa_toplam = 0;
        ARA = String.valueOf(Ara.getText()) ;
        satirlar.clear();
        adaptorumuz = new oneri_listedetay_adaptor(this, satirlar);
        Lv_Liste.setAdapter(adaptorumuz);
        Liste_Ciz(sayfa_aktif,ARA);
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
     * Sends one page request. A page above sayfa_toplam is refused, and so is any later page while
     * a request is still waiting. Page 0 is always sent and replaces bekleyen, so the reply to any
     * earlier request is ignored.
     */
    private void Liste_Ciz(final int sayfa, String ara) {
    if (sayfa > sayfa_toplam || (sayfa > 0 && bekleyen != null)) {
        return;
    } else {
        // The search text and UID are URL-encoded. The new callback is stored in bekleyen while
        // the arguments are evaluated, so it is set before EvoData runs.
        ev.EvoData(uygulamasabitleri.baseURL + "?cmd=js_oneri&sayfa=" + Integer.toString(sayfa) + "&ara=" + Uri.encode(ara) + "&UID=" + Uri.encode(UID), 0, bekleyen = new evodatacallback() {
            @Override
            public void cevap(String gelen_veri) {
                // Only the newest request may change the list. A late reply from a search that has
                // since been replaced returns here without effect.
                if (bekleyen != this) return;
                bekleyen = null;
                // The reply has an "Ana" part holding the rows and a "sayfa" part whose item 0
                // carries ADET, the total record count used for paging.
                String gelen_veri_alanlar = ev.NULA_Json_Str(gelen_veri, "Ana");
                String gelen_veri_adet_bilgi = ev.NULA_Json_Str(gelen_veri, "sayfa");
                String gelen_veri_adet = ev.NULA_Json(gelen_veri_adet_bilgi, 0, "ADET");
                Log.e("gelen_veri_adet", gelen_veri_adet);

                JSONArray jsonArray_alanlar = null;
                int i = 0;

                // A JSONException ends parsing at the failing row. Rows added before it stay in
                // the list, and i keeps the count reached.
                try {
                    jsonArray_alanlar = new JSONArray(gelen_veri_alanlar);

                    for (i = 0; i < jsonArray_alanlar.length(); i++) {
                        // JSON dizisi içerisinden sütun bilgisine karşılık gelen bilgi alınıyor.
                        JSONObject jsonObject_oneri = (JSONObject) jsonArray_alanlar.get(i);
                        int a_id = Integer.parseInt(jsonObject_oneri.getString("a_id"));

                        // JSON dizisi içerisinden tarih bilgisine karşılık gelen bilgi alınıyor.
                        String a_tarih = jsonObject_oneri.getString("a_tarih");

                        String a_tur = jsonObject_oneri.getString("a_tur");
                        String a_durum_id = jsonObject_oneri.getString("a_durum_id");
                        String a_durum = jsonObject_oneri.getString("a_durum");
                        String a_oneri = jsonObject_oneri.getString("a_oneri");
                        // The average score is stored with " Puan" appended, ready for display.
                        String a_ort_puan = jsonObject_oneri.getString("a_ort_puan") + " Puan";
                        String a_red_neden = jsonObject_oneri.getString("a_red_neden");


                        // Only the text before the first space is kept, so a value holding a date
                        // and a time shows the date alone.
                        String sbt_tarih = a_tarih.split(" ")[0];
                        // Alanlar ile doldurulan satır listeye ekleniyor.
                        satirlar.add(new oneri_listedetay_sinif(a_id, sbt_tarih, a_oneri, a_durum, a_durum_id, a_tur, a_ort_puan, a_red_neden));
                    }
                } catch (JSONException e) {
                }
                // i is the number of rows added. For example, a full page 1 of 20 rows moves
                // sayfa_aktif to 2, while an empty page or a failed parse leaves it unchanged.
                if(i>0) {
                    sayfa_aktif = sayfa +1  ;
                }
                // Recomputed on every reply, so the allowed range follows the server's latest
                // count.
                sayfa_toplam = ev.NULA_Sayi(gelen_veri_adet) / 20;
                adaptorumuz.notifyDataSetChanged();
            }
            @Override
            public void hata(String hata){
                // Clears bekleyen only if no newer request has replaced it. The page number stays
                // the same, so the next scroll to the end asks for the same page again.
                if (bekleyen == this) bekleyen = null;
                Log.e("HATA",hata);
            }
        });
    }
    }


    /**
     * Reads the activity's satirlar list directly and holds no copy, so it reflects every change
     * after notifyDataSetChanged.
     */
    public class oneri_listedetay_adaptor extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<oneri_listedetay_sinif> G_liste;
        public oneri_listedetay_adaptor(Activity a, List<oneri_listedetay_sinif> liste) {
            mInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            G_liste = liste;
        }

        @Override
        public int getCount() {
            return G_liste.size();
        }

        @Override
        public oneri_listedetay_sinif getItem(int position) {
            return G_liste.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for each call and convertView is not used.
            View vi = mInflater.inflate(R.layout.oneri_liste, null);
            LinearLayout baslikrenk =  vi.findViewById(R.id.baslikrenk);
            TextView fzaman = vi.findViewById(R.id.fzaman);
            TextView fmesaj = vi.findViewById(R.id.fmesaj);
            TextView fdrm = vi.findViewById(R.id.fdrm);
            TextView ftur = vi.findViewById(R.id.ftur);
            TextView fpuan = vi.findViewById(R.id.fpuan);

            TextView fa_red_neden = vi.findViewById(R.id.fa_red_neden);
            oneri_listedetay_sinif satir = G_liste.get(position);

            // Setting all values in listview
            fmesaj.setText("" + satir.ADI);
            fzaman.setText("" + satir.TAR);
            fdrm.setText("" + satir.DRM);
            ftur.setText("" + satir.TUR);
            fpuan.setText("" + satir.PUAN);
            fa_red_neden.setText("" + satir.REDNEDEN);
            // Başlık rengi durum kimliğine göre seçiliyor.
            switch (satir.DRMID) {
                // Status ids "1" and any unlisted value give amber, "2", "4" and "6" give green,
                // and "3" and "5" give red.
                case "1":
                    baslikrenk.setBackgroundResource(R.color.amber_100);
                    break ;
                case "2":
                    baslikrenk.setBackgroundResource(R.color.green_100);
                    break ;
                case "3":
                    baslikrenk.setBackgroundResource(R.color.red_100);
                    break ;
                case "4":
                    baslikrenk.setBackgroundResource(R.color.green_100);
                    break ;
                case "5":
                    baslikrenk.setBackgroundResource(R.color.red_100);
                    break ;
                case "6":
                    baslikrenk.setBackgroundResource(R.color.green_100);
                    break ;
                default:  // varsayılan
                    baslikrenk.setBackgroundResource(R.color.amber_100);
                    break ;
            }
            return vi;
        }
    }

    /**
     * Holds one suggestion row. The constructor takes the date before the name, and Liste_Ciz
     * passes its arguments in that order. toString returns the name.
     */
    public class oneri_listedetay_sinif {
        public int ID ;
        public String ADI;
        public String TAR;
        public String DRM ;
        public String DRMID ;
        public String TUR ;
        public String PUAN ;
        public String REDNEDEN ;

        public oneri_listedetay_sinif(int pid, String ptar, String padi, String pdrm, String pdrmid, String ptur, String ppuan, String predneden ) {
            ID   = pid;
            ADI = padi;
            TAR = ptar;
            DRMID = pdrmid;
            DRM = pdrm ;
            TUR = ptur ;
            PUAN = ppuan ;
            REDNEDEN = predneden ;
        }

        public String toString() {
            return ADI;
        }
    }

}
