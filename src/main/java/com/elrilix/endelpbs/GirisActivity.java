/*
 * Login screen: sends the entered user code and password to the server command euas and, when the
 * reply carries a 36-character a_session_mobil, stores it with the user's details in the endel_pbs
 * preferences and opens MainActivity. Stored credentials prefill the form when a valid UID is
 * already saved. While the ONAY preference is not YES, AppinfoActivity is opened as onCreate ends,
 * and tapping the name also opens it.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.integration.android.IntentIntegrator;

public class GirisActivity extends AppCompatActivity {
    private String UID="";
    private String PAD="";
    private Activity me;
    evo ev=new evo(this);
    private EditText un,pw;
    private TextView ad;
    private String SKON="";

    /**
     * Request code checked in onActivityResult; a result for it that has a data string fills the
     * qrcode2 field.
     */
    static final int UYGULAMA_KABUL = 1881;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giris);
        me=GirisActivity.this;
        un=findViewById(R.id.Per_Sicil);
        pw=findViewById(R.id.Per_Pass);
        ad=findViewById(R.id.Per_Adi);
        /*Session Yönetimi*/
        SharedPreferences prfGET = this.getSharedPreferences("endel_pbs",MODE_PRIVATE);
        String _uid=prfGET.getString("UID", "").toString();
        // Prefill happens only when a 36-character session UID is saved; UN, PW and AD are the
        // values written by the last successful login below.
        if(_uid.length()==36){
            un.setText(prfGET.getString("UN", "").toString());
            pw.setText(prfGET.getString("PW", "").toString());
            ad.setText(prfGET.getString("AD", "").toString());
        }
        ad.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent( me, AppinfoActivity.class);
                intent.putExtra("UID",UID);
                me.startActivity(intent);

            }
        });
        Button btngr = findViewById(R.id.btn_giris);
        btngr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both fields must be non-empty; otherwise a message is shown and no request is
                // sent.
                if(!un.getText().toString().equals("")&&!pw.getText().toString().equals("")) {

                    // User code and password are URL-encoded as p1 and p2 so characters such as &
                    // or spaces do not break the query.
                    ev.EvoData(uygulamasabitleri.baseURL+"?cmd=euas&p1=" + Uri.encode(un.getText().toString()) + "&p2=" + Uri.encode(pw.getText().toString()), 0, new evodatacallback() {
                        @Override
                        public void cevap(String c) {
                            // Every field is read from the first row, index 0, of the Ana array in
                            // the reply.
                            String ana = ev.NULA_Json_Str(c, "Ana");
                            String _UID = ev.NULA_Json(ana,0,"a_session_mobil");
                            String _AD = ev.NULA_Json(ana,0,"a_adi");
                            String _SKON = ev.NULA_Json(ana,0,"a_servis_kontrol");
                            String _SIRKET = ev.NULA_Json(ana,0,"a_sirket_adi");
                            String _BOLUM = ev.NULA_Json(ana,0,"a_bolum_adi");
                            String _GOREV = ev.NULA_Json(ana,0,"a_gorev_adi");
                            String _VERSIYON = ev.NULA_Json(ana,0,"a_versiyon");
                            // A 36-character a_session_mobil is the success test; any other length
                            // is reported as a wrong user code or password.
                            if(_UID.length()==36){

                                SharedPreferences pref = getSharedPreferences("endel_pbs", MODE_PRIVATE);
                                SharedPreferences.Editor editor = pref.edit();
                                editor.putString("UN",un.getText().toString()); // Storing string
                                editor.putString("PW",pw.getText().toString()); // Storing string
                                editor.putString("AD",_AD);
                                editor.putString("SKON",_SKON);
                                editor.putString("UID",_UID); // Storing string
                                editor.putString("SIRKET",_SIRKET); // Storing string
                                editor.putString("BOLUM",_BOLUM); // Storing string
                                editor.putString("GOREV",_GOREV); // Storing string
                                editor.putString("VERSIYON",_VERSIYON); // Storing string
                                // commit writes synchronously, so the UID is stored before
                                // MainActivity starts; other screens read it from these same
                                // preferences.
                                editor.commit();

                                Intent intent = new Intent( me, MainActivity.class);
                                intent.putExtra("UID",_UID);
                                me.startActivity(intent);
                            }else{
                                ev.jqmesaj("Endel PBS","Kullanıcı Kodu ve/veya şifre hatalı",GirisActivity.this);
                            }

                        }

                        @Override
                        public void hata(String h) {
                            // Errors from the request are shown as received in a message and
                            // logged.
                            ev.jqmesaj("Endel PBS",h,GirisActivity.this);
                            Log.e("HATA", h);
                        }
                    });
                }else{
                    ev.jqmesaj("Endel PBS","Kullanıcı Kodu ve/veya şifre boş olamaz",GirisActivity.this);
                }
            }
        });
        // ONAY defaults to NO, so AppinfoActivity opens on every creation of this screen until YES
        // is stored.
        String ONAY=prfGET.getString("ONAY", "NO").toString();
        if(!ONAY.equals("YES")){
            Intent intent = new Intent( me, AppinfoActivity.class);
            intent.putExtra("UID",UID);
            me.startActivity(intent);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("Sonuç Kodu"," "+requestCode);
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if(requestCode==UYGULAMA_KABUL){
            if(data  != null&&data.getDataString()!= null) {

                Log.e("Sonuç Değeri"," "+data.getDataString() );
                EditText txt = findViewById(R.id.qrcode2);
                txt.setText("" + data.getDataString());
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
