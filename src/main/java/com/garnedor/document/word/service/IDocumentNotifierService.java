package com.garnedor.document.word.service;

/**
 * 定义报告或文档信息变更后的操作接口
 * 
 */
public interface IDocumentNotifierService {

    /**
     * 通知文档更新标题
     *
     * @param docId    文档ID
     * @param newTitle 新标题
     */
    default void notifyTitleChanged(Long docId, String newTitle){}
}
