/*
 * Saves and loads Settings in setting.txt inside the app's external files directory, creating that
 * directory when it is missing. The file holds one line: the keyword Colors followed by colors[1]
 * onward as space-separated integers. read_setting parses that line back into the same indexes.
 * Errors in either direction are printed and dropped rather than thrown.
 */
package com.talbetia.draw_app2.API;

import android.content.Context;

import com.talbetia.draw_app2.Object.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;

public class Setting_help {
    public static String setting_text="setting.txt";

    /**
     * Reports only whether setting.txt exists, so callers can tell whether read_setting has
     * anything to load.
     */
    public static boolean have_setting(Context context){
        File internal_path=context.getExternalFilesDir(null);
        if(!internal_path.exists()){
            internal_path.mkdir();
        }

        File file=new File(internal_path,setting_text);
        if(!file.exists()){
            return false;
        }else {
            return true;
        }
    }

    public static void write_setting(Context context, Settings settings){
        File internal_path=context.getExternalFilesDir(null);
        if(!internal_path.exists()){
            internal_path.mkdir();
        }

        File file=new File(internal_path,setting_text);

        // Deleting first means each write replaces the whole file.
        if(file.exists()){
            file.delete();
        }

        try {
            FileWriter filewriter=new FileWriter(file);
            BufferedWriter bufferedWriter=new BufferedWriter(filewriter);

            String setting_name_list[]={
                    "Colors"
            };

            // Writing starts at index 1, matching read_setting, which stores token i at colors[i],
            // so colors[0] is left out of the file. For colors {a, 5, 7} the line is "Colors 5 7
            // ".
            String head_text=setting_name_list[0]+" ";
            //colors write
            for (int i = 1; i < settings.colors.length; i++) {
                head_text = head_text + settings.colors[i] + " ";
            }
            bufferedWriter.write(head_text);
            bufferedWriter.newLine();

            bufferedWriter.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void read_setting(Context context, Settings settings){
        File internal_path=context.getExternalFilesDir(null);
        if(!internal_path.exists()){
            internal_path.mkdir();
        }

        File file=new File(internal_path,setting_text);
        if(!file.exists()){
            return;
        }

        String setting_name_list[]={
                "Colors"
        };

        try {
            FileInputStream inputStream=new FileInputStream(file);
            BufferedReader bufferedReader=new BufferedReader(new InputStreamReader(inputStream));
            String temp="";
            while((temp=bufferedReader.readLine())!=null){

                // Splitting on runs of whitespace drops the trailing space written by
                // write_setting, so item_list holds the keyword and then one token per colour.
                String item_list[]=temp.split("\\s+");
                //check spaces

                if(String_tool.stringCompare(item_list[0], setting_name_list[0])==0){
                    //settings colors
                    for(int i=1;i<item_list.length;i++) {
                        // A line with more numbers than colors has slots, or a token that is not
                        // an integer, throws and ends the read; values already parsed stay set.
                        settings.colors[i] = Integer.parseInt(item_list[i]);
                    }
                }


            }
            bufferedReader.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
