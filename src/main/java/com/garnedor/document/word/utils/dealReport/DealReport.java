/*
 * Fills a document JSON tree with values from a data JSON and returns the filled tree, either as
 * an object or as serialized text. The handleFirstReport, handleFirstReportNew, executeDealReport
 * and handleFirstReportByCombineDoc entry points parse their inputs and hand the document back
 * unchanged when it has no attrs; otherwise they call handleDocReport and add firstOpenAfterImport
 * to the options. handleDocReport normalizes the data, sets the incremental-replace flag and the
 * dynamic seal, then calls handleReportData. handleReportData runs the replacement stages in a
 * fixed order: body paragraphs, tables and repeat areas, paragraph post-processing, headers and
 * footers, formulas, trailing page-break removal, and text filling. Each run's state lives in
 * public static fields, and both core methods are static synchronized, so only one run at a time
 * goes through them.
 */
package com.garnedor.document.word.utils.dealReport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 报告生成主流程：接收 (docJson, dataJson, options)，经 handleDocReport → handleReportData 处理，
 * 输出数据替换后的文档 JSON。依赖前端 $bus 事件总线或 HTTP 接口的入口在服务端不支持，仅记录 warn。
 *
 * <p>本类持有报告生成过程中的共享可变状态（静态字段）。
 */
public class DealReport {

    static final Logger LOGGER = LoggerFactory.getLogger(DealReport.class);

    /**
     * Data for the current run. handleReportData sets it to newData, or to an empty ordered object
     * when newData is null.
     */
    public static JSONObject jsonContent;
    /**
     * Set by handleDocReport only when the document's type is "doc". For any other type it keeps
     * the value left by the previous run.
     */
    public static boolean incrementalReplace;
    /**
     * Reset to an empty array at the start of every handleReportData call.
     */
    public static JSONArray dataSetPath;
    /**
     * Starts as a shallow copy of the processed document's top-level keys. It is then replaced by
     * the result of FormulaReplacer.dealFormula, and this is the value handleReportData returns.
     */
    public static JSONObject dataDocJson;
    public static JSONArray tableList;

    // ---- 报告生成过程中的共享状态 ----
    public static String curSectPr;
    /**
     * Section properties keyed by section id, read from the document's attrs.sectPrMap. After
     * handleReportData starts it is never null, because a missing map becomes an empty ordered
     * object.
     */
    public static JSONObject sectPrMap;
    /**
     * The page settings of the section named by curSectPr. getPageOption recomputes it each time
     * curSectPr changes.
     */
    public static JSONObject curPageOption;
    public static JSONArray elnTableIds;
    /**
     * A null devMode argument counts as false.
     */
    public static boolean isDevMode;
    /**
     * Reset to a new empty list on every handleReportData call.
     */
    public static List<String> partBindTableNames;
    public static boolean isGenerateReport;
    public static boolean isBindData;
    public static JSONObject docRules;
    /**
     * Options of the current run. handleDocReport stores a parsed and deepCloned copy and writes
     * the paging-seal fields into it. handleReportData then reassigns it from its own parameter,
     * and handleDocReport returns it under "options".
     */
    public static JSONObject detailOptions;
    public static JSONObject reOrderObj;
    public static JSONObject curParagraph;
    public static JSONObject curElnNodeMap;
    public static JSONObject curInsertTableMap;
    public static JSONArray curInsertTableStack;
    public static boolean currTableRuleHiddenClone;
    public static int currTableInnerHiddenNodeCount;
    public static String currTableReplaceType;
    public static JSONObject currentColumnVisibleRules;
    public static boolean isRepeatArea;
    public static int repeatTimes;
    public static JSONObject listMarkOption;

    // 表格单元格最小高度
    static final double TABLE_CELL_MIN_HEIGHT = 24.0;
    static final int IMAGE_RETURN_CELL = Integer.MIN_VALUE;

    /**
     * Converts elapsed nanoseconds to milliseconds with one decimal. Locale.ROOT keeps the decimal
     * point a dot whatever the default locale is. For example, 2,345,678 ns elapsed gives "2.3ms".
     */
    static String costMs(long startNano) {
        return String.format(Locale.ROOT, "%.1fms", (System.nanoTime() - startNano) / 1E06);
    }

    /**
     * 原前端通过 $bus 向编辑器拉取文档数据。服务端不支持，返回 null。
     */
    public static JSONObject getDocDataByDocId(String docId) {
        // This and the other $bus-based lookups below only log a warning and return null, so
        // callers must handle a null document or params.
        LOGGER.warn("[DealReport] getDocDataByDocId 依赖前端 $bus 事件总线，服务端不支持，返回 null");
        return null;
    }

    /**
     * 原前端通过 $bus 向编辑器拉取文档数据。服务端不支持，返回 null。
     */
    public static JSONObject getDocData() {
        LOGGER.warn("[DealReport] getDocData 依赖前端 $bus 事件总线，服务端不支持，返回 null");
        return null;
    }

    /**
     * 原前端通过 $bus 向编辑器拉取保存参数。服务端不支持，返回 null。
     */
    public static JSONObject getSaveParams() {
        LOGGER.warn("[DealReport] getSaveParams 依赖前端 $bus 事件总线，服务端不支持，返回 null");
        return null;
    }

    /**
     * 把数据源（字符串或对象）转换键名后解析为有序 JSONObject；入参为 null 时返回 null。
     */
    public static JSONObject dealDataForDataSource(Object data) {
        // Null input gives null. A String is first parsed with key order kept. An object is passed
        // to the key transform as it is.
        if (data == null) return null;
        // 字符串入参先解析为有序 JSON
        Object cloneData = data instanceof String
                ? ReportJsonUtils.parseOrdered((String) data)
                : data;

        // The transform may return either a String or an object. Both are turned into text and
        // parsed again, so the result is a fresh ordered JSONObject.
        Object transformData = WordNodesJsonProcessor.transformObjectKeys(cloneData);
        String needData = transformData instanceof String
                ? (String) transformData
                : JSON.toJSONString(transformData);
        return ReportJsonUtils.parseOrdered(needData);
    }

    /**
     * 报告生成统一入口：
     * <ol>
     *   <li>解析 doc 与 data</li>
     *   <li>记录 isDevMode / detailOptions</li>
     *   <li>{@link TableMergeUtils#handleSpanMerge} 处理数据中的合并信息</li>
     *   <li>处理增量替换标志与动态盖章，再调用 handleReportData 完成替换</li>
     * </ol>
     *
     * @return {@code {result: JSONObject | String, options: JSONObject}}：
     *         result 在 {@code isSerialize=true} 时为 JSONObject，否则为序列化后的 String。
     *         doc 或 data 为空时返回 null。
     */
    public static synchronized JSONObject handleDocReport(Object docObj, Object dataObj,
                                             Object detailOptionsObj, Boolean devMode,
                                             boolean fullReplace, boolean isSerialize) {
        // Start time for the total duration logged at the end.
        long totalNano = System.nanoTime();
        // Null doc or data returns null before any static field of this run is assigned.
        if (docObj == null) {
            LOGGER.warn("传递文档json为空");
            return null;
        }
        if (dataObj == null) {
            LOGGER.warn("传递数据为空");
            return null;
        }
        // A document that is neither a String nor a JSONObject fails here with a
        // ClassCastException.
        JSONObject doc = docObj instanceof String
                ? ReportJsonUtils.parseOrdered((String) docObj)
                : (JSONObject) docObj;

        isDevMode = devMode != null && devMode;

        long dataNano = System.nanoTime();
        JSONObject needData = dealDataForDataSource(dataObj);
        // Renames the keys 行数据 to rowData and 列数据 to colData. The lookahead requires a closing
        // quote and a colon after the word, so only key names change. For example, {"行数据":[1]}
        // becomes {"rowData":[1]}, while "a":"行数据" is untouched, because the word is followed by
        // `"` and then `,` or `}` rather than `":`. A key that merely ends in the word, such as
        // "x行数据", becomes "xrowData".
        String dataStr = JSON.toJSONString(needData)
                .replaceAll("行数据(?=\\s*\":)", "rowData")
                .replaceAll("列数据(?=\\s*\":)", "colData");
        JSONObject data = ReportJsonUtils.parseOrdered(dataStr);
        long spanNano = System.nanoTime();
        // The merged result newData is what handleReportData receives. The dynamic seal below is
        // looked up in data, the map from before the merge.
        JSONObject newData = TableMergeUtils.handleSpanMerge(data);
        // String options are parsed and object options are cast; either way the value then goes
        // through deepClone. The seal fields written later land on this stored object.
        detailOptions = ReportJsonUtils.deepClone(detailOptionsObj instanceof String
                ? ReportJsonUtils.parseOrdered((String) detailOptionsObj)
                : (JSONObject) detailOptionsObj);
        // 转换文档中的硬回车
        HeaderTextBoxTraverser.docRecursionHardBreak(doc);
        // The second duration is measured from spanNano, so it covers the span merge, the options
        // clone and the hard-break conversion together.
        LOGGER.info("[DealReport-Perf] 数据预处理(克隆/键转换/正则)耗时={}，数据大小={}字符；handleSpanMerge/配置克隆/硬回车转换耗时={}，devMode={}，fullReplace={}，isSerialize={}",
                costMs(dataNano), dataStr == null ? 0 : dataStr.length(), costMs(spanNano), isDevMode, fullReplace, isSerialize);

        // A document already marked incrementalReplace is processed incrementally unless
        // fullReplace is set. An unmarked document is fully replaced and then marked, so the next
        // run on the same tree can be incremental. For example, the first run with
        // fullReplace=false does a full replace, and a second run on the returned tree does an
        // incremental one.
        if ("doc".equals(doc.getString("type"))) {
            JSONObject attrs = ReportJsonUtils.attrsOf(doc);
            // 文档已标记增量替换时，按 fullReplace 决定本次是否增量；否则本次全量替换并打上标记
            if (attrs != null && Boolean.TRUE.equals(attrs.getBoolean("incrementalReplace"))) {
                if (fullReplace) {
                    incrementalReplace = false; // 全替换
                } else {
                    incrementalReplace = true;  // 增量更新
                }
            } else {
                incrementalReplace = false;
                if (attrs != null) {
                    attrs.put("incrementalReplace", true);
                }
            }
        }

        // 动态盖章处理
        JSONObject pagingSeal = detailOptions == null
                ? null
                : (detailOptions.getJSONObject("settingInfo") == null
                ? null
                : detailOptions.getJSONObject("settingInfo").getJSONObject("pagingSeal"));
        // For a dynamic seal, the value under fieldName in the data becomes imgSrc. A String is
        // used as it is, and a JSONObject contributes its "src". For example, fieldName "seal"
        // with data {"seal":{"src":"a.png"}} gives imgSrc "a.png". A missing or falsy value gives
        // "".
        if (pagingSeal != null && Boolean.TRUE.equals(pagingSeal.getBoolean("isDynamic"))) {
            Object imgData = data == null ? null : data.get(pagingSeal.getString("fieldName"));
            Object imgSrc = imgData instanceof String ? imgData
                    : (imgData instanceof JSONObject ? ((JSONObject) imgData).get("src") : null);
            detailOptions.getJSONObject("settingInfo").getJSONObject("pagingSeal")
                    .put("imgSrc", ReportJsonUtils.isTruthy(imgSrc) ? imgSrc : "");
            detailOptions.getJSONObject("settingInfo").getJSONObject("pagingSeal")
                    .put("dynamicGenerate", true);
        }

        long reportNano = System.nanoTime();
        // detailOptions here is the static field, which now holds the cloned options with the seal
        // fields added.
        Object result = handleReportData(doc, newData, detailOptions, isSerialize);
        LOGGER.info("[DealReport-Perf] handleReportData 耗时={}，handleDocReport 总耗时={}",
                costMs(reportNano), costMs(totalNano));

        // The result is a String unless isSerialize is true, in which case it is the JSONObject
        // itself.
        JSONObject res = new JSONObject();
        res.put("result", result);
        res.put("options", detailOptions);
        return res;
    }

    /**
     * 默认 isSerialize=false：result 为序列化后的字符串。
     */
    public static JSONObject handleDocReport(Object doc, Object data, Object detailOptions,
                                             Boolean devMode, boolean fullReplace) {
        // Uses isSerialize=false, so "result" is serialized text. The handleFirstReport variants
        // rely on this to return string content.
        return handleDocReport(doc, data, detailOptions, devMode, fullReplace, false);
    }

    /**
     * 首次生成报告入口：把模板（doc + options）与数据 (data) 走完报告生成主流程，
     * 然后把 firstOpenAfterImport 标志写入 options，返回 {content, options}。
     * 文档没有 attrs 时原样返回序列化后的 doc 与 options。
     */
    public static JSONObject handleFirstReport(Object docObj, Object optionsObj,
                                               Object dataObj, Boolean devMode,
                                               boolean fullReplace) {
        long totalNano = System.nanoTime();
        // A size of -1 means that argument was not given as a String.
        LOGGER.info("[DealReport-Perf] handleFirstReport 开始: fullReplace={}，docSize={}字符，optionsSize={}字符，dataSize={}字符",
                fullReplace, docObj instanceof String ? ((String) docObj).length() : -1, optionsObj instanceof String ? ((String) optionsObj).length() : -1, dataObj instanceof String ? ((String) dataObj).length() : -1);
        // A null document returns null without a warning, unlike a null options argument.
        if (docObj == null) {
            return null;
        }
        if (optionsObj == null) {
            LOGGER.warn("传递模板配置信息为空");
            return null;
        }
        JSONObject doc = docObj instanceof String
                ? ReportJsonUtils.parseOrdered((String) docObj)
                : (JSONObject) docObj;

        // Pass-through case. Text is returned as it was given; an object is serialized.
        if (doc == null || doc.getJSONObject("attrs") == null) {
            // 不处理：直接返回原 content + options
            JSONObject res = new JSONObject();
            // Pass-through: data is never read, and nothing is processed or marked.
            res.put("content", docObj instanceof String ? docObj : JSON.toJSONString(docObj));
            res.put("options", optionsObj instanceof String ? optionsObj : JSON.toJSONString(optionsObj));
            return res;
        }

        // A non-String options value must already be a JSONObject, or the cast fails.
        JSONObject options = optionsObj instanceof String
                ? ReportJsonUtils.parseOrdered((String) optionsObj)
                : (JSONObject) optionsObj;

        JSONObject reportRes = handleDocReport(doc, dataObj, options, devMode, fullReplace);
        if (reportRes == null) return null;

        // The options from handleDocReport are cloned and firstOpenAfterImport is set to true. If
        // the clone is null, a new ordered object is used, so the output options hold at least
        // {"firstOpenAfterImport":true}.
        JSONObject newOption = reportRes.getJSONObject("options") instanceof JSONObject
                ? reportRes.getJSONObject("options")
                : ReportJsonUtils.parseOrdered(
                JSON.toJSONString(reportRes.get("options")));
        JSONObject resOptions = ReportJsonUtils.deepClone(newOption);
        if (resOptions == null) resOptions = new JSONObject(true);
        resOptions.put("firstOpenAfterImport", true);

        JSONObject res = new JSONObject();
        // Content is the serialized document, because the five-argument handleDocReport overload
        // is used.
        res.put("content", reportRes.get("result"));
        res.put("options", JSON.toJSONString(resOptions));
        LOGGER.info("[DealReport-Perf] handleFirstReport 总耗时={}", costMs(totalNano));
        return res;
    }

    /**
     * Runs with devMode=false.
     */
    public static JSONObject handleFirstReport(Object doc, Object options, Object data, boolean fullReplace) {
        return handleFirstReport(doc, options, data, false, fullReplace);
    }

    /**
     * 执行模板设置的逻辑规则：以非开发模式调用 handleFirstReport。
     */
    public static JSONObject executeDealReport(Object doc, Object options, Object data, boolean fullReplace) {
        // Behaves exactly like the four-argument handleFirstReport.
        return handleFirstReport(doc, options, data, false, fullReplace);
    }

    /**
     * 合并文档入口：含子文档区时先用 inputParams 更新子文档区入参，
     * 生成报告后再对子文档区做二次替换，返回 {content, options, inputParams}。
     */
    public static JSONObject handleFirstReportByCombineDoc(JSONObject doc,
                                                           JSONObject options, Object data,
                                                           Boolean devMode,
                                                           JSONObject inputParams,
                                                           boolean fullReplace) {
        long totalNano = System.nanoTime();
        if (doc == null) return null;
        if (options == null) {
            LOGGER.warn("传递模板配置信息为空");
            return null;
        }
        // Pass-through for a document without attrs. Both parts are serialized, and inputParams is
        // left out of the result.
        if (doc.getJSONObject("attrs") == null) {
            // 不处理：直接返回原 content + options
            JSONObject res = new JSONObject();
            res.put("content", JSON.toJSONString(doc));
            res.put("options", JSON.toJSONString(options));
            return res;
        }

        // A null inputParams becomes an empty object, so the result always carries an inputParams
        // entry.
        if (inputParams == null) inputParams = new JSONObject();

        // Checked before the report runs. The input parameters are written into the sub-document
        // areas only when such an area exists and the parameters are not empty.
        boolean isHasSubDocumentArea = SubDocumentAreaUtils.hasSubDocumentAreaNode(doc);
        if (isHasSubDocumentArea && !inputParams.isEmpty()) {
            SubDocumentAreaUtils.updataSubDocumentAreaInputParams(doc, inputParams);
        }

        JSONObject reportRes = handleDocReport(doc, data, options, devMode, fullReplace);
        if (reportRes == null) return null;

        Object result = reportRes.get("result");
        // The result here is serialized text. Without a sub-document area, the cloned text becomes
        // the content as it is. With one, it is parsed and the second replacement runs, so content
        // then has whatever type subDocumentAreaDataReplace returns.
        Object basicResult = ReportJsonUtils.deepClone(result);

        if (isHasSubDocumentArea) {
            long subNano = System.nanoTime();
            JSONObject parsed = basicResult instanceof JSONObject
                    ? (JSONObject) basicResult
                    : ReportJsonUtils.parseOrNull(String.valueOf(basicResult));
            basicResult = SubDocumentAreaUtils.subDocumentAreaDataReplace(parsed);
            LOGGER.info("[DealReport-Perf] 子文档区二次替换(subDocumentAreaDataReplace)耗时={}",
                    costMs(subNano));
        }

        // Same options handling as handleFirstReport, except that non-object options are parsed
        // with parseOrNull.
        JSONObject newOption = reportRes.get("options") instanceof JSONObject
                ? (JSONObject) reportRes.get("options")
                : ReportJsonUtils.parseOrNull(
                JSON.toJSONString(reportRes.get("options")));
        JSONObject resOptions = ReportJsonUtils.deepClone(newOption);
        if (resOptions == null) resOptions = new JSONObject(true);
        resOptions.put("firstOpenAfterImport", true);

        JSONObject res = new JSONObject();
        res.put("content", basicResult);
        res.put("options", JSON.toJSONString(resOptions));
        // Returns the inputParams object that was passed in, or the empty object created above.
        res.put("inputParams", inputParams);
        LOGGER.info("[DealReport-Perf] handleFirstReportByCombineDoc 总耗时={}", costMs(totalNano));
        return res;
    }

    /**
     * 与 handleFirstReport 相同的流程；文档没有 attrs 时 content 原样返回 docObj（不序列化）。
     */
    public static JSONObject handleFirstReportNew(Object docObj, Object optionsObj,
                                                  Object dataObj, Boolean devMode,
                                                  boolean fullReplace) {
        long totalNano = System.nanoTime();
        if (docObj == null) return null;
        if (optionsObj == null) {
            LOGGER.warn("传递模板配置信息为空");
            return null;
        }
        JSONObject doc = docObj instanceof String
                ? ReportJsonUtils.parseOrdered((String) docObj)
                : (JSONObject) docObj;
        // Unlike handleFirstReport, the pass-through content is docObj exactly as given, either a
        // String or the caller's object.
        if (doc == null || doc.getJSONObject("attrs") == null) {
            JSONObject res = new JSONObject();
            res.put("content", docObj);
            res.put("options", optionsObj instanceof String ? optionsObj : JSON.toJSONString(optionsObj));
            return res;
        }

        JSONObject options = optionsObj instanceof String
                ? ReportJsonUtils.parseOrdered((String) optionsObj)
                : (JSONObject) optionsObj;

        // The content comes back as serialized text, through the five-argument handleDocReport
        // overload.
        JSONObject reportRes = handleDocReport(doc, dataObj, options, devMode, fullReplace);
        if (reportRes == null) return null;

        JSONObject newOption = reportRes.get("options") instanceof JSONObject
                ? (JSONObject) reportRes.get("options")
                : ReportJsonUtils.parseOrNull(
                JSON.toJSONString(reportRes.get("options")));
        JSONObject resOptions = ReportJsonUtils.deepClone(newOption);
        if (resOptions == null) resOptions = new JSONObject(true);
        resOptions.put("firstOpenAfterImport", true);

        JSONObject res = new JSONObject();
        res.put("content", reportRes.get("result"));
        res.put("options", JSON.toJSONString(resOptions));
        LOGGER.info("[DealReport-Perf] handleFirstReportNew 总耗时={}", costMs(totalNano));
        return res;
    }

    /**
     * 未接入文档查询接口，恒返回 null。
     */
    public static JSONObject getDataByDocId(String docId) {
        // Always returns null, so getDataByDocId never supplies data.
        LOGGER.warn("[DealReport] getDataByDocId 未接入 queryDocument 接口，返回 null");
        return null;
    }

    /**
     * 整合生成报告依赖前端 HTTP 接口链路，服务端暂不支持，仅记录 warn。
     */
    public static void intergrateGenerateReport(String docId, JSONObject inputParam,
                                                boolean fullReplace, boolean isDevMode) {
        // A null or empty id and a valid id both end in a warning and no work. Only the message
        // differs.
        if (docId == null || docId.isEmpty()) {
            LOGGER.warn("传递文档id为空");
            return;
        }
        LOGGER.warn("[DealReport] intergrateGenerateReport 依赖前端 HTTP 接口链路，服务端暂不支持");
    }

    /**
     * 根据 curSectPr 查 sectPrMap 取 pageOption（兜底 getDefaultPageSize）
     */
    static JSONObject getPageOption() {
        // Returns the default page size when sectPrMap or curSectPr is null, when the section
        // entry is missing, or when the entry has no pageOption.
        JSONObject sectPropsArr = sectPrMap == null || curSectPr == null
                ? null
                : sectPrMap.getJSONObject(curSectPr);
        JSONObject sectPropsObj = sectPropsArr == null
                ? null : sectPropsArr.getJSONObject("pageOption");
        return sectPropsObj != null ? sectPropsObj : WordEditorSupport.getDefaultPageSize();
    }

    /**
     * 正文替换主流程：依次处理段落、表格/重复区、段落级后置处理、页眉页脚、公式，
     * 最后按 isSerialize 返回 JSONObject（true）或序列化后的字符串（false）。
     */
    public static synchronized Object handleReportData(JSONObject doc, JSONObject newData, JSONObject detailOptions,
                                          boolean isSerialize) {
        // A document without attrs, or without attrs.sectPrMap, gets an empty ordered map. The
        // header/footer stage then has a non-null map to iterate.
        sectPrMap = ReportJsonUtils.attrsOf(doc) == null
                ? new JSONObject(true)
                : ReportJsonUtils.attrsOf(doc).getJSONObject("sectPrMap");
        if (sectPrMap == null) sectPrMap = new JSONObject(true);
        curSectPr = ReportJsonUtils.attrsOf(doc) == null
                ? null
                : ReportJsonUtils.attrsOf(doc).getString("sectPr");
        // sectPrMap and curSectPr must both be set before this call. Otherwise the lookup falls
        // back to the default page size.
        curPageOption = getPageOption();

        long startTime = System.nanoTime();
        if (newData != null) {
            jsonContent = newData;
        } else {
            LOGGER.warn("[DealReport] handleReportData newData 为空且服务端无 localStorage，使用空数据");
            jsonContent = new JSONObject(true);
        }
        // Resets the per-run fields so values left by an earlier run do not carry over.
        partBindTableNames = new ArrayList<>();
        DealReport.detailOptions = detailOptions;
        // Missing options, or options without docRules, give an empty rules object.
        docRules = detailOptions == null
                ? new JSONObject(true)
                : detailOptions.getJSONObject("docRules");
        if (docRules == null) docRules = new JSONObject(true);
        dataSetPath = new JSONArray();
        isGenerateReport = true;
        isBindData = false;
        curElnNodeMap = new JSONObject(true);

        // An old-style section structure is only logged. Processing continues anyway.
        JSONArray docContent = doc.getJSONArray("content");
        if (docContent != null && !docContent.isEmpty() && docContent.get(0) instanceof JSONObject) {
            // content[0] 是旧版 section 结构时提示错误
            JSONObject firstNode = docContent.getJSONObject(0);
            if ("section".equals(firstNode.getString("type"))) {
                LOGGER.error("当前文档为旧版结构，请升级文档结构后重试");
            }
        }

        // 1. 段落/标题/正文
        long stageNano = System.nanoTime();
        // Stage 1 walks the whole document tree for paragraph-level replacement.
        ReportNodeProcessors.reportRecursionContent(doc);
        LOGGER.info("[DealReport-Perf] reportRecursionContent(段落/主数据替换)耗时={}",
                costMs(stageNano));

        // 重新取文档级 sectPr 的页面配置
        curSectPr = ReportJsonUtils.attrsOf(doc) == null
                ? null
                : ReportJsonUtils.attrsOf(doc).getString("sectPr");
        // The section id is read again from the document attrs, so stage 2 starts from the
        // document-level page settings rather than whatever curSectPr holds after stage 1.
        curPageOption = getPageOption();

        stageNano = System.nanoTime();
        // 2. 表格/重复区/合并区域整遍历替换
        ReportNodeTraverser.dealReportMainContent(docContent);
        // Marks the start of stage 3, whose duration is logged after reportProcessContent.
        long mainContentNano = System.nanoTime();
        LOGGER.info("[DealReport-Perf] dealReportMainContent(表格/重复区/合并区域节点遍历替换)耗时={}",
                costMs(stageNano));

        // 3. 段落级后置处理（eln 插入/换行拆分/文本框遍历）
        ReportNodeProcessors.reportProcessContent(doc);
        LOGGER.info("[DealReport-Perf] reportProcessContent(段落级后置处理:eln插入/换行拆分/文本框)耗时={}",
                costMs(mainContentNano));

        // 4. 页眉页脚
        stageNano = System.nanoTime();
        // The header/footer variants processed for each section, in this order.
        List<String> hfVariants = Arrays.asList("common", "even", "first", "odd");
        // curSectPr and the page option are switched to each section before its header and footer
        // content is processed. This switch happens even for entries that are then skipped.
        for (Map.Entry<String, Object> sectEntry : sectPrMap.entrySet()) {
            curSectPr = sectEntry.getKey();
            curPageOption = getPageOption();
            if (!(sectEntry.getValue() instanceof JSONObject)) continue;
            JSONObject sectPr = (JSONObject) sectEntry.getValue();
            for (String hfKey : new String[]{"headerContent", "footerContent"}) {
                Object hfContentObj = sectPr.get(hfKey);
                if (!(hfContentObj instanceof JSONObject)) continue;
                JSONObject hfContent = (JSONObject) hfContentObj;
                for (String variant : hfVariants) {
                    Object variantNodeObj = hfContent.get(variant);
                    if (!(variantNodeObj instanceof JSONObject)) continue;
                    JSONObject variantNode = (JSONObject) variantNodeObj;
                    JSONArray variantContent = variantNode.getJSONArray("content");
                    if (variantContent == null || variantContent.isEmpty()) continue;
                    // Only the variant's content array is wrapped, so reportRecursionContent sees
                    // a minimal document holding just that content.
                    JSONObject wrapper = new JSONObject(true);
                    wrapper.put("content", variantContent);
                    JSONArray result = ReportNodeProcessors.reportRecursionContent(wrapper);
                    // A null or empty result leaves the variant's original content in place.
                    if (result == null || result.isEmpty()) continue;
                    // pageBlock 内再跑一遍
                    for (int i = 0; i < result.size(); i++) {
                        Object item = result.get(i);
                        if (item instanceof JSONObject
                                && "pageBlock".equals(((JSONObject) item).getString("type"))) {
                            ReportNodeTraverser.dealReportMainContent(
                                    ((JSONObject) item).getJSONArray("content"));
                        }
                    }
                    // The processed content replaces the variant's content in the section map.
                    variantNode.put("content", result);
                }
            }
        }
        LOGGER.info("[DealReport-Perf] 页眉页脚替换耗时={}", costMs(stageNano));

        // A shallow copy: the top-level keys point to the same nested objects as doc.
        dataDocJson = new JSONObject(true);
        dataDocJson.putAll(doc);

        // 主数据替换流程整体耗时：段落级 + 表格级 + 页眉页脚 + dataDocJson 拷贝
        LOGGER.info("[DealReport-Perf] 数据替换主流程(段落+表格+页眉页脚)总耗时={}", costMs(startTime));

        // 5. 公式处理
        stageNano = System.nanoTime();
        // dealFormula may return null, which is why the next steps check dataDocJson first.
        dataDocJson = FormulaReplacer.dealFormula(dataDocJson, newData);
        LOGGER.info("[DealReport-Perf] dealFormula(公式计算)耗时={}", costMs(stageNano));

        // 6. 最后一页末尾为重复区时，移除重复区结尾的分页符
        if (dataDocJson != null && dataDocJson.getJSONArray("content") != null) {
            JSONArray topContent = dataDocJson.getJSONArray("content");
            for (int i = 0; i < topContent.size(); i++) {
                if (i != topContent.size() - 1) continue;
                // 最后一页
                JSONObject lastPageContent = topContent.getJSONObject(i);
                JSONArray lastPageArr = lastPageContent == null
                        ? null : lastPageContent.getJSONArray("content");
                if (lastPageArr == null || lastPageArr.isEmpty()) continue;
                JSONObject lastNode = lastPageArr.getJSONObject(lastPageArr.size() - 1);
                if (lastNode == null
                        || !"repeatarea".equals(lastNode.getString("type"))) continue;
                JSONArray repeatContent = lastNode.getJSONArray("content");
                if (repeatContent == null || repeatContent.isEmpty()) continue;
                JSONObject repeatAreaLastNode = repeatContent.getJSONObject(repeatContent.size() - 1);
                if (repeatAreaLastNode != null
                        && "pageBreak".equals(repeatAreaLastNode.getString("type"))) {
                    repeatContent.remove(repeatContent.size() - 1);
                }
            }
        }

        // 7. 补齐缺失文本的 text 节点
        stageNano = System.nanoTime();
        // Fills in text nodes that have no text, as the last change made to the tree.
        ReportNodeProcessors.fillMissingTextNodeText(dataDocJson);
        LOGGER.info("[DealReport-Perf] fillMissingTextNodeText 耗时={}", costMs(stageNano));

        // true returns the tree itself; false returns its JSON text.
        if (isSerialize) {
            return dataDocJson;
        } else {
            stageNano = System.nanoTime();
            String serialized = JSON.toJSONString(dataDocJson);
            LOGGER.info("[DealReport-Perf] 结果序列化耗时={}，序列化后大小={}字符", costMs(stageNano), serialized.length());
            return serialized;
        }
    }

    /**
     * Returns the shared elnTableIds field. This class never assigns it.
     */
    static JSONArray getElnTableIds() {
        return elnTableIds;
    }
}
