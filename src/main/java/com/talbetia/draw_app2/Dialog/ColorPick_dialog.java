/*
 * A color-picker dialog keeps its color as an HSV float array plus a separate 0–255 alpha, and
 * getColor joins them into ARGB. There are three input paths: touches on the hue strip, the
 * saturation/value square and the alpha strip; the RGB and alpha text fields through update_color;
 * and the HSV fields through update_color_byhsv. Each path first changes that state, then moves
 * the cursors, and then rewrites the text fields with update_info. Cursor placement needs measured
 * view sizes, so the first placement waits for layout. A row of six swatches mirrors
 * New_Global.settings.colors slots 1 to 6.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbetia.draw_app2.API.Setting_help;
import com.talbetia.draw_app2.New_Global;
import com.talbetia.draw_app2.Object.Settings;
import com.talbetia.draw_app2.UI.Circle_Color_view;
import com.talbetia.draw_app2.UI.ColorPickview;
import com.talbetia.mydraw_app.R;

public class ColorPick_dialog {


  protected Dialog mDialog;
  private ColorPickview viewSatVal;
  private ImageView viewHue;
  private ImageView viewCursor;
  private ImageView viewTarget;
  private View viewAlphaOverlay;
  private ImageView viewAlphaCheckered;
  private ImageView viewAlphaCursor;
  private TextView alpha_text;
  /**
   * Hue is held in degrees from 0 to 360, and saturation and value as fractions from 0 to 1.
   */
  private float[] currentColorHsv = new float[3];
  private int alpha;

  private EditText r_edit,g_edit,b_edit,alpha_edit;
  private EditText h_info,s_info,v_info;

  public Button ok_btn;
  private boolean enable_alpha=true;

  private Context mContext;
  /**
   * Becomes true once the first layout pass has run and the views have real measured sizes; show
   * checks it before positioning cursors.
   */
  private boolean is_creating=false;
  protected LinearLayout color_list;

  public Color_Set color_set_action=null;
  protected ImageButton save_color_btn;
  public ColorPick_dialog(Context c){
    this.mContext=c;
    mDialog=new Dialog(mContext);
    mDialog.setContentView(R.layout.color_select);

    // Runs before the other views are looked up because it only needs the swatch row and the save
    // button.
    load_color_list();

    ok_btn=mDialog.findViewById(R.id.ok_button);
    viewSatVal=mDialog.findViewById(R.id.viewSatBri);
    // Measured sizes are zero until layout, so initial cursor placement waits for the first global
    // layout, and the listener then removes itself so it runs only once.
    viewSatVal.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        is_creating=true;
        moveCursor();
        moveTarget();
        update_info();
        if(enable_alpha){
          moveAlphaCursor();
          updateAlphaView();
        }
        // update_color reads back the fields update_info just filled, so the HSV state is
        // re-derived from the whole-number RGB values.
        update_color();


        viewSatVal.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });

    viewHue = mDialog.findViewById(R.id.viewhue);
    viewCursor = mDialog.findViewById(R.id.hue_cursor);
    viewTarget=mDialog.findViewById(R.id.sb_cursort);
    viewAlphaOverlay = mDialog.findViewById(R.id.overlay);
    viewAlphaCheckered = mDialog.findViewById(R.id.alpha_view);
    viewAlphaCursor=mDialog.findViewById(R.id.alpha_cursor);
    alpha_text=mDialog.findViewById(R.id.alpha_textview);

    // Before show is called the HSV array and alpha are both zero, so this sets hue 0 and alpha 0.
    int color=getColor();
    viewSatVal.setHue(getHue());
    alpha=Color.alpha(color);



    viewHue.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only down, move and up are handled; any other action, such as cancel, is not consumed.
        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
          float y = event.getY();
          if (y < 0.f) y = 0.f;

          if (y > viewHue.getMeasuredHeight()) {
            y = viewHue.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
          }
          // The top of the strip maps to 360 and the bottom to 0: with a height of 360 px, y = 90
          // gives 270.
          float hue = 360f - 360f / viewHue.getMeasuredHeight() * y;
          // A touch at y = 0 gives 360, which is stored as 0 because both values are the same
          // point on the hue circle.
          if (hue == 360) hue = 0;
          setHue(hue);
          // update view
          viewSatVal.setHue(getHue());
          moveCursor();
          if (enable_alpha) {

            updateAlphaView();

          }
          update_info();
          return true;
        }
        return false;
      }
    });
    viewSatVal.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
          float x = event.getX();
          float y = event.getY();
          if (x < 0.f) x = 0.f;
          if (x > viewSatVal.getMeasuredWidth()) x = viewSatVal.getMeasuredWidth();
          if (y < 0.f) y = 0.f;
          if (y > viewSatVal.getMeasuredHeight()) y = viewSatVal.getMeasuredHeight();
          // Saturation grows left to right and value falls top to bottom: with a 200 px square, x
          // = 50 gives 0.25 and y = 50 gives 0.75.
          setSat(1.f / viewSatVal.getMeasuredWidth() * x);
          setVal(1.f - (1.f / viewSatVal.getMeasuredHeight() * y));
          // update view
          if (enable_alpha) {

            updateAlphaView();

          }
          moveTarget();
          update_info();
          return true;
        }
        return false;
      }
    });

    if(enable_alpha) {
      // enable_alpha is still true here, so this listener is attached; enable_alpha_view(false) at
      // the end of the constructor removes it again.
      viewAlphaCheckered.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            float y = event.getY();
            if (y < 0.f) y = 0.f;

            if (y > viewAlphaCheckered.getMeasuredHeight()) {
              y = viewAlphaCheckered.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
            }

            // The top gives 255 and the bottom about 0: with a height of 255 px, y = 55 gives 200.
            int alpha = Math.round(255f - ((255f / viewAlphaCheckered.getMeasuredHeight()) * y));
            setAlpha(alpha);
            if (enable_alpha) {
              moveAlphaCursor();
              update_info();
            }
            return true;
          }
          return false;
        }
      });
    }

    r_edit=mDialog.findViewById(R.id.R_text_edit);
    r_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action is handled, and returning false leaves the event unconsumed.
        if(actionId== EditorInfo.IME_ACTION_DONE){
          //default empty input to 0 and clamp to 255
          String s=""+r_edit.getText();
          if(s.equals("")){
            r_edit.setText("0");
            s="0";
          }
          // Only the field is rewritten, but update_color re-reads the field, so typing 300 takes
          // effect as 255.
          if(Integer.parseInt(s)>255){
            r_edit.setText("255");
          }
          r_edit.clearFocus();
          // update_color parses all four fields and moves the cursors; update_info then rewrites
          // every field from the new color so that the RGB and HSV fields agree.
          update_color();
          //and update information
          update_info();
        }
        return false;
      }
    });
    g_edit=mDialog.findViewById(R.id.G_text_edit);
    g_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId== EditorInfo.IME_ACTION_DONE){
          //default empty input to 0 and clamp to 255
          String s=""+g_edit.getText();
          if(s.equals("")){
            g_edit.setText("0");
            s="0";
          }
          if(Integer.parseInt(s)>255){
            g_edit.setText("255");
          }
          g_edit.clearFocus();
          update_color();
          //and update information
          update_info();
        }
        return false;
      }
    });
    b_edit=mDialog.findViewById(R.id.B_text_edit);
    b_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId== EditorInfo.IME_ACTION_DONE){
          //default empty input to 0 and clamp to 255
          String s=""+b_edit.getText();
          if(s.equals("")){
            b_edit.setText("0");
            s="0";
          }
          if(Integer.parseInt(s)>255){
            b_edit.setText("255");
          }
          b_edit.clearFocus();
          update_color();
          //and update information
          update_info();
        }
        return false;
      }
    });
    alpha_edit=mDialog.findViewById(R.id.alpha_text_edit);
    alpha_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId== EditorInfo.IME_ACTION_DONE){
          //default empty input to 0 and clamp to 255
          String s=""+alpha_edit.getText();
          if(s.equals("")){
            alpha_edit.setText("0");
            s="0";
          }
          if(Integer.parseInt(s)>255){
            alpha_edit.setText("255");
          }
          alpha_edit.clearFocus();
          // While alpha is hidden, the typed value changes neither the color nor the other fields
          // here.
          if(enable_alpha) {
            update_color();
            //and update information
            update_info();
          }
        }
        return false;
      }
    });
    h_info=mDialog.findViewById(R.id.h_info);
    h_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId== EditorInfo.IME_ACTION_DONE){
          //default empty input to 0 and wrap 360 and above to 0
          String s=""+h_info.getText();
          if(s.equals("")){
            h_info.setText("0");
            s="0";
          }
          // update_color_byhsv reads this field back, so the reset value is the one that reaches
          // the HSV array.
          if(Integer.parseInt(s)>=360){
            h_info.setText("0");
          }
          h_info.clearFocus();
          update_color_byhsv();
          //and update information
          update_info();
        }
        return false;
      }
    });
    s_info=mDialog.findViewById(R.id.s_info);
    s_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId== EditorInfo.IME_ACTION_DONE){
          //default empty input to 0 and clamp to 100
          String s=""+s_info.getText();
          if(s.equals("")){
            s_info.setText("0");
            s="0";
          }
          if(Integer.parseInt(s)>=100){
            s_info.setText("100");
          }
          s_info.clearFocus();
          update_color_byhsv();
          //and update information
          update_info();
        }
        return false;
      }
    });
    v_info=mDialog.findViewById(R.id.v_info);
    v_info.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if(actionId== EditorInfo.IME_ACTION_DONE){
          //default empty input to 0 and clamp to 100
          String s=""+v_info.getText();
          if(s.equals("")){
            v_info.setText("0");
            s="0";
          }
          if(Integer.parseInt(s)>=100){
            v_info.setText("100");
          }
          v_info.clearFocus();
          update_color_byhsv();
          //and update information
          update_info();
        }
        return false;
      }
    });
    // Alpha controls start hidden, and a caller must call enable_alpha_view(true) to offer them.
    enable_alpha_view(false);
  }
  /**
   * Fills the six swatches from settings slots 1 to 6, creating default settings if none exist.
   * Tapping a swatch stores the current color in its slot and notifies color_set_action. The save
   * button persists the whole settings object.
   */
  public void load_color_list(){

    color_list=mDialog.findViewById(R.id.color_list);
    save_color_btn=mDialog.findViewById(R.id.save_setting_color);
    save_color_btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Swatch taps change the settings only in memory; this write is what persists them.
        Setting_help.write_setting(mContext, New_Global.settings);
      }
    });
    if(New_Global.settings==null){
      New_Global.settings=new Settings();
    }
    // The first six children of color_list must be Circle_Color_view, and child i shows slot i+1.
    for(int i=0;i<6;i++){
      final Circle_Color_view color_view=(Circle_Color_view)color_list.getChildAt(i);

      color_view.color= New_Global.settings.colors[i+1];
      color_view.invalidate();
      color_view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The slot comes from the child's position, so the first child maps to slot 1.
            int index=color_list.indexOfChild(v)+1;
            int color=getColor();
            color_view.color=color;
            color_view.invalidate();
            New_Global.settings.colors[index]=color;
            if(color_set_action!=null){
              color_set_action.color_setindex(index,color);
            }
        }
      });
    }
  }
  /**
   * Hides or shows every alpha control together. Disabling removes the strip's touch listener;
   * enabling attaches a new one, which moves the alpha cursor and updates the fields on every
   * handled touch.
   */
  public void enable_alpha_view(boolean enable){
    enable_alpha=enable;
    viewAlphaOverlay.setVisibility(enable?View.VISIBLE:View.GONE);
    viewAlphaCursor.setVisibility(enable?View.VISIBLE:View.GONE);
    viewAlphaCheckered.setVisibility(enable?View.VISIBLE:View.GONE);
    alpha_edit.setVisibility(enable?View.VISIBLE:View.GONE);
    alpha_text.setVisibility(enable?View.VISIBLE:View.GONE);
    if(!enable) {
      viewAlphaCheckered.setOnTouchListener(null);
    }else{
      viewAlphaCheckered.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
          if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
            float y = event.getY();
            if (y < 0.f) y = 0.f;

            if (y > viewAlphaCheckered.getMeasuredHeight()) {
              y = viewAlphaCheckered.getMeasuredHeight() - 0.001f; // to avoid looping from end to start.
            }

            int alpha = Math.round(255f - ((255f / viewAlphaCheckered.getMeasuredHeight()) * y));
            setAlpha(alpha);
            update_info();
            moveAlphaCursor();
            return true;
          }
          return false;
        }
      });
    }
  }
  /**
   * Centers the target on saturation times width and one minus value times height, using margins
   * offset from the square's own left and top edges. For example, with left 10, width 200,
   * saturation 0.5 and a 20 px target, leftMargin is 10 + 100 - 10 = 100.
   */
  protected void moveTarget() {
    //get sat
    float s=getSat()*viewSatVal.getMeasuredWidth();
    //and val
    float v =(1.0f-getVal())*viewSatVal.getMeasuredHeight();
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewTarget.getLayoutParams();
    layoutParams.leftMargin = (int) (viewSatVal.getLeft() + s
        - Math.floor(viewTarget.getMeasuredWidth()/2));
    layoutParams.topMargin = (int)(viewSatVal.getTop() + v
        - Math.floor(viewTarget.getMeasuredHeight()/2));

    viewTarget.setLayoutParams(layoutParams);
  }
  /**
   * Blank fields become 0, hue is read in degrees, and saturation and value are read as
   * percentages. Unlike update_color, alpha is taken straight from its field.
   */
  private void update_color_byhsv(){
    if(("" + h_info.getText()).equals("")){
      h_info.setText("0");
    }
    if(("" + s_info.getText()).equals("")){
      s_info.setText("0");
    }
    if(("" + v_info.getText()).equals("")){
      v_info.setText("0");
    }
    if(("" + alpha_edit.getText()).equals("")){
      alpha_edit.setText("0");
    }
    int h=Integer.parseInt(""+h_info.getText());
    int s=Integer.parseInt(""+s_info.getText());
    int v=Integer.parseInt(""+v_info.getText());
    int alpha=Integer.parseInt(""+alpha_edit.getText());
    currentColorHsv[0]=h;
    // A field value of 40 becomes 0.4.
    currentColorHsv[1]=(float)s/100f;
    currentColorHsv[2]=(float)v/100f;
    viewSatVal.setHue(getHue());
    this.alpha=alpha;
    moveCursor();
    moveTarget();
    if (enable_alpha) {
      moveAlphaCursor();
      updateAlphaView();
    }
  }

  /**
   * Builds an ARGB color from the four fields and converts it to HSV, then moves the cursors to
   * match.
   */
  private void update_color(){
    if(("" + r_edit.getText()).equals("")){
      r_edit.setText("0");
    }
    if(("" + g_edit.getText()).equals("")){
      g_edit.setText("0");
    }
    if(("" + b_edit.getText()).equals("")){
      b_edit.setText("0");
    }
    if(("" + alpha_edit.getText()).equals("")){
      alpha_edit.setText("0");
    }
      int r=Integer.parseInt(""+r_edit.getText());
      int g=Integer.parseInt(""+g_edit.getText());
      int b=Integer.parseInt(""+b_edit.getText());
      int new_alpha=Integer.parseInt(""+alpha_edit.getText());
      int color=Color.argb(new_alpha,r,g,b);
      // colorToHSV ignores alpha, which is why alpha is taken back from the built color just
      // below.
      Color.colorToHSV(color,currentColorHsv);
    viewSatVal.setHue(getHue());

    this.alpha=Color.alpha(color);
    moveCursor();
    moveTarget();
    if (enable_alpha) {
      moveAlphaCursor();
      updateAlphaView();
    }

  }
  /**
   * Writes all seven fields from the current state; hue, saturation and value are truncated, so a
   * saturation of 0.456 shows as 45.
   */
  private void update_info(){
    int color=getColor();
    int r,g,b,a;
    r=Color.red(color);
    g=Color.green(color);
    b=Color.blue(color);
    a=Color.alpha(color);
    r_edit.setText(""+r);
    g_edit.setText(""+g);
    b_edit.setText(""+b);
    alpha_edit.setText(""+a);
    float h=getHue();
    float s=getSat();
    float v=getVal();
    h_info.setText(""+(int)h);
    s_info.setText(""+(int)(s*100));
    v_info.setText(""+(int)(v*100));

  }
  /**
   * HSVToColor returns an opaque color, so only its low 24 bits are kept and alpha is put in the
   * top byte: alpha 128 with pure red gives 0x80FF0000.
   */
  public int getColor() {
    int argb= Color.HSVToColor(currentColorHsv);
    return (alpha << 24) | (argb & 0x00ffffff);
  }
  private float getAlpha() {
    return alpha;
  }
  private void setAlpha(int alpha) {
    this.alpha = alpha;
  }
  private void setVal(float f) {
    currentColorHsv[2]= f;
  }
  private float getVal(){
    return currentColorHsv[2];
  }
  private void setSat(float f) {
    currentColorHsv[1]=f;
  }
  private float getSat(){
    return currentColorHsv[1];
  }
  private void setHue(float f) {
    currentColorHsv[0]=f;
  }

  private float getHue() {
    return currentColorHsv[0];
  }
  /**
   * Places the hue cursor at height minus hue times height over 360, so hue 90 on a 360 px strip
   * sits at y = 270. Hue 0 would land at the bottom, so it is moved to the top, which matches the
   * touch mapping.
   */
  protected void moveCursor() {
    float y = viewHue.getMeasuredHeight() - (getHue() * viewHue.getMeasuredHeight() / 360.f);

    if (y == viewHue.getMeasuredHeight())    y = 0.f;
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewCursor.getLayoutParams();
    layoutParams.leftMargin = (int) (viewHue.getLeft() - Math.floor(viewCursor.getMeasuredWidth()/2) - 0);
    layoutParams.topMargin = (int)(viewHue.getTop() + y  - Math.floor(viewCursor.getMeasuredHeight()/2) - 0);

    viewCursor.setLayoutParams(layoutParams);
  }
  /**
   * Alpha 255 sits at the top and 0 at the bottom: on a 255 px strip, alpha 200 gives y = 55.
   */
  protected void moveAlphaCursor() {
    int measuredHeight = viewAlphaCheckered.getMeasuredHeight();
    float y = measuredHeight - (getAlpha() * measuredHeight / 255.f);

    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)viewAlphaCursor.getLayoutParams();
    layoutParams.leftMargin = (int) (viewAlphaCheckered.getLeft() - Math.floor(viewAlphaCursor.getMeasuredWidth()/2) - 0);
    layoutParams.topMargin = (int)(viewAlphaCheckered.getTop() + y  - Math.floor(viewAlphaCursor.getMeasuredHeight()/2) - 0);

    viewAlphaCursor.setLayoutParams(layoutParams);
  }
  private void updateAlphaView() {

      // The overlay fades from the current opaque color at the top to fully transparent at the
      // bottom, so the strip previews each alpha level over the checkered background.
      GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.HSVToColor(currentColorHsv), 0});
      viewAlphaOverlay.setBackgroundDrawable(gd);


  }
  /**
   * Loads the given color into the state. If the first layout has not run yet, its listener does
   * the positioning and field updates later with this color.
   */
  public void show(int color){
    Color.colorToHSV(color,currentColorHsv);
    alpha=Color.alpha(color);
    if(is_creating)
    {
      moveCursor();
      moveTarget();

      if (enable_alpha) {
        moveAlphaCursor();
        updateAlphaView();
      }

      update_info();
      // update_color after update_info passes the color through the whole-number RGB fields, as
      // the layout listener does.
      update_color();
      viewSatVal.setHue(getHue());
    }
    mDialog.show();
  }
  public void dismiss(){
    mDialog.dismiss();
  }
  /**
   * Called with a swatch slot from 1 to 6 and the ARGB color just stored in it.
   */
  public interface Color_Set{
    void color_setindex(int index,int color);
  }
}
