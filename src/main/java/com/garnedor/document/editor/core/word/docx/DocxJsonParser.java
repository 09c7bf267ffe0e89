/*
 * Turns an uploaded .docx into the editor's JSON document. parse opens the file with POI and hands
 * the body elements to a fresh Reader. The Reader walks them in order, recursing through table
 * cells, and builds paragraph, pageBreak and table nodes. Each section break it meets, and finally
 * the body's own section, is registered in the Reader's sectPrMap, so sectionOrder follows
 * document order and the body section always comes last. parse then wraps the blocks, the final
 * section id and the map into one doc node and returns it with fixed default options, or returns
 * only an error entry.
 */
package com.garnedor.document.editor.core.word.docx;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.editor.core.word.factory.WordJsonParser;
import com.garnedor.document.editor.core.word.util.WordHelper;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.IBodyElement;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTBr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGridCol;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STBrType;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.multipart.MultipartFile;

/**
 * Reads a .docx into an editor document in the paragraph layout: paragraphs with their text runs
 * (as text nodes with a textStyle mark), line breaks, page breaks, pictures (as image nodes with a
 * data URI and their shown size), tables (column widths, merged cells, nested tables), and each
 * section's page size and margins in doc.attrs.sectPrMap. The options are the editor's defaults,
 * marked as first opened after an import.
 */
public class DocxJsonParser implements WordJsonParser {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocxJsonParser.class);

    /**
     * Returned unchanged as detailOptions for every file; only the content differs between
     * imports.
     */
    private static final String DEFAULT_OPTIONS = "{\"firstOpenAfterImport\":true,\"docRules\":{\"style\":[],\"visible\":[]},"
            + "\"listMarkOption\":{\"marginLeftArr\":[],\"customListMark\":[{\"name\":\"none\",\"example\":\"无列表\"}]}}";

    @Override
    public Map<String, String> parse(MultipartFile file) {
        // Holds either detailContent and detailOptions, or on failure only error, since both puts
        // come after all reading has succeeded.
        Map<String, String> result = new HashMap<>();
        try (InputStream in = file.getInputStream(); XWPFDocument document = new XWPFDocument(in)) {
            // A new Reader per call keeps sectPrMap from carrying sections over between files,
            // because the factory hands out one shared parser instance for all uploads.
            Reader reader = new Reader();
            JSONArray content = reader.readBlocks(document.getBodyElements());
            // Read only after readBlocks, so this section takes the highest sectionOrder; a
            // missing body sectPr still yields a section with the default page size and margins.
            CTSectPr bodySectPr = document.getDocument().getBody().getSectPr();
            String finalSection = reader.addSection(bodySectPr);

            // The true flag makes these objects keep keys in insertion order, so the JSON text
            // lists type, attrs and content as written.
            JSONObject attrs = new JSONObject(true);
            attrs.put("sectPr", finalSection);
            attrs.put("sectPrMap", reader.sectPrMap);
            JSONObject doc = new JSONObject(true);
            doc.put("type", "doc");
            doc.put("attrs", attrs);
            doc.put("content", content);
            result.put("detailContent", doc.toJSONString());
            result.put("detailOptions", DEFAULT_OPTIONS);
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("docx 文件解析失败：{}，{}", file.getOriginalFilename(), e.getMessage());
            result.put("error", "文件不是可读的 docx 文档：" + e.getMessage());
        }
        return result;
    }

    private static final class Reader {
        /**
         * Maps each section id to its id, sectionOrder and pageOption; insertion order is the
         * section order.
         */
        private final JSONObject sectPrMap = new JSONObject(true);

        /**
         * Only paragraphs and tables become blocks, and any other kind of body element is skipped
         * with its content; this is also called for every table cell.
         */
        JSONArray readBlocks(List<IBodyElement> elements) {
            JSONArray blocks = new JSONArray();
            for (IBodyElement element : elements) {
                if (element instanceof XWPFParagraph) {
                    readParagraph((XWPFParagraph) element, blocks);
                } else if (element instanceof XWPFTable) {
                    blocks.add(readTable((XWPFTable) element));
                }
            }
            return blocks;
        }

        private void readParagraph(XWPFParagraph paragraph, JSONArray blocks) {
            JSONObject attrs = new JSONObject(true);
            attrs.put("id", WordHelper.getUUID());
            // Alignment is written only when the paragraph sets jc itself, so inherited or default
            // alignment leaves textAlign absent.
            if (paragraph.getCTP().isSetPPr() && paragraph.getCTP().getPPr().isSetJc()) {
                attrs.put("textAlign", textAlign(paragraph.getAlignment()));
            }
            JSONArray inline = new JSONArray();
            // One or several PAGE breaks anywhere in the paragraph yield a single pageBreak block
            // placed after the paragraph, not at the break's position inside it.
            boolean pageBreakAfter = false;
            for (XWPFRun run : paragraph.getRuns()) {
                for (CTBr br : run.getCTR().getBrArray()) {
                    if (br.getType() == STBrType.PAGE) {
                        pageBreakAfter = true;
                    }
                }
                // Text is read before pictures, so a run holding both always lists its image after
                // its text.
                readText(run, inline);
                for (XWPFPicture picture : run.getEmbeddedPictures()) {
                    inline.add(image(picture));
                }
            }
            // A paragraph carrying sectPr ends a section; the new section's id is stored on this
            // paragraph and the section gets the next sectionOrder.
            if (paragraph.getCTP().isSetPPr() && paragraph.getCTP().getPPr().isSetSectPr()) {
                attrs.put("sectPr", addSection(paragraph.getCTP().getPPr().getSectPr()));
            }
            JSONObject node = new JSONObject(true);
            node.put("type", "paragraph");
            node.put("attrs", attrs);
            node.put("content", inline);
            blocks.add(node);
            if (pageBreakAfter) {
                JSONObject pageBreak = new JSONObject(true);
                pageBreak.put("type", "pageBreak");
                JSONObject pageBreakAttrs = new JSONObject(true);
                pageBreakAttrs.put("id", WordHelper.getUUID());
                pageBreak.put("attrs", pageBreakAttrs);
                blocks.add(pageBreak);
            }
        }

        /** The run's text, its line breaks as hardBreak nodes; a text node joins the one before when both look the same. */
        private void readText(XWPFRun run, JSONArray inline) {
            String text = run.text();
            if (text == null || text.isEmpty()) {
                return;
            }
            JSONArray marks = marks(run);
            // The -1 limit keeps trailing empty pieces, so "a\n" gives ["a", ""] and yields text a
            // then a hardBreak, while "\n\n" yields two hardBreaks and no text.
            String[] lines = text.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    JSONObject hardBreak = new JSONObject(true);
                    hardBreak.put("type", "hardBreak");
                    inline.add(hardBreak);
                }
                if (lines[i].isEmpty()) {
                    continue;
                }
                // inline is shared by the whole paragraph, so this also joins text across runs; a
                // hardBreak or image in between stops the join. For example, runs "Hel" and "lo",
                // both bold, make one text node "Hello".
                JSONObject last = inline.isEmpty() ? null : inline.getJSONObject(inline.size() - 1);
                if (last != null && "text".equals(last.getString("type")) && java.util.Objects.equals(marks, last.getJSONArray("marks"))) {
                    last.put("text", last.getString("text") + lines[i]);
                    continue;
                }
                JSONObject node = new JSONObject(true);
                node.put("type", "text");
                node.put("text", lines[i]);
                // Runs with no formatting of their own get no marks key, and two such runs still
                // join, since both mark values are null.
                if (marks != null) {
                    node.put("marks", marks);
                }
                inline.add(node);
            }
        }

        /** The run's look as one textStyle mark; null when the run has no formatting of its own. */
        private JSONArray marks(XWPFRun run) {
            JSONObject style = new JSONObject(true);
            if (run.getFontFamily() != null) {
                style.put("fontFamily", run.getFontFamily());
            }
            Double fontSize = run.getFontSizeAsDouble();
            if (fontSize != null) {
                // Whole sizes drop the decimal: 12.0 gives "12pt", 10.5 gives "10.5pt".
                style.put("fontSize", (fontSize % 1 == 0 ? String.valueOf(fontSize.intValue()) : String.valueOf(fontSize)) + "pt");
            }
            if (run.isBold()) {
                style.put("fontWeight", 700);
            }
            if (run.isItalic()) {
                style.put("fontStyle", "italic");
            }
            // Underline plus strike gives "underline line-through"; underline alone leaves a
            // trailing space that the trim below removes.
            String decoration = (run.getUnderline() != UnderlinePatterns.NONE ? "underline " : "")
                    + (run.isStrikeThrough() ? "line-through" : "");
            if (!decoration.trim().isEmpty()) {
                style.put("textDecoration", decoration.trim());
            }
            // Only six hex digits pass, so any other colour value is left out; for example ff0000
            // becomes #FF0000.
            if (run.getColor() != null && run.getColor().matches("[0-9a-fA-F]{6}")) {
                style.put("fontColor", "#" + run.getColor().toUpperCase());
            }
            if (style.isEmpty()) {
                return null;
            }
            JSONObject mark = new JSONObject(true);
            mark.put("type", "textStyle");
            mark.put("attrs", style);
            JSONArray marks = new JSONArray();
            marks.add(mark);
            return marks;
        }

        private JSONObject image(XWPFPicture picture) {
            JSONObject transform = new JSONObject(true);
            // POI gives the shown size in points.
            transform.put("width", Math.round(picture.getWidth() * 2.54 / 72 * 100) / 100.0);
            transform.put("height", Math.round(picture.getDepth() * 2.54 / 72 * 100) / 100.0);
            transform.put("isRealSize", false);
            JSONObject attrs = new JSONObject(true);
            attrs.put("id", WordHelper.getUUID());
            // The picture bytes are embedded whole as a base64 data URI carrying the part's
            // content type.
            attrs.put("src", "data:" + picture.getPictureData().getPackagePart().getContentType() + ";base64,"
                    + Base64.getEncoder().encodeToString(picture.getPictureData().getData()));
            // transform is stored as a JSON string, not as a nested object.
            attrs.put("transform", transform.toJSONString());
            JSONObject node = new JSONObject(true);
            node.put("type", "image");
            node.put("attrs", attrs);
            return node;
        }

        private JSONObject readTable(XWPFTable table) {
            JSONArray colWidth = new JSONArray();
            // Without a tblGrid, colWidth stays empty; a gridCol with no w gives 0.
            if (table.getCTTbl().getTblGrid() != null) {
                for (CTTblGridCol gridCol : table.getCTTbl().getTblGrid().getGridColList()) {
                    colWidth.add(gridCol.getW() == null ? 0 : cmOfTwips(gridCol.getW()));
                }
            }
            JSONArray rows = new JSONArray();
            // The cell that starts a vertical merge, by the grid column it starts at.
            Map<Integer, JSONObject> mergeStarts = new HashMap<>();
            int columns = 0;
            for (XWPFTableRow row : table.getRows()) {
                JSONArray cells = new JSONArray();
                int column = 0;
                for (XWPFTableCell cell : row.getTableCells()) {
                    CTTcPr tcPr = cell.getCTTc().getTcPr();
                    // colspan comes from gridSpan, default 1, and column advances by it, so merges
                    // are tracked by grid column, not by the cell's position in the row.
                    int colspan = tcPr != null && tcPr.isSetGridSpan() ? tcPr.getGridSpan().getVal().intValue() : 1;
                    boolean merged = tcPr != null && tcPr.isSetVMerge();
                    // A vMerge without val, or with any value other than restart, counts as a
                    // continuation; only restart opens a new merge.
                    boolean restart = merged && tcPr.getVMerge().getVal() == STMerge.RESTART;
                    // A continuation folds into the open start cell of this column by raising its
                    // rowspan, and adds no cell to the row. For example, a restart in row 1 and
                    // continuations in rows 2 and 3 give the first cell rowspan 3, and rows 2 and
                    // 3 hold no cell at that column. A continuation with no open start falls
                    // through and is kept as an ordinary cell.
                    if (merged && !restart && mergeStarts.get(column) != null) {
                        JSONObject startAttrs = mergeStarts.get(column).getJSONObject("attrs");
                        startAttrs.put("rowspan", startAttrs.getIntValue("rowspan") + 1);
                        column += colspan;
                        continue;
                    }
                    JSONObject cellAttrs = new JSONObject(true);
                    cellAttrs.put("colspan", colspan);
                    cellAttrs.put("rowspan", 1);
                    cellAttrs.put("colwidth", null);
                    cellAttrs.put("id", WordHelper.getUUID());
                    // Cell content goes through readBlocks, so nested tables and section breaks
                    // inside cells are handled like those in the body.
                    JSONArray cellContent = readBlocks(cell.getBodyElements());
                    JSONObject cellNode = new JSONObject(true);
                    cellNode.put("type", "tableCell");
                    cellNode.put("attrs", cellAttrs);
                    cellNode.put("content", cellContent);
                    cells.add(cellNode);
                    // Any cell that does not open a merge clears the column's entry, so a later
                    // continuation there no longer joins an earlier merge.
                    mergeStarts.put(column, restart ? cellNode : null);
                    column += colspan;
                }
                columns = Math.max(columns, column);
                JSONObject rowAttrs = new JSONObject(true);
                rowAttrs.put("id", WordHelper.getUUID());
                JSONObject rowNode = new JSONObject(true);
                rowNode.put("type", "tableRow");
                rowNode.put("attrs", rowAttrs);
                rowNode.put("content", cells);
                rows.add(rowNode);
            }
            JSONObject colInfo = new JSONObject(true);
            // cols is the wider of the widest row's grid width and the tblGrid column count, so a
            // row spanning past the grid still fits.
            colInfo.put("cols", Math.max(columns, colWidth.size()));
            colInfo.put("colWidth", colWidth);
            JSONObject rowInfo = new JSONObject(true);
            rowInfo.put("rows", rows.size());
            // rowHeight is always empty, because row heights are not read.
            rowInfo.put("rowHeight", new JSONArray());
            JSONObject attrs = new JSONObject(true);
            attrs.put("id", WordHelper.getUUID());
            attrs.put("colInfo", colInfo);
            attrs.put("rowInfo", rowInfo);
            JSONObject node = new JSONObject(true);
            node.put("type", "table");
            node.put("attrs", attrs);
            node.put("content", rows);
            return node;
        }

        /** Registers a section's page settings (A4 when the file gives none) and returns its id. */
        String addSection(CTSectPr sectPr) {
            JSONObject pageOption = new JSONObject(true);
            // A missing sectPr, pgSz or pgMar, or a missing value inside them, falls back field by
            // field to the defaults below.
            CTPageSz size = sectPr != null && sectPr.isSetPgSz() ? sectPr.getPgSz() : null;
            CTPageMar margin = sectPr != null && sectPr.isSetPgMar() ? sectPr.getPgMar() : null;
            pageOption.put("width", size == null || size.getW() == null ? 21 : cmOfTwips(size.getW()));
            pageOption.put("height", size == null || size.getH() == null ? 29.7 : cmOfTwips(size.getH()));
            // Only an explicit landscape orient gives horizontal; width and height are kept as the
            // file gives them, not swapped.
            pageOption.put("direction", size != null && size.getOrient() == STPageOrientation.LANDSCAPE ? "horizontal" : "vertical");
            pageOption.put("left", margin == null || margin.getLeft() == null ? 3.18 : cmOfTwips(margin.getLeft()));
            pageOption.put("right", margin == null || margin.getRight() == null ? 3.18 : cmOfTwips(margin.getRight()));
            pageOption.put("top", margin == null || margin.getTop() == null ? 2.54 : cmOfTwips(margin.getTop()));
            pageOption.put("bottom", margin == null || margin.getBottom() == null ? 2.54 : cmOfTwips(margin.getBottom()));
            String id = "section-" + WordHelper.getUUID();
            JSONObject section = new JSONObject(true);
            section.put("id", id);
            // Sections are numbered from 1 in the order they are registered.
            section.put("sectionOrder", sectPrMap.size() + 1);
            section.put("pageOption", pageOption);
            sectPrMap.put(id, section);
            return id;
        }

        /**
         * END maps to right and DISTRIBUTE to justify; every other value, START included, comes
         * out left.
         */
        private static String textAlign(ParagraphAlignment alignment) {
            switch (alignment) {
                case CENTER:
                    return "center";
                case RIGHT:
                case END:
                    return "right";
                case BOTH:
                case DISTRIBUTE:
                    return "justify";
                default:
                    return "left";
            }
        }

        /**
         * Accepts any value whose text is an integer, parsed through BigInteger, then divides by
         * DocxExporter.TWIPS_PER_CM and keeps two decimals; non-integer text throws
         * NumberFormatException, which parse catches.
         */
        private static double cmOfTwips(Object twips) {
            return Math.round(new BigInteger(twips.toString()).doubleValue() / DocxExporter.TWIPS_PER_CM * 100) / 100.0;
        }
    }
}
