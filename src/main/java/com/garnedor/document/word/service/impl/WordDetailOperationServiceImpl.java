/*
 * Saves and loads the content of word editor documents, along with the model record, document type
 * record and data binding tied to each one. A single save first passes a module licence check. It
 * then resolves the detail id, from the request or from the model named by the docId param. The
 * content goes to document storage unless storage is configured as "database", and then to the
 * details table. customSaveProcessing writes the model, type and binding records, and an optional
 * extension can post-process the result. The upload and batch entry points both build a
 * WordEditorDetailsDto and call the single save. Between steps, the params map carries docId,
 * groupId, modelName, parentModelId and checkedTitleIds.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.model.DocDataBindInfo;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.DocumentDataBindService;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.word.dto.WordEditorDetailChildListModel;
import com.garnedor.document.word.dto.WordEditorDetailListDto;
import com.garnedor.document.word.dto.WordEditorDetailsDto;
import com.garnedor.document.word.dto.WordEditorDetailsFileDto;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.IDocumentNotifierService;
import com.garnedor.document.word.service.WordDesignerExtend;
import com.garnedor.document.word.service.WordDetailOperationService;
import com.garnedor.document.word.utils.DocStorageUtil;
import com.garnedor.document.word.utils.TypeUtils;
import com.garnedor.document.word.vo.WordEditorDetailResponseVo;
import com.garnedor.document.word.vo.WordEditorDetailsVo;
import com.garnedor.hussar.core.util.ToolUtil;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Registers the service under its fully qualified class name with the platform transaction and
 * data-source annotations; the public methods repeat the transactional marker.
 */
@HussarTransactional
@Service("com.garnedor.document.word.service.impl.WordDetailOperationServiceImpl")
@HussarTokenDs
public class WordDetailOperationServiceImpl implements WordDetailOperationService {

    /**
     * Parsed to a Long and used as the model's group when the request params carry no non-empty
     * groupId.
     */
    private final String defaultGroupId = "2";

    @Resource
    private WordEditorDetailsServiceImpl wordEditorDetailsService;

    @Resource
    private WordModelInfoServiceImpl wordModelInfoService;

    /**
     * Optional bean and may be null, so it is only called after the null check in
     * customSaveProcessing.
     */
    @Autowired(required = false)
    private IDocumentNotifierService documentNotifierService;

    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    @Resource
    private DocumentDataBindService documentDataBindService;

    /**
     * Optional extension hook; when present it gets the final say on the save result after the
     * built-in save processing.
     */
    @Autowired(required = false)
    private WordDesignerExtend wordDesignerExtend;

    /**
     * 获取WORD详细信息
     *
     * @param wordEditorDetailsDto
     * @return {@link ApiResponse}<{@link WordEditorDetailsVo}>
     */
    @Override
    @HussarTransactional
    public ApiResponse<WordEditorDetailsVo> getWordEditorDetail(WordEditorDetailsDto wordEditorDetailsDto) {
        // Returned as is, still empty, when no detail id is given or the lookup fails, so the
        // caller gets success either way.
        WordEditorDetailsVo wordEditorDetailsVo = new WordEditorDetailsVo();
        if (HussarUtils.isNotEmpty(wordEditorDetailsDto) && HussarUtils.isNotEmpty(wordEditorDetailsDto.getDetailsId())) {
            Long businessId = wordEditorDetailsDto.getDetailsId();
            ApiResponse<WordEditorDetails> wordEditorDetailsById = wordEditorDetailsService.getWordEditorDetailsById(businessId);
            // Only a successful lookup adds the detail and its id and goes on to attach child
            // details through customQueryProcessing.
            if (HussarUtils.isNotEmpty(wordEditorDetailsById) && wordEditorDetailsById.isSuccess()) {
                wordEditorDetailsVo.setWordEditorDetail(wordEditorDetailsById.getData());
                wordEditorDetailsVo.setDetailsId(wordEditorDetailsDto.getDetailsId());
                return ApiResponse.success(customQueryProcessing(wordEditorDetailsDto, wordEditorDetailsVo));
            }
        }
        return ApiResponse.success(wordEditorDetailsVo);
    }


    /**
     * 保存WORD详细信息
     *
     * @param wordEditorDetailsDto
     * @return {@link ApiResponse}<{@link WordEditorDetailsVo}>
     */
    @Override
    @HussarTransactional
    public ApiResponse<WordEditorDetailsVo> saveWordEditorDetail(WordEditorDetailsDto wordEditorDetailsDto) {
        // Every single save goes through this licence check, including those called from the
        // upload and batch methods; on failure nothing is written and a failed response is
        // returned.
        ModuleVerify mv = new ModuleVerify();
        //智能报告
        String code = "a775d647e0f64fdd8ad6db742f091ae4";
        if (mv.verify(code)) {
            WordEditorDetailsVo wordEditorDetailsVo = new WordEditorDetailsVo();
            // Without the DTO or its entity nothing is stored, but the call still reports success
            // with an empty VO.
            if (HussarUtils.isNotEmpty(wordEditorDetailsDto) &&
                    HussarUtils.isNotEmpty(wordEditorDetailsDto.getWordEditorDetails())) {
                // An explicit detail id fills in the entity id only when the entity has none, so
                // an id already on the entity wins over the DTO field.
                if (HussarUtils.isNotEmpty(wordEditorDetailsDto.getDetailsId()) && HussarUtils.isEmpty(wordEditorDetailsDto.getWordEditorDetails().getId())) {
                    //传了详情id
                    wordEditorDetailsDto.getWordEditorDetails().setId(wordEditorDetailsDto.getDetailsId());
                }
                // A docId in params points at an existing model; its stored detailsId then
                // overrides any id set above, so the save updates that model's content.
                if (wordEditorDetailsDto.getParams().containsKey("docId")) {
                    // The docId param is converted to a primitive long before lookup; the model
                    // row is read by that id.
                    long docId = HussarUtils.toLong(wordEditorDetailsDto.getParams().get("docId"));
                    if (HussarUtils.isNotEmpty(docId)) {
                        WordModelInfo byId = wordModelInfoService.getById(docId);
                        if (HussarUtils.isNotEmpty(byId)) {
                            // The model keeps its detail id as a string, so it is parsed with
                            // Long.valueOf before being written to both the DTO and the entity.
                            String detailsId = byId.getDetailsId();
                            //有docId，给detailId赋值
                            wordEditorDetailsDto.setDetailsId(Long.valueOf(detailsId));
                            WordEditorDetails wordEditorDetails = wordEditorDetailsDto.getWordEditorDetails();
                            wordEditorDetails.setId(Long.valueOf(detailsId));
                            //给分组id赋值
                            if (wordEditorDetailsDto.getParams().containsKey("groupId")) {
                                // A groupId key that is present but empty falls back to the stored
                                // model's group, as does a missing key at the else branch, so an
                                // update keeps its group unless a value is sent.
                                if (HussarUtils.isEmpty(wordEditorDetailsDto.getParams().get("groupId"))) {
                                    // 获取的groupId值为空时，取查询出自己model的groupId值
                                    wordEditorDetailsDto.getParams().put("groupId", byId.getGroupId());
                                }
                            } else {
                                wordEditorDetailsDto.getParams().put("groupId", byId.getGroupId());
                            }
                        }
                    }
                }
                //文档详情实体
                WordEditorDetails wordEditorDetails = wordEditorDetailsDto.getWordEditorDetails();
                // The content is kept aside before the storage calls and put back on the entity
                // after them, so the returned entity carries the content as sent.
                String detailContent = wordEditorDetails.getDetailContent();
                // For any storage setting other than "database", the detail goes to document
                // storage first and the returned id, parsed as a Long, becomes the provisional
                // detail id.
                if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
                    //详情存入文档存储
                    String mongoid = DocStorageUtil.saveOrUpdateDoc(wordEditorDetails);
                    wordEditorDetailsVo.setDetailsId(Long.valueOf(mongoid));
                }
                //再存入数据库
                ApiResponse<Long> longApiResponse = wordEditorDetailsService.insertOrUpdate(wordEditorDetailsDto.getWordEditorDetails());
                // A successful database write replaces the storage id with the id returned by
                // insertOrUpdate; on failure the storage id, or null, stays.
                if (longApiResponse.isSuccess()) {
                    wordEditorDetailsVo.setDetailsId(longApiResponse.getData());
                }
                wordEditorDetails.setDetailContent(detailContent);
                wordEditorDetailsVo.setWordEditorDetail(wordEditorDetails);
                // 保存处理
                WordEditorDetailsVo vo = customSaveProcessing(wordEditorDetailsDto, wordEditorDetailsVo);
                // The extension may return a different VO, and that VO is what the caller
                // receives.
                if (HussarUtils.isNotEmpty(wordDesignerExtend)) {
                    vo = wordDesignerExtend.customSaveProcessing(wordEditorDetailsDto, vo);
                }
                return ApiResponse.success(vo);
            }
            return ApiResponse.success(wordEditorDetailsVo);
        } else {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
    }

    /**
     * 保存文档详情（支持文件上传）
     *
     * @param fileDto           文件相关参数DTO
     * @param detailContentFile 上传的内容文件
     * @return ApiResponse<WordEditorDetailsVo> 保存结果
     */
    @Override
    @HussarTransactional
    public ApiResponse<WordEditorDetailsVo> saveWordEditorDetailsPart(WordEditorDetailsFileDto fileDto,
                                                                      MultipartFile detailContentFile) {
        // Maps the upload request onto the same DTO shape used by the JSON save, then delegates to
        // saveWordEditorDetail, so the licence check and all post-save records apply here too.
        try {
            // 1. 构建WordEditorDetailsDto
            WordEditorDetailsDto wordEditorDetailsDto = new WordEditorDetailsDto();
            wordEditorDetailsDto.setDetailsId(fileDto.getDetailsId());
            wordEditorDetailsDto.setParams(fileDto.getParams());
            wordEditorDetailsDto.setDatabindDetails(fileDto.getDatabindDetails());
            wordEditorDetailsDto.setWordDataSet(fileDto.getWordDataSet());
            // A literal "[]" dataset is stored as null, so customSaveProcessing skips it and does
            // not write an empty dataset onto the data binding.
            if ("[]".equals(fileDto.getWordDataSet())) {
                wordEditorDetailsDto.setWordDataSet(null);
            }
            wordEditorDetailsDto.setInterFaceName(fileDto.getInterFaceName());
            wordEditorDetailsDto.setDatabindFieldNum(fileDto.getDatabindFieldNum());

            // 2. 构建WordEditorDetails
            WordEditorDetails wordEditorDetails = new WordEditorDetails();
            wordEditorDetails.setDetailOptions(fileDto.getDetailOptions());

            // 3. 处理文件内容
            if (detailContentFile != null && !detailContentFile.isEmpty()) {
                // The uploaded bytes are read whole into memory and decoded as UTF-8 to form the
                // editor content.
                String detailContent = new String(detailContentFile.getBytes(), StandardCharsets.UTF_8);
                // 校验文件内容是否为空
                if (StringUtils.isBlank(detailContent)) {
                    return ApiResponse.fail("上传的文件内容为空");
                }
                wordEditorDetails.setDetailContent(detailContent);
                wordEditorDetailsDto.setWordEditorDetails(wordEditorDetails);

                // 4. 复用原有保存逻辑
                return saveWordEditorDetail(wordEditorDetailsDto);
            } else {
                return ApiResponse.fail("未上传文件");
            }
        } catch (IOException e) {
            // The read failure is rethrown unchecked with its cause attached, instead of being
            // turned into a failed ApiResponse.
            throw new RuntimeException("文件处理失败: " + e.getMessage(), e);
        }
    }



    /**
     * 保存Word编辑器详细信息
     *
     * @param wordEditorDetailListDto Word编辑器详细信息的数据传输对象，包含文档详细信息的列表
     * @return 保存操作的响应，包含每个文档保存的结果信息
     */
    @Override
    public ApiResponse<List<WordEditorDetailResponseVo>> saveWordEditorDetails(WordEditorDetailListDto wordEditorDetailListDto) {
        // 初始化用于存储响应结果的列表
        List<WordEditorDetailResponseVo> responseVoList = new ArrayList<>();

        // Param values read here: parentModelId selects the children to check for overlap; the
        // same map is later handed to every per-item save.
        Map<String, Object> params = wordEditorDetailListDto.getParams();
        Object parentModelId = params.get("parentModelId");

        // Stays null when no parentModelId is sent, which skips the overlap cleanup entirely.
        List<WordModelInfo> allChildWordModelInfo = null;

        if(HussarUtils.isNotEmpty(parentModelId)){
            // Selects the parent's active children, those with delete flag "0"; the id goes
            // through String.valueOf, so a numeric or a text param both parse.
            LambdaQueryWrapper<WordModelInfo> eq =
                    new LambdaQueryWrapper<WordModelInfo>().eq(WordModelInfo::getParentModelId, Long.valueOf(String.valueOf(parentModelId)))
                            .eq(HussarDelflagEntity::getDelFlag, "0");
            allChildWordModelInfo = wordModelInfoService.list(eq);
        }


        // 新选中的标题覆盖了已有子文档的标题时，删除该子文档
        List<WordEditorDetailChildListModel> wordEditorDetails = wordEditorDetailListDto.getWordEditorDetails();
        // Before saving, any existing child whose checked title ids all appear in a new item's ids
        // is removed. For example, new "a,b,c" removes a child with "a,b" but keeps one with
        // "a,d".
        if(HussarUtils.isNotEmpty(wordEditorDetails) && HussarUtils.isNotEmpty(allChildWordModelInfo)){
            for(int i=0; i< wordEditorDetails.size(); i++){
                WordEditorDetailChildListModel wordEditorDetail = wordEditorDetails.get(i);
                String checkedTitleIdsNew = wordEditorDetail.getCheckedTitleIds();
                if(HussarUtils.isNotEmpty(checkedTitleIdsNew)){
                    // Ids are compared as raw strings split on commas, with no trimming, so "a, b"
                    // and "a,b" do not match.
                    List<String> checkedTitleIdsNewList = new ArrayList<>(Arrays.asList(checkedTitleIdsNew.split(",")));

                    if(HussarUtils.isNotEmpty(allChildWordModelInfo)){
                        for(WordModelInfo childWordModelInfo : allChildWordModelInfo){
                            String checkedTitleIdsOld = childWordModelInfo.getCheckedTitleIds();
                            if(HussarUtils.isNotEmpty(checkedTitleIdsOld)){
                                List<String> checkedTitleIdsOldList = new ArrayList<>(Arrays.asList(checkedTitleIdsOld.split(",")));

                                // containsAll also matches when the two lists are equal, so a
                                // child with exactly the same titles is replaced too.
                                if(checkedTitleIdsNewList.containsAll(checkedTitleIdsOldList)){
                                    LambdaUpdateWrapper<WordModelInfo> wordModelInfoLambdaUpdateWrapper = new LambdaUpdateWrapper<>();
                                    // The model row is only flagged "1", not removed; its detail
                                    // row and document type rows are deleted outright.
                                    wordModelInfoLambdaUpdateWrapper.eq(WordModelInfo::getId, childWordModelInfo.getId())
                                            .set(HussarDelflagEntity::getDelFlag, "1");
                                    wordModelInfoService.update(wordModelInfoLambdaUpdateWrapper);
                                    wordEditorDetailsService.deleteById(childWordModelInfo.getDetailsId());

                                    LambdaQueryWrapper<WordDocTypeInfo> wordDocTypeInfoLambdaQueryWrapper = new LambdaQueryWrapper<>();
                                    wordDocTypeInfoLambdaQueryWrapper.eq(WordDocTypeInfo::getReportId, childWordModelInfo.getId());
                                    wordTypeInfoService.remove(wordDocTypeInfoLambdaQueryWrapper);
                                }
                            }
                        }
                    }
                }
            }
        }

        // 检查传入的Word编辑器详细信息列表是否非空
        if (HussarUtils.isNotEmpty(wordEditorDetailListDto) && HussarUtils.isNotEmpty(wordEditorDetailListDto.getWordEditorDetails())) {
            // 遍历Word编辑器详细信息列表中的每一个项目
            for (WordEditorDetailChildListModel wordEditorDetail : wordEditorDetailListDto.getWordEditorDetails()) {
                // 构建单个文档保存的DTO对象
                WordEditorDetailsDto tempWordEditorDetail = getWordEditorDetailsDto(wordEditorDetailListDto, wordEditorDetail);
                // 调用保存单个文档的方法
                ApiResponse<WordEditorDetailsVo> apiResponse = this.saveWordEditorDetail(tempWordEditorDetail);
                // 构建单个文档保存结果的响应对象
                WordEditorDetailResponseVo responseVo = new WordEditorDetailResponseVo();
                // Each item gets its own result entry, so a failed item, such as one failing the
                // licence check, is reported without stopping the others.
                responseVo.setSuccess(apiResponse.isSuccess());
                responseVo.setMsg(apiResponse.getMsg());
                // 如果保存成功，提取文档保存的详细信息
                if (apiResponse.isSuccess() && HussarUtils.isNotEmpty(apiResponse.getData())) {
                    WordEditorDetailsVo responseData = apiResponse.getData();
                    responseVo.setDetailId(String.valueOf(responseData.getDetailsId()));
                    // These values come from the extendResult written by customSaveProcessing; a
                    // missing key becomes the text "null" through String.valueOf.
                    responseVo.setDocId(String.valueOf(responseData.getExtendResult().get("docId")));
                    responseVo.setModelName(String.valueOf(responseData.getExtendResult().get("modelName")));
                }
                // 将单个文档保存结果的响应对象添加到响应结果列表中
                responseVoList.add(responseVo);
            }
            // 返回保存操作成功的响应，包含保存结果列表
            return ApiResponse.success(responseVoList);
        }
        // 如果传入的Word编辑器详细信息列表为空，返回保存操作失败的响应
        return ApiResponse.fail(-1, responseVoList, "保存失败");
    }


    /**
     * 获取Word编辑器详细信息的DTO对象
     *
     * @param wordEditorDetailListDto 包含多个Word编辑器详细信息的DTO对象，用于初始化新创建的DTO实例。
     * @param wordEditorDetail        包含具体Word编辑器详细信息的DTO对象，用于初始化新创建的DTO实例。
     * @return 初始化后的WordEditorDetailsDto对象，包含了指定的详细信息。
     */
    @NotNull
    private static WordEditorDetailsDto getWordEditorDetailsDto(WordEditorDetailListDto wordEditorDetailListDto, WordEditorDetailChildListModel wordEditorDetail) {
        // 构建单个文档保存的DTO对象
        WordEditorDetailsDto tempWordEditorDetail = new WordEditorDetailsDto();
        // Every item shares the list-level detail id, data bindings, dataset, options and
        // interface name; only the model name, title ids and content come from the item.
        tempWordEditorDetail.setDetailsId(wordEditorDetailListDto.getDetailsId());
        tempWordEditorDetail.setDatabindDetails(wordEditorDetailListDto.getDatabindDetails());
        tempWordEditorDetail.setWordDataSet(wordEditorDetailListDto.getWordDataSet());

        // All items share one params map from the list DTO; modelName and checkedTitleIds are
        // overwritten for each item just before its save, and saves run one after another.
        Map<String, Object> params = wordEditorDetailListDto.getParams();
        params.put("modelName", wordEditorDetail.getModelName());
        params.put("checkedTitleIds", wordEditorDetail.getCheckedTitleIds());
        tempWordEditorDetail.setParams(params);

        // 构建单个文档保存的实体对象
        WordEditorDetails wordEditorDetails = new WordEditorDetails();
        wordEditorDetails.setDetailOptions(wordEditorDetailListDto.getDetailOptions());
        wordEditorDetails.setDetailContent(wordEditorDetail.getDetailContent());
        tempWordEditorDetail.setWordEditorDetails(wordEditorDetails);

        tempWordEditorDetail.setInterFaceName(wordEditorDetailListDto.getInterFaceName());
        return tempWordEditorDetail;
    }

    /**
     * 自定义保存处理
     *
     * @param wordEditorDetailsDto WORD设计师详细信息DTO
     * @param wordEditorDetailsVo  WORD设计师详细信息VO
     * @return {@link WordEditorDetailsVo}
     */
    public WordEditorDetailsVo customSaveProcessing(WordEditorDetailsDto wordEditorDetailsDto, WordEditorDetailsVo wordEditorDetailsVo) {
        // Without params, no model, type or binding record is written, and the VO comes back
        // without extendResult.
        Map<String, Object> params = wordEditorDetailsDto.getParams();
        if (HussarUtils.isNotEmpty(params)) {
            //封装信息,构建wordModelInfo实体
            WordModelInfo wordModelInfo = new WordModelInfo();
            // A docId updates that model; without one a new snowflake id is generated, so the save
            // creates a new model.
            if (HussarUtils.isNotEmpty(params.get("docId"))) {
                wordModelInfo.setId(Long.valueOf(params.get("docId").toString()));
            } else {
                // null传进来，就是新增
                wordModelInfo.setId(IdUtil.getSnowflakeNextId());
            }
            // modelName is read without a presence check, so a save that reaches here needs that
            // param set.
            wordModelInfo.setModelName(params.get("modelName").toString());
            if (HussarUtils.isNotEmpty(params.get("groupId"))) {
                wordModelInfo.setGroupId(Long.valueOf(params.get("groupId").toString()));
            } else {
                wordModelInfo.setGroupId(Long.valueOf(defaultGroupId));
            }
            if (ToolUtil.isNotEmpty(params.get("parentModelId"))) {
                wordModelInfo.setParentModelId(Long.valueOf(params.get("parentModelId").toString()));
            }
            // Links the model to the detail id that the save method obtained from storage or the
            // database; that id must be set before this call.
            wordModelInfo.setDetailsId(wordEditorDetailsVo.getDetailsId().toString());
            // Title ids are set only when present, so an update without them leaves the field
            // unset on the entity passed to saveOrUpdate.
            if (params.containsKey("checkedTitleIds") && HussarUtils.isNotEmpty(params.get("checkedTitleIds"))) {
                wordModelInfo.setCheckedTitleIds(String.valueOf(params.get("checkedTitleIds")));
            }
            //模版信息插入数据库
            wordModelInfoService.saveOrUpdate(wordModelInfo);


            if (documentNotifierService != null) {
                // Listeners hear of the title after every model save, whether new or updated.
                documentNotifierService.notifyTitleChanged(wordModelInfo.getId(), wordModelInfo.getModelName());
            }

            String modelName = params.get("modelName").toString();
            //设置docTypeInfo实体
            List<WordDocTypeInfo> wordDocTypeInfos = wordTypeInfoService.queryList(wordModelInfo.getId());
            // Builds the type record with the model id, name, the WORD_MODEL type code, group and
            // parent, reading back the existing type rows for this model first.
            WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(
                    wordModelInfo.getId(), modelName, DocumentType.WORD_MODEL.getTypeCode(), wordModelInfo.getGroupId(), wordModelInfo.getParentModelId()
            );
            // When type rows already exist for this model, the first row's id and report type are
            // carried over, so the saved record reuses that id and keeps the stored report type.
            if (HussarUtils.isNotEmpty(wordDocTypeInfos)) {
                //如果是修改
                wordDocTypeInfo.setId(wordDocTypeInfos.get(0).getId());
                //报告类型回写
                wordDocTypeInfo.setReportType(wordDocTypeInfos.get(0).getReportType());
            }
            //保存文档类型
            wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
            // The binding uses the model id as both its own id and its document id, so each model
            // has a single binding record that later saves update.
            final DocDataBindInfo dataBindInfo = new DocDataBindInfo();
            dataBindInfo.setDataBindId(wordModelInfo.getId());
            dataBindInfo.setDocId(wordModelInfo.getId());
            // Optional binding fields are copied only when non-empty, so empty values in the
            // request are not set on the binding passed to insertOrUpdate.
            if (HussarUtils.isNotEmpty(wordEditorDetailsDto.getInterFaceName())) {
                dataBindInfo.setInterFaceName(wordEditorDetailsDto.getInterFaceName());
            }
            if (HussarUtils.isNotEmpty(wordEditorDetailsDto.getDatabindFieldNum())) {
                dataBindInfo.setDatabindFieldNum(wordEditorDetailsDto.getDatabindFieldNum());
            }
            if (HussarUtils.isNotEmpty(wordEditorDetailsDto.getWordDataSet())) {
                dataBindInfo.setWordDataSet(wordEditorDetailsDto.getWordDataSet());
            }
            if (HussarUtils.isNotEmpty(wordEditorDetailsDto.getDatabindDetails())) {
                dataBindInfo.setDataBindDetails(wordEditorDetailsDto.getDatabindDetails());
            }

            documentDataBindService.insertOrUpdate(dataBindInfo);
            //回显信息
            Map<String, Object> extendResult = new HashMap<>();
            //文档主键
            extendResult.put("docId", wordModelInfo.getId());
            // The batch save reads docId and modelName from this map to fill in each item's
            // response.
            extendResult.put("groupId", wordModelInfo.getGroupId());
            extendResult.put("modelName", wordModelInfo.getModelName());
            wordEditorDetailsVo.setExtendResult(extendResult);
        }
        return wordEditorDetailsVo;
    }

    /**
     * Attaches the detail entities of the child models under the docId param to the result. The
     * request params map itself becomes extendResult, so the caller's map gains a "childDetails"
     * entry. Children are matched by parent id only, with no delete-flag condition. Without a
     * docId, the params are returned unchanged as extendResult.
     */
    public WordEditorDetailsVo customQueryProcessing(WordEditorDetailsDto wordEditorDetailsDto, WordEditorDetailsVo wordEditorDetailsVo) {
        // 提取DTO中的额外参数
        Map<String, Object> extendResult = wordEditorDetailsDto.getParams();
        // 检查参数是否为空或docId是否存在
        if (ToolUtil.isNotEmpty(wordEditorDetailsDto.getParams()) && ToolUtil.isNotEmpty(wordEditorDetailsDto.getParams().get("docId"))) {
            String docId = wordEditorDetailsDto.getParams().get("docId").toString();
            LambdaQueryWrapper<WordModelInfo> wordModelInfoLambdaQueryWrapper = new LambdaQueryWrapper<>();
            // 构建查询条件，根据parentModelId查询子模型
            wordModelInfoLambdaQueryWrapper.eq(WordModelInfo::getParentModelId, docId);
            // 执行查询，获取子模型列表
            List<WordModelInfo> wordModelInfos = wordModelInfoService.getBaseMapper().selectList(wordModelInfoLambdaQueryWrapper);
            // 检查查询结果是否为空
            if(ToolUtil.isNotEmpty(wordModelInfos)){
                List<Long> businessIds = new ArrayList<>();
                for(WordModelInfo wordModelInfo : wordModelInfos){
                    // Children keep detail ids as strings, so each is parsed to a Long for the
                    // batch lookup by ids.
                    businessIds.add(Long.valueOf(wordModelInfo.getDetailsId()));
                }
                List<WordEditorDetails> wordEditorDetails = wordEditorDetailsService.getDetailsByIds(businessIds);
                // 将子模型的详细信息添加到扩展结果中
                extendResult.put("childDetails", wordEditorDetails);
            }
        }
        // 将处理后的扩展结果设置到输出对象中
        wordEditorDetailsVo.setExtendResult(extendResult);
        // 返回处理后的输出对象
        return wordEditorDetailsVo;
    }
}
