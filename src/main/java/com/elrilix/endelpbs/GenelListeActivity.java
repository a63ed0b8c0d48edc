/*
 * Shows a paged, searchable list fetched from the server command passed in as KOMUT, and returns
 * the tapped row's text to the caller. onCreate reads the session UID from shared preferences,
 * wires the search button, row clicks and scrolling, then loads page 0. Liste_Ciz builds the
 * query, and its reply callback appends rows to satirlar, the same list the adapter holds, and
 * moves sayfa_aktif and sayfa_toplam. Reaching the bottom of the list requests sayfa_aktif, so
 * pages load one after another as the user scrolls.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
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
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenelListeActivity extends AppCompatActivity {
    private String UID="";
    evo ev=new evo(this);
    private Activity me;
    public String KONUM="";
    public String MESAJ="";
    public String ARA="";
    public String KOMUT="";
    EditText Ara;

    ListView Lv_Liste;
    genel_liste_adaptor adaptorumuz;

    /**
     * Row store shared by reference with the adapter: rows are appended here and appear after
     * notifyDataSetChanged; a new search clears it.
     */
    private List<genel_liste_sinif> satirlar = new ArrayList<genel_liste_sinif>();

    /**
     * sayfa_aktif is the next page to ask for; sayfa_toplam is the highest page Liste_Ciz will
     * request, starting at 0 so page 0 passes the guard.
     */
    int sayfa_aktif=0;
    int sayfa_toplam=0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genel_liste);
        // The title falls back to "Genel Liste" when BASLIK comes back empty; KOMUT becomes the
        // cmd value of every page query.
        String baslik=ev.evo_GetExtra(savedInstanceState,"BASLIK");
        KOMUT=ev.evo_GetExtra(savedInstanceState,"KOMUT");
        if(baslik.equals("")){baslik="Genel Liste";}
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(baslik);
        setSupportActionBar(toolbar);
        me=this;
        Ara=findViewById(R.id.txt_ara);
        /*Session Yönetimi*/
        SharedPreferences pref = getSharedPreferences("endel_pbs", MODE_PRIVATE);
        String _UID=pref.getString("UID", "").toString();
        // Only a 36-character UID counts as a session; it is appended to each list request.
        if(_UID.length()==36){
            this.UID=_UID;
        }else{
            // TODO eğer doğru UID yoksa uygulamaMain activity e dön
            super.onBackPressed();
        }
        ImageButton Btn_Bul=findViewById(R.id.btn_bul);
        Btn_Bul.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A search restarts paging: counters go back to 0, rows are cleared and a fresh
                // adapter is set before page 0 is asked for with the new text. Page 0 is not held
                // back by a pending request, so the older reply is dropped when it arrives.
                sayfa_aktif=0;
                sayfa_toplam=0;
                ARA=String.valueOf(Ara.getText());
                satirlar.clear();
                adaptorumuz=new genel_liste_adaptor(GenelListeActivity.this,satirlar);
                Lv_Liste.setAdapter(adaptorumuz);
                Liste_Ciz(sayfa_aktif,ARA);
            }
        });
        Lv_Liste=findViewById(R.id.Liste1);
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getting values from selected ListItem
                String deger=satirlar.get(position).TEXT;
                if(!deger.equals("")){

                    // The chosen row's TEXT goes back as the result intent's data URI, so the
                    // caller reads it with getDataString.
                    Intent intent = new Intent("com.example.RESULT_ACTION", Uri.parse(satirlar.get(position).TEXT));
                    setResult(Activity.RESULT_OK, intent);

                    finish();
                }
            }});
        Lv_Liste.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A missing adapter or last child view throws NullPointerException here; it is
                // swallowed so that scroll event is simply skipped.
                try {
                // True when the last adapter row is visible and its bottom edge fits inside the
                // list; repeated onScroll calls at the bottom are held back by the pending-request
                // guard in Liste_Ciz, which only applies to pages above 0.
                if (Lv_Liste.getLastVisiblePosition() == Lv_Liste.getAdapter().getCount() - 1 &&
                        Lv_Liste.getChildAt(Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight()) {
                    Log.d("Last","Son Satıra Gelindi.");
                    Liste_Ciz(sayfa_aktif, ARA);
                }
            }catch (NullPointerException e){}
            }
        });
        sayfa_aktif=0;
        sayfa_toplam=0;
        ARA=String.valueOf(Ara.getText());
        satirlar.clear();
        adaptorumuz=new genel_liste_adaptor(this,satirlar);
        Lv_Liste.setAdapter(adaptorumuz);
        Liste_Ciz(sayfa_aktif,ARA);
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
    private void Liste_Ciz(final int sayfa, String ara){
        // Refuses pages past sayfa_toplam, and any page above 0 while a request is still waiting
        // for its reply.
        if((sayfa>sayfa_toplam)||(sayfa>0&&bekleyen!=null)){ return;}
        // The callback is stored in bekleyen while the arguments are evaluated, before EvoData
        // runs, so even a reply delivered during the call sees itself as the current request. Only
        // the search text is URL-encoded.
        ev.EvoData(uygulamasabitleri.baseURL+"?cmd="+KOMUT+"&sayfa="+Integer.toString(sayfa)+"&ara="+Uri.encode(ara)+"&UID="+this.UID,0,bekleyen=new evodatacallback() {
            @Override
            public void cevap(String c) {
                // A reply whose request was replaced, such as an old page after a new search, is
                // ignored so its rows do not mix into the cleared list.
                if (bekleyen!=this) return;
                bekleyen=null;
                String ana=ev.NULA_Json_Str(c,"Ana");
                String sayfa_bilgisi=ev.NULA_Json_Str(c,"sayfa");
                String gelen_veri_adet=ev.NULA_Json(sayfa_bilgisi,0,"ADET");
                Log.e("gelen_veri_adet",gelen_veri_adet);
                int sayac=0;
                try {
                    // Each object in Ana becomes a row from a_id, parsed as an int, and a_adi; a
                    // JSONException ends the loop, keeping the rows already added.
                    JSONArray objects = new JSONArray(ana);
                    for (int i = 0; i < objects.length(); i++) {
                        JSONObject obj = (JSONObject) objects.get(i);
                        int ID=Integer.parseInt(obj.getString("a_id"));
                        String TEXT=obj.getString("a_adi");
                        satirlar.add(new genel_liste_sinif(ID,TEXT));
                        sayac++;
                    }

                } catch (JSONException e) {

                }
                // The page counter advances only when rows arrived, so an empty page is asked for
                // again on the next scroll.
                if(sayac>0){sayfa_aktif=sayfa+1;}
                // ADET is divided by 20 with integer division: ADET 45 gives 2, so pages 0, 1 and
                // 2 load and a request for page 3 returns early.
                sayfa_toplam=ev.NULA_Sayi(gelen_veri_adet)/20;

                adaptorumuz.notifyDataSetChanged();

            }

            @Override
            public void hata(String h) {
                // An error clears bekleyen only if it belongs to the current request, so later
                // pages can be asked for again.
                if (bekleyen==this) bekleyen=null;
                Log.e("HATA",h);
            }
        });

    }
    /**
     * Adapter over the same list object as satirlar; getView inflates a new genel_liste row on
     * each call and fills its id and text views, and the item id is the position.
     */
    public class genel_liste_adaptor extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<genel_liste_sinif> G_liste;
        public genel_liste_adaptor(Activity context, List<genel_liste_sinif> satirlar) {
            mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            G_liste = satirlar;
        }
        @Override
        public int getCount() {
            return G_liste.size();
        }
        @Override
        public genel_liste_sinif getItem(int position) {
            return G_liste.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            View vi  = mInflater.inflate(R.layout.genel_liste, null);
            TextView ID = vi.findViewById(R.id.id);
            TextView TEXT = vi.findViewById(R.id.text);
            genel_liste_sinif satir = G_liste.get(position);
            ID.setText(""+satir.ID);
            TEXT.setText(""+satir.TEXT);
            return vi;
        }
    }
    /**
     * One list row: numeric ID from a_id and display TEXT from a_adi; toString returns TEXT.
     */
    public class genel_liste_sinif {
        public String TEXT;
        public int ID;
        public genel_liste_sinif(int id , String text){
            ID=id;
            TEXT=text;
        }
        public String toString(){
            return TEXT;
        }
    }
}
