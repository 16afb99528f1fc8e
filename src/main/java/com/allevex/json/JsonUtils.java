package com.allevex.json;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	/**
	 * 得到 JSON 格式的字段数据，返回 String 类型
	 * @param sourceString 源 JSON 格式
	 * @param strKey 关键字
	 * @return 返回 JSON 格式节点值
	 */
	public static  String getStringFromJsonText(String sourceString,String strKey)
	{
		String result = "";
		try {
			// A parse failure, a missing key and a JSON null all return "", so callers cannot tell
			// them apart.
			JSONObject jsonObject = new JSONObject(sourceString);
			result = JsonUtils.getStringField(jsonObject, strKey);
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.logWithTag("JSONUtils",
					String.format("从JSON字符串解析节点异常：%s", strKey));
		}		
		return result;
	}

	/**
	 * 根据JSONObject值获取结果
	 * @param jsonObject JSONObject类型的变量
	 * @param strKey 名称
	 * @return jsonObject 返回值
	 */
	public static String getStringField(JSONObject jsonObject, String strKey) {
		String strResult = "";
		if(jsonObject.has(strKey)){
			Object object = jsonObject.opt(strKey);
			if(JSONObject.NULL != object){ //此处为查询出的某一字段的值是否存在,如存在返回该字段内容,如不存在为""
				// Non-string values come back as their toString form: the number 12 gives "12",
				// and a nested object gives its JSON text.
				strResult = object.toString();
			}
		}
		return strResult;
	}

	/**
	 * 返回JSON 格式的二维数组
	 * @param sValues 源JSON二维数组字符串
	 * @return 二维数组
	 */
	public static String[][] parseStringArray2D(String sValues){
		Logger.logMessage("开始解析JSON二维数组：" + sValues);
		// If parsing fails anywhere, the array is reassigned only after the loops finish, so the
		// caller gets a 0x0 array and never a partly filled one.
		String[][] strArray = new String[0][0];
		List<List<String>> lstKey = new ArrayList<List<String>>();
		List<String> rowList ;
		List<String> columnList ;
		JSONArray arr;
		String stringfield = "";		
		int rowNumber = 0;
		int maxColumnNumber = 0;
		int columnNumber = 0;
		try{
			JSONArray jsonArray = new JSONArray(sValues);
			rowNumber = jsonArray.length();
			for(int i=0;i<rowNumber;i++){
				arr = jsonArray.getJSONArray(i);
				columnList = new ArrayList<String>();
				columnNumber = arr.length(); //每行的列数取出
				if(columnNumber > maxColumnNumber){
					maxColumnNumber = columnNumber; //记录最大列数
				}
				for(int j=0;j<columnNumber;j++){ //循环列表长度
					Object object = arr.opt(j);
					stringfield = "";
					if(!(JSONObject.NULL == object)){
						//此处为查询出的某一字段的值是否存在,如存在返回该字段内容,如不存在为""
						stringfield = object.toString();
					}
					// Cells are trimmed, and a JSON null cell becomes "".
					columnList.add(stringfield.trim());
				}
				lstKey.add(columnList);
			}
			// Ragged rows are padded to the widest row: [["a","b"],["c"]] gives a 2x2 array with
			// [1][1] = "".
			strArray = new String[rowNumber][maxColumnNumber];
			for(int i=0;i<rowNumber;i++){
				rowList = lstKey.get(i);				
				for(int j=0;j<maxColumnNumber;j++){ //循环列表长度
					if(j<rowList.size()){
						strArray[i][j] = rowList.get(j); //赋值集合中对应的元素值
					}else{
						strArray[i][j] = "";  //不足的列补空串
					}			
				} 
			}
		}catch(JSONException ex){
			ex.printStackTrace();
			Logger.logMessage(
					String.format("解析JSON二维数组异常：[数据串：%s]%s",
							sValues, ex.toString()));
		}	
		return strArray; 
	}

	/**
	 * 根据字段第一个返回值
	 * @param jsonText JSON格式的串
	 * @param strKey 关键字
	 * @return JSON 值，解析异常时返回-1
	 */
	public static int getIntFromJsonText(String jsonText,String strKey){
		int decodeJson; 
		try{
			JSONObject jsonObject = new JSONObject(jsonText);  
			decodeJson = getIntField(jsonObject, strKey);
		} catch (JSONException | NumberFormatException ex){  
			ex.printStackTrace();
			Logger.logWithTag("JSONUtils",
					String.format("从JSON字符串解析节点异常：%s", strKey));
			// -1 here matches getIntField's value for a missing key, so a bad document and an
			// absent key look the same.
			decodeJson = -1;
		} 
		return decodeJson;
	}

	/**
	 * 得到IntField数
	 * @param jsonObject JSON对象
	 * @param strKey 关键字
	 * @return value
	 */
	@SuppressLint("DefaultLocale")
	public static int getIntField(JSONObject jsonObject, String strKey) {
		int result;
		if(jsonObject.has(strKey)){
			Object object = jsonObject.opt(strKey);
			if(JSONObject.NULL == object){ //此处查询出某一字段的值是否存在,存在进行转换，不存在返回0
				result = 0;
			} 
			else {
				// A value that is not an integer string, such as "1.5", throws
				// NumberFormatException, which getIntFromJsonText turns into -1.
				result = Integer.parseInt(object.toString());
			}
		}
		else {
			// Return values: a missing key gives -1, JSON null gives 0, and anything else goes
			// through the parse above.
			result = -1;
		}
		return result;
	}
}
