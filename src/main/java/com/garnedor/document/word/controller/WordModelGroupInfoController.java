/*
 * Offers CRUD endpoints for template group records under /hussarDocument/word/modelGroup. Each
 * endpoint delegates to WordModelGroupInfoService and returns its ApiResponse unchanged. Query and
 * delete take a required Long id as a request parameter. Add and update bind a
 * WordModelGroupInfoDto from the JSON body. Every endpoint is marked with @AuditLog, recording an
 * event type of query, update, insert or delete. The class also has a static helper, double_, that
 * returns its argument unchanged.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.word.dto.WordModelGroupInfoDto;
import com.garnedor.document.word.service.WordModelGroupInfoService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 模板分组表 前端控制器
 * </p>
 *
 */
@RestController("com.garnedor.document.word.controller.wordModelGroupInfoController")
@RequestMapping("/hussarDocument/word/modelGroup")
@AuditLog(moduleName = "模板分组")
@Api(tags = "模板分组树操作控制器")
public class WordModelGroupInfoController {

  /**
   * The single service behind every endpoint; the controller holds no other state.
   */
  @Autowired
  private WordModelGroupInfoService wordModelGroupInfoService;

  /**
   * 树查询
   *
   * @param id 主键
   * @return 分组树结构
   */
  @AuditLog(moduleName = "模板分组表", eventDesc = "树查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
  @GetMapping(value = "/getList")
  public ApiResponse<List<WordModelGroupInfo>> getList(@ApiParam("主键") @RequestParam Long id) {
    // The id is required, so Spring rejects a request without it; the response is the service's
    // list of group records.
    return wordModelGroupInfoService.getList(id);
  }

  /**
   * 修改信息
   *
   * @param wordModelGroupInfoDto 信息实体
   * @return 操作结果
   */
  @AuditLog(moduleName = "模板分组表", eventDesc = "修改", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
  @PostMapping(value = "/updateInfo")
  public ApiResponse<Integer> updateInfo(@RequestBody WordModelGroupInfoDto wordModelGroupInfoDto) {
    // The DTO comes from the JSON body, and the service's update count is returned as is.
    return wordModelGroupInfoService.update(wordModelGroupInfoDto);
  }

  /**
   * 新增信息
   *
   * @param wordModelGroupInfoDto 信息实体
   * @return 操作结果
   */
  @AuditLog(moduleName = "模板分组表", eventDesc = "新增", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
  @PostMapping(value = "/addInfo")
  public ApiResponse<Integer> addInfo(@RequestBody WordModelGroupInfoDto wordModelGroupInfoDto) {
    // Same binding as updateInfo, routed to the service's add method.
    return wordModelGroupInfoService.add(wordModelGroupInfoDto);
  }

  /**
   * 删除信息
   *
   * @param id 主键
   * @return 操作结果
   */
  @AuditLog(moduleName = "模板分组表", eventDesc = "删除", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
  @PostMapping(value = "/deleteInfo")
  public ApiResponse<Integer> deleteInfo(@RequestParam Long id) {
    // Delete is a POST whose id comes from the query string or form data, not from a JSON body.
    return wordModelGroupInfoService.delete(id);
  }

  /**
   * Returns its argument unchanged, so null in gives null out; it reads no state and has no side
   * effects.
   */
  public static String double_(String s) {
    return s;
  }
}
