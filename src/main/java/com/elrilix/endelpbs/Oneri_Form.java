/*
 * Runs a form screen for one record: a text, a type picked from another screen, and a status that
 * decides whether the form can be edited. The form is saved, updated or deleted through server
 * commands, and photos from the camera or gallery are uploaded to it. RECID ties these together:
 * "0" marks an unsaved record, a successful insert replaces it with the server id, and the save,
 * delete, upload and image-list requests all send it. The image list loads page by page into
 * satirlar through Liste_Ciz as the user scrolls; the list is rebuilt from page 0 after an upload
 * or an image delete. Every request also carries the UID read from shared preferences.
 */
package com.elrilix.endelpbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.integration.android.IntentIntegrator;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Oneri_Form extends AppCompatActivity {

    /**
     * Set to this activity in onCreate and passed as the context for the message dialogs and for
     * starting the type picker.
     */
    private Activity me;
    EditText txt_notlar;
    TextView txt_tur;
    TextView txt_tarih;
    TextView txt_durum;
    TextView txt_puan;
    TextView txt_redneden;
    ImageButton btn_tur_sec;
    ImageButton btn_kaydet;
    ImageButton btn_sil;
    Button btn_resim_ekle;
    ProgressDialog pd;
    dokuman_adaptor adaptorumuz;
    ListView Lv_Liste;
    /**
     * Request codes that onActivityResult switches on; SELECT_FILE, SELECT_CAM and TUR_SECIMI must
     * stay distinct, or one result would be routed to the wrong handler.
     */
    static final int SELECT_FILE = 1;
    static final int SELECT_CAM = 300;
    private String pathGallery;
    private String uniqueid;
    private String userChoosenTask;
    private String resim_uid;
    static final int TUR_SECIMI= 1001;

    /**
     * Read from shared preferences and appended as the UID parameter to every server request;
     * onCreate expects exactly 36 characters.
     */
    private String UID="";
    private String KIM="TUR1";
    evo ev=new evo(this);
    /**
     * "0" stands for a record not yet saved. It chooses oneri_ins over oneri_upd, blocks deletion,
     * and is sent as the id for uploads and as the ara filter of the image list.
     */
    public String RECID="0";
    /**
     * Set from the tapped row's server ID just before the image-delete confirmation, then sent as
     * resim_id.
     */
    public String RESIM_ID="0";

    private String yuklenecekDosyaAdi="";
    private String yuklenecekDosyaYolu="";

    /**
     * The same list object is handed to each new dokuman_adaptor, so it is cleared and appended in
     * place and notifyDataSetChanged then shows the changes.
     */
    private List<dokuman_sinif> satirlar = new ArrayList<>();
    /**
     * sayfa_aktif is the next page index to request; sayfa_toplam is the highest page index
     * Liste_Ciz will still request.
     */
    int sayfa_aktif = 0;
    int sayfa_toplam = 0;
    // Cevabı beklenen son sayfa isteği: varken sonraki sayfa istenmez; sayfa 0 (yeni liste) onun yerini alır.
    evodatacallback bekleyen;

    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Fotoğraf Çek"), SELECT_FILE);
    }
    /**
     * No EXTRA_OUTPUT is set, so the camera app returns only a small thumbnail in the "data"
     * extra, which onCaptureImageResult reads. If no camera app exists, the exception message is
     * shown instead.
     */
    private void cameraIntent()
    {

        uniqueid = UUID.randomUUID().toString();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            startActivityForResult(intent, SELECT_CAM);
        } catch (ActivityNotFoundException e) {
            ev.jqmesaj("Hata",e.getMessage().toString(),me);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oneri_form);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Öneri Formu");

        setSupportActionBar(toolbar);
        me = this;

        // A UID whose length is not 36 sends the activity back through onBackPressed.
        SharedPreferences sp = getSharedPreferences("endel_pbs", MODE_PRIVATE);
        UID = sp.getString("UID", "").toString();
        if (UID.length()!=36)
        {
            super.onBackPressed();
        }

        txt_notlar=findViewById(R.id.notlar);
        txt_tur=findViewById(R.id.tur);
        txt_tarih=findViewById(R.id.tarih);
        txt_durum=findViewById(R.id.drm);
        txt_puan=findViewById(R.id.puan);
        txt_redneden=findViewById(R.id.redneden);
        btn_tur_sec=findViewById(R.id.btn_sectur);
        btn_sil=findViewById(R.id.btn_sil);
        btn_kaydet=findViewById(R.id.btn_kaydet);
        btn_resim_ekle=findViewById(R.id.btn_resim_ekle);
        Lv_Liste=findViewById(R.id.Liste1);

        // An "ID" extra of "0" opens a blank new record; any other value fills the fields from the
        // ADI, TUR, TAR, DRM, PUAN and REDNEDEN extras.
        RECID=ev.evo_GetExtra(savedInstanceState,"ID");
        if (RECID.equals("0"))
        {
            txt_notlar.setText("");
            txt_tur.setText("");
            txt_tarih.setText(ev.Tarih_Bugun());
            txt_durum.setText("Değerlendirmede");
            txt_puan.setText("");
            txt_redneden.setText("");

            txt_notlar.setEnabled(true);
            txt_tur.setEnabled(true);
            btn_tur_sec.setEnabled(true);
            btn_sil.setEnabled(true);
            btn_kaydet.setEnabled(true);
            btn_resim_ekle.setEnabled(true);
            btn_resim_ekle.setClickable(true);
        }
        else
        {
            txt_notlar.setEnabled(true);
            txt_tur.setEnabled(true);
            btn_tur_sec.setEnabled(true);
            btn_sil.setEnabled(true);
            btn_kaydet.setEnabled(true);
            btn_resim_ekle.setEnabled(true);
            btn_resim_ekle.setClickable(true);

            txt_notlar.setText(ev.evo_GetExtra(savedInstanceState,"ADI"));
            txt_tur.setText(ev.evo_GetExtra(savedInstanceState,"TUR"));
            txt_tarih.setText(ev.evo_GetExtra(savedInstanceState,"TAR"));
            txt_durum.setText(ev.evo_GetExtra(savedInstanceState,"DRM"));
            txt_puan.setText(ev.evo_GetExtra(savedInstanceState,"PUAN"));
            txt_redneden.setText(ev.evo_GetExtra(savedInstanceState,"REDNEDEN"));

            // A loaded record whose status text is anything but "Değerlendirmede" becomes
            // read-only: the text, the type and all action buttons are disabled.
            if (!txt_durum.getText().equals("Değerlendirmede"))
            {
                txt_notlar.setEnabled(false);
                txt_tur.setEnabled(false);
                btn_tur_sec.setEnabled(false);
                btn_sil.setEnabled(false);
                btn_kaydet.setEnabled(false);
                btn_resim_ekle.setEnabled(false);
                btn_resim_ekle.setClickable(false);
            }
        }

        btn_tur_sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tur_getir();
            }
        });
        txt_tur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tur_getir();
            }
        });


        // Unsaved records cannot be deleted. Otherwise, after confirmation, oneri_del is sent and,
        // on reply, the server's mesaj from the first row of "Ana" is shown and the form is reset
        // to a blank new record.
        btn_sil.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RECID.equals("0"))
                {
                    ev.jqmesaj("Uyarı","Tamamlanmamış Kayıt Silinemez.",me);
                    return;
                }

                ev.EvoDialogInterface("Kaydı Silmek İstiyor musunuz ?", "Dikkat", new evo.cikisKarari() {
                    @Override
                    public void karar(boolean bool) {
                        if (bool) {
                            String url ="";
                            url = "?cmd=oneri_del&a_id="+RECID;
                            url = url + "&UID="+UID;

                            ev.EvoData(uygulamasabitleri.baseURL + url, 0, new evodatacallback() {
                                public void cevap(String cevap) {
                                    String ustdata = "";

                                    ustdata = ev.NULA_Json_Str(cevap, "Ana");
                                    if (RECID.equals("0"))
                                        RECID=ev.NULA_Json(ustdata,0,"id");

                                    ev.jqmesaj("Bilgi", ev.NULA_Json(ustdata, 0, "mesaj"), me);

                                    // Going back to "0" makes the next save an insert instead of
                                    // an update of the deleted id.
                                    RECID="0";
                                    txt_notlar.setText("");
                                    txt_tur.setText("");
                                    txt_tarih.setText(ev.Tarih_Bugun());
                                    txt_durum.setText("Değerlendirmede");
                                }

                                public void hata(String cevap) {
                                    ev.jqmesaj("Hata", cevap, me);
                                }

                            });


                            }
                        }
                });
            }
        });

        // Both the text and the type must be non-empty before anything is sent; each missing one
        // shows its own warning and stops.
        btn_kaydet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (txt_notlar.getText().toString().equals(""))
                {
                    ev.jqmesaj("Uyarı","Öneri Açıklaması Belirtilmelidir.",me);
                    return;
                }

                if (txt_tur.getText().toString().equals(""))
                {
                    ev.jqmesaj("Uyarı","Öneri Türü Seçilmelidir",me);
                    return;
                }

                String url ="";

                // The text and type are URL-encoded into the query string.
                if (RECID.equals("0")) {
                    url = "?cmd=oneri_ins&a_oneri=" + Uri.encode(txt_notlar.getText().toString());
                    url = url + "&a_tur=" + Uri.encode(txt_tur.getText().toString());
                    url = url + "&a_id=0";
                    url = url + "&UID="+UID;
                }
                else {
                    url = "?cmd=oneri_upd&a_oneri=" + Uri.encode(txt_notlar.getText().toString());
                    url = url + "&a_tur=" + Uri.encode(txt_tur.getText().toString());
                    url = url + "&a_id=" + RECID;
                    url = url + "&UID="+UID;
                }

                ev.EvoData(uygulamasabitleri.baseURL + url, 0, new evodatacallback() {
                    public void cevap(String cevap) {
                        String ustdata = "";

                        ustdata = ev.NULA_Json_Str(cevap, "Ana");
                        // Only after an insert is the new id taken from row 0 of "Ana", so later
                        // saves on this screen send oneri_upd for that id; an update leaves RECID
                        // unchanged.
                        if (RECID.equals("0"))
                           RECID=ev.NULA_Json(ustdata,0,"id");

                        ev.jqmesaj("Bilgi", ev.NULA_Json(ustdata, 0, "mesaj"), me);
                    }

                    public void hata(String cevap) {
                        ev.jqmesaj("Hata", cevap, me);
                    }

                });

            }
        });

        // Photos can be added only while the status reads "Değerlendirmede", checked again here
        // because delete resets the status text.
        btn_resim_ekle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!txt_durum.getText().equals("Değerlendirmede")) {
                    ev.jqmesaj("Uyarı", "İşleme alınan kayda resim eklenemez.", me);
                    return;
                }
                final CharSequence[] items = { "Fotoğraf Çek", "Galeriden Seç","İptal" };
                AlertDialog.Builder builder = new AlertDialog.Builder(Oneri_Form.this);
                builder.setTitle("Fotoğraf Ekle");
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (items[item].equals("Fotoğraf Çek")) {
                            // When checkPermission returns false nothing starts here;
                            // onRequestPermissionsResult later starts the gallery for request code
                            // 123, or the camera for any other code, once the first permission is
                            // granted.
                            boolean result= PermissionClass.checkPermission(Oneri_Form.this);
                            userChoosenTask="Fotoğraf Çek";
                            if(result)
                                cameraIntent();

                        } else if (items[item].equals("Galeriden Seç")) {
                            boolean result=PermissionClass.checkPermission(Oneri_Form.this);
                            userChoosenTask="Galeriden Seç";
                            if(result)
                                galleryIntent();

                        } else if (items[item].equals("İptal")) {
                            dialog.dismiss();
                        }
                    }
                });
                builder.show();


            }
        });

        // Tapping an image row asks to delete that image from the current record; rows whose ADI
        // is empty are ignored.
        Lv_Liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (!satirlar.get(position).ADI.equals("")) {
                    RESIM_ID = "" + satirlar.get(position).ID;
                    ev.EvoDialogInterface("Resmi Silmek İstiyor musunuz ?", "Dikkat", new evo.cikisKarari() {
                        @Override
                        public void karar(boolean bool) {
                            if (bool) {
                                String url = "";
                                url = "?cmd=oneri_resim_sil&recid=" + RECID;
                                url = url + "&resim_id=" + RESIM_ID;
                                url = url + "&UID=" + UID;

                                ev.EvoData(uygulamasabitleri.baseURL + url, 0, new evodatacallback() {
                                    public void cevap(String cevap) {

                                        // After a delete the list is rebuilt from scratch:
                                        // counters reset, rows cleared, a new adapter set, and
                                        // page 0 requested, which replaces any page request still
                                        // pending.
                                        sayfa_aktif=0;
                                        sayfa_toplam=0;

                                        satirlar.clear();
                                        adaptorumuz = new dokuman_adaptor(Oneri_Form.this, satirlar);
                                        Lv_Liste.setAdapter(adaptorumuz);
                                        Liste_Ciz(sayfa_aktif,RECID);
                                    }

                                    public void hata(String cevap) {
                                        ev.jqmesaj("Hata", cevap, me);
                                    }

                                });

                            }
                        }
                    });


                }
            }
        });


        Lv_Liste.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll runs often; Liste_Ciz sends no new page request while a reply is
                // still awaited.
                try {
                    // True when the last row is visible and its bottom edge fits inside the list,
                    // i.e. the list is scrolled to the end. A missing child or adapter throws
                    // NullPointerException, which is caught so the check just fails.
                    if (Lv_Liste.getLastVisiblePosition() == Lv_Liste.getAdapter().getCount() - 1 && Lv_Liste.getChildAt(Lv_Liste.getChildCount() - 1).getBottom() <= Lv_Liste.getHeight()) {
                        Log.d("Last", "Son Satıra Gelindi.");
                        Liste_Ciz(sayfa_aktif,RECID);
                    }
                } catch (NullPointerException npe) {
                }

            }
        });


        // First load: starts with empty rows and requests page 0 of the images of RECID.
        sayfa_aktif = 0;
        sayfa_toplam = 0;
        satirlar.clear();
        adaptorumuz = new dokuman_adaptor(Oneri_Form.this, satirlar);
        Lv_Liste.setAdapter(adaptorumuz);
        Liste_Ciz(sayfa_aktif,RECID);




    }
    /**
     * Returns a new bitmap rotated by degree with filtering; for 90 or 270 the width and height
     * swap.
     */
    private static Bitmap rotateImage(Bitmap img, int degree)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        return rotatedImg;
    }
    /**
     * Decodes a file scaled down by a power-free sample factor. The bounds pass fills options, but
     * the factor is computed from the fixed 450x600 frame, not the image. Example: reqHeight 225
     * gives round(450/225)=2, then h=600/2=300; with reqWidth 100, 300>100 gives round(600/100)=6.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight)
    {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // sample size is computed against a fixed 450x600 frame
        float maxHeight = 450.0f;
        float maxWidth = 600.0f;

        int h = (int) maxHeight;
        int w = (int) maxWidth;

        int inSampleSize = 1;

        if (h > reqHeight)
        {
            inSampleSize = Math.round((float) h / (float) reqHeight);
        }

        // The height is reused to hold the frame width already divided by the first factor, and is
        // compared with reqWidth; if it is larger, the factor is recomputed from the width alone
        // and replaces the first.
        h=600/inSampleSize;
        if (h>reqWidth)
        {
            inSampleSize = Math.round((float) w / (float) reqWidth);
        }


        options.inSampleSize = inSampleSize;

        // decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Opens GenelListeActivity with the js_oneritur command and the UID; the chosen value returns
     * under TUR_SECIMI as the result intent's data string.
     */
    private void tur_getir() {
        KIM = "TUR1";
        Intent data = new Intent(me, GenelListeActivity.class);
        data.putExtra("UID", UID);
        data.putExtra("BASLIK", "Öneri Türleri");
        data.putExtra("KOMUT", "js_oneritur");
        me.startActivityForResult(data, TUR_SECIMI);
    }

    /**
     * Request code 123 starts the gallery, and any other code starts the camera; only the first
     * grant result is checked, and nothing happens on denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 123:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        galleryIntent();
                    }
                break;
            default:
                if(grantResults.length>0&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    cameraIntent();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("Sonuç Kodu"," " +requestCode);
        IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case TUR_SECIMI:

                if (data != null) {
                    // A null intent leaves the type unchanged, while an intent without a data
                    // string clears it.
                    if (data.getDataString()==null)
                    {
                        txt_tur.setText("");
                    }
                    else
                    {
                        Log.e("Sonuç Değeri"," " +data.getDataString());
                        txt_tur.setText(data.getDataString());
                    }
                }
                break;
            case SELECT_FILE:
                onSelectFromGalleryResult(data);
                break;
            case SELECT_CAM:
                onCaptureImageResult(data);
                break;
            // Any other request code, for example one handled by IntentIntegrator above, also
            // clears the type field.
            default:
                txt_tur.setText("");
                break;
        }

    }

    /**
     * Uploads the camera thumbnail; a cancelled capture, missing extras or a missing "data" bitmap
     * end the method without an upload.
     */
    private void onCaptureImageResult(Intent data) {
        // camera was cancelled or returned no thumbnail
        if (data == null || data.getExtras() == null) {
            return;
        }
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        if (thumbnail == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        String resim_adi="resim.png";

        // PNG is lossless, so the quality of 100 has no effect; every upload is named "resim.png".
        thumbnail.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        byte[] resimverisi = bytes.toByteArray();

        resimyukle rsmyl = new resimyukle(resim_adi,resimverisi);
        rsmyl.execute();
    }

    /**
     * Loads the picked image at full size through the content resolver, re-encodes it as PNG and
     * uploads it; an IOException is shown to the user. A null intent does nothing.
     */
    private void onSelectFromGalleryResult(Intent data) {

        Bitmap bm=null;
        if (data != null) {
            try {
                pathGallery = RealPathUtil.getRealPathFromURI_API19(Oneri_Form.this, data.getData());
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());


                String resim_adi="resim.png";
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);
                byte[] resimverisi = bytes.toByteArray();

                resimyukle rsmyl = new resimyukle(resim_adi,resimverisi);
                rsmyl.execute();
            } catch (IOException e) {
                e.printStackTrace();
                ev.jqmesaj("Hata", "" + e.getMessage(), me);
            }
        }
    }

    /**
     * Requests one page of image rows for the record in ara and appends them to satirlar. Only one
     * page request is in flight at a time, except that page 0 always goes out and supersedes a
     * pending one.
     */
    private void Liste_Ciz(final int sayfa, String ara)
    {

        // Pages past sayfa_toplam are never requested; e.g. with sayfa_toplam 2, a scroll asking
        // for page 3 returns here at once.
        if (sayfa>sayfa_toplam || (sayfa>0 && bekleyen!=null)) {
            return;
        }

        // The assignment runs while the argument is evaluated, before EvoData is called, so
        // bekleyen already holds this callback when any reply arrives.
        ev.EvoData(uygulamasabitleri.baseURL + "?cmd=oneri_resim_liste&sayfa=" + Integer.toString(sayfa)+"&ara="+ara+"&UID="+UID, 0, bekleyen = new evodatacallback() {
            public void cevap(String cevap) {
                // A reply from a request that a newer page-0 request replaced is dropped, so stale
                // rows are not appended to a rebuilt list.
                if (bekleyen != this) return;
                bekleyen = null;
                int y=0;
                String ustveri="";
                String altveri="";
                String adet="";

                ustveri=ev.NULA_Json_Str(cevap,"Ana");
                altveri=ev.NULA_Json_Str(cevap,"sayfa");


                adet=ev.NULA_Json(altveri,0,"ADET");
                Log.e("gelen_veri_adet",adet);

                // Parse errors are swallowed; rows parsed before the error stay, and y then counts
                // them.
                try {
                    JSONArray ja = new JSONArray(ustveri);
                    for (y = 0; y < ja.length(); y++) {
                        JSONObject alan = (JSONObject) ja.get(y);
                        int id=Integer.parseInt(alan.getString("a_id"));
                        String adi=alan.getString("a_dosya_adi");
                        satirlar.add(new dokuman_sinif(id,adi));
                    }

                } catch (JSONException e) {
                }

                // The page advances only when rows arrived. Example: page 0 returning 20 rows sets
                // sayfa_aktif to 1; an empty page leaves it, so the next scroll asks for the same
                // page again.
                if (y > 0) {
                    sayfa_aktif = sayfa + 1;
                }
                // The total page count is ADET divided by 20 with integer division, e.g. ADET 45
                // gives 2, so pages 0, 1 and 2 can be fetched. A non-numeric or empty ADET counts
                // as 0.
                sayfa_toplam=ev.NULA_Sayi(adet)/20;
                adaptorumuz.notifyDataSetChanged();

            }
            // Clearing the pending marker only when it is still this request lets the next scroll
            // retry the page.
            public void hata(String cevap) {
                if (bekleyen == this) bekleyen = null;
                Log.e("HATA",cevap);
            }

        });

    }

    /**
     * Uploads one image as a multipart POST. onPreExecute shows a non-cancelable progress dialog,
     * doInBackground sends the bytes off the main thread, and onPostExecute reports failure and
     * reloads the list.
     */
    public class resimyukle extends AsyncTask<String, Void, Integer> {
        String filename;
        byte[] veri;
        String ref;
        /**
         * Stays 0 when the request throws before a status is read.
         */
        int serverResponseCode = 0;

        public resimyukle(String filename, byte[] veri) {
            this.filename = filename;
            this.veri = veri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Oneri_Form.this);
            pd.setMessage("Resim yükleniyor...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Integer doInBackground(String... args) {
            String fileName = filename;
            final String lineEnd = "\r\n";
            String twoHyphens = "--";
            String boundary =  "*****";
            // The record id and UID go in the query string. RECID is read when the task runs, so
            // the image attaches to whatever record is current then.
            String upLoadServerUri = uygulamasabitleri.baseURL + "?cmd=oneri_resim_ekle&id="+RECID+"&UID="+UID;
            byte[] buffer;
            try {
                URL url = new URL(upLoadServerUri);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; PPC; en-US; rv:1.3.1)");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                // The boundary here must match the "--*****" delimiter lines written to the body
                // below, or the server cannot split the parts.
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
                conn.setRequestProperty("uploaded_file", fileName);
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                // Body layout: opening delimiter, the part header naming uploaded_file and the
                // file name, a blank line, the raw bytes, a line end, then the closing delimiter
                // with trailing hyphens.
                dos.writeBytes(twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"uploaded_file\";FileName=\"" + fileName +"\"" + lineEnd);
                dos.writeBytes(lineEnd);
                buffer=veri;
                dos.write(buffer, 0, buffer.length);
                dos.writeBytes(lineEnd);
                dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
                // getResponseCode completes the request and reads the status; added to 0, it
                // leaves the status itself, e.g. 200.
                serverResponseCode += conn.getResponseCode();
                String serverResponseMessage = conn.getResponseMessage();
                Log.e("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);
                dos.flush();
                dos.close();
            } catch (MalformedURLException mue) {
                mue.printStackTrace();
                Log.e("HATA!!!!::", "MalformedURLException Exception : check script url.");
                Log.e("HATA!!!::", "error: " + mue.getMessage(), mue);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("HATA!!!!::", "Exception : " + e.getMessage(), e);
            }
            return serverResponseCode;
        }
        /**
         * Any status but 200 shows a failure toast. The list is then rebuilt from page 0 so a new
         * image appears.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Any status but 200 (0 when the request threw) is shown here, on the main thread.
            if (result != 200) {
                Toast.makeText(getApplicationContext(), "Hata : Fotoğraf Yüklenemedi", Toast.LENGTH_LONG).show();
            }
            // The dialog is non-cancelable, so it is normally still showing here; the reload
            // happens only in that case.
            if (pd.isShowing()) {
                pd.dismiss();
                sayfa_aktif=0;
                sayfa_toplam=0;
                satirlar.clear();
                adaptorumuz = new dokuman_adaptor(Oneri_Form.this, satirlar);
                Lv_Liste.setAdapter(adaptorumuz);
                Liste_Ciz(sayfa_aktif,RECID);
            }
            Log.e("cevap:", ""+result);
        }
    }


    /**
     * One image row: ID holds the server a_id and ADI the file name a_dosya_adi; toString returns
     * the name.
     */
    public class dokuman_sinif{
        public int ID;
        public String ADI;


        public dokuman_sinif(int xid,String xad){
            super();
            ID=xid;
            ADI=xad;
        }

        public String toString() {
            return ADI;

        }
    }

    /**
     * Adapter that reads the shared satirlar list live, so appends show after notifyDataSetChanged
     * without rebuilding it.
     */
    public class dokuman_adaptor extends BaseAdapter{
        private LayoutInflater mInflater;
        private List<dokuman_sinif> G_liste;

        public dokuman_adaptor(Activity activity,List<dokuman_sinif> liste) {
            mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            G_liste=liste;

        }

        @Override
        public int getCount() {
            return G_liste.size();
        }

        @Override
        public dokuman_sinif getItem(int position) {
            return G_liste.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the position; image deletion uses the ID stored in satirlar instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            final View satir = mInflater.inflate(R.layout.dokuman_liste,null);

            TextView id=satir.findViewById(R.id.id);
            TextView text=satir.findViewById(R.id.text);

            ImageView resim =satir.findViewById(R.id.resim);

            dokuman_sinif data = G_liste.get(position);
            id.setText(data.ID+"");
            text.setText(data.ADI+"");
            // Picasso loads the image asynchronously into the row by appending the file name ADI
            // to a fixed base address.
            Picasso.get().load("https://app.example/uplad_docs/7012/"+data.ADI).into(resim);
            return satir;
        }

    }
}
