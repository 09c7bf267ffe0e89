/*
 * Runs paged seal-programme table queries and batch deletes through MyBatis-Plus and the
 * platform's SingleTableQueryGenerator. Each query copies the requested page number and size into
 * a fresh Page and lets the optional extension service see it. It then turns the requested sort
 * into an orderRule string and builds a QueryWrapper from it. The Sort_1 variants also pass a
 * createTime-descending defaultOrderRule. The two queryCondition variants send the filter DTO, the
 * wrapper and the pager to custom mapper queries, escaping the name filter first. Rows may be
 * post-processed by the extension, are wrapped in a ReportSealProgrammePageVO with code "0", and
 * any exception comes back out as a HussarException.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.OrderItem;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao.ReportSealProgrammeMapper;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeReportSealProgrammedataset1;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeExtendService;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeService;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.vo.ReportSealProgrammePageVO;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.query.generator.SingleTableQueryGenerator;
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
 * 印章方案接口实现类 
 * 
 */
@Lazy(false)
@Service("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeServiceImpl")
@HussarTokenDs
public class ReportSealProgrammeServiceImpl extends HussarServiceImpl<ReportSealProgrammeMapper, ReportSealProgramme> implements ReportSealProgrammeService {

    private static final Logger logger = LoggerFactory.getLogger(ReportSealProgrammeServiceImpl.class);

    /**
     * 返回码
     */
    private static final String RETURN_CODE = "0";

    //印章方案Mapper
    @Autowired
    private ReportSealProgrammeMapper reportSealProgrammeMapper;

    //扩展功能实现Service
    @Autowired(required = false)
    private ReportSealProgrammeExtendService reportSealProgrammeExtendService;


    /**
    * 印章方案报表数据分页查询
    *
    * @param page
    * @return
    */
    @Override
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryPage(Page<ReportSealProgramme> page) {
        // Any exception raised inside, whether from the extension hooks, the wrapper builder or
        // the query, is replaced by a HussarException carrying "表格查询失败". Callers never see the
        // original exception type.
        try {
               // Only current and size are copied from the request. The caller's orders are not
               // carried on pager; they reach the SQL only through the orderRule entry built
               // below.
               Page<ReportSealProgramme> pager = new Page<>(page.getCurrent(), page.getSize());
               Map<String, String[]> parameterMap = new HashMap<>();
               // The extension bean is optional (required = false), so every hook call is guarded.
               // beforeQuery receives the same pager later used for the fetch, so any change it
               // makes to pager applies to the query.
               if(reportSealProgrammeExtendService!=null){
                   reportSealProgrammeExtendService.beforeQuery(pager);
               }
               // 处理排序规则
               String[] orderParameter = new String[1];
               // Each pass overwrites slot 0, so only the last OrderItem is kept. For example,
               // orders [programmeName asc, createTime desc] yield "createTime,desc;". With null
               // or empty orders, slot 0 stays null and orderRule is still put, holding [null].
               if (page.orders() != null) {
                   for (OrderItem orderItem : page.orders()) {
                       if (orderItem.isAsc()) {
                           // A column "programmeName" sorted ascending becomes
                           // "programmeName,asc;", the column,direction; form passed to the
                           // generator under orderRule.
                           orderParameter[0] = orderItem.getColumn() + ",asc;";
                       } else {
                           orderParameter[0] = orderItem.getColumn() + ",desc;";
                       }
                   }
               }
               //设置排序规则
               parameterMap.put("orderRule", orderParameter);
               // A fresh VO per call; its data, count and code are set only after the query has
               // returned.
               ReportSealProgrammePageVO reportSealProgrammePageVO = new ReportSealProgrammePageVO();
               //帮助生成sql的service
               SingleTableQueryGenerator singleTableQueryGenerator = new SingleTableQueryGenerator();
               //自定义条件的wrapper
               QueryWrapper<ReportSealProgramme> queryWrapper = singleTableQueryGenerator.initQueryWrapper(new ReportSealProgramme(), parameterMap);
               //查询数据
               List<ReportSealProgramme> list = page(pager, queryWrapper).getRecords();
               if(reportSealProgrammeExtendService!=null){
                   // querySealExtend may return a different list, and whatever it returns is what
                   // the response carries. The count still comes from pager.
                   list = reportSealProgrammeExtendService.querySealExtend(list);
               }

               reportSealProgrammePageVO.setData(list);
               reportSealProgrammePageVO.setCount(pager.getTotal());
               // The code is always "0" here, because failures leave through the catch and never
               // reach this line.
               reportSealProgrammePageVO.setCode(RETURN_CODE);
               return ApiResponse.success(reportSealProgrammePageVO);
        } catch (Exception e) {
            //执行失败
            throw new HussarException("表格查询失败");
        }
    }


    /**
     * 删除
     *
     * @param list
     * @return
     */
    @Override
    @HussarTransactional
    public ApiResponse<Boolean> del(List<String> list) {
        // The extension's batchDeleteExtend runs before removeByIds, and both run inside this
        // @HussarTransactional method. A failure in either is rethrown as HussarException "删除失败".
        try {
            if(reportSealProgrammeExtendService!=null){
                reportSealProgrammeExtendService.batchDeleteExtend(list);
            }
            // The Boolean returned is removeByIds's result for the whole id list.
            return ApiResponse.success(removeByIds(list));
        }catch (Exception e){
            //执行失败
            throw new HussarException("删除失败");
        }
    }

    /**
    * 印章方案报表数据分页查询
    *
    * @param page
    * @return
    */
    @Override
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryPage_order_custom(Page<ReportSealProgramme> page) {
        // Builds the same query and response as hussarQueryPage, step for step; only the method
        // name differs, so a change to one has to be mirrored in the other to keep them alike.
        try {
               Page<ReportSealProgramme> pager = new Page<>(page.getCurrent(), page.getSize());
               Map<String, String[]> parameterMap = new HashMap<>();
               if(reportSealProgrammeExtendService!=null){
                   reportSealProgrammeExtendService.beforeQuery(pager);
               }
               // 处理排序规则
               String[] orderParameter = new String[1];
               if (page.orders() != null) {
                   for (OrderItem orderItem : page.orders()) {
                       if (orderItem.isAsc()) {
                           orderParameter[0] = orderItem.getColumn() + ",asc;";
                       } else {
                           orderParameter[0] = orderItem.getColumn() + ",desc;";
                       }
                   }
               }
               //设置排序规则
               parameterMap.put("orderRule", orderParameter);
               ReportSealProgrammePageVO reportSealProgrammePageVO = new ReportSealProgrammePageVO();
               //帮助生成sql的service
               SingleTableQueryGenerator singleTableQueryGenerator = new SingleTableQueryGenerator();
               //自定义条件的wrapper
               QueryWrapper<ReportSealProgramme> queryWrapper = singleTableQueryGenerator.initQueryWrapper(new ReportSealProgramme(), parameterMap);
               //查询数据
               List<ReportSealProgramme> list = page(pager, queryWrapper).getRecords();
               if(reportSealProgrammeExtendService!=null){
                   list = reportSealProgrammeExtendService.querySealExtend(list);
               }

               reportSealProgrammePageVO.setData(list);
               reportSealProgrammePageVO.setCount(pager.getTotal());
               reportSealProgrammePageVO.setCode(RETURN_CODE);
               return ApiResponse.success(reportSealProgrammePageVO);
        } catch (Exception e) {
            //执行失败
            throw new HussarException("表格查询失败");
        }
    }

    /**
    * 印章方案报表数据分页查询带默认排序规则
    *
    * @param page
    * @return
    */
    @Override
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryREPORT_SEAL_PROGRAMMESort_1Page(Page<ReportSealProgramme> page) {
        // Same flow as hussarQueryPage, plus a fixed default ordering of createTime descending
        // handed to the generator alongside the caller's rule.
        try {
               Page<ReportSealProgramme> pager = new Page<>(page.getCurrent(), page.getSize());
               Map<String, String[]> parameterMap = new HashMap<>();
               if(reportSealProgrammeExtendService!=null){
                   reportSealProgrammeExtendService.beforeQuery(pager);
               }
               // 处理排序规则
               String[] orderParameter = new String[1];
               if (page.orders() != null) {
                   for (OrderItem orderItem : page.orders()) {
                       if (orderItem.isAsc()) {
                           orderParameter[0] = orderItem.getColumn() + ",asc;";
                       } else {
                           orderParameter[0] = orderItem.getColumn() + ",desc;";
                       }
                   }
               }
               //设置排序规则
               parameterMap.put("orderRule", orderParameter);
               //设置默认排序规则
               String[] defaultOrderParameter = new String[1];
               // defaultOrder ends up as "createTime,desc;". It is stored under its own
               // defaultOrderRule key, so the generator receives both this and the caller's
               // orderRule; how the two are combined is decided inside initQueryWrapper.
               String defaultOrder = "";
               defaultOrder += "createTime,desc;";
               defaultOrderParameter[0] = defaultOrder;
               parameterMap.put("defaultOrderRule", defaultOrderParameter);
               ReportSealProgrammePageVO reportSealProgrammePageVO = new ReportSealProgrammePageVO();
               //帮助生成sql的service
               SingleTableQueryGenerator singleTableQueryGenerator = new SingleTableQueryGenerator();
               //自定义条件的wrapper
               QueryWrapper<ReportSealProgramme> queryWrapper = singleTableQueryGenerator.initQueryWrapper(new ReportSealProgramme(), parameterMap);
               //查询数据
               List<ReportSealProgramme> list = page(pager, queryWrapper).getRecords();
               if(reportSealProgrammeExtendService!=null){
                   list = reportSealProgrammeExtendService.querySealExtend(list);
               }

               reportSealProgrammePageVO.setData(list);
               reportSealProgrammePageVO.setCount(pager.getTotal());
               reportSealProgrammePageVO.setCode(RETURN_CODE);
               return ApiResponse.success(reportSealProgrammePageVO);
        } catch (Exception e) {
            //执行失败
            throw new HussarException("表格查询失败");
        }
    }

    /**
    * 印章方案报表数据分页查询带默认排序规则
    *
    * @param page
    * @return
    */
    @Override
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryREPORT_SEAL_PROGRAMMESort_1Page_order_custom(Page<ReportSealProgramme> page) {
        // Identical in every step to hussarQueryREPORT_SEAL_PROGRAMMESort_1Page, including the
        // createTime default order.
        try {
               Page<ReportSealProgramme> pager = new Page<>(page.getCurrent(), page.getSize());
               Map<String, String[]> parameterMap = new HashMap<>();
               if(reportSealProgrammeExtendService!=null){
                   reportSealProgrammeExtendService.beforeQuery(pager);
               }
               // 处理排序规则
               String[] orderParameter = new String[1];
               if (page.orders() != null) {
                   for (OrderItem orderItem : page.orders()) {
                       if (orderItem.isAsc()) {
                           orderParameter[0] = orderItem.getColumn() + ",asc;";
                       } else {
                           orderParameter[0] = orderItem.getColumn() + ",desc;";
                       }
                   }
               }
               //设置排序规则
               parameterMap.put("orderRule", orderParameter);
               //设置默认排序规则
               String[] defaultOrderParameter = new String[1];
               String defaultOrder = "";
               defaultOrder += "createTime,desc;";
               defaultOrderParameter[0] = defaultOrder;
               parameterMap.put("defaultOrderRule", defaultOrderParameter);
               ReportSealProgrammePageVO reportSealProgrammePageVO = new ReportSealProgrammePageVO();
               //帮助生成sql的service
               SingleTableQueryGenerator singleTableQueryGenerator = new SingleTableQueryGenerator();
               //自定义条件的wrapper
               QueryWrapper<ReportSealProgramme> queryWrapper = singleTableQueryGenerator.initQueryWrapper(new ReportSealProgramme(), parameterMap);
               //查询数据
               List<ReportSealProgramme> list = page(pager, queryWrapper).getRecords();
               if(reportSealProgrammeExtendService!=null){
                   list = reportSealProgrammeExtendService.querySealExtend(list);
               }

               reportSealProgrammePageVO.setData(list);
               reportSealProgrammePageVO.setCount(pager.getTotal());
               reportSealProgrammePageVO.setCode(RETURN_CODE);
               return ApiResponse.success(reportSealProgrammePageVO);
        } catch (Exception e) {
            //执行失败
            throw new HussarException("表格查询失败");
        }
    }

    /**
    * 印章方案报表数据分页查询带默认排序规则
    *
    * @param reportSealProgrammedataset1
    * @return
    */
    @Override
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page(ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammedataset1) {
        // Takes paging, ordering and filter fields from one DTO instead of a Page. The DTO itself
        // goes to a custom mapper query together with the wrapper built from an empty
        // ReportSealProgramme and the two order rules.
        try {
               ReportSealProgrammePageVO reportSealProgrammePageVO = new ReportSealProgrammePageVO();
               // Unlike in the Page-based methods, beforeQuery runs before the order rules are
               // built. It still receives the pager that the mapper later uses.
               Page<ReportSealProgramme> pager = new Page<>(reportSealProgrammedataset1.getCurrent(), reportSealProgrammedataset1.getSize());
               if(reportSealProgrammeExtendService!=null){
                   reportSealProgrammeExtendService.beforeQuery(pager);
               }
               Map<String, String[]> parameterMap = new HashMap<>();
               // 处理排序规则
               String[] orderParameter = new String[1];
               // Same last-item-wins loop as in hussarQueryPage, reading the DTO's orders; a null
               // list leaves orderRule as [null].
               if (reportSealProgrammedataset1.getOrders() != null) {
                   for (OrderItem orderItem : reportSealProgrammedataset1.getOrders()) {
                       if (orderItem.isAsc()) {
                           orderParameter[0] = orderItem.getColumn() + ",asc;";
                       } else {
                           orderParameter[0] = orderItem.getColumn() + ",desc;";
                       }
                   }
               }
               //设置排序规则
               parameterMap.put("orderRule", orderParameter);
               //设置默认排序规则
               String[] defaultOrderParameter = new String[1];
               String defaultOrder = "";
               defaultOrder += "createTime,desc;";
               defaultOrderParameter[0] = defaultOrder;
               parameterMap.put("defaultOrderRule", defaultOrderParameter);
               // Escapes the programme-name filter in place by prefixing /, %, _, [ and ] with
               // '/'. The '/' replacement must run first, or the escape characters added by the
               // later steps would be doubled. Example: "a/5%_x" becomes "a//5/%/_x". Since the
               // caller's object is changed, running this twice on the same object escapes twice.
               // A null filter is left as it is.
               if (reportSealProgrammedataset1.getReportSealProgrammEprogrammeNameFullLike() != null) {
                   reportSealProgrammedataset1.setReportSealProgrammEprogrammeNameFullLike(reportSealProgrammedataset1.getReportSealProgrammEprogrammeNameFullLike().replaceAll("/","//").replaceAll("%","/%").replaceAll("_","/_").replaceAll("\\[","/[").replaceAll("]","/]"));
               }
               //帮助生成sql的service
               SingleTableQueryGenerator singleTableQueryGenerator = new SingleTableQueryGenerator();
               //自定义条件的wrapper
               QueryWrapper<ReportSealProgramme> queryWrapper = singleTableQueryGenerator.initQueryWrapper(new ReportSealProgramme(), parameterMap);
               //预留扩展条件参数
               Map<String, Object> param = new HashMap<>();
               // param starts empty and is filled only by the extension's
               // beforeHussarQueryConditionSealProgramme. Without the extension, the mapper gets
               // an empty map.
               if(reportSealProgrammeExtendService!=null){
                   reportSealProgrammeExtendService.beforeHussarQueryConditionSealProgramme(param);
               }
               //查询数据
               List<ReportSealProgramme> list = reportSealProgrammeMapper.hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page(pager, reportSealProgrammedataset1, queryWrapper,param);
               if(reportSealProgrammeExtendService!=null){
                   list = reportSealProgrammeExtendService.querySealExtend(list);
               }

               // count comes from pager's total, not from the size of list, so it is unaffected by
               // what querySealExtend returned.
               reportSealProgrammePageVO.setData(list);
               reportSealProgrammePageVO.setCount(pager.getTotal());
               reportSealProgrammePageVO.setCode(RETURN_CODE);
               return ApiResponse.success(reportSealProgrammePageVO);
        } catch (Exception e) {
            //执行失败
            throw new HussarException("表格查询失败");
        }
    }

    /**
    * 印章方案报表数据分页查询带默认排序规则
    *
    * @param reportSealProgrammedataset1
    * @return
    */
    @Override
    public ApiResponse<ReportSealProgrammePageVO> hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page_order_custom(ReportSealProgrammeReportSealProgrammedataset1 reportSealProgrammedataset1) {
        // Same steps as the method above, except that no param map is built and
        // beforeHussarQueryConditionSealProgramme is never called. The _order_custom mapper query
        // takes only pager, the DTO and the wrapper.
        try {
               ReportSealProgrammePageVO reportSealProgrammePageVO = new ReportSealProgrammePageVO();
               Page<ReportSealProgramme> pager = new Page<>(reportSealProgrammedataset1.getCurrent(), reportSealProgrammedataset1.getSize());
               if(reportSealProgrammeExtendService!=null){
                   reportSealProgrammeExtendService.beforeQuery(pager);
               }
               Map<String, String[]> parameterMap = new HashMap<>();
               // 处理排序规则
               String[] orderParameter = new String[1];
               if (reportSealProgrammedataset1.getOrders() != null) {
                   for (OrderItem orderItem : reportSealProgrammedataset1.getOrders()) {
                       if (orderItem.isAsc()) {
                           orderParameter[0] = orderItem.getColumn() + ",asc;";
                       } else {
                           orderParameter[0] = orderItem.getColumn() + ",desc;";
                       }
                   }
               }
               //设置排序规则
               parameterMap.put("orderRule", orderParameter);
               //设置默认排序规则
               String[] defaultOrderParameter = new String[1];
               String defaultOrder = "";
               defaultOrder += "createTime,desc;";
               defaultOrderParameter[0] = defaultOrder;
               parameterMap.put("defaultOrderRule", defaultOrderParameter);
               // Same escaping as in the method above: '/' is escaped first, the caller's object
               // is changed, and a null name filter is left as it is.
               if (reportSealProgrammedataset1.getReportSealProgrammEprogrammeNameFullLike() != null) {
                   reportSealProgrammedataset1.setReportSealProgrammEprogrammeNameFullLike(reportSealProgrammedataset1.getReportSealProgrammEprogrammeNameFullLike().replaceAll("/","//").replaceAll("%","/%").replaceAll("_","/_").replaceAll("\\[","/[").replaceAll("]","/]"));
               }
               //帮助生成sql的service
               SingleTableQueryGenerator singleTableQueryGenerator = new SingleTableQueryGenerator();
               //自定义条件的wrapper
               QueryWrapper<ReportSealProgramme> queryWrapper = singleTableQueryGenerator.initQueryWrapper(new ReportSealProgramme(), parameterMap);
               //查询数据
               List<ReportSealProgramme> list = reportSealProgrammeMapper.hussarQueryqueryConditionREPORT_SEAL_PROGRAMMESort_1Page_order_custom(pager, reportSealProgrammedataset1, queryWrapper);
               if(reportSealProgrammeExtendService!=null){
                   list = reportSealProgrammeExtendService.querySealExtend(list);
               }

               // As in the other queries, count is pager's total and code is "0" only on the
               // success path.
               reportSealProgrammePageVO.setData(list);
               reportSealProgrammePageVO.setCount(pager.getTotal());
               reportSealProgrammePageVO.setCode(RETURN_CODE);
               return ApiResponse.success(reportSealProgrammePageVO);
        } catch (Exception e) {
            //执行失败
            throw new HussarException("表格查询失败");
        }
    }

}
