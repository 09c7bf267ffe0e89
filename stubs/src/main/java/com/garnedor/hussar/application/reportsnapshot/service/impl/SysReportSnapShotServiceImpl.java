/*
 * Stand-in for the host platform's report snapshot service of the Excel report application
 * (com.garnedor.hussar): the snapshots are rows of SYS_REPORT_SNAPSHOT in the program's database
 * (db/application_report.sql). A snapshot's signatures are the drawings of its workbook (the
 * resource SHEET_DRAWING_PLUGIN of the web editor's JSON) that carry a signatureId; isSignature
 * tells whether one takes effect. Incremental generation renders nothing further here: the
 * snapshot comes back as it was filled.
 */
package com.garnedor.hussar.application.reportsnapshot.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.application.report.Dto.SignatureDto;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapShotVo;
import com.garnedor.hussar.application.reportsnapshot.Vo.SnapshotSignatureVo;
import com.garnedor.hussar.application.reportsnapshot.dao.SysReportSnapshotMapper;
import com.garnedor.hussar.application.reportsnapshot.model.SysReportSnapshot;
import com.garnedor.hussar.application.reportsnapshot.service.ISysReportSnapShotService;
import org.springframework.beans.factory.annotation.Autowired;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SysReportSnapShotServiceImpl implements ISysReportSnapShotService {
    private static final String DRAWING_RESOURCE = "SHEET_DRAWING_PLUGIN";

    @Autowired
    private SysReportSnapshotMapper sysReportSnapshotMapper;

    @Override
    public SysReportSnapshot getSysReportSnapshotById(Long snapshotId) {
        return snapshotId == null ? null : sysReportSnapshotMapper.selectById(snapshotId);
    }

    @Override
    public Long addSnapshot(SnapShotVo snapShotVo) {
        return addSnapshotBase(snapShotVo);
    }

    @Override
    public Long addSnapshotBase(SnapShotVo snapShotVo) {
        return sysReportSnapshotMapper.insert(snapShotVo) > 0 ? snapShotVo.getSnapshotId() : null;
    }

    @Override
    public Boolean editSnapshot(SysReportSnapshot sysReportSnapshot) {
        return sysReportSnapshot.getSnapshotId() != null && sysReportSnapshotMapper.updateById(sysReportSnapshot) > 0;
    }

    @Override
    public boolean saveOrUpdate(SnapShotVo snapShotVo) {
        if (getSysReportSnapshotById(snapShotVo.getSnapshotId()) != null) {
            return editSnapshot(snapShotVo);
        }
        return addSnapshotBase(snapShotVo) != null;
    }

    @Override
    public boolean delSnapshot(List<Long> snapshotIds) {
        return snapshotIds != null && !snapshotIds.isEmpty() && sysReportSnapshotMapper.deleteBatchIds(snapshotIds) > 0;
    }

    @Override
    public SysReportSnapshot incrementGenerateExcelReport(SnapShotVo snapShotVo) {
        return snapShotVo;
    }

    @Override
    public List<SignatureDto> getSignatureDtoBySnapshotId(Long snapshotId) {
        List<SignatureDto> signatures = new ArrayList<>();
        SysReportSnapshot snapshot = getSysReportSnapshotById(snapshotId);
        if (snapshot == null) {
            return signatures;
        }
        JSONObject resource = drawingResource(workbookOf(designOf(snapshot.getDesignInformation())));
        if (resource == null) {
            return signatures;
        }
        for (JSONObject drawing : signatureDrawings(JSON.parseObject(resource.getString("data")))) {
            SignatureDto signature = new SignatureDto();
            signature.setDrawingId(drawing.getString("drawingId"));
            signature.setSignatureId(drawing.getString("signatureId"));
            signature.setSignatureName(drawing.getString("signatureName"));
            signature.setIsSignature(drawing.getBoolean("isSignature"));
            signatures.add(signature);
        }
        return signatures;
    }

    @Override
    public Boolean reShowSignature(SnapshotSignatureVo snapshotSignatureVo, String exParam) {
        SysReportSnapshot snapshot = getSysReportSnapshotById(snapshotSignatureVo.getSnapshotId());
        Map<String, Boolean> signatureMap = snapshotSignatureVo.getSignatureMap();
        if (snapshot == null || signatureMap == null) {
            return false;
        }
        JSONObject design = designOf(snapshot.getDesignInformation());
        JSONObject resource = drawingResource(workbookOf(design));
        if (resource == null) {
            return false;
        }
        JSONObject drawingData = JSON.parseObject(resource.getString("data"));
        boolean changed = false;
        for (JSONObject drawing : signatureDrawings(drawingData)) {
            Boolean visible = signatureMap.get(drawing.getString("signatureId"));
            if (visible != null) {
                drawing.put("isSignature", visible);
                changed = true;
            }
        }
        if (!changed) {
            return false;
        }
        resource.put("data", drawingData.toJSONString());
        SysReportSnapshot update = new SysReportSnapshot();
        update.setSnapshotId(snapshot.getSnapshotId());
        update.setDesignInformation(design.toJSONString());
        return editSnapshot(update);
    }

    /**
     * The design as a JSON object; none when it is empty or not an object.
     */
    private static JSONObject designOf(String designInformation) {
        Object design = designInformation == null || designInformation.trim().isEmpty() ? null : JSON.parse(designInformation);
        return design instanceof JSONObject ? (JSONObject) design : null;
    }

    /**
     * The workbook of a design: the design itself, or its "workBook".
     */
    private static JSONObject workbookOf(JSONObject design) {
        if (design == null) {
            return null;
        }
        JSONObject workbook = design.getJSONObject("workBook");
        return workbook == null ? design : workbook;
    }

    private static JSONObject drawingResource(JSONObject workbook) {
        JSONArray resources = workbook == null ? null : workbook.getJSONArray("resources");
        if (resources == null) {
            return null;
        }
        for (int i = 0; i < resources.size(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            if (resource != null && DRAWING_RESOURCE.equals(resource.getString("name"))) {
                return resource;
            }
        }
        return null;
    }

    /**
     * The drawings that carry a signatureId, sheet by sheet: {sheetId: {data: {drawingId: drawing}}}.
     */
    private static List<JSONObject> signatureDrawings(JSONObject drawingData) {
        List<JSONObject> drawings = new ArrayList<>();
        if (drawingData == null) {
            return drawings;
        }
        for (Object sheet : drawingData.values()) {
            JSONObject sheetDrawings = sheet instanceof JSONObject ? ((JSONObject) sheet).getJSONObject("data") : null;
            if (sheetDrawings == null) {
                continue;
            }
            for (Object drawing : sheetDrawings.values()) {
                if (drawing instanceof JSONObject && ((JSONObject) drawing).containsKey("signatureId")) {
                    drawings.add((JSONObject) drawing);
                }
            }
        }
        return drawings;
    }
}
