/*
 * Adds no fields or methods of its own to what it takes from ACPushMgr.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACPushMgr;

public class ACPushManager implements ACPushMgr {
}
