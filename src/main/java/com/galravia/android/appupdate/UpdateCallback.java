package com.galravia.android.appupdate;

/**
 * 新版本检测回调
 */
public abstract class UpdateCallback {

    /**
     * 解析json,自定义协议
     *
     * @param json 服务器返回的json
     * @return UpdateAppBean
     */
    public abstract UpdateAppBean parseJson(String json);

    /**
     * 有新版本
     *
     * @param updateApp        新版本实体类
     * @param updateAppManager 版本更新类，用于开始更新
     */
    public abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    /**
     * 没有新版本，或请求失败
     *
     * @param error 错误信息
     */
    public abstract void noNewApp(String error);
}
