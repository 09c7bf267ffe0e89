/*
 * Serves fixed sample data over POST endpoints under /document/excel/test for exercising the Excel
 * report tooling. There are three kinds of handler. testRestList builds its rows in a loop. Two
 * handlers parse JSON text written inline in the source. The rest read a named JSON resource from
 * the classpath, parse it with fastjson into a JSONArray and wrap it in a single ElnTestVo. No
 * state is shared between calls, every handler builds its result from scratch, and of the handlers
 * that accept an optional request body only testRestList reads it.
 */
package com.garnedor.document.excel.tools.test.controller;

import com.alibaba.fastjson.JSONArray;
import com.garnedor.document.excel.tools.core.common.utils.StringUtil;
import com.garnedor.document.excel.tools.vo.ELnParamTestVo;
import com.garnedor.document.excel.tools.vo.ElnTestVo;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.springframework.data.repository.init.ResourceReader;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The bean name is given explicitly, so it must stay unique among the application's beans; every
 * handler here answers POST requests only.
 */
@RestController("excel.tools.test.controller.ExcelReportToolTestController")
@AuditLog(moduleName = "Excel报告外部-测试接口")
@RequestMapping(value = "/document/excel/test")
public class ExcelReportToolTestController {

    /**
     *<p>返回测试数据列表</p>
     */
    @PostMapping(value = "/testRestList")
    public ApiResponse<List<Map<String, Object>>> testRestList(@RequestBody(required = false) ELnParamTestVo elnParamTestVo) {
        // Each row is a map with order, testItem, technicalIndicators, testResults and
        // resultDetermination keys, plus a children map with the same keys holding one nested
        // sub-row.
        List<Map<String, Object>> mapList = new ArrayList<>();
        // Runs exactly 20 times; with a non-empty parameter the list ends with 20 rows whose order
        // runs from 1 to 20.
        for (int i = 0; i < 20; i++) {
            Map<String, Object> map = new HashMap<>();
            Map<String, Object> children = new HashMap<>();
            children.put("order", "1");
            children.put("testItem", "整根钢绞线最大力Fm/（kN）");
            children.put("technicalIndicators", "260～288");
            children.put("testResults", "1");
            children.put("resultDetermination", "符合要求");
            map.put("order", i + 1);
            map.put("testItem", "0.2%屈服力Fp0.2/（kN）");
            map.put("technicalIndicators", "≥229");
            map.put("testResults", "0");
            map.put("resultDetermination", "符合要求");
            map.put("children", children);
            mapList.add(map);
            // When HussarUtils.isEmpty judges the parameter empty, a second row is added in the
            // same iteration, so the list holds 40 rows. Orders then repeat across iterations: i =
            // 0 adds orders 1 and 2, i = 1 adds 2 and 3, and the last iteration adds 20 and 21.
            if(HussarUtils.isEmpty(elnParamTestVo)){
                // 无参数时追加一行额外的测试数据
                map = new HashMap<>();
                children = new HashMap<>();
                children.put("order", "1");
                children.put("testItem", "弹性模量(GPa)");
                children.put("technicalIndicators", "195±10");
                children.put("testResults", "3");
                children.put("resultDetermination", "符合要求");
                // Gives the extra row the order one above the first row of the same iteration.
                map.put("order", i + 1+1);
                map.put("testItem", "最大力总伸长率Agt/（%）");
                map.put("technicalIndicators", "≥3.5");
                map.put("testResults","2");
                map.put("resultDetermination", "符合要求");
                map.put("children", children);
                mapList.add(map);
            }

        }
        // List order follows insertion: for each i, the first row and then its optional extra row.
        return ApiResponse.success(mapList);
    }


    /**
     * 测试数据流转 elnModelTestData.json文件
     */
    @PostMapping(value = "/testElnList")
    public ApiResponse<List<ElnTestVo>> testElnList() {
        // On success the list holds exactly one ElnTestVo, which carries the whole parsed array.
        List<ElnTestVo> objectList = new ArrayList<>();
        try {
            // The lookup goes through the class loader of Spring Data's ResourceReader, so the
            // path is resolved from the classpath root without a leading slash.
            InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/elnModelTestData.json");
            // A missing resource makes the handler return null itself instead of an
            // ApiResponse.fail result.
            if (inputStream == null) {
                return null;
            }
            ElnTestVo EElnTestVo = new ElnTestVo();
            // The whole resource is read into memory as UTF-8 text before parsing.
            String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            // The text is parsed as-is with fastjson; a parse failure is a runtime exception and
            // is not caught by the IOException handler below.
            JSONArray jsonArray = JSONArray.parseArray(fileContent);
            EElnTestVo.setEln_testData(jsonArray);
            objectList.add(EElnTestVo);
            return ApiResponse.success(objectList);
        } catch (IOException e) {
            String errMessageInfo = "获取eln测试的数据结构失败";
            return ApiResponse.fail(errMessageInfo);
        }
    }


    /**
     * 测试数据流转 elnModelTestData2.json文件
     */
    @PostMapping(value = "/testElnLists")
    public ApiResponse<List<ElnTestVo>> testElnLists() {
        List<ElnTestVo> objectList = new ArrayList<>();
        try {
            // Same flow as testElnList, but it reads a different resource.
            InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/elnModelTestData2.json");
            if (inputStream == null) {
                return null;
            }
            ElnTestVo EElnTestVo = new ElnTestVo();
            String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            // Unlike testElnList, the text passes through StringUtil.cleanJsonString before it is
            // parsed.
            JSONArray jsonArray = JSONArray.parseArray(StringUtil.cleanJsonString(fileContent));
            EElnTestVo.setEln_testData(jsonArray);
            objectList.add(EElnTestVo);
            return ApiResponse.success(objectList);
        } catch (IOException e) {
            String errMessageInfo = "获取eln测试的数据结构失败";
            return ApiResponse.fail(errMessageInfo);
        }
    }

    /**
     * 返回固定的测试项目明细数据
     */
    @PostMapping(value = "/getHwExcelFeatureDetail")
    public ApiResponse<Object> getHwExcelFeatureDetail(@RequestBody(required = false) ELnParamTestVo elnParamTestVo) {

        // The JSON is written inline, so no resource lookup or IOException handling is needed; it
        // holds two items, numbered 1 and 2.
        String fileContent = "[\n" +
                "\t\t{\n" +
                "\t\t\t\"no\": \"1\",\n" +
                "\t\t\t\"testItemName\": \"测试项目\",\n" +
                "\t\t\t\"testReq\": \"测试条件及要求说明\"\n" +
                "\t\t},\n" +
                "\t\t{\n" +
                "\t\t\t\"no\": \"2\",\n" +
                "\t\t\t\"testItemName\": \"测试项目2\",\n" +
                "\t\t\t\"testReq\": \"测试条件及要求说明2\"\n" +
                "\t\t}\n" +
                "\t]";

        // The parsed JSONArray is returned directly rather than wrapped in ElnTestVo, which is why
        // the response type is Object; the request body is ignored.
        return ApiResponse.success(JSONArray.parseArray(fileContent));
    }

    /**
     * 测试数据流转 elnModelTestData2.json文件
     */
    @PostMapping(value = "/getHwExcelEln")
    public ApiResponse<List<ElnTestVo>> getHwExcelEln(@RequestBody(required = false) ELnParamTestVo elnParamTestVo) {
        // Works the same as testElnLists on the same resource, but accepts an optional request
        // body that it never reads.
        List<ElnTestVo> objectList = new ArrayList<>();
        try {
            InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/elnModelTestData2.json");
            if (inputStream == null) {
                return null;
            }
            ElnTestVo EElnTestVo = new ElnTestVo();
            String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            // The text is cleaned before parsing, as in testElnLists, so both endpoints return the
            // same structure.
            JSONArray jsonArray = JSONArray.parseArray(StringUtil.cleanJsonString(fileContent));
            EElnTestVo.setEln_testData(jsonArray);
            objectList.add(EElnTestVo);
            return ApiResponse.success(objectList);
        } catch (IOException e) {
            String errMessageInfo = "获取eln测试的数据结构失败";
            return ApiResponse.fail(errMessageInfo);
        }
    }

    /**
     * 返回固定的测试任务申请数据
     */
    @PostMapping(value = "/getHwExcelFeature")
    public ApiResponse<Object> getHwExcelFeature(@RequestBody(required = false) ELnParamTestVo elnParamTestVo) {

        // A single-element array of placeholder task application fields, several of which are
        // empty strings.
        String fileContent = "[\n" +
                "\t\t{\n" +
                "\t\t\t\"testEquip\": \"\",\n" +
                "\t\t\t\"temperature\": \"从数采获取温度\",\n" +
                "\t\t\t\"testUser\": \"张三\",\n" +
                "\t\t\t\"reviewUser\": \"\",\n" +
                "\t\t\t\"finishTime\": \"\",\n" +
                "\t\t\t\"title\": \"测试与分析任务-申请人-2025-10-23 00:00:00\",\n" +
                "\t\t\t\"bpmNo\": \"\",\n" +
                "\t\t\t\"applyUser\": \"申请人\",\n" +
                "\t\t\t\"deptName\": \"申请部门\",\n" +
                "\t\t\t\"applyDt\": \"2025-10-23 00:00:00\",\n" +
                "\t\t\t\"submissionDt\": \"2025-10-25 00:00:00\",\n" +
                "\t\t\t\"prodType\": \"产品类型\",\n" +
                "\t\t\t\"specification\": \"产品型号\",\n" +
                "\t\t\t\"deviceBatch\": \"器件批号\",\n" +
                "\t\t\t\"sampleQuantity\": \"22\",\n" +
                "\t\t\t\"sampleTypeChipInfo\": \"样品种类对应芯片信息\",\n" +
                "\t\t\t\"testPurpose\": \"参数测试\",\n" +
                "\t\t\t\"addReq\": \"详细说明\"\n" +
                "\t\t}\n" +
                "\t]";

        // As in getHwExcelFeatureDetail, the array is returned unwrapped and the body is ignored.
        return ApiResponse.success(JSONArray.parseArray(fileContent));
    }



    /**
     * 测试数据流转 elnSheetTestData.json文件
     */
    @PostMapping(value = "/testElnSheetList")
    public ApiResponse<List<ElnTestVo>> testElnSheetList() {
        List<ElnTestVo> objectList = new ArrayList<>();
        try {
            // Reads the sheet sample file and parses it without cleaning, following testElnList.
            InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/elnSheetTestData.json");
            if (inputStream == null) {
                return null;
            }
            ElnTestVo EElnTestVo = new ElnTestVo();
            String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            JSONArray jsonArray = JSONArray.parseArray(fileContent);
            EElnTestVo.setEln_testData(jsonArray);
            objectList.add(EElnTestVo);
            return ApiResponse.success(objectList);
        } catch (IOException e) {
            String errMessageInfo = "获取eln测试的数据结构失败";
            return ApiResponse.fail(errMessageInfo);
        }
    }

    /**
     * 测试数据流转 elnStepperTestData.json文件
     */
    @PostMapping(value = "/testElnStepperList")
    public ApiResponse<List<ElnTestVo>> testElnStepperList() {
        List<ElnTestVo> objectList = new ArrayList<>();
        try {
            // Same read, parse and wrap flow, here for the stepper sample file.
            InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/elnStepperTestData.json");
            if (inputStream == null) {
                return null;
            }
            ElnTestVo EElnTestVo = new ElnTestVo();
            String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            JSONArray jsonArray = JSONArray.parseArray(fileContent);
            EElnTestVo.setEln_testData(jsonArray);
            objectList.add(EElnTestVo);
            return ApiResponse.success(objectList);
        } catch (IOException e) {
            String errMessageInfo = "获取eln测试的数据结构失败";
            return ApiResponse.fail(errMessageInfo);
        }
    }


    /**
     * 测试数据流转 elnImageTestData.json文件
     */
    @PostMapping(value = "/testElnMultiPictureList")
    public ApiResponse<List<ElnTestVo>> testElnMultiPictureList() {
        List<ElnTestVo> objectList = new ArrayList<>();
        try {
            // Same flow for the image sample file; the endpoint name and the resource name differ.
            InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/elnImageTestData.json");
            if (inputStream == null) {
                return null;
            }
            ElnTestVo EElnTestVo = new ElnTestVo();
            String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            JSONArray jsonArray = JSONArray.parseArray(fileContent);
            EElnTestVo.setEln_testData(jsonArray);
            objectList.add(EElnTestVo);
            return ApiResponse.success(objectList);
        } catch (IOException e) {
            String errMessageInfo = "获取eln测试的数据结构失败";
            return ApiResponse.fail(errMessageInfo);
        }
    }


    /**
     * 测试数据流转 elnCustomTestData.json文件
     */
    @PostMapping(value = "/testElnCustomTableList")
    public ApiResponse<List<ElnTestVo>> testElnCustomTableList() {
        List<ElnTestVo> objectList = new ArrayList<>();
        try {
            // Same flow for the custom table sample file, parsed without cleaning.
            InputStream inputStream = ResourceReader.class.getClassLoader().getResourceAsStream("test/elnCustomTestData.json");
            if (inputStream == null) {
                return null;
            }
            ElnTestVo EElnTestVo = new ElnTestVo();
            String fileContent = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
            JSONArray jsonArray = JSONArray.parseArray(fileContent);
            EElnTestVo.setEln_testData(jsonArray);
            objectList.add(EElnTestVo);
            // As in the other loaders, the returned list has exactly one element here.
            return ApiResponse.success(objectList);
        } catch (IOException e) {
            String errMessageInfo = "获取eln测试的数据结构失败";
            return ApiResponse.fail(errMessageInfo);
        }
    }

}
