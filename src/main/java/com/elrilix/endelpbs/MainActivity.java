/*
 * Main menu that binds seven buttons to their screens and passes the session UID to each one as
 * the "UID" extra. The UID is read once in onCreate, from the saved state when there is one and
 * otherwise from the launching intent.
 */
package com.elrilix.endelpbs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Ana menü: başka ekranın açmadığı ekranları UID ekiyle açar.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Stays "" when no UID arrives, so the screens opened from here get "" and never null.
     */
    private String UID = "";
    evo ev = new evo(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        UID = ev.evo_GetExtra(savedInstanceState, "UID");
        Ac(R.id.btn_bildirim, BildirimActivity.class);
        Ac(R.id.btn_anket, AnketActivity.class);
        Ac(R.id.btn_konum, KonumActivity.class);
        Ac(R.id.btn_konumkontrol, KonumKontrolActivity.class);
        Ac(R.id.btn_konum3, Konum3Activity.class);
        Ac(R.id.btn_oneri, Oneri_istek.class);
        Ac(R.id.btn_profil, UserprofileActivity.class);
    }

    /**
     * UID is read inside the click handler, so the value current at tap time is sent; each call
     * adds one listener, replacing any earlier listener on that button.
     */
    private void Ac(int dugme, final Class<?> ekran) {
        findViewById(dugme).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ekran);
                intent.putExtra("UID", UID);
                startActivity(intent);
            }
        });
    }
}
