/*
 * Offers a Quick Settings tile that opens the QR code scanner straight from the notification shade
 * and records tile use in analytics. Each time the tile becomes visible, onStartListening resets
 * its accessibility label and shows it as inactive. Clicks, additions and removals each log their
 * own event.
 */
package com.velsazo.mijnstucommapp.services

import android.content.Intent
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService

import com.velsazo.mijnstucommapp.controller.screens.check_in.qr_code_scanner.QRCodeScannerActivity
import com.velsazo.rocwestbrabant.R

import app.util.AnalyticsTracker

class CheckInQuickSettingsTileService : TileService() {
    override fun onClick() {
        super.onClick()

        AnalyticsTracker.logEvent("quick_settings_tile_check_in_clicked")


        val checkInScannerIntent = Intent(this, QRCodeScannerActivity::class.java)
        // A service has no activity task of its own, so NEW_TASK is needed to start an activity
        // from here. startActivityAndCollapse also closes the shade.
        checkInScannerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivityAndCollapse(checkInScannerIntent)
    }

    override fun onStartListening() {
        super.onStartListening()
        qsTile.contentDescription = getString(R.string.access_content_description_icon_check_in_quick_settings)
        qsTile.state = Tile.STATE_INACTIVE
        qsTile.updateTile()
    }

    override fun onTileAdded() {
        super.onTileAdded()
        AnalyticsTracker.logEvent("quick_settings_tile_check_in_added")
    }

    override fun onTileRemoved() {
        super.onTileRemoved()
        AnalyticsTracker.logEvent("quick_settings_tile_check_in_removed")
    }

}
