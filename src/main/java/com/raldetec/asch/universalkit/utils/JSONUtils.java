/*
 * Reads single values from JSON text or from a JSONObject, and turns a JSON array of arrays into a
 * rectangular String table. Each String overload parses the text and delegates to its JSONObject
 * overload, so parse errors are caught and logged at that outer level. Failures come back as
 * sentinel values instead of exceptions: an empty string for text, -1 for an int, and a 0 by 0
 * array for the table.
 */
package com.raldetec.asch.universalkit.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 解析类
 */

public class JSONUtils {
    private static final String TAG = "JSONUtils";

    /**
     *
     * @param strJSON json字符串列表
     * @param nodename  json 节点名称
     * @return 对应节点的数据
     *
     * 字符串格式 strContent = { "code": "0", "msg": "调用成功！", "data": { "trainType": "动车", "years": "2017-2018", "startDate": "2018-1-1", "endDate": "2018-1-8", "flatAvgTicket": 19, "depAvgTicket": 18, "flatArriveNumber": 0, "depDistributeNumber": 0, "list": [ { "trainNumber": "D101", "name": "常州", "value": 1648 }, { "trainNumber": "D130", "name": "常州", "value": 1081 }, { "trainNumber": "D4577", "name": "常州", "value": 6 } ] } }
     */
    public static String JsonGetString(String strJSON, String nodename)
    {
        // An empty string comes back both for malformed JSON and for a missing or null node, so
        // callers cannot tell these cases apart.
        String contentdata="";
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            contentdata =  JsonGetString(jsonObj, nodename);
        }
        catch (JSONException e) {
            e.printStackTrace();
            Logger.e(TAG, String.format("从JSON字符串解析节点异常：%s", nodename));
        }
        return  contentdata;
    }

    /**
     *
     * @param jsonObj
     * @param nodename
     * @return  对应节点的数据
     */
    public static String JsonGetString(JSONObject jsonObj, String nodename)
    {
        String contentdata="";
        // Checking has first keeps a missing key from reaching toString on a null result from opt.
        if (jsonObj.has(nodename))
        {
            Object obj = jsonObj.opt(nodename);
            if (JSONObject.NULL != obj)
            {
                // Nested objects and arrays come back as their JSON text. With the sample above,
                // node "code" returns "0" and node "data" returns the whole inner object.
                contentdata =  obj.toString();
            }
        }
        return  contentdata;
    }


    /**
     *
     * @param strJSON
     * @param nodename
     * @return -1：失败
     */
    public static int JsonGetInt(String strJSON, String nodename)
    {
        // Returns -1 for malformed JSON, and also for a value that Integer.parseInt rejects, such
        // as "1.5" or "true".
        int contentdata=-1;
        try {
            JSONObject jsonObj = new JSONObject(strJSON);
            contentdata = JsonGetInt(jsonObj, nodename);
        }
        catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            Logger.e(TAG, String.format("从JSON字符串解析节点异常：%s", nodename));
        }
        return  contentdata;
    }


    public static int JsonGetInt(JSONObject jsonObj, String nodename)
    {
        // There are three outcomes: a missing key gives -1, a JSON null gives 0, and any other
        // value is parsed from its text, so 19 gives 19.
        int contentdata=0;
        if(jsonObj.has(nodename)) {
            Object obj = jsonObj.opt(nodename);
            if(JSONObject.NULL==obj){
                contentdata = 0;
            }else{
                // A non-integer value throws NumberFormatException here; only the String overload
                // catches it.
                contentdata = Integer.parseInt(obj.toString());
            }
        }else{
            contentdata = -1;
        }
        return  contentdata;
    }



    /**
     * jsonObject 解析二维数组数据
     * @param jsonCellListView
     * @return
     */
    public static String[][] JsonGetArray(String jsonCellListView) {
        Logger.e("开始解析JSON二维数组：" +jsonCellListView);
        // Stays 0 by 0 if anything below throws, because the result array is assigned only after
        // every row has been parsed.
        String[][] cellListView = new String[0][0];

        String curValue = "";
        try {
            List<List<String>> row_list = new ArrayList();
            JSONArray array_list = new JSONArray(jsonCellListView);
            int r_count = array_list.length();
            int max_c = 0;
            for (int i = 0; i < r_count; i++) {
                // A row that is not itself an array makes getJSONArray throw, which abandons the
                // whole table.
                JSONArray row_jarray = array_list.getJSONArray(i);
                List<String> c_arrayList = new ArrayList();
                int c_count2 = row_jarray.length();
                if(c_count2>max_c){
                    max_c = c_count2;
                }
                for (int j = 0; j < c_count2; j++) {
                    Object curValue_obj = row_jarray.opt(j);
                    curValue = "";
                    // JSON null cells become empty strings; other values become their trimmed
                    // text.
                    if (JSONObject.NULL != curValue_obj) {
                        curValue = curValue_obj.toString().trim();
                    }
                    c_arrayList.add(curValue);
                }
                row_list.add(c_arrayList);
            }

            // The width is that of the longest row, and shorter rows are padded with empty
            // strings, so [["a","b"],["c"]] becomes {{"a","b"},{"c",""}}.
            cellListView = new String[r_count][max_c];
            for (int i = 0; i < r_count; i++) {
                List<String> c_arrayList = row_list.get(i);
                for (int j = 0; j < max_c; j++) {
                    if(j<c_arrayList.size()) {
                        curValue = c_arrayList.get(j);
                        cellListView[i][j] = curValue;
                    }else{
                        cellListView[i][j] = "";
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.e(String.format("解析JSON二维数组异常：[数据串：%s]%s", jsonCellListView, e.toString()));
        }

        return cellListView;
    }



}
