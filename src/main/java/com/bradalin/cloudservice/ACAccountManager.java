/*
 * Treats the user as logged in only while the stored private user id is above zero; a missing id
 * reads as -1.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACAccountMgr;
import com.bradalin.utils.PreferencesUtils;

public class ACAccountManager implements ACAccountMgr {
    @Override
    public boolean isLogin() {
        return PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", -1L) > 0;
    }
}
