package com.elrilix.endelpbs;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionClass {
    /**
     * Galeri okuma izni varsa true döner; yoksa izni 123 istek koduyla ister ve false döner.
     */
    public static boolean checkPermission(Activity activity) {
        // A true result needs no callback. The caller can go straight on to the gallery.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // False means the request is only pending. The answer arrives in the activity's
        // onRequestPermissionsResult with request code 123.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 123);
        return false;
    }
}
