/*
 * Stores and reads page snapshots with one row per editor details id. upsertLatest validates the
 * snapshot and looks up the row for its editorDetailsId. It then either overwrites that row by
 * primary key or inserts a new one, in a transaction of its own. getLatestByEditorDetailsId reads
 * the row for a given id, and the save and query services use these two methods to write and read
 * snapshots.
 */
package com.garnedor.document.word.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.document.word.dao.WordEditorPageSnapshotMapper;
import com.garnedor.document.word.model.WordEditorPageSnapshot;
import com.garnedor.document.word.service.WordEditorPageSnapshotService;
import com.garnedor.hussar.platform.core.utils.IdUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;

/**
 * 物理分页快照服务实现。
 * 
 * <p>
 * 快照按 editor_details_id 记录并整行覆盖更新。
 * </p>
 */
@Service("com.garnedor.document.word.service.impl.WordEditorPageSnapshotServiceImpl")
@HussarTokenDs
public class WordEditorPageSnapshotServiceImpl
    extends HussarServiceImpl<WordEditorPageSnapshotMapper, WordEditorPageSnapshot>
    implements WordEditorPageSnapshotService {

    /**
     * 在独立事务中新增或覆盖编辑详情对应的分页快照。
     *
     * @param pageDetails 要插入或更新的分页快照
     * @return 成功更新或插入记录时返回1，否则返回0
     * @throws IllegalArgumentException 快照或其必填字段为空时抛出
     */
    @Override
    @HussarTransactional(propagation = Propagation.REQUIRES_NEW)
    public int upsertLatest(WordEditorPageSnapshot pageDetails) {
        // Validation throws before any database access, so an incomplete snapshot never reaches
        // the lookup.
        validate(pageDetails);
        /*
         * 先按 editorDetailsId 读出已有行，存在则用 updateById 覆盖同一行，否则新增。
         */
        WordEditorPageSnapshot existing = getOne(new LambdaQueryWrapper<WordEditorPageSnapshot>()
            .eq(WordEditorPageSnapshot::getEditorDetailsId, pageDetails.getEditorDetailsId()));
        if (existing != null) {
            // Copying the existing primary key onto the incoming object makes updateById overwrite
            // that row, and any id the caller set is replaced.
            pageDetails.setPageDetailsId(existing.getPageDetailsId());
            // The deleted flag is set to 0, so the overwritten row is always stored as not
            // deleted.
            pageDetails.setIsDeleted(0);
            // A false result from updateById maps to 0, which the save service treats as a
            // failure.
            return updateById(pageDetails) ? 1 : 0;
        }
        /*
         * 首次保存时才在应用层生成主键，覆盖保存复用原 pageDetailsId。
         */
        if (pageDetails.getPageDetailsId() == null) {
            // An id the caller has already set is kept for the insert; only a null id gets a
            // generated one.
            pageDetails.setPageDetailsId(IdUtil.getSnowflakeNextId());
        }
        pageDetails.setIsDeleted(0);
        return save(pageDetails) ? 1 : 0;
    }

    /**
     * 按编辑详情ID查询分页快照。
     *
     * @param editorDetailsId 编辑器详情的ID
     * @return 匹配的分页快照，若不存在则返回null
     * @throws IllegalArgumentException 如果editorDetailsId为空
     */
    @Override
    @HussarTransactional(readOnly = true)
    public WordEditorPageSnapshot getLatestByEditorDetailsId(Long editorDetailsId) {
        // A null id fails at once rather than building a query for null.
        if (editorDetailsId == null) {
            throw new IllegalArgumentException("编辑详情ID不能为空");
        }
        // Returns null when no row matches, which the query service turns into a
        // snapshot-not-found failure.
        return getOne(new LambdaQueryWrapper<WordEditorPageSnapshot>()
            .eq(WordEditorPageSnapshot::getEditorDetailsId, editorDetailsId));
    }

    /**
     * 在写库前拒绝缺少必填字段的快照。
     *
     * @param pageDetails 待验证的分页快照
     * @throws IllegalArgumentException 如果快照为null，或相关字段为空或为空白
     */
    private void validate(WordEditorPageSnapshot pageDetails) {
        // Checks run in field order and stop at the first failure, so only one message is
        // reported.
        if (pageDetails == null) {
            throw new IllegalArgumentException("分页快照不能为空");
        }
        if (pageDetails.getEditorDetailsId() == null) {
            throw new IllegalArgumentException("编辑详情ID不能为空");
        }
        if (StringUtils.isBlank(pageDetails.getPageContent())) {
            throw new IllegalArgumentException("物理分页内容不能为空");
        }
        if (StringUtils.isBlank(pageDetails.getAttrsMap())) {
            throw new IllegalArgumentException("节点属性映射不能为空");
        }
        if (StringUtils.isBlank(pageDetails.getSectPrMap())) {
            throw new IllegalArgumentException("节信息映射不能为空");
        }
        // The hash and version are required here, and the save service fills both before calling
        // upsertLatest.
        if (StringUtils.isBlank(pageDetails.getContentHash())) {
            throw new IllegalArgumentException("分页内容哈希不能为空");
        }
        if (StringUtils.isBlank(pageDetails.getConverterVersion())) {
            throw new IllegalArgumentException("转换器版本不能为空");
        }
    }
}
