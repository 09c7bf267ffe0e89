/*
 * Packs an error code and a message into one string joined by the ^~ marker, and splits such
 * strings back into code or message. Both readers fall back, with a warning, to the PARAM_ERROR
 * code or message when the input is null, empty or has no marker.
 */
package com.garnedor.document.word.util;

import com.google.common.base.Strings;
import com.garnedor.document.word.cnst.SystemErrorEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 错误返回工具类
 */
public class FailureUtil {

    private static Logger logger = LoggerFactory.getLogger(FailureUtil.class);
    /**
     * Throwing here stops instantiation even through reflection, so only the static methods are
     * usable.
     */
    private FailureUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * 错误码拼接的消息（非国际化错误信息）
     */
    public static final String SPLIT_FLAG = "^~";

    /**
     * 生成带错误码的消息
     *
     * @param errCode 错误码: 可以非纯数字
     * @param msg     错误消息
     * @return 错误码^~错误消息
     */
    public static String getIllegalArgString(String errCode, String msg) {
        // Example: code "E01" and message "bad input" give "E01^~bad input".
        return String.format("%s%s%s", errCode, SPLIT_FLAG, msg);
    }

    /**
     * 获取错误消息
     *
     * @param errorMessage 消息体封装了错误码(错误码^~错误消息)
     * @return 错误消息
     */
    public static String getIllegalArgMessage(String errorMessage) {
        if (Strings.isNullOrEmpty(errorMessage) || !errorMessage.contains(SPLIT_FLAG)) {
            logger.warn("参数校验错误的消息格式");
            // The original text is appended after the PARAM_ERROR message; a null input appends
            // the text "null" through string concatenation.
            return SystemErrorEnum.PARAM_ERROR.getMsg() + errorMessage;
        }
        // Splits at the first marker only, so "E01^~a^~b" yields "a^~b".
        return errorMessage.substring(errorMessage.indexOf(SPLIT_FLAG) + SPLIT_FLAG.length());
    }

    /**
     * 获取错误码
     *
     * @param errorMessage 错误码^~消息
     * @return 错误码
     */
    public static String getIllegalArgCode(String errorMessage) {
        if (Strings.isNullOrEmpty(errorMessage) || !errorMessage.contains(SPLIT_FLAG)) {
            logger.warn("参数校验错误的消息格式");
            return SystemErrorEnum.PARAM_ERROR.getCode();
        }
        // For "E01^~bad input" this yields "E01"; an empty code before the marker yields an empty
        // string.
        return errorMessage.substring(0, errorMessage.indexOf(SPLIT_FLAG));
    }
}
