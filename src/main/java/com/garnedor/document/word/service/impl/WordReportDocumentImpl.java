/*
 * Implements the common document operations for Word report documents. Each document is a model
 * info row whose detailsId points at an editor detail row holding the JSON content and options,
 * and type info rows, data set bindings and child model rows all hang off the model id. Reads go
 * through queryOffice and queryDocumentDetail, which also convert legacy section content in place
 * and save the converted form asynchronously. Copying, report generation, blank creation and
 * import all write a detail row first and then a model row that points at it.
 * createDocumentRelationFile writes a folder of JSON files and attachments, and importDocumentData
 * reads that same layout back, recording each failure in the import progress cache.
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
import com.garnedor.document.word.dao.WordModelInfoMapper;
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
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * word报告业务上的方法实现类
 * 业务层操作接口项目内的实现类
 *
 */
@Service("com.garnedor.document.word.service.impl.WordReportDocumentImpl")
@HussarTokenDs
public class WordReportDocumentImpl implements CommonDocumentInterface {

    private static Logger logger = LoggerFactory.getLogger(WordReportDocumentImpl.class);
    /**
     * Written next to documentInfo.json on export and read back on import to compare the declared
     * structure with the content.
     */
    private static final String DOCUMENT_STRUCTURE_FILE_NAME = "document-structure.json";
    /**
     * JSON key written into document-structure.json on export and read from it on import. The
     * value under it is one of the two version constants below.
     */
    private static final String CONTENT_STRUCTURE_VERSION = "contentStructureVersion";
    /**
     * The only values written for contentStructureVersion. Any other declared value is only
     * reported as a mismatch on import.
     */
    private static final String FLOW_SECTION_STRUCTURE_VERSION = "flow-section-v1";

    /**
     * Chosen when LegacySectionToPageDocConverter.isLegacySectionDocument reports the content as
     * legacy; all other content is labelled with FLOW_SECTION_STRUCTURE_VERSION.
     */
    private static final String LEGACY_SECTION_STRUCTURE_VERSION = "legacy-section-v1";

    @Resource
    @Lazy
    private IWordCoreService wordCoreService;

    /**
     * Reads and writes editor detail rows, which hold detailContent and detailOptions. It also
     * provides the asynchronous save of converted legacy content, batch lookup by ids, detail
     * copying, second replace and combine-and-generate.
     */
    @Resource
    @Lazy
    private WordEditorDetailsServiceImpl wordEditorDetailsService;

    /**
     * Works on model info rows, which carry the name, group, parent id and the detailsId link. Its
     * base mapper is cast to WordModelInfoMapper wherever a query is run directly.
     */
    @Resource
    @Lazy
    private WordModelInfoServiceImpl wordModelInfoService;

    /**
     * Produces DOCX output either into a servlet response or as stream and byte DTOs. The download
     * and export methods below only delegate to it.
     */
    @Resource
    @Lazy
    private IWordDocExportService wordDocExportService;

    /**
     * Maps a document id to the file id of its stored PDF. Both previewPDF overloads depend on it.
     */
    @Resource
    @Lazy
    private WordPdfRelationshipService wordPdfRelationshipService;

    /**
     * Used as a generic entry point: queryOffice by id string for report generation and export,
     * file streams for the PDF preview, and insertOrUpdateDocument for the overwrite branch of the
     * import.
     */
    @Resource
    @Lazy
    private IDocumentInfoService documentInfoService;

    /**
     * Owns the type info rows keyed by report id and picks the target group through
     * validateGroupId whenever a copy or a report is created.
     */
    @Resource
    @Lazy
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * Handles the single uploaded file import. The folder-based import in importDocumentData does
     * not use it.
     */
    @Resource
    @Lazy
    private WordDocImportServiceImpl wordDocImportService;

    /**
     * Reads, copies and stores the data set binding of a document. Bindings are looked up by the
     * document id.
     */
    @Resource
    @Lazy
    private DocumentDataBindServiceImpl documentDataBindService;

    /**
     * Downloads attachment bytes and metadata during export, and uploads rebuilt files during
     * import.
     */
    @Resource
    @Lazy
    private IFileService fileService;

    /**
     * Returns the group list that export writes, and restores it in bulk during an overwrite
     * import.
     */
    @Resource
    @Lazy
    private WordModelGroupInfoService wordModelGroupInfoService;

    /**
     * Performs the actual editor save for saveWordEditorDetail. This class only reshapes its
     * result.
     */
    @Resource
    @Lazy
    private WordDetailOperationService wordDetailOperationService;

    /**
     * 查询文档详情
     *
     * @param docId 文档id
     * @return 文档内容详情(包含子文档)
     */
    @Override
    public DocumentDetailsVo queryDocumentDetail(Long docId) {
        // Fills a lighter view than queryOffice: the content string, the options and a flat list
        // of the direct children's details.
        DocumentDetailsVo documentDetailsVo = new DocumentDetailsVo();
        Map<String, Object> extendResult = new HashMap<>();
        WordModelInfo wordModelInfo;
        wordModelInfo = wordModelInfoService.getById(docId);
        documentDetailsVo.setType(0);
        documentDetailsVo.setDocumentName(wordModelInfo.getModelName());
        if (HussarUtils.isNotEmpty(wordModelInfo)) {
            // The id, group and name are also put in extendResult as separate keys, so a caller
            // can read them without parsing the content.
            extendResult.put("docId", wordModelInfo.getId());
            extendResult.put("groupId", wordModelInfo.getGroupId());
            extendResult.put("modelName", wordModelInfo.getModelName());
            documentDetailsVo.setId(wordModelInfo.getId());
        }
        // detailsId is stored as a string on the model row and converted to Long for the lookup.
        // Empty response data skips the whole content block, leaving the content unset.
        WordEditorDetails wordEditorDetails = this.wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(wordModelInfo.getDetailsId())).getData();
        if (HussarUtils.isNotEmpty(wordEditorDetails)) {
            try {
                // Conversion changes the detail object in place, so the converted content is
                // returned at once while the database save runs asynchronously. If conversion
                // fails, it is logged and the content is returned as read.
                if (WordDocumentStructureUtils.convertLegacyDocIfNeeded(wordEditorDetails)) {
                    logger.info("检测到旧版 doc->section 结构，执行转换并异步保存, detailsId={}", wordEditorDetails.getId());
                    wordEditorDetailsService.saveConvertedLegacyDocAsync(wordEditorDetails.getId(), wordEditorDetails.getDetailContent());
                }
            } catch (Exception e) {
                logger.error("Failed to convert legacy report document, detailsId={}", wordEditorDetails.getId(), e);
            }
            // This runs after the conversion attempt, so the caller receives the converted content
            // whenever the conversion succeeded.
            documentDetailsVo.setContent(wordEditorDetails.getDetailContent());
            extendResult.put("detailOptions", wordEditorDetails.getDetailOptions());
        }
        LambdaQueryWrapper<WordModelInfo> wordModelInfoLambdaQueryWrapper = new LambdaQueryWrapper<>();
        // Matches every row whose parentModelId equals this document id, which gives one level of
        // the tree only.
        wordModelInfoLambdaQueryWrapper.eq(WordModelInfo::getParentModelId, docId);
        // Only direct children are read here, and this query applies no delFlag filter.
        List<WordModelInfo> wordModelInfos = ((WordModelInfoMapper) wordModelInfoService.getBaseMapper()).selectList(wordModelInfoLambdaQueryWrapper);
        if (ToolUtil.isNotEmpty(wordModelInfos)) {
            List<Long> businessIds = new ArrayList<>();
            for (WordModelInfo modelInfo : wordModelInfos) {
                // Long.valueOf throws NumberFormatException for a non-numeric detailsId.
                businessIds.add(Long.valueOf(modelInfo.getDetailsId()));
            }
            // All child details are fetched in a single batch call instead of one call per child.
            List<WordEditorDetails> wordEditorDetailsList = wordEditorDetailsService.getDetailsByIds(businessIds);
            extendResult.put("childDetails", wordEditorDetailsList);
        }
        documentDetailsVo.setExtendResult(extendResult);
        return documentDetailsVo;
    }

    /**
     * 查询文档详情
     *
     * @param docId 文档id
     * @return 文档内容详情
     */
    @Override
    public Object queryOffice(Long docId) {
        // Builds the view that the editor reads. Its field names (extendResult, wordEditorDetail,
        // detailsId) are the ones doGenerateReport, executeJsGenerateReportJson and
        // createDocumentRelationFile read back after going through
        // documentInfoService.queryOffice.
        WordEditorDetailsVo wordEditorDetailsVo = new WordEditorDetailsVo();
        Map<String, Object> extendResult = new HashMap<>();
        // Looks the row up by primary key through the mapper.
        WordModelInfo wordModelInfo = ((WordModelInfoMapper) wordModelInfoService.getBaseMapper()).selectById(docId);
        if (HussarUtils.isNotEmpty(wordModelInfo)) {
            extendResult.put("docId", wordModelInfo.getId());
            extendResult.put("groupId", wordModelInfo.getGroupId());
            extendResult.put("modelName", wordModelInfo.getModelName());
        }
        //获取文档详情
        WordEditorDetails wordEditorDetails = this.wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(wordModelInfo.getDetailsId())).getData();
        if (HussarUtils.isNotEmpty(wordEditorDetails)) {
            try {
                // Same in-place conversion with an asynchronous save as in queryDocumentDetail; a
                // failure is logged and the content is returned as read.
                if (WordDocumentStructureUtils.convertLegacyDocIfNeeded(wordEditorDetails)) {
                    wordEditorDetailsService.saveConvertedLegacyDocAsync(wordEditorDetails.getId(), wordEditorDetails.getDetailContent());
                }
            } catch (Exception e) {
                logger.error("Failed to convert legacy report document, detailsId={}", wordEditorDetails.getId(), e);
            }
            wordEditorDetailsVo.setWordEditorDetail(wordEditorDetails);
            // detailsId is set at the top level of the view as well; generateReportIncrement reads
            // it from there.
            wordEditorDetailsVo.setDetailsId(wordEditorDetails.getId());
        }
        // 查询文档下子文档信息
        List<WordModelInfo> wordModelInfos = getChild(docId);
        // 遍历文档信息，查询文档组装到文档下子文档详情信息列表
        if (ToolUtil.isNotEmpty(wordModelInfos)) {
            // Two lookups: the details of the whole tree, and the details of the direct children
            // only. Only the direct children go into childDetails; deeper levels are attached
            // beneath them by traverseWordModelTree.
            List<Long> dtlIds = new ArrayList<>();
            // Collects the detailsId of every node at every depth into dtlIds, which becomes the
            // pool that traverseWordModelTree searches for grandchildren and deeper levels.
            traverseWordModelTreeForListId(wordModelInfos, dtlIds);
            List<WordEditorDetails> allEditorDetailsList = this.wordEditorDetailsService.getDetailsByIds(dtlIds);
            List<Long> businessIds = new ArrayList<>();
            for (WordModelInfo modelInfo : wordModelInfos) {
                // Long.valueOf throws NumberFormatException for a non-numeric detailsId.
                businessIds.add(Long.valueOf(modelInfo.getDetailsId()));
            }
            List<WordEditorDetails> wordEditorDetailsList = this.wordEditorDetailsService.getDetailsByIds(businessIds);
            // Changes the direct children's detail objects in place, setting modelName,
            // checkedTitleIds and childDetails. The list put into extendResult on the next line
            // therefore already carries the nested tree.
            traverseWordModelTree(wordModelInfos, allEditorDetailsList, wordEditorDetailsList);
            extendResult.put("childDetails", wordEditorDetailsList);
        }
        wordEditorDetailsVo.setExtendResult(extendResult);
        // 增加报告绑定数据集数据获取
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
     * 递归遍历获取所有节点id
     * @param nodeList 文档信息列表
     * @param list 所有节点id列表
     */
    public void traverseWordModelTreeForListId(List<WordModelInfo> nodeList, List<Long> list) {
        if (nodeList == null || nodeList.isEmpty()) {
            return;
        }
        // A parent's id is added before its children's ids, so the list comes out in pre-order. A
        // node with an empty detailsId adds nothing, but its children are still visited.
        for (WordModelInfo node : nodeList) {
            if (HussarUtils.isNotEmpty(node.getDetailsId())) {
                list.add(Long.valueOf(node.getDetailsId()));
            }
            // 递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                // The same list is passed down and appended to at every depth. The caller creates
                // it and reads it afterwards.
                traverseWordModelTreeForListId(node.getChildModelInfo(), list);
            }
        }
    }

    /**
     * 递归遍历父子文档组装数据
     * @param nodeList 文档信息树
     * @param allWordEditorDetailsList 所有文档详情列表
     * @param editorDetailsList 当前层级的文档详情列表
     */
    public void traverseWordModelTree(List<WordModelInfo> nodeList, List<WordEditorDetails> allWordEditorDetailsList, List<WordEditorDetails> editorDetailsList) {
        // For each detail at this level, finds its model node anywhere in the tree by detailsId
        // and copies the node's name and checked title ids onto the detail. It then attaches the
        // details of that node's children, taken from the full pool. Example: a detail with id 10
        // whose node has children with detailsIds "11" and "12" ends with childDetails holding
        // details 11 and 12, and the method then recurses into each of those lists.
        for (int i = 0; i < editorDetailsList.size(); i++) {
            WordEditorDetails wordEditorDetails = editorDetailsList.get(i);
            // Ids are compared as strings because WordModelInfo.detailsId is a string, while the
            // detail id is numeric.
            String detailsId = String.valueOf(wordEditorDetails.getId());
            // 遍历父文档目录，获取子文档信息
            List<WordModelInfo> childDitInfoList = getChildDitInfo(nodeList, detailsId);
            // 结构化目录名称
            String modelName = getModelNameBydetailsId(nodeList, detailsId);
            // When no node matches, the name is set to an empty string rather than null.
            wordEditorDetails.setModelName(modelName);
            // 大纲标题id
            String checkedTitleIds = getCheckedTitleIdsBydetailsId(nodeList, detailsId);
            wordEditorDetails.setCheckedTitleIds(checkedTitleIds);
            // 遍历子文档信息，找到子文档数据
            for (int j = 0; j < childDitInfoList.size(); j++) {
                WordModelInfo childDitInfo = childDitInfoList.get(j);
                String childDtlId = childDitInfo.getDetailsId();
                // 根据子文档详情ID，筛选子文档详情
                List<WordEditorDetails> childDtls = allWordEditorDetailsList.stream().filter(dtl -> {
                    return childDtlId.equals(String.valueOf(dtl.getId()));
                }).collect(Collectors.toList());
                // 添加子文档数据到父文档中
                if (HussarUtils.isNotEmpty(wordEditorDetails.getChildDetails())) {
                    List<WordEditorDetails> childDetails = wordEditorDetails.getChildDetails();
                    childDetails.addAll(childDtls);
                    wordEditorDetails.setChildDetails(childDetails);
                } else {
                    wordEditorDetails.setChildDetails(childDtls);
                }
                // 递归遍历子文档
                if (HussarUtils.isNotEmpty(childDtls)) {
                    // Recurses with only the details just found, so each deeper level is processed
                    // below the parent it belongs to.
                    traverseWordModelTree(nodeList, allWordEditorDetailsList, childDtls);
                }
            }
        }
    }

    /**
     * 获取子文档的信息
     * @param nodeList 文档组装数据
     * @param dtlId 文档信息id
     */
    public List<WordModelInfo> getChildDitInfo(List<WordModelInfo> nodeList, String dtlId) {
        // Depth-first search by detailsId. It returns the matching node's childModelInfo, or null
        // when the list is empty or nothing matches.
        if (nodeList == null || nodeList.isEmpty()) {
            return null;
        }
        // 遍历节点列表
        for (WordModelInfo node : nodeList) {
            // 检查当前节点是否是目标子文档
            if (dtlId.equals(node.getDetailsId())) {
                return node.getChildModelInfo(); // 返回子节点列表
            }

            // 递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                List<WordModelInfo> childDitInfo = getChildDitInfo(node.getChildModelInfo(), dtlId);
                // A null from the subtree, whether the id was not found there or it matched a node
                // without children, lets the search go on to the next sibling.
                if (childDitInfo != null) {
                    return childDitInfo; // 如果在子节点中找到，返回
                }
            }
        }

        return null; // 如果没有找到，返回 null
    }

    /**
     * 获取结构化名称
     *
     * @param nodeList    文档组装数据
     * @param detailsId 文档信息ID
     */
    private String getModelNameBydetailsId(List<WordModelInfo> nodeList, String detailsId) {
        // Same depth-first search as getChildDitInfo, but it returns the node's name, and an empty
        // string stands for not found.
        if (nodeList == null || nodeList.isEmpty()) {
            return "";
        }
        // 遍历节点列表
        for (WordModelInfo node : nodeList) {
            // 检查当前节点是否是目标子文档
            if (detailsId.equals(node.getDetailsId())) {
                return node.getModelName(); // 返回文档名称
            }

            // 递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                String modelNameBydetailsId = getModelNameBydetailsId(node.getChildModelInfo(), detailsId);
                // An empty result from a subtree counts as not found, so a matching node whose
                // name is empty makes the search continue with the siblings.
                if (HussarUtils.isNotEmpty(modelNameBydetailsId)) {
                    return modelNameBydetailsId; // 如果在子节点中找到，返回
                }
            }
        }

        return ""; // 如果没有找到，返回""
    }

    /**
     * 获取大纲查询id
     *
     * @param nodeList    文档组装数据
     * @param detailsId 文档信息ID
     */
    private String getCheckedTitleIdsBydetailsId(List<WordModelInfo> nodeList, String detailsId) {
        // Same search again, but it reads checkedTitleIds. A match found at the top level is
        // returned as is, even when it is null.
        if (nodeList == null || nodeList.isEmpty()) {
            return "";
        }
        // 遍历节点列表
        for (WordModelInfo node : nodeList) {
            // 检查当前节点是否是目标子文档
            if (detailsId.equals(node.getDetailsId())) {
                return node.getCheckedTitleIds(); // 返回大纲标题id
            }

            // 递归遍历子节点
            if (node.getChildModelInfo() != null && !node.getChildModelInfo().isEmpty()) {
                String checkedTitleIds = getCheckedTitleIdsBydetailsId(node.getChildModelInfo(), detailsId);
                // As with the name, an empty value from a subtree is treated as not found.
                if (HussarUtils.isNotEmpty(checkedTitleIds)) {
                    return checkedTitleIds; // 如果在子节点中找到，返回
                }
            }
        }

        return ""; // 如果没有找到，返回空字符串
    }

    /**
     * Builds the tree with one query per node, leaving out rows whose delFlag is "1". Each node's
     * childModelInfo is set to the result of its own child query.
     */
    private List<WordModelInfo> getChild(Long parentId) {
        // Called once for the root id and once for every row it finds, so a tree of n documents
        // costs n + 1 queries. Example: a root with two children, each with one child, makes 5
        // calls.
        LambdaQueryWrapper<WordModelInfo> qy = new LambdaQueryWrapper<>();
        qy.eq(WordModelInfo::getParentModelId, parentId);
        qy.ne(HussarDelflagEntity::getDelFlag, "1");
        List<WordModelInfo> list = this.wordModelInfoService.list(qy);
        // The emptiness check is what stops the recursion at leaves. A leaf's childModelInfo is
        // set to whatever list() returned for it.
        if (HussarUtils.isNotEmpty(list)) {
            for (WordModelInfo wordModelInfo : list) {
                Long id = wordModelInfo.getId();
                List<WordModelInfo> child = this.getChild(id);
                wordModelInfo.setChildModelInfo(child);
            }
        }

        return list;
    }

    /**
     * 添加空白文档
     *
     * @param documentName 文档名称
     * @param type         文档类型
     * @return 添加结果
     */
    @Override
    public Long addBlankDocument(String documentName, String type) {
        // Rows are written in this order: editor detail, model info pointing at it, then type info
        // keyed by the new model id. The type name is checked after the first two rows are stored.
        String defaultName="无标题文档";
        // A null or empty name keeps the default title.
        if(HussarUtils.isNotEmpty(documentName)){
            defaultName=documentName;
        }
        //创建上级文档详情
        WordEditorDetails emptyWord = new WordEditorDetails();
        // The detail id is generated here, so the model row can reference it without reading
        // anything back from the insert.
        Long wordEditorDetailId = IdUtil.getSnowflakeNextId();
        emptyWord.setId(wordEditorDetailId);
        emptyWord.setDocId(null);
        emptyWord.setExtendedInfo("1");
        // The same default options and content literals appear in the three-argument overload, so
        // a change here must be made there too.
        emptyWord.setDetailOptions("{\"settingInfo\":{\"waterInfo\":{\"hideSelf\":false,\"selectType\":\"1\",\"waterType\":\"2\",\"waterStyle\":false,\"imageWater\":{\"checked\":false,\"zoom\":\"auto\",\"erosion\":true,\"fileId\":\"\",\"rotate\":\"horizontal\"},\"textWater\":{\"checked\":false,\"content\":\"\",\"rotate\":\"horizontal\",\"fontFamily\":\"SimSun\",\"fontSize\":\"12pt\",\"transparency\":50,\"color\":\"#8F8F8F\"}},\"shading\":\"#ffffff\",\"pagingSeal\":{\"imgSrc\":\"\"},\"threads\":[],\"showThreads\":true,\"textBoxBorderMap\":{}},\"imgStyleMap\":{\"changeState\":false},\"userAgent\":\"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.0.0 Safari/537.36\",\"firstOpenAfterImport\":false,\"docRules\":{\"style\":[],\"visible\":[]},\"listMarkOption\":{\"marginLeftArr\":[],\"customListMark\":[{\"name\":\"none\",\"example\":\"无列表\"}]}}");
        // The default content is a single default section with A4 page settings and one empty
        // paragraph.
        emptyWord.setDetailContent("{\"type\":\"doc\",\"attrs\":{\"sectPr\":\"section-default\",\"isBindData\":false,\"sectPrMap\":{\"section-default\":{\"pageOption\":{\"label\":\"A4\",\"width\":21,\"height\":29.7,\"direction\":\"vertical\",\"left\":3.18,\"right\":3.18,\"top\":2.54,\"bottom\":2.54,\"headerTop\":1.5,\"footerBottom\":1.75,\"isdefault\":true,\"gutterPlace\":\"left\",\"gutterWidth\":0},\"headerFooterState\":\"show\",\"pagesNum\":1,\"headerInfo\":{\"headerOption\":{\"first\":false,\"oddEven\":false},\"headerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"footerInfo\":{\"footerOption\":{\"first\":false,\"oddEven\":false},\"footerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"totalNumRange\":{\"header\":{},\"footer\":{}},\"headerOption\":{\"first\":false,\"oddEven\":false},\"footerOption\":{\"first\":false,\"oddEven\":false},\"sectionOrder\":1,\"pageBorder\":{\"range\":\"allDoc\",\"measure\":\"text\",\"top\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"bottom\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"left\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"},\"right\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"}},\"id\":\"section-default\",\"oldSectionId\":\"section-default\"}}},\"content\":[{\"type\":\"paragraph\",\"attrs\":{\"id\":\"id-35d185c7-18c5-468c-aefb-b21776849a70\",\"subPart\":\"first\",\"renderMarginTop\":0,\"renderMarginBottom\":0,\"y\":0,\"height\":0,\"renderInfo\":{\"rows\":[{\"startIndex\":0,\"height\":21}],\"textNum\":0,\"totalHeight\":21},\"pageBreakPos\":{\"pos\":[],\"textNum\":0},\"actualLineHeight\":1.31}}]}");
        this.wordEditorDetailsService.addWordEditorDetail(emptyWord);

        WordModelInfoDto wordModelInfoDto=new WordModelInfoDto();
        wordModelInfoDto.setModelName(defaultName);
        // The default empty-model group constant is always used here; the three-argument overload
        // takes the group from its caller instead.
        wordModelInfoDto.setGroupId(WordConstant.WORD_EMPTY_MODEL_GROUP_ID_DEFAULT);
        wordModelInfoDto.setDetailsId(String.valueOf(wordEditorDetailId));
        // The response data is the new model id. It becomes the report id of the type info row and
        // the method's result.
        ApiResponse<Long> modelApiResponse = this.wordModelInfoService.addModelInfo(wordModelInfoDto);

        // A negative code from getTypeCodeByName means the type name was not recognised, and a
        // HussarException is raised.
        int typeCode=TypeUtils.getTypeCodeByName(type);
        if(typeCode<0){
            throw new HussarException("无效的文档类型");
        }
        // The type info row is put in the same group as the model row.
        WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(modelApiResponse.getData(), defaultName, typeCode, WordConstant.WORD_EMPTY_MODEL_GROUP_ID_DEFAULT);
        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
        return modelApiResponse.getData();
    }

    /**
     * 文档复制(树状，先进行创建上级文档的复制，之后再创建下级文档的复制)
     *
     * @param docId      复制文档的id
     * @param docName    新文档名称
     * @param docGroupId 新文档组id
     * @return 复制后的新id
     */
    @Override
    public Long copyDocument(Long docId, String docName, String docGroupId) {
        WordEditorDetails copyWordDetail = new WordEditorDetails();
        // Checked before any read or write, so a null id raises PARAMS_NULL_ERROR with nothing
        // stored.
        if (HussarUtils.isEmpty(docId)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        //获取上级文档，判断该文档是否有效
        WordModelInfo originalWordModelInfo = wordModelInfoService.getById(docId);
        if (HussarUtils.isEmpty(originalWordModelInfo)) {
            throw new HussarException(OwnErrorEnum.SYSTEM_NOT_EXIST.getMsg());
        }
        //创建上级文档详情的复制
        WordEditorDetails originalWordEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(originalWordModelInfo.getDetailsId())).getData();
        if (HussarUtils.isNotEmpty(originalWordEditorDetails)) {
            // A new snowflake id keeps the copy separate from the source detail. Content and
            // options are carried over as the same strings.
            long detailId = IdUtil.getSnowflakeNextId();
            copyWordDetail.setId(detailId);
            copyWordDetail.setDocId(null);
            copyWordDetail.setDetailContent(originalWordEditorDetails.getDetailContent());
            copyWordDetail.setDetailOptions(originalWordEditorDetails.getDetailOptions());
        }
        wordEditorDetailsService.addWordEditorDetail(copyWordDetail);

        //创建上级文档信息的复制
        WordModelInfoDto copyWordModelInfo = new WordModelInfoDto();
        // The group chosen by validateGroupId is used for both the new model row and its type
        // info.
        Long newGroupId = wordTypeInfoService.validateGroupId(docGroupId, originalWordModelInfo.getGroupId());
        copyWordModelInfo.setModelName(originalWordModelInfo.getModelName());
        copyWordModelInfo.setGroupId(newGroupId);
        // Code, version, status, edit status and valid time are copied unchanged; only the name
        // and the group may differ from the source.
        copyWordModelInfo.setModelCode(originalWordModelInfo.getModelCode());
        copyWordModelInfo.setModelVersion(originalWordModelInfo.getModelVersion());
        copyWordModelInfo.setModelStatus(originalWordModelInfo.getModelStatus());
        copyWordModelInfo.setEditStatus(originalWordModelInfo.getEditStatus());
        copyWordModelInfo.setValidTime(originalWordModelInfo.getValidTime());
        copyWordModelInfo.setDetailsId(String.valueOf(copyWordDetail.getId()));
        // docName replaces the source name only when it is non-empty.
        if (HussarUtils.isNotEmpty(docName)) {
            copyWordModelInfo.setModelName(docName);
        }
        ApiResponse<Long> longApiResponse = wordModelInfoService.addModelInfo(copyWordModelInfo);

        LambdaQueryWrapper<WordModelInfo> wordModelInfoLambdaQueryWrapper = new LambdaQueryWrapper<>();
        wordModelInfoLambdaQueryWrapper.eq(WordModelInfo::getParentModelId, docId);
        // Only direct children are read, and this query has no delFlag filter, so every child row
        // found is copied.
        List<WordModelInfo> childWordModelInfoList = ((WordModelInfoMapper) wordModelInfoService.getBaseMapper()).selectList(wordModelInfoLambdaQueryWrapper);
        if (HussarUtils.isNotEmpty(childWordModelInfoList)) {
            // Each child copy is attached under the new parent model id.
            Long copyParentModelInfoId = longApiResponse.getData();
            for (WordModelInfo childWordModelInfo : childWordModelInfoList) {
                //创建下级文档详情的复制
                WordEditorDetails childEditorDetails = wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(childWordModelInfo.getDetailsId())).getData();
                Long copyChildEditorDetailsId = null;
                if (HussarUtils.isNotEmpty(childEditorDetails)) {
                    // copyEditorDetails returns the new detail id. A child without a detail is
                    // copied with a null detail id.
                    copyChildEditorDetailsId = wordEditorDetailsService.copyEditorDetails(childEditorDetails);
                }
                //创建下级文档信息的复制
                Long copyChildModelInfoId = wordModelInfoService.copyWordModelInfo(childWordModelInfo, copyChildEditorDetailsId, copyParentModelInfoId);
                //复制下级文档的链表信息
                wordTypeInfoService.copyWordTypeInfo(childWordModelInfo.getId(), copyChildModelInfoId, DocumentType.WORD_REPORT.getTypeCode(), originalWordModelInfo.getGroupId(), copyParentModelInfoId);
                // 复制子文档绑定数据集
                documentDataBindService.copyDataBind(childWordModelInfo.getId(), copyChildModelInfoId);
            }
        }

        //实现链表一级文档的复制
        List<WordDocTypeInfo> docTypeInfoList = wordTypeInfoService.queryList(docId);
        // Name precedence for the type info: docName, then the first existing type row's report
        // name, then the default. The type code comes from the first existing row, otherwise
        // WORD_REPORT.
        String modelName = "无标题文档";
        if (HussarUtils.isNotEmpty(docName)) {
            modelName = docName;
        }
        int typeCode = DocumentType.WORD_REPORT.getTypeCode();
        if (HussarUtils.isNotEmpty(docTypeInfoList)) {
            if (HussarUtils.isEmpty(docName)) {
                modelName = docTypeInfoList.get(0).getReportName();
            }
            typeCode = docTypeInfoList.get(0).getReportType();
        }
        // Example: with an empty docName and a first existing type row named "Q1" of type 2, the
        // new row is named "Q1", has type 2 and is placed in newGroupId.
        WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(longApiResponse.getData(), modelName, typeCode,newGroupId);
        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);

        // 复制文档绑定数据集
        ApiResponse<DocDataBindInfo> dataBindByIdAPI = documentDataBindService.getDataBindById(docId);
        if (dataBindByIdAPI.isSuccess() && HussarUtils.isNotEmpty(dataBindByIdAPI.getData())) {
            DocDataBindInfo dataBindInfo = dataBindByIdAPI.getData();
            DocDataBindInfo copyInfo = new DocDataBindInfo();
            // Bindings are keyed by document id, so both dataBindId and docId take the new model
            // id. The same pattern is used when generating reports and when importing.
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
     * 文档下载功能 下载编辑器内容 生成DOCX文件
     *
     * @param response response(处理完后为当前文档生成的docx)
     * @param docId 文档id
     */
    @Override
    public void downloadDocument(HttpServletResponse response, Long docId){
        // Writes the DOCX straight into the servlet response through exportDoc. exportDocument and
        // downDocument call exportDocument on the same service instead.
        this.wordDocExportService.exportDoc(response, docId);
    }

    /**
     * 文档预览功能 PDF 生成该文档的PDF在线预览
     *
     * @param response response
     * @param docId 文档id
     */
    @Override
    public void previewPDF(HttpServletResponse response, Long docId){
        // A document without a recorded PDF raises PARAMS_NULL_ERROR rather than writing an empty
        // response.
        Long fileId = this.wordPdfRelationshipService.getFileIdByDocId(docId);
        if (fileId == null) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        this.documentInfoService.getFileStreamByFileId(response, fileId);
    }

    /**
     * 预览生成该文档的PDF在线预览
     *
     * @param docId 文档id
     * @return PDF文件流
     */
    @Override
    public ApiResponse<InputStream> previewPDF(Long docId) {
        // Same rule as the response-based overload: a missing PDF relation raises
        // PARAMS_NULL_ERROR.
        Long fileId = wordPdfRelationshipService.getFileIdByDocId(docId);
        if (fileId == null) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        return ApiResponse.success(documentInfoService.getFileStreamByFileId(fileId));
    }

    @Override
    public ApiResponse<byte[]> previewPDFBytes(Long docId) {
        // Delegates to a shared helper, passing the relationship and file services in explicitly.
        return WordPdfPreviewSupport.previewPDFBytes(docId, wordPdfRelationshipService, fileService);
    }

    /**
     * 文档导入功能 导入意为上传文件 上传后会自动新建文档
     *
     * @param file 文档文件对象
     * @param groupId  文档组id
     * @param docName 文档名称
     */
    @Override
    public ApiResponse<Long> importDocument(MultipartFile file, Long groupId, String docName){
        // A single uploaded file is imported through the import service. The folder-based
        // importDocumentData is a separate path.
        return this.wordDocImportService.importDoc(file, groupId, docName);
    }
    /**
     * 文档导出成DOCX文件
     *
     * @param response response
     * @param docId    文档ID
     */
    @Override
    public void exportDocument(HttpServletResponse response, Long docId){
        // Writes the export straight into the given response.
        this.wordDocExportService.exportDocument(response, docId);
    }

    /**
     * 获取word绑定数据
     *
     * @param generateReportParam 生成报告参数
     */
    @Override
    public DocDataBindInfo getBindConfig(GenerateReportParam generateReportParam) {
        return null;
    }

    @Override
    public Long generateReport(Long id, JSONObject report) {
        // Passes no name and no group, so validateGroupId gets null for the requested group, and
        // the legacy naming rule applies.
        return doGenerateReport(id, report, null, null, true);
    }

    @Override
    public Long generateReport(Long id, JSONObject report, String reportName, String docGroupId) {
        // With an explicit name and group, legacy naming is off, so the template's binding is
        // copied to the new report.
        return doGenerateReport(id, report, reportName, docGroupId, false);
    }

    /**
     * Reads the template through queryOffice and expects extendResult to hold modelName and
     * groupId. The report gets its own new detail and model rows, and the template is left
     * unchanged. With legacyNaming and no report name, "_report" is appended, e.g. "Plan" becomes
     * "Plan_report", and the template's data binding is not copied.
     */
    private Long doGenerateReport(Long id, JSONObject report, String reportName, String docGroupId, boolean legacyNaming) {
        // 查询模板文档
        ApiResponse<Object> queryOfficeObj = this.documentInfoService.queryOffice(id.toString());
        // A failed or empty lookup stops the method before any row is written.
        if (!queryOfficeObj.isSuccess() || HussarUtils.isEmpty(queryOfficeObj.getData())) {
            throw new HussarException("未找到对应文件");
        }
        // 得到模板文件详情
        JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
        // 扩展信息
        JSONObject extendResult = officeDataJson.getJSONObject("extendResult");
        // 文档名称
        String modelName = (String) extendResult.get("modelName");
        // 文档分组
        Long groupId = HussarUtils.toLong(extendResult.get("groupId"));
        String finalReportName;
        if (HussarUtils.isNotEmpty(reportName)) {
            finalReportName = reportName;
        } else {
            finalReportName = legacyNaming ? modelName + "_report" : modelName;
        }
        // validateGroupId chooses between the requested group and the template's own group.
        groupId = this.wordTypeInfoService.validateGroupId(docGroupId, groupId);
        // 报告内容
        String content = (String) report.get("content");
        // 文档配置
        String options = (String) report.get("options");
        // 组装新的报告数据信息
        Map<String, String> reportData = new HashMap<>();
        reportData.put("detailContent", content);
        reportData.put("detailOptions", options);
        // The three-argument addWordEditorDetail takes the content and options as a map; its data
        // is the new detail id.
        ApiResponse<Long> detailIds = this.wordEditorDetailsService.addWordEditorDetail(null, null, reportData);
        Long detailId = detailIds.getData();
        // 为生成的新报告放到对应组里
        // 创建要生成的Doc以及记录
        WordModelInfoDto wordModelInfoDto = new WordModelInfoDto();
        wordModelInfoDto.setModelName(finalReportName);
        wordModelInfoDto.setGroupId(groupId);
        wordModelInfoDto.setDetailsId(String.valueOf(detailId));
        ApiResponse<Long> modelApiResponse = this.wordModelInfoService.addModelInfo(wordModelInfoDto);
        // The literal 1 is written as the type code of every generated report, whatever the
        // template's own type is.
        wordTypeInfoService.addOrUpdateWordDocTypeInfo(modelApiResponse.getData(), finalReportName, 1, groupId);
        if (!legacyNaming) {
            // 增加生成的新报告数据集绑定
            ApiResponse<DocDataBindInfo> dataBindByIdAPI = documentDataBindService.getDataBindById(id);
            if (dataBindByIdAPI.isSuccess() && HussarUtils.isNotEmpty(dataBindByIdAPI.getData())) {
                DocDataBindInfo dataBindInfo = dataBindByIdAPI.getData();
                DocDataBindInfo copyInfo = new DocDataBindInfo();
                copyInfo.setDataBindId(modelApiResponse.getData());
                copyInfo.setDocId(modelApiResponse.getData());
                copyInfo.setDataBindDetails(dataBindInfo.getDataBindDetails());
                copyInfo.setWordDataSet(dataBindInfo.getWordDataSet());
                copyInfo.setInterFaceName(dataBindInfo.getInterFaceName());
                documentDataBindService.insertOrUpdate(copyInfo);
            }
        }
        // 返回报告文档ID
        if (detailIds.isSuccess() && modelApiResponse.isSuccess() && modelApiResponse.getData() != null) {
            return modelApiResponse.getData();
        }
        return null;
    }

    /**
     * 增量生成报告，用新的报告内容更新原文档的详情
     */
    @Override
    public Long generateReportIncrement(Long id, JSONObject report) {
        // 查询原文档
        ApiResponse<Object> queryOfficeObj = this.documentInfoService.queryOffice(id.toString());
        // Same lookup and failure rule as doGenerateReport.
        if (!queryOfficeObj.isSuccess() || HussarUtils.isEmpty(queryOfficeObj.getData())) {
            throw new HussarException("未找到对应文件");
        }
        // 得到模板文件详情
        JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
        // 报告内容
        String content = (String) report.get("content");
        // 配置信息
        String options = (String) report.get("options");
        // 组装新的报告数据信息
        Long detailsId = officeDataJson.getLong("detailsId");
        WordEditorDetails wordEditorDetails = new WordEditorDetails();
        // The update targets the document's own detail row, so unlike doGenerateReport no new rows
        // are created, and the same document id is returned.
        wordEditorDetails.setId(detailsId);
        wordEditorDetails.setDetailOptions(options);
        wordEditorDetails.setDetailContent(content);
        this.wordEditorDetailsService.update(wordEditorDetails);
        // 返回报告文档ID
        return id;
    }

    /**
     * 批处理报告
     *
     * @param id   文档id
     * @param data 批处理数据
     * @return 批处理后结果
     */
    @Override
    public JSONObject executeJsGenerateReportJson(Long id, String data, boolean fullReplace) {
        ApiResponse<Object> queryOfficeObj = this.documentInfoService.queryOffice(id.toString());
        if (!queryOfficeObj.isSuccess() || HussarUtils.isEmpty(queryOfficeObj.getData())) {
            throw new HussarException("未找到对应文件");
        }
        JSONObject officeDataJson = JSON.parseObject(HussarUtils.toJson(queryOfficeObj.getData()));
        // The stored content and options are read from the wordEditorDetail entry of the view.
        JSONObject wordEditorDetail = officeDataJson.getJSONObject("wordEditorDetail");
        // 报告内容
        String detailContent = (String) wordEditorDetail.get("detailContent");
        // 配置信息
        String detailOptions = (String) wordEditorDetail.get("detailOptions");
        // Stays null when the stored content or options are empty. fullReplace is passed unchanged
        // to whichever engine JSExecutor.isJsEngineEnabled() selects.
        JSONObject result = null;
        if (HussarUtils.isNotEmpty(detailContent) && HussarUtils.isNotEmpty(detailOptions)) {
            if (JSExecutor.isJsEngineEnabled()) {
                // 调用JS引擎处理报告
                result = JSExecutor.executeDealReportJS(detailContent, detailOptions, data, fullReplace);
            } else {
                // 调用本地处理报告
                result = DealReport.handleFirstReport(detailContent, detailOptions, data, fullReplace);
            }
        }
        return result;
    }

    /**
     * 根据id获取文档，同时获取子文档数据集合，构建出DocumentSplitVo返回
     * @param docId 文档id
     * @return 文档及其子文档数据
     */
    @Override
    public DocumentSplitVo getDocumentById(Long docId) {
        // 查询父文档数据
        WordModelInfo parentDocument = this.wordModelInfoService.getById(docId);
        // parentDocument must exist, because its detailsId is read without a check.
        WordEditorDetails parentDocumentDetail = this.wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(parentDocument.getDetailsId())).getData();
        // 查询父文档下子文档信息
        LambdaQueryWrapper<WordModelInfo> wordModelInfoLambdaQueryWrapper = new LambdaQueryWrapper<>();
        wordModelInfoLambdaQueryWrapper.eq(WordModelInfo::getParentModelId, docId);
        wordModelInfoLambdaQueryWrapper.ne(HussarDelflagEntity::getDelFlag, "1");
        // Children are kept only when delFlag is not "1", and they are ordered by creation time,
        // oldest first.
        wordModelInfoLambdaQueryWrapper.orderByAsc(HussarBaseEntity::getCreateTime);
        List<WordModelInfo> wordModelInfos = ((WordModelInfoMapper) wordModelInfoService.getBaseMapper()).selectList(wordModelInfoLambdaQueryWrapper);
        // 遍历子文档信息，查询子文档组装到下子文档详情信息列表
        List<WordEditorDetails> wordEditorDetails = new ArrayList<>();
        if (ToolUtil.isNotEmpty(wordModelInfos)) {
            List<Long> businessIds = new ArrayList<>();
            for (WordModelInfo wordModelInfo : wordModelInfos) {
                businessIds.add(Long.valueOf(wordModelInfo.getDetailsId()));
            }
            // Without children, the details list stays an empty list rather than null.
            wordEditorDetails = wordEditorDetailsService.getDetailsByIds(businessIds);
        }
        return DocumentSplitOfUtil.of(parentDocument, parentDocumentDetail, wordModelInfos, wordEditorDetails);
    }

    /**
     * 添加空白文档到指定文件夹
     * @param documentName 文档名称
     * @param type 文档类型
     * @param groupId 文档组id
     * @return 新文档id
     */
    @Override
    public Long addBlankDocument(String documentName, String type, String groupId) {
        // A null or blank group id falls back to the default group. Long.parseLong throws
        // NumberFormatException for a non-numeric group id, before any row is written.
        if (groupId == null || groupId.trim().isEmpty()) {
            return addBlankDocument(documentName, type);
        }
        String defaultName = "无标题文档";
        // Long.parseLong throws NumberFormatException for a non-numeric group id before any row is
        // written.
        Long groupIdLong = Long.parseLong(groupId);
        if (HussarUtils.isNotEmpty(documentName)) {
            defaultName = documentName;
        }
        //创建上级文档详情
        WordEditorDetails emptyWord = new WordEditorDetails();
        Long wordEditorDetailId = IdUtil.getSnowflakeNextId();
        emptyWord.setId(wordEditorDetailId);
        emptyWord.setDocId(null);
        emptyWord.setExtendedInfo("1");
        emptyWord.setDetailOptions("{\"settingInfo\":{\"waterInfo\":{\"hideSelf\":false,\"selectType\":\"1\",\"waterType\":\"2\",\"waterStyle\":false,\"imageWater\":{\"checked\":false,\"zoom\":\"auto\",\"erosion\":true,\"fileId\":\"\",\"rotate\":\"horizontal\"},\"textWater\":{\"checked\":false,\"content\":\"\",\"rotate\":\"horizontal\",\"fontFamily\":\"SimSun\",\"fontSize\":\"12pt\",\"transparency\":50,\"color\":\"#8F8F8F\"}},\"shading\":\"#ffffff\",\"pagingSeal\":{\"imgSrc\":\"\"},\"threads\":[],\"showThreads\":true,\"textBoxBorderMap\":{}},\"imgStyleMap\":{\"changeState\":false},\"userAgent\":\"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/138.0.0.0 Safari/537.36\",\"firstOpenAfterImport\":false,\"docRules\":{\"style\":[],\"visible\":[]},\"listMarkOption\":{\"marginLeftArr\":[],\"customListMark\":[{\"name\":\"none\",\"example\":\"无列表\"}]}}");
        emptyWord.setDetailContent("{\"type\":\"doc\",\"attrs\":{\"sectPr\":\"section-default\",\"isBindData\":false,\"sectPrMap\":{\"section-default\":{\"pageOption\":{\"label\":\"A4\",\"width\":21,\"height\":29.7,\"direction\":\"vertical\",\"left\":3.18,\"right\":3.18,\"top\":2.54,\"bottom\":2.54,\"headerTop\":1.5,\"footerBottom\":1.75,\"isdefault\":true,\"gutterPlace\":\"left\",\"gutterWidth\":0},\"headerFooterState\":\"show\",\"pagesNum\":1,\"headerInfo\":{\"headerOption\":{\"first\":false,\"oddEven\":false},\"headerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"footerInfo\":{\"footerOption\":{\"first\":false,\"oddEven\":false},\"footerItem\":{\"common\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"odd\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"even\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"},\"first\":{\"numberOption\":{\"position\":\"right\",\"format\":\"number\",\"startNum\":1,\"numberType\":\"continuePreSection\"},\"html\":\"\"}}},\"totalNumRange\":{\"header\":{},\"footer\":{}},\"headerOption\":{\"first\":false,\"oddEven\":false},\"footerOption\":{\"first\":false,\"oddEven\":false},\"sectionOrder\":1,\"pageBorder\":{\"range\":\"allDoc\",\"measure\":\"text\",\"top\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"bottom\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":1,\"unit\":\"pt\"},\"left\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"},\"right\":{\"color\":\"#000000\",\"width\":0.5,\"lineType\":\"none\",\"space\":4,\"unit\":\"pt\"}},\"id\":\"section-default\",\"oldSectionId\":\"section-default\"}}},\"content\":[{\"type\":\"paragraph\",\"attrs\":{\"id\":\"id-35d185c7-18c5-468c-aefb-b21776849a70\",\"subPart\":\"first\",\"renderMarginTop\":0,\"renderMarginBottom\":0,\"y\":0,\"height\":0,\"renderInfo\":{\"rows\":[{\"startIndex\":0,\"height\":21}],\"textNum\":0,\"totalHeight\":21},\"pageBreakPos\":{\"pos\":[],\"textNum\":0},\"actualLineHeight\":1.31}}]}");
        this.wordEditorDetailsService.addWordEditorDetail(emptyWord);

        WordModelInfoDto wordModelInfoDto=new WordModelInfoDto();
        wordModelInfoDto.setModelName(defaultName);
        wordModelInfoDto.setGroupId(Long.parseLong(groupId));
        wordModelInfoDto.setDetailsId(String.valueOf(wordEditorDetailId));
        // Same detail-then-model order as the two-argument overload, but the model row goes into
        // the requested group.
        ApiResponse<Long> modelApiResponse = this.wordModelInfoService.addModelInfo(wordModelInfoDto);

        int typeCode=TypeUtils.getTypeCodeByName(type);
        if(typeCode<0){
            throw new HussarException("无效的文档类型");
        }
        // The type info row and the model row share the requested group.
        WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(modelApiResponse.getData(), defaultName, typeCode, groupIdLong);
        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
        return modelApiResponse.getData();

    }

    /**
     * Runs in one transaction. Type info rows are removed before the model row, and the result is
     * the model delete's success flag.
     */
    @Override
    @HussarTransactional
    public boolean deleteDocument(Long docId) {
        if (null == docId) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // 删除链表信息
        wordTypeInfoService.deleteByReportId(docId);
        // 删除模型信息
        ApiResponse<Boolean> result = wordModelInfoService.delete(java.util.Collections.singletonList(docId));
        // Returns the success flag of the delete response, not a count of deleted rows.
        return result.isSuccess();
    }

    @Override
    public void downDocument(HttpServletResponse response, Long docId) {
        // Same export call as exportDocument.
        this.wordDocExportService.exportDocument(response, docId);
    }

    /**
     * Expects the documentInfo.json layout: extendResult with groupId and modelName,
     * wordEditorDetail, and detailsId. docId and groupId must be numeric strings. The detail is
     * stored before the model row that points at it.
     */
    @Override
    public void insertOrUpdateDocument(Map<String, JSONObject> sysDocumentMap, String docId) {
        // extendResult must be present; a missing entry throws on the next line.
        JSONObject extendResultObj = sysDocumentMap.get("extendResult");
        String groupId = extendResultObj.getString("groupId");
        String reportName = extendResultObj.getString("modelName");
        JSONObject wordEditorDetailObj = sysDocumentMap.get("wordEditorDetail");
        // Read through a raw map because detailsId is a plain value in the JSON, not an object,
        // even though the parameter is typed as a map of JSONObject.
        Object detailsId = ((Map<?, ?>) sysDocumentMap).get("detailsId");
        // The round trip through JSON text maps the exported detail onto WordEditorDetails,
        // keeping its original id, so insertOrUpdate targets the same row.
        WordEditorDetails wordEditorDetails = JSON.parseObject(JSON.toJSONString(wordEditorDetailObj), WordEditorDetails.class);
        this.wordEditorDetailsService.insertOrUpdate(wordEditorDetails);
        WordModelInfo wordModelInfo = new WordModelInfo();
        // The model row takes the id passed in, so importing the same package again writes to the
        // same document.
        wordModelInfo.setId(Long.parseLong(docId));
        wordModelInfo.setModelName(reportName);
        wordModelInfo.setGroupId(Long.parseLong(groupId));
        wordModelInfo.setDetailsId(detailsId.toString());
        wordModelInfoService.saveOrUpdate(wordModelInfo);
    }

    /**
     * 输出文档的相关文件，包括（documentInfo，documnetGroup(文档的分组信息)，wordTypeInfo（链表信息），dataSetBindInfo(业务数据集)）
     *<p/>
     * documentPath 输出路径
     *wordTypeInfo.json 文档的链表信息
     *dataSetBindInfo.json 这个文档绑定的数据集id
     * @param docId 文档id
     */
    @Override
    public void createDocumentRelationFile(String documentPath, Long docId) {
        // 查询文档内容
        ApiResponse<Object> documentInfoResponse = this.documentInfoService.queryOffice(String.valueOf(docId));
        // When the lookup fails, none of the document's own files are written, but the type info
        // and binding files below are still attempted.
        if (documentInfoResponse.isSuccess() && HussarUtils.isNotEmpty(documentInfoResponse.getData())) {
            // 保存文档信息到documentInfo的json文件
            FileUtil.writeJsonToFile(JSON.toJSONString(documentInfoResponse.getData()), documentPath, "documentInfo.json");
            JSONObject object = JSON.parseObject(JSON.toJSONString(documentInfoResponse.getData()));
            JSONObject wordEditorDetailJSONObj = object.getJSONObject("wordEditorDetail");
            JSONObject extendResultJSONObj = object.getJSONObject("extendResult");
            // groupId must be numeric, because it is parsed with Long.parseLong on the next line.
            String groupId = extendResultJSONObj.getString("groupId");
            // 查询文档分组信息
            List<WordModelGroupInfo> groupInfoList = wordModelGroupInfoService.getAllParentGroupInfoList(Long.parseLong(groupId));
            if (HussarUtils.isNotEmpty(groupInfoList)) {
                if (HussarUtils.isNotEmpty(groupInfoList)) {
                    FileUtil.writeJsonToFile(JSON.toJSONString(groupInfoList), documentPath, "documentGroup.json");
                }
            }
            extendResultJSONObj.getString("modelName");
            String detailContent = wordEditorDetailJSONObj.getString("detailContent");
            // The manifest is written before the attachment loop, so it describes the content
            // exactly as stored.
            writeDocumentStructureManifest(documentPath, detailContent);
            boolean isImageAndFileOutput = true;
            if (isImageAndFileOutput) {
                // Attachments go into a subfolder that the import locates by joining the same
                // folder name.
                String attachmentDir = FileUtil.posixPath(documentPath, "附件");
                // Attachments are found by scanning detailContent, so only files referenced in the
                // content are exported.
                List<DocumentAttachmentModel> attachments = DocumentExportUtil.getAttachmentList(detailContent);
                if (HussarUtils.isNotEmpty(attachments)) {
                    for (DocumentAttachmentModel attachment : attachments) {
                        // Each attachment is handled on its own. A failed download or lookup is
                        // logged and the loop moves on, so one broken file does not stop the
                        // export.
                        try {
                            // 根据附件id到后台获取文件对象
                            ApiResponse<byte[]> fileResponse = this.fileService.backgroundDownload(Long.parseLong(attachment.getOriginalFileId()));
                            // 获取附件文件类型
                            AttachmentInfoDto modelById = this.fileService.getModelById(Long.parseLong(attachment.getOriginalFileId()));

                            // The type is stored on the entry so the import can rebuild a
                            // MultipartFile of the same type from attachment.json.
                            attachment.setAttachmentType(modelById.getAttachmentType());
                            // 输出文件信息到指定目录
                            if (!isInsideFolder(attachmentDir, FileUtil.posixPath(attachmentDir, attachment.getFileName()))) {
                                logger.warn("附件文件名无效:" + attachment.getFileName());
                                continue;
                            }
                            // The bytes are written under the file name recorded in the content,
                            // which is the name the import looks up.
                            FileUtil.writeFileToFileFolder(fileResponse.getData(), attachmentDir, attachment.getFileName());
                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.error("附件文件未找到:" + e);
                        }
                    }
                    // Written after the loop so it carries the types set above. It lists every
                    // entry, including failed ones; the import skips entries whose file is absent.
                    FileUtil.writeJsonToFile(JSON.toJSONString(attachments), attachmentDir, "attachment.json");
                }
            }
        }
        // 查询文档链表信息
        List<WordDocTypeInfo> wordDocTypeInfoList = wordTypeInfoService.queryList(docId);
        if (HussarUtils.isNotEmpty(wordDocTypeInfoList)) {
            FileUtil.writeJsonToFile(JSON.toJSONString(wordDocTypeInfoList), documentPath, "wordTypeInfo.json");
        }
        // 查询报告绑定的数据集及其筛选参数
        ApiResponse<DocDataBindInfo> bindInfoResponse = documentDataBindService.getDataBindById(docId);
        // 保存绑定数据集和其筛选参数
        if (bindInfoResponse.isSuccess() && HussarUtils.isNotEmpty(bindInfoResponse.getData())) {
            // The binding is written as is, including its original docId, which the overwrite
            // import reuses.
            FileUtil.writeJsonToFile(JSON.toJSONString(bindInfoResponse.getData()), documentPath, "dataSetBindInfo.json");
            // 保存绑定的数据集数据集
            String wordDataSet = bindInfoResponse.getData().getWordDataSet();
            // The stored data set JSON holds both plain data set ids and data flow ids, and the
            // two are parsed separately.
            List<Long> dataSetIdList = DocumentExportUtil.parseWordDataSetJsonToIdList(wordDataSet);
            List<Long> dataFlowIdList = DocumentExportUtil.parseWordDataSetJsonToDataFlowIdList(wordDataSet);
            if (HussarUtils.isNotEmpty(dataSetIdList) || HussarUtils.isNotEmpty(dataFlowIdList)) {
                // dataSet.json holds the data set export merged at top level, plus the data flow
                // export under its own key. The file is not written when both exports are empty.
                IDocumentConnectorService documentConnectorService = DocumentConnectorFactory.getInstance();
                // One object collects both exports, so a single file carries everything the import
                // needs to recreate the data sets.
                JSONObject exportDataSetObj = new JSONObject();
                if (HussarUtils.isNotEmpty(dataSetIdList)) {
                    String dataSetJson = documentConnectorService.connectorDSProcessDataSetExport(dataSetIdList);
                    if (HussarUtils.isNotEmpty(dataSetJson)) {
                        exportDataSetObj.putAll(JSON.parseObject(dataSetJson));
                    }
                }
                if (HussarUtils.isNotEmpty(dataFlowIdList)) {
                    String dataFlowJson = documentConnectorService.connectorDataFlowExport(dataFlowIdList);
                    if (HussarUtils.isNotEmpty(dataFlowJson)) {
                        // 增加dataFlowKey用来存储数据流导出结果标识
                        exportDataSetObj.put("dataFlowDataSetList", JSON.parse(dataFlowJson));
                    }
                }
                if (!exportDataSetObj.isEmpty()) {
                    FileUtil.writeJsonToFile(exportDataSetObj.toJSONString(), documentPath, "dataSet.json");
                }
            }
        }
    }

    /**
     * 导入文档所需的全部文件，将解压后的文件保存到本服务的表和file服务中
     *
     * @param unZipPath 解压后的文件路径
     * @param importCacheKey 导入进度缓存key
     * @param docImportCtx 导入上下文
     * @return 导入后的文档id
     */
    @Override
    public Long importDocumentData(String  unZipPath, String importCacheKey, DocImportCtx docImportCtx) {
        // importCacheKey must already hold a progress entry. Every error path reads its error map,
        // adds one entry under a random UUID key so earlier errors of the same batch are kept, and
        // puts the object back into the cache.
        ImportStatusVo<Map<String, DocumentErrorDto>> importStatusVo = HussarCacheUtil.get("import_progress", importCacheKey);
        // Stays null until a document id is known; it is the method's result.
        Long docId = null;
        // Empty until documentInfo.json has been read, so errors recorded earlier carry an empty
        // name.
        String modelName = "";
        try {
            // 根据路径获取文档的关键业务数据文件（documentInfo、documentGroup、wordTypeInfo、dataSetBindInfo、dataSet）
            String reportPath = FileUtil.posixPath(unZipPath, "documentInfo.json");
            String reportGroupPath = FileUtil.posixPath(unZipPath, "documentGroup.json");
            String dataSetBindInfoPath = FileUtil.posixPath(unZipPath, "dataSetBindInfo.json");
            String dataSetPath = FileUtil.posixPath(unZipPath, "dataSet.json");
            String typeInfoPath = FileUtil.posixPath(unZipPath, "wordTypeInfo.json");
            String documentStructurePath = FileUtil.posixPath(unZipPath, DOCUMENT_STRUCTURE_FILE_NAME);
            String attachmentFolderPath = FileUtil.posixPath(unZipPath, "附件");
            String attachmentListPath = FileUtil.posixPath(attachmentFolderPath, "attachment.json");

            Map<String, JSONObject> sysDocumentMap = FileUtil.readFileToObject(reportPath, Map.class);
            // 如果文档信息为空，说明文档文件已经被损坏
            if (HussarUtils.isEmpty(sysDocumentMap)) {
                Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                DocumentErrorDto error = new DocumentErrorDto();
                error.setName(modelName);
                Map<String, Object> reportError = new HashMap();
                reportError.put("reportError", DocumentErrorCodeEnum.REPORT_NOT_EXIT.getCode());
                error.setError(reportError);
                errors.put(java.util.UUID.randomUUID().toString(), error);
                importStatusVo.setData(errors);
                HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                return null;
            }
            // extendResult must be present; otherwise the exception path records FILE_NOT_IMPORT.
            modelName = sysDocumentMap.get("extendResult").getString("modelName");
            // A manifest that does not match the content is only logged; the import continues
            // either way.
            validateImportedContentStructure(documentStructurePath, sysDocumentMap.get("wordEditorDetail").getString("detailContent"));
            // 文档的链表关系列表
            List<WordDocTypeInfo> wordDocTypeInfoList = FileUtil.readFileToArray(typeInfoPath, WordDocTypeInfo.class);
            // 文档的目录信息列表
            List<WordModelGroupInfo> wordModelGroupInfoList = FileUtil.readFileToArray(reportGroupPath, WordModelGroupInfo.class);
            // 文档的绑定数据集信息
            DocDataBindInfo dataBindInfo = FileUtil.readFileToObject(dataSetBindInfoPath, DocDataBindInfo.class);
            // 文档的绑定数据集本身
            JSONObject dataSet = FileUtil.readFileToObject(dataSetPath, JSONObject.class);
            // 导入文档绑定的数据集和数据流
            importStatusVo.setMsg("正在导入" + modelName + "数据集");
            if (HussarUtils.isNotEmpty(dataSet)) {
                IDocumentConnectorService documentConnectorService = DocumentConnectorFactory.getInstance();
                // The data flow part is taken out before the rest of the object goes to
                // connectorDSImportDataSet, so the data set import sees only the data set export.
                // Data flows are imported afterwards, and only if the data set import returned no
                // errors.
                Object dataFlowDataSet  = dataSet.remove("dataFlowDataSetList");
                // A non-empty result is treated as errors. It is recorded and null is returned
                // before any attachment or document row is written.
                Object errorResultDtos = documentConnectorService.connectorDSImportDataSet(JSON.toJSONString(dataSet));
                if (HussarUtils.isNotEmpty(errorResultDtos)) {
                    Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                    DocumentErrorDto error = new DocumentErrorDto();
                    error.setName(modelName);
                    if (HussarUtils.isNotEmpty(dataBindInfo)) {
                        // The error id is the document id stored in the exported binding, when a
                        // binding exists.
                        error.setId(dataBindInfo.getDocId());
                    }
                    Map<String, Object> reportError = new HashMap();
                    reportError.put("dataSetError", errorResultDtos);
                    error.setError(reportError);
                    errors.put(java.util.UUID.randomUUID().toString(), error);
                    importStatusVo.setData(errors);
                    HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                    return null;
                }
                // Data flows are imported only when the export contained any.
                if (HussarUtils.isNotEmpty(dataFlowDataSet)) {
                    Object dataFlowErrorResult = documentConnectorService.connectorDataFlowImport(JSON.toJSONString(dataFlowDataSet));
                    if (HussarUtils.isNotEmpty(dataFlowErrorResult)) {
                        Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
                        DocumentErrorDto error = new DocumentErrorDto();
                        error.setName(modelName);
                        if (HussarUtils.isNotEmpty(dataBindInfo)) {
                            error.setId(dataBindInfo.getDocId());
                        }
                        Map<String, Object> reportError = new HashMap();
                        reportError.put("dataSetError", dataFlowErrorResult);
                        error.setError(reportError);
                        errors.put(java.util.UUID.randomUUID().toString(), error);
                        importStatusVo.setData(errors);
                        HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
                        return null;
                    }
                }
            }
            // 进行文档附件的导入
            // 根据附件路径读取附件文件，如果附件文件存在则将其转换成MultipartFile，通过调用fileService的文件上传方法
            // 将附件文件保存到file服务中
            importStatusVo.setMsg("正在导入" + modelName + "附件");
            // Attachments are uploaded first and their new file ids are written into the content.
            // The legacy structure conversion then runs on that updated content, so the stored
            // detail has both changes.
            importDocumentAttachment(attachmentListPath, attachmentFolderPath, sysDocumentMap);
            normalizeImportedDetailContent(sysDocumentMap);

            // 进行doc文档相关数据库格式的导入
            // 指定了目标分组时作为新文档导入到该分组，否则按导出时的原始数据覆盖导入
            if (HussarUtils.isNotEmpty(docImportCtx.getGroupId())) {
                JSONObject wordEditorDetailObj = sysDocumentMap.get("wordEditorDetail");
                WordEditorDetails wordEditorDetails = JSON.parseObject(JSON.toJSONString(wordEditorDetailObj), WordEditorDetails.class);
                // 为了防止表主键重复，对id字段进行置空操作
                wordEditorDetails.setId(null);
                // The detail id was cleared above, so its data is the id of the newly stored
                // detail, and it becomes the model row's detailsId.
                ApiResponse<Long> editorResponse = this.wordEditorDetailsService.insertOrUpdate(wordEditorDetails);
                JSONObject extendResultObj = sysDocumentMap.get("extendResult");
                String reportName = extendResultObj.getString("modelName");

                Long detailsId = editorResponse.getData();
                // Long.parseLong throws for a non-numeric group id. The catch below records this
                // as FILE_NOT_IMPORT.
                Long groupId = Long.parseLong(docImportCtx.getGroupId());
                // A fresh id keeps the imported document from colliding with the one that was
                // exported.
                docId = IdUtil.getSnowflakeNextId();
                WordModelInfo wordModelInfo = new WordModelInfo();
                wordModelInfo.setId(docId);
                wordModelInfo.setModelName(reportName);
                wordModelInfo.setGroupId(groupId);
                wordModelInfo.setDetailsId(String.valueOf(detailsId));
                wordModelInfoService.saveOrUpdate(wordModelInfo);

                // The exported binding is re-keyed to the new id, the same pattern used by copying
                // and report generation.
                if (HussarUtils.isNotEmpty(dataBindInfo)) {
                    dataBindInfo.setDocId(docId);
                    dataBindInfo.setDataBindId(docId);
                    documentDataBindService.insertOrUpdate(dataBindInfo);
                }
                // 信息存储完毕后，再存储文档的链表信息到数据库（文档的链表信息中有很多数据没有用了，需要重新设置）
                if (HussarUtils.isNotEmpty(wordDocTypeInfoList)) {
                    for (WordDocTypeInfo wordDocTypeInfo : wordDocTypeInfoList) {
                        // Clearing the id makes each type info row a new row. reportId and groupId
                        // point at the new document. parentReportId comes from the new model info,
                        // which has no parent set in this branch, so it is null.
                        wordDocTypeInfo.setId(null);
                        wordDocTypeInfo.setReportId(docId);
                        wordDocTypeInfo.setGroupId(groupId);
                        wordDocTypeInfo.setParentReportId(wordModelInfo.getParentModelId());
                        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
                    }
                }
            } else {
                // 先存储文档的链表信息到数据库
                if (HussarUtils.isNotEmpty(wordDocTypeInfoList)) {
                    for (WordDocTypeInfo wordDocTypeInfo : wordDocTypeInfoList) {
                        // Rows are stored with the ids they had in the export.
                        wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
                        // The last row's reportId is kept as a fallback document id. The docId in
                        // extendResult replaces it below when present.
                        docId = wordDocTypeInfo.getReportId();
                    }
                }
                if (HussarUtils.isNotEmpty(wordModelGroupInfoList)) {
                    // Groups are restored only in this branch; the group-targeted branch reads
                    // them but does not use them.
                    wordModelGroupInfoService.batchInsertOrUpdate(wordModelGroupInfoList);
                }
                if (HussarUtils.isNotEmpty(dataBindInfo)) {
                    // Stored with its exported docId.
                    documentDataBindService.insertOrUpdate(dataBindInfo);
                }
                // 信息存储完毕后，再存储文档的内容到数据库
                JSONObject extendResultObj = sysDocumentMap.get("extendResult");
                if (HussarUtils.isNotEmpty(extendResultObj)) {
                    // Long.parseLong throws for a non-numeric docId, which the catch records as
                    // FILE_NOT_IMPORT.
                    docId = HussarUtils.isNotEmpty(extendResultObj.getString("docId")) ? Long.parseLong(extendResultObj.getString("docId")) : docId;
                }
                // Type info, groups and binding are stored before the document content itself.
                documentInfoService.insertOrUpdateDocument(sysDocumentMap);
            }
        } catch (Exception e) {
            // Any exception ends the import with a FILE_NOT_IMPORT entry. The method still returns
            // whatever docId was assigned before the failure, which may be non-null.
            Map<String, DocumentErrorDto> errors = HussarUtils.isNotEmpty(importStatusVo.getData()) ? importStatusVo.getData() : new HashMap<>();
            DocumentErrorDto error = new DocumentErrorDto();
            error.setName(modelName);
            // The id is attached only when one was assigned before the failure.
            if (HussarUtils.isNotEmpty(docId)) {
                error.setId(docId);
            }
            Map<String, Object> reportError = new HashMap();
            reportError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_IMPORT.getCode());
            error.setError(reportError);
            errors.put(java.util.UUID.randomUUID().toString(), error);
            importStatusVo.setData(errors);
            HussarCacheUtil.put("import_progress", importCacheKey, importStatusVo);
        }
        return docId;
    }

    /**
     * Replaces detailContent in the map with the converted page structure, so later steps store
     * the converted form. A missing detail or empty content leaves the map unchanged.
     */
    private void normalizeImportedDetailContent(Map<String, JSONObject> sysDocumentMap) {
        // Works in place on the JSONObject held in the map; nothing is returned.
        JSONObject wordEditorDetail = sysDocumentMap.get("wordEditorDetail");
        if (wordEditorDetail == null) {
            return;
        }
        String detailContent = wordEditorDetail.getString("detailContent");
        if (HussarUtils.isEmpty(detailContent)) {
            return;
        }
        // The converter is handed the content whatever its structure, so content that is already
        // flow structure passes through it too.
        wordEditorDetail.put("detailContent",
                LegacySectionToPageDocConverter.convertLegacySectionDocIfNeeded(detailContent, false));
    }

    /**
     * Records which structure the exported content uses, so the import can compare it with the
     * content it actually receives.
     */
    private void writeDocumentStructureManifest(String documentPath, String detailContent) {
        // Example: content detected as legacy gives a manifest of contentStructureVersion set to
        // legacy-section-v1.
        JSONObject manifest = new JSONObject();
        manifest.put(CONTENT_STRUCTURE_VERSION,
                LegacySectionToPageDocConverter.isLegacySectionDocument(detailContent)
                        ? LEGACY_SECTION_STRUCTURE_VERSION
                        : FLOW_SECTION_STRUCTURE_VERSION);
        FileUtil.writeJsonToFile(manifest.toJSONString(), documentPath, DOCUMENT_STRUCTURE_FILE_NAME);
    }

    /**
     * A package without this file, or with no declared version, is accepted without comparison.
     */
    private void validateImportedContentStructure(String manifestPath, String detailContent) throws IOException {
        // An IOException while reading is not caught here; importDocumentData's catch then records
        // FILE_NOT_IMPORT.
        JSONObject manifest = FileUtil.readFileToObject(manifestPath, JSONObject.class);
        if (HussarUtils.isEmpty(manifest)) {
            return;
        }
        String declaredVersion = manifest.getString(CONTENT_STRUCTURE_VERSION);
        // Called before normalizeImportedDetailContent, so the content is classified as it
        // arrived, by the same rule the export used.
        String actualVersion = LegacySectionToPageDocConverter.isLegacySectionDocument(detailContent)
                ? LEGACY_SECTION_STRUCTURE_VERSION
                : FLOW_SECTION_STRUCTURE_VERSION;
        if (HussarUtils.isNotEmpty(declaredVersion) && !declaredVersion.equals(actualVersion)) {
            logger.warn("Document structure manifest does not match content, declaredVersion={}, actualVersion={}",
                    declaredVersion, actualVersion);
        }
    }

    /**
     *  由于图片文件和普通附件在导入过程中需要先读取文件，然后到file服务上传，最后生成新的fileId，用新的fileId回填附件记录的图片和文件节点数据。
     *  因此需要单独列出来
     * @param attachmentListPath 附件列表文件地址
     * @param attachmentFolderPath 附件文件夹地址
     * @param sysDocumentMap 文档信息
     * @return 导入错误信息
     */
    private Map<String, Object> importDocumentAttachment(String attachmentListPath, String attachmentFolderPath, Map<String, JSONObject> sysDocumentMap) {
        // The error map starts empty and holds at most one entry, under documentError.
        Map<String, Object> reportError = new HashMap<>();
        // 如果文档不为空则导入文档的附件信息（附件包含图片）
        try {
            // A missing or unreadable list ends the whole attachment step. FileNotFoundException
            // maps to FILE_NOT_IMPORT and any other IOException to FILE_IO. The map is empty when
            // nothing failed.
            List<DocumentAttachmentModel> attachmentList = FileUtil.readFileToArray(attachmentListPath, DocumentAttachmentModel.class);
            if (HussarUtils.isNotEmpty(attachmentList)) {
                for (DocumentAttachmentModel model : attachmentList) {
                    // The list file itself and entries without a name have nothing to upload.
                    if ("attachment.json".equals(model.getFileName()) || HussarUtils.isEmpty(model.getFileName())) {
                        continue;
                    }
                    String filePath = FileUtil.posixPath(attachmentFolderPath, model.getFileName());
                    if (!isInsideFolder(attachmentFolderPath, filePath)) {
                        continue;
                    }
                    File file = new File(filePath);
                    // Entries whose file is outside the folder or missing keep no new file id,
                    // because newFileId is set only after a successful upload.
                    if (HussarUtils.isEmpty(file) || (HussarUtils.isNotEmpty(file) && !file.exists()) ) {
                        continue;
                    }
                    // The attachment type saved at export is passed in when the file is rebuilt.
                    MultipartFile multipartFile = FileUtil.convertFileToMultipartFile(file, model.getAttachmentType());
                    ApiResponse<AttachmentInfoDto> uploadResponse = fileService.upload(multipartFile);
                    if (uploadResponse.isSuccess() && HussarUtils.isNotEmpty(uploadResponse.getData())) {
                        AttachmentInfoDto data = uploadResponse.getData();
                        // newFileId is what changeDocumentAttachmentFileId uses to swap the old id
                        // in the content for the uploaded one.
                        model.setNewFileId(data.getFileId());
                    }
                }
                // 更新文档中的attrs属性中的fileId属性，要用附件列表中新的fileId将图片和普通附件属性中的旧fileId回填掉
                DocumentExportUtil.changeDocumentAttachmentFileId(sysDocumentMap, attachmentList);
            }
        } catch (FileNotFoundException e) {
            reportError.put("documentError", DocumentErrorCodeEnum.FILE_NOT_IMPORT.getCode());
        } catch (IOException e) {
            reportError.put("documentError", DocumentErrorCodeEnum.FILE_IO.getCode());
        }
        return reportError;
    }

    /**
     * Both paths are made canonical first, so ".." segments and symbolic links are resolved before
     * they are compared. The folder itself counts as outside, and so does anything not under it.
     * For example, folder "out/附件" with file name "../a.png" resolves to "out/a.png", which gives
     * false. Throws IOException if a path cannot be made canonical.
     */
    private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
        File folder = new File(folderPath).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        // Path.startsWith compares whole name elements, so a folder "out/a" does not contain
        // "out/ab/x" even though the strings share a prefix.
        return !target.equals(folder) && target.toPath().startsWith(folder.toPath());
    }

    @Override
    public Long dealImageSize(Long docId) {
        // The document and its detail must both exist; neither is checked before use.
        WordModelInfo wordModelInfo = ((WordModelInfoMapper) wordModelInfoService.getBaseMapper()).selectById(docId);
        WordEditorDetails wordEditorDetails = this.wordEditorDetailsService.getWordEditorDetailsById(HussarUtils.toLong(wordModelInfo.getDetailsId())).getData();
        String wordEditorDetail = wordEditorDetails.getDetailContent();
        JSONObject detailContent = JSONObject.parseObject(wordEditorDetail);
        List<String> nodeIdList = new ArrayList<>();
        // Image nodes are rewritten inside the parsed JSON, then the whole content is saved back
        // to the same detail row.
        DealImageSizeUtil.recursionImageNode(detailContent, nodeIdList);
        // The changed JSON tree is turned back into text and saved to the same detail row.
        wordEditorDetails.setDetailContent(detailContent.toString());
        this.wordEditorDetailsService.update(wordEditorDetails);
        return docId;
    }

    /**
     * 全量替换模板标签文字
     * @return 生成结果
     */
    @Override
    public ApiResponse<Object> generateReport(GenerateReportParam generateReportParam) {
        // This method and the next two pass the parameter object straight to the core service and
        // return its response unchanged.
        return this.wordCoreService.generateWordReport(generateReportParam);
    }

    /**
     * 增量替换模板标签文字
     * @return 生成结果
     */
    @Override
    public ApiResponse<Object> generateReportIncrement(GenerateReportParam generateReportParam) {
        return this.wordCoreService.generateWordReportIncrement(generateReportParam);
    }

    /**
     * 利用模板文件生成报告
     * @return 生成结果
     */
    @Override
    public ApiResponse<Object> generateReportFromTemplate(GenerateReportParam generateReportParam) {
        return this.wordCoreService.generateWordReportFromTemplate(generateReportParam);
    }

    @Override
    public ApiResponse<Object> generateReportSecondReplace(GenerateReportSecondReplaceParam param) {
        // Only docId and inputParams are carried into the request.
        GenerateReportSecondReplaceRequest request = new GenerateReportSecondReplaceRequest();
        request.setDocId(param.getDocId());
        request.setInputParams(param.getInputParams());
        // A null result gets a fixed failure message, and a failure passes on the service message.
        // On success the input docId is returned.
        ApiResponse<?> result = wordEditorDetailsService.generateReportSecondReplace(request);
        if (result == null) {
            return ApiResponse.fail("合并文档报告二次替换失败");
        }
        if (!result.isSuccess()) {
            return ApiResponse.fail(result.getMsg());
        }
        // 返回文档ID
        return ApiResponse.success(param.getDocId());
    }

    /**
     * 合并文档并生成报告
     *
     * @param param 合并文档并生成报告入参
     * @return 合并文档并生成报告结果
     */
    @Override
    public ApiResponse<Object> combineDocAndGenerateReportFromTemplate(CombineDocGenerateReportFromTemplateParam param) {
        // Returns a failure response instead of throwing when the parameter or its target id is
        // missing.
        if (param == null || HussarUtils.isEmpty(param.getTargetDocId())) {
            return ApiResponse.fail("targetDocId不能为空");
        }
        // Only non-null fields are copied, so the request keeps its own defaults for the rest. On
        // success the target document id is returned, not the service's result data.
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
        // 返回目标文档ID
        return ApiResponse.success(param.getTargetDocId());
    }

    /**
     * 保存报告文档
     * @param documentSaveDetailsDto 保存参数
     * @return 保存结果
     */
    @Override
    public ApiResponse<DocumentSaveDetailsVo> saveWordEditorDetail(DocumentSaveDetailsDto documentSaveDetailsDto) {
        // Returns null when the parameters are empty or the save does not succeed. When
        // extendResult is present it must hold docId, groupId and modelName, since each is turned
        // into a string. The doc type comes from the first type info row.
        Map<String, Object> wordParam = documentSaveDetailsDto.getParam();
        if (HussarUtils.isNotEmpty(wordParam)) {
            // The loose parameter map is converted to the DTO by property name.
            WordEditorDetailsDto bean = BeanUtil.toBean(wordParam, WordEditorDetailsDto.class);
            ApiResponse<WordEditorDetailsVo> apiResponse = wordDetailOperationService.saveWordEditorDetail(bean);
            if (HussarUtils.isNotEmpty(apiResponse) && apiResponse.isSuccess()) {
                WordEditorDetailsVo data = apiResponse.getData();
                DocumentSaveDetailsVo documentSaveDetailsVo = new DocumentSaveDetailsVo();
                if (HussarUtils.isNotEmpty(data)) {
                    // The whole saved view is also returned, as JSON, under result.
                    documentSaveDetailsVo.setResult((JSONObject) JSONObject.toJSON(data));
                    Map<String, Object> extendResult = data.getExtendResult();
                    if (HussarUtils.isNotEmpty(extendResult)) {
                        documentSaveDetailsVo.setDocId(extendResult.get("docId").toString());
                        documentSaveDetailsVo.setGroupId(extendResult.get("groupId").toString());
                        documentSaveDetailsVo.setDocName(extendResult.get("modelName").toString());
                        if (HussarUtils.isNotEmpty(extendResult.get("docId"))) {
                            // Long.parseLong throws for a non-numeric docId.
                            List<WordDocTypeInfo> infoList = wordTypeInfoService.queryList(Long.parseLong(extendResult.get("docId").toString()));
                            if (HussarUtils.isNotEmpty(infoList) && !infoList.isEmpty()) {
                                documentSaveDetailsVo.setDocType(infoList.get(0).getReportType());
                            }
                        }
                    }
                }
                return ApiResponse.success(documentSaveDetailsVo);
            }
        }
        return null;
    }

    /**
     * 文档下载，返回文件流
     *
     * @param docId 文档id
     */
    @Override
    public DocumentDownloadStreamDTO downDocument(Long docId) {
        // The stream variant here and the byte variant below both delegate to the export service
        // without using a servlet response.
        return this.wordDocExportService.exportDocument(docId);
    }

    /**
     * 文档下载，返回bytes
     *
     * @param docId 文档id
     */
    @Override
    public DocumentDownloadBytesDTO downDocumentBytes(Long docId) {
        return this.wordDocExportService.exportDocumentBytes(docId);
    }
}
