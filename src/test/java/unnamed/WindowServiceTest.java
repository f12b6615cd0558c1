package unnamed;

import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK;
import static android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP;
import static android.content.Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
import static android.content.Intent.FLAG_ACTIVITY_NEW_TASK;
import static android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityClient;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import top.bienvenido.mundo.manifest.MundoActivity;
import top.bienvenido.mundo.manifest.MundoIntermediary;
import top.bienvenido.mundo.manifest.MundoReceiver;
import top.bienvenido.mundo.manifest.MundoService$Companion$STUB;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WindowServiceTest.HostTasks.class)
public class WindowServiceTest {
    static final String STUB = MundoActivity.Companion.STUB.class.getName();
    static final String KEY = TaskRecord.class.getName();

    /** The host's side of activity tokens: their task ids, and those it was asked to finish. */
    @Implements(value = ActivityClient.class, isInAndroidSdk = false)
    public static class HostTasks {
        static final Map<IBinder, Integer> tasks = new ConcurrentHashMap<>();
        static final List<IBinder> finished = new CopyOnWriteArrayList<>();

        @Implementation
        protected int getTaskForActivity(IBinder token, boolean onlyRoot) {
            return tasks.get(token);
        }

        @Implementation
        protected boolean finishActivity(IBinder token, int resultCode, Intent data, int finishTask) {
            return finished.add(token);
        }
    }

    /** A stub process's app thread whose death the test brings about. */
    static final class AppThreadBinder extends Binder {
        DeathRecipient recipient;

        @Override
        public void linkToDeath(DeathRecipient recipient, int flags) {
            this.recipient = recipient;
        }
    }

    static WindowService ws() {
        return WindowService.INSTANCE;
    }

    @Before
    public void reset() {
        AppEnvironment.appContext = RuntimeEnvironment.getApplication();
        // An ActivityClient made by an earlier test class has no HostTasks shadow: make a new one.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(ActivityClient.class, "sInstance"), "mInstance", null);
        for (SyncIntObjectMap c : new SyncIntObjectMap[] {ProcessRegistry.clients, ProcessRegistry.clientsByProcess, ProcessRegistry.clientsByPid, WindowService.taskStacks}) {
            c.entries.size = 0;
        }
        WindowService.tokenMap.clear();
        PackageRegistry.installedPackages.clear();
        HostTasks.finished.clear();
        install("p.a", "Main", 0, Intent.ACTION_MAIN);
        install("p.a", "Top", 1, null);
        install("p.b", "Main", 0, Intent.ACTION_MAIN);
        ws().attachApplication(new Binder(), "p.a", "p.a", "0", 1);
    }

    static void install(String pkg, String name, int launchMode, String action) {
        ResolveInfo info = new ResolveInfo();
        ActivityInfo a = info.activityInfo = new ActivityInfo();
        a.packageName = a.processName = pkg;
        a.name = pkg + "." + name;
        a.launchMode = launchMode;
        a.applicationInfo = new ApplicationInfo();
        if (action != null) {
            info.filter = new IntentFilter(action);
            info.filter.addCategory(Intent.CATEGORY_DEFAULT);
            info.filter.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        PackageRegistry.installedPackages.computeIfAbsent(pkg, k -> new ArrayList<>()).add(info);
    }

    static Intent launch(String pkg, String name, int flags) {
        return new Intent().setClassName(pkg, pkg + "." + name).addFlags(flags);
    }

    static TaskRecord record(Intent wrapped) {
        return (TaskRecord) wrapped.getExtras().getBinder(KEY);
    }

    /** The stub activity started by a wrapped intent takes up its record, in host task `task`. */
    static TaskRecord start(Intent wrapped, int task) throws Exception {
        IBinder token = new Binder();
        HostTasks.tasks.put(token, task);
        ws().reparentActivity(token, record(wrapped));
        flush();
        return record(wrapped);
    }

    static void flush() throws Exception {
        Dispatch.executor.submit(() -> { }).get();
    }

    static ClientRecord client(SyncIntObjectMap map, int key) {
        return (ClientRecord) map.entries.get(key);
    }

    static ClientRecord byProcess(String name) {
        return client(ProcessRegistry.clientsByProcess, "0".hashCode() + name.hashCode());
    }

    @Test
    public void resolvesLaunchesAsActivitiesRegister() throws Exception {
        Intent first = ws().resolveIntent(null, launch("p.a", "Main", FLAG_ACTIVITY_NEW_TASK), 1, false);
        assertEquals(STUB + ManifestLookup.processIndex("p.a", true), first.getComponent().getClassName());
        TaskRecord main = start(first, 7);
        TaskRecord top = start(ws().resolveIntent(main.token, launch("p.a", "Top", 0), 1, false), 7);
        assertEquals(Arrays.asList(main, top), new ArrayList<>(top.stack));
        Intent again = ws().resolveIntent(top.token, launch("p.a", "Top", 0), 1, false);
        assertSame(top, record(again));
        assertEquals(FLAG_ACTIVITY_SINGLE_TOP, again.getFlags() & (FLAG_ACTIVITY_SINGLE_TOP | FLAG_ACTIVITY_NEW_TASK));
        assertNull(ws().resolveIntent(null, launch("p.a", "Main", 0), 9, false));
    }

    @Test
    public void launchFlagsPickTheRecord() throws Exception {
        TaskRecord main = start(ws().resolveIntent(null, launch("p.a", "Main", FLAG_ACTIVITY_NEW_TASK), 1, false), 7);
        TaskRecord top = start(ws().resolveIntent(main.token, launch("p.a", "Top", 0), 1, false), 7);
        // a new task request of the same affinity joins task 7 with a new record
        Intent joined = ws().resolveIntent(null, launch("p.a", "Main", FLAG_ACTIVITY_NEW_TASK), 1, false);
        assertNotSame(main, record(joined));
        assertEquals(7, record(joined).taskId);
        assertTrue(ClientUtils.hasFlag(joined.getFlags(), FLAG_ACTIVITY_NEW_TASK));
        // clear-top with single top keeps Main and finishes what is above it; without, Main goes too
        assertSame(main, record(ws().resolveIntent(top.token, launch("p.a", "Main", FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP), 1, false)));
        assertEquals(Arrays.asList(top.token), HostTasks.finished);
        Intent cleared = ws().resolveIntent(top.token, launch("p.a", "Main", FLAG_ACTIVITY_CLEAR_TOP), 1, false);
        assertNotSame(main, record(cleared));
        assertEquals(Arrays.asList(top.token, top.token, main.token), HostTasks.finished);
        // clear-task empties task 7 and starts it again
        Intent fresh = ws().resolveIntent(null, launch("p.a", "Main", FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK), 1, false);
        assertTrue(main.stack.isEmpty());
        assertNull(WindowService.taskStacks.entries.get(7));
        assertEquals(7, record(fresh).taskId);
    }

    @Test
    public void launchTargets() throws Exception {
        // another package runs in a process of its own
        Intent other = ws().resolveIntent(null, launch("p.b", "Main", FLAG_ACTIVITY_NEW_TASK), 1, false);
        ClientRecord b = byProcess("p.b");
        assertSame(b, record(other).client);
        assertEquals(STUB + b.slot, other.getComponent().getClassName());
        assertNotEquals(1, b.id);
        // two equal matches go to the intermediary
        Intent ambiguous = ws().resolveIntent(null, new Intent(Intent.ACTION_MAIN), 1, false);
        assertEquals(MundoIntermediary.class.getName(), ambiguous.getComponent().getClassName());
        assertEquals("0", ambiguous.getStringExtra(String.class.getName()));
        Intent[] all = ws().resolveIntents(null, new Intent[] {launch("p.a", "Top", 0), launch("p.a", "None", 0)}, 1);
        assertEquals(1, all.length);
        assertEquals("p.a.Top", ((Intent) all[0].getParcelableExtra("android.intent.extra.INTENT")).getComponent().getClassName());
        assertNull(ws().resolveIntents(null, all, 9));
    }

    @Test
    public void listsTheTasksOfTheClient() throws Exception {
        TaskRecord main = start(ws().resolveIntent(null, launch("p.a", "Main", FLAG_ACTIVITY_NEW_TASK), 1, false), 7);
        TaskRecord top = start(ws().resolveIntent(main.token, launch("p.a", "Top", 0), 1, false), 7);
        RunningTaskInfo running = (RunningTaskInfo) ws().getRunningTasks((5L << 32) | 1).get(0);
        assertEquals(7, running.taskId);
        assertEquals("p.a.Main", running.baseActivity.getClassName());
        assertEquals("p.a.Top", running.topActivity.getClassName());
        assertTrue(running.isVisible);
        assertEquals(7, ((RecentTaskInfo) ws().getRecentTasks(1, 5L << 32).get(0)).persistentId);
        assertEquals(new ComponentName("p.a", "p.a.Main"), ws().getTopComponent(top.token));
        assertEquals("p.a", ws().getPackageForToken(top.token));
        assertTrue(ws().clearTaskAbove(top.token));
        assertEquals(Arrays.asList(top.token, main.token), HostTasks.finished);
    }

    @Test
    public void taskListRules() throws Exception {
        TaskRecord main = start(ws().resolveIntent(null, launch("p.a", "Main", FLAG_ACTIVITY_NEW_TASK), 1, false), 7);
        start(ws().resolveIntent(null, launch("p.a", "Main", FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_MULTIPLE_TASK | 0x800000), 1, false), 8);
        assertEquals(1, ws().getRecentTasks(1, 5L << 32).size());
        assertEquals(2, ws().getRecentTasks(1, (5L << 32) | 0x800000).size());
        assertEquals(1, ws().getRecentTasks(1, (1L << 32) | 0x800000).size());
        assertEquals(2, ws().getRunningTasks((5L << 32) | 1).size());
        assertTrue(ws().getRunningTasks((5L << 32) | 9).isEmpty());
        assertNull(ws().getTopComponent(main.token));
        assertNull(ws().getTopComponent(new Binder()));
        assertNull(ws().getPackageForToken(new Binder()));
        assertFalse(ws().clearTaskAbove(null));
        assertFalse(ws().clearTaskAbove(new Binder()));
        assertTrue(HostTasks.finished.isEmpty());
    }

    @Test
    public void launchesAndStopsProcesses() throws Exception {
        assertFalse(ws().launchProcess("p.b", "0"));
        flush();
        ClientRecord b = byProcess("p.b");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(STUB + b.slot, started.getComponent().getClassName());
        assertEquals("p.b.Main", ((Intent) started.getParcelableExtra("android.intent.extra.INTENT")).getComponent().getClassName());
        TaskRecord first = start(started, 9);
        // a running process is stopped, its activities finished, and it is started again
        assertTrue(ws().launchProcess("p.b", "0"));
        flush();
        assertNotSame(b, byProcess("p.b"));
        assertEquals(Arrays.asList(first.token), HostTasks.finished);
        TaskRecord second = start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 10);
        assertEquals(Arrays.asList(second), new ArrayList<>(second.stack));
        ws().forceStopPackage("p.b");
        flush();
        assertNull(byProcess("p.b"));
        assertEquals(Arrays.asList(first.token, second.token), HostTasks.finished);
        assertTrue(WindowService.tokenMap.isEmpty());
        assertNotNull(byProcess("p.a"));
    }

    @Test
    public void processRules() throws Exception {
        AppThreadBinder thread = new AppThreadBinder();
        ws().attachApplication(thread, "p.b", "p.b", "0", 2);
        ClientRecord b = client(ProcessRegistry.clients, 2);
        assertTrue(b.attached.block(1));
        assertSame(thread, b.appThread.asBinder());
        ws().attachApplication(new Binder(), "p.c", "p.c", "0", 2);
        assertSame(b, client(ProcessRegistry.clients, 2));
        assertNull(byProcess("p.c"));
        TaskRecord main = start(ws().resolveIntent(null, launch("p.b", "Main", FLAG_ACTIVITY_NEW_TASK), 2, false), 9);
        TaskRecord second = start(ws().resolveIntent(main.token, launch("p.b", "Main", 0), 2, false), 9);
        ws().handleBinderDied(second.token);
        flush();
        assertEquals(Arrays.asList(main), new ArrayList<>(main.stack));
        thread.recipient.binderDied();
        assertNull(client(ProcessRegistry.clients, 2));
        assertNull(byProcess("p.b"));
        assertNull(WindowService.tokenMap.get(main.token));
        assertNull(WindowService.taskStacks.entries.get(9));
        assertFalse(ws().launchProcess("p.none", "0"));
    }

    @Test
    public void resolvesIntentsForUserAndDispatches() throws Exception {
        Intent target = new Intent("x.SEND").setPackage("p.h");
        Intent broadcast = ws().resolveIntentForUser((1L << 32) | 1, target);
        assertEquals(MundoReceiver.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("0", broadcast.getStringExtra(String.class.getName()));
        assertEquals(MundoService$Companion$STUB.class.getName(), ws().resolveIntentForUser((4L << 32) | 1, target).getComponent().getClassName());
        assertEquals("0", ws().resolveIntentForUser((5L << 32) | 1, target).getStringExtra("user"));
        assertNull(ws().resolveIntentForUser((3L << 32) | 1, target));
        assertFalse(ws().resolveIntentForUser((2L << 32) | 9, target).hasExtra(String.class.getName()));
        Intent activity = ws().resolveIntentForUser((2L << 32) | 1, target);
        Robolectric.buildActivity(MundoIntermediary.class, activity).create();
        flush();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("x.SEND", started.getAction());
        assertEquals("p.h", started.getPackage());
        ws().dispatchIntent(new Intent("x.VIEW"), "p.v");
        flush();
        assertEquals("p.v", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getPackage());
    }
}
