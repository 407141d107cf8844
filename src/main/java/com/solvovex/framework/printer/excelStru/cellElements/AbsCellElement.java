/*
 * Implements abs: the trimmed parameter is parsed and its absolute value returned as text, or null
 * when there is no parameter.
 */
package com.solvovex.framework.printer.excelStru.cellElements;

import com.solvovex.framework.printer.data.PrintInfo;

public class AbsCellElement  extends FunctionCellElement {

	public AbsCellElement() {
		operator="abs";
	}
	
	protected  String getFunctionResult(PrintInfo pi)
    {
   	      String result=null;
   	      
   	      if(functionPara==null)
   	    	  result=null;
   	      else
   	      {
   	    	  String content=functionPara.trim();
   	    	  // A dot after the first character selects double parsing ("-2.5" gives "2.5");
   	    	  // otherwise the text is parsed as a long ("-7" gives "7"). A parse failure adds an
   	    	  // assembly error to the sheet and returns null.
   	    	  int dotPos=content.indexOf(".");
   	    	  try {
   			      if(dotPos>0)
   			      {
   			    	  Double dbl=new Double(content);
   			    	  result=String.valueOf(Math.abs(dbl.doubleValue()));
   			      }
   			      else
   			      {
   			    	  Long lng=new Long(content);
   			    	  result=String.valueOf(Math.abs(lng.longValue())); 
   			      }
   	          }
   			 catch(Exception ex)
   		  {
   			  getParentCell().getParentSheet().addAsmErrIntoSet("装配问题:"+this.getOperator()+"方法，参数["+content+"]");
   		  }
   	      }
   	    
   	    return result;
    }
	
}
