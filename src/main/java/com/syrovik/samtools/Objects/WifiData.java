package com.syrovik.samtools.Objects;

import com.syrovik.samtools.Objects.Enums.WifiChannelType_24_GHz;
import com.syrovik.samtools.Objects.Enums.WifiChannelType_5_GHz;
import com.syrovik.samtools.Objects.Enums.WifiEncryptionType;

/**
 * Namespace for the Wi-Fi settings read from and sent to the agent. A null field means the band's
 * value was not read, or is not to be changed.
 */
public class WifiData {

    public static class SSID {
        public String ssid_24g;
        public String ssid_5g;
    }

    public static class Channel {
        public WifiChannelType_24_GHz channel_24;
        public WifiChannelType_5_GHz channel_5;
    }

    public static class State {
        public boolean state24G;
        public boolean state5G;

        public State(boolean state24G, boolean state5G) {
            this.state24G = state24G;
            this.state5G = state5G;
        }
    }

    public static class Encryption {
        public String pwd24G;
        public String pwd5G;
        public WifiEncryptionType encryptionType24G;
        public WifiEncryptionType encryptionType5G;
    }
}
