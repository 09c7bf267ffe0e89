/*
 * Wraps configuration tied to a report instance, which here is only its list of attachment file
 * links.
 */
package com.garnedor.document.excel.tools.report.instance.instance.vo;

import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;

import java.util.List;

/**
 * <p>
 * 报表实例相关配置模型
 */
public class ReportToolFormInstanceConfigVo {

    /**
     * 附件列表
     */
    List<ReportToolInstanceAttachmentFileLink> attachmentFileLinkList;

    public List<ReportToolInstanceAttachmentFileLink> getAttachmentFileLinkList() {
        return attachmentFileLinkList;
    }

    /**
     * The list reference is stored as given and returned as is, so later changes to that list show
     * through this object.
     */
    public void setAttachmentFileLinkList(List<ReportToolInstanceAttachmentFileLink> attachmentFileLinkList) {
        this.attachmentFileLinkList = attachmentFileLinkList;
    }
}
