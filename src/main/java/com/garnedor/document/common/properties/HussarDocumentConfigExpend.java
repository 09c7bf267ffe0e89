/*
 * Collects all keys under document.config-expend.properties into one map, with no typed fields, so
 * a new key needs no code change.
 */
package com.garnedor.document.common.properties;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 文档扩展设置(document.config-expend.properties.*)，原样提供给前端编辑器
 */
@Component("com.garnedor.document.common.properties.HussarDocumentConfigExpend")
@ConfigurationProperties(prefix = "document.config-expend")
public class HussarDocumentConfigExpend {

    /**
     * 扩展设置项
     */
    private Map<String, Object> properties = new LinkedHashMap<>();

    /**
     * Starts as an empty insertion-ordered map, so with nothing configured the getter returns an
     * empty map rather than null.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }
}
