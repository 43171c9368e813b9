/*
 * Completes a Xianliao login off the main thread. post hands a form-encoded body to an AsyncTask,
 * whose background step first exchanges that body for an access token and then fetches the user's
 * info, both by HTTP POST. onPostExecute runs back on the main thread and calls the login listener
 * with either the raw user-info JSON or a failure message. Each post creates a fresh task, and the
 * listener is the only state the class keeps.
 */
package org.cocos2dx.thirdparty.xianliao;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.cocos2dx.thirdparty.ThirdParty;
import org.json.JSONObject;

/**
 * 闲聊登录：用 code 换 access_token，再取用户信息
 */
public class SgUserInfoReq
{
    private static final String URL_ACCESS_TOKEN = "https://ssgw.updrips.com/oauth2/accessToken";
    private static final String URL_USER_INFO = "https://ssgw.updrips.com/resource/user/getUserInfo";

    private ThirdParty.OnLoginListener listener;

    public SgUserInfoReq(ThirdParty.OnLoginListener listener)
    {
        this.listener = listener;
    }

    // 请求内容含有密钥和凭证，不输出到日志
    private String httpPost(String url, String form) throws Exception
    {
        // Each call opens its own connection and the finally block always disconnects it, even
        // when writing or reading throws; the 5 second connect and read timeouts apply to each of
        // the two requests, and an error status makes getInputStream throw, which the task turns
        // into null.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(5 * 1000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(form.getBytes("utf-8"));
            outputStream.close();

            InputStream inputStream = urlConnection.getInputStream();
            // The body is gathered in 1 KB chunks until read returns -1 and only then decoded as
            // UTF-8, so multi-byte characters split across chunks still decode correctly.
            byte[] data = new byte[1024];
            int len = 0;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            while ((len = inputStream.read(data)) != -1)
            {
                output.write(data, 0, len);
            }
            inputStream.close();
            return output.toString("utf-8");
        }
        finally
        {
            urlConnection.disconnect();
        }
    }

    class RetrieveUserInfoTask extends AsyncTask<String, Integer, String>
    {
        // 正确返回 {"err_code":0,"data":{...}}，err_code 不为 0 即失败，返回 null
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // params[0] is the form given to post, sent as is; err_code is read with getInt,
                // so a missing key throws and also ends in null.
                JSONObject token = new JSONObject(httpPost(URL_ACCESS_TOKEN, params[0]));
                if (token.getInt("err_code") != 0) return null;
                // Example: an answer with err_code 0 and an access_token of abc under data leads
                // to a second body of access_token=abc, encoded so that reserved characters
                // survive.
                String accessToken = token.getJSONObject("data").getString("access_token");

                String result = httpPost(URL_USER_INFO, "access_token=" + URLEncoder.encode(accessToken, "utf-8"));
                // The whole user-info answer, not only its data object, goes to the listener;
                // XianliaoTest reads data.openId out of it.
                return new JSONObject(result).getInt("err_code") == 0 ? result : null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result)
        {
            // A null from any step (network, JSON or a nonzero err_code) gives the same failure
            // message, so the cause is not passed on.
            if (result == null)
            {
                listener.onLoginFail(ThirdParty.PLATFORM.XIANLIAO, "获取闲聊用户信息失败");
                return;
            }
            listener.onLoginSuccess(ThirdParty.PLATFORM.XIANLIAO, result);
        }
    }

    public void post(String form)
    {
        // execute uses AsyncTask's shared serial executor, so logins started close together run
        // one after another.
        new RetrieveUserInfoTask().execute(form);
    }
}
