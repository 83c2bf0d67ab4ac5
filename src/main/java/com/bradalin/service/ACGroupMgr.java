/*
 * Declares no methods, so an implementation needs nothing.
 */
package com.bradalin.service;

public interface ACGroupMgr {
}
