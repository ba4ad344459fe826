/*
 * Mutable holder for an authorization result, an eight-char code buffer, and integer amounts and
 * points.
 */
package com.talmeno.asr;

class AuthInfo {
    int intAuthResult = 0;
    char[] lpszAuthCode = new char[8];
    int Amount;
    int DscAmount;
    int Point;
}
