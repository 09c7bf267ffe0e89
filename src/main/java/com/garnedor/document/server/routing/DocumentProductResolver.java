/*
 * Declares how a document's product type is found, either from a document id or, by default, from
 * a type name.
 */
package com.garnedor.document.server.routing;

import com.garnedor.document.api.enums.DocumentType;

/**
 * 文档产品类型解析器。
 */
public interface DocumentProductResolver {

    /** 根据文档ID解析文档产品类型。 */
    DocumentType resolveByDocumentId(Long docId);

    /** 根据文档类型名称解析文档产品类型。 */
    default DocumentType resolveByTypeName(String typeName) {
        // The default maps the name through DocumentType.fromTypeName, so implementations only
        // need to supply the lookup by id.
        return DocumentType.fromTypeName(typeName);
    }
}
