package com.sytenex.mastve;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the app manifest; change the permission there, not here.
     */
    public static final class permission {
        public static final String C2D_MESSAGE="com.sytenex.mastve.permission.C2D_MESSAGE";
    }
}
