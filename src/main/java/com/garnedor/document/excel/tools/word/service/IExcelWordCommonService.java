package com.garnedor.document.excel.tools.word.service;

/**
 * Excel生成word公共接口
 * 通过word中的模板区分进行生成
 *
 *
 */
public interface IExcelWordCommonService {

    /**
     * 通过起草模板创建的对象进行生成
     *
     * @param businessId           业务id
     * @param documentTemplateCode 起草模板唯一标识符
     * @param content              内容
     * @return true表示成功，false表示失败
     */
    public boolean updateDocumentByTemplate(String businessId, String documentTemplateCode, String content);

    /**
     * 通过起草模板创建的对象进行生成
     *
     * @param businessId            业务id
     * @param documentTemplateCode  起草模板唯一标识符
     * @param copyDocumentTemplCode 需要拷贝的起草模板唯一标识符
     * @param content               内容
     * @return true表示成功，false表示失败
     */
    public boolean copyDocumentByTemplate(String businessId, String documentTemplateCode, String copyDocumentTemplCode, String content);

    /**
     * 通过报表文件生成
     *
     * @param businessId 业务id
     * @param reportCode 报表唯一标识符
     * @param content    内容
     * @return true表示成功，false表示失败
     */
    public boolean updateDocumentByReport(String businessId, String reportCode, String content);

    /**
     * 通过拷贝报表文件生成
     *
     * @param businessId     业务id
     * @param reportCode     报表唯一标识符
     * @param copyReportCode 需要拷贝的报表唯一标识符
     * @param content        内容
     * @return true表示成功，false表示失败
     */
    public boolean copyDocumentByReport(String businessId, String reportCode, String copyReportCode, String content);

    /**
     * 通过动态组件中的word文件控件上传文件进行生成
     *
     * @param businessId 业务id
     * @param documentId 文件id
     * @param content    内容
     * @return true表示成功，false表示失败
     */
    public boolean updateDocumentByComponentTemplate(String businessId, String documentId, String content);

    /**
     * 下载文件
     *
     * @param accessKey 业务id
     * @param fileId    文件id
     */
    public void downloadDocumentDataFile(String accessKey, Long fileId);
}
