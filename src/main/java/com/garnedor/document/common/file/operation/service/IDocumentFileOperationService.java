/*
 * Declares the storage operations for document content files: building stored file names, building
 * relative and absolute paths, saving text or an upload, reading text and deleting. Save, read and
 * delete each come in two forms, one taking a relative path plus a file name and one taking an
 * absolute path. The implementation shown resolves the first form into the second through
 * getFileAbsolutePath.
 */
package com.garnedor.document.common.file.operation.service;

import org.springframework.web.multipart.MultipartFile;

/**
 * In the implementation, save and delete report success as a boolean and reads report failure as
 * an empty string.
 */
public interface IDocumentFileOperationService   {

    /**
     * 拼接文件真实存储名称
     */
    String getFileSuffixFileName(String fileName, String fileSuffix);

    /**
     * 获取文件相对路径
     */
    String getFileRelativePath(String filePrefix, boolean yearMonthDay);

    /**
     * 获取文件相对路径(带文件后缀)
     */
    String getFileRelativePath(String filePrefix, String fileSuffix, boolean yearMonthDay);

    /**
     * 获取文件绝对路径
     */
    String getFileAbsolutePath(String fileRelativePath, String fileName);

    /**
     * 新增文件，存储文件内容
     */
    boolean saveFileContent(String fileRelativePath, String fileName, String fileContent);

    /**
     * 新增文件，存储文件内容
     */
    boolean saveFileContent(String fileRelativePath, String fileName, MultipartFile file);

    /**
     * 查询文件内容
     */
    String getFileContent(String fileRelativePath, String fileName);

    /**
     * 删除文件
     */
    boolean deleteFile(String fileRelativePath, String fileName);

    /**
     * 新增文件，存储文件内容
     */
    boolean saveFileContent(String fileAbsolutePath, String fileContent);

    /**
     * 新增文件，存储文件内容
     */
    boolean saveFileContent(String fileAbsolutePath, MultipartFile file);

    /**
     * 查询文件内容
     */
    String getFileContent(String fileAbsolutePath);

    /**
     * 删除文件
     */
    boolean deleteFile(String fileAbsolutePath);
}
