/*
 * Turns an uploaded image stream into an in-memory byte buffer plus the suffix to store it under,
 * choosing a route by MIME type. PNG and GIF are first re-encoded as four-band PNG. PNG, JPEG, GIF
 * and BMP are then copied, or, when compression is allowed and the measured size reaches the
 * configured maximum, scaled down and re-encoded at falling quality. WEBP and TIFF become PNG, WMF
 * becomes SVG and everything else is copied as is. Several steps read a stream to its end and
 * rewind it with mark and reset, so the order of reads matters.
 */
package com.garnedor.document.excel.tools.core.common.utils.fileUpload;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.wmf.tosvg.WMFTranscoder;
import org.apache.commons.lang3.StringUtils;

/**<br>
 * 文件上传相关<br>
 *
 */
public class FileUploadUtil {

    /**
     * 图片压缩转化
     *
     * @param inputStream    图片参数流
     * @param fileName       原文件名
     * @param contentType    文件类型
     * @param compressConfig 压缩配置
     * @param compressFlag   是否允许压缩
     * @return 处理后的图片后缀与图片流，文件名无后缀时返回null
     */
    public static ReportToolImageStorage imageCompress(InputStream inputStream, String fileName, String contentType, ReportToolImageCompressConfig compressConfig, boolean compressFlag) throws IOException, TranscoderException {
        // For example "photo.JPG" gives "jpg", while a name with no dot, a trailing dot or a dot
        // only at the start gives "" and returns null before the stream is touched.
        String suffix = getFileSuffix(fileName);
        if (StringUtils.isEmpty(suffix)) {
            return null;
        }
        // Starts empty; every branch except the compression loop replaces it, and that loop writes
        // into it.
        ByteArrayOutputStream compressedImageStream = new ByteArrayOutputStream();
        byte[] bytes;
        // A String switch throws NullPointerException when contentType is null. Types with no
        // case, such as SVG, AVIF and icon, fall to the default copy.
        switch (contentType) {
            case FileContentType.PNG:
            case FileContentType.JPEG:
            case FileContentType.GIF:
            case FileContentType.BMP:
                if (FileContentType.PNG.equals(contentType) || FileContentType.GIF.equals(contentType)) {
                    // Decodes the PNG or GIF and re-encodes it as a 4-band PNG in memory. For a
                    // GIF, ImageIO reads only the first frame, and the stored suffix becomes png.
                    // Null means the image could not be read.
                    inputStream = checkImageBands(inputStream);
                    if (inputStream == null)
                        return null;
                    suffix = "png";
                }
                // If the stream cannot mark, the result is the maximum of a freshly built
                // ReportToolImageCompressConfig rather than a measured length.
                int size = getStreamSize(inputStream);
                int maximum = compressConfig.getCompressMaximum();
                // A size equal to the maximum still goes to compression; for example, with a
                // maximum of 500000, a 500000-byte image is compressed.
                if (!compressFlag || size < maximum) { // 判断是否需要压缩
                    // The stream has not been consumed at this point, so the full image is copied.
                    compressedImageStream = toByteArrayOutputStream(inputStream);
                    break;
                }
                //开始压缩图片
                float quality = compressConfig.getCompressQuality();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                // Marking with no limit lets each pass rewind to the start, at the cost of the
                // buffer holding the whole image.
                bufferedInputStream.mark(Integer.MAX_VALUE);
                // Tries qualities 0.1 apart and keeps the first output at or under the maximum. If
                // none fits, the output of the last attempt is kept even though it is larger.
                while (quality > 0.1f) {
                    // Without this reset the buffer would hold several attempts joined together.
                    compressedImageStream.reset();
                    // Thumbnailator fits the image within the default width and height, keeping
                    // its aspect ratio, and encodes it at the current quality.
                    Thumbnails.of(bufferedInputStream)
                            .size(compressConfig.getDefaultWidth(), compressConfig.getDefaultHeight())
                            .outputQuality(quality)
                            .toOutputStream(compressedImageStream);
                    bytes = compressedImageStream.toByteArray();
                    long imageSize = bytes.length;
                    if (imageSize <= maximum) {
                        break;
                    }
                    quality -= 0.1f;
                    // Rewinds to the mark because the previous pass read the stream to its end.
                    bufferedInputStream.reset();
                }
                break;
            case FileContentType.WEBP:
            case FileContentType.TIFF:
                // Throws IOException when no installed reader can decode the bytes.
                compressedImageStream = imageToPng(inputStream);
                suffix = "png";
                break;
            // 有部分wmf图片类型返回的文件类型是application/octet-stream
            case FileContentType.WMF:
            case FileContentType.OCTET_STREAM:
                // An octet-stream upload is treated as WMF only when the suffix is "wmf". Other
                // octet-stream uploads are copied through unchanged with their original suffix.
                if (FileContentType.OCTET_STREAM.equals(contentType) && !"wmf".equalsIgnoreCase(suffix)) {
                    compressedImageStream = toByteArrayOutputStream(inputStream);
                    break;
                }
                ByteArrayOutputStream svgStream = new ByteArrayOutputStream();
                // Batik writes SVG markup into svgStream, so the stored suffix changes to svg.
                new WMFTranscoder().transcode(new TranscoderInput(inputStream), new TranscoderOutput(svgStream));
                compressedImageStream = svgStream;
                suffix = "svg";
                break;
            default:
                compressedImageStream = toByteArrayOutputStream(inputStream);
                break;
        }
        // The original suffix is kept on any route that does not set png or svg.
        ReportToolImageStorage reportToolInstanceImageStorage = new ReportToolImageStorage();
        reportToolInstanceImageStorage.setSuffix(suffix);
        reportToolInstanceImageStorage.setImageStream(compressedImageStream);
        return reportToolInstanceImageStorage;
    }


    /**
     * 用于根据文件名获取文件的后缀
     *
     * @param fileName
     * @return
     */
    public static String getFileSuffix(String fileName) {
        if (StringUtils.isEmpty(fileName))
            return "";
        // For "archive.tar.gz" the last dot gives "gz"; an index of 0 means the only dot is at the
        // start, which yields no suffix.
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex == -1 || lastIndex == 0)
            return "";
        String suffix = fileName.substring(lastIndex + 1).toLowerCase();
        return suffix;
    }

    /**
     * 校验图片波段，如果图片波段不是4个则进行转化
     *
     * @param inputStream 图片流
     * @return
     */
    public static InputStream checkImageBands(InputStream inputStream) {
        try {
            // The result is always re-encoded as PNG, even when the image already has 4 bands.
            // Bytes that no reader can decode and an IOException both yield null.
            BufferedImage bufferedImage = ImageIO.read(inputStream);
            if (bufferedImage == null)
                return null;
            Raster raster = bufferedImage.getRaster();
            // For example, a three-band RGB image or a one-band grey image is converted, while an
            // image that already has four bands is written as it is.
            int numBands = raster.getNumBands();
            if (numBands != 4) {
                // 波段数不为4，转成有的4bands的图片写入
                bufferedImage = generateFourBandsBufferedImage(bufferedImage);
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "png", byteArrayOutputStream);
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static BufferedImage generateFourBandsBufferedImage(BufferedImage bufferedImage) {
        // 创建一个新的 BufferedImage，使用 RGBA 模式
        int width = bufferedImage.getWidth();
        int height = bufferedImage.getHeight();
        // Drawing into a TYPE_INT_ARGB image of the same size yields four bands, and pixels from a
        // source without alpha come out fully opaque.
        BufferedImage rgbaImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // 将原始图像复制到新的 RGBA 图像上
        Graphics2D g2d = rgbaImage.createGraphics();
        g2d.drawImage(bufferedImage, 0, 0, null);
        g2d.dispose();
        return rgbaImage;
    }


    public static ByteArrayOutputStream toByteArrayOutputStream(InputStream inputStream) throws IOException {
        // Copies from the stream's current position to its end and leaves the stream open for the
        // caller to close.
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        return byteArrayOutputStream;
    }

    /**
     * 转png
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    private static ByteArrayOutputStream imageToPng(InputStream inputStream) throws IOException {
        BufferedImage originalImage = ImageIO.read(inputStream);
        if (originalImage == null) {
            throw new IOException("无法读取图像");
        }
        BufferedImage processedImage = new BufferedImage(
                originalImage.getWidth(),
                originalImage.getHeight(),
                BufferedImage.TYPE_INT_ARGB
        );
        Graphics2D g2d = processedImage.createGraphics();
        g2d.drawImage(originalImage, 0, 0, null);
        g2d.dispose();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("PNG").next();
        try {
            // Closing the ImageOutputStream flushes its bytes into the array buffer before that
            // buffer is returned, and the writer is disposed even if writing fails.
            try (ImageOutputStream imageOutput = ImageIO.createImageOutputStream(byteArrayOutputStream)) {
                writer.setOutput(imageOutput);
                writer.write(processedImage);
            }
        } finally {
            writer.dispose();
        }
        return byteArrayOutputStream;
    }

    /**
     * 获取到文件的大小，以此来判断是否需要进行图片压缩
     *
     * @param inputStream 输入流
     * @return 图片大小
     * @throws IOException IO异常
     */
    public static int getStreamSize(InputStream inputStream) throws IOException {
        ReportToolImageCompressConfig compressConfig = new ReportToolImageCompressConfig();
        int size = compressConfig.getCompressMaximum();
        // Only a mark-capable stream is measured. Its whole content is buffered to count the
        // bytes, and reset then returns the stream to the mark so callers read it again from the
        // start.
        if (inputStream.markSupported()) {
            inputStream.mark(Integer.MAX_VALUE);
            try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
                byte[] data = new byte[16384]; // 16KB 缓冲区
                int nRead;
                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }
                buffer.flush();
                size = buffer.size();
                inputStream.reset();
            }
        }
        return size;
    }
}
