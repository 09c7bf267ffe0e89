/*
 * Reads and replaces the cell rule rows of a business id, building MyBatis-Plus lambda conditions
 * for the injected mapper. Saving deletes every stored row of the business id, stamps each
 * incoming rule with that id, a new key, the current time and an optional creator, then writes the
 * list in batches of at most 1000 in parallel on a five-thread pool. The creator is a per-thread
 * user that initUser sets and the two-argument save reads and clears, so initUser must run on the
 * same thread just before it; the three-argument save does both.
 */
package com.garnedor.document.excel.tools.common.reportcellrules.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.garnedor.document.excel.tools.common.reportcellrules.dao.ReportCellRulesMapper;
import com.garnedor.document.excel.tools.common.reportcellrules.model.ReportCellRules;
import com.garnedor.document.excel.tools.common.reportcellrules.service.ReportCellRulesService;
import com.garnedor.document.excel.tools.common.reportcellrules.vo.ReportCellRulesQueryVo;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.datasource.annotations.HussarDs;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 报表列规则表 服务实现类
 * </p>
 */
@Service("excel.tools.common.reportcellrules.service.impl.ReportCellRulesServiceImpl")
@HussarDs("master")
public class ReportCellRulesServiceImpl extends HussarServiceImpl<ReportCellRulesMapper, ReportCellRules> implements ReportCellRulesService {

    @Autowired
    private ReportCellRulesMapper rulesMapper;

    private static final Logger logger = LoggerFactory.getLogger(ReportCellRulesServiceImpl.class);
    /**
     * 用户：initUser 按线程保存，下一次保存取用后清除
     */
    private final ThreadLocal<SecurityUser> user = new ThreadLocal<>();

    @Override
    public ApiResponse<List<ReportCellRules>> getListByCondition(ReportCellRulesQueryVo reportCellRulesQueryVo) {
        QueryWrapper<ReportCellRules> ew = new QueryWrapper<>();
        // StringUtils.isNotEmpty rejects both null and empty strings, so a missing field adds no
        // condition; with both fields missing the query selects every row.
        if(StringUtils.isNotEmpty(reportCellRulesQueryVo.getBusinessId())) {
            ew.lambda().eq(ReportCellRules::getBusinessId, reportCellRulesQueryVo.getBusinessId());
        }
        if(StringUtils.isNotEmpty(reportCellRulesQueryVo.getDataSourceId())) {
            ew.lambda().eq(ReportCellRules::getDataSourceId, reportCellRulesQueryVo.getDataSourceId());
        }
        return ApiResponse.success(rulesMapper.selectList(ew));
    }

    @Override
    public List<ReportCellRules> getListByBusinessId(String businessId) {
        QueryWrapper<ReportCellRules> ew = new QueryWrapper<>();
        ew.lambda().eq(ReportCellRules::getBusinessId, businessId);
        return rulesMapper.selectList(ew);
    }

    @Override
    public void saveOrUpdateByBusinessId(String businessId, List<ReportCellRules> reportCellRulesList) {
        // Read and removed before the null check, so even an early return clears it and it cannot
        // leak into a later save on this thread; null here means initUser was not called.
        SecurityUser user = this.user.get();
        this.user.remove();
        if(businessId == null) {
            return;
        }
        // Deletion runs before the empty check, so passing a null or empty list removes all rules
        // of the business id and saves nothing.
        deleteByBusinessId(businessId);
        if(CollectionUtils.isEmpty(reportCellRulesList)) {
            return;
        }
        // 线程池大小
        ExecutorService executorService = Executors.newFixedThreadPool(5);
        // 分段执行
        Map<String, List<ReportCellRules>> dataMap = new HashMap<>(8);
        // Batch keys start at "1": the first rule finds no key "0" and opens batch 1, and a new
        // batch opens once the current one holds 1000, so 2500 rules become batches of 1000, 1000
        // and 500 under keys 1, 2 and 3.
        int saveFlag = 0;
        for (ReportCellRules rules : reportCellRulesList) {
            rules.setBusinessId(businessId);
            rules.setId(IdWorker.getId(new Date()));
            rules.setCreateTime(LocalDateTime.now());
            // Without a user the creator fields keep whatever the caller put in them.
            if (user != null) {
                rules.setCreateName(user.getUserName());
                rules.setCreateId(user.getId());
            }
            // 给个分批保存，第一个进来不管怎么样都是空，第二个进来判断第一个size是否达到1000，达到则创建新对象，否则修改老对象
            if (!dataMap.containsKey(String.valueOf(saveFlag)) || (dataMap.get(String.valueOf(saveFlag)).size() >= 1000)) {
                saveFlag++;
                dataMap.put(String.valueOf(saveFlag), new ArrayList<>());
            }
            dataMap.get(String.valueOf(saveFlag)).add(rules);
        }
        List<Future<?>> futures = new ArrayList<>();
        for (Map.Entry<String, List<ReportCellRules>> entry : dataMap.entrySet()) {
            List<ReportCellRules> cellRulesList = entry.getValue();
            // Returning a value makes the lambda a Callable; each batch goes through the inherited
            // saveOrUpdateBatch on a pool thread.
            futures.add(executorService.submit(() -> {
                saveOrUpdateBatch(cellRulesList);
                return "null";
            }));
        }
        // Waits for batches in submission order; the first failure ends the wait, is logged and
        // is rethrown to the caller.
        try {
            for (Future<?> future : futures) {
                future.get();
            }
        } catch (ExecutionException e) {
            logger.error("cellRulesList\u4fdd\u5b58\u5931\u8d25\uff1a{}", e.getMessage());
            // The failing batch's own cause is passed on, not the ExecutionException wrapper.
            throw new IllegalStateException("cellRulesList save failed", e.getCause());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            logger.error("cellRulesList\u4fdd\u5b58\u5931\u8d25\uff1a{}", e.getMessage());
            throw new IllegalStateException("cellRulesList save interrupted", e);
        } finally {
            // shutdown stops new submissions but does not cancel running batches, so after an
            // early failure the remaining batches may still complete.
            executorService.shutdown();
        }
    }

    @Override
    public void deleteByBusinessId(String businessId) {
        List<ReportCellRules> reportCellRulesList = getListByBusinessId(businessId);
        if(CollectionUtils.isEmpty(reportCellRulesList)) {
            return;
        }
        // Deletes by the ids just read, skipping any row whose id is null.
        removeByIds(reportCellRulesList.stream().map(ReportCellRules::getId).filter(Objects::nonNull).collect(Collectors.toList()));
    }

    @Override
    public void initUser(SecurityUser user) {
        // A null argument falls back to whatever BaseSecurityUtil.getUser() returns.
        if(user == null) {
            this.user.set(BaseSecurityUtil.getUser());
        } else {
            this.user.set(user);
        }
    }

    @Override
    public void saveOrUpdateByBusinessId(String businessId, List<ReportCellRules> reportCellRulesList, SecurityUser user) {
        initUser(user);
        saveOrUpdateByBusinessId(businessId, reportCellRulesList);
    }
}
