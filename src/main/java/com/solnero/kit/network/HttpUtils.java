/*
 * Picks the server base URL and performs blocking JSON GET and POST calls over HttpURLConnection.
 * getBaseUrl checks an override host first, then SolneRoKit's static test flag, so either setting
 * takes effect on the next URL it builds. httpGet and httpPost never throw to the caller: any
 * failure, and any status other than 200, yields an empty JSONObject, which callers such as
 * UtcTimeTask detect by missing keys. readStream turns a response body into a UTF-8 string for
 * both.
 */
package com.solnero.kit.network;

import android.util.Log;

import com.solnero.kit.core.SolneRoKit;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpUtils {


    /**
     * Host and port (e.g. "127.0.0.1:8992") that stands in for both servers when set, so runs and
     * tests talk to this machine; null keeps the servers named below.
     */
    private static String serverHost = null;

    /**
     * Pass null to go back to choosing the base URL by the test flag.
     */
    public static void setServerHost(String hostAndPort){
        serverHost = hostAndPort;
    }

    /**
     * Chosen per call from setServerHost, else SolneRoKit.isTestEnvironment. The test base uses
     * plain http on a fixed port.
     */
    public static final String getBaseUrl(){
        if(serverHost!=null){
            return "http://"+serverHost+"/";
        }
        if(SolneRoKit.isTestEnvironment()){
            return "http://203.0.113.10:8992/";
        }else{
            return "https://api.service.example/";
        }
    }

    /**
     * 读取输入流为utf-8字符串
     */
    public static String readStream(InputStream inStream) {
        // Copies the stream in 1024-byte chunks until read returns -1, then decodes the whole
        // buffer at once, so multi-byte UTF-8 characters split across chunk borders still decode
        // correctly.
        ByteArrayOutputStream bops;
        bops = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = inStream.read(buffer)) != -1) {
                bops.write(buffer, 0, len);
            }
            byte[] data = bops.toByteArray();
            inStream.close();
            bops.close();
            return new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
            // Any read or decode error returns null, and the finally block still closes the input
            // stream.
            return null;
        } finally {
            try {
                inStream.close();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * http请求：GET方式返回结果
     */
    public static JSONObject httpGet(String urlString) {
        JSONObject result = new JSONObject();
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 5 seconds; a timeout lands in the catch and
            // leaves the result empty.
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            conn.setRequestMethod("GET");
            // Only a 200 status is parsed; any other code skips the body and returns the empty
            // object created above.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                String strResult = readStream(inputStream);
                result = new JSONObject(strResult);
                inputStream.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }


    /**
     * http请求：POST方式提交JSON
     */
    public static JSONObject httpPost(String urlPath, JSONObject map) {
        JSONObject result = new JSONObject();
        HttpURLConnection conn = null;
        try {
            // Logs every POST URL under tag check_network at error level.
            Log.e("check_network", "url:" + urlPath + ",method: post");
            URL url = new URL(urlPath);
            // String.valueOf turns a null map into the text null, so that text is sent as the body
            // instead of failing here.
            String mapStr = String.valueOf(map);
            conn = (HttpURLConnection) url.openConnection();
            //设置连接超时
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);
            //设置接受类型
            conn.setRequestProperty("Accept", "image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/x-shockwave-flash, application/vnd.ms-powerpoint, application/vnd.ms-excel, application/msword, */*");
            //允许向服务器输出内容
            conn.setDoOutput(true);
            //指定请求方式
            conn.setRequestMethod("POST");
            //设置请求的header
            conn.setRequestProperty("User-Agent", "Fiddler");
            //添加接收的消息格式
            conn.setRequestProperty("Content-Type", "application/json");
            //设置编码
            conn.setRequestProperty("Charset", "utf-8");
            //指定输出内容
            OutputStream output = conn.getOutputStream();
            //获取发送的数据
            byte[] data = mapStr.getBytes();
            //发送数据
            output.write(data);
            // The body must be fully written and its stream closed before getResponseCode, which
            // sends the request and waits for the reply.
            output.close();
            //请求服务器，获得相应码
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                String strResult = readStream(inputStream);
                result = new JSONObject(strResult);
                inputStream.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
