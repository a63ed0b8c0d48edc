/*
 * Shows the signed-in user's name, company, department and role from shared preferences, and lets
 * them set a new password. On save, both fields are trimmed and checked in order: empty, then
 * shorter than 4 characters, then not equal, each with its own dialog from ev.jqmesaj. Only
 * entries that pass all three are sent to the server with the Sifre_UPD command, and the reply
 * message or error is shown as a toast.
 */
package com.elrilix.endelpbs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class UserprofileActivity extends AppCompatActivity {

    private EditText pw1,pw2;
    private TextView adi,sirket_adi,bolum_adi,gorev_adi;
    private Button kaydet;
    private String UID = "";
    evo ev = new evo(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userprofile);

        // Missing keys fall back to empty strings, so those labels just show nothing.
        SharedPreferences mySharedPrefs = getSharedPreferences("endel_pbs", Context.MODE_PRIVATE);
        UID = mySharedPrefs.getString("UID","").toString();
        String AD = mySharedPrefs.getString("AD","").toString();
        String SIRKET = mySharedPrefs.getString("SIRKET","").toString();
        String GOREV = mySharedPrefs.getString("GOREV","").toString();
        String BOLUM = mySharedPrefs.getString("BOLUM","").toString();

        adi = findViewById(R.id.adi);
        sirket_adi = findViewById(R.id.sirket_adi);
        bolum_adi = findViewById(R.id.bolum_adi);
        gorev_adi = findViewById(R.id.gorev_adi);
        pw1 = findViewById(R.id.pw1);
        pw2 = findViewById(R.id.pw2);
        kaydet = findViewById(R.id.btn_kaydet);

        adi.setText(AD);
        sirket_adi.setText(SIRKET);
        bolum_adi.setText(BOLUM);
        gorev_adi.setText(GOREV);

        kaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String SIFRE1 = pw1.getText().toString().trim();
                String SIFRE2 = pw2.getText().toString().trim();
                // For example, "12" twice gets the length message and "1234" with "1235" gets the
                // mismatch message. Only length is checked, not whether the characters are digits.
                if (SIFRE1.equals("") || SIFRE2.equals("") ) {
                    ev.jqmesaj("Endel PBS", "Lütfen parola ve tekrarını doldurunuz!", UserprofileActivity.this);
                } else if ((SIFRE1.length() >= 4 && SIFRE2.length() >= 4) ) {
                    if (SIFRE1.equals(SIFRE2)) {
                        // The UID and new password go URL-encoded as query parameters. The toast
                        // text is the "mesaj" field of item 0 in the reply's "Ana" part.
                        ev.EvoData(uygulamasabitleri.baseURL + "?cmd=Sifre_UPD&UID=" + Uri.encode(UID) + "&sifre=" + Uri.encode(SIFRE1), 0, new evodatacallback() {
                            @Override
                            public void cevap(String gelen) {
                                String gelen_veri_alanlar = ev.NULA_Json_Str(gelen, "Ana");
                                String mesaj = ev.NULA_Json(gelen_veri_alanlar, 0, "mesaj");
                                Toast.makeText(UserprofileActivity.this, mesaj, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void hata(String hata) {
                                // Failures show the error text passed to the callback.
                                Toast.makeText(UserprofileActivity.this, hata, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        ev.jqmesaj("Endel PBS", "Parola ve parola tekrarı aynı olmalıdır!", UserprofileActivity.this);
                    }
                } else {
                    ev.jqmesaj("Endel PBS", "Parola enaz 4 basamaklı bir sayı olmalıdır.", UserprofileActivity.this);
                }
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

}
