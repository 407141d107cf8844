/*
 * Holds the settings of one process button as plain strings, with matching getters and setters and
 * no validation or defaults, so every field stays null until it is set.
 */
package com.solvovex.apps.process.bean;

public class ProcessButton
{
  private String name;
  private String label;
  /**
   * Because the accessors keep the two leading capitals, java.beans introspection names this
   * property BPMethod.
   */
  private String BPMethod;
  /**
   * Flag-like settings such as toSubmit, checkPreSubmit, isvisible and closeWindow are strings,
   * and this class never reads or checks their values.
   */
  private String toSubmit;
  private String checkPreSubmit;
  private String isvisible;
  private String iconid;
  private String m_iconid;
  private String desktopadjustjsp;
  private String desktopadjustjs;
  private String closeWindow;
  
  public String getCloseWindow()
  {
    return this.closeWindow;
  }
  
  public void setCloseWindow(String closeWindow)
  {
    this.closeWindow = closeWindow;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
  
  public String getLabel()
  {
    return this.label;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public String getBPMethod()
  {
    return this.BPMethod;
  }
  
  public void setBPMethod(String bPMethod)
  {
    this.BPMethod = bPMethod;
  }
  
  public String getToSubmit()
  {
    return this.toSubmit;
  }
  
  public void setToSubmit(String toSubmit)
  {
    this.toSubmit = toSubmit;
  }
  
  public String getCheckPreSubmit()
  {
    return this.checkPreSubmit;
  }
  
  public void setCheckPreSubmit(String checkPreSubmit)
  {
    this.checkPreSubmit = checkPreSubmit;
  }
  
  public String getIsvisible()
  {
    return this.isvisible;
  }
  
  public void setIsvisible(String isvisible)
  {
    this.isvisible = isvisible;
  }
  
  public String getIconid()
  {
    return this.iconid;
  }
  
  public void setIconid(String iconid)
  {
    this.iconid = iconid;
  }
  
  /**
   * The accessor pair is spelled M_Iconid, so java.beans introspection reports the property as
   * m_Iconid, not as the field name m_iconid.
   */
  public void setM_Iconid(String m_iconid)
  {
    this.m_iconid = m_iconid;
  }
  
  public String getM_Iconid()
  {
    return this.m_iconid;
  }
  
  public String getDesktopadjustjsp()
  {
    return this.desktopadjustjsp;
  }
  
  public void setDesktopadjustjsp(String desktopadjustjsp)
  {
    this.desktopadjustjsp = desktopadjustjsp;
  }
  
  public String getDesktopadjustjs()
  {
    return this.desktopadjustjs;
  }
  
  public void setDesktopadjustjs(String desktopadjustjs)
  {
    this.desktopadjustjs = desktopadjustjs;
  }
}
