/*
 * Declares an empty public class with no fields or methods.
 */
package com.solvovex.framework.workFlow;

public class BusinessFacade
{

}
