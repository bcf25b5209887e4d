/*
 * Response holder that adds a single message text field to BaseResult.
 */
package com.norrera.common.network.baseresult;

public class MessageResult extends BaseResult{
    public String message;
}
