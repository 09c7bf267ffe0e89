/*
 * Tests for report generation from templates, calling DealReport and FormulaReplacer directly with
 * empty parameter objects. One test checks that a template with no settings is returned as its own
 * strings. The other checks that a formula placed after a content reference in the same paragraph
 * is evaluated.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Report generation from a template: a template without settings comes back as it was given, and
 * the formulas of a paragraph are evaluated around its content reference.
 */
class DealReportTest {

    @Test
    void aTemplateWithoutAttrsComesBackAsItsOwnText() {
        String doc = "{\"type\":\"doc\",\"content\":[]}";
        String options = "{\"settingInfo\":{}}";

        JSONObject result = DealReport.handleFirstReport(doc, options, new JSONObject(), false);

        // The returned content and options are the same strings that were passed in, not
        // re-serialised JSON.
        assertEquals(doc, result.get("content"));
        assertEquals(options, result.get("options"));
    }

    @Test
    void aFormulaAfterAContentReferenceIsEvaluated() {
        // Paragraph children: 0 is the content reference, and 1 is a formula with the rule "1+2"
        // and no parameters.
        JSONObject doc = JSONObject.parseObject("{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"attrs\":{\"id\":\"p\"},"
                + "\"content\":[{\"type\":\"contentReference\",\"attrs\":{\"isContentReference\":true,\"referenceRules\":[]},"
                + "\"content\":[{\"type\":\"text\",\"text\":\"ref\"}]},"
                + "{\"type\":\"formula\",\"attrs\":{\"formulaSetting\":{\"rules\":{\"formulaStr\":\"1+2\",\"formulaParam\":[],"
                + "\"referMethods\":[]}}},\"content\":[{\"type\":\"text\",\"text\":\"fx\"}]}]}]}");

        JSONObject result = FormulaReplacer.dealFormula(doc, new JSONObject());

        JSONObject formula = result.getJSONArray("content").getJSONObject(0).getJSONArray("content").getJSONObject(1);
        // The formula node's text "fx" is replaced by its result, 1 + 2 = 3, written as text.
        assertEquals("3", formula.getJSONArray("content").getJSONObject(0).getString("text"));
    }
}
