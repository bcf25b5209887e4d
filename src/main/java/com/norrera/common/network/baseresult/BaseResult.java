/*
 * Empty base type for response holders; MessageResult extends it.
 */
package com.norrera.common.network.baseresult;

public class BaseResult {

    public BaseResult(){

    }
}
