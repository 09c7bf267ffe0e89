/*
 * Carries a document id and a flag saying whether that id refers to a template or to an instance;
 * the flag is false until setTemplate is called.
 */
package com.garnedor.document.excel.tools.common.vo;

import com.garnedor.document.excel.tools.core.platform.core.base.entity.BaseEntity;

public class ExcelTemplateOrInstanceResultVo implements BaseEntity {

    private String docId;
    private boolean isTemplate;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean template) {
        isTemplate = template;
    }
}
