/*
 * Contract that AbstractEsbDispatcher uses to gate a call and to derive an organization ID, both
 * read from the caller's otherMap.
 */
package com.dallavan.esb;

import java.util.Map;

 /**
  * 应用接入权限管理
  *
  */
public interface IEsbAuthority {
    public String getOrganizationID(Map<String, Object> otherMap);

    public boolean allowAccess(Map<String, Object> otherMap);
}
