/*
 * Stores Word editor document content and its saved versions in MongoDB, and registers itself with
 * DocumentStorageFactory under the key "mongo". Each save measures the content in UTF-8 bytes
 * through GridFsService. Content over the threshold goes into a GridFS file and the record keeps
 * only that file's id; other content is kept inline in the record. Reads check which of the two a
 * record holds and return the content from there. Updates and deletes remove GridFS files that a
 * record no longer points to, so that orphan files are not left behind.
 */
package com.garnedor.document.word.storage.mongo;

import com.garnedor.document.common.factory.DocumentStorageFactory;
import com.garnedor.document.common.storage.DocumentStorageStrategy;
import com.garnedor.document.common.vo.WordDocumentVo;
import com.garnedor.document.word.storage.mongo.constant.MGDocumentConstant;
import com.garnedor.document.word.storage.mongo.model.MGWordEditorDetails;
import com.garnedor.document.word.storage.mongo.model.MGWordEditorSavedVersion;
import com.garnedor.document.word.storage.mongo.service.GridFsService;
import com.garnedor.document.word.storage.mongo.service.WordEditorDetailsRepository;
import com.garnedor.document.word.storage.mongo.service.WordEditorSavedVersionRepository;
import com.mongodb.client.result.UpdateResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Component;

/**
 * Mongo Document Storage Service Strategy Implementation </p>
 */
@Component("com.garnedor.document.word.storage.mongo.MGDocumentStorageStrategy")
public class MGDocumentStorageStrategy implements DocumentStorageStrategy {

    @Resource
    private WordEditorDetailsRepository wordEditorDetailsRepository;

    @Resource
    private WordEditorSavedVersionRepository wordEditorSavedVersionRepository;

    @Autowired
    private MongoTemplate mongoTemplate;

    @Autowired
    private GridFsService gridFsService;

    /**
     * Runs once field injection is done, so the factory only ever receives a fully wired instance.
     */
    @PostConstruct
    public void register() {
        // 注册存储策略
        DocumentStorageFactory.register("mongo", this );
    }

    /**
     * 根据id查询文档内容
     * @param id
     * @return
     */
    @Override
    public String getWordEditorDetailById(String id) {
        // A record holds either a GridFS file id or inline content, so a non-empty file id decides
        // where the text is read from.
        Optional<MGWordEditorDetails> documentOptional = wordEditorDetailsRepository.findById(id);
        if (documentOptional.isPresent()) {
            MGWordEditorDetails document = documentOptional.get();
            // 检查是否使用GridFS存储
            if (document.getGridFsFileId() != null && !document.getGridFsFileId().isEmpty()) {
                return gridFsService.readFromGridFS(document.getGridFsFileId());
            } else {
                return document.getDetailContent();
            }
        }
        // An unknown id gives null rather than an exception.
        return null;
    }

    /**
     * 保存或修改文档内容
     * @param wordDocumentVo
     * @return
     */
    @Override
    public String saveOrUpdateDetails(WordDocumentVo wordDocumentVo) {
        // A fresh entity is built instead of loading the stored one. Saving it under an existing
        // id replaces the whole record, so a field set in an earlier save, such as an old file id,
        // is not carried over.
        MGWordEditorDetails mgWordEditorDetails = new MGWordEditorDetails();
        String content = wordDocumentVo.getContent();
        String oldGridFsFileId = null;
        // The previous file id has to be read before the save overwrites the record, because
        // afterwards there is no way left to find the old file.
        if (wordDocumentVo.getExtendId() != null) {
            oldGridFsFileId = wordEditorDetailsRepository.findById(wordDocumentVo.getExtendId())
                    .map(MGWordEditorDetails::getGridFsFileId).orElse(null);
        }
        
        // 检查内容大小，决定是否使用GridFS
        if (gridFsService.shouldUseGridFS(content)) {
            // 大内容存储到GridFS
            String gridFsFileId = gridFsService.storeToGridFS(content, "detail_" + wordDocumentVo.getExtendId());
            // Because the size check uses a strict greater-than, content of exactly 15,728,640
            // bytes stays inline and only larger content goes to GridFS.
            mgWordEditorDetails.setGridFsFileId(gridFsFileId);
        } else {
            // 小内容直接存储
            mgWordEditorDetails.setDetailContent(content);
        }
        
        // With a null extendId the repository assigns a new id on save, and that id is what the
        // method returns.
        mgWordEditorDetails.setMongoId(wordDocumentVo.getExtendId());
        MGWordEditorDetails save = wordEditorDetailsRepository.save(mgWordEditorDetails);
        // The old file is removed only after the new record is saved, so the record never points
        // at a file that has already been deleted. If the content went from large to small, the
        // current id is null and the old file is removed.
        deleteReplacedGridFsFile(oldGridFsFileId, save.getGridFsFileId());
        return save.getMongoId();
    }

    /**
     * 根据文档id删除文档内容
     * @param id
     * @return
     */
    @Override
    public boolean deleteDetailsById(String id) {
        // Any exception from the lookup or the delete is turned into a false return. GridFS delete
        // failures are caught inside GridFsService and do not reach this method.
        try {
            // 先获取文档，检查是否有GridFS文件需要删除
            Optional<MGWordEditorDetails> documentOptional = wordEditorDetailsRepository.findById(id);
            if (documentOptional.isPresent()) {
                MGWordEditorDetails document = documentOptional.get();
                if (document.getGridFsFileId() != null && !document.getGridFsFileId().isEmpty()) {
                    gridFsService.deleteFromGridFS(document.getGridFsFileId());
                }
            }
            
            // 删除文档记录
            wordEditorDetailsRepository.deleteById(id);
            // True is also returned when no record had this id.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 新建或修改版本内容
     * @param wordDocumentVo
     * @return
     */
    @Override
    public String insertOrUpdateSavedVersion(WordDocumentVo wordDocumentVo) {
        // Follows the same steps as saveOrUpdateDetails, but against the saved-version repository,
        // and it also records which document the version belongs to.
        MGWordEditorSavedVersion mgWordEditorSavedVersion = new MGWordEditorSavedVersion();
        String content = wordDocumentVo.getContent();
        String oldGridFsFileId = null;
        if (wordDocumentVo.getExtendId() != null) {
            oldGridFsFileId = wordEditorSavedVersionRepository.findById(wordDocumentVo.getExtendId())
                    .map(MGWordEditorSavedVersion::getGridFsFileId).orElse(null);
        }
        
        // The docId link is what getSavedVersionByDocId filters on.
        mgWordEditorSavedVersion.setDocId(wordDocumentVo.getDocId());
        
        // 检查内容大小，决定是否使用GridFS
        if (gridFsService.shouldUseGridFS(content)) {
            // 大内容存储到GridFS
            String gridFsFileId = gridFsService.storeToGridFS(content, "version_" + wordDocumentVo.getExtendId());
            mgWordEditorSavedVersion.setGridFsFileId(gridFsFileId);
        } else {
            // 小内容直接存储
            mgWordEditorSavedVersion.setDetailContent(content);
        }
        
        mgWordEditorSavedVersion.setMongoId(wordDocumentVo.getExtendId());
        MGWordEditorSavedVersion save = wordEditorSavedVersionRepository.save(mgWordEditorSavedVersion);
        // Same order as for details: save first, then delete the file that the record no longer
        // uses.
        deleteReplacedGridFsFile(oldGridFsFileId, save.getGridFsFileId());
        return save.getMongoId();
    }

    /**
     * 根据版本id查询文档内容
     * @param versionId
     * @return
     */
    @Override
    public String getSavedVersionById(String versionId) {
        // Same inline-or-GridFS choice as getWordEditorDetailById; a missing version gives null.
        Optional<MGWordEditorSavedVersion> documentOptional = wordEditorSavedVersionRepository.findById(versionId);
        if (documentOptional.isPresent()) {
            MGWordEditorSavedVersion document = documentOptional.get();
            // 检查是否使用GridFS存储
            if (document.getGridFsFileId() != null && !document.getGridFsFileId().isEmpty()) {
                return gridFsService.readFromGridFS(document.getGridFsFileId());
            } else {
                return document.getDetailContent();
            }
        }
        return null;
    }

    /**
     * 批量查询文档id对应的版本
     * @param docId
     * @return
     */
    @Override
    public List<WordDocumentVo> getSavedVersionByDocId(String docId) {
        // A null docId gives an immutable empty list and does not query the database.
        if (docId != null) {
            // In MongoDB, ne(1) also matches records with no del_flag field, so versions that were
            // never logically deleted are included.
            Query query = new Query(Criteria.where("docId").is(docId).and("del_flag").ne(1));
            List<MGWordEditorSavedVersion> mgWordEditorSavedVersions = mongoTemplate.find(query, MGWordEditorSavedVersion.class);

            List<WordDocumentVo> result = new ArrayList<>();
            for (MGWordEditorSavedVersion mgWordEditorSavedVersion : mgWordEditorSavedVersions) {
                WordDocumentVo vo = new WordDocumentVo();
                // The returned VOs carry only the version id and its content; docId is not copied
                // back.
                vo.setExtendId(mgWordEditorSavedVersion.getMongoId());
                
                String content;
                // Content is read for every version up front, so one document with several
                // GridFS-backed versions can mean several large reads in one call.
                if (mgWordEditorSavedVersion.getGridFsFileId() != null && !mgWordEditorSavedVersion.getGridFsFileId().isEmpty()) {
                    content = gridFsService.readFromGridFS(mgWordEditorSavedVersion.getGridFsFileId());
                } else {
                    content = mgWordEditorSavedVersion.getDetailContent();
                }
                vo.setContent(content);
                result.add(vo);
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * 根据版本id删除版本内容
     * @param id
     * @return
     */
    @Override
    public boolean deleteSavedVersionById(String id) {
        // A failure in the query or the update is turned into a false return.
        try {
            // 先获取版本记录，检查是否有GridFS文件需要删除
            Query query = new Query(Criteria.where(MGDocumentConstant.MONGO_ID).is(id));
            List<MGWordEditorSavedVersion> versions = mongoTemplate.find(query, MGWordEditorSavedVersion.class);
            
            // Files are removed before the del_flag update, so the record is kept but no longer
            // has its GridFS content.
            for (MGWordEditorSavedVersion version : versions) {
                if (version.getGridFsFileId() != null && !version.getGridFsFileId().isEmpty()) {
                    gridFsService.deleteFromGridFS(version.getGridFsFileId());
                }
            }
            
            // 执行逻辑删除（更新 del_flag 字段）
            Query updateQuery = new Query(Criteria.where(MGDocumentConstant.MONGO_ID).is(id));
            // A logical delete: the record stays in the collection and is only hidden from
            // getSavedVersionByDocId.
            Update update = new Update().set("del_flag", 1);
            UpdateResult result = mongoTemplate.updateFirst(updateQuery, update, MGWordEditorSavedVersion.class);
            // False when no record matched. In MongoDB it is also false when del_flag was already
            // 1, because setting the same value does not count as a modification.
            return result.getModifiedCount() > 0;
        }  catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes the GridFS file that a saved record held before, once the record no longer points
     * at it.
     */
    private void deleteReplacedGridFsFile(String oldGridFsFileId, String currentGridFsFileId) {
        // No delete happens when there was no old file, or when the old and new ids are the same.
        if (oldGridFsFileId != null && !oldGridFsFileId.isEmpty() && !oldGridFsFileId.equals(currentGridFsFileId)) {
            gridFsService.deleteFromGridFS(oldGridFsFileId);
        }
    }
}
