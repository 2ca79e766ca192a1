package com.fendario.util;

/**
 * 定位工具（MainFrameActivity 只声明了此类型的字段）
 */
public class GPSUtil {
}
