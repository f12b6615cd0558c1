/*
 * Runs the VPN side of the app as an Android VpnService. onStartCommand hands each start intent to
 * BackgroundExecutor. startVpn does nothing new while AppConfig.descriptor already holds a tun
 * descriptor. Otherwise it pushes paths to MundoTunnel and, when vpnMode is set, builds and
 * establishes the tun interface. It then goes foreground with a notification and starts the tunnel
 * with the selected chain and the imported nodes. stopVpn undoes this through the shared static
 * AppConfig state (session, descriptor); it runs from startVpn when no session ends up active and
 * from onRevoke.
 */
package com.velrivia.ipc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.velrivia.Entry;
import com.velrivia.mconnect.R;

import java.io.Closeable;
import java.util.Collection;
import java.util.List;

import unnamed.AndroidCompat;
import unnamed.AppConfig;
import unnamed.BackgroundExecutor;
import unnamed.AppConfigTask;
import unnamed.CallableRef;
import kotlin.io.CloseableKt;
import unnamed.DispatchRunnable;
import unnamed.EmptyList;
import unnamed.KeyValue;
import unnamed.NotificationHelper;
import unnamed.RecentTaskBuilder;
import unnamed.ServiceCompat;
import unnamed.NullaryFunction;
import unnamed.StringHelper;
import unnamed.TunnelConfig;

/**
 * VPN 服务
 */
public final class MundoGlobalService extends VpnService {
    public static final int INITIAL_STATE = 0;

    /**
     * Returns at once; the real work runs on BackgroundExecutor as DispatchRunnable with code 10,
     * the intent and this service. START_NOT_STICKY means the system does not recreate the service
     * after killing it unless a new start request arrives.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        BackgroundExecutor.runInBackground(new DispatchRunnable(10, intent, this));
        return START_NOT_STICKY;
    }

    /**
     * Ends with cfg holding two lists: first is the chain passed to AppConfig.startTunnel and
     * second the imported nodes. An empty first list means no tunnel start. Every path, including
     * an early break, reaches the final try, which stops the service whenever no session is active
     * afterwards.
     */
    public final void startVpn() throws PackageManager.NameNotFoundException {
        EmptyList emptyList = EmptyList.INSTANCE;
        KeyValue cfg;
        // Leaving this block, normally or through break setup, always reaches the try below with
        // cfg assigned.
        setup:
        if (AppConfig.descriptor != null) {
            // A descriptor is already set, so the service counts as running: the empty first list
            // skips startTunnel, and the finally block stops the service only if no session is
            // active.
            cfg = new KeyValue(emptyList, emptyList);
        } else {
            // Captured at entry and used at the end as cfg.first, while importedNodes is read only
            // when cfg is built.
            List selectedChain = AppConfig.selectedChain;
            // The script path is pushed once; clearing scriptPending keeps later starts from setting it
            // again.
            if (AppConfig.scriptPending && AppConfig.scriptPath.length() > 0) {
                MundoTunnel.setScriptPath(AppConfig.scriptPath);
                AppConfig.scriptPending = false;
            }
            // With vpnMode off no tun interface is built, but the notification and the tunnel start
            // still run.
            if (AppConfig.vpnMode) {
                String geoDataPath = AppConfig.geoDataPath;
                // An empty geoDataPath is passed on as null.
                MundoTunnel.setAssetPath(geoDataPath.length() == 0 ? null : geoDataPath);
                Builder builder = new Builder();
                // Non-blocking mode makes reads on the tun descriptor return immediately when no
                // packet is waiting instead of parking the reading thread.
                builder.setBlocking(false);
                builder.setMtu(8500);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    RecentTaskBuilder.applyApi29Settings(builder);
                }
                // The tun interface gets a single-host IPv4 address (/32), so no on-link subnet is
                // created besides the routes added below.
                builder.addAddress("198.18.0.1", 32);
                // The IPv6 address, the IPv6 DNS server and the 2000::/3 route are all added only
                // when ipv6 is set.
                if (AppConfig.ipv6) {
                    builder.addAddress("fc00::1", 128);
                }
                // Without customDns no DNS server is added here at all, IPv4 or IPv6.
                if (AppConfig.customDns) {
                    builder.addDnsServer("1.1.1.1");
                    builder.addDnsServer("8.8.8.8");
                    if (AppConfig.ipv6) {
                        builder.addDnsServer("2001:4860:4860::8888");
                    }
                }

                addOctetRoutes(builder, 1, 9);
                addOctetRoutes(builder, 11, 99);
                builder.addRoute("100.0.0.0", 10);
                builder.addRoute("100.128.0.0", 9);
                addOctetRoutes(builder, 101, 126);
                addOctetRoutes(builder, 128, 168);
                builder.addRoute("169.0.0.0", 9);
                builder.addRoute("169.128.0.0", 10);
                builder.addRoute("169.192.0.0", 11);
                builder.addRoute("169.224.0.0", 12);
                builder.addRoute("169.240.0.0", 13);
                builder.addRoute("169.248.0.0", 14);
                builder.addRoute("169.252.0.0", 15);
                builder.addRoute("169.255.0.0", 16);
                addOctetRoutes(builder, 170, 171);
                builder.addRoute("172.0.0.0", 12);
                builder.addRoute("172.32.0.0", 11);
                builder.addRoute("172.64.0.0", 10);
                builder.addRoute("172.128.0.0", 9);
                addOctetRoutes(builder, 173, 191);
                builder.addRoute("192.0.1.0", 24);
                builder.addRoute("192.0.3.0", 24);
                builder.addRoute("192.0.4.0", 22);
                builder.addRoute("192.0.8.0", 21);
                builder.addRoute("192.0.16.0", 20);
                builder.addRoute("192.0.32.0", 19);
                builder.addRoute("192.0.64.0", 18);
                builder.addRoute("192.0.128.0", 17);
                builder.addRoute("192.1.0.0", 16);
                builder.addRoute("192.2.0.0", 15);
                builder.addRoute("192.4.0.0", 14);
                builder.addRoute("192.8.0.0", 13);
                builder.addRoute("192.16.0.0", 12);
                builder.addRoute("192.32.0.0", 11);
                builder.addRoute("192.64.0.0", 11);
                builder.addRoute("192.88.0.0", 21);
                builder.addRoute("192.88.8.0", 22);
                builder.addRoute("192.88.12.0", 23);
                builder.addRoute("192.88.14.0", 24);
                builder.addRoute("192.88.100.0", 22);
                builder.addRoute("192.88.104.0", 21);
                builder.addRoute("192.88.112.0", 20);
                builder.addRoute("192.88.128.0", 17);
                builder.addRoute("192.89.0.0", 16);
                builder.addRoute("192.90.0.0", 15);
                builder.addRoute("192.92.0.0", 14);
                builder.addRoute("192.96.0.0", 13);
                builder.addRoute("192.104.0.0", 13);
                builder.addRoute("192.112.0.0", 12);
                builder.addRoute("192.128.0.0", 11);
                builder.addRoute("192.160.0.0", 13);
                builder.addRoute("192.169.0.0", 16);
                builder.addRoute("192.170.0.0", 15);
                builder.addRoute("192.172.0.0", 14);
                builder.addRoute("192.176.0.0", 12);
                builder.addRoute("192.192.0.0", 10);
                addOctetRoutes(builder, 193, 197);
                builder.addRoute("198.0.0.0", 12);
                builder.addRoute("198.16.0.0", 15);
                builder.addRoute("198.20.0.0", 14);
                builder.addRoute("198.24.0.0", 13);
                builder.addRoute("198.32.0.0", 12);
                builder.addRoute("198.48.0.0", 15);
                builder.addRoute("198.50.0.0", 15);
                builder.addRoute("198.51.0.0", 18);
                builder.addRoute("198.51.64.0", 19);
                builder.addRoute("198.51.101.0", 24);
                builder.addRoute("198.51.102.0", 23);
                builder.addRoute("198.51.104.0", 21);
                builder.addRoute("198.51.112.0", 20);
                builder.addRoute("198.51.128.0", 17);
                builder.addRoute("198.52.0.0", 14);
                builder.addRoute("198.56.0.0", 13);
                builder.addRoute("198.64.0.0", 10);
                builder.addRoute("198.128.0.0", 9);
                addOctetRoutes(builder, 199, 202);
                builder.addRoute("203.0.0.0", 18);
                builder.addRoute("203.0.64.0", 19);
                builder.addRoute("203.0.96.0", 20);
                builder.addRoute("203.0.114.0", 23);
                builder.addRoute("203.0.116.0", 22);
                builder.addRoute("203.0.120.0", 21);
                builder.addRoute("203.0.128.0", 17);
                builder.addRoute("203.1.0.0", 16);
                builder.addRoute("203.2.0.0", 15);
                builder.addRoute("203.4.0.0", 14);
                builder.addRoute("203.8.0.0", 13);
                builder.addRoute("203.16.0.0", 12);
                builder.addRoute("203.32.0.0", 11);
                builder.addRoute("203.64.0.0", 10);
                builder.addRoute("203.128.0.0", 9);
                addOctetRoutes(builder, 204, 223);

                if (AppConfig.ipv6) {
                    // The only IPv6 route is 2000::/3; other IPv6 destinations stay outside the
                    // tunnel.
                    builder.addRoute("2000::", 3);
                }

                // allowBypass lets apps bind their sockets to other networks and so avoid this
                // VPN.
                builder.allowBypass();

                // Stays true unless the stored list starts with '!' (allow-list mode).
                boolean useBlockList = true;
                try {
                    // The value is a ';'-separated list of package names; a leading '!' turns it
                    // into an allow-list. The default "" and a null result both leave the list
                    // unused.
                    String blacklist = getSharedPreferences("mundo_connect", MODE_PRIVATE).getString("reverseblacklist", "");
                    if (blacklist == null) {
                        blacklist = "";
                    }
                    if (blacklist.length() > 0) {
                        // 判断是黑名单还是白名单
                        CallableRef method = new CallableRef(1, builder, Builder.class, "addDisallowedApplication", "addDisallowedApplication(Ljava/lang/String;)Landroid/net/VpnService$Builder;", 0, 0, 2);
                        // Android does not allow allowed and disallowed apps on the same builder.
                        // Allow-list mode therefore also clears useBlockList, which skips the
                        // built-in block list below.
                        if (blacklist.charAt(0) == '!') {
                            // Drops the marker so the first package name is parsed without it,
                            // e.g. "!com.a.b;com.c" becomes "com.a.b;com.c".
                            blacklist = blacklist.substring(1);

                            method = new CallableRef(1, builder, Builder.class, "addAllowedApplication", "addAllowedApplication(Ljava/lang/String;)Landroid/net/VpnService$Builder;", 0, 0, 1);
                            useBlockList = false;
                        }

                        try {
                            // Any throwable inside this try ends the loop, so names after the one
                            // that failed are not applied.
                            List<String> pkgNames = StringHelper.splitChars(blacklist, new char[]{';'});
                            // 解析包名并设置应用过滤
                            for (String pkgName : pkgNames) {
                                // Accepts only names with at least one dot whose segments start
                                // with a letter and continue with letters, digits or '_'.
                                // "com.app_2" ends with validDot true and is applied. "app" has no
                                // dot, and "com.1a" breaks on the digit at a segment start; both
                                // are skipped.
                                int i = 0, length = pkgName.length();
                                boolean atSegmentStart = true;
                                boolean validDot = false;
                                while (i < length) {
                                    char c = pkgName.charAt(i);
                                    // c < '{' and c < '[' bound the ranges at 'z' and 'Z'; the
                                    // next branch uses c < ':' to end at '9'.
                                    if (('a' <= c && c < '{') || ('A' <= c && c < '[')) {
                                        atSegmentStart = false;
                                    } else if (!atSegmentStart && (('0' <= c && c < ':') || c == '_')) {
                                        // 段内非首位的数字或下划线
                                    } else if (c == '.') {
                                        // 段分隔符
                                        atSegmentStart = true;
                                        validDot = true;
                                    } else {
                                        validDot = false;
                                        break;
                                    }
                                    i++;
                                }
                                // validDot is true only if the loop ran to the end and saw a dot;
                                // a rejected character sets it false before breaking out.
                                if (validDot) {
                                    // method is bound to builder and addDisallowedApplication, or
                                    // addAllowedApplication in '!' mode.
                                    method.invoke(pkgName);
                                }
                            }
                        } catch (Throwable e) {
                            // 忽略解析黑名单时的异常
                        }
                    }
                } catch (Throwable e) {
                    // 读取失败时仍使用内置排除列表
                }

                if (useBlockList) {
                    // 内置默认应用分流黑名单，使其默认直连绕过 VPN
                    String[] defaultDisallowed = new String[] {
                        "com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo", "com.xingin.xhs",
                        "com.zhihu.android", "com.immomo.momo", "com.p1.mobile.putong", "com.tencent.gamehelper.smoba",
                        "com.tencent.wework", "cn.soulapp.android", "com.shusheng.JoJoRead", "com.zhihu.vip.android",
                        "com.lofter.android",
                        "com.ss.android.ugc.aweme", "com.ss.android.ugc.aweme.lite", "com.smile.gifmaker",
                        "com.kuaishou.nebula", "tv.danmaku.bili", "com.tencent.qqlive", "com.qiyi.video",
                        "com.qiyi.video.lite", "com.youku.phone", "com.duowan.kiwi", "com.hunantv.imgo.activity",
                        "com.le123.ysdq", "com.kwai.hisense", "com.ss.android.article.video", "com.cmcc.cmvideo",
                        "air.tv.douyu.android", "com.example.pptv", "com.sohu.sohuvideo", "fm.qingting.qtradio",
                        "com.babycloud.hanju",
                        "com.wuba.zhuanzhuan", "com.taobao.taobao", "com.jingdong.app.mall", "com.xunmeng.pinduoduo",
                        "com.taobao.idlefish", "com.shizhuang.duapp", "com.achievo.vipshop", "com.alibaba.wireless",
                        "com.taobao.litetao", "com.taobao.trip", "com.taobao.live", "com.jd.jdlite",
                        "com.sankuai.meituan", "com.sankuai.meituan.takeoutnew", "com.dianping.v1",
                        "com.autonavi.minimap", "com.baidu.BaiduMap", "com.wuba", "com.anjuke.android.app",
                        "com.yek.android.kfc.activitys", "com.eg.android.AlipayGphone",
                        "com.greenpoint.android.mc10086.activity", "com.sinovatech.unicom.ui", "com.unionpay",
                        "com.MobileTicket", "com.Qunar", "com.umetrip.android.msky.app", "com.yueme.itv",
                        "com.hicorenational.antifraud",
                        "com.ss.android.article.news", "com.ss.android.article.lite", "com.alibaba.android.rimet",
                        "com.tencent.wemeet.app", "com.digitalgd.dgyss", "com.intsig.camscanner",
                        "com.baidu.netdisk", "com.xunlei.downloadprovider", "com.tencent.news", "com.xiaomi.smarthome",
                        "com.huawei.smarthome", "com.wifi.lite",
                        "com.ss.android.lark", "com.xiaoe.client", "com.glodon.drawingexplorer", "com.tencent.qqgame",
                        "com.zhaopin.social", "com.hpbr.bosszhipin", "com.tencent.qqsports", "com.tencent.qqpimsecure",
                        "com.bytedance.ls.merchant",
                        "com.baidu.homework", "com.zuoyebang.knowledge", "com.fenbi.android.solar",
                        "com.kuaiduizuoye.scan", "com.zmzx.college.search", "cn.xuexi.android", "com.jiongji.andriod.card",
                        "com.duolingo", "com.netease.edu.ucmooc", "tuoyan.com.xinghuo_daying", "com.fenbi.android.leo",
                        "com.pcncn.jj", "com.zybang.parent", "com.youdao.dict", "com.dragon.read",
                        "com.xs.fm", "com.kmxs.reader", "com.qq.reader", "com.qidian.QDReader", "com.xs.fm.lite",
                        "com.meta.box", "com.baidu.wenku", "com.luojilab.player",
                        "com.tencent.qqmusic", "com.tencent.qqmusicpad", "com.kugou.android", "com.tencent.karaoke",
                        "com.netease.cloudmusic", "com.ximalaya.ting.android", "com.kwai.m2u", "com.lemon.lv",
                        "com.mt.mtxx.mtxx", "com.xt.retouch", "com.gorgeous.lite", "com.meitu.meiyancamera",
                        "com.tencent.tmgp.sgame", "com.tencent.tmgp.pubgmhd", "com.kiloo.subwaysurf",
                        "com.minitech.miniworld", "com.tencent.lolm", "com.netease.x19", "com.bairimeng.dmmdzz",
                        "com.outfit7.talkingtomgoldrun", "com.miHoYo.Yuanshen", "com.tencent.tmgp.cf",
                        "com.netease.buff", "com.ss.android.auto", "com.tencent.map", "com.cubic.autohome",
                        "com.tencent.gamehelper.pg", "com.tencent.qt.qtl", "com.egame.qq", "com.kuaikan.comic",
                        "com.dz.hmjc",
                        "com.larus.nova", "com.tencent.hunyuan.app.chat", "com.aliyun.tongyi", "com.baidu.newapp",
                        "com.njh.biubiu", "com.plan.kot32.tomatotime"
                    };
                    // Each name has its own catch, so an app that is not installed is simply
                    // skipped. The final call for the client's own package sits outside that
                    // catch, so a NameNotFoundException from it leaves startVpn, which declares
                    // that exception.
                    for (String pkg : defaultDisallowed) {
                        try { builder.addDisallowedApplication(pkg); } catch (PackageManager.NameNotFoundException notInstalled) { }
                    }
                    // 确保 VPN 客户端永远不被加入 VPN 隧道
                    builder.addDisallowedApplication("com.velrivia.mconnect");
                }

                // establish() returns null when VPN consent has not been granted. Empty lists then
                // skip the notification and the tunnel start, and the finally block stops the
                // service.
                ParcelFileDescriptor tunInterface = builder.establish();
                if (tunInterface == null) {
                    cfg = new KeyValue(emptyList, emptyList);
                    break setup;
                } else {
                    // Storing the descriptor makes a later startVpn take the already-running
                    // branch and lets stopVpn close it. protect is called with the tun interface's
                    // own fd.
                    AppConfig.descriptor = tunInterface;
                    protect(tunInterface.getFd());
                }
            }
            // 设置前台服务通知
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Notification channels exist only from Android O, and the channel must be
                // registered before a notification using it is posted.
                NotificationChannel proxyChannel = AndroidCompat.createProxyChannel(getString(R.string.app_name));
                NotificationManager notificationManager = (NotificationManager) NotificationHelper.getNotificationManager(this);
                notificationManager.createNotificationChannel(proxyChannel);
            }

            Notification.Builder notificationBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? AndroidCompat.createServiceNotificationBuilder(this) : new Notification.Builder(this);
            // 点击通知打开主界面
            Intent intent = new Intent(this, Entry.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is required for apps targeting Android 12 and later.
            // FLAG_UPDATE_CURRENT refreshes an existing PendingIntent with request code 0 instead
            // of creating a second one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.service_running)).setSmallIcon(android.R.drawable.ic_secure).setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            // From Android 14 a foreground service must start with a declared type, so that path
            // goes through the typed helper; older versions use the plain call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // hashCode() of this service instance serves as the notification id, so later
                // calls from the same instance reuse the same notification.
                startForeground(hashCode(), notification);
            } else {
                RecentTaskBuilder.startForegroundTyped(this, hashCode(), notification);
            }
            // 收集启动参数
            cfg = new KeyValue(selectedChain, AppConfig.importedNodes);
        }
        // Exceptions from startTunnel or the follow-up task are swallowed here; whether the
        // service keeps running depends only on isSessionActive in the finally block.
        try {
            if (!((List) cfg.first).isEmpty()) {
                AppConfig.startTunnel((List) cfg.first, (Collection) cfg.second);
                // AppConfigTask(0) is queued only after startTunnel returns without throwing.
                BackgroundExecutor.runInBackground(new AppConfigTask(0));
            }
        } catch (Exception e) {
            // 启动失败由下方统一处理
        } finally {
            // 会话未激活时关闭服务
            if (!AppConfig.isSessionActive()) {
                stopVpn();
            }
        }
    }

    /**
     * Tears down in this order: session callback, native service, tun descriptor, foreground
     * state, then the service itself. Failures are swallowed, and AppConfigTask(1) runs even if
     * a step throws.
     */
    public final void stopVpn() {
        // 关闭隧道
        TunnelConfig tunConfig = AppConfig.session;
        if (tunConfig != null) {
            ((NullaryFunction) tunConfig.value).call();
            AppConfig.session = null;
        }
        try {
            MundoTunnel.startService(null, -1);
            Closeable closeable = AppConfig.descriptor;
            if (closeable != null) {
                try {
                    // The field is cleared before close(), so even if close throws,
                    // AppConfig.descriptor no longer refers to the closed descriptor and the next
                    // startVpn builds a new interface.
                    AppConfig.descriptor = null;
                } catch (Throwable closeThrowable) {
                    CloseableKt.closeFinally(closeable, closeThrowable);
                    throw closeThrowable;
                }
                closeable.close();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ServiceCompat.stopForegroundCompat(this);
            } else {
                // Below Android N, stopForeground(true) leaves foreground state and removes the
                // notification.
                stopForeground(true);
            }
            stopSelf();
        } catch (Throwable e) {
        } finally {
            // Queued whether or not the teardown above threw, since its exceptions are discarded.
            BackgroundExecutor.runInBackground(new AppConfigTask(1));
        }
    }

    // VPN 被系统撤销时调用
    @Override
    public final void onRevoke() {
        // Runs when the system withdraws the VPN, for example when another VPN app takes over;
        // teardown happens before the superclass handling.
        stopVpn();
        super.onRevoke();
    }

    /**
     * 批量添加 /8 CIDR 路由的辅助方法
     * @param builder VpnService.Builder 实例
     * @param start 起始网段 (如 1.x.x.x)
     * @param end 结束网段 (如 9.x.x.x)
     */
    public static void addOctetRoutes(Builder builder, int start, int end) {
        for (int i = start; i <= end; i++) {
            builder.addRoute(i + ".0.0.0", 8);
        }
    }
}
