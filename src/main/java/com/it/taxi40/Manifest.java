package com.it.taxi40;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="com.it.taxi40.permission.MAPS_RECEIVE";
        public static final String C2D_MESSAGE="com.it.taxi40.permission.C2D_MESSAGE";
    }
}
