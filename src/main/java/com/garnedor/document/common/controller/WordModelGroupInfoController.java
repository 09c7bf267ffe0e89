/*
 * Exposes REST endpoints under /document/common/group/custom for the template group tree. Each
 * handler passes its request parameters or body straight to the injected WordModelGroupInfoService
 * and returns that service's ApiResponse unchanged, so all validation and tree logic sits in the
 * service. The class-level AuditLog sets the module, and each method's own AuditLog sets the event
 * type: query for the list, insert for add, delete for delete, and update for both edit and move.
 * The controller keeps no state besides the service reference.
 */
package com.garnedor.document.common.controller;

import com.garnedor.document.common.dto.WordModelGroupInfoDto;
import com.garnedor.document.common.model.WordModelGroupInfo;
import com.garnedor.document.common.service.WordModelGroupInfoService;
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
 * 模板分组表控制器
 * <p>
 * 该控制器负责处理模板分组相关的请求，包括获取分组列表、更新分组信息、新增分组信息、删除分组信息和移动分组信息。
 */
@RestController("com.garnedor.document.common.controller.WordModelGroupInfoController")
@RequestMapping("/document/common/group/custom")
@AuditLog(moduleName = "公共-分组树")
@Api(tags = "公共-分组树")
public class WordModelGroupInfoController {

    /**
     * Injected by Spring and shared by every handler below, and it is the only collaborator this
     * controller uses.
     */
    @Autowired
    private WordModelGroupInfoService wordModelGroupInfoService;

    /**
     * 获取模板分组列表
     *
     * @param id 主键ID
     * @return 分组信息列表
     */
    @AuditLog(moduleName = "模板分组表", eventDesc = "树查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping("/getList")
    public ApiResponse<List<WordModelGroupInfo>> getList(@ApiParam("主键") @RequestParam Long id) {
        // The id query parameter is required, because Spring's @RequestParam default is required,
        // so a request without it is rejected before this line runs. Which groups the returned
        // list holds for that id is decided by the service.
        return wordModelGroupInfoService.getList(id);
    }

    /**
     * 更新模板分组信息
     *
     * @param wordModelGroupInfo 待更新的分组信息对象
     * @return 更新结果
     */
    @AuditLog(moduleName = "模板分组表", eventDesc = "修改", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/updateInfo")
    public ApiResponse<Integer> updateInfo(@RequestBody WordModelGroupInfo wordModelGroupInfo) {
        // The JSON body binds directly to the model entity, whereas addInfo binds a DTO. The
        // Integer in the response is whatever the service's update reports.
        return wordModelGroupInfoService.update(wordModelGroupInfo);
    }

    /**
     * 新增模板分组信息
     *
     * @param wordModelGroupInfoDto 待新增的分组信息DTO对象
     * @return 新增结果
     */
    @AuditLog(moduleName = "模板分组表", eventDesc = "新增", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    @PostMapping("/addInfo")
    public ApiResponse<Integer> addInfo(@RequestBody WordModelGroupInfoDto wordModelGroupInfoDto) {
        // New groups arrive as a WordModelGroupInfoDto, and the service's add turns it into a
        // stored record.
        return wordModelGroupInfoService.add(wordModelGroupInfoDto);

    }

    /**
     * 删除模板分组信息
     *
     * @param id 待删除的分组信息ID
     * @return 删除结果
     */
    @AuditLog(moduleName = "模板分组表", eventDesc = "删除", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    @PostMapping("/deleteInfo")
    public ApiResponse<Integer> deleteInfo(@RequestParam Long id) {
        // Deletion uses POST with the id as a request parameter, not in the body, and the
        // parameter is required.
        return wordModelGroupInfoService.delete(id);
    }

    /**
     * 移动模板分组信息
     *
     * @param id       待移动的分组信息ID
     * @param parentId 父级分组信息ID
     * @return 移动结果
     */
    @AuditLog(moduleName = "模板分组表", eventDesc = "移动", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/moveInfo")
    public ApiResponse<Integer> moveInfo(@RequestParam Long id, @RequestParam Long parentId) {
        // Both id and parentId are required parameters. Like updateInfo, this is audited as an
        // UPDATE event.
        return wordModelGroupInfoService.move(id, parentId);
    }
}
