// Stand-in for the sign-in service's interface.
package com.huawei.hwid.openapi.out.microkernel;

import java.util.HashMap;

public interface IHwIDOpenSDK {
    HashMap<String, String> getDefaultUserInfo();
}
