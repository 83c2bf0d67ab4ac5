/*
 * Declares the single query of whether a user is logged in.
 */
package com.bradalin.service;

public interface ACAccountMgr {
    boolean isLogin();
}
