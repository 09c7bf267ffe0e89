/*
 * Checks that DeepCloneUtil.deepClone copies a cell whose paragraph holds a picture drawing, and a
 * style that holds borders. Each test builds the source, clones it, and reads values back through
 * the clone. It then either changes the clone and rereads the source, or compares the two by
 * identity, so a copy that shares nested objects fails.
 */
package com.garnedor.document.eln.back.util;

import com.garnedor.document.eln.back.util.excel.ElnCellUtil;
import com.garnedor.document.eln.back.vo.eln.ElnPictureCellVo;
import com.garnedor.document.eln.back.vo.univer.ICellDataVo;
import com.garnedor.document.eln.back.vo.univer.IStyleDataVo;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBasePVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderDataVo;
import com.garnedor.document.excel.tools.core.common.vo.BorderStyleDataVo;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;

/**
 * Cells (with a picture paragraph) and styles (with borders) are cloned whole, and the clone is
 * independent of the original.
 */
class DeepCloneUtilTest {

    @Test
    void aPictureCellIsClonedWithItsDrawing() {
        ElnPictureCellVo picture = new ElnPictureCellVo();
        picture.setImageSrc("/img/a.png");
        picture.setWidth(120);
        picture.setHeight(80);
        ICellDataVo cell = new ICellDataVo();
        cell.setP(ElnCellUtil.getCellStyleParagraphPicture(picture));
        // The drawing id is read from the source before cloning so the same key can look up the
        // drawing in the clone, which also proves the drawings map keeps its keys.
        String drawingId = cell.getP().getDrawingsOrder().get(0);

        ICellDataVo clone = DeepCloneUtil.deepClone(cell);

        assertNotNull(clone);
        ImageDataBasePVo drawing = clone.getP().getDrawings().get(drawingId);
        assertEquals("/img/a.png", drawing.getSource());
        // The width is read from the doc transform's size and the height from the plain transform,
        // because getCellStyleParagraphPicture fills both from the picture.
        assertEquals(120, drawing.getDocTransform().getSize().getWidth());
        assertEquals(80, drawing.getTransform().getHeight());
        // Setting the clone's height to 10 must leave the source at 80. A clone that shared the
        // drawing object would fail here.
        drawing.getTransform().setHeight(10);
        assertEquals(80, cell.getP().getDrawings().get(drawingId).getTransform().getHeight());
    }

    @Test
    void aStyleIsClonedWithItsBorders() {
        BorderDataVo top = new BorderDataVo();
        top.setS(1);
        BorderStyleDataVo border = new BorderStyleDataVo();
        border.setT(top);
        IStyleDataVo style = new IStyleDataVo();
        style.setBd(border);

        IStyleDataVo clone = DeepCloneUtil.deepClone(style);

        assertNotNull(clone);
        // The clone's border must be equal to the source's yet a distinct object, so this equality
        // can only pass on content.
        assertEquals(border, clone.getBd());
        assertNotSame(border, clone.getBd());
    }
}
