/*
 * Groups static helpers in a companion object around a base class whose subclasses build a
 * UtilityClient and report a retention time. wrapIntent and buildReceiverIntent repackage an app's
 * intent as an extra of an intent aimed at a stub activity or receiver in the package named by
 * AppEnvironment.packageName, and extractProxyInfo reads the activity form back using the same
 * extra keys. flattenNode, parseMap, parseList, splitKeyValue, splitTopLevel, unquote and
 * putOption together turn indented key/value lines into a flat map, with keyStack and flatMap
 * carried by the caller from line to line in document order. The remaining members are index and
 * argument checks that build messages with Strings.lenientFormat, component descriptor builders,
 * coroutine error delivery and small lookups.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ComponentInfo
import android.os.Bundle
import android.os.Looper
import com.google.common.base.Strings
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import kotlin.coroutines.CoroutineContext
import top.bienvenido.mundo.manifest.MundoActivity
import top.bienvenido.mundo.manifest.MundoReceiver

/**
 * Subclasses must supply getRetentionMillis; any subclass that is asked to build a client must
 * also override createClient, since the base version only throws.
 */
abstract class ClientUtils {

    /**
     * Forwards to createClient after casting both listeners to ClientConnectionListener; a null
     * listener passes through, while a non-null listener that is not a ClientConnectionListener
     * makes the cast throw ClassCastException.
     */
    open fun createClientCompat(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectedListener: ConnectedListener?,
        failedListener: FailedListener?
    ): UtilityClient {
        return this.createClient(
            context, looper, settings, options,
            connectedListener as ClientConnectionListener?,
            failedListener as ClientConnectionListener?
        )
    }

    open fun createClient(
        context: Context,
        looper: Looper,
        settings: ClientSettings,
        options: Any?,
        connectedListener: ClientConnectionListener?,
        failedListener: ClientConnectionListener?
    ): UtilityClient {
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    abstract fun getRetentionMillis(): Long

    companion object {

        /**
         * Volatile so a holder written on one thread is visible to reads on other threads; it
         * stays null until something assigns it.
         */
        @JvmField
        @Volatile
        var primaryHolder: ClientHolder? = null

        @JvmField
        @Volatile
        var secondaryHolder: ClientHolder? = null

        @JvmField
        val NULL = Symbol(1, "NULL")

        /**
         * Monitor object that syncOnLock enters.
         */
        @JvmField
        val lock = Any()

        /**
         * True when both are the same reference, so two nulls match; otherwise first must be
         * non-null and equal to second. For example, (null, "a") gives false, and two separately
         * built equal strings give true through equals.
         */
        fun areEqual(first: Any?, second: Any?): Boolean {
            if (first !== second) {
                return first != null && first == second
            }
            return true
        }

        // 仅获取并立即释放 lock
        fun syncOnLock() {
            // Entering the block waits until any other thread holding lock releases it, so
            // returning implies that whichever thread held lock at the call has left its
            // synchronized section.
            synchronized(lock) {
            }
        }

        /**
         * Reads back what wrapIntent stored: the inner intent, the TaskRecord binder and the
         * caller package, each fetched under the same key that wrapIntent writes.
         */
        fun extractProxyInfo(startIntent: Intent): StubExtras? {
            return try {
                // Returns null when extras or the wrapped intent are missing, or when reading the
                // extras throws; binder and callerPackage may still be null in the returned StubExtras.
                val extras = startIntent.extras ?: return null
                val target = extras.getParcelable<Intent?>("android.intent.extra.INTENT") ?: return null
                val binder = extras.getBinder(TaskRecord::class.java.name)
                val callerPackage = extras.getString(String::class.java.name)
                StubExtras(target, binder, callerPackage)
            } catch (_: Exception) {
                null
            }
        }

        @JvmStatic
        @JvmName("toComponent")
        fun toComponentName(componentInfo: ComponentInfo): ComponentName {
            return ComponentName(componentInfo.packageName, componentInfo.name)
        }

        @JvmStatic
        fun wrapIntent(intent: Intent, slot: Int, taskRecord: TaskRecord, landscape: Boolean, callerPackage: String?): Intent {
            // The stub class is chosen per slot, with an "H" suffix when landscape, e.g. slot 3
            // gives the stub name followed by "3H".
            var stubComponentName = MundoActivity.Companion.STUB::class.java.name + slot
            if (landscape) {
                stubComponentName += "H"
            }
            val wrappedIntent = Intent().setComponent(ComponentName(AppEnvironment.packageName, stubComponentName))
            val bundle = Bundle()
            bundle.putParcelable("android.intent.extra.INTENT", intent)
            // The key is TaskRecord's class name, which extractProxyInfo uses to fetch the binder
            // back.
            bundle.putBinder(TaskRecord::class.java.name, taskRecord)
            if (callerPackage != null) {
                // Omitted when null, so a reader gets null from getString for this key.
                bundle.putString(String::class.java.name, callerPackage)
            }
            bundle.putString("user", taskRecord.client.user)
            val extras = wrappedIntent.putExtras(bundle)
            // Every wrapped intent targets the same stub component, so this type, derived from the
            // inner intent's filterHashCode, gives wrappers of differing inner intents different
            // types for Intent.filterEquals unless their hash codes collide.
            return extras.setType(intent.filterHashCode().toString())
        }

        /**
         * Returns null for a fully implicit intent, meaning one with no component and no package.
         * Otherwise it wraps the intent for MundoReceiver, with an action built from the host
         * package name plus ".mundo.receiver.stub".
         */
        @JvmStatic
        @JvmName("redirect")
        fun buildReceiverIntent(intent: Intent, user: String?): Intent? {
            if (intent.component == null && intent.getPackage() == null) return null
            val pkg = AppEnvironment.packageName
            val stubIntent = Intent(pkg + ".mundo.receiver.stub")
                .setComponent(ComponentName(pkg, MundoReceiver::class.java.name))
                .putExtra("android.intent.extra.INTENT", intent)
            if (user != null) {
                // The user goes under String's class name, which is the same key wrapIntent uses
                // for the caller package, so a reader must know which kind of wrapper it holds.
                stubIntent.putExtra(String::class.java.name, user)
            }
            return stubIntent
        }

        /**
         * Appends each segment as a child path, e.g. base /data with "a" and "b" gives /data/a/b;
         * with no segments the base itself is returned.
         */
        fun resolvePath(base: File, vararg segments: String): File {
            var path = base
            for (seg in segments) {
                path = File(path, seg)
            }
            return path
        }

        @JvmStatic
        @JvmName("sort")
        fun sortInPlace(list: MutableList<Any?>) {
            // sortWith on a MutableList is a stable sort, so elements the comparator ranks equal
            // keep their relative order.
            list.sortWith(SelectorComparator(KeySelector(9)))
        }

        @JvmStatic
        fun hasFlag(flags: Int, target: Int): Boolean {
            // True only when every bit of target is set in flags. For example, flags 0b0110 with
            // target 0b0100 gives true, and with target 0b0101 gives false; a target of 0 is
            // always true.
            return (flags and target) == target
        }

        /**
         * Only builds the message; callers invoke it after a check has already failed. A negative
         * index wins regardless of size. Otherwise size must be non-negative or require throws
         * IllegalArgumentException, and the text says the index exceeds size, e.g. (5, 3, "index")
         * gives "index (5) must not be greater than size (3)".
         */
        fun indexErrorMessage(index: Int, size: Int, desc: String): String {
            if (index < 0) {
                return Strings.lenientFormat(
                    "%s (%s) must not be negative", desc, index
                )
            }
            require(size >= 0) { "negative size: $size" }
            return Strings.lenientFormat(
                "%s (%s) must not be greater than size (%s)", desc, index, size
            )
        }

        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        /**
         * The message is formatted only on failure, and what happens next is up to
         * ErrorLogger.illegalArgument.
         */
        fun checkArgumentWithMessage(expression: Boolean, format: String, arg: Any?) {
            if (!expression) {
                ErrorLogger.illegalArgument(Strings.lenientFormat(format, arg))
            }
        }

        /**
         * Valid element indexes run from 0 until size, so index == size fails here even though
         * checkPositionIndex accepts it. For example, size 3 rejects 3 with "index (3) must be
         * less than size (3)".
         */
        fun checkElementIndex(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message = if (index >= 0) {
                require(size >= 0) { "negative size: $size" }
                Strings.lenientFormat(
                    "%s (%s) must be less than size (%s)", "index", index, size
                )
            } else {
                Strings.lenientFormat(
                    "%s (%s) must not be negative", "index", index
                )
            }
            throw IndexOutOfBoundsException(message)
        }

        /**
         * Formats the message only when reference is null, then hands it to
         * ErrorLogger.nullPointer.
         */
        fun checkFutureNotNull(reference: ListenableFuture<*>?, format: String, arg: Any?) {
            if (reference == null) {
                ErrorLogger.nullPointer(Strings.lenientFormat(format, arg))
            }
        }

        /**
         * The format string is passed to ErrorLogger.nullPointer as is, without formatting.
         */
        fun checkNotNull(reference: Any?, format: String) {
            if (reference == null) {
                ErrorLogger.nullPointer(format)
            }
        }

        fun checkPositionIndex(index: Int, size: Int) {
            // A position index may equal size, the insertion point after the last element, so for
            // size 3 the accepted range is 0..3.
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(indexErrorMessage(index, size, "index"))
            }
        }

        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            // Requires 0 <= start <= end <= size. The message blames start if it lies outside
            // 0..size, otherwise end if it lies outside 0..size, otherwise their order. For
            // example, start 2, end 1, size 5 gives "end index (1) must not be less than start
            // index (2)".
            if (start < 0 || end < start || end > size) {
                val message = when {
                    start < 0 || start > size -> indexErrorMessage(start, size, "start index")
                    end < 0 || end > size -> indexErrorMessage(end, size, "end index")
                    else -> Strings.lenientFormat(
                        "end index (%s) must not be less than start index (%s)", end, start
                    )
                }
                throw IndexOutOfBoundsException(message)
            }
        }

        /**
         * Unlike the other checks, the message comes first and is passed unformatted to
         * ErrorLogger.illegalState.
         */
        fun checkStateWithMessage(message: String, expression: Boolean) {
            if (!expression) {
                ErrorLogger.illegalState(message)
            }
        }

        /**
         * Builds a descriptor that provides only the ComponentId type and has no dependencies,
         * with a factory carrying the id made from className and methodName.
         */
        fun createProxyComponent(
            className: String, methodName: String
        ): ComponentDescriptor {
            val componentId = ComponentId(className, methodName)
            val interfacesDictionary = HashSet<DependencyType>()
            val dependencies = HashSet<DependencyRequirement>()
            val publishedEvents = HashSet<Any>()

            interfacesDictionary.add(DependencyType.of(ComponentId::class.java))
            val createProxy = ComponentFactory(0, componentId)
            // The interface and dependency sets are passed as fresh HashSet copies, so later
            // changes to the local sets would not reach the descriptor; publishedEvents is passed
            // as is.
            return ComponentDescriptor(
                null, HashSet(interfacesDictionary), HashSet(dependencies),
                0, 1, createProxy, publishedEvents
            )
        }

        /**
         * Builds a descriptor that provides the ComponentId type and requires Context, with a
         * factory holding logger and str.
         */
        fun createComponentWithContext(
            str: String, logger: ErrorLogger
        ): ComponentDescriptor? {
            val interfaces = arrayOf<Class<*>>()
            val interfacesDictionary = HashSet<DependencyType>()
            val dependencies = HashSet<DependencyRequirement>()
            val publishedEvents = HashSet<Any>()

            interfacesDictionary.add(DependencyType.of(ComponentId::class.java))
            for (cls in interfaces) {
                java.util.Objects.requireNonNull(cls, "Null interface")
                interfacesDictionary.add(DependencyType.of(cls))
            }

            val dependencyRequirement = DependencyRequirement.required(Context::class.java)
            // A component may not require a type it also provides. In that case the problem is
            // reported to ErrorLogger.illegalArgument and null is returned before the requirement
            // is recorded.
            if (interfacesDictionary.contains(dependencyRequirement.type)) {
                ErrorLogger.illegalArgument("Components are not allowed to depend on interfaces they themselves provide.")
                return null
            }
            dependencies.add(dependencyRequirement)

            val componentFactory = ComponentFactory(1, logger, str)

            return ComponentDescriptor(
                null, HashSet(interfacesDictionary), HashSet(dependencies),
                0, 1, componentFactory, publishedEvents
            )
        }

        /**
         * 从数据源收集结果，收集器自身发起的中止不视为异常
         */
        suspend fun awaitInvoke(source: FlowSource): Any? {
            // result is shared with the collector, which stores into it what it receives; its
            // value is returned once collection ends, either normally or by the collector's own
            // abort.
            val result = ValueRef()
            val collector = ResultCollector(2, result)
            try {
                source.collect(collector)
            } catch (e: FlowAbortedException) {
                // Only the abort raised by this call's own collector ends collection normally; a
                // FlowAbortedException from anything else propagates.
                if (e.owner !== collector) throw e
            }
            return result.value
        }

        /**
         * Gives throwable to every registered handler in turn, then delivers it to the current
         * thread's uncaught exception handler.
         */
        fun handleCoroutineException(context: CoroutineContext, throwable: Throwable) {
            for (handler in ExceptionHandlers.handlers) {
                try {
                    handler.handleException(throwable)
                } catch (e: Throwable) {
                    // If a handler rethrew the same throwable, it is passed on unchanged. Any
                    // other failure is wrapped in a RuntimeException that gets the original
                    // attached through LogTags.addSuppressed. In both cases the current thread's
                    // handler receives the result, and the loop moves on to the next handler.
                    val isError = throwable === e
                    val originalException = if (isError) throwable
                    else RuntimeException("Exception while trying to handle coroutine exception", e).apply {
                        LogTags.addSuppressed(this, throwable)
                    }
                    val thread = Thread.currentThread()
                    thread.uncaughtExceptionHandler.uncaughtException(
                        thread,
                        originalException
                    )
                }
            }

            try {
                // Attaches a CoroutineTrace for context; any failure while doing so is swallowed
                // so that the final delivery below still happens.
                LogTags.addSuppressed(throwable, CoroutineTrace(context))
            } catch (_: Throwable) {
            }

            // This delivery happens once per call, in addition to one delivery for each handler
            // that threw.
            val thread = Thread.currentThread()
            thread.uncaughtExceptionHandler.uncaughtException(
                thread, throwable
            )
        }

        // ============================================================
        // Helpers
        // ============================================================

        /**
         * 扁平化一个映射节点的扁平化数据xx:xx或xx: xx
         */
        @JvmStatic
        fun flattenNode(
            trimmed: String,
            indent: Int,
            flatMap: LinkedHashMap<String, String>,
            keyStack: ArrayList<IndentedKey>
        ) {
            // 弹出栈中缩进 >= 当前缩进的元素，使栈只保留直系祖先
            while (keyStack.isNotEmpty() && indent <= keyStack.last().indent) {
                // Example: after "ws-opts:" at indent 0 has pushed (0, ws-opts), a sibling "port:
                // 1" at indent 0 pops it, while "path: /x" at indent 2 keeps it and gets the
                // segments [ws-opts, path].
                keyStack.removeAt(keyStack.size - 1)
            }

            // Because the pop above has already run, a dash item attaches to a key only when it is
            // indented deeper than that key.
            if (trimmed.startsWith("-")) {
                // 列表项 - value：以追加方式写入 flatMap
                val item = trimmed.substring(1).trim()
                if (item.isNotEmpty() && keyStack.isNotEmpty()) {
                    val segments = keyStack.map { it.key }
                    // Append mode makes repeated items accumulate, e.g. "- h2" then "- http/1.1"
                    // under alpn give alpn = "h2,http/1.1".
                    putOption(flatMap, segments, unquote(item), true)
                }
                // 没有父节点时，丢弃
                return
            }

            // A line with no top-level colon is ignored; the key is unquoted and the value trimmed
            // before use.
            val kv = splitKeyValue(trimmed) ?: return
            val rawKey = unquote(kv.first)
            val value = kv.second.trim()

            val segments = keyStack.map { it.key }
            val newSegments = segments + rawKey

            if (value.isEmpty()) {
                // 值为空时将当前 key 压入缩进栈，作为后续子节点的父节点
                keyStack.add(IndentedKey(indent, rawKey))
                return
            }

            // Only a value that both starts and ends with the bracket counts as inline. For
            // example, "ws-opts: {path: /x}" ends up as ws-path = /x through parseMap and
            // putOption's alias table.
            if (value.startsWith("{") && value.endsWith("}")) {
                // 内联映射：用栈中的路径
                parseMap(value, flatMap, newSegments)
                return
            }
            // An inline list is stored as one comma-joined value that replaces any earlier one,
            // e.g. "alpn: [h2, 'http/1.1']" gives alpn = "h2,http/1.1".
            if (value.startsWith("[") && value.endsWith("]")) {
                // 内联列表：用栈中的路径
                putOption(flatMap, newSegments, parseList(value).joinToString(","), false)
                return
            }

            // 叶子值：用栈中的路径

            putOption(flatMap, newSegments, unquote(value), false)
        }

        /**
         * 解析内联列表 [a, b]
         */
        fun parseList(input: String): List<String> {
            // Strips one bracket from each end, splits on top-level commas and unquotes each item.
            // For example, "[a, 'b,c', [d]]" gives a, b,c and [d], while "[]" or blank content
            // gives an empty list.
            val inner = input.trim().removePrefix("[").removeSuffix("]")
            if (inner.isBlank()) return emptyList()
            return splitTopLevel(inner).map { unquote(it) }
        }

        @JvmStatic
        fun parseMap(
            input: String,
            flatMap: LinkedHashMap<String, String>,
            segments: List<String>
        ) {
            val inner = input.trim().removePrefix("{").removeSuffix("}")
            // Each entry is split at its first top-level colon, and entries without one are
            // skipped. Nested maps recurse with the longer path, e.g. "{a: 1, b: {c: 2}}" under
            // [x] stores x-a = 1 and x-b-c = 2.
            for (entry in splitTopLevel(inner)) {
                val kv = splitKeyValue(entry) ?: continue
                val key = unquote(kv.first)
                val value = kv.second.trim()
                val fullKey = segments + key

                if (value.startsWith("{") && value.endsWith("}")) {
                    parseMap(value, flatMap, fullKey)
                } else if (value.startsWith("[") && value.endsWith("]")) {
                    putOption(flatMap, fullKey, parseList(value).joinToString(","), false)
                } else {
                    putOption(flatMap, fullKey, unquote(value), false)
                }
            }
        }

        /**
         * 写入扁平化的映射，使用 - 连接 key 路径；append 为 true 时以逗号追加到已有值
         */
        fun putOption(flatMap: LinkedHashMap<String, String>, segments: List<String>, value: String, append: Boolean) {
            // Nothing is stored for an empty path or for a value that is exactly "null" as passed
            // in; because flattenNode unquotes first, a quoted 'null' from there is dropped too.
            if (segments.isEmpty() || value == "null") return
            // Aliases are looked up on the dot-joined path, while unmatched paths are stored
            // joined with hyphens. For example, [ws-opts, headers, Host] becomes ws-host, [tls]
            // stays tls, and [a, b] becomes a-b.
            val fullPath = segments.joinToString(".")
            val flatKey =
                when (fullPath) {
                    "h2-opts.host" -> "h2-host"
                    "h2-opts.path" -> "h2-path"
                    "http-opts.path" -> "http-path"
                    "reality-opts.public-key" -> "reality-pbk"
                    "reality-opts.short-id" -> "reality-sid"
                    "grpc-opts.serviceName" -> "grpc-serviceName"
                    "grpc-opts.grpc-service-name" -> "grpc-serviceName"
                    "ws-opts.path" -> "ws-path"
                    "ws-opts.headers.Host" -> "ws-host"
                    "ws-opts.headers.host" -> "ws-host"
                    "http-opts.headers.Host" -> "http-host"
                    "http-opts.headers.host" -> "http-host"
                    "plugin-opts.host" -> "plugin-host"
                    "plugin-opts.password" -> "plugin-password"
                    "plugin-opts.version" -> "plugin-version"
                    "plugin-opts.mode" -> "plugin-mode"
                    "plugin-opts.tls" -> "plugin-tls"
                    "plugin-opts.path" -> "plugin-path"
                    else -> {
                        if (segments.size == 1) segments[0]
                        else segments.joinToString("-")
                    }
                }
            // Appending adds ",value" only to a non-blank existing value. Otherwise, and always
            // when append is false, the value overwrites the entry.
            if (append) {
                val existing = flatMap[flatKey]
                if (existing != null && !existing.isBlank()) {
                    flatMap[flatKey] = flatMap[flatKey] + "," + value
                    return
                }
            }
            flatMap[flatKey] = value
        }

        /**
         * 将 Java 类名映射为对应的 Kotlin 简单类名，未知时返回 null
         */
        fun toKotlinSimpleName(className: String): String? {
            // Matches exact names only. Primitive and boxed forms map to one Kotlin name (int and
            // java.lang.Integer both give Int), and the kotlin.jvm.internal companion classes give
            // Companion. The nested Map entry must be written with $. Anything else, including a
            // simple name such as "Int", gives null.
            return when (className) {
                "kotlin.jvm.internal.DoubleCompanionObject" -> "Companion"
                "java.lang.Integer" -> "Int"
                "java.lang.Cloneable" -> "Cloneable"
                "java.lang.annotation.Annotation" -> "Annotation"
                "java.lang.Comparable" -> "Comparable"
                "java.util.Map" -> "Map"
                "java.util.Set" -> "Set"
                "double" -> "Double"
                "kotlin.jvm.internal.ByteCompanionObject" -> "Companion"
                "java.lang.CharSequence" -> "CharSequence"
                "java.util.Collection" -> "Collection"
                "java.lang.Float" -> "Float"
                "java.lang.Short" -> "Short"
                "kotlin.jvm.internal.CharCompanionObject" -> "Companion"
                "kotlin.jvm.internal.LongCompanionObject" -> "Companion"
                "java.util.Map\$Entry" -> "Entry"
                "int" -> "Int"
                "byte" -> "Byte"
                "char" -> "Char"
                "long" -> "Long"
                "boolean" -> "Boolean"
                "java.util.List" -> "List"
                "kotlin.jvm.internal.ShortCompanionObject" -> "Companion"
                "float" -> "Float"
                "short" -> "Short"
                "java.lang.Character" -> "Char"
                "kotlin.jvm.internal.EnumCompanionObject" -> "Companion"
                "java.lang.Boolean" -> "Boolean"
                "java.lang.Byte" -> "Byte"
                "java.lang.Enum" -> "Enum"
                "java.lang.Long" -> "Long"
                "kotlin.jvm.internal.FloatCompanionObject" -> "Companion"
                "java.util.Iterator" -> "Iterator"
                "java.util.ListIterator" -> "ListIterator"
                "kotlin.jvm.internal.StringCompanionObject" -> "Companion"
                "java.lang.Double" -> "Double"
                "java.lang.Number" -> "Number"
                "java.lang.Object" -> "Any"
                "java.lang.String" -> "String"
                "java.lang.Iterable" -> "Iterable"
                "kotlin.jvm.internal.BooleanCompanionObject" -> "Companion"
                "java.lang.Throwable" -> "Throwable"
                "kotlin.jvm.internal.IntCompanionObject" -> "Companion"
                "kotlin.jvm.functions.Function10" -> "Function10"
                "kotlin.jvm.functions.Function11" -> "Function11"
                "kotlin.jvm.functions.Function12" -> "Function12"
                "kotlin.jvm.functions.Function13" -> "Function13"
                "kotlin.jvm.functions.Function14" -> "Function14"
                "kotlin.jvm.functions.Function15" -> "Function15"
                "kotlin.jvm.functions.Function16" -> "Function16"
                "kotlin.jvm.functions.Function17" -> "Function17"
                "kotlin.jvm.functions.Function18" -> "Function18"
                "kotlin.jvm.functions.Function19" -> "Function19"
                "kotlin.jvm.functions.Function20" -> "Function20"
                "kotlin.jvm.functions.Function21" -> "Function21"
                "kotlin.jvm.functions.Function22" -> "Function22"
                "kotlin.jvm.functions.Function0" -> "Function0"
                "kotlin.jvm.functions.Function1" -> "Function1"
                "kotlin.jvm.functions.Function2" -> "Function2"
                "kotlin.jvm.functions.Function3" -> "Function3"
                "kotlin.jvm.functions.Function4" -> "Function4"
                "kotlin.jvm.functions.Function5" -> "Function5"
                "kotlin.jvm.functions.Function6" -> "Function6"
                "kotlin.jvm.functions.Function7" -> "Function7"
                "kotlin.jvm.functions.Function8" -> "Function8"
                "kotlin.jvm.functions.Function9" -> "Function9"
                else -> null
            }
        }

        fun unquote(input: String): String {
            // Removes one pair of matching outer quotes after trimming, with no escape handling.
            // For example, 'a' gives a, a string opening with a double quote and closing with a
            // single quote comes back trimmed but otherwise unchanged, and a lone quote is kept
            // because the length must be at least 2.
            val trimmed = input.trim()
            if (trimmed.length >= 2) {
                val first = trimmed.first()
                val last = trimmed.last()
                if ((first == '\'' && last == '\'') || (first == '"' && last == '"')) {
                    return trimmed.substring(1, trimmed.length - 1)
                }
            }
            return trimmed
        }


        /**
         * 在第一个顶层 : 处分割键值对
         */
        @JvmStatic
        fun splitKeyValue(input: String): KeyValue<String, String>? {
            var depth = 0
            var quoteChar: Char? = null
            for (i in input.indices) {
                val c = input[i]
                if (quoteChar != null) {
                    if (c == quoteChar) quoteChar = null
                } else when (c) {
                    '\'', '"' -> quoteChar = c
                    '{', '[' -> depth++
                    '}', ']' -> if (depth > 0) depth--
                    ':' -> if (depth == 0) return KeyValue(input.substring(0, i), input.substring(i + 1))
                }
            }
            return null
        }

        /**
         * 按顶层逗号分割，丢弃空白项
         */
        fun splitTopLevel(input: String): ArrayList<String> {
            // Uses the same quote and depth tracking as splitKeyValue. For example, "a, [b, c],
            // 'd,e'" gives a, [b, c] and 'd,e', with quotes kept on the items; blank items, as in
            // "a,,b" or an empty input, are dropped.
            val result = ArrayList<String>()
            var depth = 0
            var quoteChar: Char? = null
            var start = 0
            for (i in input.indices) {
                val c = input[i]
                if (quoteChar != null) {
                    if (c == quoteChar) quoteChar = null
                } else when (c) {
                    '\'', '"' -> quoteChar = c
                    '{', '[' -> depth++
                    '}', ']' -> if (depth > 0) depth--
                    ',' -> if (depth == 0) {
                        result.add(input.substring(start, i).trim())
                        start = i + 1
                    }
                }
            }
            // Adds the text after the last top-level comma, which the loop itself never emits.
            result.add(input.substring(start).trim())
            return ArrayList(result.filter { !it.isBlank() })
        }

        /**
         * Maps 0..5 to 1..6, e.g. 2 gives 3; any other index, negative or too large, falls back to
         * 1.
         */
        fun indexToValue(oneofIndex: Int): Int {
            val values = intArrayOf(1, 2, 3, 4, 5, 6)
            for (value in values) {
                if (value - 1 == oneofIndex) return value
            }
            return 1
        }

        fun escapeBytes(input: ByteArray): String {
            // Named control bytes, both quote characters and backslash get two-character escapes,
            // and printable ASCII is copied. Every other byte becomes a backslash plus three octal
            // digits, e.g. 0x01 gives \001.
            val builder = StringBuilder(input.size)
            for (byte in input) {
                // Kotlin bytes are signed, so values from 0x80 up arrive negative and always reach
                // the octal branch.
                val b: Int = byte.toInt()
                when (b) {
                    0x07 -> builder.append("\\a")
                    0x08 -> builder.append("\\b")
                    0x09 -> builder.append("\\t")
                    0x0A -> builder.append("\\n")
                    0x0B -> builder.append("\\v")
                    0x0C -> builder.append("\\f")
                    0x0D -> builder.append("\\r")
                    0x22 -> builder.append("\\\"")
                    0x27 -> builder.append("\\'")
                    0x5C -> builder.append("\\\\")
                    else -> if (b in 0x20..0x7E) { // 可打印 ASCII
                        builder.append(b.toChar())
                    } else { // 非可打印字节以八进制形式转义
                        builder.append('\\')
                        // Masking each shifted digit keeps the output within 000..377 even for
                        // negative ints; for example, byte 0xFF arrives as -1 and yields the
                        // digits 3, 7, 7.
                        builder.append((((b ushr 6) and 3) + '0'.code).toChar())
                        builder.append((((b ushr 3) and 7) + '0'.code).toChar())
                        builder.append(((b and 7) + '0'.code).toChar())
                    }
                }
            }
            return builder.toString()
        }
    }
}
