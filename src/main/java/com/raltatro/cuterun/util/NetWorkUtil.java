package com.raltatro.cuterun.util;

//网络请求工具类
public class NetWorkUtil {

}
