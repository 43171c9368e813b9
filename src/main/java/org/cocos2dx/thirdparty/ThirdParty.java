/*
 * Defines the platforms, the share target and the four callback interfaces through which the
 * WeChat and Xianliao managers report login, share, pay and invitation results back to the engine.
 * Platform numbers come from declaration order, so WECHAT is 0, WECHAT_CIRCLE 1 and XIANLIAO 2;
 * reordering the constants changes the numbers scripts receive.
 */
package org.cocos2dx.thirdparty;

/**
 * 第三方平台定义：平台、分享目标和回调监听器，回调由游戏引擎传入
 */
public class ThirdParty
{
    // 第三方平台，toNumber 是传给脚本的编号
    public enum PLATFORM
    {
        WECHAT,
        WECHAT_CIRCLE,
        XIANLIAO;

        public int toNumber() { return ordinal(); }
    }

    // 分享目标，2 为朋友圈
    public enum SHARE_MEDIA
    {
        /**
         * Only this target has a fixed number; in the tests, nTarget 2 sends to WXSceneTimeline,
         * while a param left at 0 goes to WXSceneSession.
         */
        WEIXIN_CIRCLE(2);

        private final int m_nNumber;

        SHARE_MEDIA(int nNumber) { m_nNumber = nNumber; }

        public int toNumber() { return m_nNumber; }
    }

    // 登陆回调
    public interface OnLoginListener
    {
        void onLoginStart(PLATFORM platform, String msg);
        void onLoginSuccess(PLATFORM platform, String msg);
        void onLoginCancel(PLATFORM platform, String msg);
        void onLoginFail(PLATFORM platform, String msg);
    }

    // 分享回调
    public interface OnShareListener
    {
        void onComplete(PLATFORM platform, int eCode, String msg);
        void onCancel(PLATFORM platform);
        void onError(PLATFORM platform, String msg);
    }

    // 支付回调
    public interface OnPayListener
    {
        void onPaySuccess(PLATFORM platform, String msg);
        void onPayFail(PLATFORM platform, String msg);
    }

    // 邀请回调
    public interface OnInviteListener
    {
        void onInviteResp(PLATFORM platform, String msg);
    }
}
