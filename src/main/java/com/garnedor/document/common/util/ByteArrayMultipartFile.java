/*
 * Presents bytes already in memory through the MultipartFile interface; the size, emptiness and
 * stream methods all read the one content array fixed at construction.
 */
package com.garnedor.document.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.apache.commons.io.IOUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * 以字节数组承载内容的 MultipartFile，用于把已读入内存的文件交给按上传文件处理的接口
 */
public class ByteArrayMultipartFile implements MultipartFile {

    private final String name;

    private final String originalFilename;

    private final String contentType;

    private final byte[] content;

    public ByteArrayMultipartFile(String name, String originalFilename, String contentType, byte[] content) {
        this.name = name;
        this.originalFilename = originalFilename;
        this.contentType = contentType;
        // A null array becomes a zero-length one, so isEmpty returns true and getSize returns 0
        // instead of failing.
        this.content = content == null ? new byte[0] : content;
    }

    public ByteArrayMultipartFile(String name, String originalFilename, String contentType, InputStream inputStream) throws IOException {
        // IOUtils.toByteArray reads the stream to its end but does not close it, so the caller
        // still owns inputStream.
        this(name, originalFilename, contentType, IOUtils.toByteArray(inputStream));
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getOriginalFilename() {
        return originalFilename;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public boolean isEmpty() {
        return content.length == 0;
    }

    @Override
    public long getSize() {
        return content.length;
    }

    @Override
    public byte[] getBytes() {
        return content;
    }

    @Override
    public InputStream getInputStream() {
        // A fresh stream on each call, so the content can be read any number of times.
        return new ByteArrayInputStream(content);
    }

    @Override
    public void transferTo(File dest) throws IOException {
        // Files.write creates or overwrites dest but not its parent directories; a missing parent
        // makes it throw IOException.
        Files.write(dest.toPath(), content);
    }
}
