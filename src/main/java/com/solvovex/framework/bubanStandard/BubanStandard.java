/*
 * Holds one mutable static flag that starts as false.
 */
package com.solvovex.framework.bubanStandard;

/**
 * 
 * 部版标准的bean
 * 
 *
 */
public class BubanStandard {

	public static boolean BUBAN_STANDARD = false;
}
