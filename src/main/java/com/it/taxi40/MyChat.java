/*
 * Activity type that adds no members to its base activity.
 */
package com.it.taxi40;

import android.annotation.SuppressLint;
import android.view.View;

@SuppressLint("DefaultLocale") 
public class MyChat extends BaseActivity implements View.OnClickListener
{
}
