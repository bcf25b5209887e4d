/*
 * Holds a BaseResult together with a status code and its description message.
 */
package com.norrera.common.network.requestresult;

import com.norrera.common.network.baseresult.BaseResult;

public class RequestResult {
    /**
     * 请求结果
     */
    public BaseResult mBaseResult;
    /**
     * 请求状态码
     */
    public String code;
    /**
     * 状态码描述信息
     */
    public String message;

    /**
     * Only the wrapped result is set here, so code and message stay null until a caller assigns
     * them.
     */
    public RequestResult(BaseResult baseResult) {
        this.mBaseResult = baseResult;
    }

}
