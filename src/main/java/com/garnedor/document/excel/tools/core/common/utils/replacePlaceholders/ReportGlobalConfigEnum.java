/*
 * Holds report-wide QR code defaults: the image placeholder name, a width and a height kept as
 * strings, and a link template containing #{[reportId]} and #{[isHistory]} markers. Each constant
 * also carries a description and a code, which is 0 for all four.
 */
package com.garnedor.document.excel.tools.core.common.utils.replacePlaceholders;

public enum ReportGlobalConfigEnum {
	reportQrCodePlaceholder("qr_code_img_str", "二维码图片占位符", 0),
	reportQrCodeWidth("300", "二维码宽度", 0),
	reportQrCodeHeight("300", "二维码高度", 0),
	reportQrCodeContent("http://203.0.113.10:8081/#/edReport/qrCode/qrCodeForm?id=#{[reportId]}&isHistory=#{[isHistory]}", "二维码链接地址", 0);

	private final String value;
	private final String description;
	private final int code;

	ReportGlobalConfigEnum(String value, String description, int code) {
		this.value = value;
		this.description = description;
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public int getCode() {
		return code;
	}


	
}
