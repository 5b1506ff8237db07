package ru.obvelin.sqldb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Opens a database that ships with the app. It is built from the SQL script of the same name in
 * the assets (qmdb.sqlite from qmdb.sql) on first use, and again when the version changes.
 */
public class ExternalDbOpenHelper extends SQLiteOpenHelper
{
	private Context	context;
	private String	script;
	
	public ExternalDbOpenHelper(Context context, String name, String version)
	{
		super(context, name, null, Integer.parseInt(version));
		this.context = context;
		script = name.substring(0, name.lastIndexOf('.')) + ".sql";
	}
	
	public SQLiteDatabase openDataBase()
	{
		return getReadableDatabase();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// One statement a line; the script drops its tables first, so it also serves an upgrade.
		try
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(script), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null)
				if (line.length() > 0 && !line.startsWith("--"))
					db.execSQL(line);
			reader.close();
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		onCreate(db);
	}
}
