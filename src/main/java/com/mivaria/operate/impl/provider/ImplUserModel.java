/*
 * Plain data holder for a logged-in user's uid, account and token.
 */
package com.mivaria.operate.impl.provider;

public class ImplUserModel {
    public String uid;
    public String account;
    public String token;
}
