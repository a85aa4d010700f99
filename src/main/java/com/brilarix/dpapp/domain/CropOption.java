/*
 * Holds a title, an icon Drawable and an Intent together as one option.
 */
package com.brilarix.dpapp.domain;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropOption {
	public CharSequence title;
	public Drawable icon;
	public Intent appIntent;
}
