/*
 * Writes, reads and deletes document text as UTF-8 files in one GridFS bucket, and decides by byte
 * size when text should go there. GridFS file ids pass to and from callers as hex strings and are
 * turned back into ObjectId on each read or delete. Reads look up the file length first and then
 * choose one of two strategies: a single exactly sized buffer for files up to 100 MB, or a chunked
 * copy for larger ones. Deletes never throw, so callers can clean up files without guarding the
 * call.
 */
package com.garnedor.document.word.storage.mongo.service;

import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSDownloadStream;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.MongoDatabaseFactory;
import org.springframework.stereotype.Service;

/**
 * GridFS 服务类，处理超过 15MB 的大文档存储 </p>
 */
@Service
public class GridFsService {

    @Autowired
    private MongoDatabaseFactory mongoDatabaseFactory;

    /**
     * Every operation uses this bucket, so files are stored in its files and chunks collections.
     */
    private static final String BUCKET_NAME = "wordEditorContent";
    
    // 15MB 阈值，不超过此值使用直接存储
    private static final long GRIDFS_THRESHOLD = 15L * 1024 * 1024;
    
    // 流式读取阈值，超过此值使用流式读取 (100MB)
    private static final long STREAMING_THRESHOLD = 100 * 1024 * 1024;

    /**
     * A new bucket handle is built on every call, from the database the factory currently
     * provides.
     */
    private GridFSBucket getGridFSBucket() {
        return GridFSBuckets.create(mongoDatabaseFactory.getMongoDatabase(), BUCKET_NAME);
    }

    /**
     * 判断内容是否需要使用 GridFS 存储
     */
    public boolean shouldUseGridFS(String content) {
        if (content == null) {
            return false;
        }
        // The limit is measured in UTF-8 bytes, not characters. For example, 8,000,000 characters
        // at 3 bytes each make 24,000,000 bytes, which is more than 15,728,640, so that text goes
        // to GridFS.
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        return bytes.length > GRIDFS_THRESHOLD;
    }

    /**
     * 将内容存储到 GridFS
     * @param content 文档内容
     * @param filename 文件名
     * @return GridFS 文件ID
     */
    public String storeToGridFS(String content, String filename) {
        GridFSBucket gridFSBucket = getGridFSBucket();
        // The same UTF-8 encoding is used when reading, so the text comes back unchanged.
        byte[] contentBytes = content.getBytes(StandardCharsets.UTF_8);
        
        try (ByteArrayInputStream inputStream = new ByteArrayInputStream(contentBytes)) {
            ObjectId fileId = gridFSBucket.uploadFromStream(filename, inputStream);
            // The id is returned as a hex string so that it can be kept as a plain String field on
            // the Mongo records.
            return fileId.toHexString();
        } catch (IOException e) {
            throw new RuntimeException("存储到 GridFS 失败: " + filename, e);
        }
    }

    /**
     * 从 GridFS 读取内容
     * @param fileId GridFS 文件ID
     * @return 文档内容
     */
    public String readFromGridFS(String fileId) {
        GridFSBucket gridFSBucket = getGridFSBucket();
        // A string that is not a valid ObjectId hex id throws IllegalArgumentException here,
        // before any lookup takes place.
        ObjectId objectId = new ObjectId(fileId);
        
        // 先获取文件信息以确定大小
        GridFSFile gridFSFile = gridFSBucket.find(new Document("_id", objectId)).first();
        if (gridFSFile == null) {
            throw new RuntimeException("GridFS 文件不存在: " + fileId);
        }
        
        // The length is read from the file's metadata, so the size is known before any chunk is
        // downloaded.
        long fileSize = gridFSFile.getLength();
        
        // 根据文件大小选择读取策略
        if (fileSize <= STREAMING_THRESHOLD) {
            // Casting to int in readSmallFile is safe only because this branch caps the size at
            // 100 MB. For example, a 40 MB file gets exactly 41,943,040 bytes allocated.
            return readSmallFile(gridFSBucket, objectId, fileSize);
        } else {
            return readLargeFile(gridFSBucket, objectId, fileSize);
        }
    }
    
    /**
     * 读取小文件（<= 100MB）
     */
    private String readSmallFile(GridFSBucket gridFSBucket, ObjectId objectId, long fileSize) {
        // 使用预分配的字节数组，避免 ByteArrayOutputStream 的扩容开销
        byte[] buffer = new byte[(int) fileSize];
        // read may return fewer bytes than asked for, so the offset moves forward until the length
        // is reached or the stream ends.
        int totalRead = 0;
        
        try (GridFSDownloadStream downloadStream = gridFSBucket.openDownloadStream(objectId)) {
            int bytesRead;
            while (totalRead < fileSize && (bytesRead = downloadStream.read(buffer, totalRead, (int) fileSize - totalRead)) != -1) {
                totalRead += bytesRead;
            }
            // Only the bytes actually read are decoded, so a stream shorter than its recorded
            // length does not leave trailing zero bytes in the text.
            return new String(buffer, 0, totalRead, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("读取 GridFS 文件失败: " + objectId.toHexString(), e);
        }
    }
    
    /**
     * 读取大文件（> 100MB），使用流式处理
     */
    private String readLargeFile(GridFSBucket gridFSBucket, ObjectId objectId, long fileSize) {
        // 对于超大文件，使用较小的缓冲区避免内存压力
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream((int) Math.min(fileSize, 50 * 1024 * 1024));
        // The output stream's starting capacity is capped at 50 MB and grows as needed. Data is
        // copied in 4 MB reads until the stream reports end of stream.
        byte[] buffer = new byte[4 * 1024 * 1024]; // 4MB 缓冲区
        
        try (GridFSDownloadStream downloadStream = gridFSBucket.openDownloadStream(objectId)) {
            int bytesRead;
            while ((bytesRead = downloadStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            // The whole file still ends up in memory as one String; the chunked copy only keeps
            // the buffer itself small.
            return outputStream.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            throw new RuntimeException("流式读取 GridFS 文件失败: " + objectId.toHexString(), e);
        }
    }

    /**
     * 从 GridFS 删除文件
     * @param fileId GridFS 文件ID
     */
    public void deleteFromGridFS(String fileId) {
        // A null or empty id means there is nothing to delete; this is the state of records whose
        // content is stored inline.
        if (fileId == null || fileId.isEmpty()) {
            return;
        }
        
        // Any failure, including a malformed id or a missing file, is only printed to stderr.
        try {
            GridFSBucket gridFSBucket = getGridFSBucket();
            ObjectId objectId = new ObjectId(fileId);
            gridFSBucket.delete(objectId);
        } catch (Exception e) {
            // 记录日志但不抛出异常，避免影响主要删除逻辑
            System.err.println("删除 GridFS 文件失败: " + fileId + ", 错误: " + e.getMessage());
        }
    }

    /**
     * 获取内容大小（字节）
     */
    public long getContentSize(String content) {
        // Null counts as 0 bytes, the same way shouldUseGridFS treats null as not needing GridFS.
        if (content == null) {
            return 0;
        }
        return content.getBytes(StandardCharsets.UTF_8).length;
    }

    /**
     * Returns its argument unchanged.
     */
    public static String false_(String s) {
        return s;
    }
}
