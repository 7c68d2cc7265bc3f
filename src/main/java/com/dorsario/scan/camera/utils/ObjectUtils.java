/*
 * Null-tolerant equality: two nulls are equal, a null first argument equals nothing else,
 * otherwise obj1.equals decides.
 */
package com.dorsario.scan.camera.utils;

public class ObjectUtils {

    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == null && obj2 == null) {
            return true;
        }
        if (obj1 == null) {
            return false;
        }
        return obj1.equals(obj2);
    }

}
