package com.lz.wcdzz;

/**
 * The QR scanner screen that ExcuseManagement.doScanQr opens: zxing-android-embedded's scanner.
 */
public class CaptureActivity extends com.journeyapps.barcodescanner.CaptureActivity {

}
