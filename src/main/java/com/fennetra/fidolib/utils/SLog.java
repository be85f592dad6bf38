/*
 * Logging helper that prefixes each message with the caller's file, line and method, then writes
 * it to logcat, to a temporary file, or to both. The five level methods differ only in the Log
 * call they make. The public static flags debug and log_file_write_mode gate logcat output and
 * fileWrite respectively, and any code can switch them at run time.
 */
package com.fennetra.fidolib.utils;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SLog {

    public static final String tag = "SLog";

    // debug mode
    public static boolean debug = true;
    public static void setMode(boolean _debug){
        debug = _debug;
    }

    // log to file
    public static boolean log_file_write_mode = false;
    /**
     * Used only inside the synchronized fileWrite, so this shared SimpleDateFormat is never used
     * by two threads at once.
     */
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS") ;
    static File logFile;

    public static void LogD(String log) {
        String newLog = "";
        // Index 1 is the code that called this logger, since index 0 is this method, where the
        // Exception is created. Calling through another wrapper method would report the wrapper
        // instead.
        StackTraceElement[] stacks =  new Exception().getStackTrace() ;
        newLog = (stacks[1].getFileName()+"\t[Line:"+ stacks[1].getLineNumber() + "]\t"+ stacks[1].getMethodName() + " -> "+log);

        if( debug ) Log.d(tag, newLog);
        if(log_file_write_mode) fileWrite(newLog);
    }

    public static void LogE(String log) {
        String newLog = "";
        StackTraceElement[] stacks =  new Exception().getStackTrace() ;
        newLog = (stacks[1].getFileName()+"\t[Line:"+ stacks[1].getLineNumber() + "]\t"+ stacks[1].getMethodName() + " -> "+log);

        if( debug ) Log.e(tag, newLog);
        if(log_file_write_mode) fileWrite(newLog);
    }

    public static void LogW(String log) {
        String newLog = "";
        StackTraceElement[] stacks =  new Exception().getStackTrace() ;
        newLog = (stacks[1].getFileName()+"\t[Line:"+ stacks[1].getLineNumber() + "]\t"+ stacks[1].getMethodName() + " -> "+log);

        if( debug ) Log.w(tag, newLog);
        if(log_file_write_mode) fileWrite(newLog);
    }

    public static void LogI(String log) {
        String newLog = "";
        StackTraceElement[] stacks =  new Exception().getStackTrace() ;
        newLog = (stacks[1].getFileName()+"\t[Line:"+ stacks[1].getLineNumber() + "]\t"+ stacks[1].getMethodName() + " -> "+log);

        if( debug ) Log.i(tag, newLog);
        if(log_file_write_mode) fileWrite(newLog);
    }

    public static void LogV(String log) {
        String newLog = "";
        StackTraceElement[] stacks =  new Exception().getStackTrace() ;
        newLog = (stacks[1].getFileName()+"\t[Line:"+ stacks[1].getLineNumber() + "]\t"+ stacks[1].getMethodName() + " -> "+log);

        if( debug ) Log.v(tag, newLog);
        if(log_file_write_mode) fileWrite(newLog);
    }

    /**
     * Creates the log file once, on first use, in java.io.tmpdir, with a name stamped to the
     * millisecond. Each call then appends one entry: CRLF, timestamp, tab and message, in UTF-8.
     * Errors are only printed and the entry is lost. If createNewFile fails, opening in rw mode
     * tries to create the file again.
     */
    private static synchronized void fileWrite(String log){

        if(logFile == null){
            logFile = new File(System.getProperty("java.io.tmpdir") + "/f_log_" + fmt.format(new Date(System.currentTimeMillis())) +".log");
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try (RandomAccessFile f = new RandomAccessFile(logFile, "rw")) {
            // 파일 끝으로 이동 (append)
            long fileLength_before = f.length();
            f.seek(fileLength_before);
            // 파일쓰기
            f.write(("\r\n"+fmt.format(new Date(System.currentTimeMillis()))+"\t"+log).getBytes("UTF-8"));

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
