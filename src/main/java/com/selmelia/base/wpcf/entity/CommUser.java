/*
 * Plain holder for a login name and password, set and read through bean accessors with no checks
 * on either value.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 通讯用户：登录名与密码
 */
public class CommUser {
    private String name;
    private String password;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
