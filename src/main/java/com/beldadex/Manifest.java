package com.beldadex;

/**
 * Permission names are compile-time constants, so changing one requires recompiling every class
 * using it.
 */
public final class Manifest {
    public static final class permission {
        /**
         * Permission to receive cloud-to-device push messages.
         */
        public static final String C2D_MESSAGE="com.appdupe.flamer.permission.C2D_MESSAGE";
        /**
         * Permission to receive Google Maps data.
         */
        public static final String MAPS_RECEIVE="in.wptrafficanalyzer.locationroutemylocationv2.permission.MAPS_RECEIVE";
    }
}
