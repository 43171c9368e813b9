/*
 * Holds the values of WeChat's OAuth access_token answer; WxAccessTokenReq hands one to
 * WxAccessTokenResp.onSuccess, and the class only stores values and checks nothing. The int fields
 * default to 0, so errcode reads 0 whenever no error code was set, and in the test a good exchange
 * gives expires_in 7200 and scope snsapi_userinfo.
 */
package org.cocos2dx.thirdparty.wechat;

/**
 * 微信 access_token 接口的返回值
 */
public class WxAccessToken
{
    private String access_token;
    private int expires_in;
    private String refresh_token;
    private String openId;
    private String scope;
    private String unionid;
    private int errcode;
    private String errmsg;

    public String getAccess_token() { return access_token; }
    public void setAccess_token(String access_token) { this.access_token = access_token; }

    public int getExpires_in() { return expires_in; }
    public void setExpires_in(int expires_in) { this.expires_in = expires_in; }

    public String getRefresh_token() { return refresh_token; }
    public void setRefresh_token(String refresh_token) { this.refresh_token = refresh_token; }

    public String getOpenId() { return openId; }
    public void setOpenId(String openId) { this.openId = openId; }

    public String getScope() { return scope; }
    public void setScope(String scope) { this.scope = scope; }

    public String getUnionid() { return unionid; }
    public void setUnionid(String unionid) { this.unionid = unionid; }

    public int getErrcode() { return errcode; }
    public void setErrcode(int errcode) { this.errcode = errcode; }

    public String getErrmsg() { return errmsg; }
    public void setErrmsg(String errmsg) { this.errmsg = errmsg; }
}
