// Stand-in for the sign-in service: it answers the user info handed to it.
package com.huawei.hwid.openapi.out.microkernel;

import java.util.HashMap;

public class HwIDOpenSDKStandIn implements IHwIDOpenSDK {
    private final HashMap<String, String> userInfo;

    public HwIDOpenSDKStandIn(HashMap<String, String> userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public HashMap<String, String> getDefaultUserInfo() {
        return userInfo;
    }
}
