/*
 * Parameter map whose only addition is the key name used for address values.
 */
package com.ixladex.hellomobile.common;

import java.io.Serializable;

public class AddressParams extends ParameterMap implements Serializable {

    public static String addressKey = "ADDRESS";

    public AddressParams()
    {
        super();
    }
}
