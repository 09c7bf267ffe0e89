/*
 * Stand-in for the host platform's context of importing one report file (com.garnedor.hussar): the
 * unpacked folder, the file's names (the report id to import it under), the target group, its
 * index in the batch and the batch's progress.
 */
package com.garnedor.hussar.application.report.Vo;

import com.garnedor.hussar.application.report.Dto.ReportErrorDto;

import java.util.Map;

public class ReportImportCtx {
    private int index;
    private ImportStatusVo<Map<String, ReportErrorDto>> documentImportStatusVo;
    private String unZipPath;
    private String groupId;
    private String outerFilename;
    private String originalFilename;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDocumentImportStatusVo(ImportStatusVo<Map<String, ReportErrorDto>> documentImportStatusVo) {
        this.documentImportStatusVo = documentImportStatusVo;
    }

    public String getUnZipPath() {
        return unZipPath;
    }

    public void setUnZipPath(String unZipPath) {
        this.unZipPath = unZipPath;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setOuterFilename(String outerFilename) {
        this.outerFilename = outerFilename;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }
}
