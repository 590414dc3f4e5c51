/*
 * Calls a SOAP 1.1 web service through ksoap2 and returns the response body as a SoapObject, as
 * its text, or as a name-to-value map. The endpoint, namespace, method, action, parameters and
 * dotNet flag sit in static fields that init overwrites, so all callers share whatever settings
 * were set last. getSoapObject sends the request, getSoapObjectStr and getPropertiesMap reshape
 * its result, and failures are logged under the wpchat tag rather than thrown.
 */
package com.selmelia.wpchat.nbrrt.android.webservice;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public abstract class KsoapUtils {
    private static String wsdlUri = "http://www.webxml.com.cn/webservices/weatherwebservice.asmx";
    private static String namespace = "http://WebXml.com.cn/";
    private static String methodName = "getWeatherbyCityName";
    private static String soapAction = "http://WebXml.com.cn/getWeatherbyCityName";
    private static boolean dotNet = true;
    /**
     * Starts null, so until init supplies a map the request carries no parameters.
     */
    private static HashMap<String, String> paramsMap;

    /**
     * 初始化KsoapUtils
     * @param wsdl webservice路径uri，比如 http://www.webxml.com.cn/webservices/weatherwebservice.asmx
     * @param namespace 命名空间 ，比如 http://WebXml.com.cn/
     * @param methodName 调用的方法名 ，比如 getWeatherbyCityName
     * @param soapAction 动作名 ，比如 http://WebXml.com.cn/getWeatherbyCityName
     * @param paramsMap 传递的参数 ，比如 theCityName:深圳   
     * @param dotNet 如果是java的就false .net的就true
     */
    public static void init(String wsdl, String namespace, String methodName, String soapAction, HashMap<String, String> paramsMap, boolean dotNet) {
        KsoapUtils.wsdlUri = wsdl;
        KsoapUtils.namespace = namespace;
        KsoapUtils.methodName = methodName;
        KsoapUtils.soapAction = soapAction;
        // Keeps the caller's map reference itself, so later changes the caller makes to that map
        // show up in the next request.
        KsoapUtils.paramsMap = paramsMap;
        KsoapUtils.dotNet = dotNet;
    }

    /**
     * 使用init(...)方法初始化KsoapUtils之后，调用此方法会返回soapObject对象的toString()!
     * @return SoapObject.toString()
     */
    public static String getSoapObjectStr() {
        SoapObject soapObject = getSoapObject();
        String soapObjectStr = null;
        // getSoapObject returns null when the response cannot be read as a SoapObject, and this
        // method then returns null too.
        if (soapObject != null) {
            soapObjectStr = soapObject.toString();
        } else {
            Log.e("wpchat", "SoapObject不应该是空的啊");
        }
        return soapObjectStr;
    }

    public static SoapObject getSoapObject() {
        SoapObject soapObject = new SoapObject(namespace, methodName);
        if (paramsMap != null) {
            // Parameters are added in HashMap iteration order, not in the order the caller
            // inserted them.
            Set<Entry<String, String>> entrySet = paramsMap.entrySet();
            for (Entry<String, String> entry : entrySet) {
                soapObject.addProperty(entry.getKey(), entry.getValue());
            }
        }
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = soapObject;
        envelope.dotNet = dotNet;
        envelope.setOutputSoapObject(soapObject);

        // 待调用的 Web Service 的 URL
        HttpTransportSE httpTransportSE = new HttpTransportSE(wsdlUri);
        httpTransportSE.debug = true;
        // A failed call is only logged, and execution goes on to read whatever the envelope holds
        // in bodyIn.
        try {
            // 调用 Web Service
            httpTransportSE.call(soapAction, envelope);
        } catch (Exception e) {
            Log.e("wpchat", "webservice调用call时出错了:" + e.getMessage());
        }
        SoapObject object = null;
        try {
            // A null bodyIn casts to null, while a body of another type throws ClassCastException,
            // which is logged and leaves the result null.
            object = (SoapObject) envelope.bodyIn;
        } catch (Exception e) {
            Log.e("wpchat", "获取SoapObject时出错了:" + e.getMessage());
        }
        return object;
    }

    /**
    * 此方法可以解析SoapObject对象的返回值，返回map对象
    */
    public static Map<String, String> getPropertiesMap(SoapObject object) {
        if (object == null)
            return new HashMap<String, String>();
        Map<String, String> map = new HashMap<String, String>();
        int len = object.getPropertyCount();
        for (int i = 0; i < len; i++) {
            PropertyInfo propertyInfo = new PropertyInfo();
            object.getPropertyInfo(i, propertyInfo);
            String key_ = propertyInfo.getName();
            // Each value is stored as its toString text, and a repeated property name keeps the
            // last value read.
            String value_ = object.getProperty(i).toString();
            map.put(key_, value_);
        }
        return map;
    }
}
