/*
 * Runs a binder service that tracks activity tasks for client processes and turns launch requests
 * into intents the host can start. tokenMap links activity binder tokens to TaskRecords, and
 * taskStacks links task ids to deques of TaskRecords, with the root first and the top last. A
 * launch request flows from resolveIntent or resolveIntents through resolveLaunchIntent and
 * resolveActivityInfo to buildLaunchIntent. That last step picks or creates a task, may finish
 * records and returns a wrapped intent. attachApplication fills the ProcessRegistry maps that
 * launchProcess, isAppRunning and findTaskStacks read later. Slow work is handed to
 * Dispatch.executor, so those calls return before it runs.
 */
package unnamed;

import android.app.ActivityClient;
import android.app.ActivityManager;
import android.app.ActivityTaskManager;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import top.bienvenido.mundo.manifest.MundoIntermediary;
import top.bienvenido.mundo.manifest.MundoService$Companion$STUB;

/**
 * Only one instance exists, built in the static block, and callers reach it through INSTANCE.
 */
public final class WindowService extends BinderStub {
    /**
     * Attached to itself under the descriptor "MundoWindowManagerService", so a
     * queryLocalInterface with that descriptor in this process returns this object.
     */
    public static final WindowService INSTANCE;
    /**
     * Maps an activity binder token to its TaskRecord. getTopComponent, getPackageForToken,
     * clearTaskAbove and buildLaunchIntent read it; an unknown token makes each of them give up.
     */
    public static final ConcurrentHashMap tokenMap;
    /**
     * Keyed by task id; each value is a Deque of TaskRecord whose first element is the task root
     * and whose last is the top. Entries are removed while holding this map's monitor, and readers
     * walk entries.values by index up to entries.size.
     */
    public static final SyncIntObjectMap taskStacks;
    /**
     * Used in this file only to bring an existing task to the front in buildLaunchIntent.
     */
    public static final ActivityManager activityManager;
    /**
     * finishTasks invokes it once per record token.
     */
    public static final UnaryFunction activityFinisher;
    public static final UnaryFunction taskIdLookup;

    static {
        WindowService service = new WindowService();
        service.attachInterface(service, "MundoWindowManagerService");
        INSTANCE = service;
        tokenMap = new ConcurrentHashMap<>();
        taskStacks = new SyncIntObjectMap(28);
        // Needs AppEnvironment.appContext to be set before this class is first loaded; a null
        // context throws here and class initialisation fails.
        activityManager = (ActivityManager) AppEnvironment.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The variants are chosen once, at class load, by the first supported build flag in
        // this order.
        activityFinisher = BuildFlags.taskVisibilitySupported ? new ActivityTokenCall(11) : BuildFlags.taskDetailsSupported ? new ActivityTokenCall(12) : BuildFlags.finishTaskIntSupported ? new ActivityTokenCall(13) : new ActivityTokenCall(14);
        taskIdLookup = BuildFlags.taskVisibilitySupported ? new ActivityTokenCall(15) : BuildFlags.taskDetailsSupported ? new ActivityTokenCall(16) : new ActivityTokenCall(17);
    }

    @Override
    public final Intent resolveIntent(IBinder taskToken, Intent intent, int userId, boolean useActivityOptions) {
        // The id is the key into ProcessRegistry.clients, which is read under the map's own
        // monitor. An id with no registered client yields null before any resolution is tried.
        SyncIntObjectMap clients = ProcessRegistry.clients;
        Object found;
        synchronized (clients) {
            found = clients.entries.get(userId);
        }
        ClientRecord client = (ClientRecord) found;
        if (client == null) {
            return null;
        }
        return resolveLaunchIntent(taskToken, intent, client, useActivityOptions);
    }

    /**
     * The user id comes as its own argument, and the long carries only count and flags.
     */
    @Override
    public final List getRecentTasks(int userId, long encodedParams) {
        // upper 32 bits: maximum count, lower 32 bits: flags
        int limit = (int)((-4294967296L & encodedParams) >>> 32);
        // Example: encodedParams 0x0000000A00800000 gives limit 10 and sets bit 0x800000 (8388608)
        // in the low word, so includeHidden is true. With limit 0 or below, findTaskStacks still
        // returns one stack, because it checks the size only after adding.
        boolean includeHidden = (8388608 & ((int)(encodedParams & 4294967295L))) != 0;
        try {
            ArrayList collectTaskRecords = WindowService.findTaskStacks(userId, includeHidden, limit);
            ArrayList arrayList = new ArrayList(collectTaskRecords.size());
            Iterator iterator = collectTaskRecords.iterator();
            while (iterator.hasNext()) {
                arrayList.add(WindowService.toRecentTaskInfo((Deque)iterator.next()));
            }
            return arrayList;
        }
        catch (Exception e) {
            // Any failure while converting the stacks gives an empty list, not a partial one.
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * The result comes from the record's caller reference, not from the token's own activity. That
     * reference is the record that started it, as set up in buildLaunchIntent.
     */
    @Override
    public final ComponentName getTopComponent(IBinder token) {
        TaskRecord taskRecord;
        try {
            taskRecord = (TaskRecord)WindowService.tokenMap.get(token);
            if (taskRecord == null) {
                return null;
            }
            // The reference is weak. It is null when the record was launched with no caller, and
            // it is cleared once the caller is collected; either case returns null.
            Reference reference = taskRecord.caller;
            if (reference == null) {
                return null;
            }
            TaskRecord record = (TaskRecord)reference.get();
            if (record == null) {
                return null;
            }
            ComponentName component2 = ClientUtils.toComponent(record.info);
            return component2;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public final boolean launchProcess(String name, String user) {
        try {
            // A name that resolves to no activity skips both branches, and the method returns
            // false.
            ActivityInfo info = ManifestLookup.resolveActivity(name);
            if (info != null) {
                String processName = info.processName;
                // The labelled block reaches the code after it only when no client is registered
                // for this user and process, or when the lookup throws.
                notRunning: {
                    try {
                        SyncIntObjectMap byProcess = ProcessRegistry.clientsByProcess;
                        int processHash = processName.hashCode();
                        // The key is user.hashCode() plus processName.hashCode(). It must be built
                        // the same way as in attachApplication and isAppRunning, or a running
                        // process is never found.
                        int key = user.hashCode() + processHash;
                        IntObjectMap entries = byProcess.entries;
                        if (IntArrays.binarySearch(entries.keys, entries.size, key) < 0) {
                            break notRunning;
                        }
                    } catch (Exception e) {
                        break notRunning;
                    }
                    // Argument order (info, name, user) differs from the not-running case below.
                    // Only this branch reports true, and the task itself runs later on the
                    // executor.
                    ForceStopTask forceStopTask = new ForceStopTask(info, name, user);
                    Dispatch.executor.execute(forceStopTask);
                    return true;
                }
                // Runs when no matching client was registered; the method then falls through and
                // returns false.
                ForceStopTask forceStopTask = new ForceStopTask(name, info, user);
                Dispatch.executor.execute(forceStopTask);
            }
        } catch (Exception e) {}
        return false;
    }

    @Override
    public final boolean clearTaskAbove(IBinder taskToken) {
        // A null token returns false, and so does an unknown token or a record with no stack. Once
        // past those checks, an exception still yields true.
        if (taskToken != null) {
            try {
                TaskRecord taskRecord = (TaskRecord) WindowService.tokenMap.get(taskToken);
                if (taskRecord == null) {
                    return false;
                }
                ArrayList arrayList = new ArrayList();
                Deque taskStack = taskRecord.stack;
                if (taskStack == null) {
                    return false;
                }
                // walk from the top down to the given record, then keep going while the affinity matches
                Iterator iterator = taskStack.descendingIterator();
                while (iterator.hasNext()) {
                    TaskRecord entry = (TaskRecord) iterator.next();
                    if (arrayList.isEmpty()) {
                        if (!NodeLinkConverter.equalsNullSafe(entry, taskRecord)) {
                            continue;
                        }
                    } else if (!NodeLinkConverter.equalsNullSafe(WindowService.getTaskAffinityKey(entry.info), WindowService.getTaskAffinityKey(taskRecord.info))) {
                        break;
                    }
                    arrayList.add(entry);
                }
                // Records are finished in top-down order. A failure in finishTasks stops the rest,
                // but true is still returned.
                WindowService.finishTasks(arrayList);
                return true;
            } catch (Exception e) {}
            return true;
        }
        return false;
    }

    @Override
    public final void forceStopPackage(String packageName) {
        // User "0" is fixed, and the stop happens asynchronously after this returns.
        Dispatch.executor.execute(new ForceStopTask(null, packageName, "0"));
    }

    @Override
    public final void handleBinderDied(IBinder binder) {
        // Removal runs on the executor, so records tied to the binder may still be visible right
        // after this call.
        Dispatch.executor.execute(new TaskRecordRemovalTask(binder, 2));
    }

    @Override
    public final void attachApplication(IBinder iBinder, String packageName, String processName, String user, int id) {
        try {
            SyncIntObjectMap clients = ProcessRegistry.clients;
            Object existing;
            synchronized (clients) {
                existing = clients.entries.get(id);
            }
            if (existing == null) {
                int callingPid = Binder.getCallingPid();
                boolean installed = PackageRegistry.installedPackages.containsKey(packageName);
                int processIndex = ManifestLookup.processIndex(packageName, installed);
                ClientRecord clientRecord = new ClientRecord(packageName, processName, user, installed, id, processIndex);
                // Linking to death comes before any map insert. If the binder is already dead,
                // linkToDeath throws RemoteException and nothing is registered.
                iBinder.linkToDeath(new BinderDeathHandler(iBinder, clientRecord, 0), 0);
                clients.put(id, clientRecord);
                // The pid is that of the binder caller, which is the attaching process.
                // clientsByPid is keyed by it.
                clientRecord.pid = callingPid;
                ProcessRegistry.clientsByPid.put(callingPid, clientRecord);
                SyncIntObjectMap byProcess = ProcessRegistry.clientsByProcess;
                int processHash = processName.hashCode();
                // Same user-plus-process hash key that launchProcess and isAppRunning search.
                byProcess.put(user.hashCode() + processHash, clientRecord);
                // Opened only after the record is in clients, clientsByPid and clientsByProcess.
                clientRecord.attached.open();
                IInterface proxy = iBinder.queryLocalInterface("MundoAppThread");
                // queryLocalInterface returns the local object when the binder lives in this
                // process, so calls skip the proxy. A remote binder is wrapped in AppThreadProxy
                // instead.
                clientRecord.appThread = proxy != null && proxy instanceof AppThread ? (AppThread) proxy : new AppThreadProxy(iBinder);
                // Clears the pending marker only when it names this id; other pending ids are left
                // as they are.
                if (ProcessRegistry.pendingId == id) {
                    ProcessRegistry.pendingId = 0;
                }
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    public final String getPackageForToken(IBinder token) {
        TaskRecord taskRecord;
        try {
            taskRecord = (TaskRecord)WindowService.tokenMap.get(token);
            if (taskRecord == null) {
                return null;
            }
            Reference reference = taskRecord.caller;
            if (reference == null) {
                return null;
            }
            TaskRecord record = (TaskRecord)reference.get();
            if (record == null) {
                return null;
            }
            String str = record.client.packageName;
            return str;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public final List getRunningTasks(long encodedParams) {
        // upper 32 bits: maximum count, lower 32 bits: client id
        int limit = (int)((-4294967296L & encodedParams) >>> 32);
        int userId = (int)(encodedParams & 4294967295L);
        try {
            ArrayList collectTaskRecords = WindowService.findTaskStacks(userId, true, limit);
            ArrayList arrayList = new ArrayList(collectTaskRecords.size());
            Iterator iterator = collectTaskRecords.iterator();
            while (iterator.hasNext()) {
                arrayList.add(WindowService.toRunningTaskInfo((Deque)iterator.next()));
            }
            return arrayList;
        }
        catch (Exception e) {
            return Collections.EMPTY_LIST;
        }
    }

    @Override
    public final void reparentActivity(IBinder iBinder, IBinder iBinder2) {
        if (iBinder2 instanceof TaskRecord) {
            BinderRegistrationTask binderRegistrationTask = new BinderRegistrationTask(iBinder2, iBinder, 0);
            Dispatch.executor.execute(binderRegistrationTask);
            return;
        }
    }

    @Override
    public final Intent resolveIntentForUser(long encodedParams, Intent intent) {
        String user;
        // upper 32 bits: target kind, lower 32 bits: client id
        int kind = (int)((-4294967296L & encodedParams) >>> 32);
        int userId = (int)(encodedParams & 4294967295L);
        try {
            SyncIntObjectMap clients = ProcessRegistry.clients;
            Object found;
            synchronized (clients) {
                found = clients.entries.get(userId);
            }
            ClientRecord clientRecord = (ClientRecord) found;
            if (clientRecord != null) {
                user = clientRecord.user;
            }
            else {
                // An unknown client id does not stop the method: the intent is still built, just
                // without a user.
                user = null;
            }
            switch (kind) {
                case 1:
                    return ClientUtils.redirect(intent, user);
                case 2:
                    // Same wrapper that resolveLaunchIntent builds for ambiguous matches. The
                    // original intent goes under EXTRA_INTENT and the user under the key
                    // "java.lang.String", which is String.class.getName().
                    final Intent addFlags = new Intent(AppEnvironment.appContext, MundoIntermediary.class);
                    final Bundle bundle = new Bundle();
                    bundle.putParcelable("android.intent.extra.INTENT", intent);
                    if (user != null) {
                        bundle.putString(String.class.getName(), user);
                    }
                    return addFlags.putExtras(bundle);
                case 4:
                case 5:
                    // Kinds 4 and 5 target the service stub class inside the host package. Unlike
                    // case 2, the user travels under the key "user".
                    Intent serviceIntent = new Intent()
                            .setComponent(new ComponentName(AppEnvironment.packageName, MundoService$Companion$STUB.class.getName()))
                            .putExtra("android.intent.extra.INTENT", intent);
                    if (user != null) {
                        serviceIntent.putExtra("user", user);
                    }
                    return serviceIntent;
            }
            return null;
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public final void dispatchIntent(Intent intent, String preferredPackage) {
        // Mode 0 is passed to the runnable, and the start happens on the executor after this
        // method returns.
        StartActivityRunnable startActivityRunnable = new StartActivityRunnable(0, intent, preferredPackage);
        Dispatch.executor.execute(startActivityRunnable);
    }

    @Override
    public final Intent[] resolveIntents(IBinder taskToken, Intent[] intents, int userId) {
        if (intents != null) {
            try {
                SyncIntObjectMap clients = ProcessRegistry.clients;
                Object found;
                synchronized (clients) {
                    found = clients.entries.get(userId);
                }
                ClientRecord client = (ClientRecord) found;
                if (client != null) {
                    ArrayList arrayList = new ArrayList(intents.length);
                    for (Intent resolveLaunchIntent : intents) {
                        // Each intent uses useActivityOptions false. Intents that resolve to null
                        // are dropped, so the result can be shorter than the input and positions
                        // need not line up.
                        Intent resolveLaunchIntent2 = resolveLaunchIntent(taskToken, resolveLaunchIntent, client, false);
                        if (resolveLaunchIntent2 != null) {
                            arrayList.add(resolveLaunchIntent2);
                        }
                    }
                    return (Intent[]) arrayList.toArray(new Intent[0]);
                }
            } catch (Exception e) {}
        }
        return null;
    }

    /**
     * Same lookup as the check in launchProcess, without starting anything. It is true only for a
     * registered user and process pair, and false on failure or an unresolved name.
     */
    public static boolean isAppRunning(String name, String user) {
        try {
            ActivityInfo activityInfo = ManifestLookup.resolveActivity(name);
            if (activityInfo != null) {
                String processName = activityInfo.processName;
                SyncIntObjectMap byProcess = ProcessRegistry.clientsByProcess;
                int processHash = processName.hashCode();
                int key = user.hashCode() + processHash;
                IntObjectMap entries = byProcess.entries;
                if (IntArrays.binarySearch(entries.keys, entries.size, key) >= 0) {
                    return true;
                }
            }
        } catch (Exception e) {}
        return false;
    }

    public static KeyValue resolveActivityInfo(Intent intent) {
        List list;
        boolean empty;
        try {
            // An explicit component wins; otherwise the selector's component is used. If neither
            // exists, the intent is treated as implicit.
            ComponentName component = intent.getComponent();
            if (component == null) {
                Intent selector = intent.getSelector();
                if (selector != null) {
                    component = selector.getComponent();
                } else {
                    component = null;
                }
            }
            if (component != null) {
                // An explicit target is never reported as ambiguous. It is looked up in
                // PackageRegistry first, then in the host package manager, but only for packages
                // listed in hostPackages.
                ActivityInfo activityInfo = (ActivityInfo) PackageRegistry.findActivity(component);
                if (activityInfo == null) {
                    String packageName = component.getPackageName();
                    // packages known to the host are looked up through the host package manager
                    if (PackageRegistry.hostPackages.containsKey(packageName)) {
                        try {
                            activityInfo = AppEnvironment.appContext.getPackageManager().getActivityInfo(component, PackageManager.MATCH_DISABLED_COMPONENTS);
                        } catch (Exception e) {
                            activityInfo = null;
                        }
                    } else {
                        activityInfo = null;
                    }
                }
                if (activityInfo != null) {
                    return new KeyValue(activityInfo, Boolean.FALSE);
                }
                return null;
            }
            // Implicit intents query the registry with MATCH_DEFAULT_ONLY. The host package
            // manager is consulted only when the registry finds nothing.
            list = PackageRegistry.INSTANCE.queryActivities(PackageManager.MATCH_DEFAULT_ONLY, intent, null);
            empty = list.isEmpty();
        } catch (Exception e) {
            return null;
        }
        if (!empty) {
            try {
                // If sorting or choosing throws on a non-empty registry list, the result is null
                // and the host is not tried.
                ClientUtils.sort(list);
                return WindowService.chooseActivity(list);
            } catch (Exception e) {
            }
        } else {
            List<ResolveInfo> list2 = null;
            try {
                list2 = AppEnvironment.appContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            } catch (Exception e) {
            }
            if (list2 != null) {
                try {
                    Iterator<ResolveInfo> iterator = list2.iterator();
                    while (iterator.hasNext()) {
                        ResolveInfo resolveInfo = iterator.next();
                        String packageName = resolveInfo.activityInfo.packageName;
                        // Host results are kept only for packages in hostPackages; if none remain,
                        // null is returned.
                        if (!PackageRegistry.hostPackages.containsKey(packageName)) {
                            iterator.remove();
                        }
                    }
                    if (!list2.isEmpty()) {
                        return WindowService.chooseActivity(list2);
                    }
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * The list must be non-empty and already ordered best first. Only the first two entries are
     * compared. Example: priorities 0 and 0 with equal isDefault give ambiguous true. Priorities 1
     * and 0 pick the first entry directly.
     */
    public static KeyValue chooseActivity(List list) {
        boolean ambiguous = false;
        ResolveInfo resolveInfo = (ResolveInfo) list.get(0);
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        if (list.size() != 1) {
            ResolveInfo second = (ResolveInfo) list.get(1);
            // two equally ranked candidates need a chooser
            if (resolveInfo.priority == second.priority && resolveInfo.isDefault == second.isDefault) {
                ambiguous = true;
            }
        }
        return new KeyValue(activityInfo, Boolean.valueOf(ambiguous));
    }

    /**
     * The deque must have a non-null first element; findTaskStacks only returns deques that do.
     * The base activity comes from the first record and the top activity from the last.
     */
    public static ActivityManager.RunningTaskInfo toRunningTaskInfo(Deque deque) {
        ActivityManager.RunningTaskInfo runningTaskInfo = new ActivityManager.RunningTaskInfo();
        TaskRecord taskRecord = (TaskRecord) deque.peekFirst();
        runningTaskInfo.id = taskRecord.taskId;
        RecentTaskBuilder.setRunningBaseActivity(runningTaskInfo, ClientUtils.toComponent(taskRecord.info));
        RecentTaskBuilder.setRunningTopActivity(runningTaskInfo, ClientUtils.toComponent(((TaskRecord) deque.peekLast()).info));
        RecentTaskBuilder.initRunningTask(runningTaskInfo);
        // The flags nest, so config is set only with details support and visibility only with
        // config support. Visible is always TRUE.
        if (BuildFlags.taskDetailsSupported) {
            RecentTaskBuilder.setRunningTaskId(runningTaskInfo, taskRecord.taskId);
            RecentTaskBuilder.setRunningBaseIntent(runningTaskInfo, taskRecord.intent);
            RecentTaskBuilder.fillRunningTaskDefaults(runningTaskInfo);
            if (BuildFlags.taskConfigSupported) {
                TaskFlags.configField.set(runningTaskInfo, TaskFlags.configSource.get());
                if (BuildFlags.taskVisibilitySupported) {
                    TaskFlags.visibleField.set(runningTaskInfo, Boolean.TRUE);
                }
            }
        }
        return runningTaskInfo;
    }

    /**
     * id, persistentId and affiliatedTaskId all get the root's task id, and the base intent is set
     * on every build. Components and later fields depend on the nested build flags.
     */
    public static ActivityManager.RecentTaskInfo toRecentTaskInfo(Deque deque) {
        ActivityManager.RecentTaskInfo recentTaskInfo = new ActivityManager.RecentTaskInfo();
        TaskRecord taskRecord = (TaskRecord) deque.peekFirst();
        recentTaskInfo.id = taskRecord.taskId;
        recentTaskInfo.persistentId = taskRecord.taskId;
        recentTaskInfo.affiliatedTaskId = taskRecord.taskId;
        RecentTaskBuilder.setRecentBaseIntent(recentTaskInfo, taskRecord.intent);
        if (BuildFlags.taskComponentsSupported) {
            RecentTaskBuilder.initRecentTask(recentTaskInfo);
            RecentTaskBuilder.setRecentBaseActivity(recentTaskInfo, ClientUtils.toComponent(taskRecord.info));
            RecentTaskBuilder.setRecentTopActivity(recentTaskInfo, ClientUtils.toComponent(((TaskRecord) deque.peekLast()).info));
            if (BuildFlags.taskDetailsSupported) {
                RecentTaskBuilder.fillRecentTaskDefaults(recentTaskInfo);
                if (BuildFlags.taskConfigSupported) {
                    TaskFlags.configField.set(recentTaskInfo, TaskFlags.configSource.get());
                    if (BuildFlags.taskVisibilitySupported) {
                        TaskFlags.visibleField.set(recentTaskInfo, Boolean.TRUE);
                    }
                }
            }
        }
        return recentTaskInfo;
    }

    public static void removeTaskRecord(TaskRecord taskRecord) {
        Deque deque = taskRecord.stack;
        // removeLastOccurrence removes the copy nearest the top. The task id leaves taskStacks
        // only when that removal empties the deque. A record missing from its deque changes
        // nothing.
        if (deque != null && deque.removeLastOccurrence(taskRecord) && deque.isEmpty()) {
            int taskId = taskRecord.taskId;
            synchronized (taskStacks) {
                taskStacks.entries.remove(taskId);
            }
            return;
        }
    }

    /**
     * Matches stacks whose root client has the same user and package as the given client. The
     * result follows taskStacks' index order and stops as soon as limit is reached. An exception
     * returns the stacks collected so far.
     */
    public static ArrayList findTaskStacks(int userId, boolean includeHidden, int limit) {
        ArrayList arrayList = new ArrayList();
        try {
            SyncIntObjectMap clients = ProcessRegistry.clients;
            Object found;
            synchronized (clients) {
                found = clients.entries.get(userId);
            }
            ClientRecord clientRecord = (ClientRecord) found;
            if (clientRecord != null) {
                IntObjectMap entries = taskStacks.entries;
                int next;
                for (int index = 0; index < entries.size; index = next) {
                    Object[] values = entries.values;
                    next = index + 1;
                    Deque deque = (Deque) values[index];
                    TaskRecord taskRecord = (TaskRecord) deque.peekFirst();
                    // Stacks whose root intent carries FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS are
                    // skipped unless includeHidden is set.
                    if (taskRecord != null && NodeLinkConverter.equalsNullSafe(clientRecord.user, taskRecord.client.user) && NodeLinkConverter.equalsNullSafe(clientRecord.packageName, taskRecord.client.packageName)
                            && (includeHidden || !ClientUtils.hasFlag(taskRecord.intent.getFlags(), Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS))) {
                        arrayList.add(deque);
                        if (arrayList.size() >= limit) {
                            return arrayList;
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * Records are finished in list order. The first Throwable stops the loop and is swallowed, so
     * later records stay unfinished and the caller is not told.
     */
    public static void finishTasks(ArrayList list) {
        try {
            int size = list.size();
            int index = 0;
            while (index < size) {
                Object item = list.get(index);
                index++;
                TaskRecord taskRecord = (TaskRecord) item;
                activityFinisher.invoke(taskRecord.token);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Returns the intent to start, or null when resolution fails or no process can be found. There
     * are three outcomes: a new task with a new record, reuse of an existing record, or a new
     * record pushed onto an existing task.
     */
    public static Intent buildLaunchIntent(IBinder iBinder, Intent intent, ClientRecord clientRecord, ActivityInfo activityInfo, boolean useActivityOptions) {
        ClientRecord targetClient = clientRecord;
        TaskRecord callerRecord;
        int flags;
        int launchFlags;
        TaskRecord taskRoot;
        boolean sameTask;
        Deque stack;
        TaskRecord topRecord;
        try {
            if (iBinder != null) {
                callerRecord = (TaskRecord) WindowService.tokenMap.get(iBinder);
            } else {
                callerRecord = null;
            }
            // The caller's intent is changed in place. Its component becomes the resolved activity
            // before it is wrapped.
            intent.setComponent(ClientUtils.toComponent(activityInfo));
            // flags keeps the caller's original flags and is the base for every final flag set.
            // adjusted and launchFlags only steer which task and record are chosen.
            flags = intent.getFlags();
            int adjusted;
            documentMode: {
                if (ClientUtils.hasFlag(flags, Intent.FLAG_ACTIVITY_NEW_DOCUMENT)) {
                    int launchMode = activityInfo.launchMode;
                    if (launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE || launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                        // 0xf7f7ffff is ~0x08080000, so it drops the two bits 0x00080000 and
                        // 0x08000000; the first is FLAG_ACTIVITY_NEW_DOCUMENT.
                        adjusted = 0xf7f7ffff & flags;
                        break documentMode;
                    }
                }
                int documentLaunchMode = activityInfo.documentLaunchMode;
                if (documentLaunchMode == ActivityInfo.DOCUMENT_LAUNCH_INTO_EXISTING || documentLaunchMode == ActivityInfo.DOCUMENT_LAUNCH_ALWAYS) {
                    adjusted = flags | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
                } else if (documentLaunchMode != ActivityInfo.DOCUMENT_LAUNCH_NEVER || activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE_PER_TASK && !ClientUtils.hasFlag(flags, Intent.FLAG_ACTIVITY_NEW_DOCUMENT)) {
                    adjusted = flags;
                } else {
                    adjusted = 0xf7f7ffff & flags;
                }
            }
            // A document launch without activity options also needs FLAG_ACTIVITY_NEW_TASK.
            if (ClientUtils.hasFlag(adjusted, Intent.FLAG_ACTIVITY_NEW_DOCUMENT) && !useActivityOptions) {
                adjusted |= Intent.FLAG_ACTIVITY_NEW_TASK;
            }
            // documentLaunchMode 2 always gets a separate task (`0x18000000`), unless activity
            // options are in use and FLAG_ACTIVITY_NEW_TASK is not set.
            if ((ClientUtils.hasFlag(adjusted, Intent.FLAG_ACTIVITY_NEW_TASK) || !useActivityOptions) && activityInfo.documentLaunchMode == ActivityInfo.DOCUMENT_LAUNCH_ALWAYS) {
                adjusted |= 0x18000000;
            }
            // Launch mode 4 always implies FLAG_ACTIVITY_NEW_TASK, whatever the caller asked for.
            launchFlags = activityInfo.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE_PER_TASK ? adjusted | Intent.FLAG_ACTIVITY_NEW_TASK : adjusted;
            TaskRecord candidate;
            // Without FLAG_ACTIVITY_NEW_TASK, the caller's task is the candidate. The exception is launch
            // modes 2 to 4 with a different affinity and no activity options: these must find or
            // make their own task. With activity options, the caller's task is kept even then.
            if (!ClientUtils.hasFlag(launchFlags, Intent.FLAG_ACTIVITY_NEW_TASK)) {
                if (callerRecord != null && !useActivityOptions) {
                    int launchMode = activityInfo.launchMode;
                    if (2 <= launchMode && launchMode < 5 && !NodeLinkConverter.equalsNullSafe(WindowService.getTaskAffinityKey(activityInfo), callerRecord.affinity)) {
                        candidate = null;
                    } else {
                        candidate = callerRecord;
                    }
                } else {
                    candidate = callerRecord;
                }
            } else {
                candidate = null;
            }
            found: {
                search: {
                    if (candidate == null) {
                        // 402653184 is 0x18000000, the value added above for document-always
                        // launches. With it, and a launch mode outside 2 to 4, the affinity search
                        // is skipped and a fresh task is made.
                        if (ClientUtils.hasFlag(launchFlags, 402653184)) {
                            int launchMode = activityInfo.launchMode;
                            if (2 > launchMode || launchMode >= 5) {
                                break search;
                            }
                        }
                        // look for an existing task of the same user with a matching affinity
                        String taskAffinityKey = WindowService.getTaskAffinityKey(activityInfo);
                        IntObjectMap entries = taskStacks.entries;
                        int index = 0;
                        while (index < entries.size) {
                            Object[] values = entries.values;
                            int next = index + 1;
                            Deque deque = (Deque) values[index];
                            taskRoot = (TaskRecord) deque.peekFirst();
                            // A task matches only if its root has the same user as the client and
                            // the same affinity key as the target. The first match in index order
                            // wins.
                            if (taskRoot == null || !NodeLinkConverter.equalsNullSafe(taskRoot.client.user, clientRecord.user) || !NodeLinkConverter.equalsNullSafe(taskRoot.affinity, taskAffinityKey)) {
                                index = next;
                                continue;
                            }
                            // 268468224 is 0x10008000. With it, the matched task is taken out of
                            // taskStacks and its deque emptied without finishing anything here. It
                            // is still used as taskRoot, so its empty stack leads to a new record
                            // carrying the old task id.
                            if (ClientUtils.hasFlag(launchFlags, 268468224)) {
                                int taskId = taskRoot.taskId;
                                synchronized (taskStacks) {
                                    taskStacks.entries.remove(taskId);
                                }
                                deque.clear();
                            }
                            break found;
                        }
                    }
                }
                // Reached when a candidate was chosen, the search was skipped, or no task matched.
                // In the last two cases candidate is null, which makes taskRoot null as well.
                taskRoot = candidate;
            }
            if (taskRoot == null) {
                // Another process is needed when the package differs, or when the process name
                // differs and FLAG_MULTIPROCESS is unset. Example: same package, process ":remote"
                // versus the default, no flag, calls ensureProcess. A null result aborts the
                // launch.
                if (!NodeLinkConverter.equalsNullSafe(clientRecord.packageName, activityInfo.packageName) || !NodeLinkConverter.equalsNullSafe(clientRecord.processName, activityInfo.processName) && (activityInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) == 0) {
                    targetClient = ProcessRegistry.ensureProcess(activityInfo.packageName, activityInfo.processName, clientRecord.user);
                    if (targetClient == null) {
                        return null;
                    }
                }
                int slot = targetClient.slot;
                // The new root has no caller reference and no task id set here, unlike the record
                // built for an existing task.
                TaskRecord taskRecord = new TaskRecord(activityInfo, null, targetClient, intent, WindowService.getTaskAffinityKey(activityInfo));
                int screenOrientation = activityInfo.screenOrientation;
                // Landscape is true for the four landscape orientations. The caller's flags are
                // masked with 0x52a5a000, then 0x18200000 is added.
                return ClientUtils.wrapIntent(intent, slot, taskRecord,
                        screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, null).addFlags(flags & 0x52a5a000 | 0x18200000);
            }
            // Bringing the task forward is only needed when the caller is in another task. The
            // same test later decides whether FLAG_ACTIVITY_NEW_TASK is added.
            sameTask = callerRecord != null && callerRecord.taskId == taskRoot.taskId;
            if (!sameTask) {
                WindowService.activityManager.moveTaskToFront(taskRoot.taskId, 0);
            }
            stack = taskRoot.stack;
            if (stack != null) {
                topRecord = (TaskRecord) stack.peekLast();
            } else {
                topRecord = null;
            }
        } catch (Exception e) {
            // Any exception before a task is settled aborts the launch with null.
            return null;
        }
        try {
            if (topRecord != null) {
                int launchMode = activityInfo.launchMode;
                reuse: {
                    // Clear-to-instance applies for launch modes 2 to 4, when any bit of 0x4020000
                    // is set, or when FLAG_ACTIVITY_NEW_DOCUMENT is set while bit 0x08000000 is
                    // clear.
                    if (2 <= launchMode && launchMode < 5 || (0x4020000 & launchFlags) != 0 || (0x8080000 & launchFlags) == Intent.FLAG_ACTIVITY_NEW_DOCUMENT) {
                        // finish everything above an existing instance of the target activity
                        ArrayList above = new ArrayList<>();
                        Iterator iterator = stack.descendingIterator();
                        // Walks from the top and collects records until one has the target's
                        // package and class. Example: bottom-to-top [A, B, C] with target B in
                        // launch mode 2 finishes C and reuses B.
                        while (iterator.hasNext()) {
                            topRecord = (TaskRecord) iterator.next();
                            ActivityInfo recordInfo = topRecord.info;
                            if (NodeLinkConverter.equalsNullSafe(recordInfo.packageName, activityInfo.packageName) && NodeLinkConverter.equalsNullSafe(recordInfo.name, activityInfo.name)) {
                                // A standard-mode target with none of the bits 0x200a0000 is
                                // finished along with the records above it. topRecord becomes
                                // null, so a new instance is made.
                                if (activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE && (0x200a0000 & launchFlags) == 0) {
                                    above.add(topRecord);
                                    topRecord = null;
                                }
                                WindowService.finishTasks(above);
                                break reuse;
                            }
                            above.add(topRecord);
                        }
                        // With no existing instance nothing is finished, because the collected
                        // list is dropped and a new record is made.
                        topRecord = null;
                    } else {
                        ActivityInfo recordInfo;
                        // Without clear-to-instance, only the top record can be reused. This needs
                        // launch mode 1 or FLAG_ACTIVITY_SINGLE_TOP, and the top must be the same
                        // class.
                        if (launchMode != ActivityInfo.LAUNCH_SINGLE_TOP && !ClientUtils.hasFlag(launchFlags, Intent.FLAG_ACTIVITY_SINGLE_TOP) || !NodeLinkConverter.equalsNullSafe((recordInfo = topRecord.info).packageName, activityInfo.packageName)
                                || !NodeLinkConverter.equalsNullSafe(recordInfo.name, activityInfo.name)) {
                            topRecord = null;
                        }
                    }
                }
                if (topRecord != null) {
                    int slot = topRecord.client.slot;
                    int screenOrientation = activityInfo.screenOrientation;
                    // The reused record gets the intent, along with the caller's package when
                    // there is a caller.
                    Intent result = ClientUtils.wrapIntent(intent, slot, topRecord,
                            screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                            || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, callerRecord != null ? callerRecord.client.packageName : null);
                    // FLAG_ACTIVITY_SINGLE_TOP makes the reused record receive the intent rather than a new
                    // instance.
                    result.setFlags(flags & 0x52a5a000 | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    if (!sameTask) {
                        result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    return result;
                }
            }
            // Same process rule as for a new task, applied to a record pushed onto an existing
            // task.
            if (!NodeLinkConverter.equalsNullSafe(clientRecord.packageName, activityInfo.packageName) || !NodeLinkConverter.equalsNullSafe(clientRecord.processName, activityInfo.processName) && (activityInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) == 0) {
                targetClient = ProcessRegistry.ensureProcess(activityInfo.packageName, activityInfo.processName, clientRecord.user);
                if (targetClient == null) {
                    return null;
                }
            }
            int slot = targetClient.slot;
            TaskRecord resultTo;
            // With FLAG_ACTIVITY_FORWARD_RESULT, the result target is the caller's own caller;
            // otherwise it is the caller. Either may be null.
            if (callerRecord != null && ClientUtils.hasFlag(launchFlags, Intent.FLAG_ACTIVITY_FORWARD_RESULT)) {
                Reference reference = callerRecord.caller;
                if (reference != null) {
                    resultTo = (TaskRecord) reference.get();
                } else {
                    resultTo = null;
                }
            } else {
                resultTo = callerRecord;
            }
            // Held weakly, so the new record does not keep its caller reachable. Once the caller
            // is collected, getTopComponent and getPackageForToken return null.
            WeakReference weakReference = resultTo != null ? new WeakReference<>(resultTo) : null;
            String affinity = taskRoot.affinity;
            // The new record takes the root's affinity and task id, which places it in the
            // existing task.
            TaskRecord taskRecord = new TaskRecord(activityInfo, weakReference, targetClient, intent, affinity);
            taskRecord.taskId = taskRoot.taskId;
            int screenOrientation = activityInfo.screenOrientation;
            Intent result = ClientUtils.wrapIntent(intent, slot, taskRecord,
                    screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, callerRecord != null ? callerRecord.client.packageName : null);
            int mask;
            // 1386586112 is 0x52a5a000, the same mask as above. 1118117888 is that value minus
            // 268468224 (0x10008000), so it removes exactly those bits. The narrow mask is used
            // for non-standard targets, or standard targets started by a caller whose info says
            // otherwise.
            if (!ClientUtils.hasFlag(launchFlags, 268468224)) {
                if (activityInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
                    if (callerRecord == null) {
                        mask = 1386586112;
                    } else {
                        ActivityInfo callerInfo = callerRecord.info;
                        if (callerInfo == null || callerInfo.launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
                            mask = 1386586112;
                        } else {
                            mask = 1118117888;
                        }
                    }
                } else {
                    mask = 1118117888;
                }
            } else {
                mask = 1386586112;
            }
            result.setFlags(flags & mask);
            // Added whenever the caller is in another task or there is no caller, whatever mask
            // was chosen.
            if (!sameTask) {
                result.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    public static Intent resolveLaunchIntent(IBinder iBinder, Intent intent, ClientRecord clientRecord, boolean useActivityOptions) {
        // Any exception or unresolved intent gives null.
        try {
            KeyValue resolveActivityInfo = resolveActivityInfo(intent);
            if (resolveActivityInfo != null) {
                // ambiguous matches go through the intermediary chooser
                if ((Boolean) resolveActivityInfo.second) {
                    String user = clientRecord.user;
                    Intent addFlags = new Intent(AppEnvironment.appContext, MundoIntermediary.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("android.intent.extra.INTENT", intent);
                    if (user != null) {
                        bundle.putString(String.class.getName(), user);
                    }
                    return addFlags.putExtras(bundle);
                }
                // first is the resolved ActivityInfo and second the ambiguity flag that
                // resolveActivityInfo filled in.
                return buildLaunchIntent(iBinder, intent, clientRecord, (ActivityInfo) resolveActivityInfo.first, useActivityOptions);
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static final void finishActivity(IBinder iBinder) throws RemoteException {
        ((IActivityManager) ActivityManagerHolder.rawActivityManager.get()).finishActivity(iBinder, 0, null, 0);
    }

    public static final void finishActivityViaTaskManager(IBinder iBinder) throws Exception {
        // API 29-30 only: later IActivityTaskManager has no finishActivity, so it is called by name.
        Object service = ActivityTaskManager.getService();
        service.getClass().getMethod("finishActivity", IBinder.class, int.class, Intent.class, int.class).invoke(service, iBinder, 0, null, 0);
    }

    public static final void finishActivityViaClient(IBinder iBinder) {
        // Finishes through ActivityClient with the same result code 0, no data and final argument
        // 0.
        ActivityClient.getInstance().finishActivity(iBinder, 0, null, 0);
    }

    public static final void finishActivityLegacy(IBinder iBinder) throws Exception {
        // API 23 and older: the last parameter was a boolean, called by name.
        Object service = ActivityManagerHolder.rawActivityManager.get();
        service.getClass().getMethod("finishActivity", IBinder.class, int.class, Intent.class, boolean.class).invoke(service, iBinder, 0, null, false);
    }

    public static final int getTaskIdViaTaskManager(IBinder iBinder) throws Exception {
        // API 29-30 only, called by name like finishActivityViaTaskManager.
        Object service = ActivityTaskManager.getService();
        return (Integer) service.getClass().getMethod("getTaskForActivity", IBinder.class, boolean.class).invoke(service, iBinder, false);
    }

    public static final int getTaskIdViaActivityManager(IBinder iBinder) throws RemoteException {
        // The false argument is passed unchanged to getTaskForActivity on the raw
        // IActivityManager.
        return ((IActivityManager) ActivityManagerHolder.rawActivityManager.get()).getTaskForActivity(iBinder, false);
    }

    public static final int getTaskIdViaClient(IBinder iBinder) {
        // Same lookup through ActivityClient, also with false.
        return ActivityClient.getInstance().getTaskForActivity(iBinder, false);
    }

    /**
     * Single-instance and per-task launch modes use the activity class name, so each such activity
     * gets its own key. Otherwise the key is the activity's taskAffinity, then the application's,
     * then the package name. Example: a standard activity with no affinity in package "com.ex"
     * gets "com.ex".
     */
    public static String getTaskAffinityKey(ActivityInfo activityInfo) {
        if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE) {
            if (activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_INSTANCE_PER_TASK) {
                String s = activityInfo.taskAffinity;
                if (s == null && ((s = activityInfo.applicationInfo.taskAffinity) == null)) {
                    return activityInfo.packageName;
                }
                return s;
            }
        }
        return activityInfo.name;
    }
}
