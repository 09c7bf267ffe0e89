package com.garnedor.document.common.callback.rmi;

import com.garnedor.hussar.support.rmi.core.annotation.JSONBody;
import com.garnedor.hussar.support.rmi.core.annotation.Post;
import com.garnedor.hussar.support.rmi.core.annotation.Redirection;
import com.garnedor.hussar.support.rmi.core.annotation.RmiApiClient;
import com.garnedor.hussar.support.rmi.core.annotation.Var;

import java.util.Map;

/**
 * 截图上传回调 RMI 客户端，回调地址由调用方动态传入。
 */
@RmiApiClient
@Redirection(false)
public interface ScreenshotCallbackClient {

    /**
     * 向回调地址 POST 截图上传结果
     */
    @Post(url = "${callbackUrl}")
    String notifyScreenshotUploaded(@Var("callbackUrl") String callbackUrl,
                                    @JSONBody Map<String, Object> message);
}
