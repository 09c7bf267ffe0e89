/*
 * Implements the seal library extension hooks that run around paged queries, saves, batch deletes
 * and list fetches, and exposes them as a Spring bean under the class's fully qualified name. Most
 * hooks only log their argument and change nothing. querySealExtend fills param1 to param4 of each
 * record from the creator's user record, fetched through the injected user service.
 * afterGetAllSealLibraryByParams adds a fixed "test" entry to every result map.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.extendTest;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryExtendService;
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
 * 报表印章库扩展 服务实现类
 * </p>
 *
 */
@Service("com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.extendTest.ReportSealLibraryExtendTestImpl")
public class ReportSealLibraryExtendTestImpl implements ReportSealLibraryExtendService {

    private static final Logger logger = LoggerFactory.getLogger(ReportSealLibraryExtendTestImpl.class);
    /**
     * Supplies user lookups by numeric id. querySealExtend makes one call for each record that has
     * a creator id, with no caching, so the same creator is fetched again each time.
     */
    @Resource
    private IHussarBaseUserBoService iHussarBaseUserBoService;

    /**
     * 方法前校验接口(Page参数入参)
     *
     * @param page 查询数据结果
     */
    @Override
    public void beforeQuery(Page<ReportSealLibrary> page) {
        logger.info("结果信息_beforeQuery:" + page.toString());
    }

    /**
     * 方法前校验接口(Page和查询条件入参)
     *
     * @param page 查询数据结果
     * @param queryCondition 查询条件
     */
    @Override
    public void beforeQuery(Page<ReportSealLibrary> page, Object queryCondition) {
        // Both arguments are turned into strings here, so a null page or queryCondition throws
        // NullPointerException before anything is logged.
        logger.info("结果信息_beforeQuery:" + page.toString() + "," + queryCondition.toString());
    }
    /**
     * 查询结果扩展，补充创建人的用户、组织、岗位信息
     *
     * @param originalList 对象
     * @return 对象
     */
    @Override
    public List<ReportSealLibrary> querySealExtend(List<ReportSealLibrary> originalList) {

        // Each record is changed in place and the same object is returned, so the new list and
        // originalList share elements. A record whose creator id is empty, or whose user is not
        // found, passes through unchanged. If the id is a string that is not a whole number,
        // Long.valueOf throws NumberFormatException and the whole call fails.
        List<ReportSealLibrary> programmeList = originalList.stream().map(
                reportSealLibrary -> {
                    if (HussarUtils.isNotEmpty(reportSealLibrary.getCreateId())) {
                        SysUsers sysUsers = iHussarBaseUserBoService.getUser(Long.valueOf(reportSealLibrary.getCreateId()));
                        if (HussarUtils.isNotEmpty(sysUsers)) {
                            // param1 to param4 get the user name, organisation name, post name and
                            // getTransStruName's value, in that order, overwriting any earlier
                            // values.
                            reportSealLibrary.setParam1(sysUsers.getUserName());
                            reportSealLibrary.setParam2(sysUsers.getOrganName());
                            reportSealLibrary.setParam3(sysUsers.getPostName());
                            reportSealLibrary.setParam4(sysUsers.getTransStruName());
                        }
                    }
                    return reportSealLibrary;
                }
        ).collect(Collectors.toList());

        // This is logged after mapping, so the output already shows the filled-in params of the
        // shared records.
        logger.info("结果信息_querySealExtend:" + originalList.toString());
        return programmeList;
    }

    /**
     * 保存印章方法前校验接口(参数入参)
     *
     * @param reportSealLibrary 印章库对象
     */
    @Override
    public void saveSealExtend(ReportSealLibrary reportSealLibrary) {
        logger.info("结果信息_saveSealExtend:" + reportSealLibrary.toString());
    }


    /**
     * 批量删除
     *
     * @param ids 需要删除的id集合
     */
    @Override
    public boolean batchDeleteExtend(List<String> ids) {
        logger.info("结果信息_batchDeleteExtend:" + ids.toString());
        // Returns true for any ids, including an empty list, and deletes nothing here.
        return true;
    }

    /**
     * 方法后校验接口(参数入参)
     *
     * @param reportSealLibrary 印章库对象
     */
    @Override
    public void getReportSealLibraryInfo(ReportSealLibrary reportSealLibrary) {
        logger.info("结果信息_getReportSealLibraryInfo:" + reportSealLibrary.toString());
    }

    /**
     * 获取印章库列表前(queryParam 参数入参)
     *
     * @param queryParam 前端组装的后端所需要参数
     */
    @Override
    public void beforeGetAllSealLibraryByParams(Map<String, Object> queryParam) {
        logger.info("结果信息_beforeGetAllSealLibraryByParams:" + queryParam.toString());
    }


    /**
     * 获取印章库列表后(result 参数入参)
     *
     * @param result 后端返回的前端所需要参数
     */
    @Override
    public List<Map<String, Object>> afterGetAllSealLibraryByParams(List<Map<String, Object>> result) {
        logger.info("结果信息_afterGetAllSealLibraryByParams:" + result.toString() );
        List<Map<String, Object>> collect = result.stream().map(map -> {
            // Writes into each caller's map rather than a copy and replaces any existing "test"
            // value; an unmodifiable map would throw UnsupportedOperationException here.
            map.put("test", "新增参数");
            return map;
        }).collect(Collectors.toList());
        return collect;
    }
}
