/*
 * Carries a template's configuration as four lists: data sources, form parameters, cell rules and
 * attachment file links, each read and written through plain accessors that store and return the
 * list reference as given.
 */
package com.garnedor.document.excel.tools.report.template.template.vo;

import com.garnedor.document.excel.tools.common.datasource.model.ReportToolTemplateDataSource;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplateParam;

import java.util.List;

public class ReportToolFromTemplateConfigVo{

    private List<ReportToolTemplateDataSource> dataSourceList;
    private List<ReportToolFormTemplateParam> formParameterList;
    /**
     * This field and attachmentFileLinkList have package access, unlike the two above, so code in
     * the vo package can reach them without the accessors.
     */
    List<ReportCellRules> reportCellRules;
    List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList;


    /**
     * No list defaults to empty; each getter returns null until its setter has been called.
     */
    public List<ReportToolTemplateDataSource> getDataSourceList() {
        return dataSourceList;
    }

    /**
     * The setter keeps the caller's list, so later edits to that list show through this object.
     */
    public void setDataSourceList(List<ReportToolTemplateDataSource> dataSourceList) {
        this.dataSourceList = dataSourceList;
    }

    public List<ReportToolFormTemplateParam> getFormParameterList() {
        return formParameterList;
    }

    public void setFormParameterList(List<ReportToolFormTemplateParam> formParameterList) {
        this.formParameterList = formParameterList;
    }

    public List<ReportCellRules> getReportCellRules() {
        return reportCellRules;
    }

    public void setReportCellRules(List<ReportCellRules> reportCellRules) {
        this.reportCellRules = reportCellRules;
    }

    public List<ReportToolTemplateAttachmentFileLink> getAttachmentFileLinkList() {
        return attachmentFileLinkList;
    }

    public void setAttachmentFileLinkList(List<ReportToolTemplateAttachmentFileLink> attachmentFileLinkList) {
        this.attachmentFileLinkList = attachmentFileLinkList;
    }
}
