/*
 * Works out whether a document ID names an Excel fill-in template or an instance snapshot, exports
 * either kind to a stored file, and streams that file to an HTTP response. It also forwards
 * signature queries and visibility changes to the snapshot service. The stream export first
 * classifies the ID through templateOrInstanceByDocId and then chooses a config export or a
 * snapshot export. It then fetches the stored file's stream and metadata by the returned file ID,
 * and the response overload copies that stream out.
 */
package com.garnedor.document.excel.tools.common.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.excel.tools.common.dto.DocumentExcelExporterDTO;
import com.garnedor.document.excel.tools.common.service.IExcelCommonService;
import com.garnedor.document.excel.tools.common.vo.ExcelSignatureVo;
import com.garnedor.document.excel.tools.common.vo.ExcelTemplateOrInstanceResultVo;
import com.garnedor.document.eln.back.util.JsonUtil;
import com.garnedor.document.excel.tools.file.service.IOssFileService;
import com.garnedor.hussar.application.excel.Dto.ExcelExporterDto;
import com.garnedor.hussar.application.excel.service.IExcelExporterService;
import com.garnedor.hussar.application.report.Dto.SignatureDto;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapshotSignatureVo;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.oss.core.support.vo.AttachmentManagerModelVo;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Excel common service impl
 */
@Service("com.garnedor.document.excel.tools.common.service.impl.ExcelCommonServiceImpl")
@HussarTokenDs
public class ExcelCommonServiceImpl implements IExcelCommonService {

    /**
     * word数据表判断 判断他是否是模板还是实例
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * 快照接口
     */
    @Resource
    private ISysReportSnapShotService sysReportSnapShotService;

    /**
     * excel 导出接口
     */
    @Resource
    private IExcelExporterService excelExporterService;

    /**
     * oss文件内容获取接口
     */
    @Resource
    private IOssFileService ossFileService;

    /**
     * 日志
     */
    private static final Logger logger = LoggerFactory.getLogger(ExcelCommonServiceImpl.class);

    @Override
    public ApiResponse<ExcelTemplateOrInstanceResultVo> templateOrInstanceByDocId(Long docId) {
        // When no type info is found, or the type is neither 3 nor 4, the result keeps a null
        // docId and template false.
        ExcelTemplateOrInstanceResultVo resultVo = new ExcelTemplateOrInstanceResultVo();
        // 模板时docId即report_id，实例时docId即snapshot_id
        boolean flag = false;
        // The ID is always looked up as a report ID first, whichever kind it later turns out to
        // be.
        WordDocTypeInfo wordDocTypeInfo = wordTypeInfoService.getInfoByReportId(docId);
        // 如果是实体填报模板
        if (HussarUtils.isNotEmpty(wordDocTypeInfo) && wordDocTypeInfo.getReportType() == 3) {
            // Only report type 3 marks a template, and then the ID itself is the template ID.
            flag = true;
            resultVo.setDocId(String.valueOf(docId));
        }
        // 如果是实体填报模板实例
        if (HussarUtils.isNotEmpty(wordDocTypeInfo) && wordDocTypeInfo.getReportType() == 4) {
            // For type 4 the ID is read as a snapshot ID. For example, ID 42 whose snapshot has
            // report ID 7 yields docId "7" with template false.
            SysReportSnapshot snapshot = sysReportSnapShotService.getSysReportSnapshotById(docId);
            resultVo.setDocId(String.valueOf(snapshot.getReportId()));
        }
        resultVo.setTemplate(flag);
        return ApiResponse.success(resultVo);
    }

    /**
     * 文档下载流（excel）
     *
     * @param documentExcelExporterDTO eExcel的公共接口类
     */
    public DocumentDownloadStreamDTO downDocument(DocumentExcelExporterDTO documentExcelExporterDTO) {
        // The ID must parse as a long; Long.parseLong throws NumberFormatException for null or
        // non-numeric text.
        String docId = documentExcelExporterDTO.getDocId();
        Map<String, Object> customParams = documentExcelExporterDTO.getCustomParams();
        List<Map<String, Object>> charts = new ArrayList<>();
        // charts stays an empty list unless customParams holds a "charts" entry, which is
        // converted to a list of maps, such as a JSON array of objects.
        if (HussarUtils.isNotEmpty(customParams) && customParams.containsKey("charts")) {
            charts = JsonUtil.convertValue(customParams.get("charts"), new TypeReference<List<Map<String, Object>>>() {
            });
        }
        // 获取fileId
        Long fileId = -1L;
        // Only the template flag is used from this result; the original docId, not the report ID
        // the result may carry, goes to the export calls.
        ApiResponse<ExcelTemplateOrInstanceResultVo> templateOrInstanceByDocId = this.templateOrInstanceByDocId(Long.parseLong(docId));
        if (ApiResponse.isSuccess(templateOrInstanceByDocId)) {
            // Type-3 templates are exported by report configuration together with the charts.
            // Anything else, including an ID with no type info, goes to snapshot export with an
            // empty second list.
            if (templateOrInstanceByDocId.getData().isTemplate()) {
                // 执行按配置导出
                ExcelExporterDto excelExporterDto = new ExcelExporterDto();
                excelExporterDto.setReportId(Long.valueOf(docId));
                excelExporterDto.setCharts(charts);
                fileId = excelExporterService.reportExportByConfig(excelExporterDto, false);
            } else {
                // 执行快照导出
                fileId = excelExporterService.exportSnapshotSheet(Long.valueOf(docId), new ArrayList<>(), charts);
            }
        }
        // 获取文件流
        InputStream is = ossFileService.getFileStream(String.valueOf(fileId));
        // The stream and the metadata are both keyed by the same file ID; the metadata supplies
        // the download name and attachment type.
        AttachmentManagerModelVo attachmentManagerModelVo = ossFileService.getByfFileId(fileId);

        String fileName = attachmentManagerModelVo.getFileName();
        String tye = attachmentManagerModelVo.getAttachmentType();

        try {
            // URL-encoding makes the name fit in the Content-Disposition header, and a space
            // becomes "+". UTF-8 is a charset every Java platform must support, and if encoding
            // fails the raw name is kept.
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.warn("downDocument 获取文件名编码异常");
        }
        // The stream is returned open, so the caller owns it; the response overload closes it.
        return new DocumentDownloadStreamDTO(is, fileName, tye);
    }

    /**
     * 文档导出为excel
     *
     * @param documentExcelExporterDTO 文档excel导出entity
     * @param response                 response
     */
    @Override
    public void downDocument(DocumentExcelExporterDTO documentExcelExporterDTO, HttpServletResponse response) {
        DocumentDownloadStreamDTO documentDownloadStreamDTO = this.downDocument(documentExcelExporterDTO);
        try {
            InputStream is = documentDownloadStreamDTO.getDataStream();
            String fileName = documentDownloadStreamDTO.getFileName();
            // Try-with-resources closes both the file stream and the buffered response stream, and
            // closing the buffer flushes any bytes it still holds.
            try (InputStream input = is; OutputStream os = new BufferedOutputStream(response.getOutputStream())) {
                // Headers are set before any body bytes are written, while the response can still
                // accept them.
                response.addHeader("Content-Disposition", "attachment;filename=" + fileName);
                response.setContentType("application/octet-stream");
                byte[] buff = new byte[4096];
                int len = 0;
                // Copies in 4096-byte chunks until read returns -1 or 0, and flushes each chunk so
                // the data reaches the client as it is read.
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                    os.flush();
                }
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed, so the caller sees no error and the client may
            // get a partly written body.
            logger.info("{} fileDownload:{}", documentExcelExporterDTO.getDocId(), e.getMessage(), e);
        }
    }

    /**
     * 根据文档ID获取文档的签章
     *
     * @param docId 文档id
     * @return List<SignatureDto>
     * */
    @Override
    public List<SignatureDto> getSignaturesByDocId(Long docId) {
        // The document ID is used directly as the snapshot ID.
        return sysReportSnapShotService.getSignatureDtoBySnapshotId(docId);
    }

    /**
     * 设置Excel签章是否生效
     *
     * @param excelSignatureVo excel的签章处理类
     * @param exParam          扩展参数
     * @return Boolean
     * */
    @Override
    public Boolean setSignaturesVisible(ExcelSignatureVo excelSignatureVo, String exParam) {
        // A null request returns false without calling the snapshot service.
        if (excelSignatureVo == null) {
            return false;
        }
        SnapshotSignatureVo snapshotSignatureVo = new SnapshotSignatureVo();
        // The document ID is passed as the snapshot ID, and the signature map is forwarded
        // unchanged.
        snapshotSignatureVo.setSnapshotId(excelSignatureVo.getDocId());
        snapshotSignatureVo.setSignatureMap(excelSignatureVo.getSignatureMap());
        // exParam is forwarded even when null, and the snapshot service's answer is returned
        // unchanged.
        return sysReportSnapShotService.reShowSignature(snapshotSignatureVo, exParam);
    }
}
