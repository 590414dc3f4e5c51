/*
 * Login request carried by the codec, together with the signature routine both ends run. The
 * client sets userName and timestamp, calls generateUserSign with the password and stores the
 * result through setUserSigh. The server decodes the message, calls the same method with the
 * stored password and compares the two results. Because userName and timestamp are read inside the
 * method, they must be set before it is called.
 */
package com.selmelia.base.wpcf.message;

import com.selmelia.base.wpcf.core.WPCFPConstants;
import com.selmelia.base.wpcf.util.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 登录请求；loginType 1为用户名密码登录，2为令牌登录
 */
public class LoginMessage {
    private byte[] sequence;
    private String userName;
    /** 14位本地时间 yyyyMMddHHmmss */
    private String timestamp;
    private byte[] userSigh;
    private int loginType;
    private String token;
    private byte[] extendedInformation;

    /**
     * 签名：md5(用户名 + 时间戳 + 密码 + 密钥)，客户端与服务器用同一方法计算后比较；密码为null时返回null
     */
    public byte[] generateUserSign(String password) {
        // Without a password there is no signature; the null result is written by the codec as a
        // length -1 field.
        if (password == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null userName or timestamp adds no bytes, since StringUtils.getBytes returns an
            // empty array for null. The order of updates is part of the format, so changing the
            // order, the charset or the constants breaks logins.
            digest.update(StringUtils.getBytes(userName, WPCFPConstants.DEFAULT_CHARSET));
            digest.update(StringUtils.getBytes(timestamp, WPCFPConstants.DEFAULT_CHARSET));
            digest.update(StringUtils.getBytes(password, WPCFPConstants.DEFAULT_CHARSET));
            // The four constants are appended after the password in this fixed order, and both
            // ends must use the same ones.
            digest.update(WPCFPConstants.FIRST);
            digest.update(WPCFPConstants.SECOND);
            digest.update(WPCFPConstants.THIRD);
            digest.update(WPCFPConstants.FOURTH);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getSequence() {
        return sequence;
    }

    public void setSequence(byte[] sequence) {
        this.sequence = sequence;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public byte[] getUserSigh() {
        return userSigh;
    }

    public void setUserSigh(byte[] userSigh) {
        this.userSigh = userSigh;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public byte[] getExtendedInformation() {
        return extendedInformation;
    }

    public void setExtendedInformation(byte[] extendedInformation) {
        this.extendedInformation = extendedInformation;
    }
}
