package com.raltatro.cuterun.util;

//网络工具类
public class NetUtil {

}
