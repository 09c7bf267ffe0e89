/*
 * Describes one paragraph-style cell value: an id, a body carrying the text and its runs, a
 * free-form style map, drawings keyed by string, and a list of strings in drawingsOrder. Because
 * of @JsonInclude(NON_NULL), Jackson leaves any field that is still null out of the serialized
 * JSON, so unset parts produce no explicit nulls.
 */
package com.garnedor.document.excel.tools.core.common.vo.paragraph;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.garnedor.document.excel.tools.core.common.vo.image.ImageDataBasePVo;
import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * 段落信息
 * </p>
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ICellDataPVo implements BaseEntity {

    private String id;

    private ICellDataPBodyVo body;

    private Map<String, Object> documentStyle;

    /**
     * Values are typed ImageDataBasePVo; the string keys are whatever the filler of the map
     * chooses.
     */
    private Map<String, ImageDataBasePVo> drawings;

    private List<String> drawingsOrder;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ICellDataPBodyVo getBody() {
        return body;
    }

    public void setBody(ICellDataPBodyVo body) {
        this.body = body;
    }

    public Map<String, Object> getDocumentStyle() {
        return documentStyle;
    }

    public void setDocumentStyle(Map<String, Object> documentStyle) {
        this.documentStyle = documentStyle;
    }

    public Map<String, ImageDataBasePVo> getDrawings() {
        return drawings;
    }

    public void setDrawings(Map<String, ImageDataBasePVo> drawings) {
        this.drawings = drawings;
    }

    public List<String> getDrawingsOrder() {
        return drawingsOrder;
    }

    public void setDrawingsOrder(List<String> drawingsOrder) {
        this.drawingsOrder = drawingsOrder;
    }

    @Override
    public String toString() {
        // body prints through ICellDataPBodyVo.toString, so the output nests every body field.
        return "ICellDataPVo{" +
                "id='" + id + '\'' +
                ", body=" + body +
                ", documentStyle=" + documentStyle +
                ", drawings=" + drawings +
                ", drawingsOrder=" + drawingsOrder +
                '}';
    }
}
