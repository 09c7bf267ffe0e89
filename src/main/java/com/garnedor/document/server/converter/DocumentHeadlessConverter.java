/*
 * Maps the headless export request from the API type to the legacy common type, and maps the
 * legacy result back. Both methods copy fields one by one and return null for a null input.
 */
package com.garnedor.document.server.converter;

import com.garnedor.document.api.dto.headless.WordHeadlessExportResultVo;
import com.garnedor.document.common.dto.WordHeadlessExportDto;

public class DocumentHeadlessConverter {

    /**
     * The request's identifying fields, its access token, its encryption and owner-password
     * settings, and the upload flag are all carried over.
     */
    public WordHeadlessExportDto toLegacyRequest(com.garnedor.document.api.dto.headless.WordHeadlessExportDto source) {
        if (source == null) {
            return null;
        }
        WordHeadlessExportDto target = new WordHeadlessExportDto();
        target.setDocId(source.getDocId());
        target.setDocName(source.getDocName());
        target.setGroupId(source.getGroupId());
        target.setDocUrl(source.getDocUrl());
        target.setToken(source.getToken());
        target.setIsEncrypt(source.getIsEncrypt());
        target.setOwnerPassword(source.getOwnerPassword());
        target.setIsUploadPdf(source.getIsUploadPdf());
        return target;
    }

    /**
     * The result carries the stored file id and name, the password, and the PDF bytes when they
     * are present.
     */
    public WordHeadlessExportResultVo fromLegacyResult(com.garnedor.document.common.vo.WordHeadlessExportResultVo source) {
        if (source == null) {
            return null;
        }
        WordHeadlessExportResultVo target = new WordHeadlessExportResultVo();
        target.setFileId(source.getFileId());
        target.setFileName(source.getFileName());
        target.setPassword(source.getPassword());
        target.setPdfBytes(source.getPdfBytes());
        return target;
    }
}
