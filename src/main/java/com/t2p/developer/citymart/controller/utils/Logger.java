/*
 * Appends timestamped lines to ActivityLog.txt in a folder on external storage and keeps the file
 * near 100 lines. write sets the shared file field, then calls IsMaxLine, which reads the file and
 * fills the shared stringBuilder with the lines to keep. When the limit is reached, write rewrites
 * the file as a header with device and app version, the kept lines and the new entry; otherwise it
 * appends. IsMaxLine depends on file having been set by write or getLogFile first.
 */
package com.t2p.developer.citymart.controller.utils;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.t2p.developer.citymart.controller.AppInstance;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Logger {

    int MaxLine = 100;
    StringBuilder stringBuilder;
    File file;

    public void write(String log)
    {
        // mkdir creates only the last folder level, unlike mkdirs in getLogFile.
        File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CityRewards Activity Log");
        fileFolder.mkdir();
        file = new File(fileFolder, "ActivityLog.txt");

        try {

            if(!file.exists()) {
                file.createNewFile();
            }

            if(!file.exists()) {
                file.createNewFile();
            }

            Calendar cal = Calendar.getInstance();
            // Timestamps use English month names and millisecond precision, for example
            // "05-Mar-2020 14:03:09.120 : message".
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss.SSS", Locale.ENGLISH);
            String formattedDate = sdf.format(cal.getTime());

            if (IsMaxLine()) {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                // getPackageInfo can throw NameNotFoundException, caught below;
                // AppInstance.getActivity() must return a live activity here.
                outputStreamWriter.append(Build.BRAND + " " + Build.MODEL + " App version = A" + (AppInstance.getActivity()).getPackageManager().getPackageInfo(AppInstance.getActivity().getPackageName(), 0).versionName + " " + Util.getServerCode());
                outputStreamWriter.append("\n");
                outputStreamWriter.append(stringBuilder);
                outputStreamWriter.append(formattedDate + " : ");
                outputStreamWriter.append(log);
                outputStreamWriter.append("\n");
                outputStreamWriter.flush();
                outputStreamWriter.close();

            } else {
                FileOutputStream fileOutputStream = new FileOutputStream(file, true);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.append(formattedDate + " : ");
                outputStreamWriter.append(log);
                outputStreamWriter.append("\n");
                outputStreamWriter.flush();
                outputStreamWriter.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


    }

    public File getLogFile()
    {
        File logDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/CityRewards Activity Log");

        logDirectory.mkdirs();
        // create log file
        file = new File(logDirectory, "ActivityLog.txt");

        return file;
    }

    /**
     * Counts and copies lines after the header. The first readLine takes the header; if the file
     * is empty, a brand and model header is written instead. The loop skips the oldest entry and
     * copies the rest. With a header plus 99 entries, Line reaches 99, so the method returns true;
     * write then keeps 98 entries and adds one, leaving the file at 100 lines. An IOException,
     * such as a missing file, returns false so write appends.
     */
    public boolean IsMaxLine()
    {
        stringBuilder = new StringBuilder();
        int Line = 0;

        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String TextLine;

            if ((TextLine = br.readLine()) == null)
            {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
                outputStreamWriter.append(Build.BRAND + " " + Build.MODEL);
                outputStreamWriter.append("\n");
                outputStreamWriter.flush();
                outputStreamWriter.close();
            }

            while ((TextLine = br.readLine()) != null) {
                if(Line!=0) {
                    stringBuilder.append(TextLine);
                    stringBuilder.append('\n');
                }
                Line ++;
            }

            // MaxLine - 1 counts lines after the header, so the full file holds MaxLine lines.
            if(Line >= MaxLine-1)
            {
                return true;
            }
            else
            {
                return false;
            }

        } catch(IOException ex)
        {
            return false;
        }

    }

}
