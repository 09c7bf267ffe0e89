/*
 * Converts an inline MathML element to LaTeX and wraps the result in an image node whose type
 * attribute is latex. The conversion walks the tree bottom-up. Each element's children are
 * converted first, empty results are dropped, and the element's tag then picks a template that
 * combines them. A line break from mspace or a table row separator puts a TeX "\\" in the result,
 * and mathmlToTex then wraps the whole output in an align* environment.
 */
package com.garnedor.document.word.utils.dealReport.richTxt;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.word.utils.dealReport.WordEditorSupport;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * 内嵌 MathML → LaTeX，输出为 type=latex 的 image 节点。
 */
final class HtmlMathConverter {

    private HtmlMathConverter() {}

    /** MathML 转 LaTeX 后作为 latex 类型 image 节点输出。 */
    static JSONObject processMath(Element mathElement) {
        String tex = mathmlToTex(mathElement);
        JSONObject attrs = new JSONObject(true);
        attrs.put("active", false);
        attrs.put("id", WordEditorSupport.getUUid());
        attrs.put("latex", tex);
        attrs.put("pngBaeStr", "");
        attrs.put("src", "");
        attrs.put("transform", null);
        attrs.put("type", "latex");
        JSONObject node = new JSONObject(true);
        node.put("type", "image");
        node.put("attrs", attrs);
        return node;
    }

    /** 递归 MathML → TeX，多行时用 align*。 */
    static String mathmlToTex(Element element) {
        String result = walk(element);
        // Any mtable joins its rows with "\\", so every table also gets wrapped in align*.
        if (result.contains("\\\\")) {
            return "\\begin{align*}" + result + "\\end{align*}";
        }
        return result;
    }

    /** 单个节点转 TeX。 */
    private static String walk(Node node) {
        if (node instanceof TextNode) {
            // Text is trimmed, so whitespace around tokens inside mi, mn or mo disappears.
            return ((TextNode) node).getWholeText().trim();
        }
        if (!(node instanceof Element)) {
            return "";
        }
        Element element = (Element) node;
        List<String> children = new ArrayList<String>();
        for (Node child : element.childNodes()) {
            String childResult = walk(child);
            // Because empty results are skipped, childAt indexes count only non-empty children. An
            // mfrac whose first child yields nothing puts its second child in the numerator and
            // leaves the denominator empty.
            if (!childResult.isEmpty()) {
                children.add(childResult);
            }
        }
        // Upper-casing makes tag matching ignore case; unknown tags such as mstyle fall to the
        // default and join their children with spaces.
        switch (element.tagName().toUpperCase()) {
            case "MATH":
            case "MI":
            case "MN":
            case "MO":
            case "MTEXT":
                return join("", children);
            case "MFRAC":
                return "\\frac{" + childAt(children, 0) + "}{" + childAt(children, 1) + "}";
            case "MROW":
                return "{" + join(" ", children) + "}";
            case "MSQRT":
                return "\\sqrt{" + join(" ", children) + "}";
            case "MROOT":
                // MathML puts the base first and the index second, so mroot of x and 3 becomes
                // \sqrt[3]{x}.
                return "\\sqrt[" + childAt(children, 1) + "]{" + childAt(children, 0) + "}";
            case "MSUP":
                return childAt(children, 0) + "^{" + childAt(children, 1) + "}";
            case "MSUB":
                return childAt(children, 0) + "_{" + childAt(children, 1) + "}";
            case "MSUBSUP":
                return childAt(children, 0) + "_{" + childAt(children, 1) + "}^{" + childAt(children, 2) + "}";
            case "MTABLE":
                return "\\begin{matrix}" + join("\\\\", children) + "\\end{matrix}";
            case "MTR":
                return join("&", children);
            case "MTD":
                return join(" ", children);
            case "MSPACE":
                return "newline".equals(element.attr("linebreak")) ? "\\\\" : join("", children);
            default:
                return join(" ", children);
        }
    }

    /** 用分隔符拼接子节点结果。 */
    private static String join(String separator, List<String> children) {
        return String.join(separator, children);
    }

    private static String childAt(List<String> children, int index) {
        // A missing child yields "", so a template whose child is missing still produces balanced
        // braces such as \frac{a}{}.
        return children.size() > index ? children.get(index) : "";
    }
}
