package com.dortenia.mediacenter.core.http;

import com.dortenia.mediacenter.common.util.CollectionUtils;
import com.dortenia.mediacenter.core.util.HttpUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.apache.http.HttpVersion;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.protocol.HttpContext;

public abstract class AbstractHttpRequestHandler implements HttpRequestHandler {
    /**
     * HTTP 协议版本是否为1.1 (每个处理请求的线程各有一份)
     */
    private final ThreadLocal<Boolean> isHttp11 = new ThreadLocal<Boolean>();

    /**
     * url请求参数，key-value形式 (每个处理请求的线程各有一份)
     */
    private final ThreadLocal<Map<String, String>> urlParameters = new ThreadLocal<Map<String, String>>();

    /**
     * 拦截处理器
     */
    private List<HandlerInterceptor> interceptorList = new ArrayList<HandlerInterceptor>();

    /**
     * 获取url请求参数
     * 
     * @param request
     *            HTTP请求
     * @return Map<String, String> url请求参数，key-value, 对于无请求参数的url请求返回空map
     */
    private Map<String, String> getQueryParameters(HTTPRequest request) {
        // Always returns a map, never null; a query with no parameters gives an empty map.
        Map<String, String> map = new HashMap<String, String>();
        try {
            // getQuery() returns the query already percent-decoded, so an encoded '&' or '='
            // inside a value is split like a literal one.
            String query = new URI(request.getURI()).getQuery();

            if (query != null) {
                String params[] = query.split("&");
                for (String param : params) {
                    // A repeated key keeps its last value. A pair without '=' or without a value
                    // maps to an empty string.
                    String[] pair = param.split("=", 2);
                    map.put(pair[0], pair.length > 1 ? pair[1] : "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 获取请求路径分割后的字段 在HTTp请求路径中以/发布的数据字段
     * 
     * @param request
     *            HTTP请求
     * @param prefixTemplate
     *            路径模板，请求路径中以prefixTemplate为标注，其后的路径数据为字段，
     *            分割后即为返回的字段集合
     * @param urlFilterPattern
     *            过滤处理
     * @return String[] 字段集合
     */
    public static String[] getRequestPathFields(HTTPRequest request,
            String prefixTemplate, Pattern urlFilterPattern) {
        String path = request.getURI();
        if (urlFilterPattern != null) {
            Matcher m = urlFilterPattern.matcher(path);
            path = m.replaceAll("");
        }
        // The +1 skips the separator after the prefix. With path "/media/a/b%20c" and prefix
        // "/media", the fields are "a/b c", giving ["a", "b c"].
        int index = path.indexOf(prefixTemplate);
        String fields = path.substring(index + prefixTemplate.length() + 1);
        // Decoding happens before splitting, so an encoded '/' inside a field also splits it.
        fields = HttpUtil.urlDecode(fields);
        String[] result = fields.split("/");
        return result;
    }

    /**
     * 添加拦截处理器
     * 
     * @param interceptor
     *            HandlerInterceptor 处理器
     */
    public void addInterceptor(HandlerInterceptor interceptor) {
        if (interceptor != null) {
            interceptorList.add(interceptor);
        }
    }

    protected InetAddress getLocalIPAddress(HTTPRequest request) {
        return request.getSocket().getSocket().getLocalAddress();
    }

    /**
     * 获取指定的url请求参数值
     * 
     * @param parameter
     *            参数key
     * @return String 参数值
     */
    protected final String getParameterValue(String parameter) {
        // Null until handle() has reached the parameter-parsing step for a request on this thread.
        return urlParameters.get() == null ? null : urlParameters.get().get(parameter);
    }

    protected String getRemoteIPAddress(HTTPRequest request) {
        try {
            String remoteAddress = request.getSocket().getSocket()
                    .getInetAddress().getHostAddress();
            if (remoteAddress != null) {
                return remoteAddress.replaceAll("(^/)|(:.*)", "");
            }
        } catch (Exception e) {
        }

        throw new RuntimeException(
                "Invalid incoming IP address, cannot identify the client.");
    }

    /**
     * 返回url请求参数
     * 
     * @return Map<String, String> 参数
     */
    protected final Map<String, String> getUrlParameters() {
        return urlParameters.get();
    }

    protected String getUserAgent(HTTPRequest request) {
        HTTPHeader header = request.getHeader("User-Agent");
        return header != null ? header.getValue() : null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.dortenia.mediacenter.core.http.HttpRequestHandler#handle(
     * com.dortenia.mediacenter.core.http.HTTPRequest, com.dortenia.mediacenter
     * .core.http.HTTPResponse, org.apache.http.protocol.HttpContext)
     */
    @Override
    public boolean handle(HTTPRequest request, HTTPResponse response,
            HttpContext context) throws Exception {
        // The first interceptor that returns false ends the request as handled: later
        // interceptors, method validation, doHandle and every afterHandle are skipped.
        for (HandlerInterceptor interceptor : interceptorList) {
            boolean isContinue = interceptor
                    .preHandle(request, response, context);
            if (!isContinue) {
                return true;
            }
        }

        // Runs before the per-request state is set, so a rejected method leaves the values of
        // the previous request on this thread in place.
        validateMethod(request);
        isHttp11.set(HttpVersion.HTTP_1_1.toString().equals(request.getHTTPVersion()));
        urlParameters.set(getQueryParameters(request));

        boolean result = doHandle(request, response, context);
        // afterHandle runs only when doHandle returns normally.
        for (HandlerInterceptor interceptor : interceptorList) {
            interceptor.afterHandle(request, response, context);
        }

        return result;
    }

    protected abstract boolean doHandle(HTTPRequest request,
            HTTPResponse response, HttpContext context) throws HttpException,
            IOException;

    /**
     * 检查请求的method合法性
     * 
     * @param request
     *            待校验Http的请求
     */
    protected abstract void validateMethod(HTTPRequest request)
            throws MethodNotSupportedException;

    /**
     * HTTP 协议版本是否为1.1
     * 
     * @return boolean 是/否
     */
    protected final boolean isHttp11() {
        return Boolean.TRUE.equals(isHttp11.get());
    }

    /**
     * 移除拦截处理器
     * 
     * @param interceptor
     *            HandlerInterceptor 处理器
     */
    public void removeInterceptor(HandlerInterceptor interceptor) {
        if (interceptor != null) {
            interceptorList.remove(interceptor);
        }
    }

    /**
     * 设置拦截处理器，批量设置
     * 
     * @param list
     *            处理器集合
     */
    public void setInterceptor(List<HandlerInterceptor> list) {
        // Appends to the interceptors already registered; it does not replace them.
        if (!CollectionUtils.isEmpty(list)) {
            interceptorList.addAll(list);
        }
    }

    /**
     * 设置拦截处理器，只处理单个
     * 
     * @param interceptor
     *            处理器
     */
    public void setInterceptor(HandlerInterceptor interceptor) {
        if (interceptor != null) {
            // Replaces all registered interceptors; a null argument leaves the list unchanged.
            interceptorList.clear();
            interceptorList.add(interceptor);
        }
    }
}
