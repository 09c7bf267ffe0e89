/*
 * Serves the Word side of the shared document interface: reading a document with its child
 * documents, creating blank documents, copying a document with its direct children, turning filled
 * content into new or updated reports, and packing a document into a folder that can be imported
 * again. Each document is a WordModelInfo row whose detailsId points at a WordEditorDetails row
 * holding the content and options JSON, with type info and data binding stored separately under
 * the document id. createDocumentRelationFile writes documentInfo.json, documentGroup.json,
 * document-structure.json, wordTypeInfo.json, dataSetBindInfo.json, dataSet.json and an 附件 folder,
 * and importDocumentData reads back those same names, so the two must change together. Preview,
 * download, upload import and the template and merge report calls are passed on to other services,
 * while import progress and errors go through a shared cache entry.
 */
package com.garnedor.document.word.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.document.common.CommonDocumentInterface;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.dto.AttachmentInfoDto;
import com.garnedor.document.common.dto.DocumentDownloadBytesDTO;
import com.garnedor.document.common.dto.DocumentDownloadStreamDTO;
import com.garnedor.document.common.dto.DocumentErrorDto;
import com.garnedor.document.common.dto.DocumentSaveDetailsDto;
import com.garnedor.document.common.enums.DocumentErrorCodeEnum;
import com.garnedor.document.common.factory.DocumentConnectorFactory;
import com.garnedor.document.common.model.CombineDocGenerateReportFromTemplateParam;
import com.garnedor.document.common.model.CombineDocGenerateReportParam;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.model.DocImportCtx;
import com.garnedor.document.common.model.DocumentAttachmentModel;
import com.garnedor.document.common.model.GenerateReportParam;
import com.garnedor.document.common.model.GenerateReportSecondReplaceParam;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.common.service.IDocumentConnectorService;
import com.garnedor.document.common.service.IDocumentInfoService;
import com.garnedor.document.common.service.IFileService;
import com.garnedor.document.common.service.IWordCoreService;
import com.garnedor.document.common.service.WordModelGroupInfoService;
import com.garnedor.document.common.service.impl.DocumentDataBindServiceImpl;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.common.util.DocumentExportUtil;
import com.garnedor.document.common.util.FileUtil;
import com.garnedor.document.common.vo.DocumentDetailsVo;
import com.garnedor.document.common.vo.DocumentSaveDetailsVo;
import com.garnedor.document.common.vo.DocumentSplitVo;
import com.garnedor.document.common.vo.ImportStatusVo;
import com.garnedor.document.editor.core.word.constant.WordConstant;
import com.garnedor.document.editor.core.word.util.DealImageSizeUtil;
import com.garnedor.document.editor.core.word.util.LegacySectionToPageDocConverter;
import com.garnedor.document.word.dto.CombineDocGenerateReportRequest;
import com.garnedor.document.word.dto.GenerateReportSecondReplaceRequest;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.dto.WordModelInfoDto;
import com.garnedor.document.word.enums.OwnErrorEnum;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.IWordDocExportService;
import com.garnedor.document.word.service.WordDetailOperationService;
import com.garnedor.document.word.service.WordPdfRelationshipService;
import com.garnedor.document.word.utils.DocumentSplitOfUtil;
import com.garnedor.document.word.utils.JSExecutor;
import com.garnedor.document.word.utils.TypeUtils;
import com.garnedor.document.word.utils.WordDocumentStructureUtils;
import com.garnedor.document.word.utils.dealReport.DealReport;
import com.garnedor.document.word.vo.CombineDocGenerateReportVo;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.hussar.core.util.ToolUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.cache.util.HussarCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * Word公共传输接口实现
 * </p>
 *
 */
@Service("com.garnedor.document.word.service.impl.WordCommonDocumentImpl")
@HussarTokenDs
public class WordCommonDocumentImpl implements CommonDocumentInterface {

    private static Logger logger = LoggerFactory.getLogger(WordCommonDocumentImpl.class);

    /**
     * 文档结构版本清单文件，记录导出时内容采用的结构版本。
     */
    private static final String DOCUMENT_STRUCTURE_FILE_NAME = "document-structure.json";

    /**
     * Key of the only entry in the structure manifest. writeDocumentStructureManifest writes it
     * and validateImportedContentStructure reads it, so both sides must use the same key.
     */
    private static final String CONTENT_STRUCTURE_VERSION = "contentStructureVersion";
    /**
     * Version written for any content that LegacySectionToPageDocConverter.isLegacySectionDocument
     * does not flag, so it is the default label on export and the expected label on import.
     */
    private static final String FLOW_SECTION_STRUCTURE_VERSION = "flow-section-v1";
    /**
     * Version written when isLegacySectionDocument returns true for the content; on import it is
     * compared with the same test run on the incoming content.
     */
    private static final String LEGACY_SECTION_STRUCTURE_VERSION = "legacy-section-v1";

    @Resource
    @Lazy
    private IWordCoreService wordCoreService;
    @Resource
    @Lazy
    private WordEditorDetailsServiceImpl wordEditorDetailsService;
    @Resource
    @Lazy
    private WordModelInfoServiceImpl wordModelInfoService;
    @Resource
    @Lazy
    private IWordDocExportService wordDocExportService;
    @Resource
    @Lazy
    private WordPdfRelationshipService wordPdfRelationshipService;
    @Resource
    @Lazy
    private IDocumentInfoService documentInfoService;
    @Resource
    @Lazy
    private WordTypeInfoServiceImpl wordTypeInfoService;
    @Resource
    @Lazy
    private DocumentDataBindServiceImpl documentDataBindService;
    @Resource
    @Lazy
    private WordDocImportServiceImpl wordDocImportService;
    @Resource
    @Lazy
    private WordModelGroupInfoService wordModelGroupInfoService;
    @Resource
    @Lazy
    private IFileService fileService;

    @Resource
    @Lazy
    private WordDetailOperationService wordDetailOperationService;

    /**
     * Builds a light detail view: name, id and group from the model row, content and options from
     * its detail row, and the raw detail rows of direct children under extendResult.childDetails;
     * type is always set to 0.
     */
    @Override
    public DocumentDetailsVo queryDocumentDetail(Long docId){
        DocumentDetailsVo documentDetailsVo = new DocumentDetailsVo();
        Map<String, Object> extendResult = new HashMap<>();
        WordModelInfo wordModelInfo = wordModelInfoService.getBaseMapper().selectById(docId);
        documentDetailsVo.setType(0);
        documentDetailsVo.setDocumentName(wordModelInfo.getModelName());
        if (HussarUtils.isNotEmpty(wordModelInfo)) {
            extendResult.put("docId", wordModelInfo.getId());
            extendResult.put("groupId", wordModelInfo.getGroupId());
            extendResult.put("modelName", wordModelInfo.getModelName());
            documentDetailsVo.setId(wordModelInfo.getId());
        }

        // The model stores detailsId as a string, so it is turned into a Long before the detail
        // row is fetched.
        ApiResponse<WordEditorDetails> wordEditorDetailsById = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(wordModelInfo.getDetailsId()));
        WordEditorDetails wordEditorDetails = wordEditorDetailsById.getData();
        if (HussarUtils.isNotEmpty(wordEditorDetails)) {
            try {
                // convertLegacyDocIfNeeded changes wordEditorDetails in place and returns true
                // only when it converted; the converted content is what this call returns, while
                // the save runs asynchronously and does not hold up the read.
                if (WordDocumentStructureUtils.convertLegacyDocIfNeeded(wordEditorDetails)) {
                    logger.info("检测到旧版 doc->section 结构，执行转换并异步保存, detailsId={}", wordEditorDetails.getId());
                    wordEditorDetailsService.saveConvertedLegacyDocAsync(wordEditorDetails.getId(), wordEditorDetails.getDetailContent());
                }
            } catch (Exception e) {
                // A conversion failure is only logged, so the caller still gets the details as
                // they are and the read never fails because of the structure check.
                logger.error("旧版文档结构转换失败, detailsId={}", wordEditorDetails.getId(), e);
            }
            extendResult.put("detailOptions", wordEditorDetails.getDetailOptions());
            documentDetailsVo.setContent(wordEditorDetails.getDetailContent());
        }
        // Only direct children are fetched here, matched on parentModelId with no delete-flag
        // filter, unlike getChild which recurses and skips rows whose delFlag is "1".
        LambdaQueryWrapper<WordModelInfo> wordModelInfoLambdaQueryWrapper = new LambdaQueryWrapper<>();
        wordModelInfoLambdaQueryWrapper.eq(WordModelInfo::getParentModelId, docId);
        List<WordModelInfo> wordModelInfos = wordModelInfoService.getBaseMapper().selectList(wordModelInfoLambdaQueryWrapper);
        if (ToolUtil.isNotEmpty(wordModelInfos)) {
            List<Long> businessIds = new ArrayList<>();
            for (WordModelInfo modelInfo : wordModelInfos) {
                businessIds.add(Long.valueOf(modelInfo.getDetailsId()));
            }
            List<WordEditorDetails> wordEditorDetailsList = wordEditorDetailsService.getDetailsByIds(businessIds);
            extendResult.put("childDetails", wordEditorDetailsList);
        }

        documentDetailsVo.setExtendResult(extendResult);
        return documentDetailsVo;
    }

    /**
     * Builds the full editor view: the main detail, the whole child tree with names and titles
     * filled in, and the document's data binding. documentInfoService.queryOffice returns this
     * shape, which the report generation and export methods below read back as JSON.
     */
    @Override
    public Object queryOffice(Long docId) {
        WordEditorDetailsVo wordEditorDetailsVo = new WordEditorDetailsVo();
        Map<String, Object> extendResult = new HashMap<>();
        //查询文档信息
        WordModelInfo wordModelInfo = wordModelInfoService.getBaseMapper().selectById(docId);
        if (HussarUtils.isNotEmpty(wordModelInfo)) {
            extendResult.put("docId", wordModelInfo.getId());
            extendResult.put("groupId", wordModelInfo.getGroupId());
            extendResult.put("modelName", wordModelInfo.getModelName());
        }
        //查询用户操作详情
        ApiResponse<WordEditorDetails> wordEditorDetailsById = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(wordModelInfo.getDetailsId()));
        WordEditorDetails wordEditorDetails = wordEditorDetailsById.getData();
        if (HussarUtils.isNotEmpty(wordEditorDetails)) {
            try {
                // Same in-place legacy conversion as in queryDocumentDetail; a failure is logged
                // and the unconverted details are still returned.
                if (WordDocumentStructureUtils.convertLegacyDocIfNeeded(wordEditorDetails)) {
                    logger.info("检测到旧版 doc->section 结构，执行转换并异步保存, detailsId={}", wordEditorDetails.getId());
                    wordEditorDetailsService.saveConvertedLegacyDocAsync(wordEditorDetails.getId(), wordEditorDetails.getDetailContent());
                }
            } catch (Exception e) {
                logger.error("旧版文档结构转换失败, detailsId={}", wordEditorDetails.getId(), e);
            }
            wordEditorDetailsVo.setWordEditorDetail(wordEditorDetails);
            wordEditorDetailsVo.setDetailsId(wordEditorDetails.getId());
        }
        // getChild returns the full tree, with every node's childModelInfo filled recursively and
        // deleted rows left out.
        List<WordModelInfo> wordModelInfos = getChild(docId);
        if (ToolUtil.isNotEmpty(wordModelInfos)) {
            List<Long> dtlIds = new ArrayList<>();
            // Collects detail ids from every level of the tree so that all detail rows can be
            // loaded in one batch instead of one query per node.
            traverseWordModelTreeForListId(wordModelInfos, dtlIds);
            List<WordEditorDetails> allEditorDetailsList = wordEditorDetailsService.getDetailsByIds(dtlIds);
            List<Long> businessIds = new ArrayList<>();
            for (WordModelInfo modelInfo : wordModelInfos) {
                businessIds.add(Long.valueOf(modelInfo.getDetailsId()));
            }
            // Only the top-level children's details are returned directly; their nested children
            // are hung under childDetails by traverseWordModelTree using the batch loaded above.
            List<WordEditorDetails> wordEditorDetailsList = wordEditorDetailsService.getDetailsByIds(businessIds);
            // Matches each top-level detail to its model node by detailsId, then sets modelName,
            // checkedTitleIds and childDetails, walking down as far as the tree goes.
            traverseWordModelTree(wordModelInfos, allEditorDetailsList, wordEditorDetailsList);
            extendResult.put("childDetails", wordEditorDetailsList);
        }

        wordEditorDetailsVo.setExtendResult(extendResult);
        //查询数据绑定信息
        ApiResponse<DocDataBindInfo> dataBindByIdAPI = documentDataBindService.getDataBindById(docId);
        if (dataBindByIdAPI.isSuccess() && HussarUtils.isNotEmpty(dataBindByIdAPI.getData())) {
            DocDataBindInfo data = dataBindByIdAPI.getData();
            wordEditorDetailsVo.setDatabindDetails(data.getDataBindDetails());
            wordEditorDetailsVo.setWordDataSet(data.getWordDataSet());
            wordEditorDetailsVo.setInterFaceName(data.getInterFaceName());
        }
        return wordEditorDetailsVo;
    }

    /**
     * Creates a blank document in three writes: a detail row with fixed default content, a model
     * row in the default empty-model group pointing at it, and a type row. Returns the new model
     * id, or throws when the type name has no code.
     */
    @Override
    public Long addBlankDocument(String documentName, String type) {
        String defaultName = "无标题文档";
        if (HussarUtils.isNotEmpty(documentName)) {
            defaultName = documentName;
        }
        WordEditorDetails emptyWord = new WordEditorDetails();
        // 使用雪花算法生成ID
        Long wordEditorDetailId = IdUtil.getSnowflakeNextId();
        emptyWord.setId(wordEditorDetailId);
        emptyWord.setDocId(null);
        emptyWord.setExtendedInfo("1");
        // Fixed default editor options and starting content. The grouped overload carries an
        // identical copy, so a change to one should be made to both or the two creation paths will
        // give different blank documents.
        emptyWord.setDetailOptions("{\"settingInfo\":{\"waterInfo\":{\"hideSelf\":false,\"selectType\":\"1\",\"waterType\":\"2\",\"waterStyle\":false,\"imageWater\":{\"checked\":false,\"zoom\":\"auto\",\"erosion\":true,\"fileId\":\"\",\"rotate\":\"horizontal\"},\"textWater\":{\"checked\":false,\"content\":\"\",\"rotate\":\"horizontal\",\"fontFamily\":\"SimSun\",\"fontSize\":\"12pt\",\"transparency\":50,\"color\":\"#8F8F8F\"}},\"shading\":\"#ffffff\",\"pagingSeal\":{\"imgSrc\":\"\"},\"threads\":[],\"showThreads\":true,\"textBoxBorderMap\":{}},\"imgStyleMap\":{\"changeState\":false},\"userAgent\":\"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.0.0 Safari/537.36\",\"firstOpenAfterImport\":false,\"docRules\":{\"style\":[],\"visible\":[]},\"listMarkOption\":{\"marginLeftArr\":[],\"customListMark\":[{\"name\":\"none\",\"example\":\"无列表\"}]}}");
        emptyWord.setDetailContent("{\"type\":\"doc\",\"attrs\":{\"sectPr\":\"section-default\",\"isBindData\":false,\"sectPrMap\":{\"section-default\":{\"pageOption\":{\"label\":\"A4\",\"width\":21,\"height\":29.7,\"direction\":\"vertical\",\"left\":3.18,\"right\":3.18,\"top\":2.54,\"bottom\":2.54,\"headerTop\":1.5,\"footerBottom\":1.75,\"isdefault\":true,\"gutterPlace\":\"left\",\"gutterWidth\":0},\"headerFooterState\":\"show\",\"pagesNum\":1,\"headerInfo\":{\"headerOption\":{\"first\":false,\"oddEven\":false},\"headerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"footerInfo\":{\"footerOption\":{\"first\":false,\"oddEven\":false},\"footerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"totalNumRange\":{\"header\":{},\"footer\":{}},\"headerOption\":{\"first\":false,\"oddEven\":false},\"footerOption\":{\"first\":false,\"oddEven\":false},\"sectionOrder\":1,\"pageBorder\":{\"range\":\"allDoc\",\"measure\":\"text\",\"top\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"bottom\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"left\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"},\"right\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"}},\"id\":\"section-default\",\"oldSectionId\":\"section-default\"}}},\"content\":[{\"type\":\"paragraph\",\"attrs\":{\"id\":\"id-35d185c7-18c5-468c-aefb-b21776849a70\",\"subPart\":\"first\",\"renderMarginTop\":0,\"renderMarginBottom\":0,\"y\":0,\"height\":0,\"renderInfo\":{\"rows\":[{\"startIndex\":0,\"height\":21}],\"textNum\":0,\"totalHeight\":21},\"pageBreakPos\":{\"pos\":[],\"textNum\":0},\"actualLineHeight\":1.31}}]}");
        wordEditorDetailsService.addWordEditorDetail(emptyWord);
        // 新增报告信息
        WordModelInfoDto wordModelInfoDto = new WordModelInfoDto();
        wordModelInfoDto.setModelName(defaultName);
        // Without a group argument every blank document goes into
        // WordConstant.WORD_EMPTY_MODEL_GROUP_ID_DEFAULT.
        wordModelInfoDto.setGroupId(WordConstant.WORD_EMPTY_MODEL_GROUP_ID_DEFAULT);
        wordModelInfoDto.setDetailsId(String.valueOf(wordEditorDetailId));
        ApiResponse<Long> modelApiResponse = wordModelInfoService.addModelInfo(wordModelInfoDto);
        // 新增文档类型
        int typeCode = TypeUtils.getTypeCodeByName(type);
        if (typeCode >= 0){
            WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(modelApiResponse.getData(), defaultName, typeCode, WordConstant.WORD_EMPTY_MODEL_GROUP_ID_DEFAULT);
            wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
            return modelApiResponse.getData();
        }else {
            throw new HussarException("无效的文档类型");
        }
    }

    /**
     * Copies a document: a new detail row with the source content and options, a new model row
     * with the source attributes, each direct child with its detail, type and binding, then a type
     * row and binding for the copy. Returns the new model id.
     */
    @Override
    public Long copyDocument(Long docId, String docName, String docGroupId) {
        WordEditorDetails copyWordDetail = new WordEditorDetails();
        // A null or empty docId is rejected before any lookup.
        if (HussarUtils.isEmpty(docId)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // 查询文档信息
        WordModelInfo originalWordModelInfo = wordModelInfoService.getBaseMapper().selectById(docId);
        // 查询文档详情
        WordEditorDetails originalWordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(Long.parseLong(originalWordModelInfo.getDetailsId())).getData();
        if (HussarUtils.isNotEmpty(originalWordEditorDetails)) {
            // The copy gets its own snowflake id, so the source detail row is never shared or
            // overwritten.
            long detailId = IdUtil.getSnowflakeNextId();
            copyWordDetail.setId(detailId);
            copyWordDetail.setDocId(null);
            copyWordDetail.setDetailContent(originalWordEditorDetails.getDetailContent());
            copyWordDetail.setDetailOptions(originalWordEditorDetails.getDetailOptions());
        }
        wordEditorDetailsService.addWordEditorDetail(copyWordDetail);
        // 新增信息
        WordModelInfoDto copyWordModelInfo = new WordModelInfoDto();

        // The target group comes from validateGroupId, given the requested docGroupId and the
        // source group id; the same resolved id is used for the model row and the type row below.
        Long newGroupId = wordTypeInfoService.validateGroupId(docGroupId, originalWordModelInfo.getGroupId());
        copyWordModelInfo.setModelName(originalWordModelInfo.getModelName());
        copyWordModelInfo.setGroupId(newGroupId);
        copyWordModelInfo.setModelCode(originalWordModelInfo.getModelCode());
        copyWordModelInfo.setModelVersion(originalWordModelInfo.getModelVersion());
        copyWordModelInfo.setModelStatus(originalWordModelInfo.getModelStatus());
        copyWordModelInfo.setEditStatus(originalWordModelInfo.getEditStatus());
        copyWordModelInfo.setValidTime(originalWordModelInfo.getValidTime());
        copyWordModelInfo.setDetailsId(String.valueOf(copyWordDetail.getId()));
        // A non-empty docName replaces the copied model name; otherwise the source name is kept.
        if (HussarUtils.isNotEmpty(docName)) {
            copyWordModelInfo.setModelName(docName);
        }
        ApiResponse<Long> longApiResponse = wordModelInfoService.addModelInfo(copyWordModelInfo);
        //查询子文档信息
        LambdaQueryWrapper<WordModelInfo> wordModelInfoLambdaQueryWrapper = new LambdaQueryWrapper<>();
        wordModelInfoLambdaQueryWrapper.eq(WordModelInfo::getParentModelId, docId);
        List<WordModelInfo> childWordModelInfoList = wordModelInfoService.getBaseMapper().selectList(wordModelInfoLambdaQueryWrapper);

        if (HussarUtils.isNotEmpty(childWordModelInfoList)) {
            Long copyParentModelInfoId = longApiResponse.getData();
            //循环选择的子文档列表id进行复制
            for (WordModelInfo childWordModelInfo : childWordModelInfoList) {
                WordEditorDetails childEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(childWordModelInfo.getDetailsId())).getData();
                Long copyChildEditorDetailsId = null;
                if ( HussarUtils.isNotEmpty(childEditorDetails) ){
                     copyChildEditorDetailsId = wordEditorDetailsService.copyEditorDetails(childEditorDetails);
                }
                Long copyChildModelInfoId = wordModelInfoService.copyWordModelInfo(childWordModelInfo, copyChildEditorDetailsId, copyParentModelInfoId);
                // Child type rows are copied with the WORD_MODEL code and the source group id, not
                // the resolved newGroupId used for the parent.
                wordTypeInfoService.copyWordTypeInfo(childWordModelInfo.getId(), copyChildModelInfoId, DocumentType.WORD_MODEL.getTypeCode(), originalWordModelInfo.getGroupId(), copyParentModelInfoId);
                documentDataBindService.copyDataBind(childWordModelInfo.getId(), copyChildModelInfoId);
            }
        }
        //新增文档类型
        List<WordDocTypeInfo> docTypeInfoList = wordTypeInfoService.queryList(docId);
        String modelName = "无标题文档";
        if (HussarUtils.isNotEmpty(docName)) {
            modelName = docName;
        }
        int typeCode = DocumentType.WORD_MODEL.getTypeCode();
        if (HussarUtils.isNotEmpty(docTypeInfoList)) {
            if (HussarUtils.isEmpty(docName)) {
                modelName = docTypeInfoList.get(0).getReportName();
            }
            typeCode = docTypeInfoList.get(0).getReportType();
        }
        WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(longApiResponse.getData(), modelName, typeCode, newGroupId, originalWordModelInfo.getParentModelId());
        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
        //复制数据绑定信息
        ApiResponse<DocDataBindInfo> dataBindByIdAPI = documentDataBindService.getDataBindById(docId);
        if (dataBindByIdAPI.isSuccess() && HussarUtils.isNotEmpty(dataBindByIdAPI.getData())) {
            DocDataBindInfo dataBindInfo = dataBindByIdAPI.getData();
            //转换类型
            DocDataBindInfo copyInfo = new DocDataBindInfo();
            copyInfo.setDataBindId(longApiResponse.getData());
            copyInfo.setDocId(longApiResponse.getData());
            copyInfo.setDataBindDetails(dataBindInfo.getDataBindDetails());
            copyInfo.setWordDataSet(dataBindInfo.getWordDataSet());
            copyInfo.setInterFaceName(dataBindInfo.getInterFaceName());
            documentDataBindService.insertOrUpdate(copyInfo);
        }
        return longApiResponse.getData();
    }

    /**
     * Passes straight to the export service, which writes the file to the response.
     */
    @Override
    public void downloadDocument(HttpServletResponse response, Long docId) {
        wordDocExportService.exportDoc(response, docId);
    }

    /**
     * Looks up the PDF file linked to the document and streams it into the response; a document
     * with no linked PDF throws the parameter-null error.
     */
    @Override
    public void previewPDF(HttpServletResponse response, Long docId) {
        Long fileId = wordPdfRelationshipService.getFileIdByDocId(docId);
        if (fileId == null) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        documentInfoService.getFileStreamByFileId(response, fileId);
    }

    /**
     * Same lookup as the response variant but returns the stream wrapped in a success response;
     * the caller owns and must close the stream.
     */
    @Override
    public ApiResponse<InputStream> previewPDF(Long docId) {
        Long fileId = wordPdfRelationshipService.getFileIdByDocId(docId);
        if (fileId == null) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        return ApiResponse.success(documentInfoService.getFileStreamByFileId(fileId));
    }

    /**
     * Passes to WordPdfPreviewSupport, which uses the PDF relationship and file services to return
     * the bytes.
     */
    @Override
    public ApiResponse<byte[]> previewPDFBytes(Long docId) {
        return WordPdfPreviewSupport.previewPDFBytes(docId, wordPdfRelationshipService, fileService);
    }

    @Override
    public ApiResponse<Long> importDocument(MultipartFile file, Long groupId, String docName) {
        return wordDocImportService.importDoc(file, groupId, docName);
    }

    @Override
    public void exportDocument(HttpServletResponse response, Long docId) {
        wordDocExportService.exportDocument(response, docId);
    }

    /**
     * Returns the data binding for the param's businessId, or null when the param or businessId is
     * empty, the lookup fails, or no binding exists.
     */
    @Override
    public DocDataBindInfo getBindConfig(GenerateReportParam generateReportParam) {
        if (!HussarUtils.isEmpty(generateReportParam) && !HussarUtils.isEmpty(generateReportParam.getBusinessId())) {
            Long businessId = generateReportParam.getBusinessId();
            ApiResponse<DocDataBindInfo> dataBindByIdAPI = documentDataBindService.getDataBindById(businessId);
            if (dataBindByIdAPI.isSuccess() && !HussarUtils.isEmpty(dataBindByIdAPI.getData())) {
                return dataBindByIdAPI.getData();
            }
            return null;
        }
        return null;
    }

    /**
     * Old entry point: name gets an "_report" suffix, the source group is kept and no binding is
     * copied.
     */
    @Override
    public Long generateReport(Long id, JSONObject report) {
        // 委托统一执行方法，使用旧版命名规则
        return doGenerateReport(id, report, null, null, true);
    }

    /**
     * New entry point: name and group may be given, and the source binding is copied to the
     * report.
     */
    @Override
    public Long generateReport(Long id, JSONObject report, String reportName, String docGroupId) {
        // 委托统一执行方法并使用新版命名规则
        return doGenerateReport(id, report, reportName, docGroupId, false);
    }

    /**
     * 统一的生成报告执行方法
     *
     * 说明：两个接口（兼容旧名称的 {@link #generateReport(Long, JSONObject)} 与新接口
     * {@link #generateReport(Long, JSONObject, String, String)}）共用该入口，
     * legacyNaming 用于控制不同的命名与绑定行为：
     * - true: 保持旧行为（名称后缀 _report，不进行数据绑定复制）
     * - false: 使用新行为（优先使用入参 reportName，否则沿用源文档名称；复制数据绑定信息）
     */
    private Long doGenerateReport(Long id, JSONObject report, String reportName, String docGroupId, boolean legacyNaming) {
        // Reads the source document through documentInfoService.queryOffice, whose data has the
        // queryOffice shape above; it is put through JSON so that extendResult's modelName and
        // groupId can be read by key.
        ApiResponse<Object> queryOfficeObj = documentInfoService.queryOffice(id.toString());
        if (queryOfficeObj.isSuccess() && !HussarUtils.isEmpty(queryOfficeObj.getData())) {
            JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
            JSONObject extendResult = officeDataJson.getJSONObject("extendResult");
            String modelName = (String) extendResult.get("modelName");
            Long groupId = HussarUtils.toLong(extendResult.get("groupId"));

            // 生成报告名称：
            // - 优先使用调用方传入的 reportName
            // - 旧版逻辑生成名称时拼接 _report 后缀
            // - 新接口未传入 reportName 时沿用源文档名称
            String finalReportName;
            // Example: source "Plan" with no reportName gives "Plan_report" on the legacy path and
            // "Plan" on the new path; reportName "Q1" gives "Q1" on both.
            if (HussarUtils.isNotEmpty(reportName)) {
                finalReportName = reportName;
            } else if (legacyNaming) {
                finalReportName = modelName + "_report";
            } else {
                finalReportName = modelName;
            }

            // 验证并获取目标分组ID
            // - 针对新接口可传入；旧接口不传入，保留源文档的 groupId
            groupId = wordTypeInfoService.validateGroupId(docGroupId, groupId);
            // content and options come from the report object as given; each is null when the key
            // is missing and is stored as null.
            String content = (String) report.get("content");
            String options = (String) report.get("options");
            Map<String, String> reportData = new HashMap<>();
            reportData.put("detailContent", content);
            reportData.put("detailOptions", options);
            // The report is always a new detail row; the source detail is never changed.
            ApiResponse<Long> detailIds = wordEditorDetailsService.addWordEditorDetail(null, null, reportData);
            Long detailId = detailIds.getData();
            // 新增信息
            WordModelInfoDto wordModelInfoDto = new WordModelInfoDto();
            wordModelInfoDto.setModelName(finalReportName);
            wordModelInfoDto.setGroupId(groupId);
            wordModelInfoDto.setDetailsId(String.valueOf(detailId));
            ApiResponse<Long> modelApiResponse = wordModelInfoService.addModelInfo(wordModelInfoDto);
            // Report type rows are always created with type code 1, whatever the source type was.
            WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(modelApiResponse.getData(), finalReportName,1, groupId);
            wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);

            // 复制数据绑定信息。
            // 旧接口不复制；新接口复制
            if (!legacyNaming) {
                // The binding is read by the source id and cloned under the new report id, with
                // dataBindId and docId both set to it.
                ApiResponse<DocDataBindInfo> dataBindByIdAPI = documentDataBindService.getDataBindById(id);
                if (dataBindByIdAPI.isSuccess() && HussarUtils.isNotEmpty(dataBindByIdAPI.getData())) {
                    DocDataBindInfo dataBindInfo = dataBindByIdAPI.getData();
                    // 转换类型
                    DocDataBindInfo copyInfo = new DocDataBindInfo();
                    copyInfo.setDataBindId(modelApiResponse.getData());
                    copyInfo.setDocId(modelApiResponse.getData());
                    copyInfo.setDataBindDetails(dataBindInfo.getDataBindDetails());
                    copyInfo.setWordDataSet(dataBindInfo.getWordDataSet());
                    copyInfo.setInterFaceName(dataBindInfo.getInterFaceName());
                    documentDataBindService.insertOrUpdate(copyInfo);
                }
            }

            // 两个入口均返回新生成的报告ID
            if (detailIds.isSuccess() && modelApiResponse.isSuccess() && modelApiResponse.getData() != null) {
                // The new id is returned only when both the detail insert and the model insert
                // report success; otherwise null, though rows already written stay.
                return modelApiResponse.getData();
            } else {
                return null;
            }
        } else {
            throw new HussarException("未找到对应文件");
        }
    }

    /**
     * Overwrites the source document's own detail row with the report's content and options
     * instead of creating a new document, and returns the same id.
     */
    @Override
    public Long generateReportIncrement(Long id, JSONObject report) {
        ApiResponse<Object> queryOfficeObj = documentInfoService.queryOffice(id.toString());
        if (queryOfficeObj.isSuccess() && !HussarUtils.isEmpty(queryOfficeObj.getData())) {
            JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
            String content = (String) report.get("content");
            String options = (String) report.get("options");
            // detailsId is read from the top level of the queryOffice data, where
            // WordEditorDetailsVo keeps it.
            Long detailsId = officeDataJson.getLong("detailsId");

            WordEditorDetails wordEditorDetails = new WordEditorDetails();
            wordEditorDetails.setId(detailsId);
            wordEditorDetails.setDetailOptions(options);
            wordEditorDetails.setDetailContent(content);
            // Both fields are replaced as given, so a report with no content or options key writes
            // null for that field.
            wordEditorDetailsService.update(wordEditorDetails);
            return id;
        } else {
            throw new HussarException("未找到对应文件");
        }
    }

    /**
     * Fills the document's template content with data, either by the JavaScript routine or by the
     * Java fallback, and returns the result JSON without saving it.
     */
    @Override
    public JSONObject executeJsGenerateReportJson(Long id,String data, boolean fullReplace) {
        ApiResponse<Object> queryOfficeObj = documentInfoService.queryOffice(id.toString());
        if (queryOfficeObj.isSuccess() && !HussarUtils.isEmpty(queryOfficeObj.getData())) {
            JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
            JSONObject wordEditorDetail = officeDataJson.getJSONObject("wordEditorDetail");
            String detailContent = (String) wordEditorDetail.get("detailContent");
            String detailOptions = (String) wordEditorDetail.get("detailOptions");
            JSONObject result = null;
            // When either the stored content or options is empty, nothing runs and null is
            // returned.
            if (HussarUtils.isNotEmpty(detailContent) && HussarUtils.isNotEmpty(detailOptions)) {
                // The JavaScript engine is used when enabled; DealReport.handleFirstReport is the
                // Java route with the same arguments, including fullReplace.
                if (JSExecutor.isJsEngineEnabled()) {
                    // JavaScript引擎可用，使用JS引擎处理
                    result = JSExecutor.executeDealReportJS(detailContent, detailOptions, data, fullReplace);
                } else {
                    // JavaScript引擎不可用，使用原生Java实现作为回退
                    result = DealReport.handleFirstReport(detailContent, detailOptions, data, fullReplace);
                }
            }
            return result;
        } else {
            throw new HussarException("未找到对应文件");
        }
    }

    /**
     * Builds a DocumentSplitVo tree from the document and all its undeleted descendants; each
     * node's detail row is fetched separately in initRes, one call per node.
     */
    @Override
    public DocumentSplitVo getDocumentById(Long docId) {
        WordModelInfo parentDocument = (WordModelInfo) wordModelInfoService.getById(docId);
        WordEditorDetails parentDocumentDetail = (WordEditorDetails) wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(parentDocument.getDetailsId())).getData();
        DocumentSplitVo documentSplitVo = DocumentSplitOfUtil.of(parentDocument, parentDocumentDetail);
        List<WordModelInfo> child = getChild(parentDocument.getId());
        initRes(documentSplitVo, child);
        return documentSplitVo;
    }

    /**
     * Recursively loads the children of parentId, skipping rows with delFlag "1", and stores each
     * child's own subtree in childModelInfo. A leaf ends with an empty list from list(); there is
     * no depth limit, so a parent link loop would not end.
     */
    private List<WordModelInfo> getChild(Long parentId) {
        LambdaQueryWrapper<WordModelInfo> qy = new LambdaQueryWrapper<>();
        qy.eq(WordModelInfo::getParentModelId, parentId);
        qy.ne(HussarDelflagEntity::getDelFlag, "1");
        List<WordModelInfo> list = wordModelInfoService.list(qy);
        if (HussarUtils.isNotEmpty(list)){
            for (WordModelInfo wordModelInfo : list) {
                Long id = wordModelInfo.getId();
                List<WordModelInfo> child = getChild(id);
                wordModelInfo.setChildModelInfo(child);
            }
        }

        return list;
    }

    /**
     * Converts each child model into a DocumentSplitVo with its detail and recurses for its own
     * children; childDocument is set only when the list is non-empty, so leaves keep whatever
     * DocumentSplitVo.of gave them.
     */
    private void initRes(DocumentSplitVo documentSplitVo, List<WordModelInfo> child) {
        if (HussarUtils.isNotEmpty(child)){
            List<DocumentSplitVo> documentSplitVos = new ArrayList<>();
            for (int i = 0; i < child.size(); i++) {
                WordModelInfo wordModelInfo = child.get(i);
                WordEditorDetails byId = (WordEditorDetails) wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(wordModelInfo.getDetailsId())).getData();
                DocumentSplitVo childDocumentSplitVo = DocumentSplitOfUtil.of(wordModelInfo, byId);
                documentSplitVos.add(childDocumentSplitVo);
                if (HussarUtils.isNotEmpty(wordModelInfo.getChildModelInfo())){
                    List<WordModelInfo> childModelInfo = wordModelInfo.getChildModelInfo();
                    initRes(childDocumentSplitVo, childModelInfo);
                }

            }
            documentSplitVo.setChildDocument(documentSplitVos);
        }

    }

    /**
     * 遍历树形结构，为编辑器详情填充名称、勾选标题及子级详情
     */
    public void traverseWordModelTree(List<WordModelInfo> nodeList,
                                           List<WordEditorDetails> allWordEditorDetailsList,
                                            List<WordEditorDetails> editorDetailsList )
    {
        for (int i = 0; i < editorDetailsList.size(); i++) {
            WordEditorDetails wordEditorDetails = editorDetailsList.get(i);
            String detailsId = String.valueOf(wordEditorDetails.getId());
            // Finds the model node whose detailsId equals this detail's id anywhere in the tree
            // and takes its children; name and checked titles come from the same node.
            List<WordModelInfo> childDitInfoList = getChildDitInfo(nodeList, detailsId);
            String modelName = this.getModelNameBydetailsId(nodeList, detailsId);
            wordEditorDetails.setModelName(modelName);
            String checkedTitleIds = this.getCheckedTitleIdsBydetailsId(nodeList, detailsId);
            wordEditorDetails.setCheckedTitleIds(checkedTitleIds);
            // For each child model the matching detail row is picked out of the batch by id; the
            // detail row has no parent link of its own, so the model tree is what gives the
            // nesting.
            for (int j = 0; j < childDitInfoList.size(); j++) {
                WordModelInfo childDitInfo = childDitInfoList.get(j);
                String childDtlId = childDitInfo.getDetailsId();
                List<WordEditorDetails> childDtls = allWordEditorDetailsList.stream().filter(dtl -> childDtlId.equals(String.valueOf(dtl.getId()))).collect(Collectors.toList());
               // Children are added to an existing childDetails list rather than replacing it, so
               // one detail collects all its children over the loop.
               if ( HussarUtils.isNotEmpty(wordEditorDetails.getChildDetails())){
                   List<WordEditorDetails> childDetails = wordEditorDetails.getChildDetails();
                   childDetails.addAll(childDtls);
                   wordEditorDetails.setChildDetails(childDetails);
               }else {
                   wordEditorDetails.setChildDetails(childDtls);
               }
                if (HussarUtils.isNotEmpty(childDtls)) {
                    // Recurses into the matched child details so each of them gets its own name,
                    // titles and children in turn.
                    traverseWordModelTree(nodeList, allWordEditorDetailsList, childDtls);
                }
            }
        }
    }

    /**
     * 递归遍历树形结构，收集所有节点的详情Id
     */
    public void traverseWordModelTreeForListId(List<WordModelInfo> nodeList, List<Long> list) {
        // Depth-first walk that appends each node's detailsId as a Long; nodes with an empty
        // detailsId are skipped, and a non-numeric one throws NumberFormatException.
        if (nodeList == null || nodeList.isEmpty()) {
            return;
        }
        for (WordModelInfo node : nodeList) {
            if ( HussarUtils.isNotEmpty(node.getDetailsId())){
                list.add(Long.valueOf(node.getDetailsId()));
            }
            // 如果子节点不为空，则递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                traverseWordModelTreeForListId(node.getChildModelInfo(), list);
            }
        }
    }


    /**
     * 遍历树形结构，寻找指定详情ID节点的子节点
     */
    public  List<WordModelInfo> getChildDitInfo(List<WordModelInfo> nodeList, String dtlId) {
        // Depth-first search returning the childModelInfo of the first node whose detailsId equals
        // dtlId; null when the tree is empty or nothing matches.
        if (nodeList == null || nodeList.isEmpty()) {
            return null;
        }
        for (WordModelInfo node : nodeList) {
            if (dtlId.equals(node.getDetailsId())) {
                return node.getChildModelInfo();
            }
            // 如果子节点不为空，则递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                List<WordModelInfo> childDitInfo = getChildDitInfo(node.getChildModelInfo(), dtlId);
                // A non-null result stops the search even when it is an empty list, so a matched
                // leaf ends the walk.
                if (childDitInfo != null) {
                    return childDitInfo; // 找到指定ID的节点，返回结果
                }
            }
        }
        return null;
    }

    /*
    <remark info>  Description:根据detailid取出modelname  </remark>
     */
    private String getModelNameBydetailsId(List<WordModelInfo> nodeList, String detailsId) {
        // Depth-first search returning the modelName of the first node whose detailsId matches; ""
        // when nothing matches.
        if (nodeList == null || nodeList.isEmpty()) {
            return "";
        }
        for (WordModelInfo node : nodeList) {
            if (detailsId.equals(node.getDetailsId())) {
                return node.getModelName();
            }
            // 如果子节点不为空，则递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                String modelNameBydetailsId = getModelNameBydetailsId(node.getChildModelInfo(), detailsId);
                // A match whose name is empty looks the same as no match, so the search goes on to
                // later siblings; for example, an unnamed match in the first subtree gives way to
                // a named node with the same detailsId further on.
                if (HussarUtils.isNotEmpty(modelNameBydetailsId)) {
                    return modelNameBydetailsId; // 找到指定ID的节点，返回结果
                }
            }
        }
        return "";
    }

    /*
    <remark info>  Description:根据detailid取出checkedTitleIds  </remark>
     */
    private String getCheckedTitleIdsBydetailsId(List<WordModelInfo> nodeList, String detailsId) {
        // Same search as getModelNameBydetailsId but for checkedTitleIds; an empty or null value
        // from a match counts as not found and the walk continues.
        if (nodeList == null || nodeList.isEmpty()) {
            return "";
        }
        for (WordModelInfo node : nodeList) {
            if (detailsId.equals(node.getDetailsId())) {
                return node.getCheckedTitleIds();
            }
            // 如果子节点不为空，则递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                String checkedTitleIds = getCheckedTitleIdsBydetailsId(node.getChildModelInfo(), detailsId);
                if (HussarUtils.isNotEmpty(checkedTitleIds)) {
                    return checkedTitleIds; // 找到指定ID的节点，返回结果
                }
            }
        }
        return "";
    }


    /**
     * Grouped variant of addBlankDocument. A null or blank groupId falls back to the default-group
     * version; otherwise the group string must parse as a Long or NumberFormatException is thrown
     * before anything is written.
     */
    @Override
    public Long addBlankDocument(String documentName, String type, String groupId) {
        if (groupId == null || groupId.trim().isEmpty()) {
            return this.addBlankDocument(documentName, type);
        }
        String defaultName = "无标题文档";
        Long groupIdLong = Long.parseLong(groupId);
        if (HussarUtils.isNotEmpty(documentName)) {
            defaultName = documentName;
        }
        WordEditorDetails emptyWord = new WordEditorDetails();
        // 使用雪花算法生成ID
        Long wordEditorDetailId = IdUtil.getSnowflakeNextId();
        emptyWord.setId(wordEditorDetailId);
        emptyWord.setDocId(null);
        emptyWord.setExtendedInfo("1");
        // Same fixed options and content as the ungrouped overload; keep the two copies identical.
        emptyWord.setDetailOptions("{\"settingInfo\":{\"waterInfo\":{\"hideSelf\":false,\"selectType\":\"1\",\"waterType\":\"2\",\"waterStyle\":false,\"imageWater\":{\"checked\":false,\"zoom\":\"auto\",\"erosion\":true,\"fileId\":\"\",\"rotate\":\"horizontal\"},\"textWater\":{\"checked\":false,\"content\":\"\",\"rotate\":\"horizontal\",\"fontFamily\":\"SimSun\",\"fontSize\":\"12pt\",\"transparency\":50,\"color\":\"#8F8F8F\"}},\"shading\":\"#ffffff\",\"pagingSeal\":{\"imgSrc\":\"\"},\"threads\":[],\"showThreads\":true,\"textBoxBorderMap\":{}},\"imgStyleMap\":{\"changeState\":false},\"userAgent\":\"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.0.0 Safari/537.36\",\"firstOpenAfterImport\":false,\"docRules\":{\"style\":[],\"visible\":[]},\"listMarkOption\":{\"marginLeftArr\":[],\"customListMark\":[{\"name\":\"none\",\"example\":\"无列表\"}]}}");
        emptyWord.setDetailContent("{\"type\":\"doc\",\"attrs\":{\"sectPr\":\"section-default\",\"isBindData\":false,\"sectPrMap\":{\"section-default\":{\"pageOption\":{\"label\":\"A4\",\"width\":21,\"height\":29.7,\"direction\":\"vertical\",\"left\":3.18,\"right\":3.18,\"top\":2.54,\"bottom\":2.54,\"headerTop\":1.5,\"footerBottom\":1.75,\"isdefault\":true,\"gutterPlace\":\"left\",\"gutterWidth\":0},\"headerFooterState\":\"show\",\"pagesNum\":1,\"headerInfo\":{\"headerOption\":{\"first\":false,\"oddEven\":false},\"headerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"footerInfo\":{\"footerOption\":{\"first\":false,\"oddEven\":false},\"footerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"totalNumRange\":{\"header\":{},\"footer\":{}},\"headerOption\":{\"first\":false,\"oddEven\":false},\"footerOption\":{\"first\":false,\"oddEven\":false},\"sectionOrder\":1,\"pageBorder\":{\"range\":\"allDoc\",\"measure\":\"text\",\"top\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"bottom\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"left\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"},\"right\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"}},\"id\":\"section-default\",\"oldSectionId\":\"section-default\"}}},\"content\":[{\"type\":\"paragraph\",\"attrs\":{\"id\":\"id-35d185c7-18c5-468c-aefb-b21776849a70\",\"subPart\":\"first\",\"renderMarginTop\":0,\"renderMarginBottom\":0,\"y\":0,\"height\":0,\"renderInfo\":{\"rows\":[{\"startIndex\":0,\"height\":21}],\"textNum\":0,\"totalHeight\":21},\"pageBreakPos\":{\"pos\":[],\"textNum\":0},\"actualLineHeight\":1.31}}]}");
        wordEditorDetailsService.addWordEditorDetail(emptyWord);
        // 新增报告信息
        WordModelInfoDto wordModelInfoDto = new WordModelInfoDto();
        wordModelInfoDto.setModelName(defaultName);
        wordModelInfoDto.setGroupId(Long.parseLong(groupId));
        wordModelInfoDto.setDetailsId(String.valueOf(wordEditorDetailId));
        ApiResponse<Long> modelApiResponse = wordModelInfoService.addModelInfo(wordModelInfoDto);
        // 新增文档类型
        int typeCode = TypeUtils.getTypeCodeByName(type);
        if (typeCode >= 0){
            // This path uses the four-argument addOrUpdateWordDocTypeInfo overload instead of
            // building the row with TypeUtils.createWordDocTypeInfo; like the other path, the type
            // check comes after the detail and model rows are written.
            wordTypeInfoService.addOrUpdateWordDocTypeInfo(modelApiResponse.getData(), defaultName,typeCode,groupIdLong);
            return modelApiResponse.getData();
        }else {
            throw new HussarException("无效的文档类型");
        }
    }

    @Override
    @HussarTransactional
    public boolean deleteDocument(Long docId) {
        if (docId == null) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        wordTypeInfoService.deleteByReportId(docId);
        ApiResponse<Boolean> result = wordModelInfoService.delete(Collections.singletonList(docId));
        return result.isSuccess();
    }

    /**
     * Same export as exportDocument: both write the exported file to the response.
     */
    @Override
    public void downDocument(HttpServletResponse response, Long docId) {
        wordDocExportService.exportDocument(response, docId);
    }

    /**
     * Saves a document from a map shaped like the queryOffice data: the wordEditorDetail object
     * becomes the detail row and extendResult's modelName and groupId plus the top-level detailsId
     * become the model row with the given docId. docId and groupId must parse as Long.
     */
    @Override
    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap, String docId) {
        JSONObject extendResultObj = sysDocumentMap.get("extendResult");
        String groupId = extendResultObj.getString("groupId");
        String reportName = extendResultObj.getString("modelName");
        //取出编辑器详情信息
        JSONObject wordEditorDetailObj = sysDocumentMap.get("wordEditorDetail");
        //取出详情id
        String detailsId = String.valueOf(sysDocumentMap.get("detailsId"));
        //转换编辑器详情信息
        WordEditorDetails wordEditorDetails = JSON.parseObject(JSON.toJSONString(wordEditorDetailObj), WordEditorDetails.class);
        // The JSON object is put through a string and bound to WordEditorDetails, so only fields
        // with matching names are kept.
        wordEditorDetailsService.insertOrUpdate(wordEditorDetails);
        //转换报告
        WordModelInfo wordModelInfo = new WordModelInfo();
        //报告id
        wordModelInfo.setId(Long.parseLong(docId));
        wordModelInfo.setModelName(reportName);
        wordModelInfo.setGroupId(Long.parseLong(groupId));
        wordModelInfo.setDetailsId(detailsId);
        wordModelInfoService.saveOrUpdate(wordModelInfo);
    }

    /**
     * Writes the document's export folder: document info, parent group chain, structure manifest,
     * attachment files with their list, type rows, binding, and the data sets and data flows it
     * uses. The names match what importDocumentData reads, and type and binding files are written
     * even when the document info lookup fails.
     */
    @Override
    public void createDocumentRelationFile(String documentPath, Long docId) {
        //文档相关信息
        ApiResponse<Object> documentInfoResponse = documentInfoService.queryOffice(String.valueOf(docId));
        //数据集绑定相关信息
        ApiResponse<DocDataBindInfo> bindInfoResponse = null;
        //文档类型信息
        List<WordDocTypeInfo> wordDocTypeInfoList;
        //文档分组
        List<WordModelGroupInfo> groupInfoList;
        if (documentInfoResponse.isSuccess() && HussarUtils.isNotEmpty(documentInfoResponse.getData())) {
            // documentInfo.json holds the whole queryOffice data; importDocumentData reads it back
            // as a map keyed by extendResult, wordEditorDetail and detailsId.
            FileUtil.writeJsonToFile(JSON.toJSONString(documentInfoResponse.getData()), documentPath, "documentInfo.json");
            JSONObject object = JSON.parseObject(JSON.toJSONString(documentInfoResponse.getData()));
            JSONObject wordEditorDetailJSONObj = object.getJSONObject("wordEditorDetail");
            JSONObject extendResultJSONObj = object.getJSONObject("extendResult");
            String groupId = extendResultJSONObj.getString("groupId");
            // The group file holds the group and its ancestors as given by
            // getAllParentGroupInfoList, so the import without a target group can restore the same
            // hierarchy.
            groupInfoList = wordModelGroupInfoService.getAllParentGroupInfoList(HussarUtils.toLong(groupId));
            if (HussarUtils.isNotEmpty(groupInfoList) && HussarUtils.isNotEmpty(groupInfoList)) {
                FileUtil.writeJsonToFile(JSON.toJSONString(groupInfoList), documentPath, "documentGroup.json");
            }

            extendResultJSONObj.getString("modelName");
            String detailContent = wordEditorDetailJSONObj.getString("detailContent");
            // 写入文档结构版本清单（旧版 section 或新版 flow）
            writeDocumentStructureManifest(documentPath, detailContent);
            boolean isImageAndFileOutput = true;
            if (isImageAndFileOutput) {
                // 遍历附件，获取文件
                String attachmentDir = FileUtil.posixPath(documentPath, "附件");
                // Attachments are the ones getAttachmentList finds in the content; each is
                // downloaded by its originalFileId into the 附件 folder under its fileName.
                List<DocumentAttachmentModel> attachments = DocumentExportUtil.getAttachmentList(detailContent);
                if (HussarUtils.isNotEmpty(attachments)) {
                    for (DocumentAttachmentModel attachment : attachments) {
                        try {
                            // A file name that resolves outside the attachment folder, or to the
                            // folder itself, is logged and skipped. For example, "../x.txt"
                            // resolves to a sibling of 附件 and is left out.
                            if (!isInsideFolder(attachmentDir, FileUtil.posixPath(attachmentDir, attachment.getFileName()))) {
                                logger.error(attachment.getFileName() + "附件文件名无效");
                                continue;
                            }
                            // 文件id为空或非数字时会抛出异常
                            ApiResponse<byte[]> fileResponse = fileService.backgroundDownload(Long.parseLong(attachment.getOriginalFileId()));
                            // fileResponse可能是null
                            AttachmentInfoDto modelById = fileService.getModelById(Long.parseLong(attachment.getOriginalFileId()));
                            // modelById可能是null
                            attachment.setAttachmentType(modelById.getAttachmentType());
                            // Any failure for one attachment, such as a non-numeric id or a failed
                            // download, is caught and logged, and the loop goes on with the next.
                            FileUtil.writeFileToFileFolder(fileResponse.getData(), attachmentDir, attachment.getFileName());
                        } catch (Exception e) {
                            logger.error(attachment.getFileName() + "附件文件未找到:" + e);
                        }
                    }
                    // attachment.json is written after the loop, so it lists every attachment
                    // found, including skipped ones, with attachmentType filled only where the
                    // file-service lookup succeeded.
                    FileUtil.writeJsonToFile(JSON.toJSONString(attachments), attachmentDir, "attachment.json");
                }
            }
        }
        // wordTypeInfo.json is written only when the document has type rows.
        wordDocTypeInfoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isNotEmpty(wordDocTypeInfoList)){
            FileUtil.writeJsonToFile(JSON.toJSONString(wordDocTypeInfoList), documentPath, "wordTypeInfo.json");
        }
        // dataSetBindInfo.json holds the binding as stored; its wordDataSet string is then parsed
        // for data set ids and data flow ids.
        bindInfoResponse = documentDataBindService.getDataBindById(docId);
        if (bindInfoResponse.isSuccess() && HussarUtils.isNotEmpty(bindInfoResponse.getData())) {
            FileUtil.writeJsonToFile(JSON.toJSONString(bindInfoResponse.getData()), documentPath, "dataSetBindInfo.json");
            String wordDataSet = bindInfoResponse.getData().getWordDataSet();
            List<Long> dataSetIdList = DocumentExportUtil.parseWordDataSetJsonToIdList(wordDataSet);
            // 解析 数据流 ID
            List<Long> dataFlowIdList = DocumentExportUtil.parseWordDataSetJsonToDataFlowIdList(wordDataSet);
            // Data sets are exported through the connector first and their JSON merged at the top
            // level; data flows go under the single key dataFlowDataSetList, which the import
            // removes before the data set import.
            if (HussarUtils.isNotEmpty(dataSetIdList) || HussarUtils.isNotEmpty(dataFlowIdList)) {
                IDocumentConnectorService documentConnectorService = DocumentConnectorFactory.getInstance();
                JSONObject exportDataSetObj = new JSONObject();
                if (HussarUtils.isNotEmpty(dataSetIdList)) {
                    String dataSetJson = documentConnectorService.connectorDSProcessDataSetExport(dataSetIdList);
                    if (HussarUtils.isNotEmpty(dataSetJson)) {
                        exportDataSetObj.putAll(JSON.parseObject(dataSetJson));
                    }
                }
                if (HussarUtils.isNotEmpty(dataFlowIdList)) {
                    String dataFlowJson = documentConnectorService.connectorDataFlowExport(dataFlowIdList);
                    // 数据流数据集单独放在 dataFlowDataSetList 下
                    if (HussarUtils.isNotEmpty(dataFlowJson)) {
                        exportDataSetObj.put("dataFlowDataSetList", JSON.parse(dataFlowJson));
                    }
                }
                // dataSet.json is written only when at least one of the two exports returned
                // content.
                if (!exportDataSetObj.isEmpty()) {
                    FileUtil.writeJsonToFile(exportDataSetObj.toJSONString(), documentPath, "dataSet.json");
                }
            }
        }

    }

    /**
     * Imports one unzipped document folder and returns the new or restored document id, or null
     * when it stops early. Each failure adds a DocumentErrorDto under a random UUID key to the
     * importStatusVo kept in the import_progress cache under importCacheKey, so several documents
     * in one job add to the same map. A caught exception after docId is set returns that id along
     * with a recorded error.
     */
    @Override
    public Long importDocumentData(String unZipPath, String importCacheKey, DocImportCtx docImportCtx) {
        // 读取缓存
        ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = HussarCacheUtil.get("import_progress", importCacheKey);
        // docId and modelName live outside the try so the catch block can put them on its error
        // entry; modelName stays "" when the failure comes before documentInfo.json is read.
        Long docId = null;
        String modelName = "";
        // 导入相关
        try {
            // json路径
            String reportPath = FileUtil.posixPath(unZipPath, "documentInfo.json");
            String reportGroupPath = FileUtil.posixPath(unZipPath, "documentGroup.json");
            String dataSetBindInfoPath = FileUtil.posixPath(unZipPath, "dataSetBindInfo.json");
            String dataSetPath = FileUtil.posixPath(unZipPath, "dataSet.json");
            String typeInfoPath = FileUtil.posixPath(unZipPath, "wordTypeInfo.json");
            String documentStructurePath = FileUtil.posixPath(unZipPath, DOCUMENT_STRUCTURE_FILE_NAME);
            // 附件路径
            String attachmentFolderPath = FileUtil.posixPath(unZipPath, "附件");
            String attachmentListPath = FileUtil.posixPath(attachmentFolderPath, "attachment.json");

            // 报告主信息
            Map<String, JSONObject> sysDocumentMap = FileUtil.readFileToObject(reportPath, Map.class);
            // A missing or empty documentInfo.json is recorded as REPORT_NOT_EXIT and the import
            // ends with null before anything is written.
            if (HussarUtils.isEmpty(sysDocumentMap)) {
                Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                DocumentErrorDto error = new DocumentErrorDto();
                // 设置名称
                error.setName(modelName);
                // 设置报告未找到错误
                Map<String, Object> reportError = new HashMap<>();
                reportError.put("reportError", DocumentErrorCodeEnum.REPORT_NOT_EXIT.getCode());
                error.setError(reportError);
                // 将错误信息放入Map中，并设置到importStatusVo
                errors.put(UUID.randomUUID().toString(), error);
                importStatusVo.setData(errors);
                // 放入缓存
                HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                return null;
            } else {
                // The name is read first so every later error entry and progress message can carry
                // it.
                modelName = sysDocumentMap.get("extendResult").getString("modelName");
                // The manifest check only logs a mismatch; it never stops the import.
                validateImportedContentStructure(documentStructurePath,
                        sysDocumentMap.get("wordEditorDetail").getString("detailContent"));
                // 文档类型
                List<WordDocTypeInfo> wordDocTypeInfoList = FileUtil.readFileToArray(typeInfoPath, WordDocTypeInfo.class);
                List<WordModelGroupInfo> wordModelGroupInfoList = FileUtil.readFileToArray(reportGroupPath,WordModelGroupInfo.class) ;
                // 数据绑定信息
                DocDataBindInfo dataBindInfo = FileUtil.readFileToObject(dataSetBindInfoPath, DocDataBindInfo.class);

                // 数据集
                JSONObject dataSet = FileUtil.readFileToObject(dataSetPath, JSONObject.class);

                importStatusVo.setMsg("正在导入" + modelName + "数据集");
                // Data sets are imported before the document so that the binding written later
                // refers to data sets that already exist.
                if (HussarUtils.isNotEmpty(dataSet)) {
                    IDocumentConnectorService documentConnectorService = DocumentConnectorFactory.getInstance();
                    // The data-flow part is taken out of the JSON before the data set import,
                    // matching the export's layout, and imported on its own afterwards only if the
                    // data set import gave no errors.
                    Object dataFlowDataSet = dataSet.remove("dataFlowDataSetList");
                    // Any non-empty result from the connector counts as errors; it is stored under
                    // dataSetError and the import stops with null before the document is written.
                    Object errorResultDtos = documentConnectorService.connectorDSImportDataSet(JSON.toJSONString(dataSet));
                    if (HussarUtils.isNotEmpty(errorResultDtos)) {
                        Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                        DocumentErrorDto error = new DocumentErrorDto();
                        error.setName(modelName);
                        if (HussarUtils.isNotEmpty(dataBindInfo)) {
                            error.setId(dataBindInfo.getDocId());
                        }

                        Map<String, Object> reportError = new HashMap<>();
                        reportError.put("dataSetError", errorResultDtos);
                        error.setError(reportError);
                        errors.put(UUID.randomUUID().toString(), error);
                        importStatusVo.setData(errors);
                        // 放入缓存
                        HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                        // Stopping here leaves the target unchanged, as no document rows have been
                        // written yet.
                        return null;
                    }
                    // Data flow errors are recorded the same way, under dataSetError, and also
                    // stop the import before the document is written.
                    if (HussarUtils.isNotEmpty(dataFlowDataSet)) {
                        Object dataFlowErrorResult = documentConnectorService.connectorDataFlowImport(JSON.toJSONString(dataFlowDataSet));
                        if (HussarUtils.isNotEmpty(dataFlowErrorResult)) {
                            Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                            DocumentErrorDto error = new DocumentErrorDto();
                            error.setName(modelName);
                            if (HussarUtils.isNotEmpty(dataBindInfo)) {
                                error.setId(dataBindInfo.getDocId());
                            }
                            Map<String, Object> reportError = new HashMap<>();
                            reportError.put("dataSetError", dataFlowErrorResult);
                            error.setError(reportError);
                            errors.put(UUID.randomUUID().toString(), error);
                            importStatusVo.setData(errors);
                            // 放入缓存
                            HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                            return null;
                        }
                    }
                }
                importStatusVo.setMsg("正在导入" + modelName + "附件");
                // 附件导入
                importDocumentAttachment(attachmentListPath, attachmentFolderPath, sysDocumentMap);
                // Runs after the file ids are rewritten and before either save branch, so the
                // stored detail content is the converted form in both.
                normalizeImportedDetailContent(sysDocumentMap);

                // With a target group the document is saved as a new copy with fresh ids in that
                // group; without one the exported rows are restored with their original ids and
                // groups.
                if (HussarUtils.isNotEmpty(docImportCtx.getGroupId())) {
                    // 文档详情保存
                    JSONObject wordEditorDetailObj = sysDocumentMap.get("wordEditorDetail");
                    //转换编辑器详情信息
                    WordEditorDetails wordEditorDetails = JSON.parseObject(JSON.toJSONString(wordEditorDetailObj), WordEditorDetails.class);
                    // The exported detail id is cleared so the record is not matched to the
                    // exported one; the id returned by insertOrUpdate is used as detailsId.
                    wordEditorDetails.setId(null);
                    ApiResponse<Long> editorResponse = wordEditorDetailsService.insertOrUpdate(wordEditorDetails);

                    // 取出文档基本信息
                    JSONObject extendResultObj = sysDocumentMap.get("extendResult");
                    String reportName = extendResultObj.getString("modelName");
                    //取出详情id
                    Long detailsId = editorResponse.getData();
                    Long groupId = Long.parseLong(docImportCtx.getGroupId());

                    // A fresh model id; the binding and type rows below are re-keyed to it and to
                    // the target group.
                    docId = IdUtil.getSnowflakeNextId();
                    //转换报告
                    WordModelInfo wordModelInfo = new WordModelInfo();
                    wordModelInfo.setId(docId);
                    wordModelInfo.setModelName(reportName);
                    wordModelInfo.setGroupId(groupId);
                    wordModelInfo.setDetailsId(String.valueOf(detailsId));
                    wordModelInfoService.saveOrUpdate(wordModelInfo);

                    if (HussarUtils.isNotEmpty(dataBindInfo)) {
                        dataBindInfo.setDocId(docId);
                        dataBindInfo.setDataBindId(docId);
                        documentDataBindService.insertOrUpdate(dataBindInfo);
                    }
                    if (HussarUtils.isNotEmpty(wordDocTypeInfoList)) {
                        for (WordDocTypeInfo wordDocTypeInfo : wordDocTypeInfoList) {
                            // Each type row loses its old id and is re-pointed at the new document
                            // and group. parentReportId is taken from the new model row, which
                            // never had a parent set here.
                            wordDocTypeInfo.setId(null);
                            wordDocTypeInfo.setReportId(docId);
                            wordDocTypeInfo.setGroupId(groupId);
                            wordDocTypeInfo.setParentReportId(wordModelInfo.getParentModelId());
                            wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
                        }
                    }
                }else {

                    // Type rows are restored as exported; docId becomes the reportId of the last
                    // row, used only when extendResult has no docId.
                    if (HussarUtils.isNotEmpty(wordDocTypeInfoList)) {
                        for (WordDocTypeInfo wordDocTypeInfo : wordDocTypeInfoList) {
                            wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
                            docId = wordDocTypeInfo.getReportId();
                        }
                    }
                    if (HussarUtils.isNotEmpty(wordModelGroupInfoList)){
                        // The exported group chain is written back so the document's original
                        // group exists in the target.
                        wordModelGroupInfoService.batchInsertOrUpdate(wordModelGroupInfoList);
                    }

                    if (HussarUtils.isNotEmpty(dataBindInfo)) {
                        documentDataBindService.insertOrUpdate(dataBindInfo);
                    }

                    JSONObject extendResultObj = sysDocumentMap.get("extendResult");
                    if (HussarUtils.isNotEmpty(extendResultObj)) {
                        // The exported document id wins over the one taken from type rows; a
                        // non-numeric value throws and is caught below.
                        docId = HussarUtils.isNotEmpty(extendResultObj.getString("docId")) ? Long.parseLong(extendResultObj.getString("docId")) : docId;
                    }
                    // documentInfoService.insertOrUpdateDocument saves the whole map with the
                    // exported ids; in this class insertOrUpdateDocument takes a separate docId.
                    documentInfoService.insertOrUpdateDocument(sysDocumentMap);
                }


            }
        } catch (Exception e) {
            // 获取当前已存在的错误信息
            Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
            // 创建新的错误信息对象
            DocumentErrorDto error = new DocumentErrorDto();
            // 设置名称
            error.setName(modelName);
            // 如果有报告id，设置报告id
            if (HussarUtils.isNotEmpty(docId)) {
                // The id is put on the error entry only when it was set before the failure.
                error.setId(docId);
            }
            // 设置文档未导入错误
            Map<String, Object> reportError = new HashMap<>();
            reportError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_IMPORT.getCode());
            error.setError(reportError);
            // 将错误信息放入Map中，并设置到importStatusVo
            errors.put(UUID.randomUUID().toString(), error);
            importStatusVo.setData(errors);
            // 放入缓存
            HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
        }
        // Null on every early exit; on the catch path it is whatever docId held when the exception
        // was thrown.
        return docId;
    }

    /**
     * Replaces wordEditorDetail.detailContent in the map with LegacySectionToPageDocConverter's
     * output; a missing detail object or empty content leaves the map unchanged.
     */
    private void normalizeImportedDetailContent(Map<String, JSONObject> sysDocumentMap) {
        JSONObject wordEditorDetail = sysDocumentMap.get("wordEditorDetail");
        if (wordEditorDetail == null) {
            return;
        }
        String detailContent = wordEditorDetail.getString("detailContent");
        if (HussarUtils.isEmpty(detailContent)) {
            return;
        }
        wordEditorDetail.put("detailContent",
                LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(detailContent, false));
    }

    /**
     * Writes document-structure.json with one entry: contentStructureVersion set to the legacy or
     * flow label, chosen by the converter's legacy test on the content.
     */
    private void writeDocumentStructureManifest(String documentPath, String detailContent) {
        JSONObject manifest = new JSONObject();
        manifest.put(CONTENT_STRUCTURE_VERSION,
                LegacySectionToPageDocConverter.isLegacySectionDocument(detailContent)
                        ? LEGACY_SECTION_STRUCTURE_VERSION : FLOW_SECTION_STRUCTURE_VERSION);
        FileUtil.writeJsonToFile(manifest.toJSONString(), documentPath, DOCUMENT_STRUCTURE_FILE_NAME);
    }

    /**
     * Compares the manifest's declared version with the label the legacy test gives for the
     * incoming content; a missing manifest, a missing version or a mismatch never stops the
     * import, and a mismatch is logged as a warning.
     */
    private void validateImportedContentStructure(String manifestPath, String detailContent) throws IOException {
        JSONObject manifest = FileUtil.readFileToObject(manifestPath, JSONObject.class);
        if (HussarUtils.isEmpty(manifest)) {
            return;
        }
        String declaredVersion = manifest.getString(CONTENT_STRUCTURE_VERSION);
        String actualVersion = LegacySectionToPageDocConverter.isLegacySectionDocument(detailContent)
                ? LEGACY_SECTION_STRUCTURE_VERSION : FLOW_SECTION_STRUCTURE_VERSION;
        // An empty declared version is not checked, so manifests without the key pass silently.
        if (HussarUtils.isNotEmpty(declaredVersion) && !declaredVersion.equals(actualVersion)) {
            logger.warn("Document structure manifest does not match content, declaredVersion={}, actualVersion={}",
                    declaredVersion, actualVersion);
        }
    }

    /**
     * @param attachmentListPath   导入文件路径
     * @param attachmentFolderPath 导入文件夹路径
     * @param sysDocumentMap       文档信息
     * @MethodName importDocumentAttachment
     * @Description 导入文档附件信息
     **/
    private Map<String, Object> importDocumentAttachment(String attachmentListPath, String attachmentFolderPath, Map<String, JSONObject> sysDocumentMap) {
        Map<String, Object> reportError = new HashMap<>();
        try {
            List<DocumentAttachmentModel> attachmentList = FileUtil.readFileToArray(attachmentListPath, DocumentAttachmentModel.class);
            if (HussarUtils.isNotEmpty(attachmentList)) {
                for (DocumentAttachmentModel model : attachmentList) {
                    // attachment.json itself and entries without a file name are skipped, as are
                    // names that resolve outside the attachment folder.
                    if (!"attachment.json".equals(model.getFileName()) && !HussarUtils.isEmpty(model.getFileName())) {
                        String filePath = FileUtil.posixPath(attachmentFolderPath, model.getFileName());
                        if (!isInsideFolder(attachmentFolderPath, filePath)) {
                            continue;
                        }
                        File file = new File(filePath);
                        // When HussarUtils.isEmpty and isNotEmpty are exact opposites for a File,
                        // this test comes down to file.exists(), so only files present in the
                        // folder are uploaded.
                        if (!HussarUtils.isEmpty(file) && (!HussarUtils.isNotEmpty(file) || file.exists())) {
                            MultipartFile multipartFile = FileUtil.convertFileToMultipartFile(file, model.getAttachmentType());
                            // Each upload gets a new file id; entries whose upload fails keep no
                            // newFileId and are passed to changeDocumentAttachmentFileId as they
                            // are.
                            ApiResponse<AttachmentInfoDto> uploadResponse = fileService.upload(multipartFile);
                            if (uploadResponse.isSuccess() && HussarUtils.isNotEmpty(uploadResponse.getData())) {
                                AttachmentInfoDto data = uploadResponse.getData();
                                model.setNewFileId(data.getFileId());
                            }
                        }
                    }
                }
                // The id rewrite runs once after all uploads, using the whole list.
                DocumentExportUtil.changeDocumentAttachmentFileId(sysDocumentMap, attachmentList);
            }
        } catch (FileNotFoundException e) {
            // A missing attachment list is reported as FILE_NOT_IMPORT and a read failure as
            // FILE_IO in the returned map; the document import goes on in both cases.
            reportError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_IMPORT.getCode());
        } catch (IOException e) {
            reportError.put("documentError", DocumentErrorCodeEnum.FILE_IO.getCode());
        }
        return reportError;
    }

    /**
     * Decides whether filePath lies strictly inside folderPath after both are made canonical,
     * which resolves ".." parts and, where the file system allows, symbolic links. Path.startsWith
     * compares whole name parts, so "/a/附件2/x" is not inside "/a/附件".
     */
    private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
        File base = new File(folderPath).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        // The folder itself is excluded, so an empty or "." name does not count as a file inside
        // it.
        return !target.equals(base) && target.toPath().startsWith(base.toPath());
    }

    /**
     * Runs DealImageSizeUtil over the document's content JSON and saves the content back only when
     * at least one image node id was collected; always returns the given docId.
     */
    @Override
    public Long dealImageSize(Long docId) {
        WordModelInfo wordModelInfo = wordModelInfoService.getBaseMapper().selectById(docId);
        ApiResponse<WordEditorDetails> wordEditorDetailsApiResponse = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(wordModelInfo.getDetailsId()));
        WordEditorDetails wordEditorDetails = wordEditorDetailsApiResponse.getData();
        String wordEditorDetail = wordEditorDetails.getDetailContent();
        JSONObject detailContent = JSONObject.parseObject(wordEditorDetail);
        List<String> nodeIdList = new ArrayList<>();
        // recursionImageNode changes detailContent in place and adds an id to nodeIdList for each
        // image node it handles, so an empty list means there is nothing to save.
        DealImageSizeUtil.recursionImageNode(detailContent, nodeIdList);
        if (!nodeIdList.isEmpty()){
            wordEditorDetails.setDetailContent(detailContent.toString());
            wordEditorDetailsService.update(wordEditorDetails);
        }
        return docId ;
    }
    
    /**
    * @Description: 生成Word报告
    *
    * @param generateReportParam 生成报告参数
    * @return 生成结果
    */
    @Override
    public ApiResponse<Object> generateReport(GenerateReportParam generateReportParam) {
        return wordCoreService.generateWordReport(generateReportParam);
    }
    
    /**
    * @Description: 增量生成Word报告
    *
    * @param generateReportParam 生成报告参数
    * @return 生成结果
    */
    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        return wordCoreService.generateWordReportIncrement(generateReportParam);
    }
    
    /**
    * @Description: 将当前文档作为模板生成报告
    * 
    * @param generateReportParam 生成报告参数
    * @return 生成结果
    */
    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        return wordCoreService.generateWordReportFromTemplate(generateReportParam);
    }

    /**
     * Runs the second replacement on the document's merged report and returns the docId on
     * success, not the service's data; a null result or failure becomes a fail response with a
     * message.
     */
    @Override
    public ApiResponse<Object> generateReportSecondReplace(GenerateReportSecondReplaceParam param) {
        GenerateReportSecondReplaceRequest request = new GenerateReportSecondReplaceRequest();
        request.setDocId(param.getDocId());
        request.setInputParams(param.getInputParams());
        ApiResponse<?> result = wordEditorDetailsService.generateReportSecondReplace(request);
        if (result == null) {
            return ApiResponse.fail("合并文档报告二次替换失败");
        }
        if (!result.isSuccess()) {
            return ApiResponse.fail(result.getMsg());
        }
        return ApiResponse.success(param.getDocId());
    }

    /**
     * Merges the given documents into the target and generates the report, returning only
     * targetDocId on success. Only non-null optional fields are copied, so unset ones keep the
     * request's own defaults.
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplate(
            CombineDocGenerateReportFromTemplateParam param) {
        if (param == null || HussarUtils.isEmpty(param.getTargetDocId())) {
            return ApiResponse.fail("targetDocId不能为空");
        }
        CombineDocGenerateReportRequest request = new CombineDocGenerateReportRequest();
        request.setTargetDocId(param.getTargetDocId());
        if (param.getMergeDocIds() != null) {
            request.setMergeDocIds(param.getMergeDocIds());
        }
        if (param.getInputParams() != null) {
            request.setInputParams(param.getInputParams());
        }
        if (param.getIsSave() != null) {
            request.setIsSave(param.getIsSave());
        }
        if (param.getIsHidePagingSeal() != null) {
            request.setIsHidePagingSeal(param.getIsHidePagingSeal());
        }
        if (param.getHiddenChildDocNames() != null) {
            request.setHiddenChildDocNames(param.getHiddenChildDocNames());
        }
        ApiResponse<CombineDocGenerateReportVo> result = wordEditorDetailsService.combineDocAndGenerateReport(request);
        if (result == null) {
            return ApiResponse.fail("合并文档并生成报告失败");
        }
        if (!result.isSuccess()) {
            return ApiResponse.fail(result.getMsg());
        }
        // Unlike combineDocAndGenerateReport, the service result is dropped and the target id is
        // returned instead.
        return ApiResponse.success(param.getTargetDocId());
    }

    /**
     * Same request building and checks as the template variant; a null param or empty targetDocId
     * fails before any call.
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReport(CombineDocGenerateReportParam param) {
        if (param == null || HussarUtils.isEmpty(param.getTargetDocId())) {
            return ApiResponse.fail("targetDocId不能为空");
        }
        CombineDocGenerateReportRequest request = new CombineDocGenerateReportRequest();
        request.setTargetDocId(param.getTargetDocId());
        if (param.getMergeDocIds() != null) {
            request.setMergeDocIds(param.getMergeDocIds());
        }
        if (param.getInputParams() != null) {
            request.setInputParams(param.getInputParams());
        }
        if (param.getIsSave() != null) {
            request.setIsSave(param.getIsSave());
        }
        if (param.getIsHidePagingSeal() != null) {
            request.setIsHidePagingSeal(param.getIsHidePagingSeal());
        }
        if (param.getHiddenChildDocNames() != null) {
            request.setHiddenChildDocNames(param.getHiddenChildDocNames());
        }
        ApiResponse<CombineDocGenerateReportVo> result = wordEditorDetailsService.combineDocAndGenerateReport(request);
        if (result == null) {
            return ApiResponse.fail("合并文档并生成报告失败");
        }
        if (!result.isSuccess()) {
            return ApiResponse.fail(result.getMsg());
        }
        // Returns the service's CombineDocGenerateReportVo as the response data.
        return ApiResponse.success((Object) result.getData());
    }

    /**
     * Saves the editor detail from the param map and returns a summary with the save result,
     * document id, group, name and first type code; returns null when the map is empty or the save
     * fails.
     */
    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetailsDto) {
        // 从入参中获取参数
        Map<String, Object> wordParam = documentSaveDetailsDto.getParam();
        // 判断参数是否存在
        if (HussarUtils.isNotEmpty(wordParam)) {
            // 保存文档详情
            WordEditorDetailsDto bean = BeanUtil.toBean(wordParam, WordEditorDetailsDto.class);
            // The map is bound to WordEditorDetailsDto by field name, so keys that match no field
            // are dropped.
            ApiResponse<WordEditorDetailsVo> apiResponse = wordDetailOperationService.saveWordEditorDetail(bean);
            if (HussarUtils.isNotEmpty(apiResponse) && apiResponse.isSuccess()) {
                WordEditorDetailsVo data = apiResponse.getData();
                DocumentSaveDetailsVo documentSaveDetailsVo = new DocumentSaveDetailsVo();
                if (HussarUtils.isNotEmpty(data)) {
                    documentSaveDetailsVo.setResult((JSONObject) JSONObject.toJSON(data));


                    // 从 extendResult 中获取总表相关的信息
                    Map<String, Object> extendResult = data.getExtendResult();
                    if (HussarUtils.isNotEmpty(extendResult)) {
                        // When extendResult is present it must hold docId, groupId and modelName,
                        // as each is read with toString.
                        documentSaveDetailsVo.setDocId(extendResult.get("docId").toString());
                        documentSaveDetailsVo.setGroupId(extendResult.get("groupId").toString());
                        documentSaveDetailsVo.setDocName(extendResult.get("modelName").toString());

                        // 验证 docId 是否不为空
                        if (HussarUtils.isNotEmpty(extendResult.get("docId"))) {
                            // 获取报告类型信息
                            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(HussarUtils.toLong(extendResult.get("docId").toString()));
                            // 验证列表是否不为空
                            if (HussarUtils.isNotEmpty(infoList) && !infoList.isEmpty()) {
                                // Only the first type row is used for docType; when there are
                                // none, docType stays unset.
                                documentSaveDetailsVo.setDocType(infoList.get(0).getReportType());


                            }
                        }
                    }
                }

                // 成功返回
                return ApiResponse.success(documentSaveDetailsVo);
            }
        }
        // 失败或参数为空时返回null
        return null;
    }

    /**
     * Returns the exported file as a stream DTO instead of writing it to a response.
     */
    @Override
    public DocumentDownloadStreamDTO downDocument(Long docId) {
        return wordDocExportService.exportDocument(docId);
    }

    /**
     * Returns the exported file as bytes, from the export service's byte variant.
     */
    @Override
    public DocumentDownloadBytesDTO downDocumentBytes(Long docId) {
        return wordDocExportService.exportDocumentBytes(docId);
    }

}
