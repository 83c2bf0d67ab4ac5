/*
 * Implements ACGroupMgr, which declares no methods, so there is nothing to provide.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACGroupMgr;

public class ACGroupManager implements ACGroupMgr {
}
