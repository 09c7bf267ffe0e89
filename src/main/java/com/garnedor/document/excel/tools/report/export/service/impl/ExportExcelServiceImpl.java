/*
 * Builds Excel exports of report templates, report instances and components, either as a direct
 * xlsx download or as a zip that bundles the workbook with the item's attachments. The stored or
 * caller-supplied data is Base64 text of a zip archive. It is written to files.txt in a per-thread
 * temporary folder, read back, decoded into an archive, unpacked into a folder named by a fresh
 * UUID, and that folder is handed to ReportToolExportExcelUtil. The type code picks the source:
 * "3" for a template, "4" for a report instance, anything else for a component.
 * exportComponentXlsx, exportTemplateXlsx and exportReportXlsx fill a DownloadExcelParamVo and
 * delegate to exportXlsx, while exportZipFile builds the workbook through getWb and streams
 * attachments from OssFileService; both entry points delete the thread's temporary folder in a
 * finally block.
 */
package com.garnedor.document.excel.tools.report.export.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.common.file.service.OssFileService;
import com.garnedor.document.excel.tools.common.vo.FileLinkParamVo;
import com.garnedor.document.excel.tools.core.common.utils.FilePathUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.constant.ExcelExportConstant;
import com.garnedor.document.excel.tools.core.common.utils.excel.exporter.ReportToolExportExcelUtil;
import com.garnedor.document.excel.tools.core.common.utils.excel.vo.DownloadExcelParamVo;
import com.garnedor.document.excel.tools.report.export.service.ExportExcelService;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.dao.InstanceFileLinkMapper;
import com.garnedor.document.excel.tools.report.instance.attachmentfilelink.model.ReportToolInstanceAttachmentFileLink;
import com.garnedor.document.excel.tools.report.instance.instance.model.ReportToolFormInstance;
import com.garnedor.document.excel.tools.report.instance.instance.service.ReportToolFormInstanceCustomService;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.dao.TemplateFileLinkMapper;
import com.garnedor.document.excel.tools.report.template.attachmentfilelink.model.ReportToolTemplateAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.dao.ComponentFileLinkMapper;
import com.garnedor.document.excel.tools.report.template.component.attachmentfilelink.model.ComponentAttachmentFileLink;
import com.garnedor.document.excel.tools.report.template.component.component.model.ReportToolFormComponentTemplate;
import com.garnedor.document.excel.tools.report.template.component.component.service.ComponentTemplateCustomService;
import com.garnedor.document.excel.tools.report.template.template.model.ReportToolFormTemplate;
import com.garnedor.document.excel.tools.report.template.template.service.ReportToolFormTemplateCustomService;
import com.garnedor.hussar.core.util.ToolUtil;
import com.garnedor.hussar.license.ModuleVerify;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 文件导出实现类
 */
@Service("excel.tools.report.export.service.impl.ExportExcelServiceImpl")
public class ExportExcelServiceImpl implements ExportExcelService {

    /**
     * Resolved from the export-excel-image-path property and passed as reqURL by the three
     * id-based export methods.
     */
    @Value("${export-excel-image-path}")
    private String exportExcelImagePath;
    @Resource
    private ReportToolExportExcelUtil reportToolExportExcelUtil;
    @Resource
    private ReportToolFormInstanceCustomService toolFromInstanceCustomService;
    @Resource
    private ReportToolFormTemplateCustomService toolFormTemplateCustomService;
    @Resource
    private ComponentTemplateCustomService componentTemplateCustomService;
    /**
     * Static because the static helpers getExcelData and unzip log through it as well.
     */
    private static final Logger logger = LoggerFactory.getLogger(ExportExcelServiceImpl.class);
    @Autowired
    private InstanceFileLinkMapper instanceFileLinkMapper;
    @Autowired
    private TemplateFileLinkMapper templateFileLinkMapper;
    @Resource
    private ComponentFileLinkMapper componentFileLinkMapper;
    @Autowired
    private OssFileService ossFileService;

    /**
     * 当前线程的临时目录，避免并发导出共用同一目录
     */
    private static String getTempDir() {
        // Appends the current thread id to the exportExcel base folder, so thread 57 works in
        // <base>/exportExcel/57; the finally blocks recompute this path and reach the same folder
        // only because they run on the same thread.
        return FilePathUtil.getFilePathSplicing("exportExcel") + File.separator + Thread.currentThread().getId();
    }

    /**
     * 获取报告JSON数据
     */
    private String getJson(String exportId, String type) {
        String jsonZipStr;
        // Type "3" reads a template's JSON and "4" a report instance's data; any other value,
        // including the "2" set by exportComponentXlsx or null, falls through to the component
        // lookup.
        if ("3".equals(type)) {
            ReportToolFormTemplate template = toolFormTemplateCustomService.getReportFormTemplateInfo(exportId);
            jsonZipStr = template.getTemplateJson();
        } else if ("4".equals(type)) {
            ReportToolFormInstance reportInfo = toolFromInstanceCustomService.getReportInfo(exportId);
            jsonZipStr = reportInfo.getReportData();
        } else {
            ReportToolFormComponentTemplate componentTemplate = componentTemplateCustomService.getReportFormCompTemplateInfo(exportId);
            jsonZipStr = componentTemplate.getTemplateJson();
        }
        return jsonZipStr;
    }

    /**
     * 获取报告附件
     */
    private List<FileLinkParamVo> getFileLinkList(String exportId, String type) {
        // Never null: the result stays empty when the type's link table has no rows for the id.
        List<FileLinkParamVo> fileLinkList = new ArrayList<>();
        if ("3".equals(type)) {
            QueryWrapper<ReportToolTemplateAttachmentFileLink> queryWrapper = new QueryWrapper<>();
            // Matches template link rows whose template id equals exportId; the id arrives as a
            // String even though the public methods take Long ids.
            queryWrapper.lambda().eq(ReportToolTemplateAttachmentFileLink::getTemplateId, exportId);
            List<ReportToolTemplateAttachmentFileLink> reportToolTemplateAttachmentFileLinkList = templateFileLinkMapper.selectList(queryWrapper);
            if (CollectionUtils.isNotEmpty(reportToolTemplateAttachmentFileLinkList)) {
                for (ReportToolTemplateAttachmentFileLink link : reportToolTemplateAttachmentFileLinkList) {
                    FileLinkParamVo fileLinkParamVo = new FileLinkParamVo();
                    fileLinkParamVo.setFileId(link.getFileId());
                    fileLinkParamVo.setFileName(link.getFileName());
                    fileLinkList.add(fileLinkParamVo);
                }
            }
        } else if ("4".equals(type)) {
            QueryWrapper<ReportToolInstanceAttachmentFileLink> queryWrapper = new QueryWrapper<>();
            // For report instances the match is on the report id column instead.
            queryWrapper.lambda().eq(ReportToolInstanceAttachmentFileLink::getReportId, exportId);
            List<ReportToolInstanceAttachmentFileLink> reportToolInstanceAttachmentFileLinkList = instanceFileLinkMapper.selectList(queryWrapper);
            if (CollectionUtils.isNotEmpty(reportToolInstanceAttachmentFileLinkList)) {
                for (ReportToolInstanceAttachmentFileLink link : reportToolInstanceAttachmentFileLinkList) {
                    FileLinkParamVo fileLinkParamVo = new FileLinkParamVo();
                    fileLinkParamVo.setFileId(link.getFileId());
                    fileLinkParamVo.setFileName(link.getFileName());
                    fileLinkList.add(fileLinkParamVo);
                }
            }
        } else {
            QueryWrapper<ComponentAttachmentFileLink> queryWrapper = new QueryWrapper<>();
            // Any type other than "3" or "4" queries component attachment links by component id,
            // mirroring the fallback in getJson.
            queryWrapper.lambda().eq(ComponentAttachmentFileLink::getComponentId, exportId);
            List<ComponentAttachmentFileLink> componentAttachmentFileLinkList = componentFileLinkMapper.selectList(queryWrapper);
            if (CollectionUtils.isNotEmpty(componentAttachmentFileLinkList)) {
                for (ComponentAttachmentFileLink link : componentAttachmentFileLinkList) {
                    // Only the file id and display name are copied; exportZipFile uses the id to
                    // fetch the stream and the name for the archive entry.
                    FileLinkParamVo fileLinkParamVo = new FileLinkParamVo();
                    fileLinkParamVo.setFileId(link.getFileId());
                    fileLinkParamVo.setFileName(link.getFileName());
                    fileLinkList.add(fileLinkParamVo);
                }
            }
        }
        return fileLinkList;
    }

    /**
     * 导出xlsx
     *
     * @param response 响应
     * @param param    参数
     */
    @Override
    public void exportXlsx(HttpServletResponse response, DownloadExcelParamVo param) {
        ModuleVerify mv = new ModuleVerify();
        // When the module check fails the method returns at once, writing no headers or body to
        // the response.
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return;
        }
        try {
            String reportId = param.getExportId();
            String jsonZipStr = "";
            // A non-blank export id wins: the data is loaded through getJson and any jsonZipStr on
            // the param is ignored; only a blank id falls back to the caller's string.
            if (StringUtils.isNotBlank(reportId)) {
                jsonZipStr = this.getJson(reportId, param.getType());
            } else {
                jsonZipStr = param.getJsonZipStr();
            }
            // isEmpty rejects null and "" but lets whitespace-only text through; the exception
            // thrown here is caught and logged by the outer catch below.
            if (StringUtils.isEmpty(jsonZipStr)) {
                throw new RuntimeException("jsonZipStr 不能为空");
            }
            String defaultFilePath = getTempDir();
            // 创建文件
            File file = new File(defaultFilePath, "files.txt");
            // Creates the per-thread folder; its result is not checked, so a failure shows up as a
            // logged write error rather than an exception.
            file.getParentFile().mkdirs();
            if (ToolUtil.isNotEmpty(jsonZipStr)) {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // The text is Base64, which is plain ASCII, so the platform charset used by
                    // getBytes and the UTF-8 read in getExcelData agree on the bytes.
                    fos.write(jsonZipStr.getBytes());
                } catch (IOException e) {
                    logger.error("jsonZipStr 文件写入失败:{}", e.getMessage());
                }
            }

            // A 32-character UUID without hyphens names both the archive file and the subfolder it
            // is unpacked into.
            String fastSimpleUUID = IdWorker.get32UUID();
            String zipPathFile = defaultFilePath + File.separator + fastSimpleUUID + ".zip";
            // Both the archive and the unpack folder sit inside this thread's folder under
            // exportExcel, which the finally block removes as a whole.
            String zipUnPath = defaultFilePath + File.separator + "zip" + File.separator;
            // 读取文件中的内容
            String base64PdfStr = ExportExcelServiceImpl.getExcelData(defaultFilePath);
            // getExcelData joins the file's lines with no separator, which removes any line breaks
            // the basic Base64 decoder would reject; invalid Base64 throws
            // IllegalArgumentException, caught by the outer catch.
            byte[] pdfData = Base64.getDecoder().decode(base64PdfStr);
            FileUtils.writeByteArrayToFile(new File(zipPathFile), pdfData);
            // unzip logs its own failures instead of throwing, so a damaged archive leaves a
            // partial or empty folder and the exporter below still runs.
            ExportExcelServiceImpl.unzip(zipPathFile, zipUnPath, fastSimpleUUID);
            // zipUnPath already ends in a separator, and java.io.File collapses the doubled one,
            // so this is the same folder unzip wrote into; the response goes along to the
            // exporter.
            reportToolExportExcelUtil.exportLuckySheetXlsx(zipUnPath + File.separator + fastSimpleUUID, param, response);
        } catch (Exception e) {
            // Every failure, including empty data, is only logged; nothing is written to the
            // response from here.
            logger.error("下载报告excel文件异常：", e);
        } finally {
            // 删除临时文件
            try {
                // Removes this thread's whole folder under exportExcel, not only this call's <uuid>
                // files. This runs whether or not the export succeeded, so files.txt, the archive
                // and the unpacked tree never outlive one export.
                FileUtils.deleteDirectory(new File(getTempDir()));
            } catch (IOException e) {
                logger.error("删除临时文件失败", e);
            }
        }
    }

    /**
     * 导出组件
     *
     * @param response    响应
     * @param componentId 组件id
     */
    @Override
    public void exportComponentXlsx(HttpServletResponse response, Long componentId) {
        // The template is loaded only for its name; exportXlsx loads the component's JSON again
        // through getJson using the export id.
        ReportToolFormComponentTemplate componentTemplate = componentTemplateCustomService.getReportFormCompTemplateInfo(String.valueOf(componentId));
        DownloadExcelParamVo param = new DownloadExcelParamVo();
        param.setExportId(String.valueOf(componentId));
        param.setExportActiveIndex("0");
        param.setReqURL(exportExcelImagePath);
        param.setFormulaTextStyleStr(ExcelExportConstant.formulaTextStyle.toJSONString());
        param.setExportName(componentTemplate.getName());
        // Type "2" is neither "3" nor "4", so getJson and getFileLinkList take their component
        // branches.
        param.setType("2");
        param.setMethod("get");
        this.exportXlsx(response, param);
    }

    /**
     * 导出模板
     *
     * @param response   响应
     * @param templateId 模板id
     */
    @Override
    public void exportTemplateXlsx(HttpServletResponse response, Long templateId) {
        // Here too the lookup only supplies the export name; the template JSON is fetched again
        // inside exportXlsx.
        ReportToolFormTemplate reportTemplate = toolFormTemplateCustomService.getBase(templateId);
        DownloadExcelParamVo param = new DownloadExcelParamVo();
        param.setExportId(String.valueOf(templateId));
        param.setExportActiveIndex("0");
        param.setReqURL(exportExcelImagePath);
        param.setFormulaTextStyleStr(ExcelExportConstant.formulaTextStyle.toJSONString());
        param.setExportName(reportTemplate.getName());
        param.setType("3");
        param.setMethod("get");
        this.exportXlsx(response, param);
    }

    /**
     * 导出报告
     *
     * @param response 响应
     * @param reportId 报告id
     */
    @Override
    public void exportReportXlsx(HttpServletResponse response, Long reportId) {
        ReportToolFormInstance reportInfo = toolFromInstanceCustomService.getReportInfo(String.valueOf(reportId));
        // The export is named after the template the report was created from, looked up through
        // the report's template id.
        ReportToolFormTemplate reportTemplate = toolFormTemplateCustomService.getBase(reportInfo.getTemplateId());
        DownloadExcelParamVo param = new DownloadExcelParamVo();
        param.setJsonZipStr(reportInfo.getReportData());
        param.setExportId(String.valueOf(reportId));
        param.setExportActiveIndex("0");
        param.setReqURL(exportExcelImagePath);
        param.setFormulaTextStyleStr(ExcelExportConstant.formulaTextStyle.toJSONString());
        param.setExportName(reportTemplate.getName());
        param.setType("4");
        param.setMethod("get");
        this.exportXlsx(response, param);
    }

    /**
     * 导出文件
     *
     * @param response 响应
     * @param param    参数
     */
    @Override
    public void exportZipFile(HttpServletResponse response, DownloadExcelParamVo param) {
        ModuleVerify mv = new ModuleVerify();
        if (!mv.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return;
        }
        // Plain concatenation, so a null export name yields "null.zip".
        String zipFileName = param.getExportName() + ".zip";
        try {
            // URLEncoder applies form encoding, so a space becomes "+" and non-ASCII characters
            // become UTF-8 percent escapes in the header value.
            zipFileName = URLEncoder.encode(zipFileName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment;filename=" + zipFileName);
        // 防止压缩
        response.setHeader("Content-Encoding", "identity");
        // These three headers together stop browsers and proxies from caching the download;
        // Expires set to date 0 marks it as already expired.
        response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        response.setHeader("Pragma", "no-cache");
        response.setDateHeader("Expires", 0);
        // Lets browser scripts on another origin read the file name and length from the response.
        response.setHeader("Access-Control-Expose-Headers", "Content-Disposition, Content-Length");
        // Runs before the try, so a query failure propagates to the caller; no temporary files
        // exist yet at this point.
        List<FileLinkParamVo> fileLinkList = getFileLinkList(param.getExportId(), param.getType());
        try (ZipOutputStream zos = new ZipOutputStream(response.getOutputStream())) {
            // 将工作簿添加到ZIP
            XSSFWorkbook wb = getWb(param);
            // The workbook is always the first entry, at the archive root, named after the export
            // name.
            ZipEntry excelEntry = new ZipEntry(param.getExportName() + ".xlsx");
            zos.putNextEntry(excelEntry);
            wb.write(zos);
            zos.closeEntry();
            // Closed only after its bytes are written and the entry closed; on an exception before
            // this point the workbook is not closed here.
            wb.close();

            // 添加附件到ZIP
            Set<String> entryNames = new HashSet<>();
            for (FileLinkParamVo link : fileLinkList) {
                // Each attachment stream is closed by the try before the next one opens.
                try (InputStream is = ossFileService.getFileStream(link.getFileId())) {
                    // Attachments go under a "附件/" folder in the archive. A repeated file name
                    // gets a numeric prefix so that every entry name stays unique.
                    String entryName = "附件/" + link.getFileName();
                    // Set.add returns false for a name already used, which drives the loop: a
                    // second "a.pdf" becomes "附件/1_a.pdf", and a third fails on "1_a.pdf" too and
                    // ends as "附件/2_a.pdf".
                    for (int n = 1; !entryNames.add(entryName); n++) {
                        entryName = "附件/" + n + "_" + link.getFileName();
                    }
                    ZipEntry entry = new ZipEntry(entryName);
                    zos.putNextEntry(entry);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        zos.write(buffer, 0, len);
                        // Flushing after every 4096-byte chunk pushes attachment data to the
                        // client as it is read rather than holding it in the stream.
                        zos.flush();
                    }
                    zos.closeEntry();
                }
            }

            // Writes the archive's central directory; the try-with-resources close then closes the
            // response output stream.
            zos.finish();
        } catch (IOException ex) {
            logger.error("生成ZIP失败", ex);
            // I/O failures are logged and reported as 500 with a short text body.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            try {
                response.getWriter().write("Internal Server Error");
            } catch (IOException ignored) {
                // ignore
            }
        } catch (Exception e) {
            logger.error("未知异常发生在downReportZip中", e);
            // Any other exception, such as empty data or bad Base64 from getWb, gets the same 500
            // handling.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            try {
                response.getWriter().write("Internal Server Error");
            } catch (IOException ignored) {
                // ignore
            }
        } finally {
            try {
                // Deletes the folder getWb created; this runs whether or not the zip was written.
                FileUtils.deleteDirectory(new File(getTempDir()));
            } catch (IOException e) {
                logger.error("删除临时文件失败", e);
            }
        }
    }

    /**
     * Repeats exportXlsx's steps up to unpacking, then calls the two-argument exporter, which
     * returns the workbook instead of writing to a response. It does not delete its temporary
     * files, so the caller must clean up only after the workbook is built; empty data, bad Base64
     * and write errors all propagate as exceptions.
     */
    private XSSFWorkbook getWb(DownloadExcelParamVo param) throws IOException {
        String reportId = param.getExportId();
        String jsonZipStr = "";
        if (StringUtils.isNotBlank(reportId)) {
            jsonZipStr = this.getJson(reportId, param.getType());
        } else {
            jsonZipStr = param.getJsonZipStr();
        }
        if (StringUtils.isEmpty(jsonZipStr)) {
            throw new RuntimeException("jsonZipStr 不能为空");
        }
        String defaultFilePath = getTempDir();
        // 创建文件
        File file = new File(defaultFilePath, "files.txt");
        file.getParentFile().mkdirs();
        if (ToolUtil.isNotEmpty(jsonZipStr)) {
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(jsonZipStr.getBytes());
            } catch (IOException e) {
                logger.error("jsonZipStr 文件写入失败:{}", e.getMessage());
            }
        }

        String fastSimpleUUID = IdWorker.get32UUID();
        String zipPathFile = defaultFilePath + File.separator + fastSimpleUUID + ".zip";
        String zipUnPath = defaultFilePath + File.separator + "zip" + File.separator;
        // 读取文件中的内容
        String base64PdfStr = ExportExcelServiceImpl.getExcelData(defaultFilePath);
        // The same line-joined Base64 text as in exportXlsx; decoding failure throws here and
        // reaches exportZipFile's general catch.
        byte[] pdfData = Base64.getDecoder().decode(base64PdfStr);
        FileUtils.writeByteArrayToFile(new File(zipPathFile), pdfData);
        ExportExcelServiceImpl.unzip(zipPathFile, zipUnPath, fastSimpleUUID);
        // The returned workbook is built from the unpacked folder, which still exists until the
        // caller's finally block runs.
        return  reportToolExportExcelUtil.exportLuckySheetXlsx(zipUnPath + File.separator + fastSimpleUUID, param);
    }

    /**
     * Reads files.txt from the given folder and joins its lines with no separator, so lines "AAAA"
     * and "BBBB" give "AAAABBBB". A missing or unreadable file is only logged and yields an empty
     * string, which decodes to zero bytes.
     */
    public static String getExcelData(String defaultFilePath) {
        // 创建一个 StringBuilder 对象
        StringBuilder sb = new StringBuilder();
        try {
            // 创建一个 File 对象
            File file = new File(defaultFilePath + File.separator + "files.txt");
            // 逐行读取文件内容
            List<String> lines = FileUtils.readLines(file, "UTF-8");
            // readLines strips the line terminators, so the joined string holds only the
            // characters of each line.
            lines.forEach(sb::append);
        } catch (IOException e) {
            logger.error("文件读取失败:{}", e.getMessage());
        }
        return sb.toString();
    }

    /**
     * 将指定的ZIP文件解压到目标目录。
     * <p>
     * 该方法首先创建一个目标目录（如果它不存在），然后使用ZipArchiveInputStream读取ZIP文件中的每个条目，
     * 并将其内容写入到目标目录下的相应文件中。它处理了文件和目录的创建，以及错误日志记录。
     *
     * @param zipPathFile   ZIP文件的路径。
     * @param zipUnPath     解压文件的目标目录。
     * @param fastSimpleUUID 用于创建唯一子目录的UUID，确保解压后的文件不会相互覆盖。
     */
    public static void unzip(String zipPathFile, String zipUnPath, String fastSimpleUUID) {
        // The archive is unpacked into zipUnPath/<uuid>, so exports that use different UUIDs do
        // not write into each other's folders.
        File destDir = new File(zipUnPath + File.separator + fastSimpleUUID);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        // Entries are read one after another from the stream, without random access to the
        // archive.
        try (ZipArchiveInputStream zis = new ZipArchiveInputStream(new FileInputStream(zipPathFile))) {
            ZipArchiveEntry entry;
            while ((entry = zis.getNextZipEntry()) != null) {
                // The canonical-path check that follows skips any entry that resolves outside
                // destDir: with destDir /t/abc, an entry "../x" resolves to /t/x and is skipped.
                // The appended separator also rejects a sibling such as /t/abcd that merely shares
                // the prefix.
                File entryFile = new File(destDir, entry.getName());
                // 跳过解压后会落到目标目录之外的条目
                if (!entryFile.getCanonicalPath().startsWith(destDir.getCanonicalPath() + File.separator)) {
                    logger.warn("非法的ZIP条目: {}", entry.getName());
                    continue;
                }
                // Directory entries only create their folder and carry no content to copy.
                if (entry.isDirectory()) {
                    if (!entryFile.exists()) {
                        entryFile.mkdirs();
                    }
                    continue;
                }

                // Parents are created here as well, because an archive may omit directory entries
                // or list them after the files inside them.
                File parent = entryFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                // The default options create or truncate the file, so a later entry with the same
                // name overwrites an earlier one.
                try (OutputStream os = Files.newOutputStream(entryFile.toPath())) {
                    // Copies just the current entry, because the archive stream reports end of
                    // data at each entry boundary; IOUtils.copy does not close zis, so the loop
                    // can move on to the next entry.
                    IOUtils.copy(zis, os);
                }
            }
        } catch (IOException e) {
            // Failures are logged and not thrown, so callers continue with whatever files were
            // written before the error.
            logger.error("解压ZIP文件失败: {}", e.getMessage(), e);
        }
    }
}
