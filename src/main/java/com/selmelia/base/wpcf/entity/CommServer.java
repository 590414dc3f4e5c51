/*
 * Plain holder for a communication server's name, address and port, filled through setters with no
 * checks; port stays 0 until set.
 */
package com.selmelia.base.wpcf.entity;

/**
 * 通讯服务器：名称、地址、端口
 */
public class CommServer {
    private String name;
    private String address;
    private int port;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
