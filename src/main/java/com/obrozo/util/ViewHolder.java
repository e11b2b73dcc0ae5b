/*
 * Plain holder of two ImageView references and one TextView, public for direct assignment.
 */
package com.obrozo.util;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	
	public ImageView img1;
	public TextView deviceName;
	public ImageView img2;
	
	
}
