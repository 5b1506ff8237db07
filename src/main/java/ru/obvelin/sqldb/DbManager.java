/*
 * Resolves a phone number to its operator and country through the qmdb database, and keeps a
 * separate favs database that stores one chosen gate id per operator. The constructor opens the
 * main database, caches every country code from it, then opens favs and creates its table if
 * needed, so SearchOpByNum, GetFavGate and UpdateFavGate all depend on the constructor having
 * finished. Lookups that find nothing report -1.
 */
package ru.obvelin.sqldb;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.obvelin.struct.FoundedOperator;

public class DbManager {

	private SQLiteDatabase database;
	private SQLiteDatabase favs;
	
	private final String DB_NAME = "qmdb.sqlite";
	private final String DB_FAVS_NAME = "favs.sqlite";
	private final String DB_VERSION = "10";
	
	public DbManager (Context context){
		
		ExternalDbOpenHelper dbOpenHelper =  new ExternalDbOpenHelper(context, DB_NAME, DB_VERSION);
		database = dbOpenHelper.openDataBase();
		
		GetAviableCountries();
		
		favs = context.openOrCreateDatabase(DB_FAVS_NAME, Context.MODE_PRIVATE, null);
		
		CheckFavs();
	}
	
	/**
	 * Country codes in the order the countries query returned them; SearchOpByNum takes the first
	 * one the number starts with.
	 */
	private String [] countriesCodes;
	
	private void GetAviableCountries(){
		String [] codes;
		Cursor c = database.rawQuery("SELECT code FROM countries", null);
		if (c != null) {
			codes = new String [c.getCount()];
			if (c.moveToFirst()) {
				int lineNum = 0; 
			      do {
			    	  codes [lineNum] = c.getString(c.getColumnIndex("code"));
			    	  lineNum++;
			         }
			      while (c.moveToNext());
			}
			c.close();
		}else codes = null;
		countriesCodes = codes;
	}
	
	private void CheckFavs(){
				
		String sql = "CREATE TABLE IF NOT EXISTS fav_gates (" +
					  "op_id INTEGER  NOT NULL PRIMARY KEY," +
					  "gate_id INTEGER  NOT NULL)";
		
		favs.execSQL(sql);
	}
	
	/**
	 * REPLACE on the op_id primary key keeps a single gate per operator: saving gate 5 and then
	 * gate 8 for operator 3 leaves only 8.
	 */
	public void UpdateFavGate(int op_id, int gate_id){
		
		String sql ="REPLACE INTO fav_gates VALUES(" + op_id + ","+ gate_id + ")";
		
		favs.execSQL(sql);
		
	}
	
	/**
	 * Returns the stored gate id for the operator, or -1 when none has been saved.
	 */
	public int GetFavGate(int op_id){
		int result = -1;
		String sql ="SELECT gate_id FROM fav_gates WHERE op_id=" + op_id;
		Cursor c = favs.rawQuery(sql, null);
		if (c != null) {
		  if (c.getCount()!=0) {
			  c.moveToFirst();
			  result = c.getInt(0);
			  c.close();
		  }else {
			  c.close();
			  result =-1;
		  }
		}else result =-1; 
		return result;
	}
	
	public FoundedOperator SearchOpByNum(String phone){
		FoundedOperator result;
		
		String code = "";
		// The first matching code in table order wins, so a shorter code listed before a longer
		// one that shares its start takes precedence.
		for (String cc: countriesCodes){
			if (phone.startsWith(cc)){
				code = cc;
				break;
			}
		}
		
		// A number too short for the code and 7 subscriber digits is not found either.
		if (code.length()==0 || phone.length() < code.length() + 7){
			result = new FoundedOperator(-1, null, null);
		}
		else {
			// The last 7 digits are the subscriber number, the digits between the country code and them are the operator prefix
			String num = phone.substring(phone.length()-7, phone.length());
			// For 79123456789 with code 7, num is 3456789 and pref is 912.
			String pref = phone.substring(code.length(), phone.length()-7);
			
			String sql = "SELECT  c.country, t.name, n.op_id " + 
						" FROM countries as c, op_codes as op, num as n, tm as t " + 
						"WHERE c.code=? AND op.pref=? AND "+
						"n.country_id = c.id AND n.opcode_id = op.id AND " + 
						" n.num1<=? AND n.num2>=? AND t.id=n.op_id";
			
			Cursor c = database.rawQuery(sql, new String[] { code, pref, num, num });
			if (c != null) {
				// Exactly one matching range is required; zero rows or several rows both give the
				// -1 result.
				if (c.getCount() == 1){
					c.moveToFirst();
					int	op_id = c.getInt(c.getColumnIndex("op_id"));
					String name = c.getString(c.getColumnIndex("name"));
					String country = c.getString(c.getColumnIndex("country"));
					c.close();
					result = new FoundedOperator(op_id, name, country);
				}else {
					c.close();
					result = new FoundedOperator(-1, null, null);
				}
			}else {
				result = new FoundedOperator(-1, null, null);
			}
		}
		
		return result;
	}
}
