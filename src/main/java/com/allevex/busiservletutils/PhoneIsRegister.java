/*
 * Declares an empty public class with no fields or methods.
 */
package com.allevex.busiservletutils;

public class PhoneIsRegister {}
