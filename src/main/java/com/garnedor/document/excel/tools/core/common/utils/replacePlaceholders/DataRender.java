package com.garnedor.document.excel.tools.core.common.utils.replacePlaceholders;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.excel.tools.core.common.utils.ZipUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * All methods are static and keep no state of their own; everything passes through their
 * arguments, apart from the render version, which is stored statically on DataBinderContext.
 */
public class DataRender {

    /**
     * 渲染获取报告
     */
    public static void lsRenderData(DataBinderContext opt) {
        // Entry point for one sheet. It fills opt's nd and computedRes through renderData, remaps
        // every row-keyed page and authority setting of nd to new row numbers, and then splices in
        // the rendered components. The template must still be in opt while renderData runs,
        // because analysisRows and fillRowsData read template rows from opt.getSheet(); it is
        // cleared only afterwards.
        JSONObject sheet = opt.getSheet();
        // A missing or empty dense grid is rebuilt from the sparse celldata list, so every later
        // step can index rows as data[r][c].
        if (sheet.get("data") == null || sheet.getJSONArray("data").size() == 0) {
            sheet.put("data", LsUtil.transCellDataToData(sheet.getJSONArray("celldata")));
        }
        // celldata is nulled on the template before the copy below is made, so nd starts from the
        // dense grid only.
        if (sheet.get("celldata") != null) {
            sheet.put("celldata", null);
        }
        // nd is a deep copy made by a JSON round trip. renderData can therefore replace nd.data
        // and edit nd.config while the rows in sheet stay as the untouched source for repeats and
        // copies.
        JSONObject nd = JSONObject.parseObject(sheet.toJSONString());
        opt.setNd(nd);
        renderData(opt);
        ComputedRes computedRes = opt.getComputedRes();
        // computedRes is also stored on nd, so anything that later reads nd as JSON sees the row
        // maps, images and repeat blocks of this render.
        nd.put("computedRes", computedRes);
        opt.setSheet(null);

        JSONObject config = nd.getJSONObject("pageConfig");
        JSONObject headerFooter = new JSONObject();
        // This block runs only for version 2. headerFooter is rebuilt from the start and end rows
        // that renderData parsed, with each row moved to its new number. A start of -1 means there
        // is no header or footer and adds no keys. For example, a header marked at template rows 0
        // and 2 stays at 0 and 2 when nothing above it grows.
        if (config != null && DataBinderContext.getVersion() == 2) {
            if (computedRes.getPageHeaderStartRow() > -1) {
                headerFooter.put(String.valueOf(LsUtil.getNrn(opt, computedRes.getPageHeaderStartRow())), "页眉");
                headerFooter.put(String.valueOf(LsUtil.getNrn(opt, computedRes.getPageHeaderEndRow())), "正文");
            }
            if (computedRes.getPageFooterStartRow() > -1) {
                headerFooter.put(String.valueOf(LsUtil.getNrn(opt, computedRes.getPageFooterStartRow())), "页脚");
                headerFooter.put(String.valueOf(LsUtil.getNrn(opt, computedRes.getPageFooterEndRow())), "结束");
            }
            // The rebuilt object replaces the old one even when both ranges are absent, which
            // leaves an empty headerFooter.
            config.put("headerFooter", headerFooter);

            // 配置新的分页位置信息
            if (config.get("pageBreak") != null) {
                // Each page break is a template row index. It is replaced by the row that template
                // row now occupies, and the order of the breaks is kept.
                JSONArray pb = new JSONArray();
                for (int i = 0; i < config.getJSONArray("pageBreak").size(); i++) {
                    int l = config.getJSONArray("pageBreak").getIntValue(i);
                    pb.add(LsUtil.getNrn(opt, l));
                }
                config.put("pageBreak", pb);
            }

            // 目录行号做变更
            if (config.get("catalog") != null) {
                // Catalog keys are template row numbers stored as strings; Integer.parseInt throws
                // on any key that is not an integer. Only the keys move; the values are kept as
                // they are.
                JSONObject cat = new JSONObject();
                for (String k : config.getJSONObject("catalog").keySet()) {
                    int nk = Integer.parseInt(k);
                    cat.put(String.valueOf(LsUtil.getNrn(opt, nk)), config.getJSONObject("catalog").get(k));
                }
                config.put("catalog", cat);
            }
            // 表头行号做变更
            if (config.get("tableHeader") != null) {
                // Table header markers are remapped the same way as catalog keys: each key moves
                // to the new row of its template row.
                JSONObject th = new JSONObject();
                for (String k : config.getJSONObject("tableHeader").keySet()) {
                    int nk = Integer.parseInt(k);
                    th.put(String.valueOf(LsUtil.getNrn(opt, nk)), config.getJSONObject("tableHeader").get(k));
                }
                config.put("tableHeader", th);
            }
        }

        // Editable-range rows are remapped for every version, not only version 2. Both ends go
        // through getNrn separately, so each range is moved but not widened to cover copies of a
        // repeat block.
        if (nd.get("config") != null && nd.getJSONObject("config").get("authority") != null && nd.getJSONObject("config").getJSONObject("authority").get("allowRangeList") != null) {
            for (int i = 0; i < nd.getJSONObject("config").getJSONObject("authority").getJSONArray("allowRangeList").size(); i++) {
                JSONObject au = nd.getJSONObject("config").getJSONObject("authority").getJSONArray("allowRangeList").getJSONObject(i);
                for (int j = 0; j < au.getJSONArray("range").size(); j++) {
                    JSONObject auRangei = au.getJSONArray("range").getJSONObject(j);
                    JSONArray nrow = new JSONArray();
                    nrow.add(LsUtil.getNrn(opt, auRangei.getJSONArray("row").getIntValue(0)));
                    nrow.add(LsUtil.getNrn(opt, auRangei.getJSONArray("row").getIntValue(1)));
                    auRangei.put("row", nrow);
                }
            }
        }

        // Components are merged last, after the remaps above. The entries they add are already in
        // main-sheet rows and so are not remapped a second time.
        mergeComponents(opt);
    }

    public static void renderData(DataBinderContext opt) {
        // Renders opt.getSheet() into opt.getNd(). It chooses the placeholder delimiters and the
        // header and footer rows, classifies and fills the rows, and then builds nrn (template row
        // to new row) and rp (new row to template row), which every later remapping reads through
        // LsUtil.getNrn. It is also called directly for each component with a child context.
        JSONObject nd = opt.getNd();
        JSONObject pageConfig = nd.getJSONObject("pageConfig");
        ComputedRes computedRes = new ComputedRes();
        // Version 1 defaults: placeholders look like ${path}, and the start token is 2 characters
        // long. The substring calls use this length to cut the path out of a cell value.
        computedRes.setPhVarStart("${");
        computedRes.setPhVarEnd("}");
        computedRes.setPhVarStartLen(2);
        computedRes.setPageHeaderStartRow(-1);
        computedRes.setPageHeaderEndRow(0);
        computedRes.setPageFooterStartRow(-1);
        computedRes.setPageFooterEndRow(0);

        // A missing pageConfig, a missing version and a version of 0 all become 2, so version 1 is
        // used only when pageConfig states it explicitly.
        int version = 0;
        if (pageConfig != null) {
            version = pageConfig.getIntValue("version");
        }
        if (version == 0) {
            version = 2;
        }
        computedRes.setVersion(version); // 1, 2
        // The version is also stored statically on DataBinderContext. lsRenderData and
        // fillComponentsRow read it later, and each nested renderData call for a component
        // overwrites it.
        DataBinderContext.setVersion(version);
        if (version == 2) {
            // Version 2 placeholders are [path], with a one-character start token.
            computedRes.setPhVarStart("[");
            computedRes.setPhVarEnd("]");
            computedRes.setPhVarStartLen(1);
            computedRes.setPageHeaderStartRow(-1);
            computedRes.setPageHeaderEndRow(0);
            computedRes.setPageFooterStartRow(-1);
            computedRes.setPageFooterEndRow(0);
        }

        if (pageConfig != null && version == 2) {
            // headerFooter maps a row number string to one of four marker labels. If a label
            // appears more than once, the last key read wins, and a key that is not an integer
            // makes Integer.parseInt throw.
            JSONObject headerFooter = pageConfig.getJSONObject("headerFooter");
            if (headerFooter != null) {
                for (String k : headerFooter.keySet()) {
                    if (headerFooter.getString(k).equals("页眉")) {
                        computedRes.setPageHeaderStartRow(Integer.parseInt(k)); // 页眉开始的行号
                    }
                    else if (headerFooter.getString(k).equals("正文")) {
                        computedRes.setPageHeaderEndRow(Integer.parseInt(k)); // 页眉结束的行号(正文开始的行号)
                    }
                    else if (headerFooter.getString(k).equals("页脚")) {
                        computedRes.setPageFooterStartRow(Integer.parseInt(k)); // 页脚开始的行号
                    }
                    else if (headerFooter.getString(k).equals("结束")) {
                        computedRes.setPageFooterEndRow(Integer.parseInt(k)); // 页脚结束的行号
                    }
                }
            }
            // 页眉结束为0则无页眉
            if (computedRes.getPageHeaderEndRow() == 0) {
                computedRes.setPageHeaderStartRow(-1);
            }
            // 页脚结束为0则无页脚
            if (computedRes.getPageFooterEndRow() == 0) {
                computedRes.setPageFooterStartRow(-1);
            }
        }

        // nd.data is emptied here. fillRowsData appends output rows in template order, so a row's
        // position in this array is its new row number.
        nd.put("data", new JSONArray());
        computedRes.setRp(new JSONArray());
        computedRes.setRds(new JSONArray());
        computedRes.setNrs(new JSONArray());
        computedRes.setImgs(new JSONArray());
        computedRes.setRcSpan(new JSONArray());
        computedRes.setTrs(new JSONArray());
        computedRes.setComs(new JSONArray());
        computedRes.setRtr(new JSONArray()); // 富文本行
        // computedRes must be attached before analysisRows runs, because anaDataRowType reads the
        // delimiters and the header and footer rows from it.
        opt.setComputedRes(computedRes);

        // analysisRows adds one descriptor per template row to rds, plus a trailing empty one.
        // fillRowsData then walks the template again by index into rds, so the two calls must run
        // in this order.
        analysisRows(opt);
        fillRowsData(opt);
        // Without repeat blocks no row moved: template row i keeps number i, and rp[i] points back
        // to i. The loop also covers the trailing empty descriptor, so the row just past the
        // template has a mapping too. fastjson's JSONArray.set pads with nulls when the index is
        // past the end, which is how rp grows here.
        if (computedRes.getNrs().size() == 0) {
            for (int i = 0; i < computedRes.getRds().size(); i++) {
                computedRes.getRds().getJSONObject(i).put("nrn", i);
                JSONObject rpObj = new JSONObject();
                rpObj.put("rIdx", i);
                computedRes.getRp().set(i, rpObj);
            }
            // On this branch processNRAffection is skipped, so borders, heights, merges, formulas
            // and verifications keep their template rows. Only the recorded spans, the conditional
            // formats and the rich-text styling are applied.
            if (computedRes.getRcSpan().size() > 0) {
                addMergeInfo(opt);
            }
            processConditionFormat(opt);
            processStyle_RichText(opt);
        }
        else {
            // Each nrs entry describes a repeat block: sr is the first template row after the
            // block, bs the block height, bc the number of extra copies, and cnt the rows those
            // copies add (bc * bs). Entries are handled in the order they were appended, which is
            // template order. addedRowCount counts the rows inserted above the current point.
            int addedRowCount = 0;
            for (int i = 0; i < computedRes.getNrs().size(); i++) {
                JSONObject nr = computedRes.getNrs().getJSONObject(i);
                // osr is where this entry's stretch of unshifted template rows begins: row 0 for
                // the first entry, otherwise the previous entry's sr. Each template row is
                // therefore mapped exactly once.
                int osr = 0;
                if (i > 0) {
                    osr = computedRes.getNrs().getJSONObject(i - 1).getIntValue("sr");
                }
                // Template rows from osr up to sr, which include the block's first rendition and
                // the rows before it, move down by the rows that earlier entries inserted.
                for (int j = osr; j < nr.getIntValue("sr"); j++) {
                    computedRes.getRds().getJSONObject(j).put("nrn", j + addedRowCount);
                    JSONObject nrp = new JSONObject();
                    nrp.put("rIdx", j);
                    computedRes.getRp().set(j + addedRowCount, nrp);
                }
                // nsr is the output row of the first copy, the row right after the block's first
                // rendition.
                nr.put("nsr", nr.getIntValue("sr") + addedRowCount);
                // Copies are laid out block after block, so copy l, row k lands at nsr + k + l *
                // bs and points back to template row sr - bs + k, flagged isNew. Example: a 2-row
                // list at template rows 3 and 4 with 3 items gives sr 5, bs 2, bc 2 and cnt 4; nsr
                // is 5, and rp 5..8 point to 3, 4, 3, 4.
                for (int k = 0; k < nr.getIntValue("bs"); k++) {
                    for (int l = 0; l < nr.getIntValue("bc"); l++) {
                        JSONObject nrp = new JSONObject();
                        nrp.put("rIdx", nr.getIntValue("sr") - nr.getIntValue("bs") + k);
                        nrp.put("isNew", true);
                        computedRes.getRp().set(nr.getIntValue("nsr") + k + l * nr.getIntValue("bs"), nrp);
                    }
                }
                addedRowCount += nr.getIntValue("cnt");
                // After the last entry, every remaining template row, including the trailing empty
                // descriptor, moves down by the total inserted. In the example above, template row
                // 5 becomes row 9.
                if (i == computedRes.getNrs().size() - 1) {
                    for (int j = nr.getIntValue("sr"); j < computedRes.getRds().size(); j++) {
                        computedRes.getRds().getJSONObject(j).put("nrn", j + addedRowCount);
                        JSONObject nrp = new JSONObject();
                        nrp.put("rIdx", j);
                        computedRes.getRp().set(j + addedRowCount, nrp);
                    }
                }
            }
            // With repeat blocks present, every row-bound setting is moved and copied by
            // processNRAffection instead of by the short branch above.
            processNRAffection(opt);
        }
    }

    public static void analysisRows(DataBinderContext opt) {
        // Builds rds, one descriptor per template row, and groups the list rows. Consecutive list
        // rows on the same ns form one block, and the first descriptor of the block carries its
        // full er. Nested lists are tracked on tRowStack: a list whose ns starts with an enclosing
        // list's ns becomes a child in that list's tr, and finished trees that have children are
        // moved to computedRes trs.
        JSONObject od = opt.getSheet();
        JSONObject model = opt.getModel();
        ComputedRes computedRes = opt.getComputedRes();
        JSONArray odData, r1, rds, tRowStack;
        int rIdx, ptrIdx;
        rds = computedRes.getRds();
        tRowStack = new JSONArray(); // 表格行stack
        JSONObject preListRow = null; // 上一个list的行对象
        JSONObject ttr, rd;
        odData = od.getJSONArray("data");
        rd = null;
        for (rIdx = 0; rIdx < odData.size(); rIdx++) {
            // Rows inside a delete range are marked text without their cells being looked at.
            // fillRowsData then copies them unchanged, and no placeholder in them is resolved.
            if (opt.getDelParamsList() != null && opt.getDelParamsList().size() > 0 && getRowIdxInDelParams(rIdx, opt.getDelParamsList())) {
                rd = new JSONObject();
                rd.put("type", "text");
                rd.put("nrn", 0);
            } else {
                r1 = odData.getJSONArray(rIdx);
                rd = anaDataRowType(opt, rIdx, r1, model);
            }
            rds.add(rd);
            if (rd.getString("type").equals("list")) {
                // er is exclusive. A list row whose cells merge 2 rows down covers rows sr and sr
                // + 1.
                rd.put("sr", rIdx); // 开始行
                rd.put("er", rd.getIntValue("sr") + rd.getIntValue("rs")); // 结束行

                // A list row that directly continues the open block with the same ns stretches
                // that block's er. fillRowsData then renders the whole block from its first row
                // and skips the rest. Example: rows 3 and 4 on ns orders give row 3 sr 3 and er 5.
                if (preListRow != null && preListRow.getString("ns").equals(rd.getString("ns"))) {
                    preListRow.put("er", rd.getIntValue("er"));
                } else {
                    preListRow = rd;
                }

                if (tRowStack.size() == 0) { // 第一次进入表格
                    tRowStack.add(rd);
                } else {
                    // When the ns changes, the stack is searched from the top down for the nearest
                    // entry whose ns is a different string that starts this row's ns; that entry
                    // is taken as the enclosing list. ptrIdx ends at -1 if there is none. The test
                    // is a plain string prefix check.
                    JSONObject ltr = tRowStack.getJSONObject(tRowStack.size() - 1);
                    if (!ltr.getString("ns").equals(rd.getString("ns"))) { // 不是上一个的循环列表
                        for (ptrIdx = tRowStack.size() - 1; ptrIdx > -1; ptrIdx--) {
                            ttr = tRowStack.getJSONObject(ptrIdx);
                            if (!ttr.getString("ns").equals(rd.getString("ns")) && rd.getString("ns").startsWith(ttr.getString("ns"))) { // 子表格
                                break;
                            }
                        }
                        // ============= 压栈处理 ===============
                        if (ptrIdx < tRowStack.size() - 1) {
                            if (ptrIdx == -1 && tRowStack.size() > 1) { // 栈中有两个以上，这里实际上只能push一个
                                computedRes.getTrs().add(tRowStack.getJSONObject(0));
                            }
                            for (int i = tRowStack.size() - 1; i > ptrIdx; i--) { // 出栈到ptrIdx以上
                                tRowStack.remove(i);
                            }
                        }
                        // The new row is attached as a child of whatever now sits on top and is
                        // then pushed. With an empty stack it simply starts a new root.
                        if (tRowStack.size() > 0) {
                            ttr = tRowStack.getJSONObject(tRowStack.size() - 1);
                            if (ttr.get("tr") == null) {
                                ttr.put("tr", new JSONArray());
                            }
                            ttr.getJSONArray("tr").add(rd); // 父级把本级加到子级里
                        }
                        tRowStack.add(rd);
                    }
                }
            }
            else {
                // A non-list row ends the open block once it lies past the block's first row and
                // that row's merged span. A later row with the same ns then starts a new block
                // instead of extending this one.
                if (preListRow != null) {
                    if (preListRow.getIntValue("sr") + preListRow.getIntValue("rs") - 1 < rIdx) {
                        preListRow = null;
                    }
                }
            }
        }
        // A trailing empty descriptor is added for a non-empty sheet. rds is then one longer than
        // the template, and the row just past the end also gets an nrn.
        if (rds.size() > 0) {
            JSONObject o = new JSONObject();
            o.put("type", "empty");
            o.put("nrn", 0);
            rds.add(o);
        }
        // A tree still on the stack at the end is saved to trs in the same way as one closed
        // inside the loop.
        if (tRowStack.size() > 1) { // 栈中有两个以上，这里实际上只能push一个
            computedRes.getTrs().add(tRowStack.getJSONObject(0));
        }
    }

    public static JSONObject anaDataRowType(DataBinderContext opt, int rIdx, JSONArray r1, JSONObject model) {
        ComputedRes computedRes = opt.getComputedRes();
        // Classifies one template row. The result is empty when no cell is present; header or
        // footer for a row with text inside those ranges; item when the first resolved placeholder
        // is not a list; list when a placeholder path crosses an array with more than one element;
        // a dynamicColumn, components or richtext descriptor when the value is one of those
        // special objects; and text otherwise.
        int n = 0;
        if (r1 != null) {
            for (int i = 0; i < r1.size(); i++) {
                if (r1.get(i) != null) {
                    n++;
                }
            }
        }
        if (n == 0) {
            // 空行就是空白的行
            JSONObject res = new JSONObject();
            res.put("type", "empty");
            res.put("nrn", 0);
            return res;
        }
        // 有列表用列表
        JSONObject rd = new JSONObject();
        rd.put("type", "text"); // 表达式类型（列表list、单项：item、文本text）
        rd.put("nrn", 0);

        // rs becomes the largest merge row span among the cells scanned. Only list rows keep it,
        // as the height of their block.
        int rs = 1; // 当前行合并的行数
        for(int cIdx = 0; cIdx < r1.size(); cIdx++) {
            JSONObject c = r1.getJSONObject(cIdx);
            if (c == null) {
                continue;
            }
            if (c.get("mc") != null && c.getJSONObject("mc").get("rs") != null) {
                int cMcRs = c.getJSONObject("mc").getIntValue("rs");
                if (rs < cMcRs) {
                    rs = cMcRs;
                }
            }

            // Cells with no value or with a number are not examined further, so a row of numbers
            // inside the header range is not classified as header.
            Object cvo = LsUtil.getFirstValueFromCell(c);

            // 空的或数字，跳过
            if (cvo == null) {
                continue;
            }
            if (cvo instanceof Number) {
                continue;
            }
            String cv = cvo.toString();

            // A row with at least one textual cell inside [start, end) of the header range is a
            // header, and the footer check below works the same way. This check comes before any
            // placeholder is parsed, so placeholders in such rows are later filled with the header
            // and footer ignore words.
            if (computedRes.getPageHeaderStartRow() > -1 && (computedRes.getPageHeaderEndRow() == 0 || rIdx >= computedRes.getPageHeaderStartRow() && rIdx < computedRes.getPageHeaderEndRow())) {
                JSONObject res = new JSONObject();
                res.put("type", "header");
                res.put("nrn", 0);
                return res;
            }
            if (computedRes.getPageFooterStartRow() > -1 && (computedRes.getPageFooterEndRow() == 0 || rIdx >= computedRes.getPageFooterStartRow() && rIdx < computedRes.getPageFooterEndRow())) {
                JSONObject res = new JSONObject();
                res.put("type", "footer");
                res.put("nrn", 0);
                return res;
            }

            // Only the first complete placeholder of each cell is used for classification.
            int sp = cv.indexOf(computedRes.getPhVarStart()); // 开始
            if (sp > -1) {
                int ep = cv.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                if (ep > -1) {
                    if (rd.getString("type").equals("text")) {
                        rd.put("type", "item"); // 没有list时，单项
                    }
                    String exp = cv.substring(sp + computedRes.getPhVarStartLen(), ep);

                    // The path is followed one segment at a time through the model, and ns
                    // collects every segment that was found. An array with more than one element
                    // switches to its first element and marks the row as a list over the path so
                    // far. An array of zero or one element, or a scalar, is added to ns but not
                    // stepped into, so later segments are looked up on the same object. Example:
                    // [orders.name], with orders holding two objects, gives list with ns orders.
                    Object phModel = model;
                    String[] exs = exp.split("\\.");
                    String ns = "";
                    for (int i = 0; i < exs.length; i++) {
                        try {
                            if (phModel instanceof JSONObject) {
                                Object tempPhModel = ((JSONObject) phModel).get(exs[i]);
                                if (tempPhModel == null) {
                                    break;
                                }

                                if (!ns.equals("")) {
                                    ns += ".";
                                }
                                ns += exs[i];

                                if (tempPhModel instanceof JSONArray && ((JSONObject) phModel).getJSONArray(exs[i]).size() > 1) {
                                    phModel = ((JSONObject) phModel).getJSONArray(exs[i]).get(0);
                                    rd.put("type", "list");
                                    rd.put("sr", 0); // 开始行
                                    rd.put("er", 0); // 结束行
                                    rd.put("nrn", 0);
                                    // ns is written again for each list cell of the row, so the
                                    // last list placeholder's path decides the row's ns.
                                    rd.put("ns", ns); // 循环表达式
                                } else if (tempPhModel instanceof JSONObject) {
                                    phModel = ((JSONObject) phModel).get(exs[i]);
                                }
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                            break; // 获取不到数据就退出
                        }
                    }
                    // An item row stops the scan here, so a row whose first placeholder cell is an
                    // item is classified item even if a later cell names a list. Before stopping,
                    // the resolved object is checked for dynamic columns, a component list or rich
                    // text, and the row is replaced by the matching descriptor, carrying this row
                    // and column.
                    if (rd.getString("type").equals("item")) {
                        // 如果是动态列,做个标记
                        if (phModel != null && phModel instanceof JSONObject) {
                            if (((JSONObject) phModel).get("columns") != null && ((JSONObject) phModel).get("data") != null && ((JSONObject) phModel).getJSONArray("columns").size() > 0 && ((JSONObject) phModel).getJSONArray("data").size() > 0) {
                                rd = getNewDynamicColumnTemplateRow();
                                rd.put("sr", rIdx);
                                rd.put("colIdx", cIdx);
                            }
                            else if (((JSONObject) phModel).getBooleanValue("isComponent") && ((JSONObject) phModel).get("coms") != null && ((JSONObject) phModel).getJSONArray("coms").size() > 0) {
                                rd = getNewComponentsTemplateRow();
                                rd.put("sr", rIdx);
                                rd.put("colIdx", cIdx);
                            }
                            else if (((JSONObject) phModel).getBooleanValue("isRichText") && ((JSONObject) phModel).get("contentRows") != null && ((JSONObject) phModel).getJSONArray("contentRows").size() > 0) {
                                rd = getNewRichTextTemplateRow();
                                rd.put("sr", rIdx);
                                rd.put("colIdx", cIdx);
                            }
                        }
                        break;
                    } else if (rd.getString("type").equals("list")) {
                        // For list rows, every placeholder cell after the row became a list is
                        // recorded with its path and column, in column order. These entries drive
                        // the horizontal segments computed below.
                        if (rd.get("vars") == null) {
                            rd.put("vars", new JSONArray());
                        }
                        JSONObject listObj = new JSONObject();
                        listObj.put("exp", exp);
                        listObj.put("cIdx", cIdx);
                        rd.getJSONArray("vars").add(listObj);
                    }

                }
            }
        }
        // For a list row with several placeholders, ss splits the columns into horizontal repeats:
        // a new segment starts at every placeholder whose path equals the first one's. Example:
        // name@0, age@1, name@3, age@4 give segments 0-1 and 3-4, so two items render side by side
        // in each block. If the first path never repeats, ss stays empty and the whole row is one
        // repeat.
        if (rd.getString("type").equals("list")) {
            rd.put("rs", rs);
            if (rd.getJSONArray("vars") != null && rd.getJSONArray("vars").size() > 1) {
                JSONArray vars = rd.getJSONArray("vars");
                JSONObject v1 = vars.getJSONObject(0);
                rd.put("ss", new JSONArray());
                int sc = v1.getIntValue("cIdx");
                for (int i = 1; i < vars.size(); i++) {
                    if (vars.getJSONObject(i).getString("exp").equals(v1.getString("exp"))) {
                        int ec = vars.getJSONObject(i - 1).getIntValue("cIdx");
                        JSONObject o4 = new JSONObject();
                        o4.put("sc", sc);
                        o4.put("ec", ec);
                        rd.getJSONArray("ss").add(o4);
                        sc = vars.getJSONObject(i).getIntValue("cIdx");
                    }
                }
                if (sc != v1.getIntValue("cIdx")) {
                    JSONObject o4 = new JSONObject();
                    o4.put("sc", sc);
                    o4.put("ec", vars.getJSONObject(vars.size() - 1).getIntValue("cIdx"));
                    rd.getJSONArray("ss").add(o4);
                }
            }
        }

        return rd;
    }

    /**
     * Descriptor for a dynamic-column header. fillDynamicColumn later sets model to the
     * placeholder path and consumes both this row and the template row below it.
     */
    public static JSONObject getNewDynamicColumnTemplateRow() {
        JSONObject obj = new JSONObject();
        obj.put("type", "dynamicColumn"); // 动态列（头尾）
        obj.put("model", "");
        obj.put("sr", 0); // 开始行
        obj.put("er", 0); // 结束行
        obj.put("nrn", 0);
        obj.put("colIdx", 0);
        return obj;
    }

    /**
     * Descriptor for a row that is replaced by rendered components. fillComponentsRow fills in
     * model and appends the inserted rows.
     */
    public static JSONObject getNewComponentsTemplateRow() {
        JSONObject obj = new JSONObject();
        obj.put("type", "components"); // 组件
        obj.put("model", "");
        obj.put("sr", 0); // 开始行
        obj.put("nrn", 0);
        obj.put("colIdx", 0);
        return obj;
    }

    /**
     * Descriptor for a rich-text row. fillRichTextRow writes one output row per content row.
     */
    public static JSONObject getNewRichTextTemplateRow() {
        JSONObject obj = new JSONObject();
        obj.put("type", "richtext"); // 富文本
        obj.put("model", "");
        obj.put("sr", 0); // 开始行
        obj.put("nrn", 0);
        obj.put("colIdx", 0);
        return obj;
    }

    public static void fillRowsData(DataBinderContext opt) {
        JSONObject od = opt.getSheet();
        JSONObject model = opt.getModel();
        JSONObject nd = opt.getNd();
        JSONObject rd;
        int rIdx;
        JSONArray ndData = nd.getJSONArray("data");
        JSONArray r1, nr1;
        ComputedRes computedRes = opt.getComputedRes();
        JSONArray rds = computedRes.getRds();
        rd = null;

        // Walks the template rows in order and appends their output to nd.data. The number of rows
        // each case appends must match what renderData assumes when it turns nrs into nrn and rp.
        // The trailing empty descriptor in rds is never reached, because the loop stops at the
        // template's row count.
        for (rIdx = 0; rIdx < od.getJSONArray("data").size(); rIdx++) {
            r1 = od.getJSONArray("data").getJSONArray(rIdx);
            rd = rds.getJSONObject(rIdx);

            switch(rd.getString("type")) {
                case "item":
                    // Each filled row is a deep copy, so the template row stays intact for repeat
                    // blocks and components that copy it again.
                    nr1 = JSONArray.parseArray(r1.toJSONString());
                    FillItemRowOption o1 = new FillItemRowOption();
                    o1.setR1(nr1);
                    o1.setModel(model);
                    o1.setrIdx(rIdx);
                    o1.setOpt(opt);
                    // Placeholders whose whole path is one of these words stay in the cell as
                    // written. Header and footer rows keep a different pair.
                    String[] ignoreWords1 = {"cpw", "pcw"};
                    o1.setIgnoreWords(ignoreWords1);
                    fillItemRow(o1);
                    ndData.add(nr1);
                    break;
                case "header":
                case "footer":
                    nr1 = JSONArray.parseArray(r1.toJSONString());
                    FillItemRowOption o2 = new FillItemRowOption();
                    o2.setR1(nr1);
                    o2.setModel(model);
                    o2.setrIdx(rIdx);
                    o2.setOpt(opt);
                    String[] ignoreWords2 = {"cp", "pc"};
                    o2.setIgnoreWords(ignoreWords2);
                    fillItemRow(o2);
                    ndData.add(nr1);
                    break;
                // fillListRow renders the whole block, so the rows it covered are skipped: er - sr
                // - 1 here, plus the loop's own increment. Example: sr 3 and er 5 move rIdx from 3
                // to 5.
                case "list":
                    fillListRow(opt, rIdx);
                    rIdx += rd.getIntValue("er") - rd.getIntValue("sr") - 1;
                    break;
                // A dynamic column uses this row as the header and the next template row as the
                // data row, so the data row is skipped here.
                case "dynamicColumn":
                    fillDynamicColumn(opt, rd);
                    rIdx++;
                    break;
                case "components":
                    // Components expand only when opt has no main context. Inside a component
                    // render they are filled as one plain row with no ignore words.
                    if (opt.getMainOpt() == null) {
                        fillComponentsRow(opt, rd);
                    }
                    else { // 当组件作为分量被填充时，直接填充成单行
                        nr1 = JSONArray.parseArray(r1.toJSONString());
                        FillItemRowOption o3 = new FillItemRowOption();
                        o3.setR1(nr1);
                        o3.setModel(model);
                        o3.setrIdx(rIdx);
                        o3.setOpt(opt);
                        fillItemRow(o3);
                        ndData.add(nr1);
                    }
                    break;
                case "richtext":
                    fillRichTextRow(opt, rd);
                    break;
                // Text, empty and deleted rows are copied as they are. A null row is appended as
                // null, so positions still line up with template indices.
                default:
                    if (r1 == null) {
                        ndData.add(r1);
                    } else {
                        JSONArray nr100 = JSONArray.parseArray(r1.toJSONString());
                        ndData.add(nr100);
                    }
            }
        }
    }

    public static void fillItemRow(FillItemRowOption o) {
        // Replaces placeholders in place in cells sc..ec of row r1. Outside lists a path is looked
        // up from the model root; inside lists the ns prefix and its dot are dropped and the rest
        // is looked up on one item. Images go into imgs and spans into rcSpan, both tagged with
        // rIdx and rowOffset so later steps can find the output row.
        JSONArray r1 = o.getR1();
        JSONObject model = o.getModel();
        boolean inList = o.isInList();
        String[] ignoreWords = o.getIgnoreWords();
        int rIdx = o.getrIdx();
        int rowOffset = o.getRowOffset();
        DataBinderContext opt = o.getOpt();
        ComputedRes computedRes = opt.getComputedRes();
        JSONObject c;
        int cIdx;
        int sc = o.getSc();
        int ec = o.getEc();
        boolean keepExp = o.isKeepExp();
        if (!keepExp && opt != null && opt.isKeepExp()) {
            keepExp = true;
        }

        // An ec of 0 stands for the last cell of the row.
        if (ec == 0) {
            ec = r1.size() - 1;
        }
        for (cIdx = sc; cIdx <= ec; cIdx++) {
            c = r1.getJSONObject(cIdx);
            if (c == null) {
                continue;
            }
            // First pass, over the raw v. If any placeholder resolves to text containing \r\n and
            // the cell is not html-formatted, the cell becomes an inline-string cell whose single
            // segment is the old v, and v is cleared. This happens before the substitution pass
            // below reads the cell's values.
            if (c.get("v") != null) {
                if (c.get("v") instanceof Number) {
                    continue;
                }
                String cv = c.getString("v");

                // 是否需要另存单元格（多行文本另存）
                boolean needChange2InlineStr = false;

                int sp = cv.indexOf(computedRes.getPhVarStart()); // 开始
                if (sp > -1) {
                    int ep = cv.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                    int pti = 0; // 上一次的值
                    String nv = "";
                    if (ep > -1) {
                        while (sp > -1 && ep > -1) {
                            if (pti < sp) {
                                nv += cv.substring(pti, sp);
                            }
                            pti = ep + 1;
                            String exp = cv.substring(sp + computedRes.getPhVarStartLen(), ep);
                            Object d = null;
                            if (model != null) {
                                // Inside a list, ns orders and path orders.name leave name, which
                                // is looked up on the current item object.
                                if (inList) {
                                    // 可替换的为去除循环变量前缀后的值
                                    d = LsUtil.getDataObj(model, exp.substring((o.getNs() != null ? o.getNs().length() : 0) + 1), 0);
                                } else {
                                    d = LsUtil.getSingleDataObj(model, exp, 0);
                                }
                            }

                            if ((c.get("ct") == null || c.getJSONObject("ct").get("fa") == null || !c.getJSONObject("ct").getString("fa").equals("html"))
                                    && LsUtil.getStrValue(d).indexOf("\r\n") > -1) {
                                // 多行文本且此单元格非html类型，转存
                                needChange2InlineStr = true;
                                break;
                            }

                            // The search resumes at the end of the previous match. When no start
                            // token remains, sp is -1 and the loop stops.
                            sp = cv.indexOf(computedRes.getPhVarStart(), ep); // 开始
                            ep = cv.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                        }

                    }
                    if (needChange2InlineStr) {
                        if (c.get("ct") == null) {
                            c.put("ct", new JSONObject());
                        }
                        JSONObject ct = c.getJSONObject("ct");
                        ct.put("fa", "General");
                        ct.put("t", "inlineStr");
                        if (ct.get("s") == null) {
                            // 另存的数据段
                            ct.put("s", new JSONArray());
                        }
                        JSONArray ctS = ct.getJSONArray("s");
                        JSONObject sv = new JSONObject();
                        sv.put("v", c.getString("v"));
                        ctS.add(sv);
                        c.put("v", null);
                    }
                }
            }
            // Second pass: each value of the cell is rebuilt by copying the literal text between
            // placeholders and inserting the resolved values. Null and numeric values pass through
            // unchanged.
            JSONArray ovs = LsUtil.getCellValueFromData(c);
            if (ovs != null && ovs.size() > 0) {
                JSONArray nvs = new JSONArray();

                // modelEmpty collects a flag and the concatenated text of every placeholder that
                // got no value. It is handed to setCellValue2Data together with the new values.
                JSONObject modelEmpty = new JSONObject();

                // The spans default to 1 and 1 and extend defaults to false. An object value with
                // rowSpan, colSpan or extend overrides them, and the last such value in the cell
                // wins.
                int rowSpan = 1;
                int colSpan = 1;
                boolean extend = false;
                for (int oi = 0; oi < ovs.size(); oi++) {
                    Object ovo = ovs.get(oi);
                    // 空的或数字，保留原值
                    if (ovo == null || ovo instanceof Number) {
                        nvs.add(ovo);
                        continue;
                    }
                    String ov = ovo.toString();
                    int sp = ov.indexOf(computedRes.getPhVarStart()); // 开始
                    if (sp > -1) {
                        int ep = ov.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                        if (ep > -1) {
                            String nv = ""; // 新值
                            int pti = 0; // 上一次的值
                            while (sp > -1 && ep > -1) {
                                if (pti < sp) {
                                    nv += ov.substring(pti, sp);
                                }
                                pti = ep + 1;
                                String exp = ov.substring(sp + computedRes.getPhVarStartLen(), ep);
                                boolean ignoreWordsIncludeExp = false;
                                // An ignore word must equal the whole path. Such placeholders are
                                // put back with the current delimiters.
                                if (ignoreWords != null && ignoreWords.length > 0) {
                                    for (int i = 0; i < ignoreWords.length; i++) {
                                        if (ignoreWords[i].equals(exp)) {
                                            ignoreWordsIncludeExp = true;
                                            break;
                                        }
                                    }
                                }
                                if (ignoreWordsIncludeExp) {
                                    // 忽略的字段
                                    nv += computedRes.getPhVarStart() + exp + computedRes.getPhVarEnd();
                                } else {
                                    if (model != null) {
                                        Object d = null;
                                        if (inList) {
                                            // 可替换的为去除循环变量前缀后的值
                                            d = LsUtil.getDataObj(model, exp.substring((o.getNs() != null ? o.getNs().length() : 0) + 1), 0);
                                        } else {
                                            d = LsUtil.getSingleDataObj(model, exp, 0);
                                        }
                                        // 检查匹配 图片/二维码
                                        String lastPartVal = exp;
                                        if (lastPartVal.lastIndexOf(".") > -1) {
                                            lastPartVal = lastPartVal.substring(lastPartVal.lastIndexOf(".") + 1);
                                        }
                                        boolean isImg = false;
                                        if (lastPartVal.startsWith("img_")) {
                                            // 命名以img_开头的当作图片
                                            isImg = true;
                                        }
                                        else if (d instanceof JSONObject) {
                                            JSONObject dObj = (JSONObject) d;
                                            if (dObj.getBooleanValue("isQrcode")) {
                                                isImg = true;
                                            }
                                            else if (dObj.get("type") != null && dObj.getString("type").startsWith("img_")) {
                                                isImg = true;
                                            }
                                        }
                                        if (isImg) {
                                            if (d != null && !d.toString().isEmpty()) {
                                                JSONObject imgObj = new JSONObject();
                                                imgObj.put("rIdx", rIdx);
                                                imgObj.put("cIdx", cIdx);
                                                imgObj.put("rowOffset", rowOffset);
                                                imgObj.put("data", d);
                                                imgObj.put("exp", exp);
                                                imgObj.put("inList", inList);
                                                imgObj.put("inComponent", false);
                                                computedRes.getImgs().add(imgObj);
                                            }
                                            if (!inList) {
                                                nv += computedRes.getPhVarStart() + exp + computedRes.getPhVarEnd();
                                            }
                                        } else { // 非图片，普通表达式替换
                                            // A null or empty value drops the placeholder unless
                                            // keepExp is on or the path has the kept prefix.
                                            // Either way the placeholder is flagged as unresolved.
                                            if (d == null || d.toString().isEmpty()) {
                                                // 获取不到值，按配置把模板占位进行保留
                                                if (keepExp || shouldKeepOriginalValue(exp)) {
                                                    nv += computedRes.getPhVarStart() + exp + computedRes.getPhVarEnd();
                                                }
                                                modelEmpty.put("flag", true); // 标记存在未取到值的占位符
                                                String placeholder = (modelEmpty.getString("placeholder") != null && !modelEmpty.getString("placeholder").isEmpty() ? modelEmpty.getString("placeholder") : "") + computedRes.getPhVarStart() + exp + computedRes.getPhVarEnd();
                                                modelEmpty.put("placeholder", placeholder);
                                            } else {
                                                if (d instanceof JSONObject) {
                                                    JSONObject dObj = (JSONObject) d;
                                                    if (dObj.get("rowSpan") != null) {
                                                        rowSpan = dObj.getIntValue("rowSpan");
                                                    }
                                                    if (dObj.get("colSpan") != null) {
                                                        colSpan = dObj.getIntValue("colSpan");
                                                    }
                                                    if (dObj.get("extend") != null) {
                                                        extend = dObj.getBooleanValue("extend");
                                                    }
                                                }
                                                // Object values are turned into text by
                                                // LsUtil.getStrValue. An empty result is treated as
                                                // unresolved, like a missing value.
                                                String strVal = LsUtil.getStrValue(d);
                                                if (strVal == null || strVal.isEmpty()) {
                                                    modelEmpty.put("flag", true); // 标记存在未取到值的占位符
                                                    String placeholder = (modelEmpty.getString("placeholder") != null && !modelEmpty.getString("placeholder").isEmpty() ? modelEmpty.getString("placeholder") : "") + computedRes.getPhVarStart() + exp + computedRes.getPhVarEnd();
                                                    modelEmpty.put("placeholder", placeholder);
                                                } else {
                                                    nv += strVal;
                                                }
                                            }
                                        }
                                    }
                                    else {
                                        // 获取不到值，按配置把模板占位进行保留
                                        if (keepExp || shouldKeepOriginalValue(exp)) {
                                            nv += computedRes.getPhVarStart() + exp + computedRes.getPhVarEnd();
                                        }
                                        modelEmpty.put("flag", true); // 标记存在未取到值的占位符
                                        String placeholder = (modelEmpty.getString("placeholder") != null && !modelEmpty.getString("placeholder").isEmpty() ? modelEmpty.getString("placeholder") : "") + computedRes.getPhVarStart() + exp + computedRes.getPhVarEnd();
                                        modelEmpty.put("placeholder", placeholder);
                                    }
                                }

                                sp = ov.indexOf(computedRes.getPhVarStart(), ep); // 开始
                                ep = ov.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                            }
                            // Text after the last placeholder is kept, and a result that ends up
                            // empty becomes a single space. Example: [a]-[b] with a = 1 and b = 2
                            // gives 1-2.
                            if (pti < ov.length()) {
                                nv += ov.substring(pti);
                            }
                            // 空字符串填个空格
                            if (nv.length() == 0) {
                                nv = " ";
                            }
                            nvs.add(nv);
                        }
                        else {
                            // A start token with no closing token after it leaves the value
                            // unchanged, as does a value with no start token at all.
                            nvs.add(ov);
                        }
                    }
                    else {
                        nvs.add(ov);
                    }
                }
                LsUtil.setCellValue2Data(c, nvs, modelEmpty);
                // With default spans of 1 this condition holds for every cell that had values, so
                // rcSpan gets an entry for each such cell. addMergeInfo skips entries whose spans
                // are both at most 1.
                if (rowSpan > 0 || colSpan > 0) {
                    JSONObject rcSpanObj = new JSONObject();
                    rcSpanObj.put("rIdx", rIdx);
                    rcSpanObj.put("rowOffset", rowOffset);
                    rcSpanObj.put("cIdx", cIdx);
                    rcSpanObj.put("rowSpan", rowSpan);
                    rcSpanObj.put("colSpan", colSpan);
                    rcSpanObj.put("extend", extend);
                    computedRes.getRcSpan().add(rcSpanObj);
                }
            }
        }
    }

    public static boolean shouldKeepOriginalValue(String exp) {
        // Paths that start with this literal prefix keep their placeholder text when no value is
        // found.
        return exp.startsWith("报告信息.");
    }

    public static void fillListRow(DataBinderContext opt, int rIdx) {
        ComputedRes computedRes = opt.getComputedRes();
        // Renders a list block that starts at template row rIdx. The block rows sr..er are copied
        // once per group of items, and each copy is filled item by item. One nrs entry is appended
        // when more than one group is written, and renderData uses it to number the rows.
        JSONObject rd = computedRes.getRds().getJSONObject(rIdx);
        JSONObject model = opt.getModel();
        // The ns path must resolve to a JSONArray; anything else fails on this cast.
        JSONArray lstData = (JSONArray) LsUtil.getDataObj(model, rd.getString("ns"), 0);
        int dl = lstData.size();
        JSONObject nd = opt.getNd();
        JSONArray ndData = nd.getJSONArray("data");
        // For an empty list, only the first template row of the block is written, filled with no
        // model, so its placeholders count as unresolved.
        if (dl == 0) { // 循环为空
            JSONArray nr = JSONArray.parseArray(opt.getSheet().getJSONArray("data").getJSONArray(rIdx).toJSONString());
            FillItemRowOption o = new FillItemRowOption();
            o.setR1(nr);
            o.setrIdx(rIdx);
            o.setOpt(opt);
            fillItemRow(o);
            ndData.add(nr);
            return ;
        }
        JSONArray nrs = computedRes.getNrs();
        // cc is the number of horizontal segments. A single segment means one item per block.
        int cc = 1; // 横向循环数量
        if (rd.get("ss") != null && rd.getJSONArray("ss").size() > 1) {
            // 多个横向循环
            cc = rd.getJSONArray("ss").size();
        }
        // rrc is the number of block copies, rounded up. Example: 5 items with 2 segments give 3
        // blocks holding items 0-1, 2-3 and 4; the last block's second segment gets no item.
        int rrc = (int) Math.ceil((double) dl / cc); // 循环行块数量
        for (int i = 0; i < rrc; i++) {
            for (int j = rIdx; j < rd.getIntValue("er"); j++) {
                JSONArray nr = JSONArray.parseArray(opt.getSheet().getJSONArray("data").getJSONArray(j).toJSONString());
                // Copies after the first get their cgid and rowId prefixed with extend-i@, so ids
                // stay distinct across copies.
                if (i > 0) { // 会有重复id的新行
                    for (int m = 0; m < nr.size(); m++) {
                        // 复制行的 cgid 和 rowId 加前缀区分
                        if (nr.get(m) != null && nr.getJSONObject(m).get("cgid") != null) {
                            nr.getJSONObject(m).put("cgid", "extend-" + i + "@" + nr.getJSONObject(m).getString("cgid"));
                        }
                        if (nr.get(m) != null && nr.getJSONObject(m).get("rowId") != null) {
                            nr.getJSONObject(m).put("rowId", "extend-" + i + "@" + nr.getJSONObject(m).getString("rowId"));
                        }
                    }
                }
                for (int k = 0; k < cc; k++) { // 横向遍历
                    // di picks the item for segment k of block i. Segment columns come from ss;
                    // with a single segment, sc and ec stay 0, which means the whole row.
                    int di = i * cc + k;
                    int sc = 0;
                    int ec = 0;
                    if (cc > 1) {
                        sc = rd.getJSONArray("ss").getJSONObject(k).getIntValue("sc");
                        ec = rd.getJSONArray("ss").getJSONObject(k).getIntValue("ec");
                    }
                    if (di < dl) {
                        FillItemRowOption o = new FillItemRowOption();
                        o.setR1(nr);
                        o.setModel(lstData.getJSONObject(di));
                        o.setInList(true);
                        o.setrIdx(rIdx);
                        // rowOffset is the output row's distance from rIdx across all blocks:
                        // block i, row j gives i * block height + j - rIdx. Example: height 2,
                        // second block, second row gives 3. addMergeInfo and image placement add
                        // it to the new row of rIdx.
                        o.setRowOffset(i * (rd.getIntValue("er") - rd.getIntValue("sr")) + j - rIdx);
                        o.setOpt(opt);
                        o.setSc(sc);
                        o.setEc(ec);
                        o.setNs(rd.getString("ns"));
                        fillItemRow(o);
                    }
                }
                // With horizontal segments, a final pass fills the whole row with no model and
                // outside list mode. Any placeholder still present, including those in segments
                // left without an item, is handled as unresolved.
                if (cc > 1) {
                    // 处理引用的值数据（非循环的值）
                    FillItemRowOption o = new FillItemRowOption();
                    o.setR1(nr);
                    o.setrIdx(rIdx);
                    o.setOpt(opt);
                    fillItemRow(o);
                }

                ndData.add(nr);
            }
        }
        // Only the extra blocks are recorded: sr is the first template row after the block, bs its
        // height, bc the number of extra copies and cnt the rows they insert. Example: rows 3-4
        // written in 3 blocks give sr 5, bs 2, bc 2 and cnt 4.
        if (rrc > 1) {
            // 增加一个重复行信息
            JSONObject nr = new JSONObject();
            nr.put("sr", rd.getIntValue("er"));
            nr.put("bs", rd.getIntValue("er") - rd.getIntValue("sr"));
            nr.put("bc", rrc - 1);
            nr.put("cnt", nr.getIntValue("bc") * nr.getIntValue("bs"));
            nrs.add(nr);
        }
    }

    public static void fillDynamicColumn(DataBinderContext opt, JSONObject rd) {
        JSONArray hr, fld, dr;
        JSONObject model, nd, c, co, rowData, headerCell, dataCell;
        ComputedRes computedRes = opt.getComputedRes();
        // Expands one header cell into one column per entry of model.columns, and the template row
        // below it into one row per entry of model.data. Each column takes cellColWidth cells
        // starting at colIdx. Merges and borders are copied for each extra column of the header
        // and of the first data row, and one nrs entry covers the extra data rows.
        hr = JSONArray.parseArray(opt.getSheet().getJSONArray("data").getJSONArray(rd.getIntValue("sr")).toJSONString());
        nd = opt.getNd();
        JSONArray ndData = nd.getJSONArray("data");
        ndData.add(hr);
        // fld is the first output row, widened at the end if the new columns reach past it. When
        // the header is template row 0, fld is the header row itself.
        fld = ndData.getJSONArray(0);
        int mc = 0;
        headerCell = hr.getJSONObject(rd.getIntValue("colIdx"));
        JSONArray ov = LsUtil.getCellValueFromData(headerCell);
        // The header cell's first value must be exactly one placeholder; the path is cut out
        // between the start token and the final character. Example in version 2: [report.table]
        // gives report.table.
        rd.put("model", ov.getString(0).substring(computedRes.getPhVarStartLen(), ov.getString(0).length() - 1));
        model = (JSONObject) LsUtil.getDataObj(opt.getModel(), rd.getString("model"), 0);
        // A merged header cell keeps its merge width for every column copy; an unmerged cell is
        // one column wide.
        int cellColWidth = 1; // 单元格宽
        if (headerCell.get("mc") != null) {
            cellColWidth = headerCell.getJSONObject("mc").getIntValue("cs");
        }
        if (nd.get("config") == null) {
            nd.put("config", new JSONObject());
        }

        JSONArray headerCellBoderInfo_Cell = new JSONArray(); // 表头单元格带样式的cell
        JSONArray headerCellBoderInfo_Range = new JSONArray(); // 表头单元格带样式的range
        // Collects the border settings that touch the header cell: cell borders on the header row
        // within the cell's columns, and single-range borders whose rows include the header row.
        if (nd.getJSONObject("config").get("borderInfo") == null) {
            nd.getJSONObject("config").put("borderInfo", new JSONArray());
        }
        for (int i = 0; i < nd.getJSONObject("config").getJSONArray("borderInfo").size(); i++) {
            JSONObject cfg = nd.getJSONObject("config").getJSONArray("borderInfo").getJSONObject(i);
            if (cfg.getString("rangeType").equals("cell")) {
                if (cfg.getJSONObject("value").getIntValue("row_index") == rd.getIntValue("sr") && cfg.getJSONObject("value").getIntValue("col_index") >= rd.getIntValue("colIdx") && cfg.getJSONObject("value").getIntValue("col_index") < rd.getIntValue("colIdx") + cellColWidth) {
                    headerCellBoderInfo_Cell.add(cfg);
                }
            }
            if (cfg.getString("rangeType").equals("range")) {
                if (cfg.getJSONArray("range").size() == 1) {
                    JSONObject r = cfg.getJSONArray("range").getJSONObject(0);
                    int sr = rd.getIntValue("sr");
                    int er = rd.getIntValue("sr");
                    if (r.getJSONArray("row").getIntValue(0) <= er && r.getJSONArray("row").getIntValue(1) >= sr) {
                        headerCellBoderInfo_Range.add(cfg);
                    }
                }
            }
        }

        if (nd.getJSONObject("config").get("merge") == null) {
            nd.getJSONObject("config").put("merge", new JSONObject());
        }
        // Merge settings are keyed row_column. The header cell's entry is cloned for each extra
        // column.
        JSONObject hearerCellMergeInfo = nd.getJSONObject("config").getJSONObject("merge").getJSONObject(rd.getIntValue("sr") + "_" + rd.getIntValue("colIdx"));
        JSONObject cellMergeInfo;
        JSONObject nb;
        JSONObject b;
        for (int ci = 0; ci < model.getJSONArray("columns").size(); ci++) {
            // Each column gets its own copy of the header cell at colIdx + ci * cellColWidth,
            // overwriting whatever the template row had there. mc tracks the first column past the
            // last copy.
            c = JSONArray.parseObject(headerCell.toJSONString()); // 每列新建一份表头单元格
            hr.set(rd.getIntValue("colIdx") + ci * cellColWidth, c);
            if (mc < rd.getIntValue("colIdx") + (ci + 1) * cellColWidth) {
                mc = rd.getIntValue("colIdx") + (ci + 1) * cellColWidth;
            }
            // Merges and cell borders are cloned and shifted by ci * cellColWidth. Range borders
            // are stretched in place so that their last column reaches this copy's last column.
            // Example: colIdx 2, width 1 and 3 columns end the range at column 4.
            if (ci > 0) {
                if (hearerCellMergeInfo != null && c.get("mc") != null) {
                    // 合并信息
                    c.getJSONObject("mc").put("c", c.getJSONObject("mc").getIntValue("c") + ci * cellColWidth);
                    cellMergeInfo = JSONObject.parseObject(hearerCellMergeInfo.toJSONString());
                    cellMergeInfo.put("c", c.getJSONObject("mc").getIntValue("c"));
                    nd.getJSONObject("config").getJSONObject("merge").put(c.getJSONObject("mc").getIntValue("r") + "_" + c.getJSONObject("mc").getIntValue("c"), cellMergeInfo);
                }
                for (int j = 0; j < headerCellBoderInfo_Cell.size(); j++) { // 复制单元格样式
                    nb = JSONObject.parseObject(headerCellBoderInfo_Cell.getJSONObject(j).toJSONString());
                    nb.getJSONObject("value").put("col_index", nb.getJSONObject("value").getIntValue("col_index") + ci * cellColWidth);
                    nd.getJSONObject("config").getJSONArray("borderInfo").add(nb);
                }
                for (int j = 0; j < headerCellBoderInfo_Range.size(); j++) {
                    b = headerCellBoderInfo_Range.getJSONObject(j);
                    JSONObject r = b.getJSONArray("range").getJSONObject(0);
                    int sr = rd.getIntValue("sr");
                    int er = rd.getIntValue("sr");
                    if (r.getJSONArray("row").getIntValue(0) <= sr && r.getJSONArray("row").getIntValue(1) >= er) {
                        r.getJSONArray("column").set(1, rd.getIntValue("colIdx") + cellColWidth - 1 + ci * cellColWidth);
                    }
                }
            }
            JSONArray vs = new JSONArray();
            vs.add(model.getJSONArray("columns").getJSONObject(ci).get("label"));
            LsUtil.setCellValue2Data(c, vs, null);
        }
        // If the first row is narrower than the new column extent, it is padded to mc + 10 cells
        // holding empty strings.
        if (fld.size() < mc) { // 第一行列数不足时补齐
            while (fld.size() < mc + 10) {
                co = new JSONObject();
                co.put("c", "");
                co.put("v", "");
                fld.add(co);
            }
        }

        // The data row template is the row right below the header. A missing cell at colIdx
        // becomes an empty object, so data cells are still created.
        dr = JSONArray.parseArray(opt.getSheet().getJSONArray("data").getJSONArray(rd.getIntValue("sr") + 1).toJSONString());
        ndData.add(dr);
        dataCell = dr.getJSONObject(rd.getIntValue("colIdx"));
        if (dataCell == null) {
            dataCell = new JSONObject();
        }
        // With no data items, the data row stays as an unfilled copy and no repeat entry is made.
        if (model.getJSONArray("data").size() > 0) {
            JSONArray dataCellBoderInfo_Cell = new JSONArray(); // 数据单元格带样式的cell
            JSONArray dataCellBoderInfo_Range = new JSONArray(); // 数据单元格带样式的range
            for (int i = 0; i < nd.getJSONObject("config").getJSONArray("borderInfo").size(); i++) {
                JSONObject cfg = nd.getJSONObject("config").getJSONArray("borderInfo").getJSONObject(i);
                if (cfg.getString("rangeType").equals("cell")) {
                    if (cfg.getJSONObject("value").getIntValue("row_index") == rd.getIntValue("sr") + 1 && cfg.getJSONObject("value").getIntValue("col_index") >= rd.getIntValue("colIdx") && cfg.getJSONObject("value").getIntValue("col_index") < rd.getIntValue("colIdx") + cellColWidth) {
                        dataCellBoderInfo_Cell.add(cfg);
                    }
                }
                if (cfg.getString("rangeType").equals("range")) {
                    if (cfg.getJSONArray("range").size() == 1) {
                        JSONObject r = cfg.getJSONArray("range").getJSONObject(0);
                        int sr = rd.getIntValue("sr") + 1;
                        int er = rd.getIntValue("sr") + 1;
                        if (r.getJSONArray("row").getIntValue(0) <= er && r.getJSONArray("row").getIntValue(1) >= sr) {
                            dataCellBoderInfo_Range.add(cfg);
                        }
                    }
                }
            }
            JSONObject dataCellMergeInfo = nd.getJSONObject("config").getJSONObject("merge").getJSONObject((rd.getIntValue("sr") + 1) + "_" + rd.getIntValue("colIdx"));

            // Each data item gets a fresh copy of the data row; the first item reuses dr. Each
            // column cell takes rowData[field], using the field of the matching column definition.
            for (int di = 0; di < model.getJSONArray("data").size(); di++) {
                rowData = model.getJSONArray("data").getJSONObject(di);
                if (di > 0) {
                    dr = JSONArray.parseArray(opt.getSheet().getJSONArray("data").getJSONArray(rd.getIntValue("sr") + 1).toJSONString());
                    ndData.add(dr);
                }
                for (int ci = 0; ci < model.getJSONArray("columns").size(); ci++) {
                    c = JSONObject.parseObject(dataCell.toJSONString());
                    Object cellDataObj = rowData.get(model.getJSONArray("columns").getJSONObject(ci).get("field"));
                    // Object values may ask for spans. These are queued in rcSpan with rIdx set to
                    // the data template row and rowOffset set to the item index, and addMergeInfo
                    // applies them later.
                    if (cellDataObj instanceof JSONObject) {
                        JSONObject cellData = (JSONObject) cellDataObj;
                        int rowSpan = 1;
                        int colSpan = 1;
                        if (cellData.get("rowSpan") != null) {
                            rowSpan = cellData.getIntValue("rowSpan");
                        }
                        if (cellData.get("colSpan") != null) {
                            colSpan = cellData.getIntValue("colSpan");
                        }
                        boolean extend = false;
                        if (cellData.get("extend") != null) {
                            extend = cellData.getBooleanValue("extend");
                        }
                        if (rowSpan > 1 || colSpan > 1) {
                            // 记录跨列行信息
                            JSONObject rcSpanObj = new JSONObject();
                            rcSpanObj.put("rIdx", rd.getIntValue("sr") + 1);
                            rcSpanObj.put("rowOffset", di);
                            rcSpanObj.put("cIdx", rd.getIntValue("colIdx") + ci * cellColWidth);
                            rcSpanObj.put("rowSpan", rowSpan);
                            rcSpanObj.put("colSpan", colSpan);
                            rcSpanObj.put("extend", extend);
                            computedRes.getRcSpan().add(rcSpanObj);
                        }
                    }
                    JSONArray vs = new JSONArray();
                    vs.add(LsUtil.getDataValue(cellDataObj));
                    LsUtil.setCellValue2Data(c, vs, null);

                    dr.set(rd.getIntValue("colIdx") + ci * cellColWidth, c);
                    // Merged data cells are shifted per column. Merge settings and borders are
                    // cloned only for the first item, because the repeat entry below makes
                    // processStyle_MergeCell and processStyle_Border copy them to the other rows.
                    if (c.get("mc") != null) {
                        c.getJSONObject("mc").put("c", c.getJSONObject("mc").getIntValue("c") + ci * cellColWidth);
                        if (di == 0 && dataCellMergeInfo != null) {
                            cellMergeInfo = JSONObject.parseObject(dataCellMergeInfo.toJSONString());
                            cellMergeInfo.put("c", c.getJSONObject("mc").getIntValue("c"));
                            nd.getJSONObject("config").getJSONObject("merge").put(c.getJSONObject("mc").getIntValue("r") + "_" + c.getJSONObject("mc").getIntValue("c"), cellMergeInfo);
                        }
                    }
                    if (di == 0) {
                        for (int j = 0; j < dataCellBoderInfo_Cell.size(); j++) {
                            nb = JSONObject.parseObject(dataCellBoderInfo_Cell.getJSONObject(j).toJSONString());
                            nb.getJSONObject("value").put("col_index", nb.getJSONObject("value").getIntValue("col_index") + ci * cellColWidth);
                            nd.getJSONObject("config").getJSONArray("borderInfo").add(nb);
                        }
                        for (int j = 0; j < dataCellBoderInfo_Range.size(); j++) {
                            b = dataCellBoderInfo_Range.getJSONObject(j);
                            JSONObject r = b.getJSONArray("range").getJSONObject(0);
                            int sr = rd.getIntValue("sr") + 1;
                            int er = rd.getIntValue("sr") + 1;
                            if (r.getJSONArray("row").getIntValue(0) <= sr && r.getJSONArray("row").getIntValue(1) >= er) {
                                r.getJSONArray("column").set(1, rd.getIntValue("colIdx") + cellColWidth - 1 + ci * cellColWidth);
                            }
                        }
                    }
                }

            }
            // The extra data rows form one repeat entry of height 1 after the data template row.
            // Example: 4 items give sr = header + 2, bc 3 and cnt 3; the first cnt of 0 is
            // replaced by bc * bs.
            if (model.getJSONArray("data").size() > 1) {
                // 增加一个重复行信息
                JSONObject nr = new JSONObject();
                nr.put("sr", rd.getIntValue("sr") + 2);
                nr.put("bs", 1);
                nr.put("bc", model.getJSONArray("data").size() - 1);
                nr.put("cnt", 0);
                nr.put("nsr", 0);
                nr.put("cnt", nr.getIntValue("bc") * nr.getIntValue("bs"));
                computedRes.getNrs().add(nr);
            }
        }

    }

    public static void fillComponentsRow(DataBinderContext opt, JSONObject rd) {
        JSONObject cell;
        ComputedRes computedRes = opt.getComputedRes();
        // Replaces one template cell with the rows of every component in its coms list, each
        // rendered by its own renderData call. nd must already have a config object. A merged
        // component cell loses its merge entry, so the rendered rows are not covered by it.
        cell = opt.getSheet().getJSONArray("data").getJSONArray(rd.getIntValue("sr")).getJSONObject(rd.getIntValue("colIdx"));
        if (cell.get("mc") != null && cell.getJSONObject("mc").get("rs") != null) {
            // 合并单元格要去除
            if (opt.getNd().getJSONObject("config").get("merge") != null) {
                opt.getNd().getJSONObject("config").getJSONObject("merge").put(cell.getJSONObject("mc").getIntValue("r") + "_" + cell.getJSONObject("mc").getIntValue("c"), null);
            }
        }
        JSONArray ov = LsUtil.getCellValueFromData(cell);
        // The cell must hold exactly one placeholder. Its path, cut out the same way as in
        // fillDynamicColumn, locates the component data.
        rd.put("model", ov.getString(0).substring(computedRes.getPhVarStartLen(), ov.getString(0).length() - 1));
        JSONObject comData = (JSONObject) LsUtil.getDataObj(opt.getModel(), rd.getString("model"), 0);

        // 已插入的行数
        int addedRowCount = 0;
        JSONObject nrObj;
        JSONArray templates = null;
        String tm = rd.getString("model");
        // Templates are looked up from the nearest enclosing object outward: for a.b.c, the
        // comTemplates of a.b are tried first, then those of a, then those of the model root. The
        // first non-null array wins, and each parent path must resolve to a JSONObject.
        while(templates == null) {
            // 从上层路径逐级查找组件模板
            int lio = tm.lastIndexOf(".");
            if (lio == -1) {
                templates = opt.getModel().getJSONArray("comTemplates");
                break;
            }
            tm = tm.substring(0, tm.lastIndexOf("."));
            templates = ((JSONObject) LsUtil.getDataObj(opt.getModel(), tm, 0)).getJSONArray("comTemplates");
        }
        for (int i = 0; i < comData.getJSONArray("coms").size(); i++) {
            JSONObject com = comData.getJSONArray("coms").getJSONObject(i);

            JSONObject json = new JSONObject();
            // 找到对应的模板JSON
            Object jsonObj = null;
            // The template whose id equals the component's templateId is used. Its json is either
            // a compressed string, unpacked by ZipUtil.unZipReport, or an object. With no match,
            // json stays empty.
            for (int j = 0; j < templates.size(); j++) {
                if (templates.getJSONObject(j).getString("id").equals(com.getString("templateId"))) {
                    jsonObj = templates.getJSONObject(j).get("json");
                    break;
                }
            }
            if (jsonObj instanceof String) {
                json = (JSONObject) ZipUtil.unZipReport((String) jsonObj);
            }
            else if (jsonObj instanceof JSONObject) {
                json = (JSONObject) jsonObj;
            }

            // Same normalisation as in lsRenderData: a missing or empty dense grid is rebuilt from
            // celldata.
            if (json.get("data") == null || json.getJSONArray("data").size() == 0) {
                JSONArray data = LsUtil.transCellDataToData(json.getJSONArray("celldata"));
                json.put("data", data);
                json.put("celldata", null);
            }
            // 先补全pageConfig
            if (json.get("pageConfig") == null) {
                JSONObject pg = new JSONObject();
                pg.put("version", DataBinderContext.getVersion()); // 默认跟父级渲染器版本一致
                json.put("pageConfig", pg);
            }
            else {
                if (json.getJSONObject("pageConfig").get("version") == null) {
                    json.getJSONObject("pageConfig").put("version", DataBinderContext.getVersion()); // 默认跟父级渲染器版本一致
                }
            }

            JSONObject nopt = new JSONObject();
            // The child context is built from the template json, a deep copy of it, the
            // component's model, the parent's keepExp and an empty object. Only renderData runs
            // for it, so its pageConfig and authority ranges are left in its own rows; the
            // mergeComponent steps map them through the child's getNrn.
            DataBinderContext copt = new DataBinderContext(json, JSONObject.parseObject(json.toJSONString()), com.getJSONObject("model"), opt.isKeepExp(), nopt);
            renderData(copt);

            // The child's output rows are deep-copied and appended at the current end of nd.data,
            // which is where this template row's output belongs.
            for (int j = 0; j < copt.getNd().getJSONArray("data").size(); j++) {
                JSONArray coptR = copt.getNd().getJSONArray("data").getJSONArray(j);
                opt.getNd().getJSONArray("data").add(coptR == null ? null : JSONArray.parseArray(coptR.toJSONString()));
            }

            // addedRowCount is the number of rows already appended by earlier components of this
            // cell. It is used later as the offset of this component's first row.
            JSONObject comObj = new JSONObject();
            comObj.put("sr", rd.getIntValue("sr"));
            comObj.put("json", json);
            comObj.put("addedRowCount", addedRowCount);
            comObj.put("copt", copt);
            computedRes.getComs().add(comObj);
            addedRowCount += copt.getNd().getJSONArray("data").size();
        }
        // All component rows together replace the single template row: the first takes that row's
        // place, and the rest are recorded as a repeat entry of height 1. ignoreParentStyle stops
        // border, height, merge and formula copying from treating them as copies of the template
        // row. Example: components of 3 and 2 rows give offsets 0 and 3, and cnt 4.
        if (addedRowCount > 1) {
            // 记录行并处理重复行
            nrObj = new JSONObject();
            nrObj.put("sr", rd.getIntValue("sr") + 1);
            nrObj.put("cnt", addedRowCount - 1); // 第一行已经有了，另外的需要填充
            nrObj.put("bc", addedRowCount - 1);
            nrObj.put("bs", 1);
            nrObj.put("ignoreParentStyle", true);
            computedRes.getNrs().add(nrObj);
        }
    }

    public static void fillRichTextRow(DataBinderContext opt, JSONObject rd) {
        JSONArray cr, row;
        ComputedRes computedRes = opt.getComputedRes();
        // Registers the descriptor for processStyle_RichText, which runs after numbering and needs
        // the same model path.
        if (computedRes.getRtr() == null) {
            computedRes.setRtr(new JSONArray());
        }
        computedRes.getRtr().add(rd);
        cr = opt.getSheet().getJSONArray("data").getJSONArray(rd.getIntValue("sr"));
        JSONObject cell = cr.getJSONObject(rd.getIntValue("colIdx"));
        // As in fillComponentsRow, nd must have a config object, and the cell's own merge entry is
        // removed.
        if (cell.get("mc") != null && cell.getJSONObject("mc").get("rs") != null) {
            // 合并单元格要去除
            if (opt.getNd().getJSONObject("config").get("merge") != null) {
                opt.getNd().getJSONObject("config").getJSONObject("merge").put(cell.getJSONObject("mc").getIntValue("r") + "_" + cell.getJSONObject("mc").getIntValue("c"), null);
            }
        }
        JSONArray ov = LsUtil.getCellValueFromData(cell);
        rd.put("model", ov.getString(0).substring(computedRes.getPhVarStartLen(), ov.getString(0).length() - 1));

        JSONObject mData = (JSONObject) LsUtil.getDataObj(opt.getModel(), rd.getString("model"), 0);
        // Writes one output row per content row. Each row is as wide as the template row and empty
        // except where cells are placed. Cells are laid out from colIdx, each advancing by its
        // cols (default 1); non-empty types get an object with an empty ct, and cell types also
        // get v. Example: cells of cols 2 and 1 at colIdx 1 land at columns 1 and 3.
        for (int i = 0; i < mData.getJSONArray("contentRows").size(); i++) {
            JSONObject rowData = mData.getJSONArray("contentRows").getJSONObject(i);
            row = new JSONArray();
            for (int j = 0; j < cr.size(); j++) {
                row.add(null);
            }
            JSONArray cells = rowData.getJSONArray("cells");
            int ci = rd.getIntValue("colIdx");
            for (int j = 0; j < cells.size(); j++) {
                JSONObject c = cells.getJSONObject(j);
                if (!c.getString("type").equals("empty")) {
                    JSONObject co = new JSONObject();
                    co.put("ct", new JSONObject());
                    row.set(ci, co);
                }
                if (c.getString("type").equals("cell")) {
                    row.getJSONObject(ci).put("v", c.get("v"));
                }
                int t = 1;
                if (c.get("cols") != null) {
                    t = c.getIntValue("cols");
                }
                ci += t;
            }

            opt.getNd().getJSONArray("data").add(row);
        }
        // The rows beyond the first form a repeat entry of height 1 with ignoreParentStyle. With
        // zero content rows, nothing is appended for this template row and no entry is made.
        int addedRowCount = mData.getJSONArray("contentRows").size() - 1;
        if (addedRowCount > 0) {
            // 记录行并处理重复行
            JSONObject nrObj = new JSONObject();
            nrObj.put("sr", rd.getIntValue("sr") + 1);
            nrObj.put("cnt", addedRowCount); // 第一行已经有了，另外的需要填充
            nrObj.put("bc", addedRowCount);
            nrObj.put("bs", 1);
            nrObj.put("ignoreParentStyle", true);
            computedRes.getNrs().add(nrObj);
        }
    }

    public static void addMergeInfo(DataBinderContext opt) {
        // Turns the span requests in rcSpan into merges on the output sheet; nd.config.merge must
        // exist. For each request with a span above 1, the output row is the new row of rIdx plus
        // rowOffset. The head cell gets an mc with rs, cs, r and c; every other covered cell is
        // replaced by an object holding only an mc that points at the head; and any merge keyed at
        // a covered cell is removed.
        int nsr, r, c, ri, ci;
        String omk;
        JSONObject nd = opt.getNd();
        ComputedRes computedRes = opt.getComputedRes();
        for (int i = 0; i < computedRes.getRcSpan().size(); i++) {
            JSONObject s = computedRes.getRcSpan().getJSONObject(i);
            if (s.getIntValue("rowSpan") <= 1 && s.getIntValue("colSpan") <= 1) {
                continue;
            }
            nsr = LsUtil.getNrn(opt, s.getIntValue("rIdx")) + s.getIntValue("rowOffset");
            omk = nsr + "_" + s.getIntValue("cIdx");
            // When the target cell already heads a merge, a span left at 1, or any span when
            // extend is set, is multiplied by the existing merge's span. Example: a 2-row merged
            // cell with rowSpan 3 and extend gives 6 rows.
            if (nd.getJSONObject("config").getJSONObject("merge").getJSONObject(omk) != null) {
                // 本身合并了，跨列要特殊处理
                if (s.getIntValue("rowSpan") == 1 || s.getBooleanValue("extend")) {
                    // 复写跨行
                    s.put("rowSpan", s.getIntValue("rowSpan") * nd.getJSONObject("config").getJSONObject("merge").getJSONObject(omk).getIntValue("rs"));
                }
                if (s.getIntValue("colSpan") == 1 || s.getBooleanValue("extend")) {
                    // 复写跨列
                    s.put("colSpan", s.getIntValue("colSpan") * nd.getJSONObject("config").getJSONObject("merge").getJSONObject(omk).getIntValue("cs"));
                }
            }
            JSONObject mc = new JSONObject();
            mc.put("rs", s.getIntValue("rowSpan"));
            mc.put("cs", s.getIntValue("colSpan"));
            mc.put("r", nsr);
            mc.put("c", s.getIntValue("cIdx"));
            nd.getJSONObject("config").getJSONObject("merge").put(nsr + "_" + s.getIntValue("cIdx"), mc);
            // A null head cell is created first. The merge is stored on the cell as a separate
            // copy of the config entry.
            if (nd.getJSONArray("data").getJSONArray(nsr).get(s.getIntValue("cIdx")) == null) {
                nd.getJSONArray("data").getJSONArray(nsr).set(s.getIntValue("cIdx"), new JSONObject());
            }
            nd.getJSONArray("data").getJSONArray(nsr).getJSONObject(s.getIntValue("cIdx")).put("mc", JSONObject.parseObject(mc.toJSONString()));
            for (r = 0; r < s.getIntValue("rowSpan"); r++) {
                for (c = 0; c < s.getIntValue("colSpan"); c++) {
                    if (r == 0 && c == 0) {
                        continue;
                    }
                    ri = nsr + r;
                    ci = s.getIntValue("cIdx") + c;
                    JSONObject co = new JSONObject();
                    JSONObject cmco = new JSONObject();
                    cmco.put("r", nsr);
                    cmco.put("c", s.getIntValue("cIdx"));
                    co.put("mc", cmco);
                    // Covered cells lose any value they had. These rows must already exist in
                    // nd.data.
                    nd.getJSONArray("data").getJSONArray(ri).set(ci, co);

                    // 处理下可能会有配置的合并项
                    omk = ri + "_" + ci;
                    if (nd.getJSONObject("config").getJSONObject("merge").get(omk) != null) {
                        nd.getJSONObject("config").getJSONObject("merge").put(omk, null);
                    }
                }
            }
        }
    }

    public static void processConditionFormat(DataBinderContext opt) {
        // Rewrites every conditional format rule for the output rows. Rules whose condition values
        // reach a list through a placeholder are split into one rule per range or per row, each
        // with its own value cycled from the list. Other rules get their single value filled in
        // and their ranges moved and stretched over repeat blocks. The new list replaces the old
        // one.
        ComputedRes computedRes = opt.getComputedRes();
        JSONObject nd = opt.getNd();
        if (nd.get("luckysheet_conditionformat_save") == null) { // 无条件格式则不处理
            return ;
        }
        JSONObject nc;
        JSONObject cc;
        JSONArray ncc = new JSONArray();
        for (int i = 0; i < nd.getJSONArray("luckysheet_conditionformat_save").size(); i++) {
            cc = nd.getJSONArray("luckysheet_conditionformat_save").getJSONObject(i);

            // 判断conditionValue是否需要展开列表
            JSONArray conditionValueType = new JSONArray(); // 默认都是文本
            // Each condition value is typed text when it has no start token, item when it has one,
            // and list when its path crosses an array with more than one element; the walk then
            // steps into the first element and goes on.
            for (int k = 0; k < cc.getJSONArray("conditionValue").size(); k++) {
                conditionValueType.add("text");
                String cfV = cc.getJSONArray("conditionValue").getString(k);
                int sp = cfV.indexOf(computedRes.getPhVarStart()); // 开始
                if (sp > -1) {
                    if (conditionValueType.getString(k).equals("text")) {
                        conditionValueType.set(k, "item");
                    }
                    int ep = cfV.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                    if (ep > -1) {
                        String exp = cfV.substring(sp + computedRes.getPhVarStartLen(), ep);
                        String exs[] = exp.split("\\.");
                        Object phModelObj = opt.getModel();
                        for (int ei = 0; ei < exs.length; ei++) {
                            if (phModelObj instanceof JSONObject) {
                                phModelObj = ((JSONObject) phModelObj).get(exs[ei]);
                            }
                            if (phModelObj == null) {
                                break;
                            }
                            if ((phModelObj instanceof JSONArray) && ((JSONArray) phModelObj).size() > 1) {
                                phModelObj = ((JSONArray) phModelObj).get(0);
                                conditionValueType.set(k, "list");
                            }
                        }
                    }
                }
            }
            // conditionValue 中任一项是列表，则按列表展开
            boolean listFlag = false;
            for (int j = 0; j < conditionValueType.size(); j++) {
                if (conditionValueType.getString(j).equals("list")) {
                    listFlag = true;
                    break;
                }
            }
            // Each range starts at the new row of its first template row and keeps its height.
            // Then every repeat block not marked ignoreParentStyle whose template rows [sr - bs,
            // sr) overlap the original range adds its cnt to the end row.
            if (listFlag) {
                // cellrange展开
                nc = JSONObject.parseObject(cc.toJSONString()); // 复制一份
                for (int k = 0; k < nc.getJSONArray("cellrange").size(); k++) {
                    JSONObject ncCellRange = nc.getJSONArray("cellrange").getJSONObject(k);
                    int sr = ncCellRange.getJSONArray("row").getIntValue(0);
                    int nsr = LsUtil.getNrn(opt, sr);
                    JSONArray nRow = new JSONArray();
                    nRow.add(nsr);
                    nRow.add(ncCellRange.getJSONArray("row").getIntValue(1) + nsr - sr);
                    ncCellRange.put("row", nRow);
                }

                for (int k = 0; k < computedRes.getNrs().size(); k++) {
                    JSONObject nr = computedRes.getNrs().getJSONObject(k);
                    if (!nr.getBooleanValue("ignoreParentStyle")) {
                        int baseSr = nr.getIntValue("sr") - nr.getIntValue("bs");
                        int baseEr = nr.getIntValue("sr");
                        for (int l = 0; l < nc.getJSONArray("cellrange").size(); l++) {
                            JSONObject ncCellRange = nc.getJSONArray("cellrange").getJSONObject(l);
                            int sri = cc.getJSONArray("cellrange").getJSONObject(l).getJSONArray("row").getIntValue(0);
                            int eri = cc.getJSONArray("cellrange").getJSONObject(l).getJSONArray("row").getIntValue(1);
                            if (sri < baseEr && eri >= baseSr) {
                                ncCellRange.getJSONArray("row").set(1, (ncCellRange.getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                            }
                        }
                    }
                }

                // conditionValue赋值
                JSONArray newConditionValue = new JSONArray();
                // newConditionValue gets one entry, in order, for each condition value that holds
                // a complete placeholder. Each entry is resolved by getDataObj1 to an array of
                // values.
                for (int k = 0; k < nc.getJSONArray("conditionValue").size(); k++) {
                    String ccConditionValue = nc.getJSONArray("conditionValue").getString(k);
                    int sp = ccConditionValue.indexOf(computedRes.getPhVarStart()); // 开始
                    if (sp > -1) {
                        int ep = ccConditionValue.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                        if (ep > -1) {
                            String exp = ccConditionValue.substring(sp + computedRes.getPhVarStartLen(), ep);
                            Object dO = LsUtil.getDataObj1(opt.getModel(), exp, 0); // 需要返回数组
                            newConditionValue.add(dO);
                        }
                    }
                }

                // 生成实际条件
                JSONArray range = nc.getJSONArray("cellrange");
                // With several ranges, range k gets element k modulo the length of the first value
                // list. Betweenness rules also take the same index from the second list. Only
                // textColor and cellColor of the format are kept, and conditionRange is emptied.
                if (range.size() > 1) {
                    // 每个cellrange生成一条规则
                    for (int k = 0; k < range.size(); k++) {
                        JSONObject rule = new JSONObject();
                        rule.put("type", nc.getString("type"));
                        JSONArray ncr = new JSONArray();
                        ncr.add(range.getJSONObject(k));
                        rule.put("cellrange", ncr);
                        JSONObject nf = new JSONObject();
                        nf.put("textColor", nc.getJSONObject("format") == null ? null : nc.getJSONObject("format").getString("textColor"));
                        nf.put("cellColor", nc.getJSONObject("format") == null ? null : nc.getJSONObject("format").getString("cellColor"));
                        rule.put("format", nf);
                        rule.put("conditionName", nc.getString("conditionName"));
                        rule.put("conditionRange", new JSONArray());
                        JSONArray ncv = new JSONArray();
                        ncv.add(newConditionValue.getJSONArray(0).get(k % newConditionValue.getJSONArray(0).size()));
                        rule.put("conditionValue", ncv);
                        if (nc.getString("conditionName").equals("betweenness")) {
                            JSONArray ncv1 = new JSONArray();
                            ncv1.add(newConditionValue.getJSONArray(0).get(k % newConditionValue.getJSONArray(0).size()));
                            ncv1.add(newConditionValue.getJSONArray(1).get(k % newConditionValue.getJSONArray(1).size()));
                            rule.put("conditionValue", ncv1);
                        }
                        ncc.add(rule);
                    }
                }
                else if (range.size() == 1) {
                    // With one range, a rule is made per row, cycling through the values: rows 5
                    // to 8 with values 10 and 20 get 10, 20, 10, 20. A row whose first column
                    // heads a merge gets a range from k to k + rs, and k then jumps by rs; this
                    // lookup needs config.merge to exist.
                    JSONArray row = range.getJSONObject(0).getJSONArray("row");
                    for (int k = row.getIntValue(0); k <= row.getIntValue(1); ) {
                        JSONObject rule = new JSONObject();
                        rule.put("type", nc.getString("type"));

                        JSONArray ncr = new JSONArray();
                        JSONObject ncro = new JSONObject();
                        JSONArray ncror = new JSONArray();
                        ncror.add(k);
                        ncror.add(k);
                        ncro.put("row", ncror);
                        ncro.put("column", range.getJSONObject(0).getJSONArray("column"));
                        ncr.add(ncro);
                        rule.put("cellrange", ncr);
                        JSONObject nf = new JSONObject();
                        nf.put("textColor", nc.getJSONObject("format") == null ? null : nc.getJSONObject("format").getString("textColor"));
                        nf.put("cellColor", nc.getJSONObject("format") == null ? null : nc.getJSONObject("format").getString("cellColor"));
                        rule.put("format", nf);

                        rule.put("conditionName", nc.getString("conditionName"));
                        rule.put("conditionRange", new JSONArray());
                        JSONArray ncv = new JSONArray();
                        ncv.add(newConditionValue.getJSONArray(0).get((k - row.getIntValue(0)) % newConditionValue.getJSONArray(0).size()));
                        rule.put("conditionValue", ncv);
                        if (nc.getString("conditionName").equals("betweenness")) {
                            JSONArray ncv1 = new JSONArray();
                            ncv1.add(newConditionValue.getJSONArray(0).get((k - row.getIntValue(0)) % newConditionValue.getJSONArray(0).size()));
                            ncv1.add(newConditionValue.getJSONArray(1).get((k - row.getIntValue(0)) % newConditionValue.getJSONArray(1).size()));
                            rule.put("conditionValue", ncv1);
                        }
                        // 可能是合并项，合并项要处理一下cellrange
                        JSONObject mc = nd.getJSONObject("config").getJSONObject("merge").getJSONObject(k + "_" + range.getJSONObject(0).getJSONArray("column").getIntValue(0));
                        if (mc != null && mc.get("rs") != null) {
                            // 是合并项
                            JSONArray ncr1 = new JSONArray();
                            JSONObject ncro1 = new JSONObject();
                            JSONArray ncror1 = new JSONArray();
                            ncror1.add(k);
                            ncror1.add(k + mc.getIntValue("rs"));
                            ncro1.put("row", ncror1);
                            ncro1.put("column", range.getJSONObject(0).getJSONArray("column"));
                            ncr1.add(ncro1);
                            rule.put("cellrange", ncr1);
                            k += mc.getIntValue("rs");
                        }
                        else {
                            k++;
                        }
                        ncc.add(rule);
                    }
                }
            }
            else {
                // 映射行号，并扩展到重复行
                nc = JSONObject.parseObject(cc.toJSONString()); // 复制一份

                // conditionValue 占位符替换为单值
                for (int k = 0; k < nc.getJSONArray("conditionValue").size(); k++) {
                    // Without lists, each placeholder condition value is replaced by the single
                    // value found at its path.
                    String ccConditionValue = nc.getJSONArray("conditionValue").getString(k);
                    int sp = ccConditionValue.indexOf(computedRes.getPhVarStart()); // 开始
                    if (sp > -1) {
                        int ep = ccConditionValue.indexOf(computedRes.getPhVarEnd(), sp); // 结束匹配
                        if (ep > -1) {
                            String exp = ccConditionValue.substring(sp + computedRes.getPhVarStartLen(), ep);
                            // 只取第一个
                            nc.getJSONArray("conditionValue").set(k, LsUtil.getSingleDataObj(opt.getModel(), exp, 0));
                        }
                    }
                }

                // 1. 行号映射
                for (int k = 0; k < nc.getJSONArray("cellrange").size(); k++) {
                    // cellrange rows are moved the same way as in the list branch. conditionRange
                    // is moved too, and it must be present on this branch.
                    JSONObject ncCellRange = nc.getJSONArray("cellrange").getJSONObject(k);
                    int sr = ncCellRange.getJSONArray("row").getIntValue(0);
                    int nsr = LsUtil.getNrn(opt, sr);
                    JSONArray nr = new JSONArray();
                    nr.add(nsr);
                    nr.add(ncCellRange.getJSONArray("row").getIntValue(1) + nsr - sr);
                    ncCellRange.put("row", nr);
                }
                for (int k = 0; k < nc.getJSONArray("conditionRange").size(); k++) {
                    JSONObject ncConditionRange = nc.getJSONArray("conditionRange").getJSONObject(k);
                    int sr = ncConditionRange.getJSONArray("row").getIntValue(0);
                    int nsr = LsUtil.getNrn(opt, sr);
                    JSONArray nr = new JSONArray();
                    nr.add(nsr);
                    nr.add(ncConditionRange.getJSONArray("row").getIntValue(1) + nsr - sr);
                    ncConditionRange.put("row", nr);
                }
                ncc.add(nc);

                // 2. 扩展到重复行
                for (int k = 0; k < computedRes.getNrs().size(); k++) {
                    // Ranges are stretched over repeat blocks as in the list branch. The overlap
                    // test uses the rule's original rows from cc.
                    JSONObject nr = computedRes.getNrs().getJSONObject(k);
                    if (!nr.getBooleanValue("ignoreParentStyle")) {
                        int baseSr = nr.getIntValue("sr") - nr.getIntValue("bs");
                        int baseEr = nr.getIntValue("sr");
                        for (int l = 0; l < nc.getJSONArray("cellrange").size(); l++) {
                            JSONObject ncCellRange = nc.getJSONArray("cellrange").getJSONObject(l);
                            int sri = cc.getJSONArray("cellrange").getJSONObject(l).getJSONArray("row").getIntValue(0);
                            int eri = cc.getJSONArray("cellrange").getJSONObject(l).getJSONArray("row").getIntValue(1);
                            if (sri < baseEr && eri >= baseSr) {
                                ncCellRange.getJSONArray("row").set(1, (ncCellRange.getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                            }
                        }
                        for (int l = 0; l < nc.getJSONArray("conditionRange").size(); l++) {
                            JSONObject ncConditionRange = nc.getJSONArray("conditionRange").getJSONObject(l);
                            int sri = cc.getJSONArray("conditionRange").getJSONObject(l).getJSONArray("row").getIntValue(0);
                            int eri = cc.getJSONArray("conditionRange").getJSONObject(l).getJSONArray("row").getIntValue(1);
                            if (sri < baseEr && eri >= baseSr) {
                                ncConditionRange.getJSONArray("row").set(1, (ncConditionRange.getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                            }
                        }
                    }
                }
            }
        }
        // The rebuilt rules replace the old list. A rule whose values hold no list contributes
        // exactly one entry.
        nd.put("luckysheet_conditionformat_save", ncc);
    }

    public static void processNRAffection(DataBinderContext opt) {
        // Runs only when repeat blocks exist. Order matters: processStyle_MergeCell rebuilds
        // config.merge before addMergeInfo adds span merges and processStyle_RichText adds its
        // own, and processConditionFormat comes after all of them because it reads merges when
        // splitting per-row rules. The merge and border steps also read rp and nrn, which
        // renderData filled before calling here.
        ComputedRes computedRes = opt.getComputedRes();
        JSONArray nrs = computedRes.getNrs();
        if (nrs.size() == 0) {
            return ;
        }
        processStyle_Border(opt);
        processStyle_RowHeight(opt);
        processStyle_MergeCell(opt);
        processRowChange_Verification(opt);
        addMergeInfo(opt);
        processStyle_RichText(opt);
        processFormula(opt);
        processConditionFormat(opt);
        processStatisticalTable(opt);
    }

    public static void processStyle_Border(DataBinderContext opt) {
        int sr, baseSr, baseEr, nsr, sri, eri, j, k;
        JSONObject ncfg, nri, cfg, r;
        JSONArray ri, nr;
        // Copies and moves border settings for the output rows; nd.config must exist. Each setting
        // is cloned into a new list. Cell borders get one clone per copy of a repeat block that
        // contains their row, and range borders are moved and stretched over the blocks they
        // overlap.
        JSONObject nd = opt.getNd();
        if (nd.getJSONObject("config").get("borderInfo") == null) {
            return ;
        }
        ComputedRes computedRes = opt.getComputedRes();
        JSONArray nrs = computedRes.getNrs();
        if (nrs.size() == 0) {
            return ;
        }

        JSONArray nbi = new JSONArray();
        for (int i = 0; i < nd.getJSONObject("config").getJSONArray("borderInfo").size(); i++) {
            cfg = JSONObject.parseObject(nd.getJSONObject("config").getJSONArray("borderInfo").getJSONObject(i).toJSONString());
            nbi.add(cfg);
            if (cfg.getString("rangeType").equals("cell")) {
                // A cell border on template row r inside block [sr - bs, sr) gets copies at nsr +
                // k * bs + r - (sr - bs). The copies are serialized before the original's row is
                // remapped below. Example: sr 5, bs 2, bc 2, nsr 5 and r 3 give copies at rows 5
                // and 7.
                for (j = 0; j < nrs.size(); j++) {
                    nri = nrs.getJSONObject(j);
                    if (!nri.getBooleanValue("ignoreParentStyle")) {
                        baseSr = nri.getIntValue("sr") - nri.getIntValue("bs");
                        baseEr = nri.getIntValue("sr");
                        if (cfg.getJSONObject("value").getIntValue("row_index") >= baseSr && cfg.getJSONObject("value").getIntValue("row_index") < baseEr) {
                            for (k = 0; k < nri.getIntValue("bc"); k++) {
                                ncfg = JSONObject.parseObject(cfg.toJSONString());
                                ncfg.getJSONObject("value").put("row_index", nri.getIntValue("nsr") + k * nri.getIntValue("bs") + cfg.getJSONObject("value").getIntValue("row_index") - baseSr);
                                nbi.add(ncfg);
                            }
                        }
                    }
                }
                // The original moves to its template row's new number. cfg is already in nbi, so
                // this change lands in the result.
                cfg.getJSONObject("value").put("row_index", LsUtil.getNrn(opt, cfg.getJSONObject("value").getIntValue("row_index")));
            }
            if (cfg.getString("rangeType").equals("range")) {
                // 记录原始行列
                ri = JSONArray.parseArray(cfg.getJSONArray("range").toJSONString());
                for (k = 0; k < cfg.getJSONArray("range").size(); k++) {
                    r = cfg.getJSONArray("range").getJSONObject(k);
                    sr = r.getJSONArray("row").getIntValue(0);
                    nsr = LsUtil.getNrn(opt, sr);
                    nr = new JSONArray();
                    nr.add(nsr);
                    nr.add(r.getJSONArray("row").getIntValue(1) + nsr - sr);
                    r.put("row", nr);
                }

                for (j = 0; j < nrs.size(); j++) { // 按每个重复行块扩展
                    nri = nrs.getJSONObject(j);
                    if (!nri.getBooleanValue("ignoreParentStyle")) {
                        baseSr = nri.getIntValue("sr") - nri.getIntValue("bs");
                        baseEr = nri.getIntValue("sr");

                        for (k = 0; k < cfg.getJSONArray("range").size(); k++) {
                            sri = ri.getJSONObject(k).getJSONArray("row").getIntValue(0);
                            eri = ri.getJSONObject(k).getJSONArray("row").getIntValue(1);
                            if (sri < baseEr && eri >= baseSr) {
                                cfg.getJSONArray("range").getJSONObject(k).getJSONArray("row").set(1,
                                        cfg.getJSONArray("range").getJSONObject(k).getJSONArray("row").getIntValue(1) + nri.getIntValue("cnt"));
                            }
                        }
                    }
                }
            }
        }
        nd.getJSONObject("config").put("borderInfo", nbi);
    }

    public static void processStyle_RowHeight(DataBinderContext opt) {
        int k, j;
        JSONObject nri, nrl;
        // Rebuilds rowlen, which maps row number strings to heights. For each repeat block not
        // marked ignoreParentStyle, every template row in the block that has a height passes it to
        // the same row in each copy. Then each original entry below the rds size moves to its new
        // row. These entries are written after the copies, so the original wins on a clash, and
        // keys at or beyond the rds size are dropped.
        JSONObject nd = opt.getNd();
        if (nd.getJSONObject("config").get("rowlen") == null) {
            return ;
        }
        ComputedRes computedRes = opt.getComputedRes();
        JSONArray nrs = computedRes.getNrs();
        if (nrs.size() == 0) {
            return ;
        }
        nrl = new JSONObject();
        for (int i = 0; i < nrs.size(); i++) {
            nri = nrs.getJSONObject(i);
            if (!nri.getBooleanValue("ignoreParentStyle")) {
                int baseSr = nri.getIntValue("sr") - nri.getIntValue("bs");
                int baseEr = nri.getIntValue("sr");
                for (k = baseSr; k < baseEr; k++) {
                    if (nd.getJSONObject("config").getJSONObject("rowlen").get(k) != null) {
                        for (j = 0; j < nri.getIntValue("bc"); j++) {
                            nrl.put(String.valueOf(nri.getIntValue("nsr") + nri.getIntValue("bs") * j + k - baseSr),
                                    nd.getJSONObject("config").getJSONObject("rowlen").get(k));
                        }
                    }
                }
            }
        }
        for (String i : nd.getJSONObject("config").getJSONObject("rowlen").keySet()) {
            int nIdx = Integer.parseInt(i);
            if (nIdx < computedRes.getRds().size()) {
                nrl.put(String.valueOf(LsUtil.getNrn(opt, nIdx)), nd.getJSONObject("config").getJSONObject("rowlen").get(i));
            }
        }
        nd.getJSONObject("config").put("rowlen", nrl);
    }

    public static void processStyle_MergeCell(DataBinderContext opt) {
        int osr, er, j;
        // Rebuilds config.merge by walking the output rows. Rows outside repeat copies go through
        // setMergeInfo, which moves each head cell's merge to its actual row. Copy rows first go
        // through processMainMergeCell, which may lengthen merges, and then through setMergeInfo.
        // The rows of ignoreParentStyle entries are skipped here.
        ComputedRes computedRes = opt.getComputedRes();
        JSONArray nrs = computedRes.getNrs();
        if (nrs.size() == 0) {
            return ;
        }
        JSONObject nd = opt.getNd();
        JSONObject m = new JSONObject();
        JSONObject om = nd.getJSONObject("config").getJSONObject("merge");
        for (int i = 0; i < nrs.size(); i++) {
            JSONObject nr = nrs.getJSONObject(i);
            // osr is the new row of the previous entry's sr, so each stretch starts right after
            // the copies handled by the previous entry.
            osr = 0;
            if (i > 0) {
                osr = computedRes.getRds().getJSONObject(nrs.getJSONObject(i - 1).getIntValue("sr")).getIntValue("nrn");
            }
            // er is the last template row before the copies. For component and rich-text entries
            // one more row is excluded, so their first output row is left out as well. A positive
            // er is then turned into its new row number.
            er = nr.getIntValue("sr") - 1;
            if (nr.getBooleanValue("ignoreParentStyle")) {
                er--;
            }
            if (er > 0) {
                er = computedRes.getRds().getJSONObject(er).getIntValue("nrn");
            }
            for (j = osr; j <= er; j++) {
                setMergeInfo(j, nd.getJSONArray("data").getJSONArray(j), om, m, opt);
            }
            if (!nr.getBooleanValue("ignoreParentStyle")) {
                // Copy rows follow er directly: rows er + 1 to er + cnt.
                for (j = er + 1; j <= er + nr.getIntValue("cnt"); j++) {
                    processMainMergeCell(j, nd.getJSONArray("data").getJSONArray(j), m, opt, nr);
                    setMergeInfo(j, nd.getJSONArray("data").getJSONArray(j), om, m, opt);
                }
            }
            if (i == nrs.size() - 1) {
                // After the last entry, every row from the new row of its sr to the end of nd.data
                // is processed.
                for (j = computedRes.getRds().getJSONObject(nr.getIntValue("sr")).getIntValue("nrn"); j < nd.getJSONArray("data").size(); j++) {
                    setMergeInfo(j, nd.getJSONArray("data").getJSONArray(j), om, m, opt);
                }
            }
        }
        nd.getJSONObject("config").put("merge", m);
    }

    public static void setMergeInfo(int rowIndex, JSONArray row, JSONObject om, JSONObject m, DataBinderContext opt) {
        // Head cells (an mc with rs and cs) take their merge from om under the key of their
        // current r and column, and it is re-keyed at rowIndex in m; om must hold that key.
        // Covered cells shift r by how far this row moved from its template row, rowIndex -
        // rp[rowIndex].rIdx. Example: a copy at row 8 of template row 4 moves r from 3 to 7, which
        // matches its head copied from row 3 to row 7.
        JSONObject c, mi;
        int cmcr;
        if (row == null) {
            return ;
        }
        ComputedRes computedRes = opt.getComputedRes();
        for (int j = 0; j < row.size(); j++) {
            c = row.getJSONObject(j);
            if (c != null && c.get("mc") != null) {
                if (c.getJSONObject("mc").get("rs") != null && c.getJSONObject("mc").get("cs") != null) {
                    mi = JSONObject.parseObject(om.getJSONObject(c.getJSONObject("mc").getIntValue("r") + "_" + c.getJSONObject("mc").getIntValue("c")).toJSONString());
                    mi.put("r", rowIndex);
                    m.put(rowIndex + "_" + c.getJSONObject("mc").getIntValue("c"), mi);
                    c.getJSONObject("mc").put("r", rowIndex);
                }
                else {
                    cmcr = c.getJSONObject("mc").getIntValue("r");
                    c.getJSONObject("mc").put("r", cmcr + (rowIndex - computedRes.getRp().getJSONObject(rowIndex).getIntValue("rIdx")));
                }
            }
        }
    }

    public static void processMainMergeCell(int rowIndex, JSONArray row, JSONObject m, DataBinderContext opt, JSONObject nr) {
        // Looks at the covered cells (an mc without rs) of a copy row before setMergeInfo shifts
        // them, so mc.r is still the head's template-based row. arr lists template rows sr - bs +
        // 1 up to sr - bs + cnt - 1. A covered cell raises its head's rs by one, both in m and on
        // the head cell in nd.data, when all of these hold: its head row is not this row's
        // template row, its template row is not in arr, its head is already in m, and it sits in
        // the head's column.
        int t, cmcr, cmcc;
        JSONObject c;
        if (row == null) {
            return ;
        }
        ComputedRes computedRes = opt.getComputedRes();
        for (int j = 0; j < row.size(); j++) {
            c = row.getJSONObject(j);
            if (c != null && c.get("mc") != null) {
                if (c.getJSONObject("mc").get("rs") == null) {
                    // 普通行合并
                    JSONArray arr = new JSONArray();
                    t = nr.getIntValue("sr") - nr.getIntValue("bs");
                    for (int k = 1; k < nr.getIntValue("cnt"); k++) {
                        arr.add(t + k);
                    }

                    cmcr = c.getJSONObject("mc").getIntValue("r");
                    cmcc = c.getJSONObject("mc").getIntValue("c");

                    boolean flag = false;
                    for (int i = 0; i < arr.size(); i++) {
                        if (arr.getIntValue(i) == computedRes.getRp().getJSONObject(rowIndex).getIntValue("rIdx")) {
                            flag = true;
                            break;
                        }
                    }

                    if (cmcr != computedRes.getRp().getJSONObject(rowIndex).getIntValue("rIdx") && !flag) {
                        if (m.get(cmcr + "_" + cmcc) != null) {
                            if (cmcc == j) {
                                m.getJSONObject(cmcr + "_" + cmcc).put("rs", m.getJSONObject(cmcr + "_" + cmcc).getIntValue("rs") + 1);
                                JSONObject ndDataCellMc = opt.getNd().getJSONArray("data").getJSONArray(cmcr).getJSONObject(cmcc).getJSONObject("mc");
                                ndDataCellMc.put("rs", ndDataCellMc.getIntValue("rs") + 1);
                            }
                        }
                    }
                }
            }
        }
    }

    public static void processRowChange_Verification(DataBinderContext opt) {
        // Data verification keys are row_column. The row moves to its new number and the column is
        // kept.
        JSONObject nd = opt.getNd();
        if (nd.get("dataVerification") == null) {
            return ;
        }
        JSONObject ndv = new JSONObject();
        for (String key : nd.getJSONObject("dataVerification").keySet()) {
            String[] ss = key.split("_");
            int r = Integer.parseInt(ss[0]);
            ndv.put(LsUtil.getNrn(opt, r) + "_" + ss[1], nd.getJSONObject("dataVerification").getJSONObject(key));
        }
        nd.put("dataVerification", ndv);

    }

    public static void processStyle_RichText(DataBinderContext opt) {
        JSONObject tableStyle, rowStyle, cellStyle, cell, rowData, cd, cellType, numberO, numberOFa,
                textO, textOFa, cellMc, cMc, crb, crbv, bStyle, crbro;
        JSONArray row, crbr, crbror, crbroc;
        String tb;
        int t, cellMcRs, cellMcCs;
        // Styles the rows written by fillRichTextRow once row numbers are known. Each content row
        // starts at the new row of the descriptor's template row and moves down one per content
        // row. Styles cascade by copying: table style keys are put over the row's style, and row
        // keys over the cell's, so outer levels win on conflicts and the model's style objects are
        // changed.
        ComputedRes computedRes = opt.getComputedRes();
        if (computedRes.getRtr() == null) {
            return ;
        }
        for (int k = 0; k < computedRes.getRtr().size(); k++) {
            JSONObject rd = computedRes.getRtr().getJSONObject(k);
            int sr = computedRes.getRds().getJSONObject(rd.getIntValue("sr")).getIntValue("nrn");
            JSONObject mData = (JSONObject) LsUtil.getDataObj(opt.getModel(), rd.getString("model"), 0);

            tableStyle = new JSONObject();
            if (mData.get("style") != null) {
                tableStyle = mData.getJSONObject("style");
            }
            for (int i = 0; i < mData.getJSONArray("contentRows").size(); i++) {
                rowData = mData.getJSONArray("contentRows").getJSONObject(i);
                rowStyle = new JSONObject();
                if (rowData.get("style") != null) {
                    rowStyle = rowData.getJSONObject("style");
                }
                for (String key1 : tableStyle.keySet()) {
                    rowStyle.put(key1, tableStyle.get(key1));
                }


                row = opt.getNd().getJSONArray("data").getJSONArray(sr);
                int ci = rd.getIntValue("colIdx");
                for (int j = 0; j < rowData.getJSONArray("cells").size(); j++) {
                    cd = rowData.getJSONArray("cells").getJSONObject(j);

                    // The spans come from rows and cols and default to 1. cellMcCs also sets how
                    // far ci moves after each cell.
                    cellMcRs = 1; // row-span
                    cellMcCs = 1; // col-span
                    if (cd.get("rows") != null) {
                        cellMcRs = cd.getIntValue("rows");
                    }
                    if (cd.get("cols") != null) {
                        cellMcCs = cd.getIntValue("cols");
                    }


                    if (!cd.getString("type").equals("empty")) {
                        cell = row.getJSONObject(ci);

                        cellStyle = new JSONObject();
                        if (cd.get("style") != null) {
                            cellStyle = cd.getJSONObject("style");
                        }
                        for (String key1 : rowStyle.keySet()) {
                            cellStyle.put(key1, rowStyle.get(key1));
                        }
                        // A centred cell gets ht "0".
                        if (cellStyle.get("textAlign") != null && cellStyle.getString("textAlign").equals("center")) {
                            cell.put("ht", "0"); // horizontal center
                        }
                        // A spanning cell already covered by an earlier merge has its value
                        // cleared, and the handling of this content row ends. Otherwise the cell
                        // becomes a merge head: its merge is registered in config.merge, and the
                        // other cells of the span, in this row and the rows below, are marked
                        // covered, created where missing. Those rows must already exist in
                        // nd.data.
                        if ((cd.get("cols") != null && cd.getIntValue("cols") > 1) || (cd.get("rows") != null && cd.getIntValue("rows") > 1)) {
                            if (cd.get("cols")  == null) {
                                cd.put("cols", 1);
                            }
                            if (cd.get("rows") == null) {
                                cd.put("rows", 1);
                            }
                            JSONObject c = opt.getNd().getJSONArray("data").getJSONArray(sr).getJSONObject(ci);
                            if (c.get("mc") != null && c.getJSONObject("mc").get("rs") == null) {
                                // 被合并的单元格清空值，不再处理本行后续单元格
                                c.put("v", null);
                                t = 1;
                                if (cd.get("cols") != null) {
                                    t = cd.getIntValue("cols");
                                }
                                ci += t;
                                break;
                            }
                            cellMc = new JSONObject();
                            cellMc.put("rs", cellMcRs);
                            cellMc.put("cs", cellMcCs);
                            cellMc.put("r", sr);
                            cellMc.put("c", ci);
                            cell.put("mc", cellMc);

                            opt.getNd().getJSONObject("config").getJSONObject("merge").put(cell.getJSONObject("mc").getIntValue("r") + "_" + cell.getJSONObject("mc").getIntValue("c"), cell.getJSONObject("mc"));
                            for (int n = 0; n < cd.getIntValue("rows"); n++) {
                                JSONArray coverRow = opt.getNd().getJSONArray("data").getJSONArray(sr + n);
                                for (int l = n == 0 ? 1 : 0; l < cd.getIntValue("cols"); l++) {
                                    if (coverRow.size() <= ci + l || coverRow.get(ci + l) == null) {
                                        coverRow.set(ci + l, new JSONObject());
                                    }
                                    cMc = new JSONObject();
                                    cMc.put("r", sr);
                                    cMc.put("c", ci);
                                    coverRow.getJSONObject(ci + l).put("mc", cMc);
                                }
                            }
                        }

                        if (opt.getNd().getJSONObject("config").get("borderInfo") == null) {
                            opt.getNd().getJSONObject("config").put("borderInfo", new JSONArray());
                        }

                        // When no per-side border is given, a general border draws an outside
                        // border around the span. Per-side borders are written as cell borders at
                        // the span's bottom-right cell, in black with style 1.
                        if (cellStyle.get("borderLeft") == null && cellStyle.get("borderRight") == null && cellStyle.get("borderTop") == null && cellStyle.get("borderBottom") == null) {
                            if (cellStyle.get("border") != null) {
                                crb = new JSONObject();
                                crb.put("rangeType", "range");
                                crb.put("borderType", "border-outside");
                                crb.put("color", "#000");
                                crb.put("style", 1);

                                crbr = new JSONArray();
                                crbro = new JSONObject();
                                crbror = new JSONArray();
                                crbror.add(sr);
                                crbror.add(sr + cellMcRs - 1);
                                crbro.put("row", crbror);
                                crbroc = new JSONArray();
                                crbroc.add(ci);
                                crbroc.add(ci + cellMcCs - 1);
                                crbro.put("column", crbroc);
                                crbr.add(crbro);
                                crb.put("range", crbr);
                                opt.getNd().getJSONObject("config").getJSONArray("borderInfo").add(crb);
                            }
                        }
                        else {
                            if (cellStyle.get("borderLeft") != null) {
                                crb = new JSONObject();
                                crb.put("rangeType", "cell");
                                crbv = new JSONObject();
                                crbv.put("row_index", sr + cellMcRs - 1);
                                crbv.put("col_index", ci + cellMcCs - 1);

                                bStyle = new JSONObject();
                                bStyle.put("color", "#000");
                                bStyle.put("style", 1);
                                crbv.put("l", bStyle);
                                crb.put("value", crbv);
                                opt.getNd().getJSONObject("config").getJSONArray("borderInfo").add(crb);
                            }
                            if (cellStyle.get("borderRight") != null) {
                                crb = new JSONObject();
                                crb.put("rangeType", "cell");
                                crbv = new JSONObject();
                                crbv.put("row_index", sr + cellMcRs - 1);
                                crbv.put("col_index", ci + cellMcCs - 1);

                                bStyle = new JSONObject();
                                bStyle.put("color", "#000");
                                bStyle.put("style", 1);
                                crbv.put("r", bStyle);
                                crb.put("value", crbv);
                                opt.getNd().getJSONObject("config").getJSONArray("borderInfo").add(crb);
                            }
                            if (cellStyle.get("borderTop") != null) {
                                crb = new JSONObject();
                                crb.put("rangeType", "cell");
                                crbv = new JSONObject();
                                crbv.put("row_index", sr + cellMcRs - 1);
                                crbv.put("col_index", ci + cellMcCs - 1);

                                bStyle = new JSONObject();
                                bStyle.put("color", "#000");
                                bStyle.put("style", 1);
                                crbv.put("t", bStyle);
                                crb.put("value", crbv);
                                opt.getNd().getJSONObject("config").getJSONArray("borderInfo").add(crb);
                            }
                            if (cellStyle.get("borderBottom") != null) {
                                crb = new JSONObject();
                                crb.put("rangeType", "cell");
                                crbv = new JSONObject();
                                crbv.put("row_index", sr + cellMcRs - 1);
                                crbv.put("col_index", ci + cellMcCs - 1);

                                bStyle = new JSONObject();
                                bStyle.put("color", "#000");
                                bStyle.put("style", 1);
                                crbv.put("b", bStyle);
                                crb.put("value", crbv);
                                opt.getNd().getJSONObject("config").getJSONArray("borderInfo").add(crb);
                            }
                        }

                        // Background, font size, font colour and font family map directly onto
                        // cell keys.
                        if (cellStyle.get("backgroundColor") != null) {
                            cell.put("bg", cellStyle.get("backgroundColor"));
                        }
                        if (cellStyle.get("fontSize") != null) {
                            cell.put("fs", cellStyle.get("fontSize"));
                        }
                        if (cellStyle.get("fontColor") != null) {
                            cell.put("fc", cellStyle.get("fontColor"));
                        }
                        if (cellStyle.get("fontFamily") != null) {
                            cell.put("ff", cellStyle.get("fontFamily"));
                        }
                        // cellType.type must be number or text; it picks the type code and the
                        // default format. An explicit format then replaces the default.
                        if (cellStyle.get("cellType") != null) {
                            cellType = new JSONObject();
                            numberO = new JSONObject();
                            numberO.put("t", "n");
                            numberOFa = new JSONObject();
                            numberOFa.put("default", "##0.00");
                            numberO.put("fa", numberOFa);
                            cellType.put("number", numberO);
                            textO = new JSONObject();
                            textO.put("t", "g");
                            textOFa = new JSONObject();
                            textOFa.put("default", "General");
                            textO.put("fa", textOFa);
                            cellType.put("text", textO);

                            if (cell.get("ct") == null) {
                                cell.put("ct", new JSONObject());
                            }
                            if (cellStyle.getJSONObject("cellType").get("type") != null) {
                                cell.getJSONObject("ct").put("t", cellType.getJSONObject(cellStyle.getJSONObject("cellType").getString("type")).getString("t"));
                                cell.getJSONObject("ct").put("fa", cellType.getJSONObject(cellStyle.getJSONObject("cellType").getString("type")).getJSONObject("fa").getString("default"));
                            }
                            if (cellStyle.getJSONObject("cellType").get("format") != null) {
                                cell.getJSONObject("ct").put("fa", cellStyle.getJSONObject("cellType").getString("format"));
                            }
                        }
                        // Both key spellings are accepted, and textBreak wins when both are
                        // present.
                        if (cellStyle.get("textBeak") != null || cellStyle.get("textBreak") != null) {
                            tb = "1";
                            if (cellStyle.get("textBeak") != null) {
                                tb = cellStyle.getString("textBeak");
                            }
                            if (cellStyle.get("textBreak") != null) {
                                tb = cellStyle.getString("textBreak");
                            }
                            cell.put("tb", tb);
                        }
                    }
                    ci += cellMcCs;
                }
                sr += 1;
            }
        }
    }

    public static void processFormula(DataBinderContext opt) {
        JSONObject nc, cc;
        JSONArray ncc;
        // Moves the calc chain and rewrites formulas for the output rows. Each entry moves to its
        // template row's new row, and that cell's formula has its row references remapped. An
        // entry inside a repeat block also gets one copy per extra block, whose formula maps
        // references to its own template row onto the copy's row. The target cells must exist.
        JSONObject nd = opt.getNd();
        if (nd.get("calcChain") == null) {
            return ;
        }
        ComputedRes computedRes = opt.getComputedRes();
        if (computedRes.getNrs().size() == 0) {
            return ;
        }
        ncc = new JSONArray();

        int nrIdx;
        for (int i = 0; i < nd.getJSONArray("calcChain").size(); i++) {
            cc = nd.getJSONArray("calcChain").getJSONObject(i);
            nc = JSONObject.parseObject(cc.toJSONString()); // 复制一份
            nc.put("r", LsUtil.getNrn(opt, cc.getIntValue("r")));
            ncc.add(nc);
            // The original entry's formula is rewritten with orIdx 0, so every row reference in it
            // just follows getNrn.
            updateFormulaData(opt, nd.getJSONArray("data").getJSONArray(nc.getIntValue("r")).getJSONObject(nc.getIntValue("c")), 0, 0);
            for (int j = 0; j < computedRes.getNrs().size(); j++) { // 按每个重复行块扩展
                JSONObject nr = computedRes.getNrs().getJSONObject(j);
                if (!nr.getBooleanValue("ignoreParentStyle")) {
                    int baseSr = nr.getIntValue("sr") - nr.getIntValue("bs");
                    int baseEr = nr.getIntValue("sr");
                    if (cc.getIntValue("r") >= baseSr && cc.getIntValue("r") < baseEr) {

                        for (int k = 0; k < nr.getIntValue("bc"); k++) {
                            // The copy row is sr + k * bs + the new row of r - (sr - bs). Example:
                            // r 3 in a block with sr 5 and bs 2, with no rows inserted above,
                            // gives rows 5 and 7; a formula there referring to row 4 (1-based) is
                            // rewritten to 6 and to 8.
                            nrIdx = nr.getIntValue("sr") + k * nr.getIntValue("bs") + LsUtil.getNrn(opt, cc.getIntValue("r")) - baseSr;
                            nc = JSONObject.parseObject(cc.toJSONString()); // 复制一份
                            nc.put("r", nrIdx);
                            ncc.add(nc);
                            // 更新复制行公式中的行号
                            updateFormulaData(opt, nd.getJSONArray("data").getJSONArray(nrIdx).getJSONObject(nc.getIntValue("c")), cc.getIntValue("r") + 1, nrIdx + 1);
                        }
                    }
                }
            }
        }
        nd.put("calcChain", ncc);

    }

    public static void updateFormulaData(DataBinderContext opt, JSONObject cd, int orIdx, int nrIdx) {
        // Rewrites row numbers in an A1-style formula that starts with =. A digit run counts as a
        // row number only when the character before it is an ASCII letter and the character after
        // it is not !. A number followed by ~ is taken as a 0-based row, mapped directly, and the
        // ~ is dropped. A number equal to orIdx, when orIdx is not 0, becomes nrIdx; all others
        // are 1-based and map through getNrn(ov - 1) + 1. Example: =SUM(A2:A5) with 0-based row 4
        // now at 8 becomes =SUM(A2:A9); $4 is left alone because $ is not a letter.
        int sci, ei, ov, idx, pi, pc, nc, ec;
        String nf;
        if (cd == null || cd.get("f") == null) {
            return ;
        }
        String f = cd.getString("f");
        if (!f.startsWith("=")) {
            return ;
        }

        idx = 0;
        pi = 0;
        nf = "";
        while (idx < f.length()) {
            sci = f.codePointAt(idx);
            if (sci >= 48 && sci <= 57) {
                // 数字
                ei = idx + 1;
                while (ei < f.length()) {
                    ec = f.codePointAt(ei);
                    if (ec < 48 || ec > 57) {
                        break; // 非数字
                    }
                    ei++;
                }
                if (idx > 0) {
                    pc = f.codePointAt(idx - 1);
                    if (pc >= 65 && pc <= 90 || pc >= 97 && pc <= 122) {
                        // 前一字符为英文字母
                        nc = 0;
                        if (ei < f.length()) {
                            nc = f.codePointAt(ei);
                        }
                        if (nc != 33) {
                            // 后跟感叹号的不处理
                            if (idx > pi) {
                                nf += f.substring(pi, idx);
                            }
                            // Integer.parseInt throws on a digit run too long to fit in an int.
                            ov = Integer.parseInt(f.substring(idx, ei));
                            if (nc == 126) {
                                // 后跟~：按行号映射并跳过~
                                nf += LsUtil.getNrn(opt, ov);
                                ei++;
                            }
                            else {
                                if (orIdx != 0 && ov == orIdx) {
                                    nf += nrIdx;
                                }
                                else {
                                    nf += LsUtil.getNrn(opt, ov - 1) + 1;
                                }
                            }
                            idx = ei;
                            pi = ei;
                            continue;
                        }
                    }
                }
            }

            idx++;
        }
        if (pi < f.length()) {
            nf += f.substring(pi);
        }
        cd.put("f", nf);

    }

    public static void processStatisticalTable(DataBinderContext opt) {
        JSONObject nc, cc;
        JSONArray ncc;
        // Moves and stretches the ranges of each statistical table: tableOptions.rangeArr (an
        // array or a single object), the content, rowtitle and coltitle of
        // tableOptions.rangeSplitArray, and resTableOptions.rangeArr. Each range starts at its
        // first row's new number and keeps its height, then grows by cnt for each overlapping
        // repeat block not marked ignoreParentStyle, tested against the original rows in cc. Both
        // tableOptions and resTableOptions must be present.
        JSONObject nd = opt.getNd();
        if (nd.get("statistical_table") == null) {
            return ;
        }
        ComputedRes computedRes = opt.getComputedRes();
        if (computedRes.getNrs().size() == 0) {
            return ;
        }
        ncc = new JSONArray();

        for (int i = 0; i < nd.getJSONArray("statistical_table").size(); i++) {
            cc = nd.getJSONArray("statistical_table").getJSONObject(i);
            nc = JSONObject.parseObject(cc.toJSONString()); // 复制一份

            // 1.tableOptions 处理
            Object rangeArrObj = nc.getJSONObject("tableOptions").get("rangeArr");
            if (rangeArrObj instanceof JSONArray) {
                for (int k = 0; k < ((JSONArray) rangeArrObj).size(); k++) {
                    JSONObject ncRangeArr = ((JSONArray) rangeArrObj).getJSONObject(k);
                    int sr = ncRangeArr.getJSONArray("row").getIntValue(0);
                    int nsr = LsUtil.getNrn(opt, sr);
                    JSONArray nrow = new JSONArray();
                    nrow.add(nsr);
                    nrow.add(ncRangeArr.getJSONArray("row").getIntValue(1) + nsr - sr);
                    ncRangeArr.put("row", nrow);
                }
            } else if (rangeArrObj instanceof JSONObject) {
                // 处理非数组的情况
                int sr = ((JSONObject) rangeArrObj).getJSONArray("row").getIntValue(0);
                int nsr = LsUtil.getNrn(opt, sr);
                JSONArray nrow = new JSONArray();
                nrow.add(nsr);
                nrow.add(((JSONObject) rangeArrObj).getJSONArray("row").getIntValue(1) + nsr - sr);
                ((JSONObject) rangeArrObj).put("row", nrow);
            }

            // rangeSplitArray 处理
            JSONObject rangeSplitArray = nc.getJSONObject("tableOptions").getJSONObject("rangeSplitArray");
            if (rangeSplitArray != null && rangeSplitArray.get("content") != null) {
                int sr = rangeSplitArray.getJSONObject("content").getJSONArray("row").getIntValue(0);
                int nsr = LsUtil.getNrn(opt, sr);
                JSONArray nrow = new JSONArray();
                nrow.add(nsr);
                nrow.add(rangeSplitArray.getJSONObject("content").getJSONArray("row").getIntValue(1) + nsr - sr);
                rangeSplitArray.getJSONObject("content").put("row", nrow);
            }
            if (rangeSplitArray != null && rangeSplitArray.get("rowtitle") != null) {
                int sr = rangeSplitArray.getJSONObject("rowtitle").getJSONArray("row").getIntValue(0);
                int nsr = LsUtil.getNrn(opt, sr);
                JSONArray nrow = new JSONArray();
                nrow.add(nsr);
                nrow.add(rangeSplitArray.getJSONObject("rowtitle").getJSONArray("row").getIntValue(1) + nsr - sr);
                rangeSplitArray.getJSONObject("rowtitle").put("row", nrow);
            }
            if (rangeSplitArray != null && rangeSplitArray.get("coltitle") != null) {
                int sr = rangeSplitArray.getJSONObject("coltitle").getJSONArray("row").getIntValue(0);
                int nsr = LsUtil.getNrn(opt, sr);
                JSONArray nrow = new JSONArray();
                nrow.add(nsr);
                nrow.add(rangeSplitArray.getJSONObject("coltitle").getJSONArray("row").getIntValue(1) + nsr - sr);
                rangeSplitArray.getJSONObject("coltitle").put("row", nrow);
            }

            // 2.resTableOptions 处理
            Object resRangeArrObj = nc.getJSONObject("resTableOptions").get("rangeArr");
            if (resRangeArrObj instanceof JSONArray) {
                for (int k = 0; k < ((JSONArray) resRangeArrObj).size(); k++) {
                    JSONObject ncRangeArr = ((JSONArray) resRangeArrObj).getJSONObject(k);
                    int sr = ncRangeArr.getJSONArray("row").getIntValue(0);
                    int nsr = LsUtil.getNrn(opt, sr);
                    JSONArray nrow = new JSONArray();
                    nrow.add(nsr);
                    nrow.add(ncRangeArr.getJSONArray("row").getIntValue(1) + nsr - sr);
                    ncRangeArr.put("row", nrow);
                }
            } else if (resRangeArrObj instanceof JSONObject) {
                // 处理非数组的情况
                int sr = ((JSONObject) resRangeArrObj).getJSONArray("row").getIntValue(0);
                int nsr = LsUtil.getNrn(opt, sr);
                JSONArray nrow = new JSONArray();
                nrow.add(nsr);
                nrow.add(((JSONObject) resRangeArrObj).getJSONArray("row").getIntValue(1) + nsr - sr);
                ((JSONObject) resRangeArrObj).put("row", nrow);
            }

            ncc.add(nc);

            // The stretch step writes into the same objects that were moved above, since
            // rangeArrObj, rangeSplitArray and resRangeArrObj all belong to nc.
            for (int j = 0; j < computedRes.getNrs().size(); j++) { // 按每个重复行块扩展
                JSONObject nr = computedRes.getNrs().getJSONObject(j);
                if (!nr.getBooleanValue("ignoreParentStyle")) {
                    // 1. 处理 tableOptions 中的 rangeArr
                    int baseSr = nr.getIntValue("sr") - nr.getIntValue("bs");
                    int baseEr = nr.getIntValue("sr");
                    Object ccRangeArrObj = cc.getJSONObject("tableOptions").get("rangeArr");
                    if (rangeArrObj instanceof JSONArray) {
                        for (int k = 0; k < ((JSONArray) rangeArrObj).size(); k++) {
                            JSONObject ncRangeArr = ((JSONArray) rangeArrObj).getJSONObject(k);
                            JSONObject ccRangeArr = ((JSONArray) ccRangeArrObj).getJSONObject(k);
                            int sri = ccRangeArr.getJSONArray("row").getIntValue(0);
                            int eri = ccRangeArr.getJSONArray("row").getIntValue(1);
                            if (sri < baseEr && eri >= baseSr) {
                                ncRangeArr.getJSONArray("row").set(1, (ncRangeArr.getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                            }
                        }
                    } else if (rangeArrObj instanceof JSONObject) {
                        // 处理非数组的情况
                        int sri = ((JSONObject) ccRangeArrObj).getJSONArray("row").getIntValue(0);
                        int eri = ((JSONObject) ccRangeArrObj).getJSONArray("row").getIntValue(1);
                        if (sri < baseEr && eri >= baseSr) {
                            ((JSONObject) rangeArrObj).getJSONArray("row").set(1, (((JSONObject) rangeArrObj).getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                        }
                    }

                    // 2. 处理 rangeSplitArray
                    JSONObject ccRangeSplitArray = cc.getJSONObject("tableOptions").getJSONObject("rangeSplitArray");
                    if (rangeSplitArray != null && rangeSplitArray.get("content") != null) {
                        int sri = ccRangeSplitArray.getJSONObject("content").getJSONArray("row").getIntValue(0);
                        int eri = ccRangeSplitArray.getJSONObject("content").getJSONArray("row").getIntValue(1);
                        if (sri < baseEr && eri >= baseSr) {
                            rangeSplitArray.getJSONObject("content").getJSONArray("row").set(1, (rangeSplitArray.getJSONObject("content").getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                        }
                    }
                    if (rangeSplitArray != null && rangeSplitArray.get("rowtitle") != null) {
                        int sri = ccRangeSplitArray.getJSONObject("rowtitle").getJSONArray("row").getIntValue(0);
                        int eri = ccRangeSplitArray.getJSONObject("rowtitle").getJSONArray("row").getIntValue(1);
                        if (sri < baseEr && eri >= baseSr) {
                            rangeSplitArray.getJSONObject("rowtitle").getJSONArray("row").set(1, (rangeSplitArray.getJSONObject("rowtitle").getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                        }
                    }
                    if (rangeSplitArray != null && rangeSplitArray.get("coltitle") != null) {
                        int sri = ccRangeSplitArray.getJSONObject("coltitle").getJSONArray("row").getIntValue(0);
                        int eri = ccRangeSplitArray.getJSONObject("coltitle").getJSONArray("row").getIntValue(1);
                        if (sri < baseEr && eri >= baseSr) {
                            rangeSplitArray.getJSONObject("coltitle").getJSONArray("row").set(1, (rangeSplitArray.getJSONObject("coltitle").getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                        }
                    }

                    // 3. 处理 resTableOptions 中的 rangeArr
                    Object ccResRangeArrObj = cc.getJSONObject("resTableOptions").get("rangeArr");
                    if (resRangeArrObj instanceof JSONArray) {
                        for (int k = 0; k < ((JSONArray) resRangeArrObj).size(); k++) {
                            JSONObject ncRangeArr = ((JSONArray) resRangeArrObj).getJSONObject(k);
                            JSONObject ccRangeArr = ((JSONArray) ccResRangeArrObj).getJSONObject(k);
                            int sri = ccRangeArr.getJSONArray("row").getIntValue(0);
                            int eri = ccRangeArr.getJSONArray("row").getIntValue(1);
                            if (sri < baseEr && eri >= baseSr) {
                                ncRangeArr.getJSONArray("row").set(1, (ncRangeArr.getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                            }
                        }
                    } else if (resRangeArrObj instanceof JSONObject) {
                        // 处理非数组的情况
                        int sri = ((JSONObject) ccResRangeArrObj).getJSONArray("row").getIntValue(0);
                        int eri = ((JSONObject) ccResRangeArrObj).getJSONArray("row").getIntValue(1);
                        if (sri < baseEr && eri >= baseSr) {
                            ((JSONObject) resRangeArrObj).getJSONArray("row").set(1, (((JSONObject) resRangeArrObj).getJSONArray("row").getIntValue(1) + nr.getIntValue("cnt")));
                        }
                    }
                }
            }
        }
        nd.put("statistical_table", ncc);

    }

    /**
     * 将组件插入到合并数据中
     * @param opt 主文档
     */
    public static void mergeComponents(DataBinderContext opt) {
        // Splices each rendered component into the main sheet. startRowIndex is the new row of the
        // component's template row plus the rows that earlier components of the same cell added,
        // so component row i lands at startRowIndex + i. Example: template row 6, kept at row 6,
        // with a second component after 3 rows gives 9.
        ComputedRes computedRes = opt.getComputedRes();
        JSONObject nd = opt.getNd();
        if (computedRes.getComs() == null || computedRes.getComs().size() == 0) {
            return ;
        }
        // 确保config存在
        if (nd.get("config") == null) {
            nd.put("config", new JSONObject());
        }
        if (nd.getJSONObject("config").get("merge") == null) {
            nd.getJSONObject("config").put("merge", new JSONObject());
        }
        for (int i = 0; i < computedRes.getComs().size(); i++) {
            JSONObject c = computedRes.getComs().getJSONObject(i);
            // Three parameter objects are built: one with mainSheet for merges, heights, borders,
            // authority and hyperlinks; one with mainOpt for images and page settings, which read
            // computedRes and nd of the main context; and one with compIndex for charts.
            JSONObject o = new JSONObject();
            o.put("mainSheet", nd);
            o.put("startRowIndex", computedRes.getRds().getJSONObject(c.getIntValue("sr")).getIntValue("nrn") + c.getIntValue("addedRowCount"));
            o.put("copt", c.getJSONObject("copt"));
            // 合并行信息
            mergeComponent_MergeInfo(o);
            // 合并行高信息
            mergeComponent_RowHeight(o);
            // 合并边框信息
            mergeComponent_BorderInfo(o);

            // 合并图片和二维码信息
            JSONObject no = new JSONObject();
            no.put("mainOpt", opt);
            no.put("startRowIndex", computedRes.getRds().getJSONObject(c.getIntValue("sr")).getIntValue("nrn") + c.getIntValue("addedRowCount"));
            no.put("copt", c.getJSONObject("copt"));
            mergeComponent_Images(no);
            // 合并分页信息
            mergeComponent_PageConfig(no);

            // 合并权限信息
            mergeComponent_Authority(o);
            // 合并图表
            JSONObject noo = new JSONObject();
            noo.put("mainSheet", nd);
            noo.put("startRowIndex", computedRes.getRds().getJSONObject(c.getIntValue("sr")).getIntValue("nrn") + c.getIntValue("addedRowCount"));
            noo.put("copt", c.getJSONObject("copt"));
            noo.put("compIndex", i);
            mergeComponent_Chart(noo);
            // 合并超链接
            mergeComponent_hyperlink(o);
        }
    }

    public static void mergeComponent_MergeInfo(JSONObject o) {
        // Carries the component's merges into the main sheet. Each of its output rows, found at
        // startRowIndex + i in the main data, goes through the six-argument setMergeInfo with the
        // component's merges as source and the main sheet's merges as target.
        JSONObject mainSheet = o.getJSONObject("mainSheet");
        // 组件在主文档中的起始行号
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        JSONObject mergeCfg = copt.getJSONObject("nd").getJSONObject("config").getJSONObject("merge");
        if (mergeCfg == null) {
            return;
        }

        for (int i = 0; i < copt.getJSONObject("nd").getJSONArray("data").size(); i++) {
            setMergeInfo(startRowIndex + i, i, mainSheet.getJSONArray("data").getJSONArray(startRowIndex + i), mergeCfg, mainSheet.getJSONObject("config").getJSONObject("merge"), copt);
        }
    }

    public static void setMergeInfo(int rowIndex, int i, JSONArray row, JSONObject om, JSONObject m, JSONObject opt) {
        // Same rules as the five-argument setMergeInfo, but for a row copied from a component.
        // Head merges come from the component's om and are re-keyed at rowIndex in the main m.
        // Covered cells shift by rowIndex minus the template row that the component's rp gives for
        // its own row i. Example: component row 2, from its template row 1, placed at main row 10
        // shifts r by 9.
        JSONObject c, mi;
        int cmcr, cmcc;
        if (row == null) {
            return ;
        }
        JSONObject computedRes = opt.getJSONObject("computedRes");
        for (int j = 0; j < row.size(); j++) {
            c = row.getJSONObject(j);
            if (c != null && c.get("mc") != null) {
                if (c.getJSONObject("mc").get("rs") != null && c.getJSONObject("mc").get("cs") != null) {
                    cmcr = c.getJSONObject("mc").getIntValue("r");
                    cmcc = c.getJSONObject("mc").getIntValue("c");

                    mi = JSONObject.parseObject(om.getJSONObject(cmcr + "_" + cmcc).toJSONString());
                    mi.put("r", rowIndex);
                    m.put(rowIndex + "_" + cmcc, mi);
                    c.getJSONObject("mc").put("r", rowIndex);
                }
                else {
                    cmcr = c.getJSONObject("mc").getIntValue("r");
                    c.getJSONObject("mc").put("r", cmcr + (rowIndex - computedRes.getJSONArray("rp").getJSONObject(i).getIntValue("rIdx")));
                }
            }
        }
    }

    public static void mergeComponent_RowHeight(JSONObject o) {
        // Component row heights are keyed by the component's output rows and simply move down by
        // startRowIndex. Values are stored as ints and replace any main height at the same row.
        JSONObject mainSheet = o.getJSONObject("mainSheet");
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        JSONObject ncfg = copt.getJSONObject("nd").getJSONObject("config").getJSONObject("rowlen");
        if (ncfg == null) {
            return ;
        }
        if (mainSheet.getJSONObject("config").get("rowlen") == null) {
            mainSheet.getJSONObject("config").put("rowlen", new JSONObject());
        }

        for (String k : ncfg.keySet()) {
            int nk = Integer.parseInt(k);
            mainSheet.getJSONObject("config").getJSONObject("rowlen").put(String.valueOf(startRowIndex + nk), ncfg.getIntValue(k));
        }

    }

    public static void mergeComponent_BorderInfo(JSONObject o) {
        // Each component border is cloned into the main list and moved down by startRowIndex. cfg
        // is added before the move, but it is the same object, so the moved rows land in the list.
        JSONObject cfg;
        JSONObject mainSheet = o.getJSONObject("mainSheet");
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        JSONArray ncfg = copt.getJSONObject("nd").getJSONObject("config").getJSONArray("borderInfo");
        if (ncfg == null) {
            return ;
        }
        if (mainSheet.getJSONObject("config").get("borderInfo") == null) {
            mainSheet.getJSONObject("config").put("borderInfo", new JSONArray());
        }
        for (int i = 0; i < ncfg.size(); i++) {
            cfg = JSONObject.parseObject(ncfg.getJSONObject(i).toJSONString());
            mainSheet.getJSONObject("config").getJSONArray("borderInfo").add(cfg);
            if (cfg.getString("rangeType").equals("cell")) {
                cfg.getJSONObject("value").put("row_index", startRowIndex + cfg.getJSONObject("value").getIntValue("row_index"));
            }
            if (cfg.getString("rangeType").equals("range")) {
                for (int j = 0; j < cfg.getJSONArray("range").size(); j++) {
                    JSONArray cfgRangeRow = cfg.getJSONArray("range").getJSONObject(j).getJSONArray("row");
                    cfgRangeRow.set(0, startRowIndex + cfgRangeRow.getIntValue(0));
                    cfgRangeRow.set(1, startRowIndex + cfgRangeRow.getIntValue(1));
                }
            }
        }
    }

    public static void mergeComponent_Images(JSONObject o) {
        // Component images are cloned into the main image list with rIdx set to startRowIndex plus
        // the component's new row for the image's template row, and they are marked inComponent.
        // rowOffset is kept as the component recorded it.
        JSONObject mainOpt = o.getJSONObject("mainOpt");
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        JSONObject computedRes = copt.getJSONObject("computedRes");
        JSONArray coptImgs = computedRes.getJSONArray("imgs");
        if (coptImgs == null) {
            return ;
        }
        if (mainOpt.getJSONObject("computedRes").get("imgs") == null) {
            mainOpt.getJSONObject("computedRes").put("imgs", new JSONArray());
        }
        JSONArray mainImgs = mainOpt.getJSONObject("computedRes").getJSONArray("imgs");
        for (int i = 0; i < coptImgs.size(); i++) {
            JSONObject nImg = JSONObject.parseObject(coptImgs.getJSONObject(i).toJSONString());
            nImg.put("rIdx", startRowIndex + LsUtil.getNrn(copt, coptImgs.getJSONObject(i).getIntValue("rIdx")));
            nImg.put("inComponent", true);

            mainImgs.add(nImg);
        }
    }

    public static void mergeComponent_PageConfig(JSONObject o) {
        // Adds the component's page breaks, table header markers and catalog entries to the main
        // pageConfig, creating it at version 2 if it is missing. Rows go through the component's
        // getNrn and then move down by startRowIndex. Page breaks are kept sorted ascending and
        // duplicates stay; table header markers on the same row are combined by getTableHeaderVal;
        // catalog entries overwrite.
        JSONObject mainOpt = o.getJSONObject("mainOpt");
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        JSONObject compPageConfig = copt.getJSONObject("nd").getJSONObject("pageConfig");
        if (compPageConfig == null) {
            return ;
        }
        if (mainOpt.getJSONObject("nd").get("pageConfig") == null) {
            JSONObject npc = new JSONObject();
            npc.put("version", 2);
            mainOpt.getJSONObject("nd").put("pageConfig", npc);
        }
        JSONObject mainPageConfig = mainOpt.getJSONObject("nd").getJSONObject("pageConfig");
        if (compPageConfig.get("pageBreak") != null) {
            if (mainPageConfig.get("pageBreak") == null) {
                mainPageConfig.put("pageBreak", new JSONArray());
            }
            for (int i = 0; i < compPageConfig.getJSONArray("pageBreak").size(); i++) {
                int pb = LsUtil.getNrn(copt, compPageConfig.getJSONArray("pageBreak").getIntValue(i));
                mainPageConfig.getJSONArray("pageBreak").add(startRowIndex + pb);
            }
            // 重新排序
            List<Integer> pageBreakList = new ArrayList<>();
            for (int i = 0; i < mainPageConfig.getJSONArray("pageBreak").size(); i++) {
                pageBreakList.add(mainPageConfig.getJSONArray("pageBreak").getIntValue(i));
            }
            Collections.sort(pageBreakList);
            JSONArray npb = new JSONArray();
            npb.addAll(pageBreakList);
            mainPageConfig.put("pageBreak", npb);
        }
        if (compPageConfig.get("tableHeader") != null) {
            if (mainPageConfig.get("tableHeader") == null) {
                mainPageConfig.put("tableHeader", new JSONObject());
            }
            for (String key : compPageConfig.getJSONObject("tableHeader").keySet()) {
                int nk = Integer.parseInt(key);
                String nth = getTableHeaderVal(mainPageConfig.getJSONObject("tableHeader").getString(String.valueOf(startRowIndex + LsUtil.getNrn(copt, nk))), compPageConfig.getJSONObject("tableHeader").getString(key));
                mainPageConfig.getJSONObject("tableHeader").put(String.valueOf(startRowIndex + LsUtil.getNrn(copt, nk)), nth);
            }
        }
        if (compPageConfig.get("catalog") != null) {
            if (mainPageConfig.get("catalog") == null) {
                mainPageConfig.put("catalog", new JSONObject());
            }
            for (String key : compPageConfig.getJSONObject("catalog").keySet()) {
                int nk = Integer.parseInt(key);
                mainPageConfig.getJSONObject("catalog").put(String.valueOf(startRowIndex + LsUtil.getNrn(copt, nk)), compPageConfig.getJSONObject("catalog").get(key));
            }
        }
    }

    public static String getTableHeaderVal(String mainVal, String compVal) {
        // Merges two table header markers that land on the same row. An empty main value yields
        // the component's value. A pair of 表头 and 表格结束, or of 表头开始 and 表格结束, in either order,
        // yields the combined string in the fixed order shown. Any other pair yields the
        // component's value.
        String resStr = compVal;
        if (mainVal == null || mainVal.isEmpty()) {
            return compVal;
        }
        List<String> arr = new ArrayList<>();
        arr.add(mainVal);
        arr.add(compVal);
        if (arr.contains("表头") && arr.contains("表格结束")) {
            return "表格结束,表头";
        }
        else if (arr.contains("表头开始") && arr.contains("表格结束")) {
            return "表格结束,表头开始";
        }
        return resStr;
    }

    public static void mergeComponent_Authority(JSONObject o) {
        // Appends the component's editable ranges to the main list after moving both row ends
        // through the component's getNrn and startRowIndex; the component's own objects are
        // changed in place. An id already used in the main list gets _ plus a number built from
        // the current time and Math.random appended to both its id and its name.
        JSONObject au;
        JSONObject mainSheet = o.getJSONObject("mainSheet");
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        JSONArray compAuthority = null;
        if (copt.get("nd") != null && copt.getJSONObject("nd").get("config") != null && copt.getJSONObject("nd").getJSONObject("config").get("authority") != null && copt.getJSONObject("nd").getJSONObject("config").getJSONObject("authority").get("allowRangeList") != null) {
            compAuthority = copt.getJSONObject("nd").getJSONObject("config").getJSONObject("authority").getJSONArray("allowRangeList");
        }
        if (compAuthority == null) {
            return ;
        }
        if (mainSheet.getJSONObject("config").get("authority") == null) {
            mainSheet.getJSONObject("config").put("authority", new JSONObject());
        }
        if (mainSheet.getJSONObject("config").getJSONObject("authority").get("allowRangeList") == null) {
            mainSheet.getJSONObject("config").getJSONObject("authority").put("allowRangeList", new JSONArray());
        }
        JSONArray mainAllowRangeList = mainSheet.getJSONObject("config").getJSONObject("authority").getJSONArray("allowRangeList");
        for (int i = 0; i < compAuthority.size(); i++) {
            au = compAuthority.getJSONObject(i);
            for (int j = 0; j < au.getJSONArray("range").size(); j++) {
                JSONArray nrow = new JSONArray();
                nrow.add(startRowIndex + LsUtil.getNrn(copt, au.getJSONArray("range").getJSONObject(j).getJSONArray("row").getIntValue(0)));
                nrow.add(startRowIndex + LsUtil.getNrn(copt, au.getJSONArray("range").getJSONObject(j).getJSONArray("row").getIntValue(1)));
                au.getJSONArray("range").getJSONObject(j).put("row", nrow);
            }

            JSONArray filterAuthority = new JSONArray();
            for (int j = 0; j < mainAllowRangeList.size(); j++) {
                if (mainAllowRangeList.getJSONObject(j).getString("id").equals(au.getString("id"))) {
                    filterAuthority.add(mainAllowRangeList.getJSONObject(j));
                }
            }
            if (filterAuthority.size() > 0) {
                long w = Math.round((new Date()).getTime() * Math.random());
                au.put("id", au.getString("id") + "_" + w);
                au.put("name", au.getString("name") + "_" + w);
            }
            mainAllowRangeList.add(au);
        }

    }

    public static void mergeComponent_Chart(JSONObject o) {
        // Moves each component chart into the main sheet. sheetIndex becomes the main sheet's
        // index, top grows by the main sheet's visibledatarow entry for the row before
        // startRowIndex, and every range row is mapped through the component's getNrn and
        // startRowIndex. startRowIndex must be at least 1 and visibledatarow long enough, or the
        // lookup fails. Charts are tagged with inComp, compIndex and compStartRowIndex, and a
        // chart_id already present in the main sheet is given a time-and-random suffix in both
        // places it is stored.
        JSONObject chart;
        JSONObject mainSheet = o.getJSONObject("mainSheet");
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        int compIndex = o.getIntValue("compIndex");
        JSONArray compChart = null;
        if (copt.get("nd") != null && copt.getJSONObject("nd").get("chart") != null) {
            compChart = copt.getJSONObject("nd").getJSONArray("chart");
        }
        if (compChart == null) {
            return ;
        }
        if (mainSheet.get("chart") == null) {
            mainSheet.put("chart", new JSONArray());
        }

        for (int i = 0; i < compChart.size(); i++) {
            chart = compChart.getJSONObject(i);
            chart.put("sheetIndex", mainSheet.getString("index"));
            chart.put("top", chart.getIntValue("top") + mainSheet.getJSONArray("visibledatarow").getIntValue(startRowIndex - 1));
            for (int j = 0; j < chart.getJSONObject("chartOptions").getJSONArray("rangeArray").size(); j++) {
                JSONObject range = chart.getJSONObject("chartOptions").getJSONArray("rangeArray").getJSONObject(j);
                JSONObject nRange = new JSONObject();
                nRange.put("column", range.getJSONArray("column"));
                JSONArray nRangeRow = new JSONArray();
                nRangeRow.add(startRowIndex + LsUtil.getNrn(copt, range.getJSONArray("row").getIntValue(0)));
                nRangeRow.add(startRowIndex + LsUtil.getNrn(copt, range.getJSONArray("row").getIntValue(1)));
                nRange.put("row", nRangeRow);
                chart.getJSONObject("chartOptions").getJSONArray("rangeArray").set(j, nRange);
            }
            JSONObject rangeSplitArrayRange = chart.getJSONObject("chartOptions").getJSONObject("rangeSplitArray").getJSONObject("range");
            JSONObject nSplitRange = new JSONObject();
            nSplitRange.put("column", rangeSplitArrayRange.getJSONArray("column"));
            JSONArray nSplitRangeRow = new JSONArray();
            nSplitRangeRow.add(startRowIndex + LsUtil.getNrn(copt, rangeSplitArrayRange.getJSONArray("row").getIntValue(0)));
            nSplitRangeRow.add(startRowIndex + LsUtil.getNrn(copt, rangeSplitArrayRange.getJSONArray("row").getIntValue(1)));
            nSplitRange.put("row", nSplitRangeRow);
            chart.getJSONObject("chartOptions").getJSONObject("rangeSplitArray").put("range", nSplitRange);

            chart.put("inComp", true);
            chart.put("compIndex", compIndex);
            chart.put("compStartRowIndex", startRowIndex);

            JSONArray filterChart = new JSONArray();
            for (int j = 0; j < mainSheet.getJSONArray("chart").size(); j++) {
                if (mainSheet.getJSONArray("chart").getJSONObject(j).getString("chart_id").equals(chart.getString("chart_id"))) {
                    filterChart.add(mainSheet.getJSONArray("chart").getJSONObject(j));
                }
            }
            if (filterChart.size() > 0) {
                String newChartId = chart.getString("chart_id") + "_" + Math.round((new Date()).getTime() * Math.random());
                chart.put("chart_id", newChartId);
                chart.getJSONObject("chartOptions").put("chart_id", newChartId);
            }

            mainSheet.getJSONArray("chart").add(chart);
        }

    }

    public static void mergeComponent_hyperlink(JSONObject o) {
        // Hyperlink keys are row_column. The row is moved through the component's getNrn and
        // startRowIndex, and an existing main link at the same key is replaced.
        JSONObject mainSheet = o.getJSONObject("mainSheet");
        int startRowIndex = o.getIntValue("startRowIndex");
        JSONObject copt = o.getJSONObject("copt");
        JSONObject compHyperlink = copt.getJSONObject("nd").getJSONObject("hyperlink");
        if (compHyperlink == null) {
            return ;
        }
        if (mainSheet.get("hyperlink") == null) {
            mainSheet.put("hyperlink", new JSONObject());
        }
        for (String key : compHyperlink.keySet()) {
            String[] keyArr = key.split("_");
            int r = LsUtil.getNrn(copt, Integer.parseInt(keyArr[0]));
            int c = Integer.parseInt(keyArr[1]);

            mainSheet.getJSONObject("hyperlink").put((r + startRowIndex) + "_" + c, compHyperlink.get(key));
        }
    }

    public static boolean getRowIdxInDelParams(int rIdx, JSONArray delParamsList) {
        // Delete ranges are 1-based and inclusive, while rIdx is 0-based: begin 3 and end 4 match
        // rIdx 2 and 3. Entries missing either bound are ignored.
        boolean res = false;
        if (delParamsList == null || delParamsList.size() <= 0) {
            return res;
        }
        for (int i = 0; i < delParamsList.size(); i++) {
            JSONObject param = delParamsList.getJSONObject(i);
            if (param.get("begin") != null && param.get("end") != null && param.getIntValue("begin") - 1 <= rIdx && param.getIntValue("end") - 1 >= rIdx) {
                res = true;
                break;
            }
        }
        return res;
    }

}
