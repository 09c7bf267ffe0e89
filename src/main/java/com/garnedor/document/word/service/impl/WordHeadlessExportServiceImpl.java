/*
 * Produces a PDF of a document by calling an external headless rendering service over HTTP, and
 * either uploads that PDF or returns its bytes; it can also ask the same service to preload a
 * document. Both export entry points run doExportPdf, which checks the configuration and the
 * input, builds the editor page URL with buildDocUrl, finds an access token with resolveToken,
 * picks an owner password and posts a JSON body through postHeadless. Failures inside doExportPdf
 * are thrown as RuntimeExceptions, and the entry points turn them into failed ApiResponses. JSON
 * error bodies from the service are turned into messages by extractHeadlessError. The only shared
 * state is the configured service URL, editor page URL and timeout, which every call reads.
 */
package com.garnedor.document.word.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.document.common.dto.WordHeadlessExportDto;
import com.garnedor.document.common.vo.WordHeadlessExportResultVo;
import com.garnedor.document.common.word.service.IWordHeadlessExportService;
import com.garnedor.document.word.service.IWordDocExportService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 无头浏览器导出 PDF 业务实现类
 * 调用无头服务生成 PDF，并通过
 * {@link IWordDocExportService#uploadPDF} 完成上传。
 * </p>
 */
@Service("com.garnedor.document.word.service.impl.wordHeadlessExportServiceImpl")
@HussarTokenDs
public class WordHeadlessExportServiceImpl implements IWordHeadlessExportService {

    private static Logger logger = LoggerFactory.getLogger(WordHeadlessExportServiceImpl.class);

    /** 无头服务 PDF 生成路径 */
    private static final String GENERATE_PDF_PATH = "/api/generate-pdf";
    /** 无头服务文档预处理路径 */
    private static final String PRELOAD_WORD_PATH = "/api/preload-word";

    /** 无头服务地址，如 http://host:port */
    @Value("${document.word-headless.service-url:}")
    private String headlessServiceUrl;

    /** 无头编辑器页面地址（未显式传 docUrl 时拼接） */
    @Value("${document.word-headless.doc-url:}")
    private String headlessDocUrl;

    /** 请求超时时间（毫秒），默认 17 分钟 */
    @Value("${document.word-headless.timeout:1020000}")
    private int timeout;

    /**
     * Upload collaborator, injected through the constructor and used only by exportPdfByHeadless,
     * never by the bytes-only or preload paths.
     */
    private final IWordDocExportService wordDocExportService;

    public WordHeadlessExportServiceImpl(IWordDocExportService wordDocExportService) {
        this.wordDocExportService = wordDocExportService;
    }

    /**
     * Generates the PDF, then uploads it under the request's docId and the derived docName. The
     * result carries the stored file id, the file name and the owner password that was applied,
     * which is empty when encryption was not requested. An export failure returns before anything
     * is uploaded, and an upload failure is reported as a failure even though the PDF was
     * produced.
     */
    @Override
    @HussarTransactional
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadless(WordHeadlessExportDto wordHeadlessExportDto) {
        // 1. 调用无头服务生成 PDF 字节流
        HeadlessPdfResult pdfResult;
        try {
            pdfResult = doExportPdf(wordHeadlessExportDto);
        } catch (RuntimeException e) {
            // The dto may be null here because doExportPdf rejects a null dto by throwing, so the
            // docId lookup is guarded to keep the logging call itself from failing.
            logger.error("无头导出PDF失败, docId:{}", wordHeadlessExportDto == null ? null : wordHeadlessExportDto.getDocId(), e);
            return ApiResponse.fail(e.getMessage());
        }

        // 2. 字节流包装为 MultipartFile
        MultipartFile pdfFile = WordDocExportServiceImpl.convertByteToMultipartFile(pdfResult.pdfBytes, pdfResult.fileName);

        // 3. 上传 PDF
        ApiResponse<Long> uploadApiResponse = wordDocExportService.uploadPDF(pdfFile, wordHeadlessExportDto.getDocId(), pdfResult.docName);

        // A null upload response is treated like an unsuccessful one but gets its own message, so
        // getMsg is never called on null.
        if (uploadApiResponse == null || !uploadApiResponse.isSuccess()) {
            String msg = uploadApiResponse == null ? "上传服务返回为空" : uploadApiResponse.getMsg();
            return ApiResponse.fail("PDF导出成功但上传失败: " + msg);
        }

        WordHeadlessExportResultVo resultDto = new WordHeadlessExportResultVo();
        resultDto.setFileId(uploadApiResponse.getData());
        resultDto.setFileName(pdfResult.fileName);
        resultDto.setPassword(pdfResult.password);
        return ApiResponse.success(resultDto, "导出成功");
    }

    /**
     * Runs the same generation as exportPdfByHeadless but puts the bytes into the result instead
     * of uploading them, so fileId stays unset and the caller must store the PDF itself.
     */
    @Override
    public ApiResponse<WordHeadlessExportResultVo> exportPdfByHeadlessToBytes(WordHeadlessExportDto wordHeadlessExportDto) {
        // 1. 调用无头服务生成 PDF 字节流
        HeadlessPdfResult pdfResult;
        try {
            pdfResult = doExportPdf(wordHeadlessExportDto);
        } catch (RuntimeException e) {
            logger.error("无头导出PDF失败, docId:{}", wordHeadlessExportDto == null ? null : wordHeadlessExportDto.getDocId(), e);
            return ApiResponse.fail(e.getMessage());
        }

        // 2. 直接返回字节流，不上传
        WordHeadlessExportResultVo resultDto = new WordHeadlessExportResultVo();
        resultDto.setFileName(pdfResult.fileName);
        resultDto.setPassword(pdfResult.password);
        resultDto.setPdfBytes(pdfResult.pdfBytes);
        return ApiResponse.success(resultDto, "导出成功");
    }

    /**
     * Asks the headless service to prepare a document, sending only the token and the page URL.
     * Unlike doExportPdf it does not require docId or docUrl first, so buildDocUrl works from
     * whatever the dto holds.
     */
    @Override
    public ApiResponse<Boolean> preloadWord(WordHeadlessExportDto wordHeadlessExportDto) {
        if (StringUtils.isBlank(headlessServiceUrl)) {
            return ApiResponse.fail("未配置无头服务地址（document.word-headless.service-url）");
        }
        if (wordHeadlessExportDto == null) {
            return ApiResponse.fail("请求参数不能为空");
        }
        // buildDocUrl throws a RuntimeException for a mismatched or unbuildable URL, and the catch
        // below turns that into a failed response carrying its message.
        try {
            String docUrl = buildDocUrl(wordHeadlessExportDto);
            // preload-word 仅需 token + url
            String token = resolveToken(wordHeadlessExportDto);
            if (StringUtils.isBlank(token)) {
                return ApiResponse.fail("未获取到访问令牌，请传入 token 或携带登录态调用");
            }
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("url", docUrl);

            HttpResponse response = postHeadless(PRELOAD_WORD_PATH, body);
            // Success is judged only by the HTTP status; the response body is read only to build
            // the error message.
            if (response.isOk()) {
                return ApiResponse.success(Boolean.TRUE, "预处理成功");
            }
            return ApiResponse.fail("无头预处理失败: " + extractHeadlessError(response));
        } catch (RuntimeException e) {
            logger.error("无头预处理失败, docId:{}", wordHeadlessExportDto.getDocId(), e);
            return ApiResponse.fail(e.getMessage());
        }
    }

    /**
     * 执行无头 PDF 导出（不上传），返回 PDF 字节流与文件信息。
     *
     * @param wordHeadlessExportDto 参数
     * @return PDF 字节流与文件信息
     */
    private HeadlessPdfResult doExportPdf(WordHeadlessExportDto wordHeadlessExportDto) {
        // The checks run in this order, so a configuration error is reported before any input
        // error. Each throw is caught by the calling entry point and becomes ApiResponse.fail with
        // this message.
        if (StringUtils.isBlank(headlessServiceUrl)) {
            throw new RuntimeException("未配置无头服务地址（document.word-headless.service-url）");
        }
        if (wordHeadlessExportDto == null) {
            throw new RuntimeException("请求参数不能为空");
        }
        // At least one of docUrl or docId must be non-blank. buildDocUrl uses docUrl first, and
        // docId is needed only to build the URL and the default name.
        if (StringUtils.isBlank(wordHeadlessExportDto.getDocUrl()) && StringUtils.isBlank(wordHeadlessExportDto.getDocId())) {
            throw new RuntimeException("docId 与 docUrl 至少传一个");
        }

        String docUrl = buildDocUrl(wordHeadlessExportDto);
        String token = resolveToken(wordHeadlessExportDto);
        if (StringUtils.isBlank(token)) {
            throw new RuntimeException("未获取到访问令牌，请传入 token 或携带登录态调用");
        }

        // A non-blank docName is trimmed and used as is. Otherwise, with docId 42 the name is
        // 文档-42, and with neither value it is 文档. The file name later appends .pdf, so it becomes
        // 文档-42.pdf.
        String docName = StringUtils.isNotBlank(wordHeadlessExportDto.getDocName())
                ? wordHeadlessExportDto.getDocName().trim()
                : (StringUtils.isNotBlank(wordHeadlessExportDto.getDocId()) ? "文档-" + wordHeadlessExportDto.getDocId() : "文档");

        // PDF 加密：设置 owner 密码，未传入时随机生成
        String password = "";
        // Only an explicit TRUE turns on encryption; null or FALSE leaves the password empty. A
        // generated password is a random UUID with its hyphens removed, 32 hex characters, and it
        // is returned to the caller because nothing else keeps it.
        if (Boolean.TRUE.equals(wordHeadlessExportDto.getIsEncrypt())) {
            password = StringUtils.isNotBlank(wordHeadlessExportDto.getOwnerPassword())
                    ? wordHeadlessExportDto.getOwnerPassword()
                    : UUID.randomUUID().toString().replace("-", "");
        }

        // 调用无头服务生成 PDF（响应为 PDF 二进制流）
        byte[] pdfBytes;
        try {
            JSONObject body = new JSONObject();
            body.put("token", token);
            body.put("url", docUrl);
            // The user password is always sent empty, so this code only ever sets an owner
            // password.
            body.put("userPassword", "");
            body.put("ownerPassword", password);

            HttpResponse response = postHeadless(GENERATE_PDF_PATH, body);
            // The JSON content-type check comes before the status check, so the service's
            // structured error is reported even when the status is not OK. A failure without a
            // JSON body falls through to the bare status code.
            String contentType = response.header("Content-Type");
            // 错误时无头服务返回 JSON 错误信息而非 PDF
            if (contentType != null && contentType.contains("application/json")) {
                throw new RuntimeException("无头导出PDF失败: " + extractHeadlessError(response));
            }
            if (!response.isOk()) {
                throw new RuntimeException("无头导出PDF失败，HTTP状态码: " + response.getStatus());
            }
            pdfBytes = response.bodyBytes();
        } catch (RuntimeException e) {
            // RuntimeExceptions, including the ones thrown just above, pass through unwrapped so
            // their messages are not prefixed twice. Only checked exceptions get wrapped.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException("调用无头服务异常: " + e.getMessage(), e);
        }

        // An OK response with an empty body still counts as a failure, so callers never upload or
        // return a zero-length PDF.
        if (pdfBytes == null || pdfBytes.length == 0) {
            throw new RuntimeException("无头服务返回的PDF内容为空");
        }

        HeadlessPdfResult result = new HeadlessPdfResult();
        result.pdfBytes = pdfBytes;
        result.docName = docName;
        result.fileName = docName + ".pdf";
        result.password = password;
        return result;
    }

    /**
     * 构造无头编辑器页面地址（docUrl）。
     * 规则：{headless-doc-url}?id=&type=pdf&params={"groupId","docId","docName","chunkLoadingEnabled":false}&systemParams={"showAnnotations":1,"showSeal":1}
     *
     * @param dto 导出请求参数
     * @return docUrl
     */
    private String buildDocUrl(WordHeadlessExportDto dto) {
        // 1. 调用方显式传入 docUrl 优先（已配置编辑器页面地址时须为该地址）
        if (StringUtils.isNotBlank(dto.getDocUrl())) {
            String docUrl = dto.getDocUrl();
            if (StringUtils.isBlank(headlessDocUrl)
                    || docUrl.equals(headlessDocUrl) || docUrl.startsWith(headlessDocUrl + "?")) {
                return docUrl;
            }
            throw new RuntimeException("docUrl 与配置的编辑器页面地址（document.word-headless.doc-url）不一致");
        }
        // 2. 未配置编辑器地址则无法拼接
        if (StringUtils.isBlank(headlessDocUrl)) {
            // With no explicit docUrl there is nothing to build from unless the page address is
            // configured.
            throw new RuntimeException("未配置编辑器页面地址（document.word-headless.doc-url），且未显式传入 docUrl");
        }
        // 3. 拼装 params
        JSONObject params = new JSONObject();
        // groupId is added only when non-blank, while docId and docName are put even when they are
        // null.
        if (StringUtils.isNotBlank(dto.getGroupId())) {
            params.put("groupId", dto.getGroupId());
        }
        params.put("docId", dto.getDocId());
        params.put("docName", dto.getDocName());
        params.put("chunkLoadingEnabled", false);
        // 4. 拼装 systemParams（固定值：显示批注/印章）
        JSONObject systemParams = new JSONObject();
        // These flags are fixed and are never taken from the dto.
        systemParams.put("showAnnotations", 1);
        systemParams.put("showSeal", 1);
        // 5. 拼出 docUrl：参数 JSON 字符串逐个 encodeURIComponent 做 URL 编码
        return headlessDocUrl + "?id=&type=pdf"
                + "&params=" + encodeURIComponent(params.toJSONString())
                + "&systemParams=" + encodeURIComponent(systemParams.toJSONString());
    }

    /**
     * 解析访问令牌：优先使用 dto.token，否则依次从当前请求头 HussarToken、
     * Authorization 及 Cookie HussarToken 获取，均缺失时返回空。
     *
     * @param dto 请求参数
     * @return token
     */
    private String resolveToken(WordHeadlessExportDto dto) {
        // A token supplied by the caller wins over the request. Double quotes are stripped from
        // it, so a value wrapped in quotes comes back without them.
        if (StringUtils.isNotBlank(dto.getToken())) {
            return StringUtils.replace(dto.getToken(), "\"", "");
        }
        // Outside a thread bound to a request there are no request attributes, so with no dto
        // token the result is null.
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null) {
            return null;
        }
        HttpServletRequest request = attributes.getRequest();
        // Lookup order is the HussarToken header, then the Authorization header taken as it is,
        // then a HussarToken cookie. The first non-blank value ends the search, and the cookie
        // loop stops at the first cookie with that name.
        String token = request.getHeader("HussarToken");
        if (StringUtils.isBlank(token)) {
            token = request.getHeader("Authorization");
        }
        if (StringUtils.isBlank(token) && request.getCookies() != null) {
            for (Cookie cookie : request.getCookies()) {
                if ("HussarToken".equals(cookie.getName())) {
                    token = cookie.getValue();
                    break;
                }
            }
        }
        // A blank result is returned unchanged, which may be null or an empty string, so callers
        // check isBlank rather than null.
        if (StringUtils.isBlank(token)) {
            return token;
        }
        return StringUtils.replace(token, "\"", "");
    }

    /**
     * POST 调用无头服务
     */
    private HttpResponse postHeadless(String path, JSONObject body) {
        // Every call posts JSON to the configured base URL plus the fixed path, and the hutool
        // request applies the configured timeout in milliseconds.
        return HttpRequest.post(headlessServiceUrl + path)
                .header("Content-Type", "application/json")
                .body(body.toJSONString())
                .timeout(timeout)
                .execute();
    }

    /**
     * 解析无头服务的 JSON 错误信息。
     * 优先取 message，缺失时回退到字段 error，并附带 code 与 requestId；
     * 解析失败兜底按 HTTP 状态码返回。
     *
     * @param response 无头服务响应
     * @return 错误信息
     */
    private String extractHeadlessError(HttpResponse response) {
        // Any parse failure, including a body that is not JSON, is logged and falls through to the
        // status-code message at the end.
        try {
            JSONObject err = JSON.parseObject(response.body());
            // When parsing yields null, for example for an empty body, the method also ends with
            // the status-code message.
            if (err != null) {
                String msg = StringUtils.isNotBlank(err.getString("message"))
                        ? err.getString("message")
                        : err.getString("error");
                // For example, {"message":"timeout","code":"E1","requestId":"r9"} gives [E1]
                // timeout（requestId: r9）. The code and requestId are added only when non-blank,
                // and only if message or error supplied text.
                if (StringUtils.isNotBlank(msg)) {
                    String code = err.getString("code");
                    String requestId = err.getString("requestId");
                    if (StringUtils.isNotBlank(code)) {
                        msg = "[" + code + "] " + msg;
                    }
                    if (StringUtils.isNotBlank(requestId)) {
                        msg = msg + "（requestId: " + requestId + "）";
                    }
                    return msg;
                }
                // Valid JSON without message or error text gets this generic text instead of the
                // status code.
                return "无头服务返回未知错误";
            }
        } catch (Exception e) {
            logger.warn("解析无头服务错误信息失败, HTTP状态码:{}", response.getStatus(), e);
        }
        return "无头服务返回异常，HTTP状态码: " + response.getStatus();
    }

    /**
     * 复刻 JS 的 encodeURIComponent 编码行为。
     * URLEncoder 与 encodeURIComponent 差异：encodeURIComponent 空格编码为 %20、不编码 ! ' ( ) ~，
     * 因此对 URLEncoder 结果做还原替换。
     *
     * @param value 待编码字符串
     * @return 编码结果
     */
    private static String encodeURIComponent(String value) {
        // For example, "a b(c)" becomes a%20b(c) rather than a+b%28c%29. A literal plus is encoded
        // as %2B first, so replacing + only touches encoded spaces.
        try {
            return URLEncoder.encode(value, "UTF-8")
                    .replace("+", "%20")
                    .replace("%21", "!")
                    .replace("%27", "'")
                    .replace("%28", "(")
                    .replace("%29", ")")
                    .replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always available on the Java platform, so this path is not expected to run;
            // it keeps the checked exception out of callers' signatures.
            throw new RuntimeException(e);
        }
    }

    /**
     * 无头导出 PDF 结果（字节流与文件信息）
     */
    private static class HeadlessPdfResult {
        /** PDF 字节流 */
        private byte[] pdfBytes;
        /** 文档名称（不含后缀） */
        private String docName;
        /** 文件全名（带 .pdf） */
        private String fileName;
        /** owner 密码 */
        private String password;
    }
}
