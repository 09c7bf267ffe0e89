/*
 * Turns the editor's JSON tree into a .docx built in memory and writes it to the given stream.
 * output converts and parses the content, hands the top-level blocks to a Writer aimed at the
 * document body, and only then sets the body's page settings. Writer walks the blocks recursively
 * and sends every paragraph and table to a BlockTarget, which is either the body or a table cell,
 * so nested tables go through the same code. Page geometry comes from sectPrMap: the section named
 * in the document's attrs sets the final page, and any paragraph that names a section closes it
 * with that section's settings. One content width, taken from the document's section, limits every
 * image and fills table columns that have no width.
 */
package com.garnedor.document.editor.core.word.docx;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.editor.core.word.factory.WordExporter;
import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.editor.core.word.util.WordImageSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.util.Units;
import org.apache.poi.xwpf.usermodel.BreakType;
import org.apache.poi.xwpf.usermodel.Document;
import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.UnderlinePatterns;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.apache.poi.xwpf.usermodel.XWPFTableCell;
import org.apache.poi.xwpf.usermodel.XWPFTableRow;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageMar;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTPageSz;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTSectPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblGrid;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTblWidth;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.CTTcPr;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STMerge;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STPageOrientation;
import org.openxmlformats.schemas.wordprocessingml.x2006.main.STTblWidth;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes an editor document as a .docx with POI: paragraphs and headings with their text runs
 * (font, size, weight, slant, underline, strike-through, colour, alignment), line and page breaks,
 * tables (column widths, merged cells, nested tables), pictures, and the page size and margins of
 * each section. Other nodes that hold content (lists, areas, catalogs, pages) give their content;
 * nodes without any are left out. The options carry the editor's own view settings, which a
 * plain .docx has no place for.
 */
public class DocxExporter implements WordExporter {

    private static final Logger LOGGER = LoggerFactory.getLogger(DocxExporter.class);

    /**
     * There are 1440 twips in an inch and 2.54 cm in an inch, which gives about 566.93 twips per
     * centimetre; an A4 width of 21 cm becomes 11906 twips.
     */
    static final double TWIPS_PER_CM = 1440 / 2.54;

    /**
     * Accepts a number with an optional decimal part and an optional pt or px unit, with spaces
     * allowed around it; "12pt", " 10.5 " and "16px" match, while "1.5em" or "large" do not, and
     * in that case no size is set.
     */
    private static final Pattern FONT_SIZE = Pattern.compile("^\\s*(\\d+(?:\\.\\d+)?)\\s*(pt|px)?\\s*$");

    /**
     * Null or blank content gives an empty document with the default A4 page. An IOException from
     * POI is rethrown as UncheckedIOException, while JSON parse errors propagate as they are.
     */
    @Override
    public void output(String content, String options, OutputStream out) {
        // Everything after this line works on what the converter returns, never on the original
        // content.
        String flowContent = LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(content, false);
        JSONObject doc = flowContent == null || flowContent.trim().isEmpty() ? new JSONObject() : JSON.parseObject(flowContent);
        JSONObject docAttrs = doc.getJSONObject("attrs") == null ? new JSONObject() : doc.getJSONObject("attrs");
        JSONObject sectPrMap = docAttrs.getJSONObject("sectPrMap") == null ? new JSONObject() : docAttrs.getJSONObject("sectPrMap");
        try (XWPFDocument document = new XWPFDocument()) {
            // The content width comes from the document's own section and is shared by all blocks,
            // so images and tables in a section with a different page size are still limited by
            // this one width.
            Writer writer = new Writer(document, sectPrMap, contentWidthCm(sectPrMap.getJSONObject(docAttrs.getString("sectPr"))));
            writer.writeBlocks(doc.getJSONArray("content"), new BodyTarget(document));
            // The body section properties are set after all blocks have been written; if one
            // already exists it is reused, so the body never carries two sectPr elements.
            CTSectPr bodySectPr = document.getDocument().getBody().isSetSectPr()
                    ? document.getDocument().getBody().getSectPr()
                    : document.getDocument().getBody().addNewSectPr();
            // When the named section has no entry in the map, applyPage gets null and writes A4
            // with the default margins.
            applyPage(bodySectPr, sectPrMap.getJSONObject(docAttrs.getString("sectPr")));
            document.write(out);
        } catch (IOException e) {
            throw new UncheckedIOException("文档导出失败", e);
        }
    }

    /**
     * Page size and margins from the section's pageOption, in centimetres (or millimetres, see
     * cm); A4 with the editor's default margins when it has none.
     */
    static void applyPage(CTSectPr sectPr, JSONObject sectionAttrs) {
        JSONObject page = sectionAttrs == null ? null : sectionAttrs.getJSONObject("pageOption");
        // The width defaults to 21 cm, which becomes 11906 twips, and the height to 29.7 cm, which
        // becomes 16838 twips.
        double width = cm(page, 21, "width");
        double height = cm(page, 29.7, "height");
        CTPageSz pageSize = sectPr.isSetPgSz() ? sectPr.getPgSz() : sectPr.addNewPgSz();
        pageSize.setW(twips(width));
        pageSize.setH(twips(height));
        String direction = page == null ? null : page.getString("direction");
        // Orientation is only ever set to LANDSCAPE; portrait is the absence of the attribute, so
        // a sectPr that already held landscape keeps it.
        if ("horizontal".equals(direction) || "landscape".equals(direction) || width > height) {
            pageSize.setOrient(STPageOrientation.LANDSCAPE);
        }
        CTPageMar margin = sectPr.isSetPgMar() ? sectPr.getPgMar() : sectPr.addNewPgMar();
        // Each margin tries the short key first and then the marginX key. The defaults are 3.18 cm
        // (1803 twips) for left and right and 2.54 cm (1440 twips) for top and bottom.
        margin.setLeft(twips(cm(page, 3.18, "left", "marginLeft")));
        margin.setRight(twips(cm(page, 3.18, "right", "marginRight")));
        margin.setTop(twips(cm(page, 2.54, "top", "marginTop")));
        margin.setBottom(twips(cm(page, 2.54, "bottom", "marginBottom")));
        // The header defaults to 1.5 cm (850 twips), the footer to 1.75 cm (992 twips) and the
        // gutter to 0.
        margin.setHeader(twips(cm(page, 1.5, "headerTop")));
        margin.setFooter(twips(cm(page, 1.75, "footerBottom")));
        margin.setGutter(twips(cm(page, 0, "gutterWidth")));
    }

    /**
     * Uses the same keys and defaults as applyPage: 21 − 3.18 − 3.18 = 14.64 cm. With a width of
     * 210 and left and right margins of 25, the millimetre scale gives 21 − 2.5 − 2.5 = 16 cm.
     */
    static double contentWidthCm(JSONObject sectionAttrs) {
        JSONObject page = sectionAttrs == null ? null : sectionAttrs.getJSONObject("pageOption");
        return cm(page, 21, "width") - cm(page, 3.18, "left", "marginLeft") - cm(page, 3.18, "right", "marginRight");
    }

    /** A page whose width is above 100 gives all its lengths in millimetres. */
    private static double cm(JSONObject page, double fallback, String... keys) {
        // The millimetre test looks only at width but scales every key read from the page; with
        // width 210 and left 30, the left margin is 3.0 cm. The fallback is already in centimetres
        // and is never scaled.
        double scale = page != null && page.getDoubleValue("width") > 100 ? 0.1 : 1;
        for (String key : keys) {
            Double value = page == null ? null : page.getDouble(key);
            // A missing or negative value moves on to the next key. Zero is accepted, so a margin
            // of 0 is kept rather than replaced by the default.
            if (value != null && value >= 0) {
                return value * scale;
            }
        }
        return fallback;
    }

    private static BigInteger twips(double cm) {
        // Rounds to the nearest twip, so 1 cm becomes 567.
        return BigInteger.valueOf(Math.round(cm * TWIPS_PER_CM));
    }

    /**
     * Where blocks go: the document body or a table cell.
     */
    private interface BlockTarget {
        XWPFParagraph newParagraph();

        XWPFTable newTable();
    }

    /**
     * Writes directly into the document body, in the order in which blocks arrive.
     */
    private static final class BodyTarget implements BlockTarget {
        private final XWPFDocument document;

        BodyTarget(XWPFDocument document) {
            this.document = document;
        }

        @Override
        public XWPFParagraph newParagraph() {
            return document.createParagraph();
        }

        @Override
        public XWPFTable newTable() {
            // POI's createTable starts the table with one row; that row is removed so that every
            // row comes from the content.
            XWPFTable table = document.createTable();
            table.removeRow(0);
            return table;
        }
    }

    /**
     * A cell starts with one empty paragraph, which takes the first paragraph written into it.
     */
    private static final class CellTarget implements BlockTarget {
        private final XWPFTableCell cell;
        /**
         * Stays true until the cell's built-in paragraph is either reused or removed.
         */
        private boolean firstParagraphFree = true;
        /**
         * Records whether the last block written into the cell was a table, which finish checks.
         */
        private boolean endsWithTable;

        CellTarget(XWPFTableCell cell) {
            this.cell = cell;
        }

        @Override
        public XWPFParagraph newParagraph() {
            // Any paragraph clears the flag, so finish adds a paragraph only after a trailing
            // table.
            endsWithTable = false;
            if (firstParagraphFree) {
                firstParagraphFree = false;
                // Reusing the built-in paragraph avoids a blank line at the top of the cell.
                return cell.getParagraphArray(0);
            }
            return cell.addParagraph();
        }

        @Override
        public XWPFTable newTable() {
            if (firstParagraphFree) {
                // The nested table goes first, so the cell's empty paragraph is dropped.
                cell.removeParagraph(0);
                firstParagraphFree = false;
            }
            endsWithTable = true;
            // The table is created inside the cell's XML, loses the row that POI adds, and is then
            // registered at the end of the cell's table list, so several nested tables keep their
            // order.
            XWPFTable table = new XWPFTable(cell.getCTTc().addNewTbl(), cell);
            table.removeRow(0);
            cell.insertTable(cell.getTables().size(), table);
            return table;
        }

        /** A cell must end with a paragraph. */
        void finish() {
            // When nothing was written, the built-in paragraph is still there and nothing is
            // added; after a nested table at the end, a paragraph is always added.
            if (endsWithTable || cell.getParagraphs().isEmpty() && cell.getTables().isEmpty()) {
                cell.addParagraph();
            }
        }
    }

    /**
     * Holds the target document, the section map used for paragraphs that close a section, and the
     * one content width in centimetres that images and tables are fitted to.
     */
    private static final class Writer {
        private final XWPFDocument document;
        private final JSONObject sectPrMap;
        private final double pageContentWidthCm;

        Writer(XWPFDocument document, JSONObject sectPrMap, double pageContentWidthCm) {
            this.document = document;
            this.sectPrMap = sectPrMap;
            this.pageContentWidthCm = pageContentWidthCm;
        }

        void writeBlocks(JSONArray nodes, BlockTarget target) {
            // A null array writes nothing, and entries that are not objects are skipped.
            for (int i = 0; nodes != null && i < nodes.size(); i++) {
                Object node = nodes.get(i);
                if (node instanceof JSONObject) {
                    writeBlock((JSONObject) node, target);
                }
            }
        }

        private void writeBlock(JSONObject node, BlockTarget target) {
            String type = node.getString("type");
            // An empty attrs object lets the getters below return null instead of throwing.
            JSONObject attrs = node.getJSONObject("attrs") == null ? new JSONObject() : node.getJSONObject("attrs");
            // A heading becomes an ordinary paragraph whose runs are all bold; no heading style or
            // level is written.
            if ("paragraph".equals(type) || "heading".equals(type)) {
                XWPFParagraph paragraph = target.newParagraph();
                align(paragraph, attrs.getString("textAlign"));
                writeInline(paragraph, node.getJSONArray("content"), "heading".equals(type));
                // Only paragraphs and headings can close a section, so a sectPr on any other block
                // type has no effect.
                markSectionEnd(paragraph, attrs.getString("sectPr"));
            } else if ("table".equals(type)) {
                writeTable(node, target.newTable());
            } else if ("image".equals(type)) {
                XWPFParagraph paragraph = target.newParagraph();
                align(paragraph, attrs.getString("textAlign"));
                writeImage(paragraph, attrs);
            } else if ("pageBreak".equals(type)) {
                // A page break becomes its own paragraph holding a single break run.
                target.newParagraph().createRun().addBreak(BreakType.PAGE);
            } else if ("horizontalRule".equals(type)) {
                // A horizontal rule becomes an empty paragraph with a single bottom border.
                target.newParagraph().setBorderBottom(org.apache.poi.xwpf.usermodel.Borders.SINGLE);
            } else if (node.getJSONArray("content") != null) {
                // Wrapper nodes are flattened: their children go to the same target at the same
                // level.
                writeBlocks(node.getJSONArray("content"), target);
            }
        }

        /**
         * Inline content of nested inline nodes lands in the same paragraph; styling is read only
         * from each text node's own marks, never from the wrappers around it.
         */
        private void writeInline(XWPFParagraph paragraph, JSONArray nodes, boolean heading) {
            for (int i = 0; nodes != null && i < nodes.size(); i++) {
                Object value = nodes.get(i);
                if (!(value instanceof JSONObject)) {
                    continue;
                }
                JSONObject node = (JSONObject) value;
                String type = node.getString("type");
                if ("text".equals(type)) {
                    writeText(paragraph, node, heading);
                } else if ("image".equals(type)) {
                    // An inline image shares the paragraph with the text around it.
                    writeImage(paragraph, node.getJSONObject("attrs"));
                } else if ("hardBreak".equals(type)) {
                    paragraph.createRun().addBreak();
                } else if ("pageBreak".equals(type)) {
                    paragraph.createRun().addBreak(BreakType.PAGE);
                } else if (node.getJSONArray("content") != null) {
                    writeInline(paragraph, node.getJSONArray("content"), heading);
                }
            }
        }

        private void writeText(XWPFParagraph paragraph, JSONObject node, boolean heading) {
            // Every text node becomes its own run, and a null or empty text creates no run at all.
            String text = node.getString("text");
            if (text == null || text.isEmpty()) {
                return;
            }
            XWPFRun run = paragraph.createRun();
            if (heading) {
                run.setBold(true);
            }
            JSONArray marks = node.getJSONArray("marks");
            for (int i = 0; marks != null && i < marks.size(); i++) {
                JSONObject mark = marks.getJSONObject(i);
                // Only textStyle marks are read, so marks of any other type leave the run without
                // that styling.
                if (mark != null && "textStyle".equals(mark.getString("type")) && mark.getJSONObject("attrs") != null) {
                    applyTextStyle(run, mark.getJSONObject("attrs"));
                }
            }
            // The limit of -1 keeps trailing empty strings, so "a\n" gives ["a", ""] and is
            // written as a, a break and an empty text; the number of breaks always equals the
            // number of newlines.
            String[] lines = text.split("\n", -1);
            for (int i = 0; i < lines.length; i++) {
                if (i > 0) {
                    run.addBreak();
                }
                run.setText(lines[i], i);
            }
        }

        private void applyTextStyle(XWPFRun run, JSONObject style) {
            String fontFamily = style.getString("fontFamily");
            if (fontFamily != null && !fontFamily.trim().isEmpty()) {
                // Quotes are stripped and the rest is kept whole, so "'My Font', serif" becomes My
                // Font, serif.
                run.setFontFamily(fontFamily.replaceAll("[\"']", "").trim());
            }
            Double points = fontPoints(style.getString("fontSize"));
            if (points != null) {
                run.setFontSize(points);
            }
            String weight = style.getString("fontWeight");
            // Numeric weights of 600 or more count as bold, so "700" is bold and "500" is not; no
            // style can remove the bold that a heading already set.
            if ("bold".equalsIgnoreCase(weight) || "bolder".equalsIgnoreCase(weight)
                    || weight != null && weight.matches("\\d+") && Integer.parseInt(weight) >= 600) {
                run.setBold(true);
            }
            if ("italic".equalsIgnoreCase(style.getString("fontStyle"))) {
                run.setItalic(true);
            }
            String decoration = style.getString("textDecoration");
            if (decoration != null && decoration.contains("underline")) {
                run.setUnderline(UnderlinePatterns.SINGLE);
            }
            if (decoration != null && decoration.contains("line-through")) {
                run.setStrikeThrough(true);
            }
            // fontColor wins over color whenever both are present.
            String color = style.getString("fontColor") != null ? style.getString("fontColor") : style.getString("color");
            // Only six hex digits, with or without a leading #, are used: "#ff0000" becomes
            // FF0000, while "red" or "#f00" are ignored.
            if (color != null && color.matches("#?[0-9a-fA-F]{6}")) {
                run.setColor(color.replace("#", "").toUpperCase());
            }
        }

        /** "12pt", "16px" (three quarters of a point each) or a bare number of points. */
        private Double fontPoints(String fontSize) {
            if (fontSize == null) {
                return null;
            }
            Matcher matcher = FONT_SIZE.matcher(fontSize);
            if (!matcher.matches()) {
                return null;
            }
            double value = Double.parseDouble(matcher.group(1));
            // 16px gives 12 points, and a bare "12" gives 12 points.
            return "px".equals(matcher.group(2)) ? value * 0.75 : value;
        }

        private void writeImage(XWPFParagraph paragraph, JSONObject attrs) {
            // For a block image, the paragraph has already been created by writeBlock, so it stays
            // in the document empty.
            if (attrs == null || Boolean.TRUE.equals(attrs.getBoolean("hiddenImage"))) {
                return;
            }
            byte[] data = WordImageSource.load(attrs.getString("src"));
            int[] pixels = WordImageSource.pixelSize(data);
            // When no pixel size can be read, the image is logged and left out, and the rest of
            // the export goes on.
            if (pixels == null) {
                LOGGER.warn("图片无法读取，导出时略过：{}", attrs.getString("id"));
                return;
            }
            JSONObject transform = WordImageSource.transformOf(attrs);
            double width = transform.getDoubleValue("width");
            double height = transform.getDoubleValue("height");
            // The transform's width and height are in centimetres; when either is missing or zero,
            // both are taken from the image's own pixels.
            if (width <= 0 || height <= 0) {
                width = WordImageSource.pxToCm(pixels[0]);
                height = WordImageSource.pxToCm(pixels[1]);
            }
            // The image is shrunk to the content width with its ratio kept and is never enlarged;
            // a 20 × 10 cm image on a 14.64 cm line becomes 14.64 × 7.32 cm.
            if (width > pageContentWidthCm && pageContentWidthCm > 0) {
                height = height * pageContentWidthCm / width;
                width = pageContentWidthCm;
            }
            try {
                // The size is converted to EMU, 360000 per centimetre, so 14.64 cm becomes 5270400
                // EMU; without an id, the picture is named "image".
                paragraph.createRun().addPicture(new ByteArrayInputStream(data), pictureType(data),
                        attrs.getString("id") == null ? "image" : attrs.getString("id"),
                        (int) Math.round(width * Units.EMU_PER_CENTIMETER), (int) Math.round(height * Units.EMU_PER_CENTIMETER));
            } catch (InvalidFormatException | IOException e) {
                // A picture that fails to write is logged and skipped, so the export does not fail
                // because of one image.
                LOGGER.warn("图片写入失败，导出时略过：{}", attrs.getString("id"), e);
            }
        }

        /**
         * Checks the leading bytes for the PNG, JPEG, GIF and BMP signatures; anything else,
         * including empty data, is declared as PNG.
         */
        private int pictureType(byte[] data) {
            if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P') {
                return Document.PICTURE_TYPE_PNG;
            }
            if (data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
                return Document.PICTURE_TYPE_JPEG;
            }
            if (data.length > 2 && data[0] == 'G' && data[1] == 'I') {
                return Document.PICTURE_TYPE_GIF;
            }
            if (data.length > 2 && data[0] == 'B' && data[1] == 'M') {
                return Document.PICTURE_TYPE_BMP;
            }
            return Document.PICTURE_TYPE_PNG;
        }

        /**
         * justify maps to BOTH, and a null or unknown value leaves the paragraph's alignment
         * unset.
         */
        private void align(XWPFParagraph paragraph, String textAlign) {
            if ("center".equals(textAlign)) {
                paragraph.setAlignment(ParagraphAlignment.CENTER);
            } else if ("right".equals(textAlign)) {
                paragraph.setAlignment(ParagraphAlignment.RIGHT);
            } else if ("justify".equals(textAlign)) {
                paragraph.setAlignment(ParagraphAlignment.BOTH);
            } else if ("left".equals(textAlign)) {
                paragraph.setAlignment(ParagraphAlignment.LEFT);
            }
        }

        /** A section that ends here (not the last one) gets its page settings on this paragraph. */
        private void markSectionEnd(XWPFParagraph paragraph, String sectionId) {
            // A section id that is missing or not in the map adds no section break.
            if (sectionId == null || !sectPrMap.containsKey(sectionId)) {
                return;
            }
            CTPPr pPr = paragraph.getCTP().isSetPPr() ? paragraph.getCTP().getPPr() : paragraph.getCTP().addNewPPr();
            applyPage(pPr.isSetSectPr() ? pPr.getSectPr() : pPr.addNewSectPr(), sectPrMap.getJSONObject(sectionId));
        }

        /**
         * Builds the column grid first, then adds one row per content row and places each cell at
         * its grid column, inserting continuation cells wherever a cell above spans down.
         */
        private void writeTable(JSONObject node, XWPFTable table) {
            JSONArray rows = node.getJSONArray("content") == null ? new JSONArray() : node.getJSONArray("content");
            JSONObject attrs = node.getJSONObject("attrs") == null ? new JSONObject() : node.getJSONObject("attrs");
            int columns = columnCount(rows, attrs);
            List<Double> widths = columnWidths(attrs, columns);

            CTTblGrid grid = table.getCTTbl().getTblGrid() != null ? table.getCTTbl().getTblGrid() : table.getCTTbl().addNewTblGrid();
            // Any grid columns that POI has already created are cleared, so the grid holds exactly
            // the computed columns.
            while (grid.sizeOfGridColArray() > 0) {
                grid.removeGridCol(0);
            }
            double tableWidth = 0;
            for (double width : widths) {
                grid.addNewGridCol().setW(twips(width));
                tableWidth += width;
            }
            // The table width is the sum of the column widths: with three columns without widths
            // on a 14.64 cm line, each column is 4.88 cm (2767 twips) and the table is 8300 twips.
            table.setWidth(String.valueOf(twips(tableWidth)));

            // For each grid column: the colspan of a cell above that still spans down into it.
            Integer[][] spannedFromAbove = new Integer[rows.size() + 1][columns + 1];
            // The array has one extra row and column, while the writes below stay within the row
            // count and the grid columns.
            for (int r = 0; r < rows.size(); r++) {
                JSONObject row = rows.getJSONObject(r);
                JSONArray cells = row == null || row.getJSONArray("content") == null ? new JSONArray() : row.getJSONArray("content");
                XWPFTableRow tableRow = table.insertNewTableRow(table.getNumberOfRows());
                int column = 0;
                int next = 0;
                while (column < columns || next < cells.size()) {
                    // A column covered from above receives a continuation cell with the same span
                    // as the cell that starts the merge, and no entry is taken from cells, because
                    // a row lists only the cells that start in it.
                    if (column < columns && spannedFromAbove[r][column] != null) {
                        int span = spannedFromAbove[r][column];
                        XWPFTableCell continuation = tableRow.addNewTableCell();
                        shapeCell(continuation, span, widths, column).addNewVMerge().setVal(STMerge.CONTINUE);
                        column += span;
                        continue;
                    }
                    // Once the row's cells run out and no span is pending, the row ends there; no
                    // filler cells are added, while cells beyond the grid width are still written.
                    if (next >= cells.size()) {
                        break;
                    }
                    JSONObject cellNode = cells.getJSONObject(next++);
                    JSONObject cellAttrs = cellNode.getJSONObject("attrs") == null ? new JSONObject() : cellNode.getJSONObject("attrs");
                    // A colspan or rowspan that is missing or 0 counts as 1.
                    int colspan = Math.max(cellAttrs.getIntValue("colspan"), 1);
                    int rowspan = Math.max(cellAttrs.getIntValue("rowspan"), 1);
                    XWPFTableCell cell = tableRow.addNewTableCell();
                    CTTcPr tcPr = shapeCell(cell, colspan, widths, column);
                    if (rowspan > 1) {
                        tcPr.addNewVMerge().setVal(STMerge.RESTART);
                        // Later rows are marked only up to the end of the table: a cell at row 0,
                        // column 1 with colspan 2 and rowspan 3 in a three-row table marks rows 1
                        // and 2 at column 1 with span 2.
                        for (int k = 1; k < rowspan && r + k < rows.size(); k++) {
                            if (column < columns) {
                                spannedFromAbove[r + k][column] = colspan;
                            }
                        }
                    }
                    // Each cell gets a fresh CellTarget, and finish runs after the cell's content
                    // so that the cell always ends with a paragraph.
                    CellTarget cellTarget = new CellTarget(cell);
                    writeBlocks(cellNode.getJSONArray("content"), cellTarget);
                    cellTarget.finish();
                    column += colspan;
                }
            }
        }

        /**
         * gridSpan is written only for spans above 1. The width is the sum of the covered columns,
         * stopping at the last known column, so colspan 2 at 4.88 cm per column gives 9.76 cm.
         */
        private CTTcPr shapeCell(XWPFTableCell cell, int colspan, List<Double> widths, int column) {
            CTTcPr tcPr = cell.getCTTc().isSetTcPr() ? cell.getCTTc().getTcPr() : cell.getCTTc().addNewTcPr();
            if (colspan > 1) {
                tcPr.addNewGridSpan().setVal(BigInteger.valueOf(colspan));
            }
            double width = 0;
            for (int c = column; c < column + colspan && c < widths.size(); c++) {
                width += widths.get(c);
            }
            CTTblWidth cellWidth = tcPr.isSetTcW() ? tcPr.getTcW() : tcPr.addNewTcW();
            cellWidth.setType(STTblWidth.DXA);
            cellWidth.setW(twips(width));
            return tcPr;
        }

        /** The grid's width: the widest row, counting the columns that cells above span into. */
        private int columnCount(JSONArray rows, JSONObject attrs) {
            // Maps each row to the grid columns it occupies, so a cell is placed after any columns
            // that a rowspan from above has filled. colInfo.cols serves only as a minimum; for
            // example, a row holding A with rowspan 2 and B, followed by a row with C, puts C at
            // column 1, which gives 2 columns.
            Map<Integer, Set<Integer>> taken = new HashMap<>();
            int columns = attrs.getJSONObject("colInfo") == null ? 0 : attrs.getJSONObject("colInfo").getIntValue("cols");
            for (int r = 0; r < rows.size(); r++) {
                JSONObject row = rows.getJSONObject(r);
                JSONArray cells = row == null || row.getJSONArray("content") == null ? new JSONArray() : row.getJSONArray("content");
                Set<Integer> rowTaken = taken.computeIfAbsent(r, k -> new HashSet<>());
                int column = 0;
                for (int i = 0; i < cells.size(); i++) {
                    while (rowTaken.contains(column)) {
                        column++;
                    }
                    JSONObject cellAttrs = cells.getJSONObject(i).getJSONObject("attrs");
                    int colspan = cellAttrs == null ? 1 : Math.max(cellAttrs.getIntValue("colspan"), 1);
                    int rowspan = cellAttrs == null ? 1 : Math.max(cellAttrs.getIntValue("rowspan"), 1);
                    for (int rr = r; rr < r + rowspan; rr++) {
                        Set<Integer> spanned = taken.computeIfAbsent(rr, k -> new HashSet<>());
                        for (int c = column; c < column + colspan; c++) {
                            spanned.add(c);
                        }
                    }
                    column += colspan;
                }
                for (int c : rowTaken) {
                    columns = Math.max(columns, c + 1);
                }
            }
            // The result is at least 1, so columnWidths always divides by a positive count.
            return Math.max(columns, 1);
        }

        /** colInfo.colWidth in centimetres; columns without a width share the page width. */
        private List<Double> columnWidths(JSONObject attrs, int columns) {
            // A column whose width is missing, zero or negative gets the whole content width
            // divided by the number of columns, not what is left over by the other widths; with
            // 14.64 cm, 3 columns and colWidth [6], the widths are 6, 4.88 and 4.88, for a total
            // of 15.76 cm.
            JSONObject colInfo = attrs.getJSONObject("colInfo");
            JSONArray colWidth = colInfo == null ? null : colInfo.getJSONArray("colWidth");
            List<Double> widths = new ArrayList<>();
            for (int c = 0; c < columns; c++) {
                Double width = colWidth != null && c < colWidth.size() ? colWidth.getDouble(c) : null;
                widths.add(width != null && width > 0 ? width : pageContentWidthCm / columns);
            }
            return widths;
        }
    }
}
