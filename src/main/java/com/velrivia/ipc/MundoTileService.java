package com.velrivia.ipc;

import android.net.VpnService;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;

import com.velrivia.mconnect.R;

import java.util.List;

import unnamed.AppConfig;
import unnamed.BackgroundExecutor;
import unnamed.ConfigBuilder;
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
     * status. z records whether anything changed, and updateTile is called only then. Errors are
     * dropped, leaving the tile as it was.
     */
    public final void scheduleRefreshState(boolean isActive) {
        boolean z;
        boolean isActive2 = false;
        try {

            // 更新图标
            List callbacks = ConfigBuilder.getCallbacks(this);
            // Without callbacks the tile is left untouched.
            if (callbacks != null) {
                Tile tile = ServiceCompat.getTile(this);

                if (isActive) {
                    if (ServiceCompat.getTileState(tile) == Tile.STATE_ACTIVE) {
                        z = false;
                    } else {
                        // 当前非激活状态 -> 激活
                        ServiceCompat.setTileActive(tile);
                        z = true;
                    }
                } else if (ServiceCompat.getTileState(tile) == Tile.STATE_INACTIVE) {
                    z = false;
                } else {
                    // 当前非未激活状态 -> 设为未激活
                    ServiceCompat.setTileInactive(tile);
                    z = true;
                }

                // 更新状态
                String status = ConfigBuilder.getStatusText(ConfigBuilder.getStatusSource(callbacks));
                CharSequence subtitle = tile.getSubtitle();
                String subtitleKey = subtitle != null ? subtitle.toString() : null;
                // An empty status text is treated as disconnected.
                if (status.length() > 0) {
                    if (!NodeLinkConverter.equalsNullSafe(subtitleKey, status)) {
                        tile.setSubtitle(status);
                        z = true;
                    }
                    // 如果 VPN 需要授权
                    if (AppConfig.vpnMode && VpnService.prepare(this) != null) {
                        if (tile.getActivityLaunchForClick() == null) {
                            tile.setActivityLaunchForClick(ConfigBuilder.createLaunchIntent(this));
                            z = true;
                        }
                    } else {
                        isActive2 = true;
                    }
                    // Once no consent is needed, a launch action set earlier is passed to
                    // TileUtils.launchClickAction.
                    if (isActive2 && tile.getActivityLaunchForClick() != null) {
                        TileUtils.launchClickAction(tile);
                        z = true;
                    }
                } else {
                    if (tile.getActivityLaunchForClick() == null) {
                        tile.setActivityLaunchForClick(ConfigBuilder.createLaunchIntent(this));
                        z = true;
                    }
                    String connect = getString(R.string.disconnected);
                    if (!NodeLinkConverter.equalsNullSafe(subtitleKey, connect)) {
                        tile.setSubtitle(connect);
                        z = true;
                    }
                }
                if (z) {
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

            // The refresh callback is registered here and removed in onStopListening, so updates
            // reach the tile only while it is shown. The two calls must stay paired.
            CallableRef method = new CallableRef(1, this, MundoTileService.class, "scheduleRefreshState", "scheduleRefreshState(Z)V", 0, 0, 3);

            AppConfig.sessionListeners.put(this, method);
        } catch (Throwable e) {
        }
    }

    @Override
    public final void onStopListening() {
        super.onStopListening();
        try {
            AppConfig.sessionListeners.remove(this);
        } catch (Throwable e) {
        }
    }

}
