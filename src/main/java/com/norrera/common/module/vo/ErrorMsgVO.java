/*
 * Holds a server error message, either as one string or as a list.
 */
package com.norrera.common.module.vo;

import java.util.ArrayList;

public class ErrorMsgVO {
    public String message;

    public static class ErrorArrMsgVO {
        public ArrayList<String> message;
    }
}
