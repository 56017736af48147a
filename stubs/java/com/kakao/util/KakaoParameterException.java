/*
 * Stand-in for the Kakao SDK's exception for a missing or bad message parameter.
 */
package com.kakao.util;

public class KakaoParameterException extends Exception {

    public KakaoParameterException(String message) {
        super(message);
    }
}
