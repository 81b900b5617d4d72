/*
 * Shows a transparent, undimmed dialog and loops the frames of its SelectView on a background
 * thread. The thread reads imageview.frames and frame_index and waits each frame's play_ms. It
 * passes each frame switch to the UI thread through show_frame. Dismissing the dialog clears
 * is_playing, which ends the loop, so imageview must be set before show is called.
 */
package com.talbetia.draw_app2.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.talbetia.draw_app2.Object.Frame_info;
import com.talbetia.draw_app2.UI.SelectView;
import com.talbetia.mydraw_app.R;

public class Anmation_dialog {
  /**
   * Volatile so the loop on the playback thread sees the write that the dismiss listener makes on
   * the UI thread.
   */
  private volatile boolean is_playing=false;
  private Dialog mDialog;
  public SelectView imageview;
  private Thread play_thread;
  private Context mContext;

  public Anmation_dialog(Context context){
    mDialog=new Dialog(context);
    mDialog.setContentView(R.layout.anmation_layout);

    mDialog.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
    mDialog.getWindow().setDimAmount(0);


    mDialog.setOnDismissListener(new Dialog.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        is_playing=false;
      }
    });
  }
  public void play_action(){
    // A thread is started only while play_thread is null, and nothing in this class sets it back
    // to null.
    if(play_thread==null) {
      is_playing=true;
      play_thread = new Thread(new Runnable() {
        @Override
        public void run() {
          long t1, t2;
          t1 = System.currentTimeMillis();
          Frame_info f = null;
          // Playback begins at the view's current frame, so frames must hold that index or get
          // throws.
          int index= imageview.frame_index;
          f = imageview.frames.get(index);
          // advance to the next frame once the current one has been shown for its play time
          while (is_playing) {
            t2 = System.currentTimeMillis();
            if (t2 - t1 >= f.play_ms) {
              index++;
              if (index < imageview.frames.size()) {
                show_frame(index);
                f = imageview.frames.get(index);
              } else {
                // Past the last frame the index wraps to 0, so three frames play in the order 0,
                // 1, 2, 0, 1 and so on.
                index = 0;
                f = imageview.frames.get(index);
                show_frame(index);
              }
              // The next frame's play time is counted from the moment this switch was detected.
              t1 = t2;
            }
          }
        }
      });
      play_thread.start();
    }
  }
  /**
   * The view's frame is switched and redrawn on the UI thread, which owns the view's state.
   */
  private void show_frame(final int index){
    imageview.post(new Runnable() {
      @Override
      public void run() {
        imageview.set_frame(index);
        imageview.invalidate();
      }
    });
  }
  /**
   * Playback starts here, once the caller has set imageview.
   */
  public void show(){
    play_action();
    mDialog.show();
  }
}
