/*
 * Keeps an HttpServletRequest per thread so later code on the same thread can fetch it. getRequest
 * returns null until setRequest has run on that thread.
 */
package com.solvovex.framework.sessionmonitor;

import javax.servlet.http.HttpServletRequest;

public class RequestLocalUtil {
  private static final ThreadLocal<HttpServletRequest> threadLocal = new ThreadLocal<HttpServletRequest>();

  public static final HttpServletRequest getRequest(){
    return threadLocal.get();
  }

   public static final void setRequest(HttpServletRequest request) {
     threadLocal.set(request);
   }
}
