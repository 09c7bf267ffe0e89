/*
 * Evaluates one JavaScript-like expression string against a variable table and a caller-supplied
 * function resolver, returning Java objects that follow JS-style value rules. The text is
 * tokenized, then parsed by recursive descent into a tree of lambda nodes, and that tree is cached
 * per expression text in a shared concurrent map so later calls skip parsing. Each eval builds a
 * fresh Ctx holding the variables, the lookup and the resolveFunctions flag, and passes it down
 * through node evaluation, so the nodes hold no per-call state. Numeric results pass through
 * jsNumber, so whole values come back as Long and others as Double, while truthiness, equality,
 * comparison and string conversion use the static helpers at the end.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * JavaScript 风格表达式求值器。
 *
 * <p>本类只负责「计算单条表达式」：表达式中的函数调用由调用方传入的 {@link FunctionLookup} 解析。</p>
 *
 * <p>支持的语法：</p>
 * <ul>
 *   <li>标识符：从变量表读取，未定义时抛错；valiables 表示整个变量表</li>
 *   <li>this：仅用于 <code>this._callFunction("name")</code> 形态，按名称查找函数</li>
 *   <li>成员访问 <code>a.b</code>、<code>a.b.c</code>，非 Map 目标的属性 → null</li>
 *   <li>下标 <code>a[expr]</code></li>
 *   <li>函数调用，被调用值必须为函数，否则抛错</li>
 *   <li>字面量：数字（含 0x）、单/双引号字符串、true/false/null/undefined</li>
 *   <li>逻辑运算：! &amp;&amp; || ? :</li>
 *   <li>相等比较：=== !== == !=、关系比较：&lt; &lt;= &gt; &gt;=</li>
 *   <li>算术：+ （含字符串拼接）- * / %、一元负号/正号</li>
 * </ul>
 *
 * <p>语法错误抛 {@link SyntaxError}，运行期错误（未定义变量、调用非函数等）抛 {@link EvalError}。</p>
 */
public final class FormulaExpression {

    /**
     * Only static members are used, so no instance is ever created.
     */
    private FormulaExpression() {
    }

    /* ============================================================
     * 公开 API
     * ============================================================ */

    /** 函数解析器：按名称返回可调用函数，找不到时返回 null。 */
    @FunctionalInterface
    public interface FunctionLookup {
        /**
         * Returning null means the name is unknown; lookupNode turns that into an EvalError, and
         * identifier falls through to its own "is not defined" error.
         */
        Fn lookup(String name);
    }

    /** 可调用函数；args 为求值后的实参值。 */
    @FunctionalInterface
    public interface Fn {
        /**
         * When the call is made through callOf, a Double result is passed through jsNumber, so
         * returning 3.0 yields the Long 3.
         */
        Object apply(Object... args);
    }

    /** 词法/语法解析期错误。 */
    public static final class SyntaxError extends RuntimeException {
        /**
         * The constructor is private, so only the tokenizer and parser raise this error.
         */
        private SyntaxError(String message) {
            super(message);
        }
    }

    /** 运行期错误（调用非函数、未定义变量等）。 */
    public static final class EvalError extends RuntimeException {
        private EvalError(String message) {
            super(message);
        }
    }

    /** AST 缓存：表达式文本 → 抽象语法树（AST 不依赖求值环境，可全局复用）。 */
    private static final Map<String, Node> AST_CACHE = new ConcurrentHashMap<>();

    /**
     * 求值一条 JS 表达式。
     *
     * @param expression       表达式文本
     * @param variables        变量表；为 Map 时按键读取变量，否则视为没有变量
     * @param lookup           函数解析器
     * @param resolveFunctions 变量表中找不到标识符时，是否按名称查找函数
     * @throws SyntaxError 语法错误
     * @throws EvalError   运行期错误（调用非函数、未定义变量等）
     */
    public static Object eval(String expression, Object variables, FunctionLookup lookup, boolean resolveFunctions) {
        // The mapping function runs only for text not yet cached; if it throws a SyntaxError,
        // ConcurrentHashMap records nothing, so the same bad text fails again on every call.
        Node ast = AST_CACHE.computeIfAbsent(expression, e -> {
            Parser parser = new Parser(tokenize(e));
            Node node = parser.parseExpression();
            // Without this check, input such as "1 2" would parse as 1 and silently drop the rest
            // of the tokens.
            parser.expectEnd();
            return node;
        });
        // A new Ctx per call lets one cached tree be shared across calls and threads with
        // different variables and lookups.
        return ast.eval(new Ctx(variables, lookup, resolveFunctions));
    }

    /** 求值上下文。 */
    private static final class Ctx {
        /**
         * Used as a lookup table only when it is a Map; any other value means there are no named
         * variables, but the name valiables still returns it unchanged.
         */
        final Object variables;
        final FunctionLookup lookup;
        final boolean resolveFunctions;

        Ctx(Object variables, FunctionLookup lookup, boolean resolveFunctions) {
            this.variables = variables;
            this.lookup = lookup;
            this.resolveFunctions = resolveFunctions;
        }
    }

    /* ============================================================
     * Token & 词法分析
     * ============================================================ */

    /** this 单例节点：求值为 null，用于识别 this._callFunction(...)。 */
    private static final Node THIS_NODE = ctx -> null;

    /**
     * END is appended once after the last real token, so the parser can always peek without
     * checking bounds.
     */
    private enum TokenType {
        NUMBER, STRING, IDENT, OP, END
    }

    /**
     * text is null for NUMBER tokens, and number is 0 for every other type.
     */
    private static final class Token {
        final TokenType type;
        final String text;
        final double number;

        Token(TokenType type, String text, double number) {
            this.type = type;
            this.text = text;
            this.number = number;
        }
    }

    /**
     * Scans left to right with one branch per character class; a '.' followed by a digit starts a
     * number, so ".5" lexes as 0.5, while in "a.b" the '.' becomes an operator.
     */
    private static List<Token> tokenize(String src) {
        List<Token> tokens = new ArrayList<>();
        if (src == null) {
            src = "";
        }
        int i = 0;
        int n = src.length();
        while (i < n) {
            char c = src.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c)
                || (c == '.' && i + 1 < n && Character.isDigit(src.charAt(i + 1)))) {
                i = lexNumber(src, i, tokens);
            } else if (c == '"' || c == '\'') {
                i = lexString(src, i, c, tokens);
            } else if (Character.isJavaIdentifierStart(c)) {
                int start = i;
                i++;
                while (i < n && Character.isJavaIdentifierPart(src.charAt(i))) {
                    i++;
                }
                tokens.add(new Token(TokenType.IDENT, src.substring(start, i), 0));
            } else {
                // Three-character operators are tried before two-character ones, so "===" is not
                // split into "==" and "=", and "!==" is not split into "!=" and "=".
                String three = i + 2 < n ? src.substring(i, i + 3) : "";
                if (three.equals("===") || three.equals("!==")) {
                    tokens.add(new Token(TokenType.OP, three, 0));
                    i += 3;
                    continue;
                }
                // A lone '=' matches neither this list nor the single-character set below, so it
                // ends in a SyntaxError and assignment cannot be written.
                String two = i + 1 < n ? src.substring(i, i + 2) : "";
                if (two.equals("==") || two.equals("!=") || two.equals(">=") || two.equals("<=")
                    || two.equals("&&") || two.equals("||")) {
                    tokens.add(new Token(TokenType.OP, two, 0));
                    i += 2;
                } else if ("+-*/%<>!?:()[],.".indexOf(c) >= 0) {
                    tokens.add(new Token(TokenType.OP, String.valueOf(c), 0));
                    i++;
                } else {
                    throw new SyntaxError("Unexpected character '" + c + "' at " + i);
                }
            }
        }
        tokens.add(new Token(TokenType.END, "", 0));
        return tokens;
    }

    /**
     * Returns the index just past the literal. Example: "1.5e3" consumes all five characters and
     * stores 1500.0.
     */
    private static int lexNumber(String src, int i, List<Token> tokens) {
        int n = src.length();
        int start = i;
        if (src.charAt(i) == '0' && i + 1 < n && (src.charAt(i + 1) == 'x' || src.charAt(i + 1) == 'X')) {
            i += 2;
            int hexStart = i;
            while (i < n && Character.digit(src.charAt(i), 16) >= 0) {
                i += 1;
            }
            if (i == hexStart) {
                throw new SyntaxError("Invalid hexadecimal literal");
            }
            // The hex digits after the prefix are parsed as a long and stored as a double, so
            // "0x1F" gives 31.
            tokens.add(new Token(TokenType.NUMBER, null, Long.parseLong(src.substring(start + 2, i), 16)));
            return i;
        }
        while (i < n && Character.isDigit(src.charAt(i))) {
            i += 1;
        }
        if (i < n && src.charAt(i) == '.') {
            i += 1;
            while (i < n && Character.isDigit(src.charAt(i))) {
                i += 1;
            }
        }
        if (i < n && (src.charAt(i) == 'e' || src.charAt(i) == 'E')) {
            int e = i;
            i += 1;
            if (i < n && (src.charAt(i) == '+' || src.charAt(i) == '-')) {
                i += 1;
            }
            if (i < n && Character.isDigit(src.charAt(i))) {
                while (i < n && Character.isDigit(src.charAt(i))) {
                    i += 1;
                }
            } else {
                // An 'e' without digits is not part of the number. For "2e" this yields NUMBER 2
                // and then IDENT e, and expectEnd then rejects the stray 'e'.
                i = e;
            }
        }
        tokens.add(new Token(TokenType.NUMBER, null, Double.parseDouble(src.substring(start, i))));
        return i;
    }

    /**
     * Returns the index after the closing quote; only the same quote character ends the literal,
     * so "it's" needs no escape inside double quotes.
     */
    private static int lexString(String src, int i, char quote, List<Token> tokens) {
        int n = src.length();
        int start = i;
        i += 1;
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (i >= n) {
                throw new SyntaxError("Unterminated string literal at " + start);
            }
            char ch = src.charAt(i);
            if (ch == quote) {
                tokens.add(new Token(TokenType.STRING, sb.toString(), 0));
                return i + 1;
            }
            // A backslash as the last character falls to the else branch, is appended literally,
            // and the loop then reports an unterminated string.
            if (ch == '\\' && i + 1 < n) {
                i += 1;
                char esc = src.charAt(i);
                switch (esc) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case '0': sb.append('\0'); break;
                    case 'u':
                        if (i + 4 >= n) {
                            throw new SyntaxError("Invalid unicode escape at " + i);
                        }
                        sb.append((char) Integer.parseInt(src.substring(i + 1, i + 5), 16));
                        i += 4;
                        break;
                    default:
                        // An unknown escape keeps the character itself, which is how \", \' and \\
                        // produce a quote or a backslash.
                        sb.append(esc);
                }
                i += 1;
            } else {
                sb.append(ch);
                i += 1;
            }
        }
    }

    /* ============================================================
     * 递归下降语法分析（构建缓存的 AST）
     * ============================================================ */

    /** AST 节点：环境（Ctx）只在 eval 时传入，可安全缓存复用。 */
    private interface Node {
        Object eval(Ctx ctx);
    }

    /**
     * The precedence levels run ternary, ||, &&, equality, relational, additive, multiplicative,
     * unary, postfix, primary, from loosest to tightest; each binary level loops to build
     * left-associative chains, so "1-2-3" evaluates as (1-2)-3 = -4.
     */
    private static final class Parser {
        private final List<Token> tokens;
        /**
         * Index of the next unread token; it only moves forward and is never rewound.
         */
        private int pos;

        Parser(List<Token> tokens) {
            this.tokens = tokens;
        }

        private Token peek() {
            return tokens.get(pos);
        }

        private Token advance() {
            Token t = tokens.get(pos);
            // Stopping at END means repeated reads at the end keep returning END instead of
            // running past the list.
            if (t.type != TokenType.END) {
                pos += 1;
            }
            return t;
        }

        private boolean matchOp(String op) {
            Token t = peek();
            if (t.type == TokenType.OP && t.text.equals(op)) {
                pos += 1;
                return true;
            }
            return false;
        }

        private Token expectOp(String op) {
            Token t = peek();
            if (t.type == TokenType.OP && t.text.equals(op)) {
                pos += 1;
                return t;
            }
            // For the END token the text is empty, so the message shows ''.
            throw new SyntaxError("Expected '" + op + "' but found '" + t.text + "'");
        }

        void expectEnd() {
            while (matchOp(";")) { }
            if (peek().type != TokenType.END) {
                throw new SyntaxError("Unexpected token '" + peek().text + "'");
            }
        }

        Node parseExpression() {
            return parseTernary();
        }

        /**
         * The then-branch accepts a full expression and the else-branch recurses here, so "a ? b :
         * c ? d : e" groups as a ? b : (c ? d : e); at run time only the chosen branch is
         * evaluated.
         */
        private Node parseTernary() {
            Node cond = parseOr();
            if (matchOp("?")) {
                Node thenNode = parseExpression();
                expectOp(":");
                Node elseNode = parseTernary();
                return ctx -> truthy(cond.eval(ctx)) ? thenNode.eval(ctx) : elseNode.eval(ctx);
            }
            return cond;
        }

        private Node parseOr() {
            Node left = parseAnd();
            while (matchOp("||")) {
                Node right = parseAnd();
                // left is reassigned on each pass, so the lambda must capture this fixed copy of
                // the chain built so far.
                Node prev = left;
                left = ctx -> {
                    Object l = prev.eval(ctx);
                    // Returns an operand value rather than a boolean, and skips the right side
                    // when the left is truthy: "0 || 'x'" gives "x".
                    return truthy(l) ? l : right.eval(ctx);
                };
            }
            return left;
        }

        private Node parseAnd() {
            Node left = parseEquality();
            while (matchOp("&&")) {
                Node right = parseEquality();
                Node prev = left;
                left = ctx -> {
                    Object l = prev.eval(ctx);
                    // Returns the left value itself when it is falsy and never evaluates the right
                    // side: "'' && f()" gives "" without calling f.
                    return truthy(l) ? right.eval(ctx) : l;
                };
            }
            return left;
        }

        private Node parseEquality() {
            Node left = parseRelational();
            while (true) {
                Token t = peek();
                if (t.type != TokenType.OP || (
                    !t.text.equals("==") && !t.text.equals("!=") && !t.text.equals("===") && !t.text.equals("!=="))) {
                    return left;
                }
                pos += 1;
                // Three-character forms are strict, and a leading '!' negates; the left operand is
                // evaluated before the right.
                boolean strict = t.text.equals("===") || t.text.equals("!==");
                boolean negated = t.text.startsWith("!");
                Node right = parseRelational();
                Node prev = left;
                left = ctx -> {
                    boolean eq = strict ? strictEquals(prev.eval(ctx), right.eval(ctx))
                        : looseEquals(prev.eval(ctx), right.eval(ctx));
                    return negated ? !eq : eq;
                };
            }
        }

        private Node parseRelational() {
            Node left = parseAdditive();
            while (true) {
                Token t = peek();
                if (t.type != TokenType.OP || (
                    !t.text.equals("<") && !t.text.equals(">") && !t.text.equals("<=") && !t.text.equals(">="))) {
                    return left;
                }
                pos += 1;
                Node right = parseAdditive();
                Node prev = left;
                // The operator token is captured and passed to compare at run time; a chain such
                // as "1 < 2 < 3" compares true with 3, and since true converts to 1, the result is
                // true.
                left = ctx -> compare(prev.eval(ctx), right.eval(ctx), t.text);
            }
        }

        private Node parseAdditive() {
            Node left = parseMultiplicative();
            while (true) {
                Token t = peek();
                if (t.type != TokenType.OP || (!t.text.equals("+") && !t.text.equals("-"))) {
                    return left;
                }
                pos += 1;
                boolean plus = t.text.equals("+");
                Node right = parseMultiplicative();
                Node prev = left;
                left = ctx -> {
                    Object l = prev.eval(ctx);
                    Object r = right.eval(ctx);
                    // Concatenation wins if either side is a String: "1 + '2'" gives "12", and "1
                    // + 2 + 'a'" gives "3a" because the left pair is added first.
                    if (plus && (l instanceof String || r instanceof String)) {
                        return primitiveString(l) + primitiveString(r);
                    }
                    // Otherwise both sides become numbers and subtraction adds the negated right:
                    // "true + 1" gives 2, and "null - 1" gives -1 because null converts to 0.
                    return jsNumber(toNumber(l) + (plus ? toNumber(r) : -toNumber(r)));
                };
            }
        }

        private Node parseMultiplicative() {
            Node left = parseUnary();
            while (true) {
                Token t = peek();
                if (t.type != TokenType.OP || (
                    !t.text.equals("*") && !t.text.equals("/") && !t.text.equals("%"))) {
                    return left;
                }
                pos += 1;
                Node right = parseUnary();
                Node prev = left;
                left = ctx -> {
                    double l = toNumber(prev.eval(ctx));
                    double r = toNumber(right.eval(ctx));
                    double v;
                    switch (t.text) {
                        case "*": v = l * r; break;
                        case "/": v = l / r; break;   // 除 0 → Infinity（JS 语义），见 jsNumber
                        // Java's remainder keeps the sign of the dividend, so "-7 % 3" gives -1.
                        default: v = l % r; break;
                    }
                    return jsNumber(v);
                };
            }
        }

        /**
         * Recursing here allows stacked prefixes such as "!!x"; there is no decrement operator, so
         * "--x" is two negations.
         */
        private Node parseUnary() {
            Token t = peek();
            if (t.type == TokenType.OP && (t.text.equals("!") || t.text.equals("-") || t.text.equals("+"))) {
                pos += 1;
                Node operand = parseUnary();
                switch (t.text) {
                    case "!": return ctx -> !truthy(operand.eval(ctx));
                    // Negation converts first, so "-'3'" gives -3.
                    case "-": return ctx -> jsNumber(-toNumber(operand.eval(ctx)));
                    // Unary plus only converts to a number: "+'0x10'" gives 16.
                    default: return ctx -> jsNumber(toNumber(operand.eval(ctx)));
                }
            }
            return parsePostfix();
        }

        /**
         * The loop lets suffixes chain in any order, as in "a.b[0](x)", each one wrapping the node
         * built so far.
         */
        private Node parsePostfix() {
            Node node = parsePrimary();
            while (true) {
                Token t = peek();
                if (t.type == TokenType.OP && t.text.equals(".")) {
                    pos += 1;
                    // Keywords are lexed as IDENT too, so "a.true" reads the key "true" from the
                    // map.
                    Token name = advance();
                    if (name.type == TokenType.IDENT) {
                        node = memberOf(node, name.text);
                    } else {
                        throw new SyntaxError("Expected property name after '.'");
                    }
                } else if (t.type == TokenType.OP && t.text.equals("[")) {
                    pos += 1;
                    Node key = parseExpression();
                    expectOp("]");
                    node = indexOf(node, key);
                } else if (t.type == TokenType.OP && t.text.equals("(")) {
                    // this._callFunction("name") becomes a node that yields the resolved function;
                    // a following "(...)" is then handled by the next pass as a normal call, e.g.
                    // this._callFunction("sum")(1, 2).
                    if (isCallFunctionLookup(node)) {
                        pos += 1;
                        Token name = advance();
                        if (name.type != TokenType.STRING) {
                            throw new SyntaxError("this._callFunction requires a string literal argument");
                        }
                        expectOp(")");
                        // Resolution is deferred to evaluation, so the cached tree works with
                        // whatever lookup each eval call supplies.
                        node = lookupNode(name.text);
                    } else {
                        node = callOf(node, parseArguments());
                    }
                } else {
                    return node;
                }
            }
        }

        /** this._callFunction 的左侧特判：成员节点且名为 _callFunction 且基是 this 单例。 */
        private static boolean isCallFunctionLookup(Node node) {
            // Matches only a MemberNode named _callFunction whose base is the exact THIS_NODE
            // instance.
            return node instanceof MemberNode && ((MemberNode) node).isThisCallFunction();
        }

        /**
         * "f()" gives an empty list; a trailing comma as in "f(1,)" makes parseExpression meet ')'
         * and raise a SyntaxError.
         */
        private List<Node> parseArguments() {
            expectOp("(");
            List<Node> args = new ArrayList<>();
            if (matchOp(")")) {
                return args;
            }
            do {
                args.add(parseExpression());
            } while (matchOp(","));
            expectOp(")");
            return args;
        }

        private Node parsePrimary() {
            Token t = peek();
            switch (t.type) {
                case NUMBER:
                    advance();
                    double v = t.number;
                    // jsNumber runs on each evaluation, so the literal 2.0 evaluates to the Long
                    // 2.
                    return ctx -> jsNumber(v);
                case STRING:
                    advance();
                    String s = t.text;
                    return ctx -> s;
                case IDENT:
                    advance();
                    switch (t.text) {
                        case "true": return ctx -> Boolean.TRUE;
                        case "false": return ctx -> Boolean.FALSE;
                        case "null":
                        case "undefined": return ctx -> null;
                        // Returning the singleton lets isThisCallFunction recognise it by
                        // identity; plain "this" evaluates to null, so "this.x" raises the
                        // undefined-read EvalError.
                        case "this": return THIS_NODE;
                        default: {
                            String name = t.text;
                            // The name is resolved on every evaluation, not at parse time, so the
                            // cached node follows each call's variables.
                            return ctx -> identifier(name, ctx);
                        }
                    }
                case OP:
                    if (t.text.equals("(")) {
                        pos += 1;
                        Node inner = parseExpression();
                        expectOp(")");
                        return inner;
                    }
                    throw new SyntaxError("Unexpected token '" + t.text + "'");
                // Only END reaches this case.
                default:
                    throw new SyntaxError("Unexpected end of expression");
            }
        }

        private static Node memberOf(Node base, String name) {
            return new MemberNode(base, name);
        }

        private static Node indexOf(Node base, Node key) {
            return ctx -> index(base.eval(ctx), key.eval(ctx));
        }

        private static Node callOf(Node callee, List<Node> args) {
            return ctx -> {
                // The callee is evaluated before the arguments, and the arguments are evaluated
                // left to right.
                Object fn = callee.eval(ctx);
                if (!(fn instanceof Fn)) {
                    throw new EvalError(String.valueOf(fn) + " is not a function");
                }
                Object[] argv = new Object[args.size()];
                for (int i = 0; i < args.size(); i++) {
                    argv[i] = args.get(i).eval(ctx);
                }
                return normalize(((Fn) fn).apply(argv));
            };
        }

        private static Node lookupNode(String name) {
            return ctx -> {
                Fn fn = ctx.lookup.lookup(name);
                if (fn == null) {
                    throw new EvalError("【FormulaParser】调用方法不存在 " + name);
                }
                return fn;
            };
        }

        /** 标识符求值：valiables 返回整个变量表；其次查变量 Map；允许时按名称解析函数；都找不到则抛错。 */
        private static Object identifier(String name, Ctx ctx) {
            // The name valiables is checked before the map, so a map key with that name is never
            // read by a bare identifier.
            if (name.equals("valiables")) {
                return ctx.variables;
            }
            // containsKey separates a key mapped to null, which returns null, from a missing key,
            // which falls through to the later checks.
            if (ctx.variables instanceof Map && ((Map<?, ?>) ctx.variables).containsKey(name)) {
                return ((Map<?, ?>) ctx.variables).get(name);
            }
            // With resolveFunctions off, a name absent from the variables throws even when lookup
            // knows it; the function is then reachable only through this._callFunction.
            if (ctx.resolveFunctions) {
                Fn fn = ctx.lookup.lookup(name);
                if (fn != null) {
                    return fn;
                }
            }
            throw new EvalError(name + " is not defined");
        }
    }

    /** 成员访问节点（含 this._callFunction 的识别），求值时读 Map 属性，其他目标 → null。 */
    private static final class MemberNode implements Node {
        private final Node base;
        private final String name;

        MemberNode(Node base, String name) {
            this.base = base;
            this.name = name;
        }

        boolean isThisCallFunction() {
            // Identity comparison with THIS_NODE, so only a literal this base qualifies.
            return "_callFunction".equals(name) && base == THIS_NODE;
        }

        @Override
        public Object eval(Ctx ctx) {
            Object target = base.eval(ctx);
            // A null base, from null, undefined or a missing map key, throws; in "a.b.c" with b
            // missing, reading c fails.
            if (target == null) {
                throw new EvalError("Cannot read properties of undefined (reading '" + name + "')");
            }
            if (target instanceof Map) {
                // A missing key yields null, so "a.missing" is null while "a.missing.x" throws.
                return ((Map<?, ?>) target).get(name);
            }
            // 非 Map 目标（标量、列表等）的属性读取一律为 null
            return null;
        }
    }

    /* ============================================================
     * 值语义（JS 数字/字符串/比较规则）
     * ============================================================ */

    /** 把结果收敛为 JS 数值语义：非有限数返回原 Double；绝对值不超过 1e15 的整数结果转 long 以便 toString 输出整数。 */
    public static Object jsNumber(double v) {
        // NaN and the infinities stay Double so primitiveString can print them as NaN or Infinity.
        if (Double.isNaN(v) || Double.isInfinite(v)) {
            return v;
        }
        // Whole values within 1e15 become Long: "6/2" gives 3, while "7/2" gives 3.5 and 1e16
        // stays the Double 1.0E16; -0.0 also passes the test and becomes 0.
        if (v == Math.rint(v) && Math.abs(v) <= 1e15) {
            return (long) v;
        }
        return v;
    }

    static Object normalize(Object v) {
        // Non-Double values, including Long, Integer and Float, are returned unchanged.
        return v instanceof Double ? jsNumber((Double) v) : v;
    }

    /** JS truthiness。 */
    static boolean truthy(Object v) {
        // null, false, 0, NaN and "" are falsy; any other object, including an empty Map or List,
        // is truthy.
        if (v == null) {
            return false;
        }
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            double d = ((Number) v).doubleValue();
            return d != 0 && !Double.isNaN(d);
        }
        if (v instanceof String) {
            return !((String) v).isEmpty();
        }
        return true;
    }

    /** JS Number() 转换。 */
    public static double toNumber(Object v) {
        // null converts to 0; strings are trimmed first, so " 12 " gives 12.0, "" gives 0, "abc"
        // gives NaN, and a 0x prefix is parsed as hex.
        if (v == null) {
            return 0;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? 1 : 0;
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            if (s.isEmpty()) {
                return 0;
            }
            try {
                return (s.startsWith("0x") || s.startsWith("0X"))
                    ? Long.parseLong(s.substring(2), 16)
                    : Double.parseDouble(s);
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }
        // Any other object, such as a Map or List, gives NaN.
        return Double.NaN;
    }

    /** JS 值的字符串化（原始值用）。 */
    public static String primitiveString(Object v) {
        // null prints as "null"; Numbers go through jsNumber, so 3.0 prints "3" and 0.5 prints
        // "0.5".
        if (v == null) {
            return "null";
        }
        if (v instanceof String) {
            return (String) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "true" : "false";
        }
        if (v instanceof Double) {
            double d = (Double) v;
            if (Double.isNaN(d)) {
                return "NaN";
            }
            if (Double.isInfinite(d)) {
                return d > 0 ? "Infinity" : "-Infinity";
            }
        }
        if (v instanceof Number) {
            return jsNumber(((Number) v).doubleValue()).toString();
        }
        return String.valueOf(v);
    }

    /**
     * null equals only null; booleans are turned into numbers first, so true == "1" becomes 1 ==
     * "1", which converts the string and is true.
     */
    static boolean looseEquals(Object l, Object r) {
        if (l == null || r == null) {
            return l == null && r == null;
        }
        if (l instanceof Boolean) {
            return looseEquals(toNumber(l), r);
        }
        if (r instanceof Boolean) {
            return looseEquals(l, toNumber(r));
        }
        if (l instanceof Number && r instanceof Number) {
            double a = ((Number) l).doubleValue();
            double b = ((Number) r).doubleValue();
            return a == b;
        }
        if (l instanceof String && r instanceof Number) {
            return toNumber(l) == ((Number) r).doubleValue();
        }
        if (l instanceof Number && r instanceof String) {
            return ((Number) l).doubleValue() == toNumber(r);
        }
        if (l instanceof String && r instanceof String) {
            return l.equals(r);
        }
        // Any remaining pairing, such as a Map against a String, compares the two string forms.
        return primitiveString(l).equals(primitiveString(r));
    }

    /**
     * Numbers compare by double value, so Long 3 === Double 3.0 is true; values of different kinds
     * are never equal.
     */
    static boolean strictEquals(Object l, Object r) {
        if (l == null || r == null) {
            return l == null && r == null;
        }
        if (l instanceof Number && r instanceof Number) {
            return ((Number) l).doubleValue() == ((Number) r).doubleValue();
        }
        if (l instanceof String && r instanceof String) {
            return l.equals(r);
        }
        if (l instanceof Boolean && r instanceof Boolean) {
            return l.equals(r);
        }
        return false;
    }

    /**
     * Two strings compare by UTF-16 code order, so "10" < "9" is true; all other pairs are
     * converted to numbers.
     */
    private static Object compare(Object l, Object r, String op) {
        if (l instanceof String && r instanceof String) {
            int c = ((String) l).compareTo((String) r);
            return relResult(c, op);
        }
        double a = toNumber(l);
        double b = toNumber(r);
        if (Double.isNaN(a) || Double.isNaN(b)) {
            // Any NaN operand makes all four operators false, so "'a' < 1" and "'a' >= 1" are both
            // false.
            return Boolean.FALSE;
        }
        int c = Double.compare(a, b);
        return relResult(c, op);
    }

    private static Boolean relResult(int c, String op) {
        switch (op) {
            case "<": return c < 0;
            case ">": return c > 0;
            case "<=": return c <= 0;
            // The default branch covers ">=", the only operator left.
            default: return c >= 0;
        }
    }

    /**
     * Maps are read with the key object as given; List and String indexes are truncated toward
     * zero, so a[1.9] reads a[1]; an out-of-range index or any other base type yields null.
     */
    private static Object index(Object base, Object key) {
        if (base == null) {
            throw new EvalError("Cannot read properties of undefined (reading '" + primitiveString(key) + "')");
        }
        if (base instanceof Map) {
            return ((Map<?, ?>) base).get(key);
        }
        if (base instanceof List) {
            int i = (int) toNumber(key);
            List<?> list = (List<?>) base;
            return (i >= 0 && i < list.size()) ? list.get(i) : null;
        }
        if (base instanceof String) {
            int i = (int) toNumber(key);
            String s = (String) base;
            return (i >= 0 && i < s.length()) ? String.valueOf(s.charAt(i)) : null;
        }
        return null;
    }
}
