/*
 * Completes a WeChat login in two background HTTP steps and reports to a
 * ThirdParty.OnLoginListener. get starts RetrieveAccessTokenTask on the token URL built by
 * WXManager. When that reply holds an access_token, it announces progress through onLoginStart and
 * starts RetrieveUserInfoTask with the token and openid, which passes the raw user-info JSON to
 * onLoginSuccess. Both tasks share httpGet; failures end as onLoginFail in the token step and as
 * onLoginCancel in the user-info step.
 */
package org.cocos2dx.thirdparty.wechat;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.thirdparty.ThirdParty;
import org.json.JSONException;
import org.json.JSONObject;

public class WxUserInfoReq {
    private ThirdParty.OnLoginListener listener;

    /**
     * The listener must not be null: every result path of both tasks calls it.
     */
    public WxUserInfoReq (ThirdParty.OnLoginListener listener)
    {
        this.listener = listener;
    }

    /**
     * Returns the UTF-8 body of a 200 response, or null on any other status, exception or timeout
     * (5 seconds each for connect and read), so the tasks only need a null check.
     */
    private String httpGet(String url)
    {
        // 请求地址含有密钥和凭证，不输出到日志
        System.out.println("WX: httpGet");
        HttpURLConnection urlConnection = null;
        try
        {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            int code = urlConnection.getResponseCode();
            System.out.println("WX: httpGet code=" + code);

            if (code == 200)
            {
                InputStream inputStream = urlConnection.getInputStream();
                byte[] data = new byte[1024];
                int len = 0;
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                while ((len = inputStream.read(data)) != -1)
                {
                    output.write(data, 0, len);
                }
                inputStream.close();
                output.close();
                return output.toString("utf-8");
            }
        }
        catch (Exception e)
        {
            System.out.println("WX:" + e.toString());
            e.printStackTrace();
        }
        finally
        {
            // Also closes the response stream when reading it failed.
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Second step: runs on the user-info URL built from the first step's token and openid.
     */
    class RetrieveUserInfoTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // The failure messages end in nothing, 2 or 3 for no body, no openid and unparsable
            // JSON, the same scheme as the token step.
            if (result == null)
            {
                listener.onLoginCancel(ThirdParty.PLATFORM.WECHAT, "获取用户信息失败");
                return;
            }

            // 解析返回json数据
            //  正确返回：
            //  {
            //      "openid":"OPENID", // 授权用户唯一标识
            //      "nickname":"NICKNAME", // 普通用户昵称
            //      "sex":1, // 普通用户性别，1为男性，2为女性
            //      "province":"PROVINCE", //普通用户个人资料填写的省份
            //      "city":"CITY", // 普通用户个人资料填写的城市
            //      "country":"COUNTRY", // 国家，如中国为CN
            //      "headimgurl":"http://wx.qlogo.cn/mmopen/g3MonUZtNHkdmzicIlibx6iaFqAc56vxLSUfpb6n5WKSYVY0ChQKkiaJSgQ1dZuTOgvLLrhJbERQQ4eMsv84eavHiaiceqxibJxCfHe/0", // 用户头像
            //      "privilege":[
            //      "PRIVILEGE1",//
            //      "PRIVILEGE2"//
            //      ],
            //      "unionid":" o6_bmasdasdsad6_2sgVt7hMZOPfL"
            //  }

            // 错误返回:
            // {
            //    "errcode":40003,
            //    "errmsg":" invalid openid "
            // }

            System.out.println(result);

            try
            {
                JSONObject jsonObject = new JSONObject(result);
                // A reply without a non-empty openid, such as the error body shown above, counts
                // as failure.
                if ((jsonObject.has("openid") && jsonObject.get("openid") != null &&
                        !jsonObject.get("openid").equals("")))
                {
                    // The whole unparsed JSON string is passed on, leaving field extraction to the
                    // listener.
                    listener.onLoginSuccess(ThirdParty.PLATFORM.WECHAT, result);
                }
                else
                {
                    listener.onLoginCancel(ThirdParty.PLATFORM.WECHAT, "获取用户信息失败 2");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                listener.onLoginCancel(ThirdParty.PLATFORM.WECHAT, "获取用户信息失败 3");
            }
        }
    }

    /**
     * First step: exchanges the authorization code in the URL from WXManager.getWxUserInfo for an
     * access token.
     */
    class RetrieveAccessTokenTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            return httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Failures here go to onLoginFail, while the user-info step uses onLoginCancel, so the
            // listener can tell which stage stopped.
            if (result == null)
            {
                listener.onLoginFail(ThirdParty.PLATFORM.WECHAT, "获取微信凭据失败");
                return;
            }

            // 解析返回json数据
            // {
            //    "access_token":"ACCESS_TOKE", //接口调用凭证;
            //    "expires_in":7200, //access_token接口调用凭证超时时间，单位（秒）;
            //    "refresh_token":"REFRESH_TOKEN", //用户刷新access_token;
            //    "openid":"OPENID", //授权用户唯一标识;
            //    "scope":"SCOPE", //用户授权的作用域;
            //    "unionid":"o6_bmasdasdsad6_2sgVt7hMZOPfL" //当且仅当该移动应用已获得该用户的userinfo授权时，才会出现该字段;
            // }

            // 错误返回:
            // {
            //    "errcode":40029,
            //    "errmsg":""
            // }

            try
            {
                JSONObject jsonObject = new JSONObject(result);
                if ((jsonObject.has("access_token") && jsonObject.get("access_token") != null &&
                        !jsonObject.get("access_token").equals("")))
                {
                    // onLoginStart is called a second time here, after the call in
                    // WXManager.loginWithWx, to mark the user-info stage.
                    listener.onLoginStart(ThirdParty.PLATFORM.WECHAT, "正在获取用户信息 ...");
                    String accessToken = jsonObject.getString("access_token");
                    // openid is read with getString, so a token reply without it ends in the catch
                    // with message 3, and no user-info request is made.
                    String openId = jsonObject.getString("openid");

                    // Started from onPostExecute, which runs on the main thread, as AsyncTask
                    // requires for execute. Token and openid are appended without URL encoding.
                    new RetrieveUserInfoTask().execute("https://api.weixin.qq.com/sns/userinfo?access_token="
                            + accessToken + "&openid=" + openId);
                }
                else
                {
                    listener.onLoginFail(ThirdParty.PLATFORM.WECHAT, "获取微信凭据失败 2");
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                listener.onLoginFail(ThirdParty.PLATFORM.WECHAT, "获取微信凭据失败 3");
            }
        }
    }

    /**
     * Each call runs a fresh token task, and so a full two-step login reported to the listener
     * given to the constructor.
     */
    public void get(String url)
    {
        new RetrieveAccessTokenTask().execute(url);
    }
}
