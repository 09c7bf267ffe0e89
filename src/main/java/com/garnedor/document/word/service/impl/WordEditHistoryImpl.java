/*
 * Reads a document's edit history and restores one history entry into the document's current
 * content. queryWordEditHistory returns a document's entries, newest first. The rollback follows a
 * chain of lookups: the history entry gives a docId, the WordModelInfo row with that id gives a
 * detailsId, and that id selects the WordEditorDetails row to overwrite. Each broken link in that
 * chain is reported as a separate failure message, not as an exception.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.document.common.util.DocumentStorageConfigUtil;
import com.garnedor.document.word.dao.WordEditHistoryMapper;
import com.garnedor.document.word.dao.WordEditorDetailsMapper;
import com.garnedor.document.word.dao.WordModelInfoMapper;
import com.garnedor.document.word.dto.WordEditHistoryDto;
import com.garnedor.document.word.model.WordEditHistory;
import com.garnedor.document.word.model.WordEditorDetails;
import com.garnedor.document.word.model.WordModelInfo;
import com.garnedor.document.word.service.IWordEditHistoryService;
import com.garnedor.document.word.utils.DocStorageUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service("com.garnedor.document.word.service.impl.WordEditHistoryImpl")
@HussarTokenDs
public class WordEditHistoryImpl implements IWordEditHistoryService {

    @Resource
    private WordEditHistoryMapper wordEditHistoryMapper;

    @Resource
    private WordEditorDetailsMapper wordEditorDetailsMapper;

    @Resource
    private WordModelInfoMapper wordModelInfoMapper;

    public void saveWordEditHistory(WordEditHistoryDto wordEditHistoryDto) {
        WordEditHistory wordEditHistory = new WordEditHistory();

        wordEditHistoryMapper.insert(wordEditHistory);
    }

    public void deleteWordEditHistory() {

    }

    @Override
    public List<WordEditHistory> queryWordEditHistory(Long docId) {
        LambdaQueryWrapper<WordEditHistory> queryWrapper = new LambdaQueryWrapper<>();
        queryWrapper.eq(WordEditHistory::getDocId, docId);
        // Orders by the shared base-entity creation time, so the first element is the most recent
        // entry.
        queryWrapper.orderByDesc(HussarBaseEntity::getCreateTime);
        List<WordEditHistory> wordEditHistoryList = wordEditHistoryMapper.selectList(queryWrapper);
        return wordEditHistoryList;
    }

    @Override
    public ApiResponse<String> rollbackWordEditHistoryLastVersion(Long id) {
        WordEditHistory wordEditHistory = wordEditHistoryMapper.selectById(id);
        if (HussarUtils.isNotEmpty(wordEditHistory)) {
            String detailContent = wordEditHistory.getDetailContent();
            String detailOptions = wordEditHistory.getDetailOptions();
            Long docId = wordEditHistory.getDocId();
            // The document id is used directly as the primary key of WordModelInfo.
            WordModelInfo wordModelInfo = wordModelInfoMapper.selectById(docId);
            String detailsId = wordModelInfo.getDetailsId();
            if (HussarUtils.isNotEmpty(detailsId)) {
                // detailsId is held as a string on the model row, so it is converted to a long for
                // the primary-key lookup, while the update wrapper below matches it as the raw
                // string.
                WordEditorDetails wordEditorDetails = wordEditorDetailsMapper.selectById(HussarUtils.toLong(detailsId));
                wordEditorDetails.setDetailContent(detailContent);
                wordEditorDetails.setDetailOptions(detailOptions);
                // Outside database storage the content lives in the configured storage, as in
                // WordEditorDetailsServiceImpl.insertOrUpdate, and the column stays empty.
                if (!"database".equals(DocumentStorageConfigUtil.getDocumentStorage())) {
                    // Storage must receive the content before the field is cleared; clearing it
                    // first would write empty content to storage.
                    DocStorageUtil.saveOrUpdateDoc(wordEditorDetails);
                    wordEditorDetails.setDetailContent(null);
                }

                LambdaUpdateWrapper<WordEditorDetails> updateWrapper = new LambdaUpdateWrapper<>();
                updateWrapper.eq(WordEditorDetails::getId, detailsId);
                wordEditorDetailsMapper.update(wordEditorDetails, updateWrapper);
                return ApiResponse.success("还原成功");
            }
            // Reached when the model row has no details id.
            return ApiResponse.fail("未查询到记录详情，还原失败");
        }
        return ApiResponse.fail("未查询到历史记录，还原失败");
    }
}
