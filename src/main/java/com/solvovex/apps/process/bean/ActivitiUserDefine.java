package com.solvovex.apps.process.bean;

/**
 * An Activiti user as the engine API hands it out: its id and its display name.
 */
public class ActivitiUserDefine
{
  private String userid;
  private String username;
  
  public String getUserid()
  {
    return this.userid;
  }
  
  public void setUserid(String userid)
  {
    this.userid = userid;
  }
  
  public String getUsername()
  {
    return this.username;
  }
  
  public void setUsername(String username)
  {
    this.username = username;
  }
}
