/*
 * Serializable holder for one piece of cell content: text, an image reference, an attachment, a
 * style map and a type string. It has no logic, and each accessor reads or writes its field
 * directly. The style map is stored by reference, so changes made through getStyle show up in the
 * object.
 */
package com.garnedor.document.eln.back.vo.eln;

import java.io.Serializable;
import java.util.Map;

public class ElnCellTextVo implements Serializable {
    private String text;
    private String image;
    private String attachment;
    private Map<String, Object> style;
    private String type;

    public Map<String, Object> getStyle() {
        return this.style;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStyle(Map<String, Object> style) {
        this.style = style;
    }

    public String getAttachment() {
        return this.attachment;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getType() {
        return this.type;
    }

    public String getText() {
        return this.text;
    }

    public String getImage() {
        return this.image;
    }
}
