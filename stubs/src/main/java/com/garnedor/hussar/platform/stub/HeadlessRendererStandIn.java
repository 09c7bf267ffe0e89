/*
 * Stand-in for the headless-browser export service (document.word-headless.service-url): a
 * renderer that opens the editor page in a browser and prints it to PDF. It is not rebuilt here;
 * this plain endpoint, served by the program itself on its own port, answers the program's
 * requests: POST /api/generate-pdf gives a one-page PDF that names the page it was asked to
 * render (owner-password protected when the request gives one), POST /api/preload-word answers
 * OK. A request without token or url gets the service's JSON error.
 */
package com.garnedor.hussar.platform.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api")
public class HeadlessRendererStandIn {

    @PostMapping("/generate-pdf")
    public ResponseEntity<?> generatePdf(@RequestBody Map<String, String> request) throws IOException {
        String error = check(request);
        if (error != null) {
            return error(error);
        }
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            // The standard font writes Latin-1 only, so other characters of the url are shown as '?'.
            String url = request.get("url").replaceAll("[^\\x20-\\x7E]", "?");
            try (PDPageContentStream stream = new PDPageContentStream(document, page)) {
                stream.beginText();
                stream.setFont(PDType1Font.HELVETICA, 10);
                stream.newLineAtOffset(50, 780);
                stream.showText("Rendered page:");
                for (int i = 0; i < url.length(); i += 90) {
                    stream.newLineAtOffset(0, -14);
                    stream.showText(url.substring(i, Math.min(url.length(), i + 90)));
                }
                stream.endText();
            }
            String ownerPassword = request.get("ownerPassword");
            if (ownerPassword != null && !ownerPassword.isEmpty()) {
                String userPassword = request.get("userPassword") == null ? "" : request.get("userPassword");
                StandardProtectionPolicy policy = new StandardProtectionPolicy(ownerPassword, userPassword, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                document.protect(policy);
            }
            document.save(out);
            return ResponseEntity.ok().contentType(MediaType.APPLICATION_PDF).body(out.toByteArray());
        }
    }

    @PostMapping("/preload-word")
    public ResponseEntity<?> preloadWord(@RequestBody Map<String, String> request) {
        String error = check(request);
        if (error != null) {
            return error(error);
        }
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("success", true);
        return ResponseEntity.ok().contentType(MediaType.APPLICATION_JSON).body(body);
    }

    private static String check(Map<String, String> request) {
        if (request == null || isBlank(request.get("token"))) {
            return "token is required";
        }
        return isBlank(request.get("url")) ? "url is required" : null;
    }

    private static ResponseEntity<?> error(String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", "BAD_REQUEST");
        body.put("message", message);
        return ResponseEntity.badRequest().contentType(MediaType.APPLICATION_JSON).body(body);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
