package com.solvovex.apps.process.bean;

/**
 * An Activiti group as the engine API hands it out: its id and its name.
 */
public class ActivitiGroupDefine
{
  private String groupid;
  private String groupname;
  
  public String getGroupid()
  {
    return this.groupid;
  }
  
  public void setGroupid(String groupid)
  {
    this.groupid = groupid;
  }
  
  public String getGroupname()
  {
    return this.groupname;
  }
  
  public void setGroupname(String groupname)
  {
    this.groupname = groupname;
  }
}
