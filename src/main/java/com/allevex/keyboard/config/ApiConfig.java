/*
 * Holds the keyboard API URL, read from the busimobile.keyboardUrl system property with a built-in
 * default; resetApiUrl reads it again so that later property changes take effect.
 */
package com.allevex.keyboard.config;

public class ApiConfig {

    public static String apiUrl = System.getProperty("busimobile.keyboardUrl", "https://apps.payhost.example/aes/getApiKEY");


    public static void resetApiUrl(){

        ApiConfig.apiUrl = System.getProperty("busimobile.keyboardUrl", "https://apps.payhost.example/aes/getApiKEY");
    }
}
