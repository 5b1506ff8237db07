package ru.obvelin.pa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app's screens under Robolectric as the app starts them, and the gateway stand-in
 * (stubs/GatewayStandIn.java) once for the whole run.
 */
class App
{
	static final File	STAND_IN	= new File(System.getProperty("standin.dir", "target/stand-in"));
	
	static MainActivity StartMain(Intent intent) throws Exception
	{
		StartStandIn();
		// DATA lives as long as the process, as on a device; each test is a fresh start.
		DATA.listPeoples = null;
		DATA.listFavorites = null;
		DATA.Statistic = null;
		DATA.CurrentOperator = null;
		DATA.Current_op_id = -1;
		DATA.favChanged = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		Until(() -> DATA.listPeoples != null && DATA.listFavorites != null);
		return main;
	}
	
	static MainActivity StartMain() throws Exception
	{
		return StartMain(new Intent(Intent.ACTION_MAIN));
	}
	
	/**
	 * Runs the main looper until done holds, for up to 20 s of background work.
	 */
	static void Until(BooleanSupplier done) throws Exception
	{
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(done.getAsBoolean());
	}
	
	/**
	 * The activity that from started last, created and resumed.
	 */
	static <T extends Activity> T Next(Activity from, Class<T> type)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
	
	static AlertDialog Dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
	
	/**
	 * Picks the item that reads text in the latest dialog's list.
	 */
	static void Pick(String text)
	{
		ListView list = Dialog().getListView();
		for (int i = 0; i < list.getCount(); i++)
			if (list.getItemAtPosition(i).equals(text))
				shadowOf(Dialog()).clickOnItem(i);
	}
	
	/**
	 * Lines of the stand-in's log that start with kind: "CODE" (key code) or "SMS" (host number text).
	 */
	static List<String> Log(String kind)
	{
		try
		{
			return Files.readAllLines(new File(STAND_IN, "log").toPath()).stream().filter(l -> l.startsWith(kind + " ")).toList();
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}
	
	static String LastCode()
	{
		List<String> codes = Log("CODE");
		return codes.get(codes.size() - 1).replaceFirst(".* ", "");
	}
	
	static synchronized void StartStandIn() throws Exception
	{
		// One stand-in for the JVM, whichever sandbox asks first.
		if (System.getProperty("standin.started") != null)
			return;
		new File(STAND_IN, "log").delete();
		Process standIn = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/GatewayStandIn.java", STAND_IN.getPath()).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::destroy));
		// The log is opened once the certificate is made, right before the servers start.
		Until(() -> new File(STAND_IN, "log").exists() || !standIn.isAlive());
		assertTrue("stand-in did not start", standIn.isAlive());
		System.setProperty("standin.started", "true");
	}
}
