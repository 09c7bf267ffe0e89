/*
 * Routes document operations to a per-type product implementation chosen through DocumentFactory.
 * Most id-based methods look up the document's type rows through the word type info service, map
 * the first row's numeric report type to a type name with getTypeNameByCode, and call the matching
 * product with the same id. Several entry points first run a ModuleVerify licence check with a
 * fixed key and, when it fails, return a failure response, null or nothing. The two table queries
 * page undeleted rows straight from the mapper, fill in creator user names and nest the rows with
 * buildTree. File download and screenshot upload go through the optional file service, and upload
 * results are passed to a callback built by the callback sender.
 */
package com.garnedor.document.common.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Iterables;
import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.callback.ScreenshotCallbackSender;
import com.garnedor.document.common.callback.ScreenshotUploadCallback;
import com.garnedor.document.common.dao.WordDocTypeInfoMapper;
import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.factory.DocumentFactory;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.common.util.DocumentCommonUtil;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.common.vo.WordDocTypeInfoQueryParamVo;
import com.garnedor.document.common.vo.WordDocTypeInfoVo;
import com.garnedor.hussar.authorization.permit.model.SysUsers;
import com.garnedor.hussar.authorization.permit.service.IHussarBaseUserBoService;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文档通用接口实现类
 */

@Service("com.garnedor.document.common.service.impl.DocumentInfoServiceImpl")
@HussarTokenDs
public class DocumentInfoServiceImpl implements IDocumentInfoService {

    /**
     * Static and shared by every instance; used for the file service, download and screenshot
     * upload failure paths.
     */
    private static Logger logger = LoggerFactory.getLogger(DocumentInfoServiceImpl.class);
    /**
     * 文档type信息提供服务接口
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;
    /**
     * 管理WORD模板相关
     */
    @Resource
    private WordDocTypeInfoMapper wordDocTypeInfoMapper;
    /**
     * This is optional: it is left null when the context has no IFileService bean. The stream
     * download and screenshot upload methods check it for null; the response download calls it directly.
     */
    @Autowired(required = false)
    private IFileService fileService;
    /**
     * Builds the per-request screenshot callback and reports whether asynchronous callbacks are
     * enabled; uploadScreenshot asks it before any upload is attempted.
     */
    @Resource
    private ScreenshotCallbackSender screenshotCallbackSender;
    /**
     * Resolves creator ids to user names for both table listing methods; when a user is not found,
     * creatorDesc is left as copied from the row.
     */
    @Resource
    private IHussarBaseUserBoService iHussarBaseUserBoService;

    /**
     * 导入文档
     * <p>
     *
     * @param file    导入的文档
     * @param groupId 群组id
     * @param docName 文档名称
     * @param type    文档类型
     * @return 成功和失败的返回
     */
    @Override
    public ApiResponse<Long> importDocument(MultipartFile file, Long groupId, String docName, String type) {
        // The type must be non-empty and accepted by DocumentType.isValid before the factory is
        // asked for a product; otherwise the file is not read at all. groupId is forwarded as
        // given, so it may be null here, unlike the other importDocument overload, which defaults
        // it to 1.
        if (HussarUtils.isNotEmpty(type) && DocumentType.isValid(type)) {
            return DocumentFactory.get(type).importDocument(file, groupId, docName);
        } else {
            return ApiResponse.fail("无效的文档类型");
        }
    }

    /**
     * 文档导出
     * <p>
     *
     * @param response 文档下载到本地设备的位置
     * @param docId    文档id
     */
    @Override
    public void exportDocument(HttpServletResponse response, Long docId) {
        // An empty id, or an id with no type rows, returns without writing anything to the
        // response.
        if (HussarUtils.isNotEmpty(docId)) {
            // Only the first returned row's report type decides the product; any further rows are
            // ignored.
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                // A code that matches no known type yields an empty string, which is still handed
                // to DocumentFactory.get here.
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                DocumentFactory.get(type).exportDocument(response, docId);
            }
        }
    }

    /**
     * 查询文档详情
     * <p>
     *
     * @param docId 文档id
     * @return 文档信息
     */
    @Override
    public ApiResponse<DocumentDetailsVo> queryDocumentDetail(String docId) {
        ModuleVerify moduleVerify = new ModuleVerify();
        // The licence check comes before any parsing, so an unlicensed call fails even for a
        // malformed id.
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // isNumeric accepts only plain digits, so "-5", "1.0" or an empty string are rejected; a
        // digit string beyond the long range, such as twenty nines, passes this check and makes
        // Long.parseLong throw NumberFormatException.
        if (HussarUtils.isNotEmpty(docId) && StringUtils.isNumeric(docId)) {
            Long id = Long.parseLong(docId);
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                return ApiResponse.success(DocumentFactory.get(type).queryDocumentDetail(id));
            }
        }
        // A malformed id and an id with no type rows both end here with the same message.
        return ApiResponse.fail("查询失败");
    }

    /**
     * Same lookup as queryDocumentDetail, but a malformed id and a missing document get separate
     * failure messages, and the product result is wrapped in success whatever it is.
     */
    @Override
    public ApiResponse<Object> queryOffice(String docId) {
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // 格式校验
        if (HussarUtils.isEmpty(docId) || !StringUtils.isNumeric(docId)) {
            return ApiResponse.fail("查询失败,请检查docId格式是否正确");
        }
        Long id = Long.parseLong(docId);
        // 文档类型查询
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
        if (HussarUtils.isEmpty(infoList) || infoList.size() < 1) {
            return ApiResponse.fail("对应文档不存在，请检查docId是否正确");
        }
        // 执行文档查询
        String type = getTypeNameByCode(infoList.get(0).getReportType());
        return ApiResponse.success(DocumentFactory.get(type).queryOffice(id));
    }

    /**
     * 插入空白文档
     * <p>
     * documentName  空白文档名称
     * type          空白文档类型
     *
     * @return id 文档id
     */
    @Override
    public Long addBlankDocument(String documentName, String type) {
        // Failure is reported with the -1 sentinel rather than null, as in copyDocument.
        if (HussarUtils.isNotEmpty(type) && DocumentType.isValid(type)) {
            return DocumentFactory.get(type).addBlankDocument(documentName, type);
        }
        return -1L;
    }

    /**
     * 复制文档
     * <p>
     *
     * @param docId 文档id
     * @return -1复制失败 id新文档id
     */
    @Override
    public Long copyDocument(Long docId) {
        // docId is not checked here; the product receives null for the new name and group, while
        // copyDocumentChangeName makes the same call with both supplied.
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
            String type = getTypeNameByCode(infoList.get(0).getReportType());
            return DocumentFactory.get(type).copyDocument(docId, null, null);
        }
        return -1L;
    }

    /**
     * Same lookup as copyDocument, forwarding docName and docGroupId to the product; -1 when the
     * document has no type rows.
     */
    @Override
    public Long copyDocumentChangeName(Long docId, String docName, String docGroupId) {
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
            String type = getTypeNameByCode(infoList.get(0).getReportType());
            return DocumentFactory.get(type).copyDocument(docId, docName, docGroupId);
        }
        return -1L;
    }

    /**
     * 预览
     * <p>
     *
     * @param response service参数
     * @param docId    公有参数
     */
    @Override
    public void previewPDF(HttpServletResponse response, Long docId) {
        // 获取文档类型
        String type = DocumentType.WORD_MODEL.getTypeName();
        // When the id has no type rows nothing is written to the response.
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
            type = getTypeNameByCode(infoList.get(0).getReportType());
            DocumentFactory.get(type).previewPDF(response, docId);
        }
    }

    @Override
    public ApiResponse<InputStream> previewPDF(Long docId) {
        // The stream variant always reaches a product: ids with no type rows fall back to the
        // WORD_MODEL product below instead of failing.
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        //默认查找模板
        if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
            String type = getTypeNameByCode(infoList.get(0).getReportType());
            return DocumentFactory.get(type).previewPDF(docId);
        } else {
            return DocumentFactory.get(DocumentType.WORD_MODEL.getTypeName()).previewPDF(docId);
        }
    }

    @Override
    public ApiResponse<byte[]> previewPDFBytes(Long docId) {
        // The bytes variant is stricter than the stream variant: a null id, missing rows, an
        // unknown type code and a product that is not available each produce their own failure.
        if (docId == null) {
            return ApiResponse.fail("文档id不能为空");
        }
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isEmpty(infoList)) {
            return ApiResponse.fail("文档不存在");
        }
        String type = getTypeNameByCode(infoList.get(0).getReportType());
        if (HussarUtils.isEmpty(type)) {
            return ApiResponse.fail("文档产品不支持PDF预览");
        }
        // getIfAvailable may return null when the product is not present, which the next line
        // checks; the other methods use DocumentFactory.get instead.
        CommonDocumentInterface product = DocumentFactory.getIfAvailable(type);
        if (product == null) {
            return ApiResponse.fail("当前部署未启用对应文档产品，无法预览PDF");
        }
        return product.previewPDFBytes(docId);
    }

    @Override
    public InputStream getFileStreamByFileId(Long fileId) {
        // Every failure path returns an empty stream rather than null, so callers can read it
        // without a null check and simply hit end of stream at once.
        if (fileService == null) {
            logger.error("文件服务不可用。fileId: {}", fileId);
            return new ByteArrayInputStream(new byte[0]);
        }
        // The whole file is returned as one byte array and then wrapped, so it is held in memory
        // in full.
        ApiResponse<byte[]> response = fileService.backgroundDownload(fileId);
        if (!response.isSuccess()) {
            logger.error("文件下载服务调用失败。fileId: {}, 错误信息: {}", fileId, response.getMsg());
            return new ByteArrayInputStream(new byte[0]);
        }
        byte[] data = response.getData();
        // The double negation means the data is null or has length zero.
        if (!HussarUtils.isNotEmpty(data)) {
            logger.warn("下载的文件数据为空。fileId: {}", fileId);
            return new ByteArrayInputStream(new byte[0]);
        }
        return new ByteArrayInputStream(data);
    }

    @Override
    public void getFileStreamByFileId(HttpServletResponse response, Long fileId) {
        // A missing attachment record throws IllegalArgumentException before any header is set, so
        // the caller gets an exception rather than a 404 status.
        AttachmentInfoDto modelById = fileService.getModelById(fileId);
        if (modelById == null) {
            throw new IllegalArgumentException("文件不存在，ID: " + fileId);
        }
        String attachmentName = modelById.getAttachmentName();
        // The on-disk path is derived from the attachment record by DocumentCommonUtil, then
        // checked for existence below.
        String filePath = DocumentCommonUtil.getFilePath(modelById);
        Path filePathObj = Paths.get(filePath);

        try {
            // A missing file is raised as FileNotFoundException so the first catch below sets
            // status 404; no headers have been written at that point.
            if (!Files.exists(filePathObj)) {
                throw new FileNotFoundException("文件不存在: " + filePath);
            }

            response.setContentType("application/octet-stream");
            // URLEncoder does form encoding, so spaces become '+'; those are turned into %20, then
            // parentheses and the encoded plus are put back literally. For "a b(1)+.docx" the
            // encoder gives "a+b%281%29%2B.docx" and the chain yields "a%20b(1)+.docx". The order
            // matters: restoring %2B first would turn the original plus into %20.
            String downLoadFileName = URLEncoder.encode(attachmentName, "UTF-8")
                    .replaceAll("\\+", "%20")
                    .replaceAll("%28", "(")
                    .replaceAll("%29", ")")
                    .replaceAll("%2B", "+");
            response.addHeader("Content-Disposition", "attachment;filename=" + downLoadFileName);
            // The length comes from the file's size on disk and is set before any body bytes are
            // written.
            response.setHeader("Content-Length", String.valueOf(Files.size(filePathObj)));

            // try-with-resources closes both the file stream and the response output stream once
            // copying finishes or fails.
            try (InputStream in = Files.newInputStream(filePathObj);
                 OutputStream out = response.getOutputStream()) {
                IOUtils.copy(in, out);
                out.flush();
            }
        } catch (FileNotFoundException e) {
            // If the file vanishes between the existence check and opening, Files.newInputStream
            // throws NoSuchFileException, which is not a FileNotFoundException, so that case
            // reaches the IOException branch and no 404 is set.
            response.setStatus(404);
            logger.error("文件不存在: {}", filePath, e);
        } catch (IOException e) {
            // Other I/O failures are only logged; the response keeps whatever status and headers
            // were already set.
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * 生成文档
     * <p>
     *
     * @param id         模板id
     * @param reportJson 需要生成的内容
     * @return 生成文档id
     */
    @Override
    public Long generateReport(Long id, JSONObject reportJson) {
        // id is the template id; null is returned when it is empty or has no type rows, and
        // otherwise the product's generated document id.
        if (HussarUtils.isNotEmpty(id)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                return DocumentFactory.get(type).generateReport(id, reportJson);
            }
        }
        return null;
    }

    /**
     * 生成文档
     * <p>
     *
     * @param id         模板id
     * @param reportJson 需要生成的内容
     * @return 生成文档id
     */
    @Override
    public Long generateReport(Long id, JSONObject reportJson, String reportName, String docGroupId) {
        // Same lookup and null rules as the two-argument overload, additionally forwarding the
        // report name and group id to the product.
        if (HussarUtils.isNotEmpty(id)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                return DocumentFactory.get(type).generateReport(id, reportJson, reportName, docGroupId);
            }
        }
        return null;
    }

    /**
     * 生成文档
     * <p>
     *
     * @param id         模板id
     * @param reportJson 需要生成的内容
     * @return 生成文档id
     */
    @Override
    public Long generateReportIncrement(Long id, JSONObject reportJson) {
        // Same lookup and null rules as generateReport, delegating to the product's incremental
        // generation.
        if (HussarUtils.isNotEmpty(id)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                return DocumentFactory.get(type).generateReportIncrement(id, reportJson);
            }
        }
        return null;
    }

    /**
     * 执行js脚本，生成report json
     * <p>
     *
     * @param id          文档id
     * @param data        执行js生成report json所用的数据，为空时按"{}"处理
     * @param fullReplace 传给文档产品的fullReplace参数
     * @return 生成的report json
     */
    @Override
    public ApiResponse<JSONObject> replacePlaceholdersAndGenerate(Long id, Object data, boolean fullReplace) {
        if (HussarUtils.isNotEmpty(id)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                // Non-null data is serialised to JSON text with the platform helper; null data is
                // sent as the literal "{}".
                JSONObject result = DocumentFactory.get(type).executeJsGenerateReportJson(id, data == null ? "{}" : HussarUtils.toJson(data), fullReplace);
                // A product result that the emptiness check rejects, like a missing id or type,
                // falls through to the single failure message below.
                if (HussarUtils.isNotEmpty(result)) {
                    return ApiResponse.success(result);
                }
            }
        }
        return ApiResponse.fail("执行js生成报告json失败，请检查data结构是否正确");
    }

    /**
     * 获取文档信息
     * <p>
     *
     * @param docId 公有参数
     * @return 文档信息
     */
    @Override
    public ApiResponse<DocumentSplitVo> getDocumentById(String docId) {
        // Unlike queryDocumentDetail, a malformed id and an id with no type rows get different
        // messages.
        if (HussarUtils.isNotEmpty(docId) && StringUtils.isNumeric(docId)) {
            Long id = Long.parseLong(docId);
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                return ApiResponse.success(DocumentFactory.get(type).getDocumentById(id));
            }
            return ApiResponse.fail("无文档数据");
        }
        return ApiResponse.fail("请输入正确的文档ID");
    }

    /**
     * 模板树,分页查询文档信息
     * <p>
     *
     * @return 文档信息
     */
    @Override
    public ApiResponse<Page<WordDocTypeInfoVo>> queryTableList(Page<WordDocTypeInfoQueryParamVo> page) {
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // The request page's records are not rows but carry filter parameters; only its current
        // page and size are copied into the entity page used for the query.
        Page<WordDocTypeInfo> pageResult = new Page<>(page.getCurrent(), page.getSize());
        // 查询条件
        LambdaQueryWrapper<WordDocTypeInfo> queryWrapper = new LambdaQueryWrapper<>();
        // Rows whose delete flag is "1" are excluded; any other value, including null in SQL terms
        // as handled by the database, follows the database's comparison rules.
        queryWrapper.ne(HussarDelflagEntity::getDelFlag, "1");
        if (HussarUtils.isNotEmpty(page.getRecords())) {
            // Only the first parameter record is consulted, and only its groupId becomes a filter.
            WordDocTypeInfoQueryParamVo wordDocTypeInfoQueryParamVo = page.getRecords().get(0);
            if (HussarUtils.isNotEmpty(wordDocTypeInfoQueryParamVo) && HussarUtils.isNotEmpty(wordDocTypeInfoQueryParamVo.getGroupId())) {
            	queryWrapper.eq(WordDocTypeInfo::getGroupId, wordDocTypeInfoQueryParamVo.getGroupId());
            }
        }
        // selectPage fills the total and records for the requested page of matching rows.
        Page<WordDocTypeInfo> infoPage = this.wordDocTypeInfoMapper.selectPage(pageResult, queryWrapper);
        Page<WordDocTypeInfoVo> listVo = new Page<>(infoPage.getCurrent(), infoPage.getSize());
        // The total counts flat matching rows, not the roots returned after buildTree, so a page
        // can hold fewer records than its size while the total still counts every row.
        listVo.setTotal(infoPage.getTotal());
        List<WordDocTypeInfo> records = infoPage.getRecords();
        List<WordDocTypeInfoVo> voResult = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(records)) {
            for (WordDocTypeInfo item : records) {
                WordDocTypeInfoVo itemVo = new WordDocTypeInfoVo();
                // copyProperties copies properties with matching names and types from the entity
                // into the view object.
                BeanUtils.copyProperties(item, itemVo);
                if (HussarUtils.isNotEmpty(item.getCreator())) {
                    // 用户名查询
                    SysUsers sysUsers = iHussarBaseUserBoService.getUser(item.getCreator());
                    if (HussarUtils.isNotEmpty(sysUsers)) {
                        itemVo.setCreatorDesc(sysUsers.getUserName());
                    }
                }
                voResult.add(itemVo);
            }
        }
        // The tree is built only from this page's rows.
        List<WordDocTypeInfoVo> wordDocTypeInfos = buildTree(voResult);
        listVo.setRecords(wordDocTypeInfos);
        return ApiResponse.success(listVo);
    }

    @Override
    public ApiResponse<Page<WordDocTypeInfoVo>> queryTableListByDocName(Page<WordDocTypeInfoQueryParamVo> page, String docName) {
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        Page<WordDocTypeInfo> pageResult = new Page<>(page.getCurrent(), page.getSize());
        // 查询条件
        LambdaQueryWrapper<WordDocTypeInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.ne(HussarDelflagEntity::getDelFlag, "1");
        if (HussarUtils.isNotEmpty(page.getRecords())) {
            WordDocTypeInfoQueryParamVo wordDocTypeInfoQueryParamVo = page.getRecords().get(0);
            if (HussarUtils.isNotEmpty(wordDocTypeInfoQueryParamVo) && HussarUtils.isNotEmpty(wordDocTypeInfoQueryParamVo.getGroupId())) {
            	queryWrapper.eq(WordDocTypeInfo::getGroupId, wordDocTypeInfoQueryParamVo.getGroupId());
            }
        }
        if (HussarUtils.isNotEmpty(docName)) {
            // MyBatis-Plus like wraps the value in wildcards on both sides, so any report name
            // containing docName matches.
            queryWrapper.like(WordDocTypeInfo::getReportName, docName);
        }
        // Rows with the same create time are ordered by id descending, which keeps the order
        // stable between pages.
        queryWrapper.orderByDesc(HussarBaseEntity::getCreateTime)
                .orderByDesc(WordDocTypeInfo::getId);
        Page<WordDocTypeInfo> infoPage = this.wordDocTypeInfoMapper.selectPage(pageResult, queryWrapper);
        Page<WordDocTypeInfoVo> listVo = new Page<>(infoPage.getCurrent(), infoPage.getSize());
        listVo.setTotal(infoPage.getTotal());
        List<WordDocTypeInfo> records = infoPage.getRecords();
        List<WordDocTypeInfoVo> voResult = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(records)) {
            for (WordDocTypeInfo item : records) {
                WordDocTypeInfoVo itemVo = new WordDocTypeInfoVo();
                BeanUtils.copyProperties(item, itemVo);
                if (HussarUtils.isNotEmpty(item.getCreator())) {
                    // 用户名查询
                    SysUsers sysUsers = iHussarBaseUserBoService.getUser(item.getCreator());
                    if (HussarUtils.isNotEmpty(sysUsers)) {
                        itemVo.setCreatorDesc(sysUsers.getUserName());
                    }
                }
                voResult.add(itemVo);
            }
        }
        List<WordDocTypeInfoVo> wordDocTypeInfos = buildTree(voResult);
        listVo.setRecords(wordDocTypeInfos);
        return ApiResponse.success(listVo);
    }

    /**
     * 构建树
     *
     * @param allNodes 所有节点
     * @return 根节点列表
     */
    public static List<WordDocTypeInfoVo> buildTree(List<WordDocTypeInfoVo> allNodes) {
        // Example: A(reportId 1, no parent), B(2, parent 1), C(3, parent 9). The id set is
        // {"1","2","3"}; A is a root because it has no parent and C because 9 is absent;
        // findChildren then gives A the child list [B].
        List<WordDocTypeInfoVo> rootNodes = new ArrayList<>();
        Set<String> reportIds = new HashSet<>();
        for (WordDocTypeInfoVo node : allNodes) {
            // Ids are compared as text through String.valueOf on both sides, so the match does not
            // depend on the ids' declared types; a null id becomes the text "null".
            reportIds.add(String.valueOf(node.getReportId()));
        }
        // 找到所有根节点
        for (WordDocTypeInfoVo node : allNodes) {
            // The tree is built from one page of rows only. A node whose parent sits on another
            // page is taken as a root, so it stays in the records.
            if (HussarUtils.isEmpty(node.getParentReportId()) || !reportIds.contains(String.valueOf(node.getParentReportId()))) {
                rootNodes.add(node);
            }
        }

        // 递归查找子节点
        for (WordDocTypeInfoVo rootNode : rootNodes) {
            // Each root's subtree is attached in place on the same view objects, so records
            // returned by the caller are those objects.
            findChildren(rootNode, allNodes);
        }

        return rootNodes;
    }

    /**
     * For each parent, every node is scanned and each match is recursed into depth-first, so the
     * cost grows with the square of the row count. childTypeInfo is set only when at least one
     * child is found; leaves keep the value they already had.
     */
    private static void findChildren(WordDocTypeInfoVo parentNode, List<WordDocTypeInfoVo> allNodes) {
        List<WordDocTypeInfoVo> children = new ArrayList<>();
        for (WordDocTypeInfoVo node : allNodes) {
            if (String.valueOf(parentNode.getReportId()).equals(String.valueOf(node.getParentReportId()))) {
                children.add(node);
                // The child's own subtree is filled before the parent's list is attached.
                findChildren(node, allNodes);
            }
        }
        if (!children.isEmpty()) {
            parentNode.setChildTypeInfo(children);
        }
    }

    /**
     * 插入空白文档
     * <p>
     * documentName  空白文档名称
     * type          空白文档类型
     * groupId       分组id
     *
     * @return id 文档id
     */
    @Override
    public Long addBlankDocument(String documentName, String type, String groupId) {
        // Same checks as the two-argument addBlankDocument, forwarding groupId; -1 on an invalid
        // type.
        if (HussarUtils.isNotEmpty(type) && DocumentType.isValid(type)) {
            return DocumentFactory.get(type).addBlankDocument(documentName, type, groupId);
        } else {
            return -1L;
        }
    }

    /**
     * 批量删除文档
     * <p>
     *
     * @param docIds 文档id数据
     * @return 是否成功
     */
    @Override
    public ApiResponse<Boolean> batchDeleteDocument(List<String> docIds) {
        // A null or empty list fails before any lookup.
        if (CollectionUtil.isEmpty(docIds)) {
            return ApiResponse.fail("请选择要删除的文档");
        }
        // The set keeps at most one true and one false, so the answer is true only when no
        // deletion returned false. Ids that are not numeric or have no type rows are skipped
        // silently. Example: ["12", "abc"] where 12 deletes gives {true} and true; a list of only
        // invalid ids leaves the set empty, and Iterables.all over an empty set is true.
        Set<Boolean> result = new HashSet<>();
        for (String docId : docIds) {
            if (HussarUtils.isNotEmpty(docId) && StringUtils.isNumeric(docId)) {
                Long id = Long.parseLong(docId);
                List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
                if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                    String type = getTypeNameByCode(infoList.get(0).getReportType());
                    result.add(DocumentFactory.get(type).deleteDocument(id));
                }
            }
        }
        return ApiResponse.success(Iterables.all(result, Boolean::booleanValue));
    }

    /**
     * 文档下载
     * <p>
     *
     * @param response 下载到本地的位置
     * @param docId    文档id
     */
    @Override
    public void downDocument(HttpServletResponse response, Long docId) {
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            // A failed licence check returns without writing to the response.
            return;
        }
        if (HussarUtils.isNotEmpty(docId)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                DocumentFactory.get(type).downDocument(response, docId);
            }
        }
    }

    @Override
    public ApiResponse<Long> importDocument(MultipartFile file, String docName, Long groupId, String type) {
        // The type is inferred from the file name only when it is null; an empty string is not
        // inferred. requireNonNull throws NullPointerException when the upload has no original
        // name, and any extension other than .xlsx or .docx leaves the type null so the call fails
        // below.
        if (type == null) {
            if (Objects.requireNonNull(file.getOriginalFilename()).endsWith(".xlsx")) {
                type = DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeName();
            }
            if (Objects.requireNonNull(file.getOriginalFilename()).endsWith(".docx")) {
                type = DocumentType.WORD_MODEL.getTypeName();
            }
        }
        // A null group defaults to 1 before delegating.
        groupId = groupId == null ? 1L : groupId;
        if (HussarUtils.isNotEmpty(type) && DocumentType.isValid(type)) {
            return DocumentFactory.get(type).importDocument(file, groupId, docName);
        } else {
            return ApiResponse.fail("无效的文档类型");
        }
    }

    /**
     * 创建关联数据文件
     *
     * @param documentPath 文档路径
     * @param docId        文档id
     */
    @Override
    public void createDocumentRelationFile(String documentPath, Long docId) {
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return;
        }
        // An empty id, a failed licence check or an id with no type rows all return silently
        // without any product call.
        if (HussarUtils.isNotEmpty(docId)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                DocumentFactory.get(type).createDocumentRelationFile(documentPath, docId);
            }
        }
    }
    /**
     * 文档数据入库
     *
     * @param sysDocumentMap 文档内容map
     */
    @Override
    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap) {
        if (HussarUtils.isNotEmpty(sysDocumentMap)) {
            // The map must carry an "extendResult" entry whose docId is a numeric string; a
            // non-numeric value makes Long.parseLong throw NumberFormatException.
            JSONObject extendResultObj = sysDocumentMap.get("extendResult");
            if (HussarUtils.isNotEmpty(extendResultObj)) {
                String docId = extendResultObj.getString("docId");
                if (HussarUtils.isNotEmpty(docId)) {
                    Long id = Long.parseLong(docId);
                    List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(id);
                    if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                        String type = getTypeNameByCode(infoList.get(0).getReportType());
                        // The product receives the whole map and the docId in its original string
                        // form.
                        DocumentFactory.get(type).insertOrUpdateDocument(sysDocumentMap, docId);
                    }
                }
            }
        }
    }

    /**
     * 导入文档数据
     * <p>
     *
     * @param unZipPath      解压路径
     * @param cacheKey       缓存key
     * @param reportTypeCode 文档类型编码
     * @param docImportCtx   导入上下文
     * @return 文档id
     */
    @Override
    public Long importDocumentData(String unZipPath, String cacheKey, int reportTypeCode, DocImportCtx docImportCtx) throws IOException {
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return null;
        }
        // No row lookup happens here: the type comes from the caller's code, and an unknown code
        // yields an empty type name passed to DocumentFactory.get.
        String type = getTypeNameByCode(reportTypeCode);
        return DocumentFactory.get(type).importDocumentData(unZipPath, cacheKey, docImportCtx);
    }

    @Override
    public ApiResponse<Long> dealImageSize(Long docId) {
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // The licence check comes first, then an empty id is rejected before the lookup.
        if (HussarUtils.isEmpty(docId)){
            return ApiResponse.fail("未传递文档id");
        }
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        // The isEmpty check repeats the emptiness test for lists; a document with no type rows
        // gets the invalid-type message.
        if (HussarUtils.isNotEmpty(infoList) && !infoList.isEmpty()){
            String type = getTypeNameByCode(infoList.get(0).getReportType());
            return ApiResponse.success(DocumentFactory.get(type).dealImageSize(docId));
        }else{
            return ApiResponse.fail("无效的文档类型");
        }
    }

    /**
     * 文档下载
     * <p>
     *
     * @param docId 文档id
     * @return DocumentDownloadStreamDTO InputStream fileName
     */
    @Override
    public DocumentDownloadStreamDTO downDocument(Long docId) {
        // Returns null for a failed licence check, an empty id or an id with no type rows;
        // otherwise whatever the product returns.
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return null;
        }
        if (HussarUtils.isNotEmpty(docId)) {
            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
            if (HussarUtils.isNotEmpty(infoList) && infoList.size() >= 1) {
                String type = getTypeNameByCode(infoList.get(0).getReportType());
                return DocumentFactory.get(type).downDocument(docId);
            }
        }
        return null;
    }

    @Override
    public DocumentDownloadBytesDTO downDocumentBytes(Long docId) {
        // Uses the same null checks as previewPDFBytes, but every failure, including a product not
        // available in this deployment, is reported only as null.
        ModuleVerify moduleVerify = new ModuleVerify();
        if (!moduleVerify.verify("a775d647e0f64fdd8ad6db742f091ae4")) {
            return null;
        }
        if (docId == null) {
            return null;
        }
        List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isEmpty(infoList)) {
            return null;
        }
        String type = getTypeNameByCode(infoList.get(0).getReportType());
        if (HussarUtils.isEmpty(type)) {
            return null;
        }
        CommonDocumentInterface product = DocumentFactory.getIfAvailable(type);
        return product == null ? null : product.downDocumentBytes(docId);
    }

    /**
     * 上传截图
     * <p>
     * 1. 上传截图获取 fileId
     * 2. 如果 screenshotBackApi 不为空，通过 screenshotCallbackSender 发送回调
     *
     * @param file              上传的截图文件
     * @param screenshotBackApi 回调地址
     * @param docId             文档ID
     * @return 截图的 fileId
     */
    @Override
    public ApiResponse<Long> uploadScreenshot(MultipartFile file, String screenshotBackApi, String docId, String callbackToken) {
        // 如果需要回调但未启用回调能力，直接返回错误
        if (StringUtils.isNotBlank(screenshotBackApi) && !screenshotCallbackSender.isCallbackAvailable()) {
            // A callback target is refused before any upload when callbacks are disabled, so
            // nothing is stored in that case.
            return ApiResponse.fail("当前部署未启用异步回调能力（未引入 hussar-rmi），无法回调 screenshotBackApi");
        }

        // 构建回调对象
        ScreenshotUploadCallback callback = screenshotCallbackSender.buildCallback(
                screenshotBackApi, callbackToken, docId);

        // buildCallback is called even when screenshotBackApi is blank; its result may be null,
        // which doUploadScreenshot checks before every notification.
        return doUploadScreenshot(file, callback, docId);
    }

    /**
     * 执行截图上传
     *
     * @param file      上传的截图文件
     * @param callback  回调对象（可能为null）
     * @param docId     文档ID
     * @return 截图的 fileId
     */
    private ApiResponse<Long> doUploadScreenshot(MultipartFile file, ScreenshotUploadCallback callback, String docId) {
        // Without a file service the callback is told of the failure with a null file id, and the
        // same message is returned to the caller.
        if (fileService == null) {
            logger.error("截图上传失败, 文件服务不可用, docId: {}", docId);
            if (callback != null) {
                callback.onFail(null, "文件服务不可用");
            }
            return ApiResponse.fail("文件服务不可用");
        }
        ApiResponse<AttachmentInfoDto> uploadResult = fileService.upload(file);
        // Success needs the ok flag, non-null data and a non-null file id together; anything else
        // takes the failure path with the upload's own message.
        if (uploadResult.isSuccess() && uploadResult.getData() != null
                && uploadResult.getData().getFileId() != null) {
            Long fileId = uploadResult.getData().getFileId();
            if (callback != null) {
                // The callback is invoked in this method, before the file id is returned to the
                // caller.
                callback.onSuccess(fileId);
            }
            return ApiResponse.success(fileId);
        }
        logger.error("截图上传失败, docId: {}, msg: {}", docId, uploadResult.getMsg());
        if (callback != null) {
            callback.onFail(null, uploadResult.getMsg());
        }
        return ApiResponse.fail(uploadResult.getMsg());
    }

    /**
     * 获取文档类型名称
     * <p>
     *
     * @param code 文档类型编码
     * @return 类型名称，未匹配时为空字符串
     */
    private String getTypeNameByCode(int code) {
        // Maps five known DocumentType codes to their names and returns an empty string for any
        // other code. previewPDFBytes and downDocumentBytes check for that empty result; the other
        // callers pass it on to DocumentFactory.get.
        if (code == DocumentType.WORD_MODEL.getTypeCode()) {
            return DocumentType.WORD_MODEL.getTypeName();
        } else if (code == DocumentType.WORD_REPORT.getTypeCode()) {
            return DocumentType.WORD_REPORT.getTypeName();
        } else if (code == DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeCode()){
            return DocumentType.EXCEL_REPORT_TOOL_FORM_COMPONENT_TEMPLATE.getTypeName();
        } else if (code == DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeCode()){
            return DocumentType.EXCEL_REPORT_TOOL_FORM_TEMPLATE.getTypeName();
        } else if (code == DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeCode()){
            return DocumentType.EXCEL_REPORT_TOOL_FORM_INSTANCE.getTypeName();
        } else {
            return "";
        }

    }

}
