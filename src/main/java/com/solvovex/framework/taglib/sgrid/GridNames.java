/*
 * Holds one static, mutable flag named for grid export, which is false until some code sets it.
 */
package com.solvovex.framework.taglib.sgrid;

public class GridNames {
	public static boolean exportGridToMongo = false;
}
