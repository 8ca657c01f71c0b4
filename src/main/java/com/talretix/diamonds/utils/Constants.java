/*
 * Gathers the names of shared preference files, the keys stored in them, and one in-memory flag.
 */
package com.talretix.diamonds.utils;

public class Constants {

    /**
     * These two are preference file names; the SHARED_ names below are key names within files.
     */
    public static String SHAREDPREFERENCE_LOGIN = "sharedPreference_Login";
    public static String SHAREDPREFERENCE_REFERCODE = "sharedPreference_ReferCode";

    /**
     * This and SHARED_ISREFFERED hold different strings, IsRefered and IsReferred, so a value
     * written under one key is not found under the other.
     */
    public static String SHARED_ISREFFRED_LOGIN = "IsRefered";
    public static String SHARED_UID = "UID";
    public static String SHARED_COUNTADS = "SharedAdsCount";
    public static String SHARED_EXTRABONUS = "ExtraBonus";
    public static String SHARED_INVITEFRIENDS = "InviteFriends";
    public static String SHARED_PERCENTAGE = "Percentage";
    public static String SHARED_TOTALRECEIVED = "TotalReceived";
    public static String SHARED_BALANCE = "Balance";
    public static String SHARED_MINLIMIT = "Minimum";
    public static String SHARED_MAXLIMIT = "Maximum";
    public static String SHARED_REFERCODE = "ReferCode";
    public static String SHARED_ISREFFERED = "IsReferred";
    public static String SHARED_ENCRYPTEDUSERID = "EncryptedUserID";

    public static String SHARED_REFERRALCODE = "RefferalCode";

    public static String SHARED_RANDOMKEY = "RandomKey";

    /**
     * A mutable static rather than a constant: any class can change it, and it returns to false
     * when the process restarts.
     */
    public static boolean ASKED_TO_REFFERED = false;

}
