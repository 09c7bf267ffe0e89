/*
 * Pairs a file suffix with an in-memory image buffer. The no-argument constructor starts with an
 * empty suffix and an empty buffer, and imageCompress fills both through the setters.
 */
package com.garnedor.document.excel.tools.core.common.utils.fileUpload;

import java.io.ByteArrayOutputStream;

public class ReportToolImageStorage {

    /**
     * 文件后缀
     */
    private String suffix = "";
    /**
     * 图片文件类流
     */
    private ByteArrayOutputStream imageStream = new ByteArrayOutputStream();

    public ReportToolImageStorage() {
    }

    /**
     * Stores the given references as they are, including null.
     */
    public ReportToolImageStorage(String suffix, ByteArrayOutputStream imageStream) {
        this.suffix = suffix;
        this.imageStream = imageStream;
    }

    public String getSuffix() {
        return suffix;
    }

    public ByteArrayOutputStream getImageStream() {
        return imageStream;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setImageStream(ByteArrayOutputStream imageStream) {
        this.imageStream = imageStream;
    }
}
