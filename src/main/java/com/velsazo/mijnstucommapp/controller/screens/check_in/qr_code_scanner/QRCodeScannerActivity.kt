/*
 * Runs the camera scanner for checking in. The scanner reads one code at a time and passes its
 * text to the view model, which answers through two observed values. A message replaces the status
 * text, and a scanAgain event arms another single read after a failed request. The camera runs
 * only while the activity is resumed and the CAMERA permission is held. A refused permission
 * leaves a status text instead of a preview.
 */
package com.velsazo.mijnstucommapp.controller.screens.check_in.qr_code_scanner

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.base.BaseActivity
import app.binding.QRCodeScannerBinding
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.velsazo.rocwestbrabant.R

/**
 * Scans a space's QR code with the camera and checks in or out there (QRCodeScannerViewModel).
 */
class QRCodeScannerActivity : BaseActivity<QRCodeScannerBinding, QRCodeScannerViewModel>(), BarcodeCallback {

    private val cameraPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) binding.barcodeScanner.resume() else binding.barcodeScanner.setStatusText(getString(R.string.check_in_no_camera))
    }

    override fun getLayoutId() = R.layout.qr_code_scanner_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.barcodeScanner.setStatusText(getString(R.string.check_in_scan_hint))
        // Each arming decodes a single code, so one code sends only one request; scanAgain arms
        // the scanner again after a failure.
        binding.barcodeScanner.decodeSingle(this)
        viewModel.message.observe(this) { binding.barcodeScanner.setStatusText(it) }
        viewModel.scanAgain.observe(this) { binding.barcodeScanner.decodeSingle(this) }
        if (!hasCameraPermission()) cameraPermission.launch(Manifest.permission.CAMERA)
    }

    override fun onResume() {
        super.onResume()
        if (hasCameraPermission()) binding.barcodeScanner.resume()
    }

    override fun onPause() {
        super.onPause()
        binding.barcodeScanner.pause()
    }

    private fun hasCameraPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    /** The camera read a code: its text is the space's URL. */
    override fun barcodeResult(result: BarcodeResult) {
        viewModel.onCodeScanned(result.text)
    }
}
