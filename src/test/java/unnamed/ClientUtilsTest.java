/*
 * Exercises a range of helpers reached through ClientUtils and its companion: segment lookup,
 * channel buffering and exception routing for coroutines, precondition checks, intent wrapping and
 * redirection through stub components, and small conversions. Each test calls the helpers directly
 * and pins their outputs, including exact exception messages and log lines. Some helpers keep
 * global state, such as the handler list, the thread's uncaught-exception handler and the scoped
 * storage directory. The tests restore or reset that state.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.NodeLinkConverter.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.android.internal.net.VpnConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import top.bienvenido.mundo.manifest.MundoActivity;
import top.bienvenido.mundo.manifest.MundoReceiver;

@RunWith(RobolectricTestRunner.class)
public class ClientUtilsTest {
    static final ClientUtils.Companion CU = ClientUtils.Companion;
    static final CoroutineContext CONTEXT = EmptyCoroutineContext.INSTANCE;
    /**
     * A continuation that ignores its result. awaitInvoke still returns its value directly here,
     * so these calls complete without suspending.
     */
    static final Continuation<Object> DONE = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return CONTEXT;
        }

        @Override
        public void resumeWith(Object result) {
        }
    };

    /**
     * Returns the runtime exception's simple class name and message, or an empty string when the
     * call returns normally, so one assertEquals covers both outcomes.
     */
    static String message(Runnable call) {
        try {
            call.run();
        } catch (RuntimeException e) {
            return e.getClass().getSimpleName() + ": " + e.getMessage();
        }
        return "";
    }

    @Test
    public void coroutineParts() throws Exception {
        // The factory findSegment uses to make the segment that follows prev, with the id it
        // passes in.
        BinaryFunction create = (id, prev) -> new Segment((Long) id, (Segment) prev);
        Segment first = new Segment(0, null);
        // Looking up id 2 from segment 0 builds segments 1 and 2 and links them, so first.next is
        // 1 and 1.next is 2.
        Segment two = (Segment) findSegment(first, 2, create);
        assertEquals(2, two.id);
        Segment one = (Segment) first.getNext();
        assertSame(two, one.getNext());
        // Once segment 1 is marked removed, asking for id 1 yields the next live segment, 2,
        // whether the search starts at 0 or at 2 itself.
        one.removed = true;
        assertSame(two, findSegment(first, 1, create));
        assertSame(two, findSegment(two, 1, create));
        Segment removedTail = new Segment(0, null);
        removedTail.removed = true;
        // From a removed segment 0, asking for id 0 creates id 1 with a null prev, so the removed
        // segment is not kept as its predecessor.
        Segment next = (Segment) findSegment(removedTail, 0, create);
        assertEquals(1, next.id);
        assertNull(next.prev);
        // A next link set to STATE_CLOSED ends the walk, and that marker is returned in place of a
        // segment.
        two.next.set(STATE_CLOSED);
        assertSame(STATE_CLOSED, findSegment(first, 3, create));

        ChannelBase channel = new ChannelBase();
        // For these three capacity and mode pairs, the channel comes back as the same instance.
        assertSame(channel, withBufferPolicy(channel, CONTEXT, 1, BufferMode.DROP_OLDEST));
        assertSame(channel, withBufferPolicy(channel, CONTEXT, -2, BufferMode.DROP_OLDEST));
        assertSame(channel, withBufferPolicy(channel, CONTEXT, -3, BufferMode.SUSPEND));
        // Capacity 1 with SUSPEND, and capacity 2 with DROP_OLDEST, wrap the channel in a
        // BufferedChannel that keeps the source and the capacity.
        BufferedChannel buffered = (BufferedChannel) withBufferPolicy(channel, CONTEXT, 1, BufferMode.SUSPEND);
        assertSame(channel, buffered.source);
        assertEquals(1, buffered.capacity);
        assertTrue(withBufferPolicy(channel, CONTEXT, 2, BufferMode.DROP_OLDEST) instanceof BufferedChannel);

        WrappedSubscriber subscriber = new WrappedSubscriber();
        WrappedSubscriber other = new WrappedSubscriber();
        // The block receives the arguments swapped: a is other and b is subscriber, and only that
        // order yields r. The result is then stored in the subscriber's state.
        assertEquals("r", invokeSafely(subscriber, other, (a, b) -> a == other && b == subscriber ? "r" : "wrong"));
        assertEquals("r", subscriber.state.get());
        WrappedSubscriber waiting = new WrappedSubscriber();
        // The suspended marker is returned but not stored, leaving the state UNSET.
        assertSame(CoroutineState.COROUTINE_SUSPENDED, invokeSafely(waiting, other, (a, b) -> CoroutineState.COROUTINE_SUSPENDED));
        assertSame(LogTags.UNSET, waiting.state.get());
        IOException failure = new IOException("io");
        // An exception thrown by the block propagates as the same exception, so its cause is still
        // the original IOException.
        try {
            invokeSafely(waiting, other, (a, b) -> {
                throw new IllegalStateException(failure);
            });
            fail();
        } catch (IllegalStateException e) {
            assertSame(failure, e.getCause());
        }

        // awaitInvoke returns the first value of the flow, a, and returns null when the flow emits
        // nothing.
        assertEquals("a", CU.awaitInvoke(new FlowSource("a", "b"), DONE));
        assertNull(CU.awaitInvoke(new FlowSource(), DONE));
        // An abort exception owned by another object, here the test itself, is not swallowed; the
        // same instance reaches the caller.
        FlowAbortedException foreign = new FlowAbortedException(this);
        FlowSource aborted = new FlowSource() {
            @Override
            public void collect(ResultCollector collector) {
                throw foreign;
            }
        };
        assertSame(foreign, assertThrows(FlowAbortedException.class, () -> CU.awaitInvoke(aborted, DONE)));

        List<Throwable> reported = new ArrayList<>();
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        // The current thread's uncaught-exception handler collects what handleCoroutineException
        // reports.
        thread.setUncaughtExceptionHandler((t, e) -> reported.add(e));
        RuntimeException original = new RuntimeException("boom");
        ExceptionHandlers failing = new ExceptionHandlers() {
            @Override
            public void handleException(Throwable throwable) {
                throw new IllegalStateException("handler");
            }
        };
        ExceptionHandlers rethrowing = new ExceptionHandlers() {
            @Override
            public void handleException(Throwable throwable) {
                throw (RuntimeException) throwable;
            }
        };
        // The handler list is static. One handler fails with its own exception, and the other
        // throws the original back.
        ExceptionHandlers.handlers.addAll(Arrays.asList(failing, rethrowing));
        try {
            CU.handleCoroutineException(CONTEXT, original);
        } finally {
            ExceptionHandlers.handlers.clear();
            thread.setUncaughtExceptionHandler(previous);
        }
        // Three reports arrive. The first wraps the failing handler's exception and carries the
        // original as suppressed; the other two are the original instance itself.
        assertEquals(3, reported.size());
        assertEquals("Exception while trying to handle coroutine exception", reported.get(0).getMessage());
        assertEquals("handler", reported.get(0).getCause().getMessage());
        assertSame(original, reported.get(0).getSuppressed()[0]);
        assertSame(original, reported.get(1));
        assertSame(original, reported.get(2));
        // The original also gains a suppressed CoroutineTrace whose message is the context's
        // toString.
        assertEquals(CONTEXT.toString(), ((CoroutineTrace) original.getSuppressed()[0]).getMessage());

        RootNode root = new RootNode();
        assertFalse(root.handlesChildExceptions());
        assertTrue(root.completesOnCancel());
        assertSame(JobHandle.NONE, root.getHandle());
    }

    @Test
    public void preconditionChecks() {
        // checkArgument without a message throws with a null message.
        assertEquals("IllegalArgumentException: null", message(() -> CU.checkArgument(false)));
        assertEquals("", message(() -> CU.checkArgument(true)));
        // The element index must lie in 0 to size - 1, so 2 of 2 fails. A negative size is
        // reported even when the index would fit.
        assertEquals("IndexOutOfBoundsException: index (2) must be less than size (2)", message(() -> CU.checkElementIndex(2, 2)));
        assertEquals("IndexOutOfBoundsException: index (-1) must not be negative", message(() -> CU.checkElementIndex(-1, 2)));
        assertEquals("IllegalArgumentException: negative size: -1", message(() -> CU.checkElementIndex(1, -1)));
        assertEquals("", message(() -> CU.checkElementIndex(1, 2)));
        // A position index may equal the size, so 2 of 2 passes while 3 fails.
        assertEquals("IndexOutOfBoundsException: index (3) must not be greater than size (2)", message(() -> CU.checkPositionIndex(3, 2)));
        assertEquals("", message(() -> CU.checkPositionIndex(2, 2)));
        // Each way the range can be bad gets its own message: end before start, negative start,
        // and end past the size.
        assertEquals("IndexOutOfBoundsException: end index (1) must not be less than start index (2)", message(() -> CU.checkPositionIndexes(2, 1, 5)));
        assertEquals("IndexOutOfBoundsException: start index (-1) must not be negative", message(() -> CU.checkPositionIndexes(-1, 2, 5)));
        assertEquals("IndexOutOfBoundsException: end index (6) must not be greater than size (5)", message(() -> CU.checkPositionIndexes(0, 6, 5)));
        // indexErrorMessage throws on a negative size instead of returning text.
        assertEquals("IllegalArgumentException: negative size: -1", message(() -> CU.indexErrorMessage(1, -1, "i")));
        // the message-taking checks report and return
        CU.checkArgumentWithMessage(false, "bad %s", 3);
        CU.checkFutureNotNull(null, "future %s", null);
        CU.checkNotNull(null, "no ref");
        // Here the message comes first and the condition second; only the false call logs.
        CU.checkStateWithMessage("bad state", false);
        CU.checkStateWithMessage("fine state", true);
        List<String> logs = new ArrayList<>();
        // Each failed check logs under the tag mconnect with the formatted message and the
        // exception it would have thrown, in call order.
        ShadowLog.getLogsForTag("mconnect").forEach(l -> logs.add(l.msg + "|" + l.throwable.getClass().getSimpleName()));
        assertEquals(Arrays.asList("bad 3|IllegalArgumentException", "future null|NullPointerException", "no ref|NullPointerException",
                "bad state|IllegalStateException"), logs);
    }

    @Test
    public void intentsAndSmallHelpers() {
        Application app = RuntimeEnvironment.getApplication();
        Intent target = new Intent("act").setClassName("some.app", "some.app.Main");
        // The third argument, 7, is what the wrapped intent later carries as the user extra.
        ClientRecord client = new ClientRecord("some.app", "some.app:p", "7", true, 1, 0);
        TaskRecord record = new TaskRecord(new ActivityInfo(), null, client, target, "aff");
        // The wrapped intent targets a stub activity inside the host package instead of the target
        // app's own component.
        Intent wrapped = ClientUtils.wrapIntent(target, 0, record, true, "caller");
        assertEquals(new ComponentName("com.velrivia.mconnect", "top.bienvenido.mundo.manifest.MundoActivity$Companion$STUB0H"), wrapped.getComponent());
        assertEquals("7", wrapped.getStringExtra("user"));
        // Wrapping a different intent with the other flag gives a different type.
        assertNotEquals(wrapped.getType(), ClientUtils.wrapIntent(new Intent("other"), 0, record, false, null).getType());
        // extractProxyInfo recovers the original target, the record as binder and the caller
        // package. It returns null for an intent that was never wrapped.
        StubExtras tag = CU.extractProxyInfo(wrapped);
        assertTrue(target.filterEquals(tag.target));
        assertSame(record, tag.binder);
        assertEquals("caller", tag.callerPackage);
        assertNull(CU.extractProxyInfo(new Intent()));
        // Creating the stub with the wrapped intent makes it start the original target and then
        // finish itself.
        MundoActivity.Companion.STUB stub = Robolectric.buildActivity(MundoActivity.Companion.STUB.class, wrapped).create().get();
        assertTrue(target.filterEquals(shadowOf(stub).getNextStartedActivity()));
        assertTrue(stub.isFinishing());

        // An intent without a package has nothing to redirect to, so redirect returns null.
        assertNull(ClientUtils.redirect(new Intent("x"), "p"));
        Intent broadcast = new Intent("b").setPackage("some.app");
        // With a package, the broadcast is readdressed to MundoReceiver with the stub action. The
        // second argument travels as an extra keyed by String's class name.
        Intent receiverIntent = ClientUtils.redirect(broadcast, "p");
        assertEquals("com.velrivia.mconnect.mundo.receiver.stub", receiverIntent.getAction());
        assertEquals(MundoReceiver.class.getName(), receiverIntent.getComponent().getClassName());
        assertEquals("p", receiverIntent.getStringExtra(String.class.getName()));
        // The receiver sends the original broadcast on, and the result matches it by filterEquals.
        new MundoReceiver().onReceive(app, receiverIntent);
        assertTrue(broadcast.filterEquals(shadowOf(app).getBroadcastIntents().get(0)));
        ActivityInfo info = new ActivityInfo();
        info.packageName = "p";
        info.name = "p.A";
        assertEquals(new ComponentName("p", "p.A"), ClientUtils.toComponent(info));

        // Boxed Java names map to Kotlin names, and nested names keep only the part after $. A
        // name the helper doesn't map gives null.
        assertEquals("Int", CU.toKotlinSimpleName("java.lang.Integer"));
        assertEquals("Entry", CU.toKotlinSimpleName("java.util.Map$Entry"));
        assertNull(CU.toKotlinSimpleName("x.Y"));
        // Bytes become C-style escapes: 7 is \a, 0x80 and 0xFF are octal \200 and \377, and the
        // quote and backslash get a leading backslash. The printable a stays as it is.
        assertEquals("\\aa\\200\\377\\\"\\\\", CU.escapeBytes(new byte[]{7, 'a', (byte) 0x80, (byte) 0xFF, '"', '\\'}));
        // Indexes map to 1 through 6 and wrap after six: 0 gives 1, 5 gives 6, and 6 gives 1
        // again.
        assertEquals(1, CU.indexToValue(0));
        assertEquals(6, CU.indexToValue(5));
        assertEquals(1, CU.indexToValue(6));
        // Each name is appended as a child, in order, under the base directory.
        assertEquals(new File("/a/b/c"), CU.resolvePath(new File("/a"), "b", "c"));
        // hasFlag needs every bit of the mask. 6 & 2 = 2 passes, while 6 & 3 = 2 is not 3, so it
        // fails; a zero mask passes on zero.
        assertTrue(ClientUtils.hasFlag(6, 2));
        assertFalse(ClientUtils.hasFlag(6, 3));
        assertTrue(ClientUtils.hasFlag(0, 0));
        List<Object> infos = new ArrayList<>();
        for (int priority : new int[]{1, 5, 3, 5}) {
            ResolveInfo r = new ResolveInfo();
            r.priority = priority;
            infos.add(r);
        }
        // Priorities 1, 5, 3, 5 sort to 5, 5, 3, 1 with the first 5 still ahead of the second, so
        // the sort is descending and stable.
        Object firstFive = infos.get(1);
        ClientUtils.sort(infos);
        assertEquals(3, ((ResolveInfo) infos.get(2)).priority);
        assertSame(firstFive, infos.get(0));
        // areEqual is null-safe and compares by equals, not identity.
        assertTrue(CU.areEqual(null, null));
        assertTrue(CU.areEqual("a", new String("a")));
        assertFalse(CU.areEqual("a", null));
    }

    @Test
    public void storageAndProperties() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvironment.appContext = app;
        File sd = ShadowEnvironment.addExternalDir("sd");
        File obb = app.getObbDir();
        // Before this test calls initialize, the directory already points at scopedStorage under
        // the OBB directory.
        assertEquals(new File(obb, "scopedStorage"), ScopedStorage.scopedStorageDir);
        // After a reset, initialize with no storage volume leaves it null.
        ScopedStorage.scopedStorageDir = null;
        ScopedStorage.initialize();
        assertNull(ScopedStorage.scopedStorageDir);
        StorageManager storage = app.getSystemService(StorageManager.class);
        // A volume in the unmounted state is not enough to set the directory.
        shadowOf(storage).addStorageVolume(new StorageVolume("sd", sd, sd, "sd", false, true, false, false, false,
                0, UserHandle.SYSTEM, null, null, "unmounted"));
        ScopedStorage.initialize();
        assertNull(ScopedStorage.scopedStorageDir);
        // Once a mounted volume exists, initialize sets the directory back to the OBB
        // subdirectory.
        shadowOf(storage).addStorageVolume(new StorageVolume("sd2", sd, sd, "sd", false, true, false, false, false,
                0, UserHandle.SYSTEM, null, null, "mounted"));
        ScopedStorage.initialize();
        assertEquals(new File(obb, "scopedStorage"), ScopedStorage.scopedStorageDir);

        VpnConfig config = new VpnConfig();
        // The property reads and writes the user field of VpnConfig.
        VpnUserProperty.INSTANCE.setValue(config, "user1");
        assertEquals("user1", config.user);
        assertEquals("user1", VpnUserProperty.INSTANCE.getValue(config));

        ActivityInfo a = new ActivityInfo();
        // Turns a list into an ActivityInfo array of the same length, keeping the order and the
        // same instances.
        ActivityInfo[] array = (ActivityInfo[]) ToActivityInfoArray.instance.invoke(Arrays.asList(a, new ActivityInfo()));
        assertEquals(2, array.length);
        assertSame(a, array[0]);
    }
}
