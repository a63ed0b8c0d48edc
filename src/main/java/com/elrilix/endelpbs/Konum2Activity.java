/*
 * Records a location reading: a location code (qrcode) and a sicil (qrcode2) are typed, scanned
 * with ZXing or picked in PersonelbulActivity, then sent by Kaydet to the konum_okuma2 command
 * with the session UID. The two scan buttons set KIM before scanning, and onActivityResult uses
 * KIM to choose which field the scanned text fills, while the person picker's result is told apart
 * by its request code. A successful reply shows a toast and leaves the screen.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class Konum2Activity extends AppCompatActivity {
    private String UID="";
    evo ev=new evo(this);
    private Activity me;
    private TextView tperad;
    /**
     * Request code for PersonelbulActivity; the data string of its result fills qrcode2.
     */
    static final int PERSONEL_SECIMI = 1453;
    /**
     * Marks which field the pending scan belongs to, "KONUM" or "SICIL"; set just before each scan
     * and never cleared.
     */
    public String KIM="";
    protected void Kaydet(String QR,String SC){
        // QR and SC are URL-encoded into the query; UID comes from the session check in onCreate.
        ev.EvoData(uygulamasabitleri.baseURL+"?cmd=konum_okuma2&QR="+Uri.encode(QR)+"&SC="+Uri.encode(SC)+"&UID="+this.UID, 0, new evodatacallback() {
            @Override
            public void cevap(String c) {
                Log.e("c",c);
                String an=ev.NULA_Json_Str(c,"Ana");
                // An empty mesaj in the first Ana row shows the default success toast, any other
                // text is shown instead, and in both cases the screen closes.
                String GELEN_MESAJ=ev.NULA_Json(an,0,"mesaj");
                Toast.makeText(me, GELEN_MESAJ.equals("")?"Konum Başarıyla KAYDEDİLDİ":GELEN_MESAJ, Toast.LENGTH_SHORT).show();
                Konum2Activity.super.onBackPressed();
            }

            @Override
            public void hata(String h) {
                // On error the message is shown and the screen stays open, keeping the entered
                // values for another try.
                ev.jqmesaj("Endel PBS","HATA : "+h,Konum2Activity.this);
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konum2);
        me=this;
        tperad=findViewById(R.id.Peronel_Adi);
        /*Session Yönetimi*/
        SharedPreferences pref = getSharedPreferences("endel_pbs", MODE_PRIVATE);
        String _UID=pref.getString("UID", "").toString();
        // Only a 36-character UID counts as a session; the header then shows the stored name and
        // user code as "AD - UN".
        if(_UID.length()==36){
            this.UID=_UID;
                String un=pref.getString("UN", "").toString();
                String ad=pref.getString("AD", "").toString();
                tperad.setText(ad+" - "+un);

        }else{
             // TODO eğer doğru UID yoksa uygulamaMain activity e dön
            super.onBackPressed();
        }
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // A KONUM extra prefills the location field, so the screen can open with the location
        // already filled in.
        if(extras.getString("KONUM")!=null){
            ((EditText) findViewById(R.id.qrcode)).setText(extras.getString("KONUM").toString());
        }
        ImageButton Btn_Konum_Qr=findViewById(R.id.btn_qr);
        Btn_Konum_Qr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // KIM must be set before initiateScan because the scan result reaches
                // onActivityResult without saying which button started it.
                KIM="KONUM";

                // Scanner setup: any barcode format, camera 0, locked orientation, no beep or
                // saved image, shown in the barkod_oku capture activity.
                IntentIntegrator intentIntegrator = new IntentIntegrator(me);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                intentIntegrator.setPrompt("Konum QR Okuma");
                intentIntegrator.setCameraId(0);
                intentIntegrator.setOrientationLocked(true);
                intentIntegrator.setBeepEnabled(false);
                intentIntegrator.setBarcodeImageEnabled(false);
                intentIntegrator.setCaptureActivity(barkod_oku.class);
                intentIntegrator.initiateScan();
            }
        });
        ImageButton Btn_Personel_Bul=findViewById(R.id.btn_qr2);
        Btn_Personel_Bul.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The current qrcode2 text is passed as aranan, the search term for
                // PersonelbulActivity.
                String ara=((EditText) findViewById(R.id.qrcode2)).getText().toString();
                Intent intent = new Intent( me, PersonelbulActivity.class);
                intent.putExtra("UID",UID);
                intent.putExtra("aranan", ara);
                me.startActivityForResult(intent, PERSONEL_SECIMI);
            }
        });
        ImageButton Btn_Sicil_Qr=findViewById(R.id.btn_qr3);
        Btn_Sicil_Qr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KIM="SICIL";

                IntentIntegrator intentIntegrator = new IntentIntegrator(me);
                intentIntegrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                intentIntegrator.setPrompt("Sicil QR Okuma");
                intentIntegrator.setCameraId(0);
                intentIntegrator.setOrientationLocked(true);
                intentIntegrator.setBeepEnabled(false);
                intentIntegrator.setBarcodeImageEnabled(false);
                intentIntegrator.setCaptureActivity(barkod_oku.class);
                intentIntegrator.initiateScan();
            }
        });
        Button Btn_Kaydet=findViewById(R.id.btn_kaydet);
        Btn_Kaydet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                EditText QR = findViewById(R.id.qrcode);
                EditText SC = findViewById(R.id.qrcode2);
                String _QR = QR.getText().toString();
                String _SC = SC.getText().toString();

                // Fields are sent as typed, even when empty; the reply's mesaj decides what the
                // user sees.
                Kaydet(_QR,_SC);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Sonuç Kodu"," "+requestCode);
        // ZXing returns null here for request codes that are not its own, so a result counts as a
        // scan only when it is non-null.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(requestCode==PERSONEL_SECIMI){
            if(data  != null&&data.getDataString()!= null) {

                Log.e("Sonuç Değeri"," "+data.getDataString() );
                EditText txt = findViewById(R.id.qrcode2);
                txt.setText("" + data.getDataString());
            }
        }else {
            if (result != null) {
                // Null contents means the user cancelled the scan.
                if (result.getContents() == null) {
                    Log.d("Tarama", "İptal Edildi");
                    Toast.makeText(this, "İptal Ettiniz", Toast.LENGTH_LONG).show();
                } else {
                    Log.d("Tarama", "Başarılı");
                    // With KIM still empty neither case matches and the scanned text is dropped.
                    switch (KIM) {
                        case "SICIL":
                            EditText txt = findViewById(R.id.qrcode2);
                            txt.setText("" + result.getContents().toString());
                            break;
                        case "KONUM":
                            EditText txt2 = findViewById(R.id.qrcode);
                            txt2.setText("" + result.getContents().toString());
                            break;
                    }
                }
            }
        }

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
}
