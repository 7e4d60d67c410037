package com.jallevo.educatednumbers;

/**
 * Another name for CommonUtils.
 */
public class AppUtils extends CommonUtils {
}
