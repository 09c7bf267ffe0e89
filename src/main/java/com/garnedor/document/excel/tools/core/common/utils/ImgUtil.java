/*
 * Converts images between base64, decoded pixels and encoded bytes, and puts original image URLs
 * back into HTML. decodeBase64ToBytes and bytesToBufferedImage turn a data URI into a
 * BufferedImage. compressImage re-encodes it: common raster types are resized and their quality
 * lowered until the bytes fit a size limit, and other types go through imageToType. restoreUrls
 * replaces inline base64 image sources with the URLs recorded in ImageSrcBase64Map.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import com.garnedor.document.excel.tools.core.common.utils.fileUpload.FileUploadUtil;
import com.garnedor.document.excel.tools.core.common.utils.fileUpload.ReportToolImageCompressConfig;
import com.garnedor.document.excel.tools.core.common.utils.offLine.ImageSrcBase64Map;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * 图片转读取
 */
public class ImgUtil {

    /**
     * Drops everything up to the first comma, so "data:image/png;base64,AAAA" decodes "AAAA". With
     * no comma, indexOf gives -1, and the whole string is decoded.
     */
    public static byte[] decodeBase64ToBytes(String src) {
        String base64Encoder = src.substring(src.indexOf(",") + 1);
        return Base64.getDecoder().decode(base64Encoder);
    }

    /**
     * Returns null on an IOException, and also when ImageIO has no reader that recognises the
     * bytes.
     */
    public static BufferedImage bytesToBufferedImage(byte[] imageBytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(imageBytes));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The limits come from a fresh ReportToolImageCompressConfig. imgType is a bare format name
     * such as "png", and its case selects the encoding path.
     */
    public static byte[] compressImage(BufferedImage bufferedImage, String imgType)
        throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ReportToolImageCompressConfig compressConfig = new ReportToolImageCompressConfig();
        switch (imgType) {
            case "jpeg", "png", "gif", "bmp" -> {
                if ("image/png".equals(imgType) || "image/gif".equals(imgType)) {
                    bufferedImage = checkImageBands(bufferedImage);
                }
                // The first pass resizes into the configured width and height box at the
                // configured quality. Later passes only lower the quality.
                int maximum = compressConfig.getCompressMaximum();
                float quality = compressConfig.getCompressQuality();
                Thumbnails.of(bufferedImage)
                    .size(compressConfig.getDefaultWidth(), compressConfig.getDefaultHeight())
                    .keepAspectRatio(true)
                    .outputFormat(imgType.toLowerCase())
                    .outputQuality(quality)
                    .toOutputStream(outputStream);
                byte[] compressed = outputStream.toByteArray();
                // Each round multiplies quality by 0.9, with a floor of 0.2. A start of 0.8 goes
                // to 0.72, then 0.648, and so on. It stops once the output is no larger than the
                // maximum or quality reaches 0.2.
                while (compressed.length > maximum && quality > 0.2f) {
                    // Without the reset, each attempt would be appended to the previous bytes.
                    outputStream.reset();
                    quality = Math.max(quality * 0.9f, 0.2f);
                    Thumbnails.of(bufferedImage)
                        .size(compressConfig.getDefaultWidth(), compressConfig.getDefaultHeight())
                        .outputQuality(quality)
                        .outputFormat(imgType.toLowerCase())
                        .toOutputStream(outputStream);
                    compressed = outputStream.toByteArray();
                }
            }
            // WebP and TIFF input is always written as PNG.
            case "webp", "tiff" -> {
                outputStream = imageToType(bufferedImage, "PNG");
            }
            // These types are handed to an ImageIO writer under the format name "SVG".
            case "wmf", "application/octet-stream" -> {
                outputStream = imageToType(bufferedImage, "SVG");
            }
            // Any other type uses its upper-cased name as the writer format name.
            default -> {
                outputStream = imageToType(bufferedImage, imgType.toUpperCase(Locale.ROOT));
            }
        }
        return outputStream.toByteArray();
    }

    /**
     * Four-band rasters (with alpha) are returned as they are. Any other band count is replaced by
     * FileUploadUtil's four-band conversion.
     */
    public static BufferedImage checkImageBands(BufferedImage bufferedImage) {
        Raster raster = bufferedImage.getRaster();
        int numBands = raster.getNumBands();
        if (numBands != 4) {
            bufferedImage = FileUploadUtil.generateFourBandsBufferedImage(bufferedImage);
        }
        return bufferedImage;
    }

    public static ByteArrayOutputStream imageToType(BufferedImage bufferedImage, String type)
        throws IOException {
        // Redraws onto an ARGB canvas (RGB for JPEG, which has no alpha) so the writer always
        // receives the same pixel layout.
        boolean noAlpha = "JPG".equalsIgnoreCase(type) || "JPEG".equalsIgnoreCase(type);
        BufferedImage processedImage = new BufferedImage(
            bufferedImage.getWidth(), bufferedImage.getHeight(),
            noAlpha ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = processedImage.createGraphics();
        g2d.drawImage(bufferedImage, 0, 0, null);
        g2d.dispose();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The first registered writer for the format is used. If none is registered, next() throws
        // NoSuchElementException.
        ImageWriter writer = ImageIO.getImageWritersByFormatName(type).next();
        // The image stream is closed by try-with-resources, and the writer is disposed in finally
        // even if write throws.
        try (ImageOutputStream imageOutput = ImageIO.createImageOutputStream(byteArrayOutputStream)) {
            writer.setOutput(imageOutput);
            writer.write(processedImage);
        } finally {
            writer.dispose();
        }
        return byteArrayOutputStream;
    }

    /**
     * Null or empty input gives "". Only data:image values that have a recorded URL are replaced,
     * and all other sources stay unchanged.
     */
    public static String restoreUrls(String html) {
        if (StringUtils.isEmpty(html)) {
            return "";
        }
        Document doc = Jsoup.parse(html);
        for (Element img : doc.select("img[src]")) {
            String src = img.attr("src");
            if (src.startsWith("data:image")) {
                String originalPath = ImageSrcBase64Map.getBase64ToUrlMap(src);
                if (originalPath != null)
                    img.attr("src", originalPath);
            }
        }
        // The TinyMCE data-mce-src copy is restored separately, so that the editor does not write
        // the base64 form back.
        for (Element img : doc.select("img[data-mce-src]")) {
            String dataMceSrc = img.attr("data-mce-src");
            if (dataMceSrc.startsWith("data:image")) {
                String originalTinymcePath = ImageSrcBase64Map.getBase64ToUrlMap(dataMceSrc);
                if (originalTinymcePath != null)
                    img.attr("data-mce-src", originalTinymcePath);
            }
        }
        // Jsoup.parse wraps fragments in html/head/body, so the output is a full document.
        return doc.outerHtml();
    }

}
