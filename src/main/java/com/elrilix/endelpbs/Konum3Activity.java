/*
 * Lets a user assign personnel to a sub-location under a main location, and browse that main
 * location's sub-locations in a paged list. The Ara text is both the search term and the main
 * location. Alt_Konum is typed in, and Per_Qr is filled by typing, by a QR scan or by a pick from
 * PersonelbulActivity, both returned through onActivityResult. Saving, the refresh button and
 * every onResume reset the paging state, give the list a new adapter over the shared satirlar list
 * and ask Liste_Ciz for page 0; a scroll to the bottom asks for page sayfa_aktif. Replies append
 * rows to satirlar and then notify the adapter.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Konum3Activity extends AppCompatActivity {
    private Activity me;
    /**
     * Read from the endel_pbs preferences in onCreate and URL-encoded into every server request
     * this screen makes.
     */
    private String UID = "";
    evo ev = new evo(this);
    public String KONUM = "";
    public String ARA = "";

    EditText Ara; // buraya konumu okutup veya elle yazıp okumak lazım
    EditText Alt_Konum;
    EditText Per_Qr;
    ImageButton IBUT_Refresh;
    ImageButton IBUT_Per_Bul;
    ImageButton IBUT_Qr;
    Button IBUT_Kaydet;

    /**
     * Row store shared with whichever adapter is current: each reset clears it and hands this same
     * list object to a new adapter, and Liste_Ciz only ever appends to it.
     */
    private List<konum_listedetay_sinif> satirlar = new ArrayList<konum_listedetay_sinif>();
    konum_listedetay_adaptor adaptorumuz;

    ListView Lv_Liste;
    /**
     * Next page to request; it advances only when a reply brings at least one row, so after an
     * empty reply the same page is the one asked for again.
     */
    int sayfa_aktif = 0;
    /**
     * Highest page number allowed by the server's ADET; it is 0 before the first reply, which
     * still lets page 0 through.
     */
    int sayfa_toplam = 0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;

    /**
     * Request code for the personnel picker; onActivityResult tells the picker's result apart from
     * the scanner's by this value.
     */
    static final int PERSONEL_SECIMI = 1881;  // The request code

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konum3);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        me = this;
        SharedPreferences sp = this.getSharedPreferences("endel_pbs", MODE_PRIVATE);
        UID = sp.getString("UID", "").toString();
        // A stored UID that is not 36 characters long makes the screen go back.
        if (UID.length() != 36) {
            super.onBackPressed();
        }
        Ara = findViewById(R.id.anakonum);  // arama alanıda olabilir konum bilgisi
        Alt_Konum = findViewById(R.id.altkonum); // olmak zorunda konum bilgisi
        Per_Qr = findViewById(R.id.per_qr); // olmak zorunda qr kodu veya internden bulunan bilgi
        IBUT_Refresh = findViewById(R.id.btn_fresh);
        IBUT_Per_Bul = findViewById(R.id.btn_perbul);
        IBUT_Qr = findViewById(R.id.btn_qr);
        IBUT_Kaydet = findViewById(R.id.btn_kaydet);


        IBUT_Kaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String anakonum = String.valueOf(Ara.getText());
                String altkonum = String.valueOf(Alt_Konum.getText());
                String persQr = String.valueOf(Per_Qr.getText());

                // Checks run in field order and stop at the first empty one, so only one error
                // message shows at a time.
                if (anakonum.equals("")) {
                    ev.jqmesaj("Endel PBS", "HATA : Ana Konum Boş Olamaz", Konum3Activity.this);
                    return;
                }
                if (altkonum.equals("")) {
                    ev.jqmesaj("Endel PBS", "HATA : Alt Konum Boş Olamaz", Konum3Activity.this);
                    return;
                }
                if (persQr.equals("")) {
                    ev.jqmesaj("Endel PBS", "HATA : Personel Seçimi Boş Olamaz", Konum3Activity.this);
                    return;
                }


                // Each field is URL-encoded so that spaces or ampersands in typed or scanned text
                // cannot break the query string.
                ev.EvoData(uygulamasabitleri.baseURL + "?cmd=yeni_konuma_kaydet&ana_konum=" + Uri.encode(anakonum) + "&alt_konum=" + Uri.encode(altkonum) + "&tc=" + Uri.encode(persQr) + "&UID=" + Uri.encode(UID), 0, new evodatacallback() {
                    public void cevap(String x) {
                        String mesaj = ev.NULA_Json(ev.NULA_Json_Str(x, "Ana"), 0, "mesaj");
                        // Only the sub-location and personnel fields are cleared; Ara keeps the
                        // main location, so the reload below lists the same place with the new
                        // entry in it.
                        Alt_Konum.setText("");
                        Per_Qr.setText("");
                        ev.jqmesaj("Endel PBS", "Bilgi : " + (mesaj.equals("") ? "Kayıt Tamamlandı" : mesaj), Konum3Activity.this);

                        sayfa_aktif = 0;
                        sayfa_toplam = 0;
                        ARA = String.valueOf(Ara.getText());
                        satirlar.clear();
                        adaptorumuz = new konum_listedetay_adaptor(Konum3Activity.this, satirlar); // olusturcsaki kaydetmeden sonra
                        Lv_Liste.setAdapter(adaptorumuz);
                        Liste_Ciz(sayfa_aktif, ARA);

                    }

                    public void hata(String s) {
                        ev.jqmesaj("Endel PBS", "HATA : " + s, Konum3Activity.this);
                    }
                });

            }
        });

        IBUT_Refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset as after saving and in onResume: page 0 with the current Ara text,
                // which also takes the place of any page request still awaited.
                sayfa_aktif = 0;
                sayfa_toplam = 0;
                ARA = String.valueOf(Ara.getText());
                satirlar.clear();
                adaptorumuz = new konum_listedetay_adaptor(Konum3Activity.this, satirlar); // olusturcsaki kaydetmeden sonra
                Lv_Liste.setAdapter(adaptorumuz);
                Liste_Ciz(sayfa_aktif, ARA);
            }
        });
        IBUT_Per_Bul.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //
                //#region Personel Modulu araması

                String pqr = String.valueOf(Per_Qr.getText());

                // The current Per_Qr text goes along as the search term; the pick comes back
                // through onActivityResult under PERSONEL_SECIMI.
                Intent intent = new Intent(me, PersonelbulActivity.class);
                intent.putExtra("UID", UID);
                intent.putExtra("aranan", pqr);
                me.startActivityForResult(intent, PERSONEL_SECIMI);
                //
                //#endregion

            }
        });

        IBUT_Qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //
                //#region Tarama Çalıştır
                IntentIntegrator qrScan = new IntentIntegrator(me);
                // The scan result comes back through onActivityResult under the library's own
                // request code, so it lands in the default branch there.
                qrScan.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                qrScan.setPrompt("Personel QR Okuma");
                qrScan.setCameraId(0);  // Use a specific camera of the device
                qrScan.setOrientationLocked(true);  // kesin ekran yönünü belirlemeye yarayacak
                qrScan.setBeepEnabled(false);
                qrScan.setBarcodeImageEnabled(false);
                qrScan.setCaptureActivity(barkod_oku.class);
                qrScan.initiateScan();
                //
                //#endregion
            }

        });


        //
        //#region konum listesi


        Lv_Liste = findViewById(R.id.Liste1);
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int Pozisyon, long uzunluk) {
            }
        });
        Lv_Liste.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {

                    // Loads the next page once the last row is fully on screen. This fires on
                    // every scroll callback while at the bottom; Liste_Ciz sends no new page
                    // request while a reply is still awaited. The catch covers a missing adapter
                    // or child view during layout.
                    if (Lv_Liste.getLastVisiblePosition() == Lv_Liste.getAdapter().getCount() - 1 && Lv_Liste.getChildAt(Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight()) {
                        Log.d("Last", "Son Satıra Gelindi.");
                        Liste_Ciz(sayfa_aktif, ARA);

                    }
                } catch (NullPointerException e) {

                }
            }
        });

        //#endregion


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // On return from the picker or the scanner this runs after onActivityResult, so each
        // return reloads page 0 with whatever Ara holds at that moment.
        sayfa_aktif = 0;
        sayfa_toplam = 0;
        ARA = String.valueOf(Ara.getText());
        satirlar.clear();
        adaptorumuz = new konum_listedetay_adaptor(Konum3Activity.this, satirlar); // olusturcsaki kaydetmeden sonra
        Lv_Liste.setAdapter(adaptorumuz);
        Liste_Ciz(sayfa_aktif, ARA);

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


    /**
     * Requests one page of sub-locations for the text ara and appends the reply's rows to
     * satirlar; the row count and page total of each reply decide which page may come next.
     */
    private void Liste_Ciz(int sayfa, String ara) {
        //#region listeçizcez
        if (sayfa > sayfa_toplam || (sayfa > 0 && bekleyen != null)) {
            // Pages past the last one are skipped, and so is any later page while a reply is still
            // awaited; page 0 always goes out. Example: with sayfa_toplam 2, once page 2 brings
            // rows sayfa_aktif is 3, so further bottom scrolls stop here.
            return;
        }


        // The callback is stored in bekleyen as the request is made, so a page 0 request sent
        // while another is pending takes its place.
        ev.EvoData(uygulamasabitleri.baseURL + "?cmd=js_konumkontrol3&sayfa=" + Integer.toString(sayfa) + "&ara=" + Uri.encode(ara) + "&UID=" + Uri.encode(UID), 0, bekleyen = new evodatacallback() {
            public void cevap(String x) {
                // A reply whose callback is no longer bekleyen belongs to a list that has since
                // been reset, and it is dropped so that its rows never reach the new adapter.
                if (bekleyen != this) return;
                bekleyen = null;

                String Ana_Json = ev.NULA_Json_Str(x, "Ana");
                String Sayfalama_Json = ev.NULA_Json_Str(x, "sayfa");
                String ADET = ev.NULA_Json(Sayfalama_Json, 0, "ADET");
                String mesaj = ev.NULA_Json_Str(x, "mesaj");
                TextView mesaj_bilgi = findViewById(R.id.mesaj_bilgi);
                mesaj_bilgi.setText(mesaj);

                // adet counts the rows actually added; a JSON error stops the loop but keeps the
                // rows added before it.
                int adet = 0;
                Log.e("gelen_veri_adet", ADET);
                try {
                    JSONArray msg = new JSONArray(Ana_Json);
                    for (int i = 0; i < msg.length(); i++) {
                        JSONObject jsonObject = (JSONObject) msg.get(i);
                        // The first row's ana_konum is written into Ara, so saving or refreshing
                        // afterwards uses the server's main location and not the typed search
                        // text.
                        if (i == 0) {
                            String ANAKONUM = jsonObject.getString("ana_konum");
                            Ara.setText(ANAKONUM);
                        }
                        int a_id = Integer.parseInt(jsonObject.getString("a_id"));
                        String a_kod = jsonObject.getString("a_kod");
                        String a_adi = jsonObject.getString("a_adi");
                        String a_tar = jsonObject.getString("a_tar");
                        String a_per = jsonObject.getString("a_per");


                        satirlar.add(new konum_listedetay_sinif(a_id, a_kod, a_adi, a_tar, a_per));
                        adet++;
                    }
                } catch (JSONException e) {

                }
                if (adet > 0) {
                    // Example: a reply to page 0 that brings rows sets sayfa_aktif to 1, the page
                    // that the next scroll to the bottom asks for.
                    sayfa_aktif = sayfa + 1;
                }
                // Integer division, 1000 rows per page: ADET 2500 gives sayfa_toplam 2, so pages
                // 0, 1 and 2 can be requested. A missing or non-numeric ADET counts as 0.
                sayfa_toplam = ev.NULA_Sayi(ADET) / 1000;  // sayfa başına 1000 kayıt

                // The adapter holds satirlar itself, so notifying it is enough to show the rows
                // just appended.
                adaptorumuz.notifyDataSetChanged();
            }

            // Clearing bekleyen lets the next scroll to the bottom retry; a failure for a request
            // that has already been replaced leaves the newer request pending.
            public void hata(String s) {
                if (bekleyen == this) bekleyen = null;
                Log.e("HATA", s);
            }
        });


        //#endregion listeçizcez
    }

    //
    // # region barkod_gel_kısmı
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("Sonuç Kodu", " " + requestCode);
        // For request codes other than the scanner's the library returns null, so the default
        // branch ignores unrelated results.
        IntentResult qSonuc = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case PERSONEL_SECIMI:
                if (intent != null) {
                    // The picker's answer arrives as the intent's data string and goes into Per_Qr
                    // as it is; no intent or no data string leaves the field unchanged.
                    if (intent.getDataString() != null) {
                        Log.e("Sonuç Değeri", " " + intent.getDataString());
                        Per_Qr.setText("" + intent.getDataString());
                    }
                }
                break;
            default:
                if (qSonuc != null) {
                    // Null contents mean the user left the scanner without a reading.
                    if (qSonuc.getContents() == null) {
                        Log.d("Tarama", "İptal Edildi");
                        Toast.makeText(this, "İptal Ettiniz", Toast.LENGTH_LONG).show();
                    } else {
                        Log.d("Tarama", "Başarılı");
                        Per_Qr.setText("" + qSonuc.getContents().toString());
                    }
                }
                break;

        }
    }

    //
    // # endregion barkod_gel_kısmı

    //#region alt_uygulama_sinif_inner
    public class konum_listedetay_sinif {
        public int ID;
        public String KOD;
        public String ADI;
        public String TAR;
        public String PER;

        /**
         * Holds one server row, built from a_id, a_kod, a_adi, a_tar and a_per in that order.
         */
        public konum_listedetay_sinif(int xid, String xkod, String xad, String xtar, String xper) {
            this.ID = xid;
            this.KOD = xkod;  //string
            this.ADI = xad;
            this.TAR = xtar;  // Atanma TArih
            this.PER = xper; // personel bilgisi TC
        }

        public String toString() {
            return ADI;
        }
    }
    //#endregion alt_uyg_sinif

    //#region alt_uyg_adapter
    public class konum_listedetay_adaptor extends BaseAdapter {
        private List<konum_listedetay_sinif> G_liste; //gönderdiğimiz listenin alınacağı yer
        private LayoutInflater mInflater; //XML'den gelen görünümün yorumlandığı yer

        /**
         * Keeps the given list itself, not a copy, so later appends to satirlar show after
         * notifyDataSetChanged.
         */
        public konum_listedetay_adaptor(Activity activity, List<konum_listedetay_sinif> satirlar) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            G_liste = satirlar;
        }

        @Override
        public int getCount() {
            //listedeki satır sayısı döndürüyoruz
            return G_liste.size();
        }

        @Override
        public konum_listedetay_sinif getItem(int position) {
            //listedeki o numaralı satırı döndürüyoruz
            return G_liste.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View satirView, ViewGroup parents) {
            // A fresh row view is inflated on every call instead of reusing the satirView passed
            // in.
            satirView = mInflater.inflate(R.layout.konum_listesi_detay, null);

            //Layout'taki bileşenler tanımlanıyor
            TextView Txt_adi = satirView.findViewById(R.id.fkonumadi);
            TextView Txt_kodu = satirView.findViewById(R.id.fkonumkodu);
            TextView Txt_tar = satirView.findViewById(R.id.fzaman); // bu değerlerde satırdan gelecek
            TextView Txt_per = satirView.findViewById(R.id.fpersonel);
            konum_listedetay_sinif item = G_liste.get(position);

            Txt_adi.setText("" + item.ADI);
            Txt_kodu.setText("" + item.KOD);
            Txt_tar.setText("" + item.TAR);
            Txt_per.setText("" + item.PER);
            // Only the name and the code are coloured: red when no personnel value is set for the
            // row, green otherwise.
            if (item.PER.equals("")) { // kaydedilmemişse kırmızı komazsa yesil
                Txt_adi.setTextColor(getColor(R.color.red_800));
                Txt_kodu.setTextColor(getColor(R.color.red_800));
            } else {
                Txt_adi.setTextColor(getColor(R.color.green_800));
                Txt_kodu.setTextColor(getColor(R.color.green_800));
            }


            return satirView;
        }
    }

    //#endregion

}
