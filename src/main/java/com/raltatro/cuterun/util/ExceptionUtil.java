package com.raltatro.cuterun.util;

//异常处理工具类
public class ExceptionUtil {

    /**
     * 统一异常处理
     * @param e
     */
    public static void handleException(Exception e){
        // Only prints the stack trace; callers continue after the exception.
        e.printStackTrace();
    }

}
