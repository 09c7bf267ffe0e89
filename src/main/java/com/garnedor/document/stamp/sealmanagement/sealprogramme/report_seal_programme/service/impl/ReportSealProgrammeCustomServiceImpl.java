/*
 * Saves, reads, lists and assembles seal programmes together with their stamp records and the
 * library seals those records use. Each overridden service method calls the optional extension
 * service's hooks around its work, so a hook can change the input map or replace the result.
 * Saving rewrites a programme's stamp records as a whole: on update every stored record is deleted
 * and the request's records are inserted again. The assembly method builds a render-ready map of a
 * cross seal plus per-record seals, converting centimetre sizes and positions to pixels at 96 dpi.
 */
package com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.dao.ReportSealLibraryMapper;
import com.garnedor.document.stamp.sealmanagement.seallibrary.report_seal_library.model.ReportSealLibrary;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao.ReportSealProgrammeCustomMapper;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao.ReportSealProgrammeMapper;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dao.ReportSealProgrammeStampRecordMapper;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeInfo;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.dto.ReportSealProgrammeStampRecordInfo;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgramme;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.model.ReportSealProgrammeStampRecord;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeCustomService;
import com.garnedor.document.stamp.sealmanagement.sealprogramme.report_seal_programme.service.ReportSealProgrammeExtendService;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.support.service.dto.UserDetails;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.security.integration.authentication.support.utils.HussarSecurityUtils;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 印章方案 服务实现类
 * </p>
 *
 */
@Lazy(false)
@Service("edreport.sealmanagement.sealprogramme.report_seal_programme.ReportSealProgrammeCustomServiceImpl")
public class ReportSealProgrammeCustomServiceImpl implements ReportSealProgrammeCustomService {
    /**
     * Used only to log the failed-save branch of saveSealProgramme.
     */
    private static final Logger logger = LoggerFactory.getLogger(ReportSealProgrammeCustomServiceImpl.class);

    @Autowired
    private ReportSealProgrammeMapper reportSealProgrammeMapper;

    @Autowired
    private ReportSealProgrammeStampRecordMapper reportSealProgrammeStampRecordMapper;

    @Autowired
    private ReportSealLibraryMapper reportSealLibraryMapper;

    @Autowired
    private ReportSealProgrammeCustomMapper reportSealProgrammeCustomMapper;

    /**
     * Optional; when no extension bean exists this stays null, so every hook call below is guarded
     * by a null check.
     */
    @Autowired(required = false)
    private ReportSealProgrammeExtendService reportSealProgrammeExtendService;
    /**
     * 方案名称重复校验
     */
    public Boolean diffSealProgrammeName(String programmeName, String programmeId) {
        // Returns true when the name is free for this programme: any stored programme with the
        // same name but a different id makes it false. Example: saving a new programme (id "")
        // named X while row 5 already has X compares "5" with "" and returns false; editing row 5
        // itself returns true.
        Boolean flag = true;
        QueryWrapper<ReportSealProgramme> wapper = new QueryWrapper<>();
        wapper.eq("PROGRAMME_NAME",programmeName);
        List<ReportSealProgramme> reportSealProgrammeList = reportSealProgrammeMapper.selectList(wapper);
        for(int i =0;i<reportSealProgrammeList.size();i++){
            if(!reportSealProgrammeList.get(i).getId().toString().equals(programmeId)) {
                flag=false;
                break;
            }
        }
        return flag;
    }

    /**
     * Creates or updates a programme and rewrites its stamp records from the request map; an empty
     * "id" means insert, otherwise update of that id. Keys read with toString and no check (id,
     * programmeName, programmeNo, pdfId, pdfName, pdfPath, isCrossSeal, stampRecord and each
     * record's fields) must be present, since a missing one throws, and every exception is
     * rethrown as HussarException.
     */
    @Override
    public ApiResponse<Map<String,Object>> saveSealProgramme(Map<String, Object> param) {
        try {
            if( reportSealProgrammeExtendService != null ) {
                reportSealProgrammeExtendService.beforeSaveSealProgrammeExtend(param);
            }
            // Generated on every call but used only when inserting, both as the programme id and
            // as the programme id of each new record.
            Long newProgrammeId = IdWorker.getId(new Date());
            String programmeId = param.get("id").toString();
            String programmeName = param.get("programmeName").toString();

            // The name check runs before anything is written, so a duplicate returns code 10001
            // with nothing saved beyond what the before hook did.
            Boolean diffProgrammeNameFlag = diffSealProgrammeName(programmeName,programmeId);
            if(!diffProgrammeNameFlag){
                return ApiResponse.fail(10001,"方案名称已存在");
            }

            ReportSealProgramme reportSealProgramme = new ReportSealProgramme();
            reportSealProgramme.setProgrammeName(param.get("programmeName").toString());
            reportSealProgramme.setProgrammeNo(param.get("programmeNo").toString());
            //设置纸张规格默认值
            reportSealProgramme.setPageSize(HussarUtils.isNotEmpty(param.get("pageSize")) ? param.get("pageSize").toString() : "A4");
            reportSealProgramme.setPageOrientation(HussarUtils.isNotEmpty(param.get("pageOrientation")) ?  param.get("pageOrientation").toString():"portrait");

            reportSealProgramme.setPdfId(param.get("pdfId").toString());
            reportSealProgramme.setPdfName(param.get("pdfName").toString());
            reportSealProgramme.setPdfPath(param.get("pdfPath").toString());

            reportSealProgramme.setIsCrossSeal(param.get("isCrossSeal").toString());

            // Optional extra values are set only when non-empty, so absent ones stay null on the
            // entity.
            if(HussarUtils.isNotEmpty(param.get("param1"))) reportSealProgramme.setParam1(param.get("param1").toString());
            if(HussarUtils.isNotEmpty(param.get("param2"))) reportSealProgramme.setParam2(param.get("param2").toString());
            if(HussarUtils.isNotEmpty(param.get("param3"))) reportSealProgramme.setParam3(param.get("param3").toString());
            if(HussarUtils.isNotEmpty(param.get("param4"))) reportSealProgramme.setParam4(param.get("param4").toString());
            if(HussarUtils.isNotEmpty(param.get("param5"))) reportSealProgramme.setParam5(param.get("param5").toString());

            if(HussarUtils.isNotEmpty(param.get("crossSealId"))) reportSealProgramme.setCrossSealId(HussarUtils.toLong(param.get("crossSealId")));
            // Only the exact string "0" turns the cross seal off; any other value needs a numeric
            // crossSealPosY, and a missing or non-numeric one throws inside parseDouble and is
            // wrapped as a save failure.
            if(param.get("isCrossSeal").toString().equals("0")) {
                reportSealProgramme.setCrossSealPosY(null);
            }else {
                reportSealProgramme.setCrossSealPosY(Double.parseDouble(param.get("crossSealPosY").toString()));
            }

            reportSealProgramme.setUpdateTime(LocalDateTime.now());
            // The login user's id and name are written as updater on both paths and also as
            // creator on insert.
            UserDetails user = HussarSecurityUtils.getLoginUserDetails();
            reportSealProgramme.setUpdateId(user.getUserId().toString());
            reportSealProgramme.setUpdateName(user.getUserName());

            int saveProgrammeRes;
            // An empty id inserts with the pre-generated id and sets creator fields; a non-empty
            // id must parse as a long, or parseLong throws.
            if(programmeId.isEmpty()){
                reportSealProgramme.setId(newProgrammeId);
                reportSealProgramme.setCreateTime(LocalDateTime.now());
                reportSealProgramme.setCreateId(user.getUserId().toString());
                reportSealProgramme.setCreateName(user.getUserName());
                saveProgrammeRes = reportSealProgrammeMapper.insert(reportSealProgramme);
            }else{
                reportSealProgramme.setId(Long.parseLong(programmeId));
                saveProgrammeRes = reportSealProgrammeMapper.updateById(reportSealProgramme);
                //删除方案对应的所有印章记录
                List<Long> savedStampRecordIdList = reportSealProgrammeStampRecordMapper.selectStampRecordIdByProgrammeId(Long.parseLong(programmeId));
                // The batch delete is skipped for an empty id list, so no delete is issued when
                // the programme had no records.
                if(savedStampRecordIdList.size() > 0){
                    reportSealProgrammeStampRecordMapper.deleteBatchIds(savedStampRecordIdList);
                }
            }

            // Each element must be a HashMap or the cast fails. A record with an empty id gets a
            // freshly generated id, otherwise its own id is reused, which works because the old
            // rows were deleted just above.
            List<Object> stampRecordList = (List<Object>) param.get("stampRecord");
            List<Integer> saveStampRecordResList = new ArrayList<>();
            for(int i=0;i<stampRecordList.size();i++){
                Long newStampRecordId = IdWorker.getId(new Date());
                Map<String,Object> stampRecord = (HashMap<String,Object>)stampRecordList.get(i);
                String stampRecordId = stampRecord.get("id").toString();
                ReportSealProgrammeStampRecord reportSealProgrammeStampRecord = new ReportSealProgrammeStampRecord();
                reportSealProgrammeStampRecord.setSealId(Long.parseLong(stampRecord.get("sealId").toString()));
                reportSealProgrammeStampRecord.setSealPosX(Double.parseDouble(stampRecord.get("sealPosX").toString()));
                reportSealProgrammeStampRecord.setSealPosY(Double.parseDouble(stampRecord.get("sealPosY").toString()));
                reportSealProgrammeStampRecord.setSealIsPerPage(stampRecord.get("sealIsPerPage").toString());
                reportSealProgrammeStampRecord.setSealPageNum(stampRecord.get("sealPageNum").toString());
                reportSealProgrammeStampRecord.setSealSkipPageNum(stampRecord.get("sealSkipPageNum").toString());

                // Records point at the new programme id on insert and at the request's id on
                // update.
                if(programmeId.isEmpty()){
                    reportSealProgrammeStampRecord.setSealProgrammeId(newProgrammeId);
                }else{
                    reportSealProgrammeStampRecord.setSealProgrammeId(Long.parseLong(programmeId));
                }
                if(stampRecordId.isEmpty()){
                    reportSealProgrammeStampRecord.setId(newStampRecordId);
                }else{
                    reportSealProgrammeStampRecord.setId(Long.parseLong(stampRecord.get("id").toString()));
                }
                // Only inserts reporting exactly one row are counted, so the success test below
                // can compare counts.
                int saveStampRecordRes = reportSealProgrammeStampRecordMapper.insert(reportSealProgrammeStampRecord);
                if(saveStampRecordRes == 1){
                    saveStampRecordResList.add(saveStampRecordRes);
                }
            }

            // Success needs the programme write to touch one row and every record insert to count;
            // e.g. 3 records with 3 counted passes, 2 counted fails. An empty record list passes
            // as long as the programme row was written.
            if(saveProgrammeRes == 1 && saveStampRecordResList.size() == stampRecordList.size()){
                // Only a new programme returns its generated id under programmeId; an update
                // returns just the message.
                if(programmeId.isEmpty()){
                    Map<String,Object> ans = new HashMap<>();
                    ans.put("programmeId",newProgrammeId);
                    if( reportSealProgrammeExtendService != null ) {
                        reportSealProgrammeExtendService.saveSealProgrammeExtend(true, ans);
                    }
                    return ApiResponse.success(ans,"保存成功");
                }
                if( reportSealProgrammeExtendService != null ) {
                    reportSealProgrammeExtendService.saveSealProgrammeExtend(true, new HashMap<>());
                }
                return ApiResponse.success("保存成功");
            }else{
                // On failure the extension hook gets false and an empty map before the fail
                // response is returned.
                logger.error("！saveProgrammeRes == 1 && saveStampRecordResList.size() == stampRecordList.size()");
                if( reportSealProgrammeExtendService != null ) {
                    reportSealProgrammeExtendService.saveSealProgrammeExtend(false, new HashMap<>());
                }
                return ApiResponse.fail("保存失败");
            }
        } catch (Exception e) {
            throw new HussarException("保存失败", e);
        }
    }

    /**
     * Loads one programme by programmeId with its stamp records, pairing each record with its
     * library seal. A missing programme yields an empty programme object rather than a failure,
     * and any exception, including a missing or non-numeric programmeId, becomes a fail response
     * instead of being thrown.
     */
    @Override
    public ApiResponse<ReportSealProgrammeInfo> getSealProgrammeInfoById(Map<String, Object> param) {
        try {
            if( reportSealProgrammeExtendService != null ) {
                reportSealProgrammeExtendService.beforeGetSealProgrammeInfo(param);
            }
            Long programmeId = Long.parseLong(param.get("programmeId").toString());
            ReportSealProgramme reportSealProgramme = reportSealProgrammeMapper.selectById(programmeId);
            List<ReportSealProgrammeStampRecord> reportSealProgrammeStampRecordList = reportSealProgrammeStampRecordMapper.selectByProgrammeId(programmeId);
            List<ReportSealProgrammeStampRecordInfo> reportSealProgrammeStampRecordInfoList = new ArrayList<>();
            // One library lookup per record; if the library row is gone selectById gives null,
            // which is passed to the info constructor as it is.
            for (int i =0;i<reportSealProgrammeStampRecordList.size();i++){
                Long sealId = reportSealProgrammeStampRecordList.get(i).getSealId();
                ReportSealLibrary reportSealLibrary = reportSealLibraryMapper.selectById(sealId);
                ReportSealProgrammeStampRecordInfo reportSealProgrammeStampRecordInfo = new ReportSealProgrammeStampRecordInfo(reportSealProgrammeStampRecordList.get(i), reportSealLibrary);
                reportSealProgrammeStampRecordInfoList.add(reportSealProgrammeStampRecordInfo);
            }
            if(HussarUtils.isEmpty(reportSealProgramme)){
                reportSealProgramme = new ReportSealProgramme();
            }
            ReportSealProgrammeInfo reportSealProgrammeInfo = new ReportSealProgrammeInfo(reportSealProgramme, reportSealProgrammeStampRecordInfoList);

            if( reportSealProgrammeExtendService != null ) {
                reportSealProgrammeInfo = reportSealProgrammeExtendService.afterGetSealProgrammeInfo(reportSealProgrammeInfo);
            }

            return ApiResponse.success(reportSealProgrammeInfo,"获取数据成功");
        } catch (Exception e) {
            return ApiResponse.fail("获取数据失败");
        }
    }

    /**
     * Lists programmes through the custom mapper filtered by page size, orientation and the five
     * extra values. Absent keys are passed as empty strings, the report type is always passed as
     * null, and any exception becomes a fail response.
     */
    @Override
    public ApiResponse<List<ReportSealProgramme>> getSealProgrammeListByReportType(Map<String, Object> param) {
        try {
            String pageSize = "";
            String pageOrientation = "";
            String param1 = "";
            String param2 = "";
            String param3 = "";
            String param4 = "";
            String param5 = "";
            if( reportSealProgrammeExtendService != null ) {
                reportSealProgrammeExtendService.beforeGetSealProgrammeList(param);
            }
            if(param.get("pageSize") != null){
                pageSize = param.get("pageSize").toString();
            }
            if(param.get("pageOrientation") != null){
                pageOrientation = param.get("pageOrientation").toString();
            }
            if(param.get("param1") != null){
                param1 = param.get("param1").toString();
            }
            if(param.get("param2") != null){
                param2 = param.get("param2").toString();
            }
            if(param.get("param3") != null){
                param3 = param.get("param3").toString();
            }
            if(param.get("param4") != null){
                param4 = param.get("param4").toString();
            }
            if(param.get("param5") != null){
                param5 = param.get("param5").toString();
            }
            Long reportType = null;
            List<ReportSealProgramme> reportSealProgrammeList = reportSealProgrammeCustomMapper.selectByReportType(reportType,pageSize,pageOrientation,param1,param2,param3,param4,param5);
            if( reportSealProgrammeExtendService != null ) {
                reportSealProgrammeList = reportSealProgrammeExtendService.afterGetSealProgrammeList(reportSealProgrammeList);
            }
            return ApiResponse.success(reportSealProgrammeList,"获取数据成功");
        } catch (Exception e) {
            return ApiResponse.fail("获取数据失败");
        }
    }

    /**
     * Builds the map a front end uses to place seals: id, title, page size and orientation, a
     * crossSealInfo map and a sealInfo list. Unlike the other readers this has no try/catch, so
     * parse errors propagate. A missing programme returns success with no data.
     */
    @Override
    public ApiResponse<Map<String, Object>> getSealProgrammeListAssembly(Map<String, Object> param) {
        if( reportSealProgrammeExtendService != null ) {
            reportSealProgrammeExtendService.beforeGetSealProgrammeListAssembly(param);
        }
        Long programmeId = Long.parseLong(param.get("programmeId").toString());
        ReportSealProgramme reportSealProgramme = reportSealProgrammeMapper.selectById(programmeId);
        if (HussarUtils.isEmpty(reportSealProgramme)) {
            return ApiResponse.success();
        }
        Map<String, Object> ans = new HashMap<>();
        // Both containers go into ans before they are filled; later puts and adds still show up in
        // ans because ans holds these same objects.
        Map<String, Object> crossSealInfo = new HashMap<>();
        List<Map<String, Object>> sealInfo = new ArrayList<>();
        ans.put("id", reportSealProgramme.getId());
        ans.put("title", reportSealProgramme.getProgrammeName());
        ans.put("pageOrientation", reportSealProgramme.getPageOrientation());
        ans.put("pageSize", reportSealProgramme.getPageSize());
        ans.put("crossSealInfo", crossSealInfo);
        ans.put("sealInfo", sealInfo);
        List<ReportSealProgrammeStampRecord> reportSealProgrammeStampRecordList = reportSealProgrammeStampRecordMapper.selectByProgrammeId(programmeId);
        // 未设置骑缝章且没有印章记录时直接返回
        boolean isCrossSeal = false;
        // Only the string "1" enables the cross seal. With it off and no records, ans is returned
        // with empty crossSealInfo and sealInfo.
        if ("1".equals(reportSealProgramme.getIsCrossSeal())) {
            isCrossSeal = true;
        }
        if (!isCrossSeal && HussarUtils.isEmpty(reportSealProgrammeStampRecordList)) {
            return ApiResponse.success(ans);
        }
        // Distinct seal ids from the records, used to fetch all their library rows in one query.
        Set<Long> sealId = new HashSet<>();
        if (HussarUtils.isNotEmpty(reportSealProgrammeStampRecordList)) {
            for (ReportSealProgrammeStampRecord reportSealProgrammeStampRecord : reportSealProgrammeStampRecordList) {
                sealId.add(reportSealProgrammeStampRecord.getSealId());
            }
        }

        // A configured cross seal id is used whatever the isCrossSeal flag says; only without one
        // does an enabled flag fall back to the first library seal of type "2". If no seal is
        // found, crossSealInfo stays empty.
        Long crossSealId = reportSealProgramme.getCrossSealId();
        if (HussarUtils.isNotEmpty(crossSealId)) {
            ReportSealLibrary crossSeal = reportSealLibraryMapper.selectById(crossSealId);
            if (HussarUtils.isNotEmpty(crossSeal)) {
                // Unit type 0 values are used as stored; any other unit type is converted from
                // centimetres, e.g. 4 cm gives 4 * 96 / 2.54 ≈ 151.18 px.
                crossSealInfo.put("crossSealPosY", crossSeal.getPositionYUnitType() == 0 ? crossSeal.getPositionY() : cmToPx(crossSeal.getPositionY()));
                crossSealInfo.put("sealName", crossSeal.getSealName());
                crossSealInfo.put("imgSrc", crossSeal.getSealPath());
                crossSealInfo.put("sealType", crossSeal.getSealType());
                crossSealInfo.put("height", crossSeal.getSizeHeightUnitType() == 0 ? crossSeal.getSizeHeight() : cmToPx(crossSeal.getSizeHeight()));
                crossSealInfo.put("width", crossSeal.getSizeWidthUnitType() == 0 ? crossSeal.getSizeWidth() : cmToPx(crossSeal.getSizeWidth()));
                crossSealInfo.put("isCrossSeal", reportSealProgramme.getIsCrossSeal());
            }
        } else if (isCrossSeal){
            // 骑缝章
            LambdaQueryWrapper<ReportSealLibrary> crossQueryWrapper = new LambdaQueryWrapper<>();
            crossQueryWrapper.eq(ReportSealLibrary::getSealType, "2");
            List<ReportSealLibrary> crossSeals = reportSealLibraryMapper.selectList(crossQueryWrapper);
            // 每次启用1个骑缝章
            ReportSealLibrary crossSeal = HussarUtils.isNotEmpty(crossSeals) ? crossSeals.get(0) : null;
            if (HussarUtils.isNotEmpty(crossSeal)) {
                crossSealInfo.put("crossSealPosY", crossSeal.getPositionYUnitType() == 0 ? crossSeal.getPositionY() : cmToPx(crossSeal.getPositionY()));
                crossSealInfo.put("sealName", crossSeal.getSealName());
                crossSealInfo.put("imgSrc", crossSeal.getSealPath());
                crossSealInfo.put("sealType", crossSeal.getSealType());
                crossSealInfo.put("height", crossSeal.getSizeHeightUnitType() == 0 ? crossSeal.getSizeHeight() : cmToPx(crossSeal.getSizeHeight()));
                crossSealInfo.put("width", crossSeal.getSizeWidthUnitType() == 0 ? crossSeal.getSizeWidth() : cmToPx(crossSeal.getSizeWidth()));
                crossSealInfo.put("isCrossSeal", reportSealProgramme.getIsCrossSeal());
            }
        }
        // With no seal ids the wrapper has no condition and reads every library row; that case is
        // reached only with the cross seal on and no records, so the loop below adds no entries.
        LambdaQueryWrapper<ReportSealLibrary> queryWrapper = new LambdaQueryWrapper<>();
        if (!sealId.isEmpty()) {
            queryWrapper.in(ReportSealLibrary::getId, sealId);
        }
        List<ReportSealLibrary> reportSealLibraryList = reportSealLibraryMapper.selectList(queryWrapper);
        // Each record matching a library row gives one entry, so a seal used by two records
        // appears twice, each with its own record's position; top and left come from the record,
        // size and image from the library row.
        for (ReportSealLibrary reportSealLibrary : reportSealLibraryList) {
            for (ReportSealProgrammeStampRecord reportSealProgrammeStampRecord : reportSealProgrammeStampRecordList) {
                if (reportSealProgrammeStampRecord.getSealId().equals(reportSealLibrary.getId())) {
                    Map<String, Object> seal = new HashMap<>();
                    seal.put("createId", reportSealLibrary.getCreateId());
                    seal.put("createName", reportSealLibrary.getCreateName());
                    seal.put("createTime", reportSealLibrary.getCreateTime());
                    seal.put("id", reportSealLibrary.getId());
                    seal.put("top", reportSealProgrammeStampRecord.getSealPosY());
                    seal.put("left", reportSealProgrammeStampRecord.getSealPosX());
                    seal.put("sealName", reportSealLibrary.getSealName());
                    seal.put("imgSrc", reportSealLibrary.getSealPath());
                    seal.put("sealType", reportSealLibrary.getSealType());
                    seal.put("height", reportSealLibrary.getSizeHeightUnitType() == 0 ? reportSealLibrary.getSizeHeight() : cmToPx(reportSealLibrary.getSizeHeight()));
                    seal.put("width", reportSealLibrary.getSizeWidthUnitType() == 0 ? reportSealLibrary.getSizeWidth() : cmToPx(reportSealLibrary.getSizeWidth()));
                    seal.put("sealIsPerPage",reportSealProgrammeStampRecord.getSealIsPerPage());

                    if(HussarUtils.isNotEmpty(reportSealProgrammeStampRecord.getSealPageNum())){
                        // A page list such as "1,3,5" becomes [1, 3, 5]; a non-numeric part throws
                        // NumberFormatException, which this method does not catch. An empty value
                        // is stored as null.
                        int[] onlyPagesArr = Arrays.asList(reportSealProgrammeStampRecord.getSealPageNum().split(",")).stream().mapToInt(Integer::parseInt).toArray();
                        seal.put("onlyPages",onlyPagesArr);
                    }else{
                        seal.put("onlyPages",null);
                    }
                    if(HussarUtils.isNotEmpty(reportSealProgrammeStampRecord.getSealSkipPageNum())){
                        int[] excludePagesArr = Arrays.asList(reportSealProgrammeStampRecord.getSealSkipPageNum().split(",")).stream().mapToInt(Integer::parseInt).toArray();
                        seal.put("excludePages",excludePagesArr);
                    }else{
                        seal.put("excludePages",null);
                    }

                    sealInfo.add(seal);
                }
            }
            // The after hook sits inside the outer loop, so it runs once per library row read and
            // not at all when none is read; each call may replace ans.
            if( reportSealProgrammeExtendService != null ) {
                ans = reportSealProgrammeExtendService.afterGetSealProgrammeListAssembly(ans);
            }
        }
        return ApiResponse.success(ans);
    }


    /**
     * 将cm转换为px
     * @param cm 需要转换的cm值
     * @return 转换后的px值
     */
    private Double cmToPx(Double cm) {
        // Converts centimetres to pixels at 96 pixels per inch and 2.54 cm per inch, so 2.54 cm
        // gives 96.0 px; a null argument throws on unboxing.
        int dpi = 96;
        double cm_2_inch = 2.54;
        return cm * dpi / cm_2_inch;
    }
}
