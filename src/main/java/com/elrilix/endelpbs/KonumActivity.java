/*
 * Records a location reading for the signed-in user: a code that is typed in or scanned is sent to
 * the server with the stored UID, and a successful reply shows a message and closes the screen.
 * onCreate shows the stored name and user name, then wires the save, scan and flashlight buttons.
 * A scan result reaching onActivityResult fills the code field and saves at once, so the save
 * button is needed only for typed codes. The flashlight state is kept only in cam_on_off.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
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

public class KonumActivity extends AppCompatActivity {
    private TextView tperad;
    private Activity me;
    private String UID = "";
    /**
     * Torch state as this screen last set it, 0 off and 1 on; it is not read back from the camera,
     * so it starts at 0 whatever the torch is doing.
     */
    private int cam_on_off = 0; // fener kapalı
    evo ev = new evo(this);

    /**
     * QR and UID are URL-encoded into the konum_okuma query; nothing here checks QR, so an empty
     * code is sent as it is.
     */
    protected void Kaydet(String QR) {
        // A reply shows the server's mesaj (the success text when it sends none) and closes the
        // screen.
        ev.EvoData(uygulamasabitleri.baseURL + "?cmd=konum_okuma&QR=" + Uri.encode(QR) + "&UID=" + Uri.encode(UID), 0, new evodatacallback() {
            public void cevap(String x) {
                Log.e("c", x);
                String Ana_Json = ev.NULA_Json_Str(x, "Ana");
                String mesaj = ev.NULA_Json(Ana_Json, 0, "mesaj");
                Toast.makeText(me, mesaj.equals("") ? "Konum Başarıyla KAYDEDİLDİ" : mesaj, Toast.LENGTH_SHORT).show();
                KonumActivity.super.onBackPressed();
            }

            // On failure the screen stays open with the code still in its field, so the user can
            // send it again.
            public void hata(String s) {
                ev.jqmesaj("Endel PBS", "HATA : " + s, KonumActivity.this);
            }
        });
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konum);
        me = this;
        tperad = findViewById(R.id.Peronel_Adi);
        SharedPreferences sp = this.getSharedPreferences("endel_pbs", MODE_PRIVATE);
        UID = sp.getString("UID", "").toString();
        // Only a stored UID of length 36 shows the name line; any other value sends the user back.
        if (UID.length() == 36) {
            String UN = sp.getString("UN", "").toString();
            String AD = sp.getString("AD", "").toString();

            tperad.setText(AD + " - " + UN);
        } else {
            super.onBackPressed();
        }
        Button btn_kaydet = findViewById(R.id.btn_kaydet);
        btn_kaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText etQR = findViewById(R.id.qrcode);
                String QR = etQR.getText().toString();
                Kaydet(QR);
            }
        });
        ImageButton btn_qr = findViewById(R.id.btn_qr);
        btn_qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //
                //#region Tarama Çalıştır
                IntentIntegrator qrScan = new IntentIntegrator(me);
                qrScan.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                qrScan.setPrompt("Tarama");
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

        ImageButton btn_lamba = findViewById(R.id.btn_lamba);
        btn_lamba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On devices that report no flash feature the button does nothing.
                boolean isFlashAvailable = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                if (isFlashAvailable) {
                    CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                    String cameraId = null;
                    try {
                        // The torch is switched on the first camera id the manager lists, and
                        // cam_on_off flips only after setTorchMode returns without an exception.
                        cameraId = camManager.getCameraIdList()[0];
                        if (cam_on_off == 0) {
                            camManager.setTorchMode(cameraId, true);
                            cam_on_off = 1;
                        } else {
                            camManager.setTorchMode(cameraId, false);
                            cam_on_off = 0;
                        }
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }


    // # region barkod_gel_kısmı
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        IntentResult qSonuc = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // qSonuc is null for results that did not come from the scanner.
        if (qSonuc != null) {
            if (qSonuc.getContents() == null) {
                Log.d("Tarama", "İptal Edildi");
                Toast.makeText(this, "İptal Ettiniz", Toast.LENGTH_LONG).show();
            } else {
                Log.d("Tarama", "Başarılı");
                // A successful scan fills the field and saves right away, while a typed code waits
                // for the save button.
                EditText etQR = findViewById(R.id.qrcode);
                etQR.setText("" + qSonuc.getContents().toString());
                Kaydet(qSonuc.getContents().toString());
            }
        }
    }
    // # endregion barkod_gel_kısmı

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
