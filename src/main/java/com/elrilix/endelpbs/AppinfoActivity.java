/*
 * Shows the app name and build version and records acceptance: tapping the approve button stores
 * ONAY=YES in the private "endel_pbs" preferences and closes the screen, and the login screen
 * opens this screen until that flag is set.
 */
package com.elrilix.endelpbs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Uygulama bilgisi ve kabul (ONAY) ekranı.
 */
public class AppinfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appinfo);
        ((TextView) findViewById(R.id.uyg_adi)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.versiyon)).setText("Versiyon " + BuildConfig.VERSION_NAME);
        Button btn_onay = findViewById(R.id.btn_onay);
        btn_onay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("endel_pbs", MODE_PRIVATE).edit();
                editor.putString("ONAY", "YES");
                // commit writes synchronously, so the flag is stored before finish returns control
                // to the screen that checks it.
                editor.commit();
                finish();
            }
        });
    }
}
