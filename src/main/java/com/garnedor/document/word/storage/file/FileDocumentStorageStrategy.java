/*
 * Stores Word document content as files, with one WordContentFileInfo record per file holding its
 * path and name, and registers itself in DocumentStorageFactory under "file" at startup. Reads
 * look up the record by id and then load the file through the file operation service. Writes save
 * the file first and persist the record only on success. Deletes remove the file before the
 * record. Working details and saved versions share this code and differ only in where a new file
 * is placed.
 */
package com.garnedor.document.word.storage.file;

import com.garnedor.document.common.factory.DocumentStorageFactory;
import com.garnedor.document.common.file.operation.service.IDocumentFileOperationService;
import com.garnedor.document.common.storage.DocumentStorageStrategy;
import com.garnedor.document.common.vo.WordDocumentVo;
import com.garnedor.document.word.model.WordContentFileInfo;
import com.garnedor.document.word.service.WordContentFileInfoService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.IdUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Document文件存储
 *
 */
@Component("com.garnedor.document.word.storage.mongo.FileDocumentStorageStrategy")
public class FileDocumentStorageStrategy implements DocumentStorageStrategy {

    @Autowired
    private WordContentFileInfoService wordContentFileInfoService;

    @Autowired
    private IDocumentFileOperationService fileOperationService;

    @PostConstruct
    public void register() {
        // Runs after injection, so the factory only receives an instance whose services are
        // already wired.
        DocumentStorageFactory.register("file", this);
    }

    @Override
    public String getWordEditorDetailById(String id) {
        // Details and saved versions are both looked up as file records, so they share one id
        // space.
        return getFileContent(id);
    }

    @Override
    public String saveOrUpdateDetails(WordDocumentVo wordDocumentVo) {
        return saveOrUpdateFile(wordDocumentVo, false);
    }

    @Override
    public boolean deleteDetailsById(String id) {
        return deleteFileById(id);
    }

    @Override
    public String insertOrUpdateSavedVersion(WordDocumentVo wordDocumentVo) {
        // Passing true places a newly created file under a folder derived from the document id.
        return saveOrUpdateFile(wordDocumentVo, true);
    }

    @Override
    public String getSavedVersionById(String id) {
        return getFileContent(id);
    }

    @Override
    public List<WordDocumentVo> getSavedVersionByDocId(String docId) {
        // Blank docId short-circuits to an immutable empty list before any lookup.
        if (HussarUtils.isEmpty(docId)) {
            return Collections.emptyList();
        }
        List<WordContentFileInfo> wordContentFileInfoList = wordContentFileInfoService.getListByDocId(docId);
        if (HussarUtils.isEmpty(wordContentFileInfoList)) {
           return Collections.emptyList();
        }
        List<WordDocumentVo> result = new ArrayList<>();
        for (WordContentFileInfo wordContentFileInfo : wordContentFileInfoList) {
            WordDocumentVo wordDocumentVo = new WordDocumentVo();
            // Every listed record must carry a docId and fileId, because toString is called on
            // both without a null check.
            wordDocumentVo.setDocId(wordContentFileInfo.getDocId().toString());
            // Each record costs one file read, so the work grows with the number of saved
            // versions.
            wordDocumentVo.setContent(fileOperationService.getFileContent(wordContentFileInfo.getFilePath(), wordContentFileInfo.getFileName()));
            wordDocumentVo.setExtendId(wordContentFileInfo.getFileId().toString());
            result.add(wordDocumentVo);
        }
        return result;
    }

    @Override
    public boolean deleteSavedVersionById(String id) {
        return deleteFileById(id);
    }

    protected String getFileContent(String fileId) {
        // The id must match an existing record, because the result is dereferenced without a
        // check.
        WordContentFileInfo wordContentFileInfo = wordContentFileInfoService.getById(fileId);
        String filePath = wordContentFileInfo.getFilePath();
        String fileName = wordContentFileInfo.getFileName();
        return fileOperationService.getFileContent(filePath, fileName);
    }

    protected String saveOrUpdateFile(WordDocumentVo wordDocumentVo, boolean isVersion) {
        // A present extendId means update-in-place, and otherwise a fresh snowflake id is
        // generated, so the same VO saved twice with its returned id reuses one file.
        String detailId = HussarUtils.isNotEmpty(wordDocumentVo.getExtendId()) ? wordDocumentVo.getExtendId() : IdUtil.getSnowflakeNextIdStr();
        WordContentFileInfo wordContentFileInfo = wordContentFileInfoService.getById(detailId);
        String fileName;
        String fileRelativePath;
        if (wordContentFileInfo == null) {
            wordContentFileInfo  = new WordContentFileInfo();
            // The id must be numeric, and a non-numeric extendId throws NumberFormatException
            // here.
            wordContentFileInfo.setFileId(Long.parseLong(detailId));
            if (HussarUtils.isNotEmpty(wordDocumentVo.getDocId())) {
                wordContentFileInfo.setDocId(Long.parseLong(wordDocumentVo.getDocId()));
            }
            // The file name is derived from the id with a ".wcd" suffix, giving one file per
            // record.
            fileName = fileOperationService.getFileSuffixFileName(detailId, ".wcd");
            wordContentFileInfo.setFileName(fileName);
            fileRelativePath = isVersion ?
                    fileOperationService.getFileRelativePath("//.document-store//contentFile//", wordDocumentVo.getDocId(), true)
                    : fileOperationService.getFileRelativePath("//.document-store//contentFile//", true);
            wordContentFileInfo.setFilePath(fileRelativePath);
        } else {
            // Existing records keep their stored path and name, so updates overwrite the same file
            // and isVersion has no effect.
            fileRelativePath = wordContentFileInfo.getFilePath();
            fileName = wordContentFileInfo.getFileName();
        }
        boolean addFileFlag = fileOperationService.saveFileContent(fileRelativePath, fileName, wordDocumentVo.getContent());
        // The record is written only after the file save succeeds, yet the id is returned either
        // way.
        if (addFileFlag) {
            wordContentFileInfoService.saveOrUpdate(wordContentFileInfo);
        }
        return detailId;
    }

    protected boolean deleteFileById(String fileId) {
        // Any exception, including a missing record, is reported as false.
        try {
            WordContentFileInfo wordContentFileInfo = wordContentFileInfoService.getById(fileId);
            String filePath = wordContentFileInfo.getFilePath();
            String fileName = wordContentFileInfo.getFileName();
            boolean deleteFlag = fileOperationService.deleteFile(filePath, fileName);
            // The record is kept when the file cannot be deleted, so the file stays reachable by
            // id.
            if (!deleteFlag) {
                return false;
            }
            return wordContentFileInfoService.removeById(fileId);
        } catch (Exception e) {
            return false;
        }
    }

}
