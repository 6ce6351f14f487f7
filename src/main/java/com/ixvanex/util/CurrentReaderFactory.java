/*
 * Reads battery current from a sysfs file and can probe candidate files on a worker thread to find
 * one that gives a changing numeric reading. getValue takes its path and unit flag once from
 * StaticValues, unless set_current_url already set them, and caches the File on its first call.
 * start_test runs test on a workingThread, which posts the boolean result to a Handler;
 * handleMessage then passes it to the listener with the current static path and flag. All fields
 * except the listener and handler are static, so a probe rewrites the same path and flag that
 * getValue reads.
 */
package com.ixvanex.util;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public class CurrentReaderFactory {
    /**
     * Lowercased with a fixed English locale so the contains() checks against lowercase model
     * strings do not depend on the device's default locale.
     */
    static final String BUILD_MODEL = Build.MODEL.toLowerCase(Locale.ENGLISH);
    static boolean _convertToMillis = false;
    /**
     * Tried in array order by the fallback loop in test; the first path whose probe passes is
     * chosen.
     */
    static String current_urls[] = new String[] {
            "/sys/class/power_supply/battery/current_now",
            "/sys/class/power_supply/da9052-bat/current_avg",
            "/sys/devices/platform/mt6329-battery/FG_Battery_CurrentConsumption",
            "/sys/class/power_supply/battery/BatteryAverageCurrent",
            "/sys/class/power_supply/battery/current_avg",
            "/sys/class/power_supply/battery/batt_current",
            "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/ds2746-battery/current_now",
            "/sys/devices/platform/i2c-adapter/i2c-0/0-0036/power_supply/battery/current_now",
            "/sys/class/power_supply/battery/batt_chg_current",
            "/sys/class/power_supply/battery/charger_current",
            "/sys/class/power_supply/max17042-0/current_now",
            "/sys/devices/platform/cpcap_battery/power_supply/usb/current_now",
            "/sys/EcControl/BatCurrent",
            "/sys/class/power_supply/battery/batt_current_now",
            "/sys/class/power_supply/battery/batt_current_adc",
            "/sys/class/power_supply/android-battery/current_now",
            "/sys/devices/platform/ds2784-battery/getcurrent",
            "/sys/class/power_supply/bq27520/current_now",
            "/sys/class/power_supply/max170xx_battery/current_now",
            "/sys/class/power_supply/ab8500_fg/current_now",
            "/sys/class/power_supply/ds2784-fuelgauge/current_now",
    };
    static String current_url = "";
    static boolean is_setted = false;
    static File f = null;

    /**
     * Returns null whenever OneLineReader cannot read or parse the file.
     */
    public static Long getValue() {
        if (!is_setted) {
            current_url = StaticValues.current_url;
            _convertToMillis = StaticValues._convertToMillis;
            is_setted = true;
        }
        // Built only once, so a path set after the first getValue call is never read by this
        // method.
        if (f == null) {
            f = new File(current_url);
        }
        return OneLineReader.getValue(f, _convertToMillis);
    }

    /**
     * Marking is_setted keeps getValue from overwriting these values with the StaticValues ones,
     * but it only affects reading if called before the first getValue.
     */
    public static void set_current_url(String url, boolean convertToMillis) {
        current_url = url;
        _convertToMillis = convertToMillis;
        is_setted = true;
    }

    /**
     * Each branch needs both a model substring match and a passing probe; if the model matches but
     * the probe fails, evaluation moves to the next else-if and can still reach the generic loop.
     */
    private boolean test(workingThread thread) {
        if (BUILD_MODEL.contains("nexus 7") && test_a_url("/sys/class/power_supply/battery/current_now", thread)) {
            current_url = "/sys/class/power_supply/battery/current_now";
            // Forces the flag off after a passing probe, discarding whatever test_a_url decided
            // about units for this path.
            _convertToMillis = false;
        } else if (BUILD_MODEL.contains("sl930") && test_a_url("/sys/class/power_supply/da9052-bat/current_avg", thread)) {
            current_url = "/sys/class/power_supply/da9052-bat/current_avg";
            _convertToMillis = false;
        } else if ((BUILD_MODEL.contains("sgh-i337") || BUILD_MODEL.contains("gt-i9505")
                || BUILD_MODEL.contains("gt-i9500") || BUILD_MODEL.contains("sch-i545")
                || BUILD_MODEL.contains("find 5") || BUILD_MODEL.contains("sgh-m919")
                || BUILD_MODEL.contains("sgh-i537"))
                && test_a_url("/sys/class/power_supply/battery/current_now", thread)) {
            current_url = "/sys/class/power_supply/battery/current_now";
            _convertToMillis = false;
        } else if (BUILD_MODEL.contains("cynus") && test_a_url("/sys/devices/platform/mt6329-battery/FG_Battery_CurrentConsumption", thread)) {
            current_url = "/sys/devices/platform/mt6329-battery/FG_Battery_CurrentConsumption";
            _convertToMillis = false;
        } else if ((BUILD_MODEL.contains("zp900") || BUILD_MODEL.contains("jy-g3") || BUILD_MODEL.contains("zp800")
                || BUILD_MODEL.contains("zp800h") || BUILD_MODEL.contains("zp810") || BUILD_MODEL.contains("w100")
                || BUILD_MODEL.contains("zte v987")) && test_a_url("/sys/class/power_supply/battery/BatteryAverageCurrent", thread)) {
            current_url = "/sys/class/power_supply/battery/BatteryAverageCurrent";
            _convertToMillis = false;
        } else if ((BUILD_MODEL.contains("gt-p31") || BUILD_MODEL.contains("gt-p51")) && test_a_url("/sys/class/power_supply/battery/current_avg", thread)) {
            current_url = "/sys/class/power_supply/battery/current_avg";
            _convertToMillis = false;
        } else if ((BUILD_MODEL.contains("triumph") || BUILD_MODEL.contains("ls670") || BUILD_MODEL.contains("gt-i9300") || BUILD_MODEL.contains("gt-n7100") || BUILD_MODEL.contains("sgh-i317"))
                && test_a_url("/sys/class/power_supply/battery/current_now", thread)) {
            current_url = "/sys/class/power_supply/battery/current_now";
            _convertToMillis = false;
        } else if ((BUILD_MODEL.contains("desire hd") || BUILD_MODEL.contains("desire z") || BUILD_MODEL.contains("inspire") || BUILD_MODEL.contains("pg41200"))
                && test_a_url("/sys/class/power_supply/battery/batt_current", thread)) {
            current_url = "/sys/class/power_supply/battery/batt_current";
            _convertToMillis = false;
        } else {
            // Unlike the model branches, this loop keeps the unit flag exactly as the passing
            // probe left it.
            for (int i = 0; i < current_urls.length; i++) {
                if (test_a_url(current_urls[i], thread)) {
                    current_url = current_urls[i];
                    return true;
                }
            }
            // current_url keeps its previous value here, and the flag holds whatever the last
            // failed probe left.
            return false;
        }
        return true;
    }

    /**
     * Reads up to 20 times with 250 ms sleeps, so a probe lasts at most about five seconds. It
     * fails at once on any unreadable value. For readings 150000 then 152000, the second read
     * differs from the first and exceeds 2000, so it returns true with the flag set after a single
     * sleep. For 300 repeated twenty times there is no change, so it returns false.
     */
    private boolean test_a_url(String url, workingThread thread) {
        File temp = new File(url);
        boolean result = true;
        boolean startChange = false;
        Long lastValue = null;
        // Resets the shared static flag, so each probe decides units from its own readings only.
        _convertToMillis = false;

        for (int i = 0; i < 20; i++) {
            Long value = OneLineReader.getValue(temp, false);
            if (value == null) {
                Log.d("current_reader_test", url + "   false");
                return false;
            }
            // The first reading has nothing to compare against, and its magnitude alone never sets
            // the flag.
            if (i != 0) {
                if (!startChange && !value.equals(lastValue)) {
                    startChange = true;
                }
                if (value > 2000 || value < -2000) {
                    _convertToMillis = true;
                }
            }
            lastValue = value;
            if (startChange && _convertToMillis) {
                result = true;
                Log.d("current_reader_test", url + "   true  is_convert   true");
                return result;
            }
            try {
                // sleep is static on Thread, so this pauses the worker thread that runs the probe.
                thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (startChange) {
            result = true;
            Log.d("current_reader_test", url + "   true  is_convert   false");
        } else {
            result = false;
            Log.d("current_reader_test", url + "   false");

        }
        return result;
    }

    public void setCurrentTestListener(battery_current_test_listener l) {
        inter_battery_test = l;
    }

    /**
     * Each call starts a separate thread, and any threads running at once share the static path
     * and flag.
     */
    public void start_test() {
        workingThread thread = new workingThread();
        thread.start();
    }

    battery_current_test_listener inter_battery_test;
    public interface battery_current_test_listener {
        public void on_test_finish(boolean success, String url, boolean _convertToMillis);
    }

    class workingThread extends Thread {
        @Override
        public void run() {
            super.run();
            Message m = new Message();
            // The boolean result is autoboxed into the message object and unboxed again in
            // handleMessage.
            m.obj = test(this);
            handler.sendMessage(m);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this factory, so
     * that thread must have one, and the listener runs on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The listener must already be set by the time this runs, because it is called without
            // a null check.
            if ((boolean) msg.obj)
                inter_battery_test.on_test_finish(true, current_url, _convertToMillis);
            else
                inter_battery_test.on_test_finish(false, current_url, _convertToMillis);
        }
    };
}
