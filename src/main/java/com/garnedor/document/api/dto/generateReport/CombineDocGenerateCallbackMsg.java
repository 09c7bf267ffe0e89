/*
 * Serializable message carrying the outcome of a combined-document generation: the new and target
 * document ids, a success flag with an error text, a callback token and a timestamp. Every field
 * is a plain property that is set and read through its accessor pair, with no validation.
 */
package com.garnedor.document.api.dto.generateReport;

import java.io.Serializable;

public class CombineDocGenerateCallbackMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long newDocId;
	private Long targetDocId;
	/**
	 * Primitive boolean, so a message whose flag was never set reads as false rather than null.
	 */
	private boolean success;
	private String errorMsg;
	private String callbackToken;
	private Long timestamp;
	
	/**
	 * 生成的文档id
	 */
	public Long getNewDocId() {
		return newDocId;
	}

	public void setNewDocId(Long newDocId) {
		this.newDocId = newDocId;
	}

	/**
	 * 目标文档id
	 */
	public Long getTargetDocId() {
		return targetDocId;
	}

	public void setTargetDocId(Long targetDocId) {
		this.targetDocId = targetDocId;
	}

	/**
	 * 是否成功
	 */
	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	/**
	 * 错误信息
	 */
	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	/**
	 * 回调接口需要传输的token
	 */
	public String getCallbackToken() {
		return callbackToken;
	}

	public void setCallbackToken(String callbackToken) {
		this.callbackToken = callbackToken;
	}

	/**
	 * 时间戳
	 */
	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	
}
