/*
 * Describes a port-forwarding rule: a name, internal and external ports, and a protocol. It also
 * provides mappings between the protocol enum and integer codes and lowercase strings.
 */
package com.syrovik.samtools.Objects;

public class PortForwardingRule {
    public String name;
    public int internalPort;
    public int externalPort;
    public ProtocolType ruleProtocol;

    public PortForwardingRule(String name, int internalPort, int externalPort, ProtocolType ruleProtocol){
        this.name = name;
        this.internalPort = internalPort;
        this.externalPort = externalPort;
        this.ruleProtocol = ruleProtocol;
    }

    /**
     * Maps TCP, UDP and ICMP to 0, 1 and 2. The default -1 cannot be reached for any current
     * constant. A null argument throws, since the switch dereferences it.
     */
    public static int intFromType(ProtocolType ruleProtocol) {
        switch (ruleProtocol) {
            case TCP:
                return 0;
            case UDP:
                return 1;
            case ICMP:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Codes other than 0, 1 and 2 fall back to TCP. So typeFromInt(intFromType(x)) returns x, but
     * typeFromInt(7) also returns TCP.
     */
    public static ProtocolType typeFromInt(int ruleProtocol) {
        switch (ruleProtocol){
            case 0:
                return ProtocolType.TCP;
            case 1:
                return ProtocolType.UDP;
            case 2:
                return ProtocolType.ICMP;
            default:
                return ProtocolType.TCP;
        }
    }

    public enum ProtocolType {
        TCP, UDP, ICMP;

        /**
         * Returns the lowercase protocol name, for example UDP gives "udp".
         */
        public String asString() {
            switch (this) {
                case TCP:
                    return "tcp";
                case UDP:
                    return "udp";
                case ICMP:
                    return "icmp";
                default:
                    return "Unknown";
            }
        }

        /**
         * Uses the same code mapping as the outer class's static pair. The two must stay in step
         * if a protocol is added.
         */
        public static int intFromType(ProtocolType ruleProtocol) {
            switch (ruleProtocol) {
                case TCP:
                    return 0;
                case UDP:
                    return 1;
                case ICMP:
                    return 2;
                default:
                    return -1;
            }
        }

        public static ProtocolType typeFromInt(int ruleProtocol) {
            switch (ruleProtocol){
                case 0:
                    return ProtocolType.TCP;
                case 1:
                    return ProtocolType.UDP;
                case 2:
                    return ProtocolType.ICMP;
                default:
                    return ProtocolType.TCP;
            }
        }
    }
}
