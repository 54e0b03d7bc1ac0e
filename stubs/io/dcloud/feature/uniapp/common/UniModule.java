// Stand-in for the uni-app runtime, which loads this plug-in: the base of every native module.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.AbsSDKInstance;

public abstract class UniModule {
    /** Set by the host when it creates the module. */
    public AbsSDKInstance mUniSDKInstance;
}
