package com.garnedor.document.word.service;

import java.io.OutputStream;
import java.util.Map;

import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * WORD明细业务接口
 *
 */
@Service("com.garnedor.document.word.service.WordParticularService")
public interface WordParticularService {

    /**
     * WORD明细导入
     *
     * @param multipartFile 明细excel文件
     * @return 导入结果
     */
    Map<String, String> wordParticularImport(MultipartFile multipartFile);

    /**
     * 导出文件
     *
     * @param map 导出数据
     * @param os  输出流
     */
    void exportFile(Map<String, String> map, OutputStream os);

    /**
     * 保存截包数据
     *
     * @param requestId 请求ID
     * @param postBody 请求报文体
     */
    void saveWordParticular(String requestId, String postBody);

}
