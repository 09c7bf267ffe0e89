package com.garnedor.document.excel.tools.vo;

/**
 * ELN测试接口的请求参数。测试接口只判断是否传入了参数，不读取其中的内容。
 */
public class ELnParamTestVo {
}
