/*
 * Serializable cell document that pairs an id and a body with a document style map, string-keyed
 * drawings, and a separate string list for drawing order.
 */
package com.garnedor.document.eln.back.vo.univer.paragraph;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garnedor.document.eln.back.vo.univer.image.ImageDataBasePVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单元格文档数据
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ICellDataPVo implements Serializable {
    /**
     * Under NON_NULL, Jackson omits id and body while they are null. The documentStyle, drawings
     * and drawingsOrder fields start as empty collections, so they are written as empty objects or
     * arrays unless a setter replaces them with null.
     */
    private String id;

    private Map<String, Object> documentStyle = new HashMap<>();

    private ICellDataPBodyVo body;

    private List<String> drawingsOrder;

    private Map<String, ImageDataBasePVo> drawings = new HashMap<>();

    public void setDocumentStyle(Map<String, Object> documentStyle) {
        this.documentStyle = documentStyle;
    }

    /**
     * Creates drawingsOrder here rather than at its declaration; either way a new instance starts
     * with all three collections empty.
     */
    public ICellDataPVo() {
        this.drawingsOrder = new ArrayList<>();
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<String> getDrawingsOrder() {
        return drawingsOrder;
    }

    public void setDrawings(Map<String, ImageDataBasePVo> drawings) {
        this.drawings = drawings;
    }

    public Map<String, Object> getDocumentStyle() {
        return documentStyle;
    }

    public void setDrawingsOrder(List<String> drawingsOrder) {
        this.drawingsOrder = drawingsOrder;
    }

    public ICellDataPBodyVo getBody() {
        return body;
    }

    public Map<String, ImageDataBasePVo> getDrawings() {
        return drawings;
    }

    public void setBody(ICellDataPBodyVo body) {
        this.body = body;
    }
}
