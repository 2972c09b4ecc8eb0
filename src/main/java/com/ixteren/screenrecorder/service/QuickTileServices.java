/*
 * Backs a Quick Settings tile that starts or stops screen recording. A click first checks storage
 * permissions, then sends a start or stop action to RecorderService if it is running, or opens
 * RecordScreenActivity if it is not. The tile shares the static RecordingState.tileListener slot
 * with RecorderService: it registers its callback when the tile is added or clicked, and clears
 * the slot on destroy only if the slot still holds its own callback. Each time the tile is added
 * or starts listening, its state is rebuilt from the static RecorderService.recording and paused
 * flags, but only while that service is running.
 */
package com.ixteren.screenrecorder.service;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.ixteren.screenrecorder.screenrecorder.RecordScreenActivity;
import com.ixteren.screenrecorder.screenrecorder.RecorderService;

import androidx.core.content.PermissionChecker;

import common.RecordingState;

import listener.TileStateListener;

public class QuickTileServices extends TileService {

    /**
     * One callback per service instance; onDestroy compares against this exact object to decide
     * whether to clear the shared slot.
     */
    public TileCallback tileCallback = new TileCallback() {
    };

    /**
     * The tile as RecorderService sees it through RecordingState.tileListener; owner is the tile
     * service that registered it.
     */
    public class TileCallback implements TileStateListener {
        /**
         * Gives whoever holds the listener a reference back to the tile service that created it.
         */
        public final QuickTileServices owner = QuickTileServices.this;
    }

    @Override
    public void onClick() {
        super.onClick();
        // A click registers only into an empty slot, so another instance's callback is kept;
        // onTileAdded, by contrast, always overwrites the slot.
        if(RecordingState.tileListener == null){
            RecordingState.tileListener = tileCallback;
        }
        // Read and write storage must both be granted; otherwise only a toast appears and the tile
        // state is left unchanged.
        boolean storagePerms = PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED;

        if(!storagePerms){
            Toast.makeText(this,"Open X-Recorder and give storage permission!",Toast.LENGTH_SHORT).show();
        } else if(isRecorderRunning()){
            // The action is chosen from RecorderService.recording, and the tile is set to the
            // state expected after the toggle before the intent is sent.
            Intent recorderIntent = new Intent(this, RecorderService.class);
            if(RecorderService.recording){
                recorderIntent.setAction("com.ixteren.screenrecorder.services.action.stoprecording");
                Tile tile = getQsTile();
                tile.setState(Tile.STATE_INACTIVE);
                tile.updateTile();
            } else {
                recorderIntent.setAction("com.ixteren.screenrecorder.services.action.startrecording");
                Tile tile = getQsTile();
                tile.setState(Tile.STATE_ACTIVE);
                tile.updateTile();
            }
            // If sending fails, the exception is only logged, and the tile keeps the state already
            // set above.
            PendingIntent pending = PendingIntent.getService(this, 0, recorderIntent, 0);
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        } else {
            // Recorder not running: the capture activity is launched with the extra "screen" set
            // to 100, and the tile is shown active before any recording exists.
            Intent intent = new Intent(this, RecordScreenActivity.class);
            intent.putExtra("screen",100);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Tile tile = getQsTile();
            tile.setState(Tile.STATE_ACTIVE);
            tile.updateTile();

        }
    }

    @Override
    public void onTileAdded() {
        super.onTileAdded();
        RecordingState.tileListener = tileCallback;
        if(isRecorderRunning()){
            updateTileState();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only its own registration, so a listener set by a newer tile service instance
        // survives this one's destruction.
        if(RecordingState.tileListener == tileCallback){
            RecordingState.tileListener = null;
        }
    }

    /**
     * Matches running services by RecorderService's class name; returns false when the
     * ActivityManager is unavailable.
     */
    public final boolean isRecorderRunning(){
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (manager == null) return false;
        for (ActivityManager.RunningServiceInfo service:manager.getRunningServices(Integer.MAX_VALUE)) {
            if(RecorderService.class.getName().equals(service.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    public void updateTileState(){
        Tile tile = getQsTile();
        if(tile == null) return;
        // A paused recording shows as inactive, the same as no recording; a null tile (not bound)
        // is skipped.
        if(RecorderService.recording && !RecorderService.paused) {
            tile.setState(Tile.STATE_ACTIVE);
        } else {
            tile.setState(Tile.STATE_INACTIVE);
        }
        tile.updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
        // When the recorder is not running, the tile keeps whatever state it last had.
        if(isRecorderRunning()){
            updateTileState();
        }
    }
}
