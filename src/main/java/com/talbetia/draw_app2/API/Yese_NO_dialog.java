/*
 * Wraps an AlertDialog.Builder: callers set the message, title, buttons and cancelable, then call
 * create and then show. Button clicks and dismissal are forwarded to action_event. That field is
 * read only when each event fires, so it may be assigned before or after create.
 */
package com.talbetia.draw_app2.API;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Yese_NO_dialog {
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;
    /**
     * May stay null; each callback checks it and then does nothing.
     */
    public Action_event action_event=null;

    public Yese_NO_dialog(Context context){
        builder=new AlertDialog.Builder(context);
    }
    public void set_message(String msg){
        builder.setMessage(msg);
    }
    public void set_cancelable(boolean b){
        builder.setCancelable(b);
    }
    public void set_ok_btn(String btn_title){
        builder.setPositiveButton(btn_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(action_event!=null){
                    action_event.ok_event();
                }
            }
        });
    }
    public void set_cancel_btn(String btn_title){
        builder.setNegativeButton(btn_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(action_event!=null){
                    action_event.cancel_event();
                }
            }
        });
    }
    public void set_title(String title){
        builder.setTitle(title);
    }
    /**
     * Builds the dialog from the builder's current settings, so setter calls made afterwards do
     * not reach it. show needs create to have run first, because alertDialog is only assigned
     * here.
     */
    public void create(){
        alertDialog=builder.create();
        // Also fires after ok_event or cancel_event, since pressing either button closes the
        // dialog.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(action_event!=null){
                    action_event.dismiss_event();
                }
            }
        });
    }
    public void show(){
        alertDialog.show();
    }

    public interface Action_event{
        void ok_event();
        void cancel_event();
        void dismiss_event();
    }
}
