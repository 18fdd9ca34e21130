// Stand-in for the camera module SDK (com.fh.lib): which module and link the app talks to.
package com.fh.lib;

public class PlayInfo {

    public static int playType = 0;
    public static int deviceType = DeviceType.UDP_720;

    public static class DeviceType {
        public static final int UDP_720 = 0;
        public static final int UDP_1080 = 1;
        public static final int HZ_5G_1080_1 = 2;
        public static final int HZ_5G_1080_2 = 3;
        public static final int UDP_2K = 4;
        public static final int UDP_2K_30 = 5;
        public static final int UDP_2_7K = 6;
        public static final int UDP_4K = 7;
    }

    public static boolean is5G() {
        return deviceType == DeviceType.HZ_5G_1080_1 || deviceType == DeviceType.HZ_5G_1080_2;
    }
}
