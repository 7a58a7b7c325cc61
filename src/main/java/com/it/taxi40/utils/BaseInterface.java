/*
 * A shared DecimalFormat constant; "0.00" formats 3.456 as "3.46".
 */
package com.it.taxi40.utils;

import java.text.DecimalFormat;

public interface BaseInterface
{
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
}
