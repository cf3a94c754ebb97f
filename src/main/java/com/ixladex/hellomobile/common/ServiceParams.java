/*
 * Gives typed read access to service fields gathered from XML callbacks: onElement stores each
 * element under its name, and each getter looks up one fixed key, returning null when that element
 * never arrived.
 */
package com.ixladex.hellomobile.common;

import java.io.Serializable;

public class ServiceParams extends ParameterMap implements Serializable {

    public static String msgCodeKey = "msgcode";
    public static String cpNoKey = "CP_NO";
    public static String userIdKey = "USER_ID";
    public static String mnoBizCdKey = "MNO_BIZ_CD";
    public static String svAcntNumKey = "SV_ACNT_NUM";

    public ServiceParams()
    {
        super();
    }

    public String getMsgCode()
    {
        return params.get(msgCodeKey);
    }
    public String getCpNo()
    {
        return params.get(cpNoKey);
    }
    public String getSvAcntNum()
    {
        return params.get(svAcntNumKey);
    }
    public String getMnoBizCd()
    {
        return params.get(mnoBizCdKey);
    }
    public String getUserId()
    {
        return params.get(userIdKey);
    }

    /**
     * Same behaviour as ParameterMap.onElement, so element names must match the key constants
     * exactly, case included, for the getters to find them.
     */
    @Override
    public void onElement(String tag, String elementName, String value) {
        this.params.put(elementName, value);
    }

}
