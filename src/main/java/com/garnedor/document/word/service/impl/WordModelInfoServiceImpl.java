/*
 * Manages word model records, which form a tree through parentModelId, together with editor
 * details rows that point back to a model by docId. Paging selects live root models, then loads
 * their descendants one level per query until a level comes back empty, and buildTree nests the
 * flat result into childModelInfo lists. Add and update write the model row first and then the
 * details row matched by docId. Deletion is soft and sets delFlag to "1". Further lookups map
 * detail ids to models and copy a model under a new snowflake id.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.base.Strings;
import com.garnedor.document.word.bean.PageRequestBody;
import com.garnedor.document.word.dao.WordEditorDetailsMapper;
import com.garnedor.document.word.dao.WordModelInfoMapper;
import com.garnedor.document.word.dto.WordModelInfoDto;
import com.garnedor.document.word.enums.OwnErrorEnum;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.WordModelInfoService;
import com.garnedor.document.word.util.PageUtils;
import com.garnedor.document.word.vo.WordModelInfoSearchVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 * WordModelInfo表 服务实现类
 * </p>
 */
@Service("com.garnedor.document.word.service.impl.wordModelInfoServiceImpl")
@HussarTokenDs
public class WordModelInfoServiceImpl extends HussarServiceImpl<WordModelInfoMapper, WordModelInfo> implements WordModelInfoService {

    /**
     * Used for direct queries and inserts. delete and copyWordModelInfo go through the inherited
     * update, updateBatchById and saveOrUpdate instead.
     */
    @Resource
    private WordModelInfoMapper mapper;
    /**
     * Details rows belong to a model through docId, which holds the model's id.
     */
    @Resource
    private WordEditorDetailsMapper wordEditorDetailsMapper;

    @Override
    public ApiResponse<Page<WordModelInfo>> hussarQueryPage(PageRequestBody<WordModelInfo> pageRequestBody) {
        Page<WordModelInfo> page = PageUtils.checkAndGenPage(pageRequestBody);
        WordModelInfo wordModelInfo = pageRequestBody.getParams();
        // Building the wrapper from the params entity turns its non-null fields into equality
        // conditions. The same entity is reused for every child level below, so descendants must
        // match those filters too.
        LambdaQueryWrapper<WordModelInfo> queryWrapper = new LambdaQueryWrapper<>(wordModelInfo);
        queryWrapper.ne(WordModelInfo::getDelFlag, "1");
        // Only root nodes are paged; their descendants are loaded below, level by level.
        queryWrapper.isNull(WordModelInfo::getParentModelId);
        // Page totals are counted over root rows only. Descendants never count toward the page
        // size.
        Page<WordModelInfo> list = mapper.selectPage(page, queryWrapper);
        // Copied into a new list so that each level of descendants can be appended before the tree
        // is built.
        List<WordModelInfo> records = new ArrayList<>(list.getRecords());
        List<Long> parentIds = records.stream().map(WordModelInfo::getId).collect(Collectors.toList());
        // This is a breadth-first walk in which each pass fetches all live children of the
        // previous level with one IN query. For example, roots A and B yield A1 and A2, the next
        // pass yields A1a, and the third pass finds nothing, which ends the loop with five
        // records.
        while (!parentIds.isEmpty()) {
            LambdaQueryWrapper<WordModelInfo> childWrapper = new LambdaQueryWrapper<>(wordModelInfo);
            childWrapper.ne(WordModelInfo::getDelFlag, "1").in(WordModelInfo::getParentModelId, parentIds);
            List<WordModelInfo> children = mapper.selectList(childWrapper);
            records.addAll(children);
            parentIds = children.stream().map(WordModelInfo::getId).collect(Collectors.toList());
        }
        // Only parentless nodes come back from buildTree, and here those are exactly the page's
        // roots. The page therefore keeps the same roots, which now carry nested children.
        List<WordModelInfo> wordModelInfos = buildTree(records);
        list.setRecords(wordModelInfos);
        return ApiResponse.success(list);
    }


    /**
     * Nodes with an empty parentModelId become roots, and findChildren fills each root's subtree.
     * A node whose parent is absent from the list appears nowhere in the result. Roots and
     * siblings keep their input order.
     */
    public static List<WordModelInfo> buildTree(List<WordModelInfo> allNodes) {
        List<WordModelInfo> rootNodes = new ArrayList<>();
        for (WordModelInfo node : allNodes) {
            if (HussarUtils.isEmpty(node.getParentModelId())) { // No parent means it's a root node
                rootNodes.add(node);
            }
        }

        for (WordModelInfo rootNode : rootNodes) {
            findChildren(rootNode, allNodes);
        }

        return rootNodes;
    }

    /**
     * Collects every node whose parentModelId matches the parent's id and recurses into each
     * match, so the whole subtree is wired before this returns. Ids are compared by their string
     * form. Each call scans all nodes, so a tree of n nodes costs about n × n comparisons.
     * childModelInfo is set only when children exist, which leaves leaves untouched.
     */
    private static void findChildren(WordModelInfo parentNode, List<WordModelInfo> allNodes) {
        List<WordModelInfo> children = new ArrayList<>();
        for (WordModelInfo node : allNodes) {
            if (String.valueOf(parentNode.getId()).equals(String.valueOf(node.getParentModelId()))) {
                children.add(node);
                findChildren(node, allNodes);
            }
        }
        if (!children.isEmpty()) {
            parentNode.setChildModelInfo(children);
        }
    }

    @Override
    public ApiResponse<WordModelInfoSearchVo> getWordModelInfoById(Long id) {
        if (HussarUtils.isEmpty(id)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        // The paging query excludes delFlag "1", but this lookup accepts only delFlag exactly "0".
        LambdaQueryWrapper<WordModelInfo> lambdaQueryWrapper = new LambdaQueryWrapper<>();
        lambdaQueryWrapper.eq(WordModelInfo::getId, id)
                .eq(WordModelInfo::getDelFlag, "0");
        List<WordModelInfo> list = mapper.selectList(lambdaQueryWrapper);
        WordModelInfoSearchVo wordModelInfoSearchVo = new WordModelInfoSearchVo();
        // With no matching row the model fields stay unset, and the call still succeeds.
        if (!CollectionUtils.isEmpty(list)) {
            wordModelInfoSearchVo.setModelId(list.get(0).getId());
            wordModelInfoSearchVo.setModelName(list.get(0).getModelName());
            wordModelInfoSearchVo.setModelCode(list.get(0).getModelCode());
            wordModelInfoSearchVo.setGroupId(list.get(0).getGroupId());
            wordModelInfoSearchVo.setModelVersion(list.get(0).getModelVersion());
            wordModelInfoSearchVo.setModelStatus(list.get(0).getModelStatus());
            wordModelInfoSearchVo.setEditStatus(list.get(0).getEditStatus());
            wordModelInfoSearchVo.setValidTime(list.get(0).getValidTime());
            wordModelInfoSearchVo.setDelFlag(list.get(0).getDelFlag());
            wordModelInfoSearchVo.setCreator(list.get(0).getCreator());
            wordModelInfoSearchVo.setLastEditor(list.get(0).getLastEditor());
            wordModelInfoSearchVo.setCreateTime(list.get(0).getCreateTime());
            wordModelInfoSearchVo.setLastTime(list.get(0).getLastTime());
        }

        // Details are looked up by docId whether or not a model row was found, and only the first
        // match is copied.
        LambdaQueryWrapper<WordEditorDetails> detailQueryWrapper = new LambdaQueryWrapper<>();
        detailQueryWrapper.eq(WordEditorDetails::getDocId, id);
        List<WordEditorDetails> details = wordEditorDetailsMapper.selectList(detailQueryWrapper);
        if (!CollectionUtils.isEmpty(details)) {
            wordModelInfoSearchVo.setDetailContent(details.get(0).getDetailContent());
            wordModelInfoSearchVo.setDetailOptions(details.get(0).getDetailOptions());
        }

        return ApiResponse.success(wordModelInfoSearchVo);
    }

    /**
     * Requires an id. The model row matched by that id gets the DTO's descriptive fields. delFlag,
     * parentModelId and detailsId are never set on the update entity.
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> update(WordModelInfoDto wordModelInfoDto) {
        if (HussarUtils.isEmpty(wordModelInfoDto.getId())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        LambdaQueryWrapper<WordModelInfo> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordModelInfo::getId, wordModelInfoDto.getId());

        WordModelInfo wordModelInfo = new WordModelInfo();
        wordModelInfo.setId(wordModelInfoDto.getId());
        wordModelInfo.setModelName(wordModelInfoDto.getModelName());
        wordModelInfo.setGroupId(wordModelInfoDto.getGroupId());
        wordModelInfo.setModelCode(wordModelInfoDto.getModelCode());
        wordModelInfo.setModelVersion(wordModelInfoDto.getModelVersion());
        wordModelInfo.setModelStatus(wordModelInfoDto.getModelStatus());
        wordModelInfo.setEditStatus(wordModelInfoDto.getEditStatus());
        wordModelInfo.setValidTime(wordModelInfoDto.getValidTime());

        // Row counts from both updates are ignored, and the id is returned once the id check
        // passes.
        mapper.update(wordModelInfo, queryWrapper);

        WordEditorDetails wordEditorDetails = new WordEditorDetails();
        wordEditorDetails.setDetailContent(wordModelInfoDto.getDetailContent());
        wordEditorDetails.setDetailOptions(wordModelInfoDto.getDetailOptions());

        LambdaQueryWrapper<WordEditorDetails> detailQueryWrapper = new LambdaQueryWrapper<>();
        detailQueryWrapper.eq(WordEditorDetails::getDocId, wordModelInfoDto.getId());
        // Changes only an existing details row with this docId. No row is created when none
        // exists.
        wordEditorDetailsMapper.update(wordEditorDetails, detailQueryWrapper);
        return ApiResponse.success(wordModelInfoDto.getId());
    }

    /**
     * Requires a non-empty model name. The model is inserted under a new snowflake id, and a
     * details row is inserted with docId set to that id, which is how getWordModelInfoById and
     * update later find it. The model's own detailsId stays unset.
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> add(WordModelInfoDto wordModelInfoDto) {
        if (Strings.isNullOrEmpty(wordModelInfoDto.getModelName())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        WordModelInfo wordModelInfo = new WordModelInfo();
        Long modelId = IdUtil.getSnowflakeNextId();
        wordModelInfo.setId(modelId);
        wordModelInfo.setModelName(wordModelInfoDto.getModelName());
        wordModelInfo.setGroupId(wordModelInfoDto.getGroupId());
        wordModelInfo.setModelCode(wordModelInfoDto.getModelCode());
        wordModelInfo.setModelVersion(wordModelInfoDto.getModelVersion());
        wordModelInfo.setModelStatus(wordModelInfoDto.getModelStatus());
        wordModelInfo.setEditStatus(wordModelInfoDto.getEditStatus());
        wordModelInfo.setValidTime(wordModelInfoDto.getValidTime());
        mapper.insert(wordModelInfo);

        WordEditorDetails wordEditorDetails = new WordEditorDetails();
        wordEditorDetails.setDocId(modelId);
        wordEditorDetails.setDetailContent(wordModelInfoDto.getDetailContent());
        wordEditorDetails.setDetailOptions(wordModelInfoDto.getDetailOptions());
        wordEditorDetailsMapper.insert(wordEditorDetails);
        return ApiResponse.success(modelId);
    }

    /**
     * Performs the same model insert as add but writes no details row. The model instead links to
     * details through the DTO's detailsId, the field that getByWordDetailId and listDetailIds use.
     */
    @Override
    public ApiResponse<Long> addModelInfo(WordModelInfoDto wordModelInfoDto) {
        if (Strings.isNullOrEmpty(wordModelInfoDto.getModelName())) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        WordModelInfo wordModelInfo = new WordModelInfo();
        Long modelId = IdUtil.getSnowflakeNextId();
        wordModelInfo.setId(modelId);
        wordModelInfo.setModelName(wordModelInfoDto.getModelName());
        wordModelInfo.setGroupId(wordModelInfoDto.getGroupId());
        wordModelInfo.setModelCode(wordModelInfoDto.getModelCode());
        wordModelInfo.setModelVersion(wordModelInfoDto.getModelVersion());
        wordModelInfo.setModelStatus(wordModelInfoDto.getModelStatus());
        wordModelInfo.setEditStatus(wordModelInfoDto.getEditStatus());
        wordModelInfo.setValidTime(wordModelInfoDto.getValidTime());
        wordModelInfo.setDetailsId(wordModelInfoDto.getDetailsId());
        mapper.insert(wordModelInfo);

        return ApiResponse.success(modelId);
    }


    /**
     * Rows whose parentModelId is in ids are flagged first, then each listed id is flagged through
     * updateBatchById, whose result is returned. Only direct children are flagged. Deeper
     * descendants keep their flag, but the paging walk no longer reaches them because it stops at
     * deleted parents.
     */
    @Override
    @HussarTransactional
    public ApiResponse<Boolean> delete(List<Long> ids) {
        if (HussarUtils.isEmpty(ids)) {
            throw new HussarException(OwnErrorEnum.PARAMS_NULL_ERROR.getMsg());
        }
        List<WordModelInfo> wordModelInfoList = new ArrayList<>();
        for (Long id : ids) {
            WordModelInfo wordModelInfo = new WordModelInfo();
            wordModelInfo.setId(id);
            wordModelInfo.setDelFlag("1");
            wordModelInfoList.add(wordModelInfo);
        }
        LambdaUpdateWrapper<WordModelInfo> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.in(WordModelInfo::getParentModelId, ids).set(WordModelInfo::getDelFlag, "1");
        this.update(updateWrapper);
        return ApiResponse.success(updateBatchById(wordModelInfoList));
    }

    /**
     * Converts the text id to Long for the match and returns the first model found, or null when
     * no model links to it. delFlag is not checked.
     */
    public WordModelInfo getByWordDetailId(String wordDetailsId) {
        LambdaQueryWrapper<WordModelInfo> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(WordModelInfo::getDetailsId, HussarUtils.toLong(wordDetailsId));
        List<WordModelInfo> wordModelInfos = mapper.selectList(wrapper);
        if (!wordModelInfos.isEmpty()) {
            return wordModelInfos.get(0);
        }
        return null;
    }

    @Override
    public List<WordModelInfo> getByWordDetailIds(List<Long> wordDetailsIds) {
        LambdaQueryWrapper<WordModelInfo> wrapper = new LambdaQueryWrapper<>();
        wrapper.in(WordModelInfo::getDetailsId, wordDetailsIds);
        List<WordModelInfo> wordModelInfos = mapper.selectList(wrapper);

        return wordModelInfos;
    }

    /**
     * The start bound is inclusive and the end bound exclusive, and a null bound is skipped. An
     * empty docIds list applies no id filter. Models without a detail id put null entries in the
     * returned list.
     */
    public List<String> listDetailIds(LocalDateTime startTime, LocalDateTime endTime, List<String> docIds) {
        LambdaQueryWrapper<WordModelInfo> wrapper = new LambdaQueryWrapper<>();
        if (HussarUtils.isNotEmpty(startTime)) {
            wrapper.ge(HussarBaseEntity::getCreateTime, startTime);
        }
        if (HussarUtils.isNotEmpty(endTime)) {
            wrapper.lt(HussarBaseEntity::getCreateTime, endTime);
        }
        if (HussarUtils.isNotEmpty(docIds)) {
            wrapper.in(WordModelInfo::getId, docIds);
        }
        wrapper.ne(WordModelInfo::getDelFlag, "1");
        List<WordModelInfo> wordModelInfos = mapper.selectList(wrapper);
        // One entry is produced per matching model, so models that share a detail id give
        // duplicate entries.
        return wordModelInfos.stream().map(WordModelInfo::getDetailsId).collect(Collectors.toList());
    }

    /**
     * Saves a copy of the source's descriptive fields under a new snowflake id and returns that
     * id. It returns null when the source is empty or the save fails. copyParentModelInfoId
     * becomes the copy's parent, so null makes the copy a root. detailsId is set only when
     * editorDetailsId is given.
     */
    public Long copyWordModelInfo(WordModelInfo oldWordModelInfo, Long editorDetailsId, Long copyParentModelInfoId) {
        if (HussarUtils.isNotEmpty(oldWordModelInfo)) {
            WordModelInfo wordModelInfo = new WordModelInfo();
            Long modelId = IdUtil.getSnowflakeNextId();
            wordModelInfo.setId(modelId);
            wordModelInfo.setModelName(oldWordModelInfo.getModelName());
            wordModelInfo.setGroupId(oldWordModelInfo.getGroupId());
            wordModelInfo.setModelCode(oldWordModelInfo.getModelCode());
            wordModelInfo.setModelVersion(oldWordModelInfo.getModelVersion());
            wordModelInfo.setModelStatus(oldWordModelInfo.getModelStatus());
            wordModelInfo.setEditStatus(oldWordModelInfo.getEditStatus());
            wordModelInfo.setValidTime(oldWordModelInfo.getValidTime());
            if (HussarUtils.isNotEmpty(editorDetailsId)) {
                wordModelInfo.setDetailsId(String.valueOf(editorDetailsId));
            }
            wordModelInfo.setParentModelId(copyParentModelInfoId);
            // The id was just generated, so saveOrUpdate finds no existing row and inserts.
            boolean isSuccess = this.saveOrUpdate(wordModelInfo);
            if (isSuccess) {
                return wordModelInfo.getId();
            }
        }
        return null;
    }
}
