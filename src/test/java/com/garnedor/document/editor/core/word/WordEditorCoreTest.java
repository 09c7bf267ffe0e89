/*
 * Exercises the Word editor core without a Spring context. A paragraph document built by the
 * helpers is exported to docx through WordParticularServiceImpl, checked with POI, and imported
 * back. The legacy section layout is converted to the paragraph layout and back, page documents
 * are merged, and table cells get grid coordinates. A zip of page pictures becomes a PDF checked
 * with PDFBox. The public static builders assemble JSON by string concatenation, so text passed to
 * them must not hold quotes or backslashes. In the paragraph layout, a paragraph's sectPr ends a
 * section and the doc's own sectPr names the last one.
 */
package com.garnedor.document.editor.core.word;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.editor.core.word.util.DocumentConverter;
import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.editor.core.word.util.ParagraphDocToLegacySectionConverter;
import com.garnedor.document.editor.core.word.util.PdfUtil;
import com.garnedor.document.word.service.impl.WordParticularServiceImpl;
import com.garnedor.document.word.utils.PageDocumentJsonConverter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFTable;
import org.junit.jupiter.api.Test;
import org.springframework.mock.web.MockMultipartFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Word editor core as the export and import services call it (WordParticularServiceImpl,
 * which exportDocument, exportDoc and importDoc use), and the document layouts.
 */
public class WordEditorCoreTest {

    /**
     * A single instance is shared by the tests and built with new, so nothing is injected into it.
     */
    private final WordParticularServiceImpl particular = new WordParticularServiceImpl();

    public static byte[] png(int width, int height) throws IOException {
        // A blank RGB image of the given pixel size, encoded as PNG; only its dimensions matter to
        // the callers.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    public static String text(String text, String marks) {
        // marks is raw JSON inserted as is; null leaves the key out.
        return "{\"type\":\"text\",\"text\":\"" + text + "\"" + (marks == null ? "" : ",\"marks\":" + marks) + "}";
    }

    public static String paragraph(String attrs, String... inline) {
        // attrs is raw JSON, and the inline parts are joined with commas, so no parts give an
        // empty content array.
        return "{\"type\":\"paragraph\",\"attrs\":" + attrs + ",\"content\":[" + String.join(",", inline) + "]}";
    }

    static String cell(String attrs, String text) {
        // Each cell holds one plain paragraph with the given text.
        return "{\"type\":\"tableCell\",\"attrs\":" + attrs + ",\"content\":[" + paragraph("{}", text(text, null)) + "]}";
    }

    /** A paragraph document: text with a style, a table with merged cells, an image, two sections. */
    public static String document() throws IOException {
        // The image source is a 40 by 20 pixel PNG data URL. transform is a JSON string inside
        // attrs, hence the escaped quotes, with width 2 and height 1.
        String image = "{\"type\":\"image\",\"attrs\":{\"id\":\"img-1\",\"src\":\"data:image/png;base64,"
                + Base64.getEncoder().encodeToString(png(40, 20)) + "\",\"transform\":\"{\\\"width\\\":2,\\\"height\\\":1}\"}}";
        // A three-column table whose first row has A spanning two rows and B spanning two columns.
        // The second row therefore holds only C and D, which sit in grid columns 1 and 2.
        String table = "{\"type\":\"table\",\"attrs\":{\"colInfo\":{\"cols\":3,\"colWidth\":[3,4,5]}},\"content\":["
                + "{\"type\":\"tableRow\",\"content\":[" + cell("{\"rowspan\":2}", "A") + "," + cell("{\"colspan\":2}", "B") + "]},"
                + "{\"type\":\"tableRow\",\"content\":[" + cell("{}", "C") + "," + cell("{}", "D") + "]}]}";
        // Section s1 has portrait size and margins and ends at the image paragraph. Section s2 is
        // landscape with direction horizontal and, as the doc's sectPr, covers the last paragraph.
        return "{\"type\":\"doc\",\"attrs\":{\"sectPr\":\"s2\",\"sectPrMap\":{"
                + "\"s1\":{\"id\":\"s1\",\"pageOption\":{\"width\":21,\"height\":29.7,\"left\":2,\"right\":2,\"top\":2.54,\"bottom\":2.54}},"
                + "\"s2\":{\"id\":\"s2\",\"pageOption\":{\"width\":29.7,\"height\":21,\"direction\":\"horizontal\"}}}},\"content\":["
                + paragraph("{\"textAlign\":\"center\"}", text("Hello ", null),
                        text("你好", "[{\"type\":\"textStyle\",\"attrs\":{\"fontWeight\":700,\"fontSize\":\"14pt\"}}]")) + ","
                + table + ","
                + paragraph("{\"sectPr\":\"s1\"}", image) + ","
                + paragraph("{}", text("End", null)) + "]}";
    }

    @Test
    void exportsADocumentThatPoiReadsAndParsesItBack() throws IOException {
        Map<String, String> details = new HashMap<>();
        details.put("detailContent", document());
        details.put("detailOptions", "{}");
        ByteArrayOutputStream docx = new ByteArrayOutputStream();
        // The docx is written into the stream; detailOptions is an empty JSON object.
        particular.exportFile(details, docx);

        try (XWPFDocument document = new XWPFDocument(new ByteArrayInputStream(docx.toByteArray()))) {
            // Both text nodes land in one paragraph, and the second run's fontWeight 700 must come
            // out as bold.
            assertEquals("Hello 你好", document.getParagraphs().get(0).getText());
            assertTrue(document.getParagraphs().get(0).getRuns().get(1).isBold());
            XWPFTable table = document.getTables().get(0);
            assertEquals("A", table.getRow(0).getCell(0).getText());
            assertEquals("B", table.getRow(0).getCell(1).getText());
            // POI still shows three cells in the second row, the first being the vertical-merge
            // continuation of A, so D is at index 2.
            assertEquals("D", table.getRow(1).getCell(2).getText());
            assertEquals(1, document.getAllPictures().size());
            assertEquals("End", document.getParagraphs().get(document.getParagraphs().size() - 1).getText());
        }

        // The import reads the bytes just exported, so the round trip checks that export and
        // import agree.
        Map<String, String> parsed = particular.wordParticularImport(
                new MockMultipartFile("file", "doc.docx", null, docx.toByteArray()));
        JSONObject doc = JSON.parseObject(parsed.get("detailContent"));
        JSONArray content = doc.getJSONArray("content");
        assertEquals("Hello ", content.getJSONObject(0).getJSONArray("content").getJSONObject(0).getString("text"));
        assertEquals("center", content.getJSONObject(0).getJSONObject("attrs").getString("textAlign"));
        JSONArray firstRow = content.getJSONObject(1).getJSONArray("content").getJSONObject(0).getJSONArray("content");
        // Merges come back as spans, rowspan 2 on A and colspan 2 on B, and the second row is back
        // to two cells.
        assertEquals(2, firstRow.getJSONObject(0).getJSONObject("attrs").getIntValue("rowspan"));
        assertEquals(2, firstRow.getJSONObject(1).getJSONObject("attrs").getIntValue("colspan"));
        assertEquals(2, content.getJSONObject(1).getJSONArray("content").getJSONObject(1).getJSONArray("content").size());
        JSONObject image = content.getJSONObject(2).getJSONArray("content").getJSONObject(0).getJSONObject("attrs");
        assertTrue(image.getString("src").startsWith("data:image/png;base64,"));
        // The image keeps width 2 through the round trip, read from its nested transform string.
        assertEquals(2.0, JSON.parseObject(image.getString("transform")).getDoubleValue("width"));
        JSONObject sections = doc.getJSONObject("attrs").getJSONObject("sectPrMap");
        assertEquals(2, sections.size());
        // Section ids after import need not be s1 and s2. So the last section is found through the
        // doc's sectPr, and the image paragraph's sectPr only has to name a key of the map.
        String finalSection = doc.getJSONObject("attrs").getString("sectPr");
        assertEquals("horizontal", sections.getJSONObject(finalSection).getJSONObject("pageOption").getString("direction"));
        assertTrue(sections.containsKey(content.getJSONObject(2).getJSONObject("attrs").getString("sectPr")));
        // The imported options carry firstOpenAfterImport set to true.
        assertTrue(JSON.parseObject(parsed.get("detailOptions")).getBooleanValue("firstOpenAfterImport"));
    }

    @Test
    void parseAnswersAnErrorForAFileThatIsNoDocx() {
        // Bytes that are not a docx do not throw; the result has an error key and no
        // detailContent.
        Map<String, String> parsed = particular.wordParticularImport(
                new MockMultipartFile("file", "doc.docx", null, "plain text".getBytes()));
        assertTrue(parsed.containsKey("error"));
        assertNull(parsed.get("detailContent"));
    }

    @Test
    void convertsTheLegacySectionLayoutToParagraphsAndBack() {
        // In the legacy layout each section node holds its own page options and blocks, and a
        // block may carry a y position.
        String legacy = "{\"type\":\"doc\",\"attrs\":{},\"content\":["
                + "{\"type\":\"section\",\"attrs\":{\"id\":\"s1\",\"pageOption\":{\"width\":21}},\"content\":["
                + paragraph("{\"id\":\"p1\",\"y\":120}", text("one", null)) + ",{\"type\":\"table\",\"attrs\":{\"id\":\"t1\"},\"content\":[]}]},"
                + "{\"type\":\"section\",\"attrs\":{\"id\":\"s2\",\"pageOption\":{\"width\":29.7}},\"content\":["
                + paragraph("{\"id\":\"p2\"}", text("two", null)) + "]}]}";
        assertTrue(LegacySectionToPageDocConverter.isLegacySectionDocument(legacy));
        assertFalse(ParagraphDocToLegacySectionConverter.isParagraphSectionDocument(legacy));

        String flow = LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(legacy, false);
        JSONObject doc = JSON.parseObject(flow);
        JSONArray content = doc.getJSONArray("content");
        // The last section's id becomes the doc's sectPr, and its page options move into
        // sectPrMap.
        assertEquals("s2", doc.getJSONObject("attrs").getString("sectPr"));
        assertEquals(29.7, doc.getJSONObject("attrs").getJSONObject("sectPrMap").getJSONObject("s2")
                .getJSONObject("pageOption").getDoubleValue("width"));
        // The first section ends in a table, so an empty paragraph after it carries its end.
        assertEquals(4, content.size());
        // The content is p1, t1, the added empty paragraph that carries s1's end, and p2.
        assertEquals("s1", content.getJSONObject(2).getJSONObject("attrs").getString("sectPr"));
        // Layout positions such as y are dropped.
        assertNull(content.getJSONObject(0).getJSONObject("attrs").get("y"));
        assertFalse(LegacySectionToPageDocConverter.isLegacySectionDocument(flow));
        assertTrue(ParagraphDocToLegacySectionConverter.isParagraphSectionDocument(flow));
        // A document already in the paragraph layout is returned unchanged.
        assertEquals(flow, LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(flow, false));

        // Converting back splits at the sectPr markers, so s1 gets p1 then t1 and s2 gets p2.
        JSONObject back = ParagraphDocToLegacySectionConverter.convertParagraphDocToLegacySectionDoc(flow);
        JSONArray sections = back.getJSONArray("content");
        assertEquals(2, sections.size());
        assertEquals("s1", sections.getJSONObject(0).getJSONObject("attrs").getString("id"));
        assertEquals("t1", sections.getJSONObject(0).getJSONArray("content").getJSONObject(1).getJSONObject("attrs").getString("id"));
        assertEquals("p2", sections.getJSONObject(1).getJSONArray("content").getJSONObject(0).getJSONObject("attrs").getString("id"));
        // Both sectPrMap and every sectPr marker are removed, which is why the result is detected
        // as legacy again.
        assertNull(back.getJSONObject("attrs").get("sectPrMap"));
        assertFalse(back.toJSONString().contains("\"sectPr\""));
        assertTrue(LegacySectionToPageDocConverter.isLegacySectionDocument(back.toJSONString()));
        // The reverse converter refuses legacy input with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> ParagraphDocToLegacySectionConverter.convertParagraphDocToLegacySectionDoc(legacy));
    }

    @Test
    void anEmptyLegacySectionKeepsTheBoundaryOfTheSectionBefore() {
        // Three sections, the middle one empty.
        String legacy = "{\"type\":\"doc\",\"attrs\":{},\"content\":["
                + "{\"type\":\"section\",\"attrs\":{\"id\":\"s1\"},\"content\":[" + paragraph("{\"id\":\"p1\"}", text("one", null)) + "]},"
                + "{\"type\":\"section\",\"attrs\":{\"id\":\"s2\"},\"content\":[]},"
                + "{\"type\":\"section\",\"attrs\":{\"id\":\"s3\"},\"content\":[" + paragraph("{\"id\":\"p3\"}", text("three", null)) + "]}]}";
        JSONArray content = JSON.parseObject(LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(legacy, false))
                .getJSONArray("content");
        // The empty s2 gets one paragraph of its own carrying its end. So p1 ends s1, that
        // paragraph ends s2 and p3 follows, three blocks in all.
        assertEquals(3, content.size());
        assertEquals("s1", content.getJSONObject(0).getJSONObject("attrs").getString("sectPr"));
        assertEquals("s2", content.getJSONObject(1).getJSONObject("attrs").getString("sectPr"));
    }

    @Test
    void mergingPagesKeepsTheContentAfterAPageBreak() {
        // One page holding A, a page break, then B.
        String pages = "{\"type\":\"doc\",\"content\":[{\"type\":\"page\",\"content\":["
                + paragraph("{}", text("A", null)) + ",{\"type\":\"pageBreak\"}," + paragraph("{}", text("B", null)) + "]}]}";
        // Merging lifts page content into the doc and keeps the pageBreak node in place, so B
        // after it is not lost.
        JSONArray content = PageDocumentJsonConverter.mergePageDoc(pages).getJSONArray("content");
        assertEquals(3, content.size());
        assertEquals("pageBreak", content.getJSONObject(1).getString("type"));
        assertEquals("B", content.getJSONObject(2).getJSONArray("content").getJSONObject(0).getString("text"));
    }

    @Test
    void givesTableCellsTheirGridPlaceAndReadsCombineAreas() throws IOException {
        // The fixture's table, content index 1, is wrapped in a combineArea titled "part".
        String doc = "{\"type\":\"doc\",\"content\":[{\"type\":\"combineArea\",\"attrs\":{\"title\":\"part\"},\"content\":["
                + JSON.parseObject(document()).getJSONArray("content").getJSONObject(1).toJSONString() + "]}]}";
        // Each cell gets a visionCoordinate counting spans. C is in row 1 but column 1, because
        // A's rowspan occupies column 0.
        JSONObject converted = JSON.parseObject(DocumentConverter.convertTableCellVisionCoordinate(doc));
        JSONArray rows = converted.getJSONArray("content").getJSONObject(0).getJSONArray("content")
                .getJSONObject(0).getJSONArray("content");
        JSONObject cellC = rows.getJSONObject(1).getJSONArray("content").getJSONObject(0).getJSONObject("attrs");
        assertEquals(1, cellC.getJSONObject("visionCoordinate").getIntValue("rowIndex"));
        assertEquals(1, cellC.getJSONObject("visionCoordinate").getIntValue("colIndex"));
        // Each area title maps to a JSON array string of the area's content, whose first element
        // here is the table.
        assertEquals("table", JSON.parseArray(DocumentConverter.getCombineAreaJson(doc).get("part")).getJSONObject(0).getString("type"));
    }

    @Test
    void makesAPdfOfAZipOfPagePicturesInPageOrder() throws IOException {
        // page10 is added before page2, and a plain string sort would also put it first, so page
        // order must come from the number in the name.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("page10.png"));
            out.write(png(96, 48));
            out.putNextEntry(new ZipEntry("page2.png"));
            out.write(png(48, 96));
        }
        byte[] pdf = PdfUtil.imagesZipToPdf(new ByteArrayInputStream(zip.toByteArray()), null, null);
        try (PDDocument document = PDDocument.load(pdf)) {
            assertEquals(2, document.getNumberOfPages());
            // Pages are sized from their pictures at 0.75 points per pixel: page2's 48 pixels give
            // 36 and page10's 96 give 72.
            assertEquals(36f, document.getPage(0).getMediaBox().getWidth(), 0.01);
            assertEquals(72f, document.getPage(1).getMediaBox().getWidth(), 0.01);
        }
        // Input that is not a zip raises IOException rather than giving an empty PDF.
        assertThrows(IOException.class, () -> PdfUtil.imagesZipToPdf(new ByteArrayInputStream("no zip".getBytes()), null, null));
    }
}
