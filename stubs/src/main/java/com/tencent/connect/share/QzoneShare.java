package com.tencent.connect.share;

/**
 * 替身：QQ 互联 SDK 分享到 QQ 空间的参数键（见 com.tencent.tauth.Tencent 顶部说明）
 */
public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
}
