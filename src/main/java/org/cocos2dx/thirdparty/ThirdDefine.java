/*
 * Holds the share request that the engine fills in and hands to the WeChat and Xianliao managers;
 * the fields are plain public values with Java's defaults, so an unset nTarget is 0.
 */
package org.cocos2dx.thirdparty;

/**
 * 第三方功能的参数定义
 */
public class ThirdDefine
{
    // 分享参数
    public static class ShareParam
    {
        public int nTarget;         // 分享目标，见 ThirdParty.SHARE_MEDIA
        public boolean bImageOnly;  // 只分享图片
        public String sMedia;       // 图片路径
        public String sTargetURL;   // 链接
        public String sTitle;       // 标题
        public String sContent;     // 内容
    }
}
