/*
 * Declares an interface with no methods, so implementing it obliges a class to nothing.
 */
package com.bradalin.service;

public interface ACPushMgr {
}
