/*
 * Answers every HTTP authentication request with the one username and password that were given to
 * the constructor, whatever host or realm is asking.
 */
package scouter;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * HTTP認証の問い合わせに指定のユーザー/パスワードで答える
 */
public class HttpAuthenticator extends Authenticator {

    private String username;
    private String password;

    public HttpAuthenticator(String username, String password) {
        this.username = username;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // A new char array is built from the password on every call.
        return new PasswordAuthentication(username, password.toCharArray());
    }
}
