/*
 * Builds one cell paragraph from an image, a text run and another image with
 * ElnCellUtil.getCellStyleParagraph. It then checks how each part is placed: drawings for the
 * images, placeholder characters in the data stream, a text run for the text, and custom blocks at
 * the image positions.
 */
package com.garnedor.document.eln.back.util.excel;

import com.garnedor.document.eln.back.vo.eln.ElnCellTextVo;
import com.garnedor.document.eln.back.vo.result.ElnStyleResultVo;
import com.garnedor.document.eln.back.vo.univer.paragraph.ICellDataPVo;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A cell's inline content turned into a cell paragraph.
 */
class ElnCellUtilTest {

    @Test
    void imagesAndTextOfACellAllGoIntoItsParagraph() {
        // An empty style and an empty map are enough for the paragraph to be built.
        ICellDataPVo p = ElnCellUtil.getCellStyleParagraph(
                Arrays.asList(image("/a.png"), text("ab"), image("/b.png")), new ElnStyleResultVo(), new HashMap<>());

        // Each image becomes one drawing, and drawingsOrder lists exactly the same ids.
        assertEquals(2, p.getDrawings().size());
        assertEquals(p.getDrawings().keySet(), new HashSet<>(p.getDrawingsOrder()));
        // Each image takes one "\b" placeholder in the data stream, so the stream begins with
        // image, "a", "b", image.
        assertTrue(p.getBody().getDataStream().startsWith("\bab\b"));
        assertEquals(1, p.getBody().getTextRuns().size());
        // "ab" occupies indices 1 and 2, so the run starts at 1 and its end, 3, is one past the
        // last character.
        assertEquals(1, p.getBody().getTextRuns().get(0).getSt());
        assertEquals(3, p.getBody().getTextRuns().get(0).getEd());
        // The custom blocks sit on the two placeholders, at indices 0 and 3.
        assertEquals(Arrays.asList(0, 3), Arrays.asList(p.getBody().getCustomBlocks().get(0).get("startIndex"),
                p.getBody().getCustomBlocks().get(1).get("startIndex")));
    }

    /**
     * An inline entry with only an image source set.
     */
    private static ElnCellTextVo image(String src) {
        ElnCellTextVo image = new ElnCellTextVo();
        image.setImage(src);
        return image;
    }

    /**
     * An inline entry with only text set.
     */
    private static ElnCellTextVo text(String text) {
        ElnCellTextVo run = new ElnCellTextVo();
        run.setText(text);
        return run;
    }
}
