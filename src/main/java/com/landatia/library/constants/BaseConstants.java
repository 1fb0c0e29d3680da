/*
 * Static build flags and broadcast keys. All three flags are set to true. The four int codes are
 * fixed values: 1 << 13 is 8192, and the three intent codes are 0x9000, 0x9001 and 0x9002.
 */
package com.landatia.library.constants;

public class BaseConstants {

    public static final Boolean PRODUCTION_MODEL = true;

    public static final Boolean DEBUG_MODEL = true;

    public static final Boolean DEBUG_TEST_DATA = true;

    /* ===广播参数表=== */
    public static final String BROADCASE_ADDRESS = ".broadcast";
    public static final String BROADCASE_TYPE_STATE = "state";
    public static final String BROADCASE_INTENT = "intent";

    public static final int BROADCAST_TAG = 1 << 13;
    public static final int BROADCASE_INTENT_HTTP = 0x9000;
    public static final int BROADCASE_INTENT_PUSH = 0x9000 | 1;
    public static final int BROADCASE_INTENT_EXIT = 0x9000 | 2;



}
