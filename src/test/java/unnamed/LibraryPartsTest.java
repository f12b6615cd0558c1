/*
 * Unit tests for small bundled library pieces: a logger backend that writes to android.util.Log,
 * measurement tasks picked by an integer mode, and a telemetry service client. They also cover
 * future-chaining functions, a proxy authenticator and a rounding-mode switch table. Objects are
 * built directly on the Robolectric main looper. Effects are read from ShadowLog, from the shadow
 * application's broadcasts and bound services, or from returned futures. lastLog reads only the
 * newest log line, so each assertion must follow the call it checks with no logging in between.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import java.io.IOException;
import java.math.RoundingMode;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.List;
import java.util.logging.Level;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * Interface descriptor that the client reports and that its proxies carry.
     */
    static final String DESCRIPTOR = "com.google.android.gms.common.internal.service.IClientTelemetryService";

    /**
     * Formats the latest ShadowLog entry as "priority tag message"; it throws if nothing has been
     * logged yet.
     */
    static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        ShadowLog.LogItem item = logs.get(logs.size() - 1);
        return item.type + " " + item.tag + " " + item.msg;
    }

    @Test
    public void loggingBackend() {
        // The tag falls back to the simple class name in the logger name, here "Named", unless the
        // record carries LogTag metadata.
        JulLoggerBackend named = new JulLoggerBackend("com.example.Named");
        assertTrue(named.isLoggable(Level.FINEST));
        LogData tagged = new LogData(Level.INFO, "m1");
        tagged.getMetadata().put(LogTag.LOG_TAG, "Meta");
        named.logWithSource(tagged);
        // INFO maps to Log.INFO, WARNING to WARN, FINE to DEBUG and SEVERE to ERROR.
        assertEquals(Log.INFO + " Meta m1", lastLog());
        named.logWithSource(new LogData(Level.WARNING, "m2"));
        assertEquals(Log.WARN + " Named m2", lastLog());
        JulLoggerBackend anonymous = new JulLoggerBackend(null);
        LogData sited = new LogData(Level.FINE, "m3");
        // With no logger name the tag comes from the log site. For "a.b$c.Outer$Inner", the text
        // after the last dot is "Outer$Inner", and cutting at the first dollar leaves "Outer".
        sited.site = new LogSite("a.b$c.Outer$Inner");
        anonymous.logWithSource(sited);
        assertEquals(Log.DEBUG + " Outer m3", lastLog());
        anonymous.logWithSource(new LogData(Level.SEVERE, "m4"));
        // A nameless backend with no site logs this error under the "mconnect" tag in place of the
        // message.
        assertEquals(Log.ERROR + " mconnect cannot request log site information prior to postProcess()", lastLog());
    }

    @Test
    public void measurementTasks() {
        Application app = RuntimeEnvironment.getApplication();
        // The worker is bound to the main looper, which is the test thread, so tasks run inline
        // here.
        TaskExecutor worker = new TaskExecutor(Looper.getMainLooper());
        StateStore store = new StateStore();
        MeasurementHost host = new MeasurementHost(app, store, new Logger());
        ActivityTracker tracker = new ActivityTracker(new TrackerService(host, worker));
        // Mode 0 drives ActivityTracker: it stamps the store with elapsedRealtime and credits the
        // same value as engaged time.
        new MeasurementTask(tracker, worker, 0).run();
        assertEquals(SystemClock.elapsedRealtime(), store.timestamp);
        assertEquals(store.timestamp, tracker.engagedMillis);

        UploadScheduler scheduler = new UploadScheduler(host, worker);
        // Mode 1 starts the scheduler's upload task and logs under the "Measurement" tag.
        new MeasurementTask(scheduler, worker, 1).run();
        assertEquals(SystemClock.elapsedRealtime(), scheduler.uploadTask.startedAt);
        assertEquals(Log.DEBUG + " Measurement Starting upload from DelayedRunnable", lastLog());

        MeasurementService service = new MeasurementService(host, worker);
        service.pendingPackages.add("p.one");
        service.pendingPackages.add("p.two");
        // Mode 2 sends TRIGGERS_AVAILABLE broadcasts to pending packages. This first run sends
        // only one, to the first queued package, and the looper is idled before the next run.
        new MeasurementTask(service, worker, 2).run();
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        assertEquals(Log.DEBUG + " Measurement Sending trigger URI notification to app: p.one", lastLog());
        shadowOf(Looper.getMainLooper()).idle();
        service.pendingPackages.add("p.three");
        // SDK_INT is a static field that outlives this call, so finally restores 35 even if the
        // task throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 33);
        try {
            new MeasurementTask(service, worker, 2).run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(3, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals("com.google.android.gms.measurement.TRIGGERS_AVAILABLE", sent.get(i).getAction());
            assertEquals(new String[]{"p.one", "p.two", "p.three"}[i], sent.get(i).getPackage());
        }
        // lastTriggerTime records the latest send. Another run with the queue drained sends
        // nothing more.
        assertEquals(SystemClock.elapsedRealtime(), service.lastTriggerTime);
        new MeasurementTask(service, worker, 2).run();
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());

        MeasurementHost noLogger = new MeasurementHost(app, store, null);
        // Without a Logger, the upload path throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new MeasurementTask(new UploadScheduler(noLogger, worker), worker, 1).run());
        HandlerThread thread = new HandlerThread("worker");
        thread.start();
        TaskExecutor other = new TaskExecutor(thread.getLooper());
        // A task whose executor belongs to another looper, run from the test thread, throws
        // IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new MeasurementTask(new ActivityTracker(new TrackerService(host, other)), other, 0).run());
        thread.quit();
    }

    @Test
    public void telemetryClient() {
        Application app = RuntimeEnvironment.getApplication();
        TelemetryServiceClient client = new TelemetryServiceClient(app, Looper.getMainLooper(), new ClientSettings(), new ClientOptions("api1"), null, null);
        // createServiceInterface returns null for a null binder. It wraps a foreign binder in a
        // TelemetryServiceProxy carrying DESCRIPTOR, and returns a local interface unchanged when
        // one is attached under that descriptor.
        assertNull(client.createServiceInterface(null));
        Binder remote = new Binder();
        IInterface proxy = client.createServiceInterface(remote);
        assertSame(remote, proxy.asBinder());
        assertEquals(DESCRIPTOR, ((TelemetryServiceProxy) proxy).descriptor);
        Binder local = new Binder();
        TelemetryServiceProxy own = new TelemetryServiceProxy(local, DESCRIPTOR, 0);
        local.attachInterface(own, DESCRIPTOR);
        assertSame(own, client.createServiceInterface(local));
        // The extras carry the options' api under "api". A null api gives an empty bundle, and
        // null options throw.
        assertEquals("api1", client.buildExtraBundle().getString("api"));
        assertTrue(new TelemetryServiceClient(app, null, null, new ClientOptions(null), null, null).buildExtraBundle().isEmpty());
        assertThrows(NullPointerException.class, () -> new TelemetryServiceClient(app, null, null, null, null, null).buildExtraBundle());
        assertEquals(DESCRIPTOR, client.getServiceDescriptor());
    }

    @Test
    public void futureChaining() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The client connects by binding to its start action; the shadow application answers that
        // intent with the Binder registered below.
        TelemetryServiceClient client = new TelemetryServiceClient(app, Looper.getMainLooper(), new ClientSettings(), new ClientOptions("a"), null, null);
        Binder service = new Binder();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(client.getStartAction()).setPackage("com.google.android.gms"), new ComponentName("g", "g.S"), service);
        // Mode 0 hands a status to ConnectionManager. Status 1 completes without connecting, 29540
        // binds to the registered service, and 29501 adds no second binding.
        ChainedFunction restart = new ChainedFunction(0, new ConnectionManager(client));
        assertTrue(restart.apply(new StatusResult(1)).isDone());
        // Binding callbacks are posted to the main looper, so it is idled before the connection is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(client.isConnected());
        assertTrue(restart.apply(new StatusResult(29540)).isDone());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(service, client.service.asBinder());
        restart.apply(new StatusResult(29501));
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Each remaining mode returns a future. Mode 1 yields the selection's value, 2 the
        // loader's held future, 3 a plain function's result, and 4 the future from a supplier.
        ChooserDialog dialog = new ChooserDialog(MoreExecutors::directExecutor);
        SelectionResult selection = new SelectionResult("x");
        assertEquals("x", new ChainedFunction(1, dialog).apply(selection).get());
        TaskLoader loader = new TaskLoader();
        ChainedFunction load = new ChainedFunction(2, loader);
        loader.futureRef.set(Futures.immediateFuture("v"));
        assertEquals("v", load.apply(null).get());
        assertEquals("a!", new ChainedFunction(3, (java.util.function.Function) x -> x + "!").apply("a").get());
        assertEquals(7, new ChainedFunction(4, new FutureSource(() -> Futures.immediateFuture(7))).apply(new SourceEvent()).get());
        // Mode 5 holds a stored exception: applying it to another exception throws the stored one,
        // with the argument attached as suppressed.
        IOException first = new IOException("first");
        IOException second = new IOException("second");
        try {
            new ChainedFunction(5, first).apply(second);
            fail();
        } catch (Exception e) {
            assertSame(first, e);
            assertSame(second, e.getSuppressed()[0]);
        }
    }

    @Test
    public void theRest() {
        // Credentials are returned only for PROXY requests; a SERVER request for the same host
        // gets null.
        ProxyAuthenticator auth = new ProxyAuthenticator("u", "pw".toCharArray());
        PasswordAuthentication proxy = auth.requestPasswordAuthenticationInstance("h", null, 8080, "http", "p", "basic", null,
                Authenticator.RequestorType.PROXY);
        assertEquals("u", proxy.getUserName());
        assertEquals("pw", new String(proxy.getPassword()));
        assertNull(auth.requestPasswordAuthenticationInstance("h", null, 80, "http", "p", "basic", null, Authenticator.RequestorType.SERVER));

        // Table indexed by RoundingMode ordinal that gives a switch case number; three entries are
        // spot-checked.
        int[] map = RoundingModeMap.CASE_BY_ORDINAL;
        assertEquals(1, map[RoundingMode.UNNECESSARY.ordinal()]);
        assertEquals(5, map[RoundingMode.CEILING.ordinal()]);
        assertEquals(8, map[RoundingMode.HALF_EVEN.ordinal()]);
    }
}
