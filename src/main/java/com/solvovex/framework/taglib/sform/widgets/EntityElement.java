/*
 * Extends the JSON of the parent form element with name and domID. toJSON parses the string that
 * FormElement produces, adds both keys and serializes it again, and wraps any JSON failure in a
 * JspException.
 */
package com.solvovex.framework.taglib.sform.widgets;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class EntityElement extends FormElement {
   protected String name=null;
   protected String domID=null;

   public EntityElement(){super();}

   /**
    * Clears only these two fields; the parent's own release is not called here.
    */
   public void release(){
     name=null;
     domID=null;
  }

  public String toJSON() throws JspException {
     try {
     //从formobject里面得到标签的其他属性
       String jsonStr = super.toJSON();
       JSONObject jsonObject = new JSONObject(jsonStr);
       jsonObject.put("name",name);
       jsonObject.put("domID",domID);
       return jsonObject.toString();

     } catch (JSONException e) {
       throw new JspException(e);
     }
  }

  public void setDomID(String domID) {this.domID=domID;}
  public void setName(String name) {this.name=name;}
}
