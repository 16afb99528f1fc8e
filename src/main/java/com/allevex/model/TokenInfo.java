/*
 * Holds a token string that starts empty and has no setter here.
 */
package com.allevex.model;

public class TokenInfo {

    private String token = "";    
    public String getToken()
    {
        return this.token;
    }
}
