/*
 * Reads zipped sheet data through ZipUtil.unZipReport. A single JSONObject means one sheet and a
 * JSONArray means several. The load methods strip celldata from every sheet whose status is not 1.
 * The sheet methods return the celldata of requested sheets, keyed by their comma-separated index
 * values. Methods whose names end in Str or Json do the same work on an array that is already
 * unzipped, and they change that array in place. handleLsData splits sheets on several threads
 * into a "main" list and an "other" cell map. Timings are printed to stdout.
 */
package com.garnedor.document.excel.tools.core.common.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.Date;
import java.util.concurrent.CountDownLatch;

public class LoadLsDataUtil {

    /**
     * True only when the unzipped value is a JSONArray. A JSONObject, null or any other value
     * gives false.
     */
    public static boolean isMultSheet(String zipStr){
        boolean isMultSheet = false;
        Object lsDataObj= ZipUtil.unZipReport(zipStr);
        if (lsDataObj instanceof JSONObject) {
            isMultSheet = false;
        }else if(lsDataObj instanceof JSONArray){
            isMultSheet = true;
        }
        return isMultSheet;
    }

    /**
     * Requires multi-sheet data: a JSONObject result makes the cast throw ClassCastException.
     */
    public static String lsLoadUrl(String zipStr){
        long start = new Date().getTime();
        JSONArray nSheets = (JSONArray) ZipUtil.unZipReport(zipStr);
        long end = new Date().getTime();
        System.out.println("-------lsLoadUrl解压------"+(end-start));

        long start1 = new Date().getTime();
        for(int i=0;i<nSheets.size();i++){
            JSONObject sheet = nSheets.getJSONObject(i);
            // fastjson's getIntValue gives 0 for a missing status, so such sheets also lose their
            // cells.
            if(sheet.getIntValue("status") != 1){
                sheet.remove("celldata");
            }
        }
        long end1 = new Date().getTime();
        System.out.println("-------lsLoadUrl处理celldata------"+(end1-start1));

        Long startTime = new Date().getTime();
        String resStr =  JSON.toJSONString(nSheets,SerializerFeature.PrettyFormat);
        Long endTime = new Date().getTime();
        System.out.println("-------lsLoadUrl--toJSONString-------");
        System.out.println(endTime-startTime);
        return resStr;
    }

    /**
     * For index "1,3" the result is {"1": cells, "3": cells}. Values are not trimmed, an index
     * with no matching sheet is left out, a repeated index yields one key, and only the first
     * matching sheet is used.
     */
    public static String lsLoadSheetUrl(String zipStr,String index){
        String[] indexArr = index.split(",");
        JSONObject resObj = new JSONObject();
        JSONArray nSheets = (JSONArray) ZipUtil.unZipReport(zipStr);
        for(int i=0;i<indexArr.length;i++){
            for(int j=0;j<nSheets.size();j++){
                JSONObject sheet = nSheets.getJSONObject(j);
                if(sheet.getString("index").equals(indexArr[i])){
                    resObj.put(indexArr[i],sheet.get("celldata"));
                    break;
                }
            }
        }
        Long startTime = new Date().getTime();
        String resStr =  JSON.toJSONString(resObj,SerializerFeature.PrettyFormat);
        Long endTime = new Date().getTime();
        System.out.println("-------lsLoadSheetUrl--toJSONString-------");
        System.out.println(endTime-startTime);
        return resStr;
    }

    /**
     * Same filtering as lsLoadUrl, applied to the given array.
     */
    public static String lsLoadUrlStr(JSONArray nSheets){
        long start1 = new Date().getTime();
        for(int i=0;i<nSheets.size();i++){
            JSONObject sheet = nSheets.getJSONObject(i);
            if(sheet.getIntValue("status") != 1){
                sheet.remove("celldata");
            }
        }
        long end1 = new Date().getTime();
        System.out.println("-------lsLoadUrl处理celldata------"+(end1-start1));

        Long startTime = new Date().getTime();
        String resStr =  JSON.toJSONString(nSheets,SerializerFeature.PrettyFormat);
        Long endTime = new Date().getTime();
        System.out.println("-------lsLoadUrl--toJSONString-------"+(endTime-startTime));
        return resStr;
    }

    /**
     * Returns the same array instance it was given, after filtering.
     */
    public static JSONArray lsLoadUrlJson(JSONArray nSheets){
        for(int i=0;i<nSheets.size();i++){
            JSONObject sheet = nSheets.getJSONObject(i);
            if(sheet.getIntValue("status") != 1){
                sheet.remove("celldata");
            }
        }
        return nSheets;
    }

    /**
     * Same lookup as lsLoadSheetUrl, without unzipping.
     */
    public static String lsLoadSheetUrlStr(JSONArray nSheets,String index){
        String[] indexArr = index.split(",");
        JSONObject resObj = new JSONObject();
        for(int i=0;i<indexArr.length;i++){
            for(int j=0;j<nSheets.size();j++){
                JSONObject sheet = nSheets.getJSONObject(j);
                if(sheet.getString("index").equals(indexArr[i])){
                    resObj.put(indexArr[i],sheet.get("celldata"));
                    break;
                }
            }
        }
        Long startTime = new Date().getTime();
        String resStr =  JSON.toJSONString(resObj,SerializerFeature.PrettyFormat);
        Long endTime = new Date().getTime();
        System.out.println("-------lsLoadSheetUrl--toJSONString-------");
        System.out.println(endTime-startTime);
        return resStr;
    }

    /**
     * Returns the map itself instead of serialising it.
     */
    public static JSONObject lsLoadSheetUrlJson(JSONArray nSheets,String index){
        String[] indexArr = index.split(",");
        JSONObject resObj = new JSONObject();
        for(int i=0;i<indexArr.length;i++){
            for(int j=0;j<nSheets.size();j++){
                JSONObject sheet = nSheets.getJSONObject(j);
                if(sheet.getString("index").equals(indexArr[i])){
                    resObj.put(indexArr[i],sheet.get("celldata"));
                    break;
                }
            }
        }
        return resObj;
    }

    /**
     * Every sheet ends up in "main". A sheet with status 1 keeps its cells. Any other sheet has
     * its celldata moved into "other" under its index. With sheet "0" at status 1 and sheet "1" at
     * status 0, the result is main [sheet0 with cells, sheet1 without] and other {"1": cells}. The
     * order of main follows thread scheduling, not the input order.
     */
    public static JSONObject handleLsData(JSONArray sheets){
        JSONObject res = new JSONObject();
        res.put("main",new JSONArray());
        res.put("other",new JSONObject());
        // One count per sheet. An empty array gives a count of 0, so await returns at once with an
        // empty main and other.
        CountDownLatch latch = new CountDownLatch(sheets.size());
        for(int i=0;i<sheets.size();i++){
            JSONObject sheet = sheets.getJSONObject(i);
            sheet.remove("load");
            new Thread(()->{
                // 结果集合非线程安全，写入时需加锁
                synchronized (res) {
                    if(sheet.getIntValue("status") == 1){
                        res.getJSONArray("main").add(sheet);
                    }else{
                        // The cells are read and stored before they are removed, so "other" keeps
                        // the array.
                        JSONArray celldata = sheet.getJSONArray("celldata");
                        res.getJSONObject("other").put(sheet.getString("index"),celldata);
                        sheet.remove("celldata");
                        res.getJSONArray("main").add(sheet);
                    }
                }
                latch.countDown();
            }).start();
        }
        // If the thread is interrupted, the stack trace is printed and res is returned, possibly
        // incomplete.
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return res;
    }

}
