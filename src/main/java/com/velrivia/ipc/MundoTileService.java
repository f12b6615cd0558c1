/*
 * Drives a Quick Settings tile that mirrors the VPN session. onStartListening queues a background
 * refresh and registers a reference to refreshTile in AppConfig.sessionListeners, keyed by this
 * service, and onStopListening removes it. Session changes therefore reach the tile only between
 * those two calls. onClick hands taps to a background TileActionTask, and refreshTile writes the
 * tile only when its state, subtitle or click action differs.
 */
package com.velrivia.ipc;

import android.net.VpnService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.velrivia.mconnect.R;

import java.util.List;

import unnamed.AppConfig;
import unnamed.BackgroundExecutor;
import unnamed.TileStatus;
import unnamed.NodeLinkConverter;
import unnamed.ServiceCompat;
import unnamed.TileActionTask;
import unnamed.TileUtils;
import unnamed.CallableRef;

/**
 * 快捷开关按钮服务
 */
public final class MundoTileService extends TileService {
    public static final int INITIAL_STATE = 0;

    /**
     * Brings the tile's state, subtitle and click action in line with isActive and the current
     * status. updateTile is called only when something changed. Errors are
     * dropped, leaving the tile as it was.
     */
    public final void refreshTile(boolean isActive) {
        boolean changed;
        // Becomes true only on the non-empty status path, when vpnMode is off or
        // VpnService.prepare returns null.
        boolean noConsentNeeded = false;
        try {

            // 更新图标
            List chain = TileStatus.getSelectedChain(this);
            // Without a chain the tile is left untouched.
            if (chain != null) {
                Tile tile = ServiceCompat.getTile(this);

                // Only a state mismatch counts as a change; e.g. isActive true on an already
                // active tile leaves changed false.
                if (isActive) {
                    if (ServiceCompat.getTileState(tile) == Tile.STATE_ACTIVE) {
                        changed = false;
                    } else {
                        // 当前非激活状态 -> 激活
                        ServiceCompat.setTileActive(tile);
                        changed = true;
                    }
                } else if (ServiceCompat.getTileState(tile) == Tile.STATE_INACTIVE) {
                    changed = false;
                } else {
                    // 当前非未激活状态 -> 设为未激活
                    ServiceCompat.setTileInactive(tile);
                    changed = true;
                }

                // 更新状态
                String status = TileStatus.getStatusText(TileStatus.getStatusSource(chain));
                CharSequence subtitle = tile.getSubtitle();
                String currentSubtitle = subtitle != null ? subtitle.toString() : null;
                if (status.length() > 0) {
                    if (!NodeLinkConverter.equalsNullSafe(currentSubtitle, status)) {
                        tile.setSubtitle(status);
                        changed = true;
                    }
                    // 如果 VPN 需要授权
                    if (AppConfig.vpnMode && VpnService.prepare(this) != null) {
                        if (tile.getActivityLaunchForClick() == null) {
                            tile.setActivityLaunchForClick(TileStatus.createLaunchIntent(this));
                            changed = true;
                        }
                    } else {
                        noConsentNeeded = true;
                    }
                    // Once no consent is needed, a launch action set earlier is passed to
                    // TileUtils.clearLaunchForClick.
                    if (noConsentNeeded && tile.getActivityLaunchForClick() != null) {
                        TileUtils.clearLaunchForClick(tile);
                        changed = true;
                    }
                } else {
                    // With no status the tap always gets a launch intent, and the subtitle becomes
                    // the disconnected text.
                    if (tile.getActivityLaunchForClick() == null) {
                        tile.setActivityLaunchForClick(TileStatus.createLaunchIntent(this));
                        changed = true;
                    }
                    String disconnected = getString(R.string.disconnected);
                    if (!NodeLinkConverter.equalsNullSafe(currentSubtitle, disconnected)) {
                        tile.setSubtitle(disconnected);
                        changed = true;
                    }
                }
                // Skipping updateTile when nothing differs avoids redundant redraws on repeated
                // refreshes.
                if (changed) {
                    ServiceCompat.updateTile(tile);
                }
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onClick() {
        super.onClick();
        // 在后台执行点击处理
        BackgroundExecutor.runInBackground(new TileActionTask(this, 1));
    }

    @Override
    public final void onStartListening() {
        super.onStartListening();
        try {
            // 在后台刷新磁贴状态
            BackgroundExecutor.runInBackground(new TileActionTask(this, 0));

            // A reference to refreshTile bound to this instance, stored below so session changes
            // can call it with the active flag.
            CallableRef method = new CallableRef(1, this, MundoTileService.class, "refreshTile", "refreshTile(Z)V", 0, 0, 3);

            // Keyed by this service, so a repeated onStartListening replaces the entry instead of
            // adding a second one.
            AppConfig.sessionListeners.put(this, method);
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();
        try {
            // Must pair with the put in onStopListening's counterpart, or the map would keep a
            // reference to a tile service that is no longer listening.
            AppConfig.sessionListeners.remove(this);
        } catch (Throwable e) {
        }
    }

}
