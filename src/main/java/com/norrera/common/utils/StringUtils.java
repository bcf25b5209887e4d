package com.norrera.common.utils;

import com.norrera.common.datacontroller.DataController;

public class StringUtils {

    /**
     * An API path is joined to DataController's server address with one "/" between them; a URL
     * that already starts with http:// or https:// is returned as it is.
     */
    public static String fullUrl(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = DataController.getServerAddress();
        if (server.endsWith("/") && url.startsWith("/")) {
            return server + url.substring(1);
        }
        if (!server.endsWith("/") && !url.startsWith("/")) {
            return server + "/" + url;
        }
        return server + url;
    }

    /**
     * Appends key=value after "?" for the first parameter and after "&" for the others. The value
     * is expected to be encoded already.
     */
    public static String addParamToUrl(String url, String key, String value) {
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }

    // 去掉扩展名的文件名，路径保留："/img/a.png" 得到 "/img/a"
    public static String getFileNameNoEx(String filename) {
        if (filename != null && filename.length() > 0) {
            int dot = filename.lastIndexOf('.');
            if (dot > -1 && dot > filename.lastIndexOf('/')) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
