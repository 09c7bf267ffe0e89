/*
 * Runs the report function handleFirstReport in one of three modes chosen once at startup: POSTed
 * as JSON to an external Node service when a node path is configured, run in a small pool of local
 * Nashorn engines when document.nashorn.enabled is true, or rejected otherwise. init copies the
 * injected URL into a static field and sets the static mode, status and error fields that the
 * static executeDealReportJS reads on every call. In Nashorn mode the pool fills on a background
 * thread, and a latch lets the first callers wait briefly for it. Both paths return a fastjson
 * JSONObject; Nashorn results are converted recursively from script objects.
 */
package com.garnedor.document.word.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.support.exception.HussarException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * JS高性能执行器 - 混合模式
 * * 核心逻辑：
 * 1. 启动时检测 document.node.node_path / node.node_path ($STATIC_NODE_URL) 是否存在。
 * 2. [存在 Node 地址]: 使用 Node 模式（外部 Node 服务执行 JS）。
 * 3. [不存在 Node 地址]: 引擎处于禁用状态，执行时报错提示配置。
 */
@Lazy(false)
@Component
public class JSExecutor {

    private static final Logger logger = LoggerFactory.getLogger(JSExecutor.class);

    /**
     * Used only to read the Nashorn switch and to hand to the engine pool, which exposes it to
     * scripts as springEnv.
     */
    @Autowired
    private Environment env;

    // 读取 Node 服务地址配置
    @Value("${document.node.node_path:${node.node_path:}}")
    private String nodeServiceUrl;

    /**
     * 静态变量：存储 Node 服务地址
     * 由 init() 负责填充
     */
    private static String STATIC_NODE_URL;
    /**
     * Upper bound on how long a request waits for the background pool fill; after 3 seconds
     * without completion the caller gets an initializing, retry later error.
     */
    private static final long NASHORN_WARMING_WAIT_SECONDS = 3L;

    /**
     * JS引擎模式，用于区分外部 Node 服务和本地 Nashorn。
     */
    private enum JsEngineMode {
        NODE,
        NASHORN,
        /**
         * Also the static default, so calls made before init runs are rejected as unconfigured.
         */
        DISABLED
    }

    /**
     * 本地 Nashorn 的启动状态。
     */
    private enum JsEngineStatus {
        /**
         * NOT_STARTED is used by disabled mode; WARMING is set before the async pool fill, which
         * later moves it to READY or FAILED.
         */
        NOT_STARTED,
        WARMING,
        READY,
        FAILED
    }

    /**
     * 初始化时机：
     * 1. Lazy(false) 表明该类作为 Bean 加载时就会触发执行。
     * 2. 执行时机位于 Spring 容器完成属性注入（包括 nodeServiceUrl）之后。
     */
    @PostConstruct
    public void init() {
        // 1. 将读取到的实例变量赋值给静态变量
        STATIC_NODE_URL = nodeServiceUrl;

        // 2. 校验逻辑
        if (STATIC_NODE_URL != null && !STATIC_NODE_URL.trim().isEmpty()) {
            // A non-blank URL takes precedence over the Nashorn switch; an empty or
            // whitespace-only value falls through to the checks below.
            initNodeMode();
            return;
        }
        // Without a Node service, document.nashorn.enabled=true starts the local Nashorn pool.
        if (Boolean.parseBoolean(env.getProperty("document.nashorn.enabled", "false"))) {
            initNashornMode();
            return;
        }
        initDisabledMode();
    }

    private void initNodeMode() {
        // Node mode needs no warm-up, so it is marked READY at once.
        engineMode = JsEngineMode.NODE;
        engineStatus = JsEngineStatus.READY;
        engineErrorMessage = null;
        logger.info("JSExecutor: \u68c0\u6d4b\u5230Node\u670d\u52a1\u914d\u7f6e[{}]\uff0c\u4f7f\u7528Node\u6a21\u5f0f\uff0c\u4e0d\u521d\u59cb\u5316Nashorn", STATIC_NODE_URL);
    }

    private void initNashornMode() {
        engineMode = JsEngineMode.NASHORN;
        engineStatus = JsEngineStatus.WARMING;
        engineErrorMessage = null;
        // A fresh latch is created before the async task starts, so ensureNashornReady waits on
        // the one this task will release.
        nashornReadyLatch = new CountDownLatch(1);
        logger.info("JSExecutor: \u672a\u68c0\u6d4b\u5230Node\u670d\u52a1\u914d\u7f6e\uff0c\u4f7f\u7528\u672c\u5730 Nashorn \u6a21\u5f0f\uff0c\u5f00\u59cb\u5f02\u6b65\u521d\u59cb\u5316");

        // Engine creation runs on the common pool rather than the startup thread; the volatile
        // status fields publish the outcome to request threads.
        CompletableFuture.runAsync(() -> {
            try {
                NashornPool.initPool(this.env);
                engineStatus = JsEngineStatus.READY;
                logger.info("JSExecutor: \u672c\u5730 Nashorn \u5f15\u64ce\u521d\u59cb\u5316\u5b8c\u6210");
            } catch (Exception e) {
                engineErrorMessage = e.getMessage();
                engineStatus = JsEngineStatus.FAILED;
                logger.error("JSExecutor: \u672c\u5730 Nashorn \u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25", e);
            } finally {
                // Counting down in finally releases waiters on failure as well as success, so they
                // must re-check engineStatus rather than assume readiness.
                nashornReadyLatch.countDown();
            }
        });
    }

    private void initDisabledMode() {
        engineMode = JsEngineMode.DISABLED;
        engineStatus = JsEngineStatus.NOT_STARTED;
        engineErrorMessage = null;
    }

    /**
     * 本地Nashorn引擎池
     */
    private static class NashornPool {
        private static final int MAX_POOL_SIZE = 2;
        /**
         * Bounded to two engines, so at most two scripts run at once and further callers block in
         * getEngine until one is returned.
         */
        private static final BlockingQueue<ScriptEngine> ENGINE_POOL = new ArrayBlockingQueue<>(MAX_POOL_SIZE);
        private static Environment staticEnv;

        // 静态加载 JS Bundle 内容
        private static final String JS_CODE;

        static {
            // Runs once, on first use of NashornPool: the whole bundle is read and decoded as
            // UTF-8, and a missing resource or read error aborts loading of the class.
            try (InputStream is = JSExecutor.class.getClassLoader().getResourceAsStream("nashorn-bundle.js")) {
                if (is == null) throw new HussarException("JS\u8d44\u6e90\u672a\u627e\u5230");
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                // The 64 KiB chunk size only affects how many reads are made, not the result.
                byte[] data = new byte[65535];
                int bytesRead;
                while ((bytesRead = is.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, bytesRead);
                }
                buffer.flush();
                JS_CODE = new String(buffer.toByteArray(), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new HussarException("JS\u8d44\u6e90\u521d\u59cb\u5316\u5931\u8d25", e);
            }
        }

        public static synchronized void initPool(Environment env) throws ScriptException {
            // The synchronized guard makes filling happen once; a second fill would call add on a
            // full capacity-2 queue, which throws IllegalStateException.
            if (staticEnv != null) return;
            staticEnv = env; // NOSONAR
            // The pool is filled on a common-pool thread, whose context loader sees neither the
            // engine nor the program's classes in the packaged jar; the engines are made, and
            // resolve Java classes, with this class's loader.
            Thread thread = Thread.currentThread();
            ClassLoader previousLoader = thread.getContextClassLoader();
            thread.setContextClassLoader(JSExecutor.class.getClassLoader());
            try {
                for (int i = 0; i < MAX_POOL_SIZE; i++) {
                    ENGINE_POOL.add(createEngine()); // NOSONAR
                }
            } finally {
                // The caller's loader is restored in finally so the shared common-pool thread is
                // left as it was found.
                thread.setContextClassLoader(previousLoader);
            }
        }

        private static ScriptEngine createEngine() throws ScriptException {
            // Each engine gets its own manager and global scope. The order below matters:
            // springEnv, hussar_t and crypto must exist before the bundle is evaluated so its
            // top-level code can see them.
            ScriptEngine engine = new ScriptEngineManager().getEngineByName("nashorn");

            // 1. 注入 Environment 对象
            if (staticEnv != null) {
                // initPool assigns staticEnv before creating engines, so during pool fill this
                // branch is always taken.
                engine.put("springEnv", staticEnv);
            }

            // 2. 注入 hussar_t 模拟函数
            engine.eval(hussar_t);

            // Crypto对象：基于 SecureRandom 提供 crypto.getRandomValues
            engine.put("secureRandom", new SecureRandom());
            // The script reads secureRandom, so the put must come before this eval.
            engine.eval(cryptoSetup);

            // 3. Eval 代码 (此时如果代码中调用了 hussar_t，就会自动找到上面的模拟对象)
            engine.eval(JS_CODE);

            return engine;
        }
        /**
         * Remembers the engine a thread currently holds between getEngine and releaseEngine.
         */
        private static final ThreadLocal<ScriptEngine> threadEngine = new ThreadLocal<>();

        /**
         * When the thread already holds an engine it is returned as is; otherwise take blocks with
         * no timeout until one is free.
         */
        public static ScriptEngine getEngine() throws InterruptedException {
            ScriptEngine engine = threadEngine.get();
            if (engine == null) {
                engine = ENGINE_POOL.take();
                threadEngine.set(engine);
            }
            return engine;
        }

        public static void releaseEngine(ScriptEngine engine) {
            try {
                // offer waits up to 100 ms and returns false only if the queue is already full, in
                // which case the engine is simply dropped.
                if (!ENGINE_POOL.offer(engine, 100, TimeUnit.MILLISECONDS)) {
                    // 仅当队列满时会走到这里，静默丢弃即可
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag that offer cleared; the ThreadLocal is still removed
                // by finally, so the next getEngine on this thread takes from the pool again.
                Thread.currentThread().interrupt();
            } finally {
                // 必须清理 ThreadLocal，防止内存泄漏
                threadEngine.remove();
            }
        }
    }

    /**
     * Written by init and by the background pool task, read by request threads, hence volatile.
     */
    private static volatile JsEngineMode engineMode = JsEngineMode.DISABLED;
    private static volatile JsEngineStatus engineStatus = JsEngineStatus.NOT_STARTED;
    private static volatile String engineErrorMessage;
    /**
     * This initial latch is never counted down; it is only awaited after initNashornMode has
     * replaced it.
     */
    private static CountDownLatch nashornReadyLatch = new CountDownLatch(1);

    /**
     * getRandomValues fills the given array in place from SecureRandom.generateSeed; the & 0xFF
     * maps signed Java bytes to 0..255, so byte -1 becomes 255 and 127 stays 127.
     */
    private static String cryptoSetup = "var crypto = {" +
            "  getRandomValues: function(array) {" +
            "    var randomBytes = secureRandom.generateSeed(array.length);" +
            "    for (var i = 0; i < array.length; i++) {" +
            "      array[i] = randomBytes[i] & 0xFF;" +
            "    }" +
            "    return array;" +
            "  }" +
            "};";

    /**
     * hussar_t returns options.fallbackStr when both are truthy, otherwise an empty string:
     * hussar_t({fallbackStr: 'x'}) gives 'x', hussar_t() gives ''. It is attached to global when
     * that exists and to the top-level this.
     */
    private static String hussar_t = "var hussar_t = function(options) {" +
            "  return options && options.fallbackStr || '';" +
            "};" +
            // 1. 挂载到 Node 经典全局对象 global
            "if (typeof global !== 'undefined') global.hussar_t = hussar_t;" +

            // 2. 同时也挂载到 this (Scope顶层)，确保在 Nashorn Script Context 中可见
            "if (typeof this !== 'undefined') this.hussar_t = hussar_t;";

    /**
     * 判断当前是否使用 Node 引擎。
     */
    public static boolean isJsEngineEnabled() {
        // True only in NODE mode; NASHORN and DISABLED both return false.
        return engineMode == JsEngineMode.NODE;
    }

    private static String costMs(long startNano) {
        // Nanoseconds to milliseconds with one decimal, e.g. 1,234,567 ns gives "1.2ms";
        // Locale.ROOT keeps the dot as decimal separator.
        return String.format(Locale.ROOT, "%.1fms", (System.nanoTime() - startNano) / 1_000_000.0D);
    }

    private static int inputLength(String text) {
        // Null inputs are logged as length 0.
        return text == null ? 0 : text.length();
    }

    /**
     * JS引擎执行方法 处理handleFirstReport
     */
    public static JSONObject executeDealReportJS(String doc, String options, String data, boolean fullReplace) {
        // Dispatch order: Node if configured, reject if disabled, otherwise Nashorn after waiting
        // for readiness. The finally logs total time even when an exception escapes.
        long totalNano = System.nanoTime();
        logger.info("[DealReport-Perf] JS\u5f15\u64ce\u6267\u884c\u5f00\u59cb: engineMode={}, fullReplace={}, docSize={}\u5b57\u7b26, dataSize={}\u5b57\u7b26, optionsSize={}\u5b57\u7b26",
                engineMode, fullReplace, inputLength(doc), inputLength(data), inputLength(options));
        try {
            // 模式 A: 初始化时已经判定为 Node 模式
            if (engineMode == JsEngineMode.NODE) {
                try {
                    return executeNodeJS(doc, options, data, fullReplace);
                } catch (Exception e) {
                    logger.error("Node\u670d\u52a1\u8c03\u7528\u5931\u8d25\u3002\u9519\u8bef\u4fe1\u606f: {}", e.getMessage(), e);
                    // Any Node failure, including HTTP or logic errors raised below, is rewrapped
                    // with a hint about the node path setting; the original stays as the cause.
                    throw new HussarException("\u6587\u6863\u751f\u6210\u5931\u8d25\uff1aNode JS \u670d\u52a1\u8c03\u7528\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5 document.node.node_path \u914d\u7f6e\u6216 Node \u670d\u52a1\u72b6\u6001", e);
                }
            }

            if (engineMode == JsEngineMode.DISABLED) {
                throw new HussarException("\u6587\u6863\u751f\u6210\u5931\u8d25\uff1a\u672a\u914d\u7f6e Node JS \u670d\u52a1\uff0c\u4e14\u672c\u5730 Nashorn \u5f15\u64ce\u672a\u542f\u7528\u3002\u8bf7\u914d\u7f6e document.node.node_path \u6216\u8bbe\u7f6e document.nashorn.enabled=true");
            }

            // 模式 B: 本地 Nashorn 模式
            ensureNashornReady();
            // Reached only in NASHORN mode and only after ensureNashornReady returned without
            // throwing.
            return executeNashornJS(doc, options, data, fullReplace);


        } finally {
            logger.info("[DealReport-Perf] JS\u5f15\u64ce\u6267\u884c\u7ed3\u675f: engineMode={}, \u8017\u65f6={}",
                    engineMode, costMs(totalNano));
        }
    }

    /**
     * Nashorn 未完成初始化时优先短等，避免首个请求直接失败。
     */
    private static void ensureNashornReady() {
        if (engineStatus == JsEngineStatus.READY) {
            return;
        }
        if (engineStatus == JsEngineStatus.FAILED) {
            throw new HussarException("\u6587\u6863\u751f\u6210\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002" + formatEngineError());
        }
        // At this point the status is WARMING or NOT_STARTED; any other value is rejected without
        // waiting.
        if (engineStatus != JsEngineStatus.WARMING && engineStatus != JsEngineStatus.NOT_STARTED) {
            throw new HussarException("\u6587\u6863\u751f\u6210\u5f15\u64ce\u72b6\u6001\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458");
        }

        try {
            // Waits at most NASHORN_WARMING_WAIT_SECONDS; the status is read again afterwards
            // because the latch is also released on failure.
            boolean ready = nashornReadyLatch.await(NASHORN_WARMING_WAIT_SECONDS, TimeUnit.SECONDS);
            if (!ready || engineStatus != JsEngineStatus.READY) {
                // A failed fill reports the stored cause; a plain timeout asks the caller to
                // retry.
                if (engineStatus == JsEngineStatus.FAILED) {
                    throw new HussarException("\u6587\u6863\u751f\u6210\u5f15\u64ce\u521d\u59cb\u5316\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002" + formatEngineError());
                }
                throw new HussarException("\u6587\u6863\u751f\u6210\u5f15\u64ce\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
            }
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller before converting to the unchecked
            // exception.
            Thread.currentThread().interrupt();
            throw new HussarException("\u6587\u6863\u751f\u6210\u5f15\u64ce\u521d\u59cb\u5316\u4e2d\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5", e);
        }
    }

    /**
     * 统一格式化引擎初始化错误信息，无错误信息时返回空串。
     */
    private static String formatEngineError() {
        // Null or blank messages add nothing, so the error text ends after the fixed prefix.
        if (engineErrorMessage == null || engineErrorMessage.trim().isEmpty()) {
            return "";
        }
        return "\u9519\u8bef\u4fe1\u606f\uff1a" + engineErrorMessage;
    }

    /**
     * 本地 Nashorn 处理方法
     */
    private static JSONObject executeNashornJS(String doc, String options, String data, boolean fullReplace) {
        ScriptEngine engine = null;
        try {
            long waitNano = System.nanoTime();
            engine = NashornPool.getEngine();
            logger.info("[DealReport-Perf] Nashorn \u83b7\u53d6\u5f15\u64ce\u8017\u65f6={}", costMs(waitNano));
            // The bundle must define a global editorDealReport whose DealReport property is an
            // object; Nashorn hands script objects to Java as Map instances, hence the instanceof
            // checks.
            Object editorDealReport = engine.get("editorDealReport");

            if (!(editorDealReport instanceof Map)) {
                throw new HussarException("editorDealReport\u672a\u6b63\u786e\u52a0\u8f7d");
            }

            Map<String, Object> editorMirror = (Map<String, Object>) editorDealReport;

            Object dealReport = editorMirror.get("DealReport");
            if (!(dealReport instanceof Map)) {
                throw new HussarException("DealReport\u672a\u6b63\u786e\u52a0\u8f7d");
            }

            long invokeNano = System.nanoTime();
            // Calls DealReport.handleFirstReport with DealReport as this and the four arguments in
            // this order, matching the Node payload below.
            Object result = ((Invocable) engine).invokeMethod(dealReport,
                    "handleFirstReport",
                    doc,
                    options,
                    data,
                    fullReplace);
            logger.info("[DealReport-Perf] Nashorn \u6267\u884c handleFirstReport \u8017\u65f6={}", costMs(invokeNano));

            // A non-object result, such as undefined or a string, is returned as null rather than
            // converted.
            if (result instanceof Map) {
                return scriptObjectMirrorConvert((Map<String, Object>) result);
            }
            return null;

        } catch (ScriptException e) {
            throw new HussarException("\u6267\u884cJS\u5185\u90e8\u5f02\u5e38", e);
        } catch (NoSuchMethodException e) {
            throw new HussarException("\u65b9\u6cd5\u5728JS\u4e2d\u672a\u627e\u5230", e);
        } catch (InterruptedException e) {
            throw new HussarException("\u83b7\u53d6\u5f15\u64ce\u5931\u8d25", e);
        } finally {
            // Only an engine actually taken is returned; if take was interrupted nothing is
            // released.
            if (engine != null) {
                NashornPool.releaseEngine(engine);
            }
        }
    }

    /**
     * Node 服务处理方法
     */
    private static JSONObject executeNodeJS(String doc, String options, String data, boolean fullReplace) throws Exception {
        HttpURLConnection conn = null;
        BufferedReader reader = null;

        try {
            // 构造请求体：调用的方法名及参数列表
            JSONObject payload = new JSONObject();
            // Request body has the shape
            // {"method":"handleFirstReport","args":[doc,options,data,fullReplace]}.
            payload.put("method", "handleFirstReport");
            JSONArray args = new JSONArray();
            args.add(doc);
            args.add(options);
            args.add(data);
            args.add(fullReplace);
            payload.put("args", args);

            String jsonInputString = payload.toJSONString();

            long httpNano = System.nanoTime();
            URL url = new URL(STATIC_NODE_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // 5 s to connect, but up to 120 s for the service to reply, since report processing
            // can be long.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(120000);

            // 写入数据
            try (OutputStream os = conn.getOutputStream()) {
                byte[] input = jsonInputString.getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            int responseCode = conn.getResponseCode();
            logger.info("[DealReport-Perf] Node HTTP \u54cd\u5e94\u5934\u8fd4\u56de: responseCode={}, payloadSize={}\u5b57\u7b26, \u8017\u65f6={}",
                    responseCode, jsonInputString.length(), costMs(httpNano));

            long readNano = System.nanoTime();
            // 2xx replies are read from the input stream, others from the error stream, which can
            // be null when the server sent no body.
            InputStream streamToRead = (responseCode >= 200 && responseCode < 300)
                    ? conn.getInputStream()
                    : conn.getErrorStream();

            if (streamToRead == null) {
                throw new HussarException("Node\u670d\u52a1\u672a\u8fd4\u56de\u4efb\u4f55\u6570\u636e, HTTP Code: " + responseCode);
            }

            StringBuilder response = new StringBuilder();
            String responseLine;
            reader = new BufferedReader(new InputStreamReader(streamToRead, StandardCharsets.UTF_8));
            while ((responseLine = reader.readLine()) != null) {
                // Each line is trimmed and joined without line breaks; JSON allows dropping
                // whitespace between tokens, so parsing is unaffected.
                response.append(responseLine.trim());
            }
            logger.info("[DealReport-Perf] Node HTTP \u54cd\u5e94\u4f53\u8bfb\u53d6\u5b8c\u6210: responseSize={}\u5b57\u7b26, \u8bfb\u53d6\u8017\u65f6={}",
                    response.length(), costMs(readNano));

            // Only exactly 200 is accepted; a 201 or 204 is read normally but still rejected here
            // with its body in the message.
            if (responseCode != 200) {
                throw new HussarException("Node\u670d\u52a1HTTP\u5f02\u5e38: " + responseCode + ", Msg: " + response.toString());
            }

            JSONObject responseJson = JSON.parseObject(response.toString());
            // The reply must be an envelope whose success is true; a missing success counts as
            // false, and message carries the service's error text.
            if (responseJson == null || !responseJson.getBooleanValue("success")) {
                String msg = (responseJson != null) ? responseJson.getString("message") : "Unknown Error";
                throw new HussarException("Node\u670d\u52a1\u903b\u8f91\u9519\u8bef: " + msg);
            }
            // Returns the data member, or null when the envelope has none.
            return responseJson.getJSONObject("data");

        } finally {
            if (reader != null) {
                try {
                    // Close failures are ignored so they cannot hide the result or the original
                    // exception.
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (conn != null) {
                // disconnect runs on every path, including failures before the response was read.
                conn.disconnect();
            }
        }
    }

    /**
     * 将 ScriptObjectMirror 递归转换为 JSONObject
     */
    private static JSONObject scriptObjectMirrorConvert(Map<String, Object> mirror) {
        if (mirror == null) return null;
        JSONObject json = new JSONObject();
        // Each value goes through convertScriptValue, so nested objects and arrays become
        // JSONObject and JSONArray at every depth.
        for (String key : mirror.keySet()) {
            Object value = mirror.get(key);
            json.put(key, convertScriptValue(value));
        }
        return json;
    }

    /**
     * 递归转换脚本值：数组转为 JSONArray，对象转为 JSONObject，其余原样返回
     */
    private static Object convertScriptValue(Object value) {
        // Strings, numbers, booleans and null are not Map instances and pass through unchanged.
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = (Map<String, Object>) value;
        if (!isScriptArray(value)) {
            return scriptObjectMirrorConvert(map);
        }
        JSONArray array = new JSONArray();
        // For a script array the elements are taken from the map's values and converted one by
        // one.
        for (Object element : map.values()) {
            array.add(convertScriptValue(element));
        }
        return array;
    }

    /**
     * 判断脚本对象是否为 JS 数组（ScriptObjectMirror.isArray）
     */
    private static boolean isScriptArray(Object value) {
        try {
            // Reflection avoids a compile-time dependency on Nashorn's mirror class; a Map without
            // a public isArray method, or one whose call fails, is treated as a plain object.
            return Boolean.TRUE.equals(value.getClass().getMethod("isArray").invoke(value));
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
