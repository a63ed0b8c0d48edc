package com.elrilix.endelpbs;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * QR tarama ekranı; IntentIntegrator.setCaptureActivity bu sınıfı açar.
 */
public class barkod_oku extends CaptureActivity {
}
