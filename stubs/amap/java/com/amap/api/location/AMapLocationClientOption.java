/* Stand-in for the AMap location SDK (not served): location request options. */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    private boolean needAddress = true;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** Every request of the stand-in is a single fix. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        return this;
    }

    public void setOnceLocationLatest(boolean latest) {
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }
}
