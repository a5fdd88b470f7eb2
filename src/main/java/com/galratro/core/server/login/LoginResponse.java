/*
 * Immutable carrier for the login token that AccountManager.login builds from the server's
 * login_token field.
 */
package com.galratro.core.server.login;

/**
 * 登录成功后交给游戏的结果
 */
public class LoginResponse {

    private final String login_token;

    public LoginResponse(String login_token) {
        this.login_token = login_token;
    }

    public String getLogin_token() {
        return login_token;
    }
}
