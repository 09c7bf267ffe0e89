package com.garnedor.document.common.controller;

import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 智能报告模块-导入导出控制器
 * </p>
 */
@RestController(value = "com.garnedor.document.common.controller.DocumentExpImpController")
@RequestMapping("/document/common/base/custom123")
@AuditLog(moduleName = "公共-分组树")
@Api(tags = "公共-分组树")
public class DocumentExpImpController {
}
