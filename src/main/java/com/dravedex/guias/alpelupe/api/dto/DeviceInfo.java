/*
 * Abstract base for API requests that carry the device brand, model and identifier, all captured
 * once when each request object is constructed; concrete subclasses add the rest.
 */
package com.dravedex.guias.alpelupe.api.dto;

import com.google.gson.annotations.SerializedName;
import com.dravedex.guias.alpelupe.model.MyApplication;
import com.dravedex.guias.alpelupe.util.DeviceUtils;

public abstract class DeviceInfo extends ApiRequest {

    @SerializedName("brand")
    private String brand;
    @SerializedName("model")
    private String model;
    @SerializedName("id")
    private String deviceId;

    public DeviceInfo() {
        this.brand = DeviceUtils.getBrand();
        this.model = DeviceUtils.getModel();
        // Needs MyApplication.context set before any subclass is built.
        this.deviceId = DeviceUtils.getDeviceId(MyApplication.context);
    }

}
