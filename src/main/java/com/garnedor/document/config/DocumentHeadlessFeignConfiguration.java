/*
 * Supplies a Feign request interceptor that copies the caller's login headers (HussarToken,
 * Authorization, Cookie) from the current servlet request onto each outgoing call of the Feign
 * client that names this class as its configuration. The request is read from the thread-bound
 * RequestContextHolder, and when none is bound the call goes out without those headers.
 */
package com.garnedor.document.config;

import feign.RequestInterceptor;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.annotation.Bean;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>无头导出远程调用拦截器</p>
 * 将 Hussar 鉴权使用的请求头透传到 document 服务接口。
 */
public class DocumentHeadlessFeignConfiguration {

    /**
     * 需要透传到 document 服务的登录凭证请求头
     */
    private static final String[] TOKEN_HEADERS = {"HussarToken", "Authorization", "Cookie"};

    /**
     * <p>创建无头导出Feign请求拦截器</p>
     *
     * @return Feign请求拦截器
     */
    @Bean
    public RequestInterceptor documentHeadlessTokenInterceptor() {
        return template -> {
            // 从当前请求中复制登录凭证到远程请求
            ServletRequestAttributes attributes = currentRequestAttributes();
            // Calls made off a servlet request thread, such as async or scheduled work, reach this
            // point; returning lets them proceed without credentials rather than fail.
            if (attributes == null) {
                return;
            }
            HttpServletRequest request = attributes.getRequest();
            for (String headerName : TOKEN_HEADERS) {
                String value = request.getHeader(headerName);
                // Absent or blank headers are skipped, so the remote request never carries an
                // empty credential.
                if (StringUtils.hasText(value)) {
                    template.header(headerName, value);
                }
            }
        };
    }

    /**
     * <p>获取当前HTTP请求属性</p>
     *
     * @return 当前HTTP请求属性，非Servlet请求上下文时返回 null
     */
    private static ServletRequestAttributes currentRequestAttributes() {
        // getRequestAttributes yields null outside a request, and instanceof is false for null, so
        // that case also returns null.
        if (RequestContextHolder.getRequestAttributes() instanceof ServletRequestAttributes) {
            return (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        }
        return null;
    }
}
