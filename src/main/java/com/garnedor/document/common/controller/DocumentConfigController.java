/*
 * Serves the document extension properties as a JSON string. If reading them throws, or the result
 * is empty, the endpoint still answers with success and an empty string instead of an error.
 */
package com.garnedor.document.common.controller;

import com.alibaba.fastjson.JSON;
import com.garnedor.document.common.properties.HussarDocumentConfigExpend;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 公共模块-文档配置类
 */
@RestController
public class DocumentConfigController {

    @Autowired
    private HussarDocumentConfigExpend hussarDocumentConfigExpend;

    Logger logger = LoggerFactory.getLogger(DocumentConfigController.class);

    @GetMapping("/document/common/base/getDocumentConfigExpend")
    public ApiResponse<String> getDocumentConfigTest() {
        Map<String, Object> config = new HashMap<>();
        try {
            config = hussarDocumentConfigExpend.getProperties();
        } catch (Exception e) {
            // A failure while reading the properties is swallowed and handled the same way as
            // empty configuration.
            return ApiResponse.success("");
        }
        if (HussarUtils.isEmpty(config)) {
            return ApiResponse.success("");
        }
        // For example, properties {maxSize=10} come back as the data string {"maxSize":10}
        // together with a success message.
        return ApiResponse.success(JSON.toJSONString(config), "获取文档扩展配置成功");
    }

}
