/*
 * Implements the seal programme extension hooks that run around saving, fetching one programme,
 * fetching lists and paged queries, and exposes them as a Spring bean under the class's fully
 * qualified name. Most hooks only log their argument and either return nothing or hand the
 * argument back unchanged. afterGetSealProgrammeList and querySealExtend run the same enrichment:
 * for each programme with a creator id, they ask the injected user service for that user and fill
 * param1 to param4 from it. batchDeleteExtend reports success without deleting anything.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.extendTest;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeInfo;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeExtendService;
import com.garnedor.hussar.authorization.permit.model.SysUsers;
import com.garnedor.hussar.authorization.permit.service.IHussarBaseUserBoService;
import com.garnedor.hussar.platform.core.utils.HussarUtils;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 印章方案扩展 服务实现类
 * </p>
 *
 */

@Service("com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.extendTest.ReportSealProgrammeExtendTestImpl")
public class ReportSealProgrammeExtendTestImpl implements ReportSealProgrammeExtendService {
    private static final Logger logger = LoggerFactory.getLogger( ReportSealProgrammeExtendTestImpl.class);
    /**
     * Used only by the two enrichment methods, with one lookup for each programme that has a
     * creator id.
     */
    @Resource
    private IHussarBaseUserBoService iHussarBaseUserBoService;

    /**
     * 保存印章方案后校验(result 参数入参)
     *
     * @param isSaveSuccess 是否保存成功
     * @param result 请求DTO
     */
    @Override
    public void saveSealProgrammeExtend(boolean isSaveSuccess, Map<String, Object> result) {
        // isSaveSuccess is not read, so the log line is the same whether or not the save
        // succeeded.
        logger.info("结果信息:" + result.toString() );
    }

    /**
     * 获取印章方案前校验(queryParam 参数入参)
     *
     * @param queryParam 前端组装的后端所需要参数
     */
    @Override
    public void beforeGetSealProgrammeInfo(Map<String, Object> queryParam) {
        logger.info("结果信息:" + queryParam.toString() );
    }

    /**
     * 获取印章方案后校验(programmeInfo 参数入参)
     *
     * @param programmeInfo 印章方案信息
     */
    @Override
    public ReportSealProgrammeInfo afterGetSealProgrammeInfo(ReportSealProgrammeInfo programmeInfo) {
        logger.info("结果信息:" + programmeInfo.toString() );
        // Returns the very object it received, so the caller keeps its original programme info.
        return programmeInfo;
    }

    /**
     * 获取印章方案列表前(queryParam 参数入参)
     *
     * @param queryParam 前端组装的后端所需要参数
     */
    @Override
    public void beforeGetSealProgrammeList(Map<String, Object> queryParam) {
        logger.info("结果信息:" + queryParam.toString() );
    }

    /**
     * 获取印章方案列表后(result 参数入参)
     *
     * @param result 后端返回的前端所需要参数
     */
    @Override
    public List<ReportSealProgramme> afterGetSealProgrammeList(List<ReportSealProgramme> result) {

        // Follows the same steps as querySealExtend below. Each programme is mutated in place and
        // returned, so the result list holds the caller's own objects. A programme with an empty
        // creator id, or with no matching user, keeps its params as they were.
        List<ReportSealProgramme> programmeList = result.stream().map(
                reportSealProgramme -> {
                    if (HussarUtils.isNotEmpty(reportSealProgramme.getCreateId())) {
                        // If the creator id is a string that does not parse as a whole number,
                        // Long.valueOf throws NumberFormatException, which ends the stream and the
                        // method.
                        SysUsers sysUsers = iHussarBaseUserBoService.getUser(Long.valueOf(reportSealProgramme.getCreateId()));
                        if (HussarUtils.isNotEmpty(sysUsers)) {
                            // param1 to param4 receive the user name, organisation name, post name
                            // and getTransStruName's value, in that order.
                            reportSealProgramme.setParam1(sysUsers.getUserName());
                            reportSealProgramme.setParam2(sysUsers.getOrganName());
                            reportSealProgramme.setParam3(sysUsers.getPostName());
                            reportSealProgramme.setParam4(sysUsers.getTransStruName());
                        }
                    }
                    return reportSealProgramme;
                }
        ).collect(Collectors.toList());

        // This is logged after mapping, so the shown elements already carry the filled-in params.
        logger.info("结果信息_afterGetSealProgrammeList:" + result.toString() );
        return programmeList;
    }

    /**
     * 获取印章方案列表前(param 参数入参)
     *
     * @param param 前端组装的后端所需要参数
     */
    @Override
    public void beforeGetSealProgrammeListAssembly(Map<String, Object> param) {

    }

    /**
     * 获取印章方案列表后(result 参数入参)
     *
     * @param result 后端返回的前端所需要参数
     */
    @Override
    public Map<String, Object> afterGetSealProgrammeListAssembly(Map<String, Object> result) {
        logger.info("结果信息_afterGetSealProgrammeListAssembly:" + result.toString() );
        // The map is handed back as received, with no entries added or removed.
        return result;
    }
    /**
     * 方法前校验接口(Page参数入参)
     *
     * @param page 查询数据结果
     */
    @Override
    public void beforeQuery(Page<ReportSealProgramme> page) {
        // Calling toString on a null page would throw NullPointerException before anything is
        // logged.
        logger.info("结果信息_beforeQuery:" + page.toString() );
    }

    /**
     * 查询结果扩展，补充创建人的用户、组织、岗位信息
     *
     * @param originalList 对象
     * @return 对象
     */
    @Override
    public List<ReportSealProgramme> querySealExtend(List<ReportSealProgramme> originalList) {

        // Each programme is changed in place and returned as is; Collectors.toList builds a new
        // list around the same elements.
        List<ReportSealProgramme> programmeList = originalList.stream().map(
                reportSealProgramme -> {
                    if (HussarUtils.isNotEmpty(reportSealProgramme.getCreateId())) {
                        SysUsers sysUsers = iHussarBaseUserBoService.getUser(Long.valueOf(reportSealProgramme.getCreateId()));
                        if (HussarUtils.isNotEmpty(sysUsers)) {
                            reportSealProgramme.setParam1(sysUsers.getUserName());
                            reportSealProgramme.setParam2(sysUsers.getOrganName());
                            reportSealProgramme.setParam3(sysUsers.getPostName());
                            reportSealProgramme.setParam4(sysUsers.getTransStruName());
                        }
                    }
                    return reportSealProgramme;
                }
        ).collect(Collectors.toList());

        logger.info("结果信息_querySealExtend:" + originalList.toString() );
        return programmeList;
    }

    /**
     * 批量删除
     *
     * @param ids 需要删除的id集合
     */
    @Override
    public boolean batchDeleteExtend(List<String> ids) {
        logger.info("批量删除:" + ids.toString() );
        // Returns true for any ids, an empty list included, without removing anything.
        return true;
    }
}
