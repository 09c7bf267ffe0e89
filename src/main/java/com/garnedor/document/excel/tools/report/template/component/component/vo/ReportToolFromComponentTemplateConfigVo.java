/*
 * Bundles the data source list and the attachment file link list of one component template, the
 * shape that getReportFormCompTemplateConfig in the component service returns. Both fields are
 * null until their setters are called, and each setter stores the given list reference rather than
 * a copy, so later changes to that list show through the getters.
 */
package com.garnedor.document.excel.tools.report.template.component.component.vo;

import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;

import java.util.List;

public class ReportToolFromComponentTemplateConfigVo {
    /**
     * 数据源列表
     */
    private List<ReportToolTemplateDataSource> dataSourceList;
    /**
     * 附件列表
     */
    private List<ComponentAttachmentFileLink> attachmentFileLinkList;

    public List<ReportToolTemplateDataSource> getDataSourceList() {
        return dataSourceList;
    }

    public void setDataSourceList(List<ReportToolTemplateDataSource> dataSourceList) {
        this.dataSourceList = dataSourceList;
    }

    public List<ComponentAttachmentFileLink> getAttachmentFileLinkList() {
        return attachmentFileLinkList;
    }

    public void setAttachmentFileLinkList(List<ComponentAttachmentFileLink> attachmentFileLinkList) {
        this.attachmentFileLinkList = attachmentFileLinkList;
    }
}
