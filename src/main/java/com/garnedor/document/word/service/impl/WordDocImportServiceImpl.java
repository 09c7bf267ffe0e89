/*
 * Imports an uploaded Word file as a template, and backfills type records for templates that
 * already exist. importDoc checks the module licence and has the particular service parse the file
 * into a string map. It then saves that map as an editor detail, saves a model that points to the
 * detail's id, and writes a type record keyed by the new model id. A failed parse, detail save or
 * model save ends it early with a failed response, since each later step needs the id the previous
 * one returned. importHistoryModelInfoType walks every undeleted model and creates or refreshes
 * its type rows.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.document.api.enums.DocumentType;
import com.garnedor.document.common.dao.WordDocTypeInfoMapper;
import com.garnedor.document.common.model.WordDocTypeInfo;
import com.garnedor.document.common.service.impl.WordTypeInfoServiceImpl;
import com.garnedor.document.word.dto.WordModelInfoDto;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.IWordDocImportService;
import com.garnedor.document.word.service.WordEditorDetailsService;
import com.garnedor.document.word.service.WordModelInfoService;
import com.garnedor.document.word.service.WordParticularService;
import com.garnedor.document.word.utils.TypeUtils;
import com.garnedor.hussar.license.ModuleVerify;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * word导入服务
 */
@Service("com.garnedor.document.word.service.impl.WordDocImportServiceImpl")
@HussarTokenDs
public class WordDocImportServiceImpl implements IWordDocImportService {
    /**
     * Shared by both methods to log start and end markers, failures and elapsed seconds.
     */
    private static Logger logger = LoggerFactory.getLogger(WordDocImportServiceImpl.class);

    /**
     * Saves the model in importDoc and supplies the base mapper that importHistoryModelInfoType
     * queries for undeleted models.
     */
    @Autowired
    private WordModelInfoService wordModelInfoService;
    /**
     * Turns the uploaded file into the key-value map that is stored as the document details.
     */
    @Resource
    private WordParticularService wordParticularService;
    /**
     * Persists the parsed map and returns the new details id that the model then refers to.
     */
    @Resource
    private WordEditorDetailsService wordEditorDetailsService;
    /**
     * Injected as the concrete class, whose addOrUpdateWordDocTypeInfo, getBaseMapper and
     * saveOrUpdate are all called in this class.
     */
    @Resource
    private WordTypeInfoServiceImpl wordTypeInfoService;

    /**
     * On success returns the new model's id, and docName and groupId are copied onto both the
     * model and its type record.
     */
    @Override
    public ApiResponse<Long> importDoc(MultipartFile file, Long groupId, String docName) {
        // The import is refused before any parsing when the module licence check fails, so nothing
        // is written in that case.
        ModuleVerify mv =new ModuleVerify();
        boolean b = mv.verify("a775d647e0f64fdd8ad6db742f091ae4");
        if(b == false) {
            return ApiResponse.fail("授权验证失败，请申请智能报告模块授权！");
        }
        // The clock starts after the licence check, so the logged duration covers only parsing and
        // the saves.
        long downloadStartTime = Calendar.getInstance().getTimeInMillis();
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导入开始>>>>>>>>>>>>>>>>>>>>>>>");
        
        try {
            // 根据文档内容构建文档详情
            Map<String, String> parse = wordParticularService.wordParticularImport(file);
            
            // 检查解析结果是否有效
            if (parse == null || parse.isEmpty()) {
                // A null map and an empty map are handled alike, since neither has content to
                // save.
                logger.error("文档解析失败：解析结果为空");
                return ApiResponse.fail("文档解析失败，请检查文件格式是否正确");
            }
            
            // 检查是否包含错误信息
            if (parse.containsKey("error") || parse.containsKey("ERROR")) {
                // The lower-case key is read first, and only when its value is null is the
                // upper-case key used, so a map holding both reports only the lower-case message.
                String errorMsg = parse.get("error") != null ? parse.get("error") : parse.get("ERROR");
                logger.error("文档解析失败：{}", errorMsg);
                return ApiResponse.fail("文档解析失败：" + errorMsg);
            }
            
            // 保存文档详情
            ApiResponse<Long> longApiResponse = wordEditorDetailsService.addWordEditorDetail(null, "1", parse);
            
            // 检查文档详情保存结果
            if (!longApiResponse.isSuccess()) {
                // The save's own message is passed through so the caller sees why the details were
                // not stored.
                logger.error("文档详情保存失败：{}", longApiResponse.getMsg());
                return ApiResponse.fail("文档详情保存失败：" + longApiResponse.getMsg());
            }
            
            // 构建模板对象
            WordModelInfoDto wordModelInfoDto = new WordModelInfoDto();
            // Only name, group and details id are set on the new model here.
            wordModelInfoDto.setModelName(docName);
            wordModelInfoDto.setGroupId(groupId);
            // The details id is stored on the model as a string.
            wordModelInfoDto.setDetailsId(longApiResponse.getData().toString());
            
            // 保存模板对象
            ApiResponse<Long> modelApiResponse = wordModelInfoService.addModelInfo(wordModelInfoDto);
            
            // 检查模板保存结果
            if (!modelApiResponse.isSuccess()) {
                // By this point the details row from the earlier save has already been written,
                // and this method does not remove it.
                logger.error("模板信息保存失败：{}", modelApiResponse.getMsg());
                return ApiResponse.fail("模板信息保存失败：" + modelApiResponse.getMsg());
            }
            
            // 创建文档类型信息
            WordDocTypeInfo wordDocTypeInfo = TypeUtils.createWordDocTypeInfo(modelApiResponse.getData(), docName, DocumentType.WORD_MODEL.getTypeCode(), groupId);

            // 保存文档类型信息
            wordTypeInfoService.addOrUpdateWordDocTypeInfo(wordDocTypeInfo);
            
            // Converts elapsed milliseconds to seconds with three decimals, for example 1234 ms
            // gives "1.234".
            String useTime = String.format("%.3f",((((Calendar.getInstance().getTimeInMillis() - downloadStartTime))*1.0)/1000));
            logger.info("本次({})导入耗时为：{}s", docName, useTime);
            logger.info("<<<<<<<<<<<<<<<<<<<<<<<<文件导入结束>>>>>>>>>>>>>>>>>>>>>>>");
            
            // The response carries the new model id, not the details id.
            return modelApiResponse;
            
        } catch (Exception e) {
            // Any exception becomes a failed response carrying its message instead of propagating
            // to the caller.
            logger.error("文档导入过程中发生异常：{}", e.getMessage(), e);
            return ApiResponse.fail("文档导入失败：" + e.getMessage());
        }
    }

    /**
     * Brings type records in line with every model whose delete flag is 0. Models that already
     * have type rows get their name, group and parent refreshed, and models without one get a new
     * row. A second run therefore updates rows rather than adding duplicates.
     */
    @Override
    public void importHistoryModelInfoType() {
        long downloadStartTime = Calendar.getInstance().getTimeInMillis();
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<历史数据更新开始>>>>>>>>>>>>>>>>>>>>>>>");

        // Only models with delete flag "0" are synced, and rows belonging to deleted models are
        // neither read nor changed.
        LambdaQueryWrapper<WordModelInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(HussarDelflagEntity::getDelFlag,"0");
        List<WordModelInfo> wordModelInfos = wordModelInfoService.getBaseMapper().selectList(queryWrapper);
        for (WordModelInfo wordModelInfo : wordModelInfos) {
            // The type table is queried once per model, matching rows whose report id equals the
            // model id.
            LambdaQueryWrapper<WordDocTypeInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
            lambdaQueryWrapper.eq(WordDocTypeInfo::getReportId, wordModelInfo.getId());
            // The cast relies on the type service's base mapper being a WordDocTypeInfoMapper.
            List<WordDocTypeInfo> wordDocTypeInfos = ((WordDocTypeInfoMapper) wordTypeInfoService.getBaseMapper())
                    .selectList(lambdaQueryWrapper);
            // Several rows may match one model, and each gets the same name, group and parent,
            // while its report type and id stay as stored.
            if(HussarUtils.isNotEmpty(wordDocTypeInfos)){
                for(WordDocTypeInfo wordDocTypeInfo : wordDocTypeInfos) {
                    wordDocTypeInfo.setReportName(wordModelInfo.getModelName());
                    wordDocTypeInfo.setGroupId(wordModelInfo.getGroupId());
                    wordDocTypeInfo.setParentReportId(wordModelInfo.getParentModelId());
                    wordTypeInfoService.saveOrUpdate(wordDocTypeInfo);
                }
            } else {
                // Rows created here always receive the Word model type code, because every row in
                // this loop comes from a model.
                WordDocTypeInfo wordDocTypeInfo = new WordDocTypeInfo();
                // The id is generated here, so saveOrUpdate sees a set id for the new row.
                Long modelId = IdUtil.getSnowflakeNextId();
                wordDocTypeInfo.setId(modelId);
                wordDocTypeInfo.setReportId(wordModelInfo.getId());
                wordDocTypeInfo.setReportType(DocumentType.WORD_MODEL.getTypeCode());
                wordDocTypeInfo.setReportName(wordModelInfo.getModelName());
                wordDocTypeInfo.setGroupId(wordModelInfo.getGroupId());
                wordDocTypeInfo.setParentReportId(wordModelInfo.getParentModelId());
                wordTypeInfoService.saveOrUpdate(wordDocTypeInfo);
            }
        }
        // Same millisecond-to-seconds conversion as in importDoc; the total spans every model
        // handled by the loop.
        String useTime = String.format("%.3f",((((Calendar.getInstance().getTimeInMillis() - downloadStartTime))*1.0)/1000));
        logger.info("本次数据更新耗时为："+useTime+"s");
        logger.info("<<<<<<<<<<<<<<<<<<<<<<<<历史数据更新结束>>>>>>>>>>>>>>>>>>>>>>>");
    }
}
