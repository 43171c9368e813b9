// Stand-in for the WeChat and Xianliao sign-in APIs (servers): one loopback HTTP server that issues
// codes, tokens and user info, and refuses unknown codes and tokens in each API's error shape. The
// app's https URLs stay as written; for the run, their two hosts are mapped to this server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class SignInServer {
    private static final Map<String, String[]> codes = new HashMap<>();   // code -> app id, user
    private static final Map<String, String> tokens = new HashMap<>();    // access token -> user
    private static int next;
    private static int port;

    private SignInServer() {
    }

    /** Starts the server once and maps the APIs' hosts to it. */
    public static synchronized void start() throws IOException {
        if (port != 0) return;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", SignInServer::handle);
        server.start();
        port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().equals("api.weixin.qq.com") && !url.getHost().equals("ssgw.updrips.com")) {
                    throw new IOException("no network in this run: " + url.getHost());
                }
                // Rewritten to plain http on loopback, so the app's requests run without TLS or
                // certificate checks, unlike the real hosts.
                return new URL("http", "127.0.0.1", port, url.getFile()).openConnection();
            }
        });
    }

    /** A code for user's sign-in to appId, as the app hands it out after a granted login. */
    public static synchronized String issueCode(String appId, String user) {
        String code = "code" + ++next;
        codes.put(code, new String[] {appId, user});
        return code;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) p.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        String answer;
        synchronized (SignInServer.class) {
            switch (exchange.getRequestURI().getPath()) {
                case "/sns/oauth2/access_token": {
                    // Only code and appid are checked here; the secret and grant_type that
                    // WeChat's token endpoint also requires are ignored.
                    String user = exchange(p.get("code"), p.get("appid"));
                    answer = user == null ? "{\"errcode\":40029,\"errmsg\":\"invalid code\"}"
                            : "{\"access_token\":\"" + token(user) + "\",\"expires_in\":7200,\"refresh_token\":\"r" + next
                            + "\",\"openid\":\"" + user + "\",\"scope\":\"snsapi_userinfo\"}";
                    break;
                }
                case "/sns/userinfo": {
                    String user = tokens.get(p.get("access_token"));
                    // Carries fewer fields than WeChat's user info, which also has province, city
                    // and country.
                    answer = user == null || !user.equals(p.get("openid")) ? "{\"errcode\":40014,\"errmsg\":\"invalid access_token\"}"
                            : "{\"openid\":\"" + user + "\",\"nickname\":\"WeChat " + user + "\",\"sex\":1,\"headimgurl\":\"\",\"privilege\":[]}";
                    break;
                }
                case "/oauth2/accessToken": {
                    String user = exchange(p.get("code"), p.get("appid"));
                    answer = user == null ? "{\"err_code\":40029,\"err_msg\":\"invalid code\"}"
                            : "{\"err_code\":0,\"data\":{\"access_token\":\"" + token(user) + "\",\"refresh_token\":\"r" + next
                            + "\",\"expires_in\":7200}}";
                    break;
                }
                case "/resource/user/getUserInfo": {
                    String user = tokens.get(p.get("access_token"));
                    answer = user == null ? "{\"err_code\":40014,\"err_msg\":\"invalid access_token\"}"
                            : "{\"err_code\":0,\"data\":{\"openId\":\"" + user + "\",\"nickName\":\"Xianliao " + user
                            + "\",\"smallAvatar\":\"\",\"originalAvatar\":\"\"}}";
                    break;
                }
                default:
                    answer = "{}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The user a code was issued to for appId; each code is taken once. */
    private static String exchange(String code, String appId) {
        String[] issued = codes.remove(code);
        return issued == null || !issued[0].equals(appId) ? null : issued[1];
    }

    /**
     * Tokens are never removed, so they outlive the 7200 seconds the answers name, and refresh
     * tokens are never stored, so a call to WeChat's refresh endpoint gets {} here.
     */
    private static String token(String user) {
        String token = "token" + ++next;
        tokens.put(token, user);
        return token;
    }
}
