/*
 * A plain holder filled from the login answer, with resultCode holding ret. Only resultCode, des
 * and token have getters; userName and password can be set but are never read back through this
 * class.
 */
package com.welmemex.msmedia.bean;

/**
 * Answer of /user/login: ret, des and the con fields username, psw and token.
 */
public class LoginBean {
    private int resultCode;
    private String des;
    private String userName;
    private String password;
    private String token;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
