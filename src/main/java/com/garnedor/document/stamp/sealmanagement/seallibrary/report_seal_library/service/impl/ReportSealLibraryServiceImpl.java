/*
 * Implements the seal-library table queries, deletes, form load and save, delegating storage to
 * the inherited MyBatis-Plus style calls and to ReportSealLibraryMapper. Each operation checks for
 * the optional extend service and runs its before hook ahead of the database call and its after
 * hook on the result. The three paged queries each build a fresh Page from the requested current
 * page and size, add their own sort orders, and read the row total back from that Page after the
 * query. They return it in a ReportSealLibraryPageVO. Any exception is rethrown as a
 * HussarException with a fixed message, so callers see a single failure type.
 */
package com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.impl;

import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dao.ReportSealLibraryMapper;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dto.ReportSealLibraryQueryCondition;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryExtendService;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.service.ReportSealLibraryService;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.vo.ReportSealLibraryPageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Eager creation means the bean is built at startup rather than on first injection.
 */
@Lazy(false)
@Service("edreport.sealmanagement.seallibrary.report_seal_library.ReportSealLibraryServiceImpl")
@HussarDs("master")
public class ReportSealLibraryServiceImpl extends HussarServiceImpl<ReportSealLibraryMapper, ReportSealLibrary> implements ReportSealLibraryService {
    /**
     * Only the condition query logs its failure cause before rethrowing.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReportSealLibraryServiceImpl.class);

    /**
     * Set as the code of every page VO returned on success.
     */
    private static final String RETURN_CODE = "0";


    @Autowired
    private ReportSealLibraryMapper reportSealLibraryMapper;

    /**
     * Optional; null when no implementation is registered, so every hook call is guarded.
     */
    @Autowired(required = false)
    private ReportSealLibraryExtendService reportSealLibraryExtendService;

    /**
     * Pages over all rows with no condition and no sort order added here.
     */
    @Override
    public ApiResponse<ReportSealLibraryPageVO> hussarQueryPage(Page<ReportSealLibrary> page) {
        try {
            // Only current and size are copied, so any sort orders or other settings on the
            // incoming page are dropped.
            Page<ReportSealLibrary> pager = new Page<ReportSealLibrary>(page.getCurrent(), page.getSize());

            if(reportSealLibraryExtendService != null) {
                // The hook receives the page before the query and can still change it, for example
                // by adding orders.
                reportSealLibraryExtendService.beforeQuery(pager);
            }

            ReportSealLibraryPageVO reportSealLibraryPageVO = new ReportSealLibraryPageVO();
            // The query runs on pager, so pager holds the total that is read after the after hook.
            List<ReportSealLibrary> list = this.page(pager).getRecords();

            if(reportSealLibraryExtendService != null) {
                list = reportSealLibraryExtendService.querySealExtend(list);
            }

            reportSealLibraryPageVO.setData(list);
            reportSealLibraryPageVO.setCount(pager.getTotal());
            reportSealLibraryPageVO.setCode(RETURN_CODE);
            return ApiResponse.success(reportSealLibraryPageVO);
        } catch (Exception e) {
            // Failures from the hooks are wrapped as well, and the original exception is not
            // attached.
            throw new HussarException("表格查询失败");
        }
    }

    @Override
    public ApiResponse<ReportSealLibraryPageVO> hussarQueryREPORT_SEAL_LIBRARYSort_1Page(Page<ReportSealLibrary> page) {
        try {
            Page<ReportSealLibrary> pager = new Page<ReportSealLibrary>(page.getCurrent(), page.getSize());
            // OrderItem with false sorts descending, so the newest CREATE_TIME comes first.
            pager.addOrder(new OrderItem("CREATE_TIME",false));

            if(reportSealLibraryExtendService != null) {
                reportSealLibraryExtendService.beforeQuery(pager);
            }

            ReportSealLibraryPageVO reportSealLibraryPageVO = new ReportSealLibraryPageVO();
            List<ReportSealLibrary> list = this.page(pager).getRecords();

            if(reportSealLibraryExtendService != null) {
                list = reportSealLibraryExtendService.querySealExtend(list);
            }

            reportSealLibraryPageVO.setData(list);
            reportSealLibraryPageVO.setCount(pager.getTotal());
            reportSealLibraryPageVO.setCode(RETURN_CODE);
            return ApiResponse.success(reportSealLibraryPageVO);
        } catch (Exception e) {
            throw new HussarException("表格查询失败");
        }
    }

    /**
     * Uses the page number and size carried in queryCondition; a null queryCondition fails at the
     * next lines and surfaces as the wrapped exception.
     */
    @Override
    public ApiResponse<ReportSealLibraryPageVO> hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page(ReportSealLibraryQueryCondition queryCondition) {
        try {
            ReportSealLibraryPageVO reportSealLibraryPageVO = new ReportSealLibraryPageVO();
            Page<ReportSealLibrary> pager = new Page<ReportSealLibrary>(queryCondition.getCurrent(), queryCondition.getSize());
            pager.addOrder(new OrderItem("CREATE_TIME",false));
            // ID breaks ties between rows with the same CREATE_TIME, so rows keep a fixed order
            // from one page to the next.
            pager.addOrder(new OrderItem("ID",false));

            // Starts empty and only the hook fills it; without a hook, param1 to param5 all become
            // the text "null" below.
            Map<String, Object> param = new HashMap<>();

            if(reportSealLibraryExtendService != null) {
                // The page hook runs first, then the parameter hook, and both run before escaping
                // and the query.
                reportSealLibraryExtendService.beforeQuery(pager, queryCondition);
                reportSealLibraryExtendService.beforeQuerySealLibraryByParams(param);
            }

            String param1 = String.valueOf(param.get("param1"));
            String param2 = String.valueOf(param.get("param2"));
            String param3 = String.valueOf(param.get("param3"));
            String param4 = String.valueOf(param.get("param4"));
            String param5 = String.valueOf(param.get("param5"));

            // 转义 LIKE 通配符，转义字符为 "/"
            if (queryCondition.getReportSealLibrarYsealNameFullLike() != null) {
                // replaceAll takes regular expressions, so "[" must be written as "\\[" while "]"
                // on its own matches literally; the replacements contain no $ or backslash and are
                // inserted as written. The escaped text is stored back into the caller's
                // queryCondition, so passing the same object again would escape it a second time.
                queryCondition.setReportSealLibrarYsealNameFullLike(queryCondition.getReportSealLibrarYsealNameFullLike()
                        .replaceAll("/", "//")
                        .replaceAll("%", "/%")
                        .replaceAll("_", "/_")
                        .replaceAll("\\[", "/[")
                        .replaceAll("]", "/]"));
            }

            // The name filter reaches the mapper with "/" as escape: a/b_% becomes a//b/_/%.
            // Slashes are doubled first so the ones added for %, _, [ and ] stay single. A null
            // name is left as it is.
            List<ReportSealLibrary> list = reportSealLibraryMapper.hussarQueryqueryConditionREPORT_SEAL_LIBRARYSort_1Page(pager, queryCondition, param1, param2, param3, param4, param5);

            // The extend hook can replace the list, and its result is what gets returned.
            if(reportSealLibraryExtendService != null) {
                list = reportSealLibraryExtendService.querySealExtend(list);
            }

            reportSealLibraryPageVO.setData(list);
            // pager is the Page passed to the mapper, so its total reflects this condition query.
            reportSealLibraryPageVO.setCount(pager.getTotal());
            reportSealLibraryPageVO.setCode(RETURN_CODE);
            return ApiResponse.success(reportSealLibraryPageVO);
        } catch (Exception e) {
            // The cause goes to the log here, since the HussarException below carries only the
            // message.
            logger.error("表格查询失败:", e);
            throw new HussarException("表格查询失败");
        }
    }

    /**
     * The hook's boolean result does not stop the delete; only an exception it throws prevents
     * removeByIds from running, and that is then wrapped as a HussarException.
     */
    @HussarTransactional
    @Override
    public ApiResponse<Boolean> flagDelete(List<String> ids) {
        try {
            if(reportSealLibraryExtendService != null) {
                reportSealLibraryExtendService.batchDeleteExtend(ids);
            }
            // result comes from removeByIds and is returned as the response data whether it is
            // true or false.
            boolean result = removeByIds(ids);
            return ApiResponse.success(result);
        } catch (Exception e) {
            throw new HussarException("删除失败");
        }
    }

    /**
     * Same steps as flagDelete: the hook runs, then the rows are removed by id.
     */
    @HussarTransactional
    @Override
    public ApiResponse<Boolean> del(List<String> ids) {
        try {
            if(reportSealLibraryExtendService != null) {
                reportSealLibraryExtendService.batchDeleteExtend(ids);
            }
            boolean result = removeByIds(ids);
            return ApiResponse.success(result);
        } catch (Exception e) {
            throw new HussarException("删除失败");
        }
    }

    /**
     * Loads one record by id and lets the hook enrich it before returning.
     */
    @Override
    public ApiResponse<ReportSealLibrary> formQuery(String id) {
        try {
            // For an id with no row this yields null, which is passed to the hook and returned as
            // successful data.
            ReportSealLibrary reportSealLibrary = this.getById(id);
            if(reportSealLibraryExtendService != null) {
                reportSealLibraryExtendService.getReportSealLibraryInfo(reportSealLibrary);
            }
            return ApiResponse.success(reportSealLibrary);
        } catch (Exception e) {
            throw new HussarException("表单查询失败");
        }
    }

    @HussarTransactional
    @Override
    public ApiResponse<String> insertOrUpdate(ReportSealLibrary reportSealLibrary) {
        try {
            if(reportSealLibraryExtendService != null) {
                reportSealLibraryExtendService.beforeSaveSealExtend(reportSealLibrary);
            }

            // saveOrUpdate picks insert or update from the entity's id, so the same call serves
            // new and existing records.
            this.saveOrUpdate(reportSealLibrary);

            if(reportSealLibraryExtendService != null) {
                reportSealLibraryExtendService.saveSealExtend(reportSealLibrary);
            }
            // The id is read after saving, so any id assigned during the insert is returned; a
            // null id would become the text "null", and the message is empty.
            return ApiResponse.success(String.valueOf(reportSealLibrary.getId()),"");
        } catch (Exception e) {
            throw new HussarException("新增或修改失败");
        }
    }
}
