/*
 * Stores transaction records and one terminal configuration row in the SQLite file D10.sqlite, in
 * the working directory. It uses SQLJet for most work and a JDBC statement for pruning. Each
 * SQLJet method first calls createDbIfNotExist, then opens the file, works in one transaction and
 * closes it, so no connection is shared. Lookups use SQLite's automatic primary-key index on each
 * table, and most errors inside a transaction are logged and swallowed, so callers see false, null
 * or an empty config instead.
 */
package db;

import d10.D10Exception;
import d10.D10LogUtil;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.tmatesoft.sqljet.core.SqlJetException;
import org.tmatesoft.sqljet.core.SqlJetTransactionMode;
import org.tmatesoft.sqljet.core.table.ISqlJetCursor;
import org.tmatesoft.sqljet.core.table.ISqlJetTable;
import org.tmatesoft.sqljet.core.table.SqlJetDb;

public class D10DbOperations {

	public static final String DB_NAME = "D10.sqlite";
	/**
	 * The primary keys create the indexes sqlite_autoindex_D10_1 and sqlite_autoindex_D10Config_1
	 * used by the lookups. Inserts pass values by position, so the column order here must match
	 * them.
	 */
	private static final String D10TableDdl = "CREATE TABLE D10 ( Tarih DATETIME, BATCH_NO VARCHAR, STAN_NO  VARCHAR, ACQUIRER_ID VARCHAR, RequestReferenceNumber VARCHAR  PRIMARY KEY   NOT NULL, PaymentDataList  VARCHAR)";
	private static final String D10ConfigDdl = "CREATE TABLE D10Config ( [Key]  VARCHAR  PRIMARY KEY     NOT NULL, UpdateDate DATETIME, EcrOptions VARCHAR, AcquirerId VARCHAR, HariciCihazUreticiMarkasi VARCHAR, HariciCihazModeli VARCHAR, HariciCihazSeriNumarasi VARCHAR, HariciCihazUygulamaVersiyonu VARCHAR)";
	static final String EcrCfgKey = "EcrCfgKey";
	/**
	 * This layout matches the text that SQLite's datetime() returns, so the text comparison in
	 * DeleteOldRecords orders rows correctly.
	 */
	static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Only the file's existence is checked, so an existing file is taken to already hold both
	 * tables. The tables, user version 1 and autovacuum are set up only when the file is absent.
	 */
	private static void createDbIfNotExist() throws SqlJetException {
		File dbFile = new File(DB_NAME);

		if (dbFile.exists() && dbFile.isFile())
			return;

		SqlJetDb db = SqlJetDb.open(dbFile, true);
		db.getOptions().setAutovacuum(true);
		db.beginTransaction(SqlJetTransactionMode.WRITE);
		try {
			db.getOptions().setUserVersion(1);
			db.createTable(D10TableDdl);
			db.createTable(D10ConfigDdl);
		} catch (Exception ex) {
			db.rollback();
			D10LogUtil.log.error("DB error" + ex.getMessage(), ex);
			return;
		} finally {
			try {
				db.commit();
			} finally {
				db.close();
			}
		}
	}
	
	/**
	 * First a duplicate reference is rejected with D10Exception code 96. Then the database is
	 * created if needed, old rows are pruned, and the insert follows; an insert failure is only
	 * logged.
	 */
	public static void AddD10Operation(D10 d10Record) throws Exception
	{
		if (IsRequestReferenceNumberExist(d10Record.RequestReferenceNumber))
		{
			throw new D10Exception(96,"can not add record with existing rrn"+ d10Record.RequestReferenceNumber);
		}

		createDbIfNotExist();
		// Rows whose Tarih is at least a month old are removed on every insert, and only then.
		DeleteOldRecords();
		File dbFile = new File(DB_NAME);
		SqlJetDb db = SqlJetDb.open(dbFile, true);
		try {
			db.beginTransaction(SqlJetTransactionMode.WRITE);
			ISqlJetTable table = db.getTable("D10");
			// Tarih is stored as text in the dateFormat layout.
			table.insert(dateFormat.format(d10Record.Tarih),d10Record.BATCH_NO,d10Record.STAN_NO,d10Record.ACQUIRER_ID,d10Record.RequestReferenceNumber,d10Record.PaymentDataList);			 
			db.commit();
		} catch (Exception ex) {
			db.rollback();
			D10LogUtil.log.error("DB error" + ex.getMessage(), ex);
			return;
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns true only when the lookup finds a row; a lookup error is logged and returns false.
	 */
	public static boolean IsRequestReferenceNumberExist(String rrn) throws SqlJetException
	{
		createDbIfNotExist();
		File dbFile = new File(DB_NAME);
		SqlJetDb db = SqlJetDb.open(dbFile, true);
		try {
			db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
			ISqlJetTable table = db.getTable("D10");
			ISqlJetCursor cursor = table.lookup("sqlite_autoindex_D10_1",rrn );
			if (cursor == null || cursor.eof()) return false;
			cursor.close();
		} catch (Exception ex) {
			db.rollback();
			D10LogUtil.log.error("DB error" + ex.getMessage(), ex);
			return false;
		} finally {
			db.close();
		}
	
		return true;
	}
	
	/**
	 * Returns null when no row matches or when an error comes before the record is created. The
	 * loop keeps the last row, but the primary key allows at most one.
	 */
	public static D10 GetD10Record(String rrn) throws SqlJetException
	{
		createDbIfNotExist();
		File dbFile = new File(DB_NAME);
		SqlJetDb db = SqlJetDb.open(dbFile, true);
		ISqlJetCursor cursor = null;
		D10 d10Record = null;
		try {
			db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
			ISqlJetTable table = db.getTable("D10");
			cursor = table.lookup("sqlite_autoindex_D10_1",rrn );
			if (cursor == null || cursor.eof()) return d10Record;
			d10Record = new D10();
			do
			{
				d10Record.ACQUIRER_ID = cursor.getString("ACQUIRER_ID");
				d10Record.BATCH_NO = cursor.getString("BATCH_NO");
				d10Record.PaymentDataList= cursor.getString("PaymentDataList");
				d10Record.RequestReferenceNumber = cursor.getString("RequestReferenceNumber");
				d10Record.STAN_NO = cursor.getString("STAN_NO");
				// Tarih is parsed back from its stored text. A parse failure is caught, and the
				// record comes back with the fields read so far.
				d10Record.Tarih = dateFormat.parse(cursor.getValue("Tarih").toString());
			}
			while (cursor.next());
		} catch (Exception ex) {
			db.rollback();
			D10LogUtil.log.error("DB error" + ex.getMessage(), ex);
			return d10Record;
		} finally {
			if (cursor!=null) cursor.close();
			db.close();
		}
	
		return d10Record;
	}
	
	/**
	 * Upserts the single row keyed by EcrCfgKey and stamps UpdateDate with the current time.
	 */
	public static void SaveEcrOptions(D10Config d10Config) throws Exception
	{
		D10LogUtil.StepLog("SaveEcrOptions");
		
		createDbIfNotExist();
		File dbFile = new File(DB_NAME);
		SqlJetDb db = SqlJetDb.open(dbFile, true);
		try {
			db.beginTransaction(SqlJetTransactionMode.WRITE);
			ISqlJetTable table = db.getTable("D10Config");
			ISqlJetCursor cursor = table.lookup("sqlite_autoindex_D10Config_1",EcrCfgKey);
			
			// With no row, a new one is inserted; otherwise the matched row is overwritten, its
			// key column included, with the same key.
			if (cursor == null || cursor.eof()) 
			{
				//insert
				table.insert(EcrCfgKey, dateFormat.format(new java.sql.Date(System.currentTimeMillis())),d10Config.EcrOptions,d10Config.AcquirerId,d10Config.HariciCihazUreticiMarkasi,d10Config.HariciCihazModeli,d10Config.HariciCihazSeriNumarasi,d10Config.HariciCihazUygulamaVersiyonu);
			}
			else
			{
				do
				{
					cursor.update(EcrCfgKey, dateFormat.format(new java.sql.Date(System.currentTimeMillis())),d10Config.EcrOptions,d10Config.AcquirerId,d10Config.HariciCihazUreticiMarkasi,d10Config.HariciCihazModeli,d10Config.HariciCihazSeriNumarasi,d10Config.HariciCihazUygulamaVersiyonu);
				}
				while (cursor.next());
			}
			
			if (cursor != null) cursor.close();
			db.commit();
			
			D10LogUtil.InfoLog("SavedEcrOptions: "+d10Config.EcrOptions);
		} catch (Exception ex) {
			db.rollback();
			D10LogUtil.log.error("DB error" + ex.getMessage(), ex);
			return;
		} finally {
			db.close();
		}
	}
	
	
	
	/**
	 * Never returns null: when no row exists or an error occurs, an empty D10Config comes back.
	 */
	public static D10Config GetEcrOptions() throws Exception
	{
		
		createDbIfNotExist();
		File dbFile = new File(DB_NAME);
		SqlJetDb db = SqlJetDb.open(dbFile, true);
		ISqlJetCursor cursor = null;
		D10Config val = null;
		try {
			db.beginTransaction(SqlJetTransactionMode.READ_ONLY);
			ISqlJetTable table = db.getTable("D10Config");
			cursor = table.lookup("sqlite_autoindex_D10Config_1",EcrCfgKey );
			if (cursor != null && !cursor.eof())
			{
				do
				{
					
					val = new D10Config();
					val.EcrOptions = cursor.getString("EcrOptions");
					val.AcquirerId = cursor.getString("AcquirerId");
					val.HariciCihazUreticiMarkasi = cursor.getString("HariciCihazUreticiMarkasi");
					val.HariciCihazModeli = cursor.getString("HariciCihazModeli");
					val.HariciCihazSeriNumarasi = cursor.getString("HariciCihazSeriNumarasi");
					val.HariciCihazUygulamaVersiyonu = cursor.getString("HariciCihazUygulamaVersiyonu");
				}
				while (cursor.next());
			}
		} catch (Exception ex) {
			db.rollback();
			D10LogUtil.log.error("DB error" + ex.getMessage(), ex);
		} finally {
			
			if (cursor!=null) cursor.close();
			db.close();
		}
		
		if (val == null) val = new D10Config();
		
		return val;
		
	}
	
	/**
	 * The D10 table must already exist; AddD10Operation ensures this by calling createDbIfNotExist
	 * first. The comparison is textual against SQLite's datetime('now','-1 month'), which SQLite
	 * computes in UTC.
	 */
	public static void DeleteOldRecords() throws SQLException
	{


		Connection conn = DriverManager.getConnection("jdbc:sqlite:"+DB_NAME);
		try {
			PreparedStatement preparedStatement = conn.prepareStatement("delete from D10 where Tarih <= datetime('now','-1 month');");
			try {
				preparedStatement.executeUpdate();
			} finally {
				preparedStatement.close();
			}
		} finally {
			conn.close();
		}
		
	}
}
