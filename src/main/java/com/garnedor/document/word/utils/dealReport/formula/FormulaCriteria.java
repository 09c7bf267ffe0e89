/*
 * Parses a cell criteria string such as ">=10" into a token list and tests items against it. parse
 * splits the text into alternating runs of comparison characters and other characters.
 * analyzeTokens keeps a valid comparison only when it is the first run, glues every other run into
 * one literal, and puts "==" in front when no comparison leads. compute then applies that operator
 * with the item on the left and the literal on the right. Parsing and evaluation are separate, so
 * one parsed list can be applied to many items.
 */
package com.garnedor.document.word.utils.dealReport.formula;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 单元格条件语法解析器与判定。
 *
 * <p>比较符识别：仅当比较符位于条件首位时才作为运算参数启用，此后整串作为匹配值（含比较符）。</p>
 *
 * <p>toLiteral 规则：纯数字串转为数值，其余保留原字符串。
 */
final class FormulaCriteria {

    private FormulaCriteria() {}

    /** 合法比较符。 */
    private static final List<String> VALID_SYMBOLS =
            Arrays.asList(">", ">=", "<", "<=", "==", "!=");

    /** 语法单元：type 为 'operator' 或 'literal'。 */
    static final class Token {
        final Object value;
        final String type;

        private Token(Object value, String type) {
            this.value = value;
            this.type = type;
        }
    }

    private static Token createToken(Object value, String type) {
        return new Token(value, type);
    }

    /**
     * 归纳语法单元：仅首位合法比较符为运算参数。
     */
    private static List<Token> analyzeTokens(List<String> tokens) {
        // All runs after the leading operator are concatenated here, comparison characters
        // included.
        String literalValue = "";
        List<Token> analyzedTokens = new ArrayList<>();

        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            // 仅首个合法比较符允许作为运算参数；其余（含已进入匹配值后的比较符）一律作为匹配值
            if (i == 0 && VALID_SYMBOLS.contains(token)) {
                // Only the first run can become the operator: in "a>b" the ">" stays inside the
                // literal "a>b", and a first run such as "=>" is not in VALID_SYMBOLS, so it also
                // becomes literal text.
                analyzedTokens.add(createToken(token, "operator"));
            } else {
                // 该字符串为条件比较的值
                literalValue += token;
            }
        }
        // An empty literal adds no token, so ">" alone yields only an operator and compute
        // compares against null.
        if (!literalValue.isEmpty()) {
            analyzedTokens.add(createToken(toLiteral(literalValue), "literal"));
        }
        // 无比较符时默认按相等比较
        if (!analyzedTokens.isEmpty() && !"operator".equals(analyzedTokens.get(0).type)) {
            // "abc" becomes [==, "abc"]. An empty expression yields an empty list, which compute
            // also treats as equality with null.
            analyzedTokens.add(0, createToken("==", "operator"));
        }
        return analyzedTokens;
    }

    /** 字面量解析：纯数字转为 Integer / Double，其余返回原字符串。 */
    private static Object toLiteral(String value) {
        // Only unsigned digits with an optional fraction match: "007" gives Integer 7, "1.50"
        // gives Double 1.5, while "-3" and " 10" stay strings.
        if (value.matches("\\d+(\\.\\d+)?")) {
            if (value.indexOf('.') == -1) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    // 超出 int 范围时按 Double 处理
                }
            }
            // Reached for decimals and for whole numbers too large for int, such as "3000000000".
            return Double.parseDouble(value);
        }
        return value;
    }

    /** 语法解析：按比较符规则分割并产出语法单元。 */
    static List<Token> parse(String expression) {
        int length = expression.length();
        List<String> tokens = new ArrayList<>();
        StringBuilder processedValue = new StringBuilder();
        StringBuilder processedSymbol = new StringBuilder();

        // For ">=10", the first two characters build the symbol ">=", which is flushed when '1'
        // arrives; "10" is then added after the loop.
        for (int cursorIndex = 0; cursorIndex < length; cursorIndex++) {
            char c = expression.charAt(cursorIndex);
            switch (c) {
                case '>':
                case '<':
                case '=':
                case '!':
                    // 进入比较符状态（不区分运算参数的位置），归纳分割时再筛选
                    processedSymbol.append(c);
                    // Entering a symbol run closes the pending value run, so runs alternate and
                    // adjacent runs are never of the same kind.
                    if (processedValue.length() > 0) {
                        tokens.add(processedValue.toString());
                        processedValue.setLength(0);
                    }
                    break;
                default:
                    if (processedSymbol.length() > 0) {
                        tokens.add(processedSymbol.toString());
                        processedSymbol.setLength(0);
                    }
                    processedValue.append(c);
                    break;
            }
        }

        // 处理完输入表达式之后队列缓存中剩余的内容
        if (processedValue.length() > 0) {
            tokens.add(processedValue.toString());
        }
        if (processedSymbol.length() > 0) {
            tokens.add(processedSymbol.toString());
        }

        return analyzeTokens(tokens);
    }

    /**
     * 语法运算：返回条件表达式是否成立。
     *
     * @param item             目标元素
     * @param tokenizedCriteria token 序列
     */
    static boolean compute(Object item, List<Token> tokenizedCriteria) {
        // The item is always the left operand; the first literal token, if any, becomes the right
        // operand.
        List<Object> values = new ArrayList<>();
        values.add(item);
        String operator = null;

        // 筛选出运算参数和匹配值
        for (Token token : tokenizedCriteria) {
            if ("operator".equals(token.type)) {
                operator = String.valueOf(token.value);
            } else {
                values.add(token.value);
            }
        }

        // 无比较符：按相等处理
        if (operator == null) {
            operator = "==";
        }
        Object left = values.get(0);
        // With no literal token, the right operand is null.
        Object right = values.size() > 1 ? values.get(1) : null;

        switch (operator) {
            case ">":
                return relCompare(left, right, ">");
            case ">=":
                return relCompare(left, right, ">=");
            case "<":
                return relCompare(left, right, "<");
            case "<=":
                return relCompare(left, right, "<=");
            case "==":
                // Equality and inequality use FormulaExpression.looseEquals rather than Java
                // equals.
                return FormulaExpression.looseEquals(left, right);
            case "!=":
                return !FormulaExpression.looseEquals(left, right);
            default:
                return false;
        }
    }

    /** 大小比较：双字符串按字典序，否则按数值（任一侧无法转为数值时恒 false）。 */
    private static boolean relCompare(Object l, Object r, String op) {
        // Two strings compare lexicographically, so "10" is below "9". A pure-digit literal is
        // already numeric, though, so a string item compared with it goes through the numeric
        // path.
        if (l instanceof String && r instanceof String) {
            int c = ((String) l).compareTo((String) r);
            return relResult(c, op);
        }
        double a = FormulaExpression.toNumber(l);
        double b = FormulaExpression.toNumber(r);
        // When either side does not convert to a number, every relational operator yields false,
        // including "<=" and ">=".
        if (Double.isNaN(a) || Double.isNaN(b)) {
            return false;
        }
        return relResult(Double.compare(a, b), op);
    }

    private static boolean relResult(int c, String op) {
        switch (op) {
            case "<":
                return c < 0;
            case ">":
                return c > 0;
            case "<=":
                return c <= 0;
            case ">=":
            // Callers pass only the four relational symbols, so this default is reached only for
            // ">=".
            default:
                return c >= 0;
        }
    }
}
