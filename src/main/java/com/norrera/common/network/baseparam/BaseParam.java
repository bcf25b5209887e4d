/*
 * Carries source, device id and token fields for request parameters.
 */
package com.norrera.common.network.baseparam;

public class BaseParam {

    public static class BaseData{
        public String source;
        public String deviceId;
        public String token;
    }

}
