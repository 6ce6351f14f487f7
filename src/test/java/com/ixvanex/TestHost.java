package com.ixvanex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.ixvanex.net.NetCore;
import com.ixvanex.util.CpuTempConfig;
import com.ixvanex.util.CpuTempReaderFactory;
import com.ixvanex.util.CurrentReaderFactory;
import com.ixvanex.util.StaticValues;
import com.ixvanex.util.TaskReaderFactory;
import com.ixvanex.util.convert;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's side for the tests: the app's statics as at a cold start, the config server at a
 * closed loopback port, phone state granted, stand-in sensor files and the main looper.
 */
public class TestHost {

	public static void reset() {
		NetCore.ServerAddr = "http://127.0.0.1:1/";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ReflectionHelpers.setStaticField(CpuTempReaderFactory.class, "config", null);
		ReflectionHelpers.setStaticField(CpuTempReaderFactory.class, "cpuTempFile", null);
		ReflectionHelpers.setStaticField(CpuTempReaderFactory.class, "last", 40L);
		ReflectionHelpers.setStaticField(CpuTempConfig.class, "is_running", false);
		ReflectionHelpers.setStaticField(CurrentReaderFactory.class, "is_setted", false);
		ReflectionHelpers.setStaticField(CurrentReaderFactory.class, "f", null);
		TaskReaderFactory.setMethod(0);
		StaticValues.IS_CPUTEMP_SUPPORT = false;
		StaticValues.IS_BATTERYCURRENT_SUPPORT = false;
		StaticValues.CAN_ASK_MARK = true;
		convert.IsCel = true;
	}

	/** The phone's state as ActivityMain reads it: 3072 MB RAM with 1024 MB free, and a battery broadcast. */
	public static void phone(int level, int scale, int temperature) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 3072L << 20;
		memory.availMem = 1024L << 20;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level)
				.putExtra("scale", scale).putExtra("temperature", temperature));
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
	}

	/** A stand-in sensor file holding text. */
	public static File sensor(String text) throws IOException {
		File f = File.createTempFile("sensor", null);
		f.deleteOnExit();
		write(f, text);
		return f;
	}

	public static void write(File f, String text) throws IOException {
		Files.writeString(f.toPath(), text + "\n");
	}

	/** Lets the app's loops run for the given seconds. */
	public static void tick(int seconds) {
		for (int i = 0; i < seconds; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Runs the main looper until a worker thread's result has arrived. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			Thread.sleep(25);
		}
		fail("timed out");
	}
}
