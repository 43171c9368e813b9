/*
 * Callback pair for WxAccessTokenReq: onSuccess receives the parsed token, and onFailed receives
 * the error code 1, 2 or 3 from its onPostExecute.
 */
package org.cocos2dx.thirdparty.wechat;

/**
 * 处理从回调服务器返回的结果
 *  {
 *     "access_token":"ACCESS_TOKE", //接口调用凭证;
 *     "expires_in":7200, //access_token接口调用凭证超时时间，单位（秒）;
 *     "refresh_token":"REFRESH_TOKEN", //用户刷新access_token;
 *     "openid":"OPENID", //授权用户唯一标识;
 *     "scope":"SCOPE", //用户授权的作用域;
 *     "unionid":"o6_bmasdasdsad6_2sgVt7hMZOPfL" //当且仅当该移动应用已获得该用户的userinfo授权时，才会出现该字段;
 *  }
 */
public interface WxAccessTokenResp {

    void onSuccess(WxAccessToken token);

    void onFailed(int err);
}
