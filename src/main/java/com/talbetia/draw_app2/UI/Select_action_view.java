/*
 * Looks up the selection tool's controls in an Activity and keeps them in public fields for other
 * code to wire up. It also shows or hides their container as one unit. load must run after the
 * Activity's layout is in place and before show, or the lookups and the container reference are
 * null.
 */
package com.talbetia.draw_app2.UI;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.talbetia.mydraw_app.R;

public class Select_action_view 
{
	private Color_border_list color_border_list;
	
	public CheckBox shape_select, min_bound_select;
	public Button   paste;
	public SeekBar  seekBar;
	public EditText angle_info;
	public Spinner  axis_spinner;
	public Button   action_btn;
	
	public void load(Activity context)
	{
		color_border_list = context.findViewById(R.id.select_aciton);
		shape_select      = context.findViewById(R.id.shape_select_type);
		min_bound_select  = context.findViewById(R.id.min_bound_select);
		paste             = context.findViewById(R.id.paste);
		seekBar           = context.findViewById(R.id.angle_bar);
		angle_info        = context.findViewById(R.id.number_input);
		axis_spinner      = context.findViewById(R.id.rotate_spinner);
		action_btn        = context.findViewById(R.id.select_action_btn);
		// The selection panel starts hidden until show(true) is called.
		show(false);
	}
	
	public void show(boolean flag)
	{
		if(flag == true)
			color_border_list.setVisibility(View.VISIBLE);
		else
			color_border_list.setVisibility(View.GONE);
	}
}
