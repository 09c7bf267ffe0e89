/*
 * Handles the edit history and saved versions of a Word document: it lists a document's edit
 * history and rolls back to an entry, and it lists, saves, renames, reads and deletes saved
 * versions. History calls go to IWordEditHistoryService and version calls go to
 * IWordEditSavedVersionService. Four handlers return the service's ApiResponse, while three build
 * their own from a list, a boolean or plain completion. Only the history query carries a
 * method-level @AuditLog.
 */
package com.garnedor.document.word.controller;

import com.garnedor.document.word.dto.WordEditSavedVersionDto;
import com.garnedor.document.word.model.WordEditHistory;
import com.garnedor.document.word.service.IWordEditHistoryService;
import com.garnedor.document.word.service.IWordEditSavedVersionService;
import com.garnedor.document.word.vo.WordEditSavedVersionListVo;
import com.garnedor.document.word.vo.WordEditSavedVersionVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * word编辑历史记录控制
 * </p>
 */
@RestController("com.garnedor.document.word.controller.WordEditHistoryController")
@RequestMapping("/hussarDocument/word/editHistory")
@AuditLog(moduleName = "编辑历史记录表")
@Api(tags = "编辑历史记录控制器")
public class WordEditHistoryController {

    @Resource
    private IWordEditHistoryService wordEditHistoryService;

    @Resource
    private IWordEditSavedVersionService wordEditSavedVersionService;


    /**
     * 查询编辑历史记录
     *
     * @return List<WordEditHistory>
     */
    @GetMapping("/getHistoryList")
    @AuditLog(moduleName = "编辑历史记录表", eventDesc = "表格查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @ApiOperation("查询编辑历史记录表信息")
    public ApiResponse<List<WordEditHistory>> queryWordEditHistory(@RequestParam Long docId) {
        List<WordEditHistory> wordEditHistoryList = this.wordEditHistoryService.queryWordEditHistory(docId);
        // An empty history is answered with fail and the message 暂无数据, not with a success holding
        // an empty list.
        if (HussarUtils.isNotEmpty(wordEditHistoryList)) {
            return ApiResponse.success(wordEditHistoryList);
        } else {
            return ApiResponse.fail("暂无数据");
        }
    }

    /**
     * 还原当前历史记录
     */
    @GetMapping("/rollbackHistoryLastVersion")
    @ApiOperation("还原历史记录")
    public ApiResponse<String> rollbackHistoryLastVersion(@RequestParam Long historyId) {
        this.wordEditHistoryService.rollbackWordEditHistoryLastVersion(historyId);
        // Success is returned whenever the rollback call completes without throwing; nothing from
        // that call is checked.
        return ApiResponse.success("还原成功");
    }

    /**
     * 查询历史版本列表
     */
    @GetMapping("/queryEditSavedVersionList")
    @ApiOperation("查询历史版本列表")
    public ApiResponse<List<WordEditSavedVersionListVo>> queryEditSavedVersionList(@RequestParam(required = false) Long docId) {
        // docId is optional here, so the service may receive null.
        return this.wordEditSavedVersionService.queryHistoryList(docId);
    }

    /**
     * 更改历史版本名
     */
    @GetMapping("/changeHistoryName")
    @ApiOperation("更改历史版本名")
    public ApiResponse<String> changeHistoryName(@RequestParam Long versionId,
                                                 @RequestParam String versionName) {
        boolean isUpdate = this.wordEditSavedVersionService.update(versionId, versionName);
        // The boolean returned by the service picks between the success message and the failure
        // message.
        return isUpdate ?
                ApiResponse.success("修改成功") :
                ApiResponse.fail("修改失败");
    }

    /**
     * 保存历史版本
     */
    @PostMapping("/saveEditSavedVersion")
    @ApiOperation("保存历史版本")
    public ApiResponse<String> saveEditSavedVersion(@RequestBody WordEditSavedVersionDto dto) {
        // The request body binds to WordEditSavedVersionDto; saving and the resulting message are
        // left to the service.
        return this.wordEditSavedVersionService.save(dto);
    }

    /**
     * 获取历史版本详情
     */
    @GetMapping("/getWordEditSavedVersionDetail")
    @ApiOperation("获取历史版本详情")
    public ApiResponse<WordEditSavedVersionVo> getWordEditSavedVersionDetail(@RequestParam("versionId") String versionId) {
        // versionId is a required String, so an empty value can still arrive; it is refused here
        // before it reaches the service.
        if (HussarUtils.isEmpty(versionId)) {
            return ApiResponse.fail("versionId参数不能为空");
        }
        return this.wordEditSavedVersionService.getHistoryDetail(versionId);
    }

    /**
     * 删除历史版本
     */
    @GetMapping("/deleteSavedVersionById")
    @ApiOperation("删除历史版本")
    public ApiResponse<String> deleteSavedVersionById(@RequestParam("versionId") String versionId) {
        // Unlike the detail lookup, delete passes versionId through without an emptiness check.
        return this.wordEditSavedVersionService.delete(versionId);
    }

    /**
     * Returns s unchanged.
     */
    public static String this_(String s) {
        return s;
    }
}
