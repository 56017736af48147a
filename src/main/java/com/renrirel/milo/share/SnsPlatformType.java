package com.renrirel.milo.share;

/**
 * The share platforms; the priority is the order in which a share visits them.
 */
public enum SnsPlatformType {
    /**
     * Priorities run 0 to 8 in declaration order; they must stay unique, as getPlatformFromInt
     * returns the first match.
     */
    SNS_WEIBO(0),
    SNS_QQ(1),
    SNS_WECHAT(2),
    SNS_MOMENT(3),
    SNS_FACEBOOK(4),
    SNS_TWITTER(5),
    SNS_INSTAGRAM(6),
    SNS_KAKAO(7),
    SNS_MEIPAI(8);

    private final int priority;

    SnsPlatformType(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Returns null for a priority not listed, such as -1 or 9.
     */
    public static SnsPlatformType getPlatformFromInt(int priority) {
        for (SnsPlatformType type : values()) {
            if (type.priority == priority) {
                return type;
            }
        }
        return null;
    }
}
