/*
 * Builds the device registration request and turns request failures into messages for the user.
 */
package com.fenviro.trademanager.net;

import com.fenviro.trademanager.device.UserDevice;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetRequest {

    /**
     * 注册设备：加密的SN和设备信息
     */
    public static UrlRequest register(String cryptSN, UserDevice device) {
        // Fields are sent in this order, and any null device field is sent as an empty string.
        Body body = new Body()
                .add("sn", cryptSN)
                .add("releaseVersion", device.releaseVersion)
                .add("systemVersion", device.systemVersion)
                .add("sdkVersion", device.sdkVersion)
                .add("imei", device.imei)
                .add("wifiMac", device.wifiMac)
                .add("blueMac", device.blueMac)
                .add("brand", device.brand)
                .add("model", device.model);
        return new UrlRequest().post(UrlConstants.REGISTER_URL, body);
    }

    /**
     * 请求失败时给用户看的说明
     */
    public static String makeErrorMsg(ErrorArgs args) {
        // Any server answer takes priority over the exception; for example, code 500 gives the
        // server-error message with "500" in it.
        if (args.response != null) {
            return "服务器异常（" + args.response.getCode() + "），请稍后重试";
        }
        // These three exception types do not extend one another, so the order of the checks does
        // not change the result.
        if (args.e instanceof SocketTimeoutException) {
            return "连接服务器超时，请稍后重试";
        }
        if (args.e instanceof UnknownHostException) {
            return "无法解析服务器地址，请检查网络";
        }
        if (args.e instanceof ConnectException) {
            return "无法连接服务器，请检查网络";
        }
        // Also used when e is null or any other exception type.
        return "网络请求失败，请稍后重试";
    }
}
