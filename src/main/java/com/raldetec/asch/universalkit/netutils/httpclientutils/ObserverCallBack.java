/*
 * Callback interface that receives a result string along with a call id and a status code.
 */
package com.raldetec.asch.universalkit.netutils.httpclientutils;

public interface ObserverCallBack {
     void back(String strResult,int icallid,int statuscode);
}
