/*
 * Lists the locations returned for the text in the qrcode box, showing each one's a_tar and a_per
 * values, and colors rows by whether a_per is empty. The box can be typed into, filled by a QR
 * scan, or filled with a KOD chosen in KonumBulActivity; onResume then reloads page 0 for that
 * text through Liste_Ciz. Each reply shows the server's mesaj and writes the first row's ana_konum
 * back into the box. Tapping a row with an empty PER asks for confirmation and opens
 * Konum2Activity for that row's KOD. Paging uses the same sayfa_aktif, sayfa_toplam and bekleyen
 * scheme as KonumBulActivity, with 1000 rows per page.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KonumKontrolActivity extends AppCompatActivity {

    /**
     * Request code for KonumBulActivity; onActivityResult uses it to tell that reply apart from
     * the scanner's reply.
     */
    static final int KONUM_SECIMI = 1881;

    private Activity me;
    private String UID = "";

    evo ev = new evo(this);
    /**
     * KONUM holds the KOD of the last row tapped; the dialog's Evet button passes it to
     * Konum2Activity.
     */
    public String KONUM = "";
    public String ARA = "";

    EditText Ara;
    ListView Lv_Liste;

    private List<konum_listedetay_sinif> satirlar = new ArrayList<>();
    konum_listedetay_adaptor adaptorumuz;

    /**
     * sayfa_aktif is the next page to request and sayfa_toplam the highest index allowed; both
     * reset to 0 whenever the list is rebuilt.
     */
    int sayfa_aktif = 0;
    int sayfa_toplam = 0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konum_kontrol);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        me = this;
        Ara = findViewById(R.id.qrcode);

        SharedPreferences sp = getSharedPreferences("endel_pbs", Context.MODE_PRIVATE);
        UID = sp.getString("UID", "").toString();

        // Without a 36-character UID, super.onBackPressed() is called, yet the listeners below are
        // still set up.
        if (UID.length() != 36) {
            super.onBackPressed();
        }

        ImageButton dugme = findViewById(R.id.btn_fresh);

        dugme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh resets paging, then sets a new adapter over the same cleared satirlar
                // before page 0 is requested with the box text.
                sayfa_aktif = 0;
                sayfa_toplam = 0;
                ARA = String.valueOf(Ara.getText());
                satirlar.clear();
                adaptorumuz = new konum_listedetay_adaptor(KonumKontrolActivity.this, satirlar);
                Lv_Liste.setAdapter(adaptorumuz);

                Liste_Ciz(sayfa_aktif, ARA);
            }
        });

        dugme = findViewById(R.id.btn_qr3);

        dugme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a zxing scan in barkod_oku using camera 0; the decoded text returns
                // through onActivityResult under the scanner's own request code.
                IntentIntegrator integrator = new IntentIntegrator(me);
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                integrator.setPrompt("Konum QR Okuma");
                integrator.setCameraId(0);  // Use a specific camera of the device

                integrator.setOrientationLocked(true);
                integrator.setBeepEnabled(false);
                integrator.setBarcodeImageEnabled(false);
                integrator.setCaptureActivity(barkod_oku.class);
                integrator.initiateScan();
            }
        });

        dugme = findViewById(R.id.btn_qr);

        dugme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen for a result; its RESULT_OK intent carries the chosen
                // KOD as its data.
                Intent intent = new Intent(me, KonumBulActivity.class);
                intent.putExtra("UID", UID);
                me.startActivityForResult(intent, KONUM_SECIMI);
            }
        });

        Lv_Liste = findViewById(R.id.Liste1);
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(final AdapterView<?> parent, final View v, final int position, long id)
            {
                // Only rows whose PER is empty react to a tap, the same rows the adapter colors
                // red.
                if (satirlar.get(position).PER.equals("")) {
                    KONUM = satirlar.get(position).KOD;

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One listener serves both buttons, so only BUTTON_POSITIVE opens
                            // Konum2Activity; Hayır just closes the dialog.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Intent intent = new Intent(me, Konum2Activity.class);
                                intent.putExtra("UID", UID);
                                intent.putExtra("KONUM", KONUM);
                                me.startActivity(intent);
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(me);
                    builder.setMessage("Bu Konuma Personel Atansın mı?")
                            .setPositiveButton("Evet", dialogClickListener)
                            .setNegativeButton("Hayır", dialogClickListener).show();
                }
            }
        });

        Lv_Liste.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                try {
                    // This uses the same last-row test as the list screen. Repeated calls are
                    // bounded by the sayfa_toplam and awaited-reply guards in Liste_Ciz.
                    if (Lv_Liste.getLastVisiblePosition() == Lv_Liste.getAdapter().getCount() - 1 &&
                            Lv_Liste.getChildAt(Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight()) {
                        Log.d("Last", "Son Satıra Gelindi.");
                        Liste_Ciz(sayfa_aktif, ARA);
                    }
                } catch (NullPointerException ex) {
                }
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        // onResume runs on the first start and again after returning from the scanner,
        // KonumBulActivity or Konum2Activity, so the list is rebuilt from page 0 each time.
        // onActivityResult runs before onResume, so a code it writes into the box is already
        // picked up into ARA here.
        sayfa_aktif = 0;
        sayfa_toplam = 0;
        ARA = String.valueOf(Ara.getText());
        satirlar.clear();
        adaptorumuz = new konum_listedetay_adaptor(KonumKontrolActivity.this, satirlar);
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

    private void Liste_Ciz(final int sayfa, String ara) {
        // Same guard as the search screen: pages past sayfa_toplam, and later pages while a reply
        // is awaited, are refused, while page 0 always goes out and takes over bekleyen.
        if (sayfa > sayfa_toplam || (sayfa > 0 && bekleyen != null)) return;
        String poststr = "?cmd=js_konumkontrol"
                + "&sayfa=" + Integer.toString(sayfa)
                + "&ara=" + Uri.encode(ara)
                + "&UID=" + UID;
        evodatacallback onaycevap = new evodatacallback() {
            @Override
            public void cevap(String gelen_veri) {
                // A reply to a request that was replaced by a newer page 0 is dropped here.
                if (bekleyen != this) return;
                bekleyen = null;

                int konum_id;
                String konum_kod;
                String konum_adi;
                String konum_son_tarih;
                String pes_adsoyad;

                String alan_veri = ev.NULA_Json_Str(gelen_veri, "Ana");
                String alan_veri2 = ev.NULA_Json_Str(gelen_veri, "sayfa");
                int i = 0;
                String adetsayisi = ev.NULA_Json(alan_veri2, 0, "ADET");

                // The mesaj text is shown on every accepted reply, including one that brings no
                // rows.
                String mesaj = ev.NULA_Json_Str(gelen_veri, "mesaj");
                TextView txtbilgi = findViewById(R.id.mesaj_bilgi);
                txtbilgi.setText(mesaj);

                Log.e("gelen_veri_adet", adetsayisi);
                try {
                    JSONArray jsongelenveri = new JSONArray(alan_veri);

                    for (i = 0; i < jsongelenveri.length(); i++) {
                        JSONObject jsonbilgi = (JSONObject) jsongelenveri.get(i);

                        // The first row's ana_konum overwrites the search box, so the next refresh
                        // or resume searches with that value instead of what was typed.
                        if (i==0) {
                            String konumu = jsonbilgi.getString("ana_konum");
                            Ara.setText(konumu);
                        }

                        // jsonbilgi nesnesinin içindeki ID,KOD ve ADI alanaları aşağıdaki değer atama işlemleri ile alınıyor.
                        konum_id = Integer.parseInt(jsonbilgi.getString("a_id"));
                        konum_kod = jsonbilgi.getString("a_kod");
                        konum_adi = jsonbilgi.getString("a_adi");
                        konum_son_tarih =  jsonbilgi.getString("a_tar");
                        // a_per is stored as PER; an empty string marks the row red and makes it
                        // tappable.
                        pes_adsoyad = jsonbilgi.getString("a_per");
                        satirlar.add(new konum_listedetay_sinif(konum_id, konum_kod, konum_adi, konum_son_tarih, pes_adsoyad));
                    }
                } catch (JSONException e) {
                }
                if (i > 0) sayfa_aktif = sayfa + 1;
                // ADET 1500 gives 1, allowing pages 0 and 1; any ADET below 1000 gives 0, so only
                // page 0.
                sayfa_toplam = (ev.NULA_Sayi(adetsayisi) / 1000);
                adaptorumuz.notifyDataSetChanged();
            }

            @Override
            public void hata(String hata) {
                if (bekleyen == this) bekleyen = null;
                Log.e("HATA",hata);
            }
        };

        // bekleyen is set before EvoData runs, so a reply delivered even during the call is
        // accepted.
        ev.EvoData(uygulamasabitleri.baseURL + poststr, 0, bekleyen = onaycevap);
    }

    public class konum_listedetay_sinif {
        public int ID;
        public String KOD;
        public String ADI;
        public String TAR;
        public String PER;

        public konum_listedetay_sinif(int xid, String xkod, String xad, String xtarih, String xper) {
            this.ID = xid;
            this.KOD = xkod;
            this.ADI = xad;
            this.TAR = xtarih;
            this.PER = xper;
        }

        @Override
        public String toString() {
            return this.ADI;
        }
    }

    /**
     * Reads the activity's satirlar directly; the refresh button and onResume replace this adapter
     * but keep the same list.
     */
    public class konum_listedetay_adaptor extends BaseAdapter {
        private LayoutInflater mInflater;
        private List<konum_listedetay_sinif> G_liste;

        public konum_listedetay_adaptor(Activity activity, List<konum_listedetay_sinif> liste) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            G_liste = liste;
        }

        public int getCount() {
            return G_liste.size();
        }

        public konum_listedetay_sinif getItem(int position) {
            return G_liste.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row view and ignores convertView.
            convertView = mInflater.inflate(R.layout.konum_listesi_detay, null);

            TextView Txt_adi = convertView.findViewById(R.id.fkonumadi);
            TextView Txt_kodu = convertView.findViewById(R.id.fkonumkodu);
            TextView Txt_tar = convertView.findViewById(R.id.fzaman);
            TextView Txt_per = convertView.findViewById(R.id.fpersonel);

            konum_listedetay_sinif satir = G_liste.get(position);

            Txt_adi.setText("" + satir.ADI);
            Txt_kodu.setText("" + satir.KOD);
            Txt_tar.setText("" + satir.TAR);
            Txt_per.setText("" + satir.PER);

            // getColor comes from the enclosing activity; the name and code turn red when PER is
            // empty and green otherwise.
            if (satir.PER.equals("")) {
                Txt_adi.setTextColor(getColor(R.color.red_800));
                Txt_kodu.setTextColor(getColor(R.color.red_800));
            } else {
                Txt_adi.setTextColor(getColor(R.color.green_800));
                Txt_kodu.setTextColor(getColor(R.color.green_800));
            }
            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.e("Sonuç Kodu", " " + requestCode);
        // parseActivityResult runs for every request code, but its result is used only in the else
        // branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // The KonumBulActivity reply carries the chosen KOD as its data string; a back press gives
        // no intent, so the box stays unchanged.
        if (requestCode == KONUM_SECIMI) {
            if (intent != null && intent.getDataString() != null) {
                Log.e("Sonuç Değeri", " " + intent.getDataString());
                EditText pretext = findViewById(R.id.qrcode);
                pretext.setText("" + intent.getDataString());
            }
        } else {
            // result is null when the reply is not from the scanner, and null contents mean the
            // scan was cancelled.
            if (result != null) {
                if (result.getContents() == null) {
                    Log.d("Tarama", "İptal Edildi");
                    Toast.makeText(this, "İptal Ettiniz", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("Tarama", "Başarılı");
                    EditText pretext = findViewById(R.id.qrcode);
                    pretext.setText("" + result.getContents().toString());
                }
            }
        }
    }
}
