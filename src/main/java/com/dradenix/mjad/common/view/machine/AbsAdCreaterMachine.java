/*
 * Supplies a stored Context and an x86 check to the ad style machines; the subclasses here call
 * isX86Cpu when choosing a creator for style 8.
 */
package com.dradenix.mjad.common.view.machine;

import android.content.Context;
import android.os.Build;

import com.dradenix.tool.log.MJLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

public abstract class AbsAdCreaterMachine {

    protected Context context;

    public AbsAdCreaterMachine(Context context) {
        this.context = context;
    }

    /**
     * Checks in order the Build.CPU_ABI prefix, the Build.CPU_ABI2 prefix, then each line of
     * /proc/cpuinfo for the substring. Both "x86" and "X86" are accepted at every step, and the
     * first match returns true.
     */
    protected boolean isX86Cpu() {
        final String CPU_ABI = android.os.Build.CPU_ABI;
        String CPU_ABI2 = "";
        try {
            // CPU_ABI2 is read through reflection with a null receiver because it is a static
            // field; any exception here makes the whole method return false.
            final Field field = Build.class.getDeclaredField("CPU_ABI2");
            CPU_ABI2 = (String) field.get(null);
        } catch (final Exception e) {
            return false;
        }
        if (CPU_ABI.startsWith("x86") || CPU_ABI.startsWith("X86")) {
            return true;
        }
        if (CPU_ABI2.startsWith("x86") || CPU_ABI2.startsWith("X86")) {
            return true;
        }

        FileReader fr = null;
        try {
            // Returning from inside the loop still runs the finally block, so the reader is closed
            // on every path once opened; an IOException is only printed and the method falls
            // through to false.
            fr = new FileReader("/proc/cpuinfo");
            final BufferedReader br = new BufferedReader(fr);
            String text = "";
            while ((text = br.readLine()) != null) {
                if (text.contains("x86")) {
                    return true;
                }
                if (text.contains("X86")) {
                    return true;
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (final IOException e) {
                    MJLogger.e("AbsAdCreaterMachine", e);
                }
            }
        }

        return false;
    }
}
