/*
 * Manages saved versions of an edited Word document. Each version's metadata is a table row
 * reached through the mapper. The version body stays in that row when the configured document
 * storage is "database"; for any other setting it lives in external storage reached through
 * DocStorageUtil. The public methods build or read entities and go through the private helpers
 * selectById, selectList and insertOrUpdate, which merge the two stores on read and split them on
 * write. Deletion only sets the del flag to "1", and the queries filter on that flag.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.word.dao.WordEditSavedVersionMapper;
import com.garnedor.document.word.dto.WordEditSavedVersionDto;
import com.garnedor.document.word.model.WordEditSavedVersion;
import com.garnedor.document.word.service.IWordEditSavedVersionService;
import com.garnedor.document.word.utils.DocStorageUtil;
import com.garnedor.document.word.vo.WordEditSavedVersionListVo;
import com.garnedor.document.word.vo.WordEditSavedVersionVo;
import com.garnedor.hussar.authorization.permit.model.SysUsers;
import com.garnedor.hussar.authorization.permit.service.IHussarBaseUserBoService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("com.garnedor.document.word.service.impl.WordEditSavedVersionImpl")
@HussarTokenDs
public class WordEditSavedVersionImpl implements IWordEditSavedVersionService {

    @Resource
    private WordEditSavedVersionMapper wordEditSavedVersionMapper;

    @Resource
    private IHussarBaseUserBoService iHussarBaseUserBoService;

    @Override
    public ApiResponse<String> save(WordEditSavedVersionDto dto) {
        // A new entity has no id, so insertOrUpdate inserts it. In external mode it first receives
        // a snowflake id there.
        WordEditSavedVersion wordEditSavedVersion = new WordEditSavedVersion();
        wordEditSavedVersion.setHistoryName(dto.getVersionName());
        wordEditSavedVersion.setDetailContent(dto.getVersionContent());
        wordEditSavedVersion.setDetailOptions(dto.getVersionOptions());
        wordEditSavedVersion.setDocId(dto.getDocId());
        wordEditSavedVersion.setWordDataSet(dto.getWordDataSet());
        wordEditSavedVersion.setDataBindDetails(dto.getDataBindDetails());
        wordEditSavedVersion.setInterFaceName(dto.getInterfaceName());
        return insertOrUpdate(wordEditSavedVersion)? ApiResponse.success("保存成功"):ApiResponse.fail("保存失败");
    }

    @Override
    public boolean update(Long versionId, String versionName) {
        // selectById also loads the body from external storage in that mode. The write below then
        // stores the same content again rather than an empty body.
        WordEditSavedVersion wordEditSavedVersion = selectById(String.valueOf(versionId));
        // An empty name leaves the version untouched and returns false.
        if(HussarUtils.isNotEmpty(versionName)){
            wordEditSavedVersion.setHistoryName(versionName);
            return insertOrUpdate(wordEditSavedVersion);
        }
        return false;
    }

    @Override
    public ApiResponse<List<WordEditSavedVersionListVo>> queryHistoryList(Long docId) {
        List<WordEditSavedVersion> wordEditSavedVersions = selectList(docId);
        // Each version with a creator costs one user lookup. The creator name stays unset when no
        // user is found.
        List<WordEditSavedVersionListVo> wordEditSavedVersionListVos = wordEditSavedVersions.stream().map(wordEditSavedVersion -> {
            WordEditSavedVersionListVo vo = new WordEditSavedVersionListVo();
            vo.setVersionId(String.valueOf(wordEditSavedVersion.getId()));
            vo.setVersionName(wordEditSavedVersion.getHistoryName());
            vo.setCreateTime(wordEditSavedVersion.getCreateTime());
            if (HussarUtils.isNotEmpty(wordEditSavedVersion.getCreator())) {
                SysUsers user = iHussarBaseUserBoService.getUser(wordEditSavedVersion.getCreator());
                if (HussarUtils.isNotEmpty(user)) {
                    vo.setCreator(user.getUserName());
                }
            }
            return vo;
        }).collect(Collectors.toList());
        // An empty result is still a success, carrying an empty list and a "no data" message.
        if (HussarUtils.isNotEmpty(wordEditSavedVersionListVos)) {
            return ApiResponse.success(wordEditSavedVersionListVos);
        } else {
            return ApiResponse.success(new ArrayList<>(), "暂无数据");
        }
    }

    @Override
    public ApiResponse<WordEditSavedVersionVo> getHistoryDetail(String id) {
        WordEditSavedVersionVo wordEditSavedVersionVo = new WordEditSavedVersionVo();
        // The content comes from external storage when the storage setting is not "database".
        WordEditSavedVersion wordEditSavedVersion = selectById(id);
        if (HussarUtils.isNotEmpty(wordEditSavedVersion)) {
            wordEditSavedVersionVo.setVersionId(String.valueOf(wordEditSavedVersion.getId()));
            wordEditSavedVersionVo.setCreateTime(wordEditSavedVersion.getCreateTime());
            wordEditSavedVersionVo.setVersionName(wordEditSavedVersion.getHistoryName());
            wordEditSavedVersionVo.setVersionOptions(wordEditSavedVersion.getDetailOptions());
            wordEditSavedVersionVo.setVersionContent(wordEditSavedVersion.getDetailContent());
            wordEditSavedVersionVo.setWordDataSet(wordEditSavedVersion.getWordDataSet());
            wordEditSavedVersionVo.setDataBindDetails(wordEditSavedVersion.getDataBindDetails());
            wordEditSavedVersionVo.setInterfaceName(wordEditSavedVersion.getInterFaceName());
            wordEditSavedVersionVo.setDocId(String.valueOf(wordEditSavedVersion.getDocId()));
            if (HussarUtils.isNotEmpty(wordEditSavedVersion.getCreator())) {
                SysUsers user = iHussarBaseUserBoService.getUser(wordEditSavedVersion.getCreator());
                if (HussarUtils.isNotEmpty(user)) {
                    wordEditSavedVersionVo.setCreator(user.getUserName());
                }
            }
            return ApiResponse.success(wordEditSavedVersionVo);
        } else {
            // A missing row is reported as a failure rather than as an empty result.
            return ApiResponse.fail("查询失败");
        }
    }

    @Override
    public ApiResponse<String> delete(String id) {
        WordEditSavedVersion wordEditSavedVersion = selectById(id);
        if (HussarUtils.isNotEmpty(wordEditSavedVersion)) {
            // Soft delete: the row stays and is only flagged, so the list and id queries below
            // stop returning it.
            wordEditSavedVersion.setDelFlag("1");
            wordEditSavedVersionMapper.updateById(wordEditSavedVersion);
            // In external mode the stored body is removed as well. If that removal fails, the
            // response is a failure even though the flag update has already been issued.
            if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
                boolean isDeletedFromStorage = DocStorageUtil.deleteWordSavedVersionById(id);
                if (!isDeletedFromStorage) {
                    return ApiResponse.fail("删除失败");
                }
            }
            return ApiResponse.success("删除成功");
        }else {
            return ApiResponse.fail("未查询到id对应数据");
        }
    }

    @Override
    public List<String> getVersionIdsByDocIdsAndTime(LocalDateTime startTime, LocalDateTime endTime, List<String> docIds)
    {
        // Each filter is added only when its argument is non-empty. With all three empty, every
        // non-deleted version matches.
        QueryWrapper<WordEditSavedVersion> qw = new QueryWrapper<>();
        if(HussarUtils.isNotEmpty(startTime)) {
            // The start bound is inclusive and the end bound exclusive. For example, 10:00 to
            // 11:00 matches a version created at 10:00 but not one created at 11:00.
            qw.lambda().ge(HussarBaseEntity::getCreateTime, startTime);
        }
        if(HussarUtils.isNotEmpty(endTime)) {
            qw.lambda().lt(HussarBaseEntity::getCreateTime, endTime);
        }
        if(HussarUtils.isNotEmpty(docIds)) {
            qw.lambda().in(WordEditSavedVersion::getDocId, docIds);
        }
        // This filter excludes only flag "1", while selectList requires flag "0".
        qw.lambda().ne(HussarDelflagEntity::getDelFlag,"1");
        List<WordEditSavedVersion> wordEditSavedVersions = wordEditSavedVersionMapper.selectList(qw);
        return wordEditSavedVersions.stream().map(version -> String.valueOf(version.getId())).collect(Collectors.toList());
    }

    @Override
    public List<WordEditSavedVersion> getContentListByIds(List<String> versionIds)
    {
        // Passed straight to the mapper's own query, with no external storage lookup. The returned
        // content is whatever that query reads from the table.
        return wordEditSavedVersionMapper.getContentListByIds(versionIds);
    }

    /**
     * Returns null when no row exists. In external mode the row's content is replaced by the body
     * fetched by the same id.
     */
    private WordEditSavedVersion selectById(String id) {
        WordEditSavedVersion wordEditSavedVersion = wordEditSavedVersionMapper.selectById(id);
        if (wordEditSavedVersion != null && !"database".equals(DocumentStorageConfigUtil.getDocumentStorage())){
            String content = DocStorageUtil.getWordSavedVersionById(id);
            wordEditSavedVersion.setDetailContent(content);
        }
        return wordEditSavedVersion;
    }

    private List<WordEditSavedVersion> selectList(Long docId) {
        LambdaQueryWrapper<WordEditSavedVersion> queryWrapper = new LambdaQueryWrapper<>();
        // Only versions with flag "0" are returned, newest first.
        queryWrapper.eq(WordEditSavedVersion::getDocId, docId)
                .eq(HussarDelflagEntity::getDelFlag, "0")
                .orderByDesc(HussarBaseEntity::getCreateTime);
        List<WordEditSavedVersion> savedVersions = wordEditSavedVersionMapper.selectList(queryWrapper);
        if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
            // One fetch covers the whole document. The result is a map keyed by the version id as
            // a string, and a version missing from the map gets null content.
            Map<String, String> savedVersionsContent = DocStorageUtil.getWordSavedVersionByDocId(docId);
            for (WordEditSavedVersion savedVersion : savedVersions) {
                String versionId = savedVersion.getId().toString();
                savedVersion.setDetailContent(savedVersionsContent.get(versionId));
            }
        }
        return savedVersions;
    }

    private Boolean insertOrUpdate(WordEditSavedVersion wordEditSavedVersion) {
        boolean isSuccess = true; // 数据库存储时为true，否则为写入外部存储的结果
        if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
            // The id must exist before the storage write so that the external entry and the table
            // row share one key.
            if (HussarUtils.isEmpty(wordEditSavedVersion.getId())) {
                wordEditSavedVersion.setId(IdUtil.getSnowflakeNextId());
            }
            isSuccess = DocStorageUtil.insertOrUpdateSavedVersion(wordEditSavedVersion);
            if(isSuccess){
                // After a successful external write, the body is dropped so the table row keeps
                // only metadata. On failure the flag is false, and the short-circuit below skips
                // the table write entirely.
                wordEditSavedVersion.setDetailContent(null);
            }
        }
        // The row lookup decides between update and insert. An existing id with no row, as for a
        // freshly assigned snowflake id, leads to insert.
        WordEditSavedVersion wordEditSavedVersionById = wordEditSavedVersionMapper.selectById(wordEditSavedVersion.getId());
        if(HussarUtils.isNotEmpty(wordEditSavedVersion.getId()) && wordEditSavedVersionById != null){
            isSuccess = isSuccess && wordEditSavedVersionMapper.updateById(wordEditSavedVersion) > 0;
        }else {
            isSuccess = isSuccess && wordEditSavedVersionMapper.insert(wordEditSavedVersion) > 0;
        }
        return isSuccess;
    }
}
