/*
 * Fetches a WeChat OAuth access token on a background thread and reports the parsed result to a
 * WxAccessTokenResp. getToken starts a RetrieveAccessTokenTask. Its doInBackground performs the
 * HTTP GET and returns the body or null. onPostExecute then parses that body and calls onSuccess
 * with a filled WxAccessToken, or onFailed with a small error code.
 */
package org.cocos2dx.thirdparty.wechat;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class WxAccessTokenReq
{
    private WxAccessTokenResp resp;

    public WxAccessTokenReq (WxAccessTokenResp resp)
    {
        this.resp = resp;
    }

    /**
     * doInBackground runs off the main thread, and its return value is handed to onPostExecute on
     * the main thread.
     */
    class RetrieveAccessTokenTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            String urlPath = params[0];
            String resultData = null;
            HttpURLConnection urlConnection = null;

            try
            {
                urlConnection = (HttpURLConnection) new URL(urlPath).openConnection();
                // Both connect and read give up after 5 seconds, which ends as a null result.
                urlConnection.setConnectTimeout(5 * 1000);
                urlConnection.setReadTimeout(5 * 1000);
                urlConnection.setRequestMethod("GET");
                urlConnection.connect();

                // Any status other than 200, like any exception below, leaves resultData null.
                if (urlConnection.getResponseCode() == 200)
                {
                    InputStream inputStream = urlConnection.getInputStream();
                    byte[] data = new byte[1024];
                    int len = 0;
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    while ((len = inputStream.read(data)) != -1)
                    {
                        byteArrayOutputStream.write(data, 0, len);
                    }
                    inputStream.close();
                    // The body is collected in 1024-byte chunks and decoded as UTF-8 only after
                    // the stream ends, so a multi-byte character split across chunks still decodes
                    // correctly.
                    resultData = byteArrayOutputStream.toString("utf-8");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }

            return resultData;
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Error codes: 1 means no body, 2 a body without a usable access_token, 3 a body that
            // is not valid JSON or lacks a required field.
            if (result == null)
            {
                resp.onFailed(1);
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
                // An empty access_token counts as missing, so an error body like the one above
                // yields onFailed(2).
                if ((jsonObject.has("access_token") && jsonObject.get("access_token") != null &&
                        !jsonObject.get("access_token").equals("")))
                {
                    WxAccessToken token = new WxAccessToken();
                    token.setAccess_token(jsonObject.getString("access_token"));
                    // expires_in, refresh_token, openid and scope are required: if any is absent,
                    // getInt or getString throws and the result becomes onFailed(3), even with a
                    // token present.
                    token.setExpires_in(jsonObject.getInt("expires_in"));
                    token.setRefresh_token(jsonObject.getString("refresh_token"));
                    token.setOpenId(jsonObject.getString("openid"));
                    token.setScope(jsonObject.getString("scope"));
                    // unionid, errcode and errmsg use opt getters, so their absence gives empty
                    // strings or 0 instead of an error.
                    token.setUnionid(jsonObject.optString("unionid"));
                    token.setErrcode(jsonObject.optInt("errcode"));
                    token.setErrmsg(jsonObject.optString("errmsg"));
                    resp.onSuccess(token);
                }
                else
                {
                    resp.onFailed(2);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                resp.onFailed(3);
            }
        }
    }

    public void getToken(String url)
    {
        // Each call starts a new task, since one AsyncTask instance can run only once.
        new RetrieveAccessTokenTask().execute(url);
    }
}
