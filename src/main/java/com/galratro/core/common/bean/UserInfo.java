/*
 * Mutable account record passed between AccountManager, UserDao and InvokeUi. For third-party
 * logins, the password field carries a token or code instead of a password.
 */
package com.galratro.core.common.bean;

public class UserInfo {

    private String userAccount;
    private String password;
    private boolean register;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
