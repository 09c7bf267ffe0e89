/*
 * Turns a JSON formula description into an executable expression string and evaluates it against
 * supplied variables. The constructor and setFunction run parse. It first checks that every
 * referenced method and every non-field parameter is defined. It then rewrites formulaStr: marked
 * fragments become valiables[...] lookups, and known function calls become this._callFunction(...)
 * text. exec and execSync re-check field variables in strict mode, pass the stored expression to
 * FormulaExpression.eval with getFunction as the function resolver, and wrap the outcome in an
 * ExecResult. The function tables, missing-item lists and error text are mutable per-instance
 * state, while the built-in table is static and shared by all instances.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 公式解析器。
 *
 * <p>核心流程：由模板的 formula 描述（formulaStr / formulaMark / formulaParam / referMethods）
 * 生成可执行的求值表达式 {@code formulaExpression}，再通过 {@link FormulaExpression#eval} 求值。
 * 同一套公式逻辑既可用于测试求值（{@link #test(String, Object)}），也可用于后端导出求值（{@link #exec(Object)}）。
 *
 * <p>线程安全：实例状态（formulaExpression / 缺失清单 / 函数表等）均为可变状态，
 * <b>不要跨线程共享同一个 {@code FormulaParser} 实例</b>；如需并发，请为每次或每批执行创建实例。
 */
public final class FormulaParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(FormulaParser.class);

    /** 日志告警统一前缀。 */
    private static final String WARN_TAG = "【FoumulaParser】";

    /** 未定义函数告警 key。 */
    private static final String KEY_EXIST_UNDEFINED_FUNCTION = "EXIST_UNDEFINED_FUNCTION";
    /** 未定义变量告警 key。 */
    private static final String KEY_EXIST_UNDEFINED_VARIABLES = "EXIST_UNDEFINED_VERIABLE";
    /** 未定义外部对象告警 key。 */
    private static final String KEY_EXIST_UNDEFINED_EXTERNAL = "EXIST_UNDEFINED_EXTERNAL";

    /** 公式函数名模式。 */
    private static final Pattern FUNCTION_NAME_PATTERN = Pattern.compile("^(\\w+)(\\.*)(\\w*)");
    /** 公式中方法调用模式。 */
    private static final Pattern FUNCTION_CALL_PATTERN = Pattern.compile("((\\w+)(\\.*)(\\w*))(?=\\()");

    /** 内置函数表。 */
    private static final Map<String, FormulaFn> BUILTIN_FUNCTIONS = new ConcurrentHashMap<>();

    /**
     * 公式函数实现接口（表达式中的外部函数）。
     *
     * <p>即 {@link FormulaExpression.Fn}。
     */
    public interface FormulaFn extends FormulaExpression.Fn {
    }

    static {
        // Seeds the shared table once when the class loads; each parser copies it in its
        // constructor, so parsers that already exist never see later changes to this table.
        BUILTIN_FUNCTIONS.putAll(FormulaFunctions.build());
    }

    /**
     * Adds or overrides shared built-ins by name; only parsers constructed after this call pick
     * them up, because the constructor copies the table.
     */
    public static void registerBuiltinFunctions(Map<String, FormulaFn> functions) {
        BUILTIN_FUNCTIONS.putAll(functions);
    }

    /** 输入 Json Data */
    private final JSONObject formula;

    /** 外部变量集合，公式的引用字段也在这个集合中 */
    private final Map<String, Object> externals;

    /** 额外的自定义扩充方法 */
    private final Map<String, FormulaFn> functions = new LinkedHashMap<>();

    /** 内置公式支持的所有方法 */
    private final Map<String, FormulaFn> formulaFunctions = new LinkedHashMap<>();

    /** 是否启用严格模式 */
    private boolean isStrictMode;

    /**  执行过程中的错误信息 */
    private String error = "";

    /** 公式表达式（解析产物；exec()/execSync() 使用） */
    private String formulaExpression = "";

    /** 是否有待加载的拼音函数 key */
    private boolean pinyinHeadcharPending;
    /** 按需加载“拼音函数”的回调；null 表示无法加载 */
    private java.util.function.Supplier<FormulaFn> pinyinHeadcharLoader;

    // test 执行后的结果，需要告警的缺失项定义，使用有引用到缺失项就有告警
    /** 缺失函数定义（未定义的方法）- 针对引用存在的内容做告警 */
    private final List<String> undefinedMethods = new ArrayList<>();
    /** 缺失外部变量定义（未定义的外部对象）- 针对引用存在的内容做告警 */
    private final List<String> undefinedExternals = new ArrayList<>();
    /** 缺失变量定义（未定义的变量）- 针对引用存在的内容做告警 */
    private final List<String> undefinedVariables = new ArrayList<>();

    /** 是否有未定义函数错误 */
    private boolean hasUndefinedMethodError;

    /** 是否存在未定义外部内容错误 */
    private boolean isUndefinedExternal;

    /** 是否存在未定义的变量错误 */
    private boolean isUndefinedVariable;

    /**
     * 构造一张公式计算图。
     *
     * @param formula -> JSONObject 描述文件
     */
    public FormulaParser(JSONObject formula) {
        // With no externals an empty map is used, so every non-field parameter in formulaParam is
        // reported as an undefined external.
        this(formula, null);
    }

    /**
     * 构造一张公式计算图。
     *
     * @param formula   公式描述
     * @param externals 额外变量
     */
    public FormulaParser(JSONObject formula, Map<String, Object> externals) {
        // A null description becomes an empty ordered JSONObject, so parse finds no formulaParam,
        // formulaMark or referMethods and the rewritten expression is empty.
        this.formula = formula == null ? new JSONObject(true) : formula;
        // The given map is kept by reference, not copied, so setExternals later clears and refills
        // the caller's own map.
        this.externals = externals == null ? new LinkedHashMap<>() : externals;

        // 初始化实例
        this.isStrictMode = true;
        // Built-ins must be copied before parse runs, because testFunctions and formulaReplace
        // resolve names against this table.
        this.formulaFunctions.putAll(BUILTIN_FUNCTIONS);

        // Validation and rewriting run here, and again after each setFunction. Later calls to
        // setExternals do not re-run the external or function checks or rebuild formulaExpression.
        parse();
    }

    /**
     * 开启/关闭严格模式。
     */
    public void setStrictMode(boolean isStrictMode) {
        // Only exec and execSync read this flag; when it is false they skip the per-call check of
        // field variables.
        this.isStrictMode = isStrictMode;
    }

    /**
     * 获取当前是否开启严格模式。
     */
    public boolean getStrictMode() {
        return this.isStrictMode;
    }

    /** 设置外部变量集合。 */
    public void setExternals(Map<String, Object> externals) {
        // Changes the contents rather than the reference, so the map handed to the constructor is
        // emptied and refilled too.
        this.externals.clear();
        if (externals != null) {
            this.externals.putAll(externals);
        }
    }

    /** 获取外部变量集合。 */
    public Map<String, Object> getExternals() {
        return this.externals;
    }

    /**
     * 注册“拼音函数”的按需加载回调。
     * <p>公式引用了 PINYINHEADCHAR 时，在 {@link #exec(Object)} 首次执行时调用回调，
     * 返回的函数非 null 则装入自定义函数表。
     */
    public void setPinyinHeadcharLoader(java.util.function.Supplier<FormulaFn> loader) {
        this.pinyinHeadcharLoader = loader;
    }


    /**
     * 设置函数名 + 函数
     */
    public void setFunction(String name, FormulaFn function) {
        // lookingAt only needs the name to start with word characters, so a name such as "a-b" is
        // accepted while "-a" or "" is silently ignored.
        if (name == null || !FUNCTION_NAME_PATTERN.matcher(name).lookingAt()) {
            return;
        }

        // Only the built-in table is checked, so replacing an earlier custom function of the same
        // name logs nothing; either way the new entry wins because getFunction looks in the custom
        // table first.
        if (formulaFunctions.containsKey(name)) {
            LOGGER.warn("{}EXIST_FUNCTION「{}」 ", WARN_TAG, name);
        }

        functions.put(name, function);

        // parse only writes error on failure and never clears it, so both fields are reset first;
        // otherwise an earlier error would keep exec failing after the missing function is
        // supplied.
        this.error = "";
        this.formulaExpression = "";
        parse();
    }

    /**
     * 通过函数名获取公式支持的函数。
     */
    public FormulaFn getFunction(String name) {
        // Uses the same name rule as setFunction; a malformed name resolves to null, which
        // formulaReplace treats as not a function.
        if (name == null || !FUNCTION_NAME_PATTERN.matcher(name).lookingAt()) {
            return null;
        }

        FormulaFn function = functions.get(name);
        if (function != null) {
            return function;
        }

        // 拼音函数不进内置库，未装载时返回占位函数
        if ("PINYINHEADCHAR".equals(name)) {
            // Reached only while no custom PINYINHEADCHAR exists, so formulaReplace can rewrite
            // the call before exec loads the real function; until then the placeholder yields
            // null.
            return NOOP_FN;
        }

        return formulaFunctions.get(name);
    }

    /** 运行时函数占位：拼音函数未装入前返回 null。 */
    private static final FormulaFn NOOP_FN = args -> null;

    /**
     * 按名称获取公式中的函数，不存在时抛出异常
     */
    public FormulaFn _callFunction(String methodName) {
        // Unlike getFunction, an unknown or malformed name raises IllegalStateException instead of
        // returning null.
        FormulaFn function = getFunction(methodName);
        if (function == null) {
            throw new IllegalStateException("【FormulaParser】调用方法不存在 " + methodName);
        }

        return function;
    }

    /**
     * 获取公式所有函数
     */
    public Map<String, Object> getAllFuntions() {
        // Custom functions are put last so they override built-ins of the same name, matching
        // getFunction's lookup order; PINYINHEADCHAR is listed only after a loader has put it into
        // the custom table.
        Map<String, Object> all = new LinkedHashMap<>();
        all.putAll(formulaFunctions);
        all.putAll(functions);

        return all;
    }

    /**
     * 测试用表达式
     */
    public Object test(String formulaStr, Object variables) {
        // Evaluates the given text rather than the parsed formulaExpression, with no error or
        // strict-mode checks, and passes true as the last eval argument where exec passes false.
        return FormulaExpression.eval(formulaStr, variables, this::getFunction, true);
    }

    /**
     * 测试公式是否有效
     */
    public String testFormula() {
        // Both checks always run so both missing-item lists are refreshed; when both fail, the
        // function error is the one returned.
        String functionsError = testFunctions();
        String externalsError = testExternals();

        return !functionsError.isEmpty() ? functionsError : externalsError;
    }

    /**
     * 测试所有外部对象的定义
     */
    private String testExternals() {
        // 检测是否有外部对象未定义

        this.isUndefinedExternal = false;
        this.undefinedExternals.clear();

        // Every parameter whose type is not "field" is treated as an external, and its configData
        // must be a key of externals; a missing null configData is listed as "undefined".
        JSONArray formulaParam = this.formula.getJSONArray("formulaParam");
        if (formulaParam != null) {
            for (int i = 0; i < formulaParam.size(); i++) {
                JSONObject param = requireParam(formulaParam, i);
                if (!"field".equals(param.getString("type"))) {
                    String configData = param.getString("configData");
                    if (!this.externals.containsKey(configData)) {
                        this.isUndefinedExternal = true;
                        this.undefinedExternals.add(configData);
                    }
                }
            }
        }

        // Example: missing externals a and b give "[EXIST_UNDEFINED_EXTERNAL]: a,b"; an empty
        // string means nothing is missing.
        return this.isUndefinedExternal ? "[" + KEY_EXIST_UNDEFINED_EXTERNAL + "]: " + joinJs(this.undefinedExternals) : "";
    }

    /**
     * 测试所有变量的定义
     */
    private String testVariable(Object valiables) {
        // 检测是否有变量未定义

        this.isUndefinedVariable = false;
        this.undefinedVariables.clear();

        // Unlike testExternals, a missing formulaParam throws here; exec calls this outside its
        // try block, so the exception reaches the caller instead of becoming an ExecResult.
        JSONArray formulaParam = this.formula.getJSONArray("formulaParam");
        if (formulaParam == null) {
            throw new IllegalStateException("(intermediate value).filter is not a function");
        }

        // Variables that are not a Map count as an empty map, so every field parameter is reported
        // missing; null variables instead throw, but only once a field parameter is met.
        boolean varsAbsent = valiables == null;
        Map<?, ?> vars = valiables instanceof Map ? (Map<?, ?>) valiables : Collections.emptyMap();
        for (int i = 0; i < formulaParam.size(); i++) {
            JSONObject param = requireParam(formulaParam, i);
            if ("field".equals(param.getString("type"))) {
                String configData = param.getString("configData");
                if (varsAbsent) {
                    throw new IllegalStateException("Cannot read properties of undefined (reading 'configData')");
                }
                if (!vars.containsKey(configData)) {
                    this.isUndefinedVariable = true;
                    this.undefinedVariables.add(configData);
                }
            }
        }

        return this.isUndefinedVariable ? "[" + KEY_EXIST_UNDEFINED_VARIABLES + "]: " + joinJs(this.undefinedVariables) : "";
    }

    /**
     * 测试所有函数定义
     */
    private String testFunctions() {
        // 检测是否有未定义方法
        this.hasUndefinedMethodError = false;
        this.undefinedMethods.clear();

        // Each referMethods entry holds a comma-separated methods string; split with limit -1
        // keeps empty pieces, so "SUM," checks "SUM" and "", and the empty name is reported unless
        // registered.
        JSONArray referMethods = this.formula.getJSONArray("referMethods");
        if (referMethods != null) {
            Map<String, Object> allFunctions = getAllFuntions();
            for (int i = 0; i < referMethods.size(); i++) {
                JSONObject obj = referMethods.getJSONObject(i);
                if (obj == null) {
                    throw new IllegalStateException("Cannot read properties of null (reading 'methods')");
                }
                String methods = obj.getString("methods");
                if (methods == null) {
                    throw new IllegalStateException("Cannot read properties of undefined (reading 'split')");
                }
                // 分割方法名（保留末尾空串）
                for (String method : methods.split(",", -1)) {
                    if (!allFunctions.containsKey(method)) {
                        // PINYINHEADCHAR is never in the tables until loaded, so it only marks the
                        // loader as pending; this method never resets the flag, only exec clears
                        // it.
                        if (!"PINYINHEADCHAR".equals(method)) {
                            this.hasUndefinedMethodError = true;
                            this.undefinedMethods.add(method);
                        } else {
                            // 拼音函数待加载，不视为缺失
                            this.pinyinHeadcharPending = true;
                        }
                    }
                }
            }
        }

        return this.hasUndefinedMethodError ? "[" + KEY_EXIST_UNDEFINED_FUNCTION + "]: " + joinJs(this.undefinedMethods) : "";
    }

    /**
     * 识别公式中的变量，并进行替换、识别动态函数并进行替换
     */
    public String formulaReplace() {
        JSONArray formulaParam = this.formula.getJSONArray("formulaParam");

        // 按标记把公式切成片段
        List<Object> fragments = splitFragments();

        // 参数名替换
        List<Object> params = formulaParam == null ? new ArrayList<>() : formulaParam;
        // 需要替换的字段
        List<Object> replaceField = new ArrayList<>();
        // 需要替换的且使用别名的
        List<Object> replaceFieldAlias = new ArrayList<>();

        // Each fragment is compared whole against every param's replacedStr, and the first match
        // becomes a valiables["configData"] lookup. A used alias blocks its param, so each param
        // entry replaces at most one fragment. Example: fragments ["Age","+","Age"] with one param
        // {replacedStr:"Age",configData:"age"} give valiables["age"], then "+", and the second
        // "Age" stays as plain text.
        for (int i = 0; i < fragments.size(); i++) {
            Object fragment = fragments.get(i);
            Object fragmentAlias = fragments.get(i);

            for (int j = 0; j < params.size(); j++) {
                JSONObject param = requireParam(params, j);
                String configData = param.getString("configData");
                // The alias text is never written into the expression; it only marks which param
                // index has been consumed.
                String alias = "valiables[\"" + jsStr(configData) + "_" + j + "\"]";

                if (Objects.equals(param.getString("replacedStr"), fragment) && !replaceFieldAlias.contains(alias)) {
                    fragment = "valiables[\"" + jsStr(configData) + "\"]";
                    fragmentAlias = alias;
                    break;
                }
            }

            replaceField.add(fragment);
            replaceFieldAlias.add(fragmentAlias);
        }

        // 替换隐式的公式使用方法
        StringBuilder joined = new StringBuilder();
        // Fragments are joined with no separator, so the line breaks removed by splitFragments are
        // not restored, and a null fragment contributes nothing.
        for (Object f : replaceField) {
            joined.append(f == null ? "" : f);
        }
        // Any word, optionally followed by dots and another word, that sits right before "(" is
        // treated as a call. Example: SUM(valiables["a"],1) becomes
        // this._callFunction("SUM")(valiables["a"],1); a name getFunction cannot resolve is
        // written back unchanged.
        Matcher m = FUNCTION_CALL_PATTERN.matcher(joined);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String funName = m.group(1);
            String replacement = getFunction(funName) != null ? "this._callFunction(\"" + funName + "\")" : funName;
            // quoteReplacement stops any $ or backslash in the name from being read as a group
            // reference.
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);

        return out.toString();
    }

    /**
     * 把公式文本按 formulaMark 的行列范围切成片段（处理多行/分段标记）。
     * <p>line 作行下标，ch 作行内范围；行越界时抛错，ch 非数字时 from 按 0、to 按行尾处理。
     */
    private List<Object> splitFragments() {
        JSONArray formulaMark = this.formula.getJSONArray("formulaMark");
        String formulaStr = this.formula.getString("formulaStr");

        // 无标记时整段作为单一片段
        if (formulaMark == null || formulaMark.isEmpty()) {
            // With no marks, a param can only be substituted if its replacedStr equals the entire
            // formulaStr.
            List<Object> single = new ArrayList<>();
            single.add(formulaStr);

            return single;
        }

        // 以 \n 把公式按行拆分
        if (formulaStr == null) {
            throw new IllegalStateException("Cannot read properties of undefined (reading 'split')");
        }
        // Limit -1 keeps trailing empty lines, so a mark on the line after a final newline still
        // finds its line.
        String[] lines = formulaStr.split("\n", -1);
        Map<Integer, List<Object>> replacedLines = new HashMap<>();

        // 按 line 分组（用 null 占位对齐下标）
        List<List<JSONObject>> groups = new ArrayList<>();
        // Every mark must have a from object, and that is checked before its line is read, so a
        // mark without one aborts parsing even if it would not be grouped.
        for (int i = 0; i < formulaMark.size(); i++) {
            JSONObject mark = formulaMark.getJSONObject(i);
            JSONObject from = requireObj(mark, "from");
            // line 非数字的标记不参与分组
            if (from.get("line") instanceof Number) {
                int line = from.getIntValue("line");
                while (groups.size() <= line) {
                    groups.add(null);
                }
                if (groups.get(line) == null) {
                    groups.set(line, new ArrayList<>());
                }
                groups.get(line).add(mark);
            }
        }
        // 按 ch 升序排序（ch 非数字时按 0 处理）
        for (List<JSONObject> arr : groups) {
            if (arr != null) {
                // List.sort is stable, so marks with equal or missing ch keep their input order.
                arr.sort(java.util.Comparator.comparingInt(mk -> chOf(mk.getJSONObject("from"), 0)));
            }
        }
        for (int i = 0; i < groups.size(); i++) {
            List<JSONObject> lineMarks = groups.get(i);
            if (lineMarks == null) { continue; }

            // 标记的行号超出公式行数
            if (i >= lines.length) {
                throw new IllegalStateException("Cannot read properties of undefined (reading 'slice')");
            }
            String line = lines[i];
            int currentIndex = 0;
            List<Object> fragments = new ArrayList<>();
            // The text between the previous mark's end and this mark's start becomes its own
            // fragment, followed by the marked range. Example: line "a+b" with marks [0,1) and
            // [2,3) gives "a", "+", "b". A missing to object, or a non-numeric to.ch, runs the
            // mark to the end of the line.
            for (JSONObject mark : lineMarks) {
                int start = chOf(requireObj(mark, "from"), 0);
                int end = chOf(mark.getJSONObject("to"), line.length());
                if (start > currentIndex) {
                    fragments.add(jsSlice(line, currentIndex, start));
                }
                fragments.add(jsSlice(line, start, end));

                // currentIndex follows each mark's end even if it moves backwards or past the line
                // end; jsSlice clamps such ranges.
                currentIndex = end;
            }
            // 解析剩余
            if (currentIndex < line.length()) {
                fragments.add(jsSlice(line, currentIndex, line.length()));
            }

            replacedLines.put(i, fragments);
        }

        // 行内替换片段拼接，无标记的行则使用原行
        List<Object> flat = new ArrayList<>();
        // Walks the formula's lines rather than the groups, so unmarked lines are kept whole and
        // in order.
        for (int i = 0; i < lines.length; i++) {
            List<Object> frags = replacedLines.get(i);
            if (frags != null) {
                flat.addAll(frags);
            } else {
                flat.add(lines[i]);
            }
        }

        return flat;
    }

    /**
     * 校验公式并生成可执行表达式。
     */
    private void parse() {
        // On a test error formulaExpression keeps its previous value, and exec returns the stored
        // error without evaluating.
        String testError = testFormula();
        if (!testError.isEmpty()) {
            this.error = testError;

            return;
        }

        // Exceptions from formulaReplace become the error text, so bad marks or params do not fail
        // construction; exceptions thrown by testFormula above are not caught and propagate from
        // the constructor or setFunction.
        try {
            this.formulaExpression = formulaReplace();
        } catch (RuntimeException e) {
            this.error = e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    /**
     * 同步执行公式（不装载拼音函数）。
     */
    public ExecResult execSync(Object valiables) {
        // Returns the error stored by parse, so a formula that failed validation never reaches
        // eval.
        if (hasError()) {
            warn("test", this.formula.getString("formulaStr"), this.error);

            return ExecResult.fail(this.error);
        }


        // 验证公式中变量是否完全定义
        if (isStrictMode) {
            String varError = testVariable(valiables);
            if (!varError.isEmpty()) {
                warn("test", this.formula.getString("formulaStr"), varError);

                return ExecResult.fail(varError);
            }
        }

        // normalize is applied to the raw eval result; any RuntimeException from evaluation
        // becomes a failed result, using toString when the exception has no message.
        try {
            return ExecResult.ok(FormulaExpression.normalize(
                    FormulaExpression.eval(this.formulaExpression, valiables, this::getFunction, false)));
        } catch (RuntimeException e) {
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            warn("syntax", this.formula.getString("formulaStr"), message);

            return ExecResult.fail(message);
        }
    }

    /**
     * 执行公式计算。
     */
    public ExecResult exec(Object valiables) {
        if (hasError()) {
            warn("test", this.formula.getString("formulaStr"), this.error);

            return ExecResult.fail(this.error);
        }


        // 验证公式中变量是否完全定义
        if (isStrictMode) {
            String varError = testVariable(valiables);
            if (!varError.isEmpty()) {
                warn("test", this.formula.getString("formulaStr"), varError);

                return ExecResult.fail(varError);
            }
        }

        // 首次执行时（拼音函数待加载）将运行时占位换成真实加载函数
        if (this.pinyinHeadcharPending) {
            // The loader runs after the strict-mode check, so a call that fails that check leaves
            // the function pending. The flag is cleared even when no loader is set or it returns
            // null, so the loader is called at most once per pending state and later calls keep
            // the null-returning placeholder.
            if (pinyinHeadcharLoader != null) {
                FormulaFn fn = pinyinHeadcharLoader.get();
                if (fn != null) {
                    // Putting it into the custom table makes getFunction return it instead of the
                    // placeholder, because custom entries are checked first.
                    this.functions.put("PINYINHEADCHAR", fn);
                }
            }
            this.pinyinHeadcharPending = false;
        }

        try {
            return ExecResult.ok(FormulaExpression.normalize(
                    FormulaExpression.eval(this.formulaExpression, valiables, this::getFunction, false)));
        } catch (RuntimeException e) {
            String message = e.getMessage() == null ? e.toString() : e.getMessage();
            warn("syntax", this.formula.getString("formulaStr"), message);

            return ExecResult.fail(message);
        }
    }

    /** 是否存在错误。 */
    private boolean hasError() {
        // Treats null and empty text alike; ExecResult.hasError applies the same rule.
        return this.error != null && !this.error.isEmpty();
    }

    /** 获取公式表达式或错误信息。 */
    @Override
    public String toString() {
        // Gives the error text when parsing failed, otherwise the rewritten expression.
        return hasError() ? this.error : this.formulaExpression;
    }

    private static void warn(String type, Object arg1, Object arg2) {
        // Example: warn("test", "A+B", msg) logs the tag, then test 「A+B」= msg.
        LOGGER.warn("{}{} 「{}」= {}", WARN_TAG, type, arg1, arg2);
    }

    /** 公式执行结果。 */
    public static final class ExecResult {

        private final String error;

        private final Object value;

        private ExecResult(String error, Object value) {
            this.error = error;
            this.value = value;
        }

        static ExecResult ok(Object value) {
            // Success always carries an empty error, so hasError can tell results apart even when
            // the value is null.
            return new ExecResult("", value);
        }

        static ExecResult fail(String error) {
            // A failure always carries a null value.
            return new ExecResult(error, null);
        }

        public String getError() {
            return this.error;
        }

        public Object getValue() {
            return this.value;
        }

        public boolean hasError() {
            return this.error != null && !this.error.isEmpty();
        }
    }

    /** 取 params 第 index 个元素；元素非对象时抛出 TypeError 风格的异常。 */
    private static JSONObject requireParam(List<?> params, int index) {
        // The message always names replacedStr, whichever field the caller was about to read; a
        // non-object element reports its Java simple class name, for example String.
        Object item = params.get(index);
        if (!(item instanceof JSONObject)) {
            throw new IllegalStateException("Cannot read properties of "
                    + (item == null ? "null" : item.getClass().getSimpleName()) + " (reading 'replacedStr')");
        }
        return (JSONObject) item;
    }

    /** 取 parent.key；缺失时抛出 TypeError 风格的异常。 */
    private static JSONObject requireObj(JSONObject parent, String key) {
        JSONObject child = parent.getJSONObject(key);
        if (child == null) {
            // A missing key throws, with that key named in the message.
            throw new IllegalStateException("Cannot read properties of undefined (reading '" + key + "')");
        }
        return child;
    }

    /** 取 obj.ch；obj 缺失或 ch 非数字时返回 def。 */
    private static int chOf(JSONObject obj, int def) {
        // Example: {ch:3} gives 3, {ch:"3"} gives def because only Number values count, and a null
        // obj gives def.
        return obj != null && obj.get("ch") instanceof Number ? obj.getIntValue("ch") : def;
    }

    /** String.prototype.slice(start,end) 负下标按长度倒数、越界钳位，等价 JS 行为。 */
    private static String jsSlice(String s, int start, int end) {
        // Example: jsSlice("abc", -2, 10) takes from = 1 and to = 3, giving "bc"; when from >= to
        // it returns an empty string instead of throwing.
        int len = s.length();
        int from = start < 0 ? Math.max(len + start, 0) : Math.min(start, len);
        int to = end < 0 ? Math.max(len + end, 0) : Math.min(end, len);
        return from >= to ? "" : s.substring(from, to);
    }

    /** JS 模板字符串取变量字符串化（null -> "undefined"）。 */
    private static String jsStr(Object v) {
        // Used when building valiables["..."] text, so a null configData becomes
        // valiables["undefined"]; any quote inside configData is inserted as it stands.
        return v == null ? "undefined" : String.valueOf(v);
    }

    /** 以逗号拼接，null 元素按 "undefined" 渲染。 */
    private static String joinJs(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) { sb.append(','); }
            // Example: ["a", null] gives "a,undefined".
            sb.append(list.get(i) == null ? "undefined" : list.get(i));
        }
        return sb.toString();
    }
}
