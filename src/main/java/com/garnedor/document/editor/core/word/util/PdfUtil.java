/*
 * Builds a PDF with PDFBox from the picture files in a zip. Every matching entry is read fully
 * into memory together with its name. An index list is then sorted by natural name order. Each
 * picture gets its own page, sized from the given page size or from the picture at 96 pixels an
 * inch, and is drawn scaled and centred. The document and its output buffer close with the try
 * block, so the bytes are taken out before it ends.
 */
package com.garnedor.document.editor.core.word.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

/**
 * PDF helpers of the Word editor core.
 */
public final class PdfUtil {

    /** Page pictures are taken at 96 pixels an inch; a PDF point is 1/72 inch. */
    private static final float POINTS_PER_PX = 72f / 96f;

    private PdfUtil() {
    }

    /**
     * Builds a PDF from a zip of page pictures (png, jpg, gif, bmp), one page a picture, in the
     * order of the entry names with numbers compared by value (page2 before page10).
     *
     * @param zipStream  the zip; it is read to its end but not closed
     * @param pageWidth  page width in points; null gives each page its picture's width
     * @param pageHeight page height in points; null gives each page its picture's height
     * @return the PDF bytes
     * @throws IOException when the zip cannot be read or holds no picture
     */
    public static byte[] imagesZipToPdf(InputStream zipStream, Float pageWidth, Float pageHeight) throws IOException {
        List<String> names = new ArrayList<>();
        List<byte[]> pictures = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(zipStream);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // Only the extension is checked, ignoring case; directories and other files are
            // skipped. Example: PAGE1.JPG matches, page1.jpeg.txt does not.
            if (!entry.isDirectory() && entry.getName().toLowerCase().matches(".*\\.(png|jpe?g|gif|bmp)")) {
                names.add(entry.getName());
                // readAllBytes stops at the end of the current entry, since ZipInputStream reports
                // end of stream at each entry boundary.
                pictures.add(zip.readAllBytes());
            }
        }
        if (pictures.isEmpty()) {
            throw new IOException("压缩包中没有页面图片");
        }
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            order.add(i);
        }
        // Sorting indexes keeps each name paired with its bytes across the two parallel lists.
        order.sort(Comparator.comparing(names::get, PdfUtil::compareNatural));

        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            for (int index : order) {
                PDImageXObject image = PDImageXObject.createFromByteArray(document, pictures.get(index), names.get(index));
                // Example: an 800 by 1000 pixel picture measures 600 by 750 points.
                float imageWidth = image.getWidth() * POINTS_PER_PX;
                float imageHeight = image.getHeight() * POINTS_PER_PX;
                float width = pageWidth != null ? pageWidth : imageWidth;
                float height = pageHeight != null ? pageHeight : imageHeight;
                // A given page size scales the picture to fit it, keeping its proportions, centred.
                float scale = Math.min(width / imageWidth, height / imageHeight);
                // Example: that 600 by 750 picture on a 300 by 300 page gets scale 0.4, is drawn
                // 240 by 300 and starts 30 points from the left. Without a page size the scale is
                // 1 and the picture fills its page.
                float drawWidth = imageWidth * scale;
                float drawHeight = imageHeight * scale;
                // Pages are sized one by one, so without a given size, pictures of different sizes
                // give pages of different sizes.
                PDPage page = new PDPage(new PDRectangle(width, height));
                document.addPage(page);
                try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                    stream.drawImage(image, (width - drawWidth) / 2, (height - drawHeight) / 2, drawWidth, drawHeight);
                }
            }
            // Saving has to happen inside the try block, before the document is closed.
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * Compares names piece by piece, runs of digits by their value.
     */
    private static int compareNatural(String a, String b) {
        // Splits at every change between digits and other characters, so page10.png becomes page,
        // 10 and .png.
        String[] left = a.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        String[] right = b.split("(?<=\\D)(?=\\d)|(?<=\\d)(?=\\D)");
        for (int i = 0; i < Math.min(left.length, right.length); i++) {
            // BigInteger compares digit runs of any length by value, so 007 and 7 compare equal
            // and 2 comes before 10.
            int result = left[i].matches("\\d+") && right[i].matches("\\d+")
                    ? new java.math.BigInteger(left[i]).compareTo(new java.math.BigInteger(right[i]))
                    : left[i].compareTo(right[i]);
            if (result != 0) {
                return result;
            }
        }
        // When all shared pieces match, the name with fewer pieces comes first.
        return Integer.compare(left.length, right.length);
    }
}
