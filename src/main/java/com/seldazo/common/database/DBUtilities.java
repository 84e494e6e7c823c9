/*
 * Builds, upgrades, empties and repairs a local embedded Derby database by running line-based SQL
 * scripts, and converts an existing local store to a newer layout using data fetched from the
 * server. The build, update and delete scripts are read from the config directory or from the
 * classpath beside this class. Each of those scripts has a header line, a name=value version line
 * and a third ignored line, followed by statements that are each ended by a line starting with #.
 * The script runners open their own JDBC connection through getConnection. The conversion path
 * instead shares one Hibernate session and transaction across its user, content and sheet steps,
 * rolling back when a step fails. writeProjectRepairScript writes a repair script to disk in the
 * same statement format, and repairDatabase reads such a file back and runs it. System properties
 * supply the directories, the database name and the recorded local schema version.
 */
package com.seldazo.common.database;

import com.seldazo.attachment.dao.AttachmentDao;
import com.seldazo.client.controller.FastCatController;
import com.seldazo.client.launch.FastCatApplication;
import com.seldazo.client.sync.DownloadManager;
import com.seldazo.client.ui.widgets.MessageDialogs;
import com.seldazo.common.util.FileStore;
import com.seldazo.common.database.DatabaseException;
import com.seldazo.common.db.SessionManager;
import com.seldazo.common.net.client.ServerConnector;
import com.seldazo.common.beans.persist.FtDrawingBean;
import com.seldazo.common.beans.persist.FtDrawingRevBean;
import com.seldazo.common.beans.persist.FtUserBean;
import com.seldazo.common.beans.persist.ProjectBean;
import com.seldazo.common.beans.persist.SheetBean;
import com.seldazo.common.beans.persist.SheetRevisionBean;
import com.seldazo.common.beans.request.RequestGeneralInitBean;
import com.seldazo.common.beans.response.ResponseBean;
import com.seldazo.common.beans.response.ResponseDrawingBean;
import com.seldazo.common.beans.response.ResponseFtUserBean;
import com.seldazo.common.drawing.DrawingDAO;
import com.seldazo.common.drawing.DrawingSetDAO;
import com.seldazo.common.database.dao.FileConverter;
import com.seldazo.common.drawing.FtUserService;
import com.seldazo.common.drawing.ProjectDao;
import com.seldazo.common.database.dao.SheetDAO;
import com.seldazo.common.drawing.SnapshotDAO;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This class is used to building and updating the database structure and usage.
 */
public class DBUtilities {

	
	/**
	 * Splits a script's version line into a name and a number; parseVersion keeps the text after
	 * the first "=".
	 */
	private static final String separator = "=";
	private static Logger log = Logger.getLogger( DBUtilities.class );
	/**
	 * Gives the static methods an object whose getClass() resolves the script resources relative
	 * to this class's package.
	 */
	private static DBUtilities instance = new DBUtilities();
	
	
	/**
	 * Deletes the database.
	 * 
	 * @param path - This is where to delete the database from.  Allows for developers to 
	 * 				 delete OTHER databases in test folders.
	 */
	public static void deletePath(String path){

		if( log.isInfoEnabled() )
			log.info( "DBUtilities.dropDatabase() - looking for path = ["+path+"]" );
		
		// A path that does not exist is skipped without any error, so calling this on an already
		// removed database does nothing.
		File f = new File( path );
		if( f.exists() )
			FileStore.delete( f ); // file, or folder, are deleted.
	}

	/**
	 * Opens and returns a manual connection to the database.
	 * @param dbUrl The database to connect to.
	 * @return The new connection.
	 * @throws DatabaseException
	 */
	public static Connection getConnection(String dbUrl) throws DatabaseException{
		
		if( log.isInfoEnabled() )
			log.info( "DBUtilities.getManualConnectionToDatabase() - invoked." );
		
		Connection conn = null;
		try {
			// Loads the Derby embedded driver so that DriverManager can resolve jdbc:derby URLs. A
			// missing Derby library shows up here as ClassNotFoundException.
			Class.forName("org.apache.derby.jdbc.EmbeddedDriver");
			conn = DriverManager.getConnection( dbUrl );
		}
		catch (ClassNotFoundException ce) {
			// Both failure types are wrapped in DatabaseException, so callers deal with a single
			// checked exception.
			throw new DatabaseException(
					"DBUtilities.getManualConnectionToDatabase()" ,
					ce);
		}
		catch (SQLException se) {
			throw new DatabaseException(
					"DBUtilities.getManualConnectionToDatabase()" ,
					se);
		}
		// The caller owns the returned connection and must close it. The script runners below
		// close theirs after their statement loop.
		return conn;
	}
	
	/**
	 * Gets the full filesystem path to the database location.
	 * @return
	 */
	public static String getDatabasePath(){
		// With derby.system.home set to "/data" and the database name set to "db1", the result is
		// "/data/db1" on Unix. If either property is unset, System.getProperty returns null and
		// the text "null" is appended in its place.
		StringBuilder sb = new StringBuilder();
		sb.append( System.getProperty( "derby.system.home" ));
		sb.append(File.separator);
		sb.append(System.getProperty( "construction.database.name" ) );
		return sb.toString();
	}
	
	
	/**
	 * Allows us to build the URL string, for connection
	 * purposes, of the database.
	 * 
	 * @return	String	-	database URL
	 */
	public static String getDatabaseUrl(){
		// For the name "db1" this gives "jdbc:derby:db1;create=true". The create attribute makes
		// Derby create the database on first connect instead of failing. Derby resolves the
		// relative name under derby.system.home.
		StringBuilder sb = new StringBuilder();
		sb.append("jdbc:derby:");
    	sb.append( System.getProperty( "construction.database.name" ) );
    	sb.append(";create=true");
    	return sb.toString();
	}
	
	/**
	 * Builds the database structure.
	 * @param dbUrl The database to build.
	 * @throws DatabaseException
	 */
	public static double buildDatabase(String dbUrl) throws DatabaseException{
		// Always runs the statements. Calling buildDatabaseWithScripts with false only reads the
		// version.
		return buildDatabaseWithScripts( dbUrl, true );
	}

	/**
	 * 
	 * @param dbUrl - the db to build.
	 * @param buildWithScripts - allows a developer to decide if the script is to be run.
	 * @return the version listed in the database script
	 * @throws DatabaseException
	 */
	public static double buildDatabaseWithScripts(String dbUrl, boolean buildWithScripts) throws DatabaseException{

		if( log.isInfoEnabled() )
			log.error( "DBUtilities.buildDatabase() kjmp - invoked with dbURL = ["+dbUrl+"]" );

		double version = 0;

		Connection con;
		try {
			con = getConnection( dbUrl );
			// A single Statement is reused for every statement in the script.
			Statement st = con.createStatement();
			String s = "";
			BufferedReader in;
			// The config directory copy is tried first, so a script placed there takes precedence
			// over the packaged one.
			try {
				StringBuilder sb = new StringBuilder();
				sb.append( System.getProperty( "config.dir" ) );
				sb.append( File.separatorChar );
				sb.append( "database.sql" );
				FileReader file = new FileReader( sb.toString() );
				in = new BufferedReader( file );
			}
			catch (Exception e) {
				// The relative resource name resolves inside this class's package. If the resource
				// is missing, the stream is null and InputStreamReader throws
				// NullPointerException. The RuntimeException catch turns that into a
				// DatabaseException whose cause is the earlier file error.
				try{
					in = new BufferedReader( new InputStreamReader( instance.getClass().getResourceAsStream( "database.sql") ));
				}
				catch(RuntimeException f){
					throw new DatabaseException("Could not find database script within classpath", e);
				}

			}
			in.readLine();//skip the header
			s = in.readLine();
			in.readLine();

			// The version is parsed before the build flag is checked, so it is returned even when
			// no statements run.
			version = parseVersion( s );
			if( buildWithScripts ){
				// The buffer stays null until the first statement line arrives after a # line.
				// This lets each # line start a fresh statement.
				StringBuilder sb = null;
				// Lines that do not start with # are trimmed and appended with no separator. For
				// example, "CREATE TABLE T" followed by "(ID INT)" becomes "CREATE TABLE T(ID
				// INT)". A line starting with # runs the buffered text. Any text after the last #
				// line is read but never executed.
				while( ( s = in.readLine() ) != null ){
					if( s.startsWith("#") ){
						if( log.isInfoEnabled() )
							log.info("DBUtilities.buildDatabase() - sql to execute = [" +sb.toString()+ "]" );

						// The first failing statement throws SQLException out of the loop. Later
						// statements are skipped, and the wrapped error reaches the caller.
						st.executeUpdate(sb.toString());
						sb = null;//reset for reading of the next statement.
					}
					else{
						if( sb == null )
							sb = new StringBuilder();
						String sql = s.trim();
						sb.append( sql );
					}
				}
			}
			in.close();
			st.close();
			con.close();
		}
		catch(FileNotFoundException fe){
			throw new DatabaseException(
					"DBUtilities.buildDatabase()" ,
					fe);
		}
		catch (SQLException se) {
			throw new DatabaseException(
					"DBUtilities.buildDatabase()" ,
					se);
		}
		catch (IOException ie) {
			throw new DatabaseException(
					"DBUtilities.buildDatabase()" ,
					ie);
		}
		return version;
	}


	/**
	 * Small utility to find and open the update file, from either the resources 
	 * archive, or the config folder, and return the version listed in the update file.
	 *
	 * @return Double - the version, or null if it could not be read
	 */
	public static Double getLatestDbVersion(){

		if( log.isInfoEnabled() )
			log.info( "DBUtilities.getLatestVersionOfDBFromJars - invoked." );

		String s = "";
		BufferedReader in;
		// Unlike buildDatabaseWithScripts, this method tries the classpath copy first and falls
		// back to the config directory only if that fails.
		try {
			in = new BufferedReader( new InputStreamReader( instance.getClass().getResourceAsStream("update.sql") ));
			if( log.isInfoEnabled() )
				log.info( "DBUtilities.updateDatabaseStructure() - found update.sql in the classpath" );
		}
		catch(Exception e){
			try{
				StringBuilder sb = new StringBuilder();
				sb.append( System.getProperty( "config.dir" ) );
				sb.append( File.separatorChar );
				sb.append( "update.sql" );
				FileReader file = new FileReader( sb.toString() );
				in = new BufferedReader( file );

				if( log.isInfoEnabled() )
					log.info( "DBUtilities.updateDatabaseStructure() - found update.sql in the dev folders." );
			}
			catch(Exception z){
				// If the file is found in neither place, the method returns null rather than
				// throwing, so callers must handle a null version.
				return null;
			}
		}

		if( in == null )
			return null;

		try{
			in.readLine();//skip the header
			s = in.readLine();
			in.readLine();


			// For example, the line "v=3.2" yields 3.2. A line without "=" or a missing line
			// throws an exception, and the catch below turns that into null.
			double dbVersionInJars = parseVersion( s );

			if( log.isInfoEnabled() )
				log.info( "DBUtilities.getLatestVersionOfDBFromJars - found db version in jars [" + dbVersionInJars + "]");

			return dbVersionInJars;
		}
		catch( Exception e ){
			return null;
		}
	}

	
	/**
	 * 
	 * @param dbUrl - to which database
	 * @return
	 * @throws DatabaseException
	 */
	public static boolean emptyUserCreatedContentTables(String dbUrl) throws DatabaseException{

		if( log.isInfoEnabled() )
			log.info( "DBUtilities.emptyUserCreatedContentTables() - invoked." );

		//  1. check and see if the delete script is in the jar.
		String s = "";
		BufferedReader in;
		// The lookup order matches updateDatabaseStructure: classpath first, then config.dir.
		try {
			in = new BufferedReader( new InputStreamReader( instance.getClass().getResourceAsStream("delete.sql") ));
			if( log.isInfoEnabled() )
				log.info( "DBUtilities.updateDatabaseStructure() - found delete.sql in the classpath" );
		}
		catch(Exception e){
			try{
				StringBuilder sb = new StringBuilder();
				sb.append( System.getProperty( "config.dir" ) );
				sb.append( File.separatorChar );
				sb.append( "delete.sql" );
				FileReader file = new FileReader( sb.toString() );
				in = new BufferedReader( file );

				if( log.isInfoEnabled() )
					log.info( "DBUtilities.updateDatabaseStructure() - found update.sql in the dev folders." );
			}
			catch(Exception e1){
				// The exception reported as the cause is the classpath failure; the config.dir
				// error is dropped.
				throw new DatabaseException("Could not find database script within classpath", e);
			}
		}

		if( in == null )
			throw new DatabaseException("DBUtilities.updateDatabaseStructure()", new IllegalAccessException() );

		//  2. run the statements of the delete file.
		try{
			// Uses the same three-line header as the other scripts. The version line is read here
			// but not used.
			in.readLine();//skip the header
			s = in.readLine();
			in.readLine();

			Connection con = getConnection( dbUrl );
			Statement st = con.createStatement();
			StringBuilder sb = null;

			// Uses the same format as the build script: trimmed lines are joined, and each # line
			// executes what has been collected so far.
			while( ( s = in.readLine() ) != null ){
				if( s.startsWith("#") ){
					if( log.isInfoEnabled() )
						log.info("DBUtilities.updateDatabaseStructure() - sql to execute = [" +sb.toString()+ "]" );

					st.executeUpdate(sb.toString());
					sb = null;//reset for reading of the next statement.
				}
				else{
					if( sb == null )
						sb = new StringBuilder();
					String sql = s.trim();
					sb.append( sql );
				}
			}
			in.close();
			st.close();
			con.close();
		}
		catch(Throwable e){
			if( log.isInfoEnabled() )
				log.error( "\n\n\n------->DBUtilities.emptyUserCreatedContentTables - delete script ran and gave error " , e );
		}
		return true;
	}

	/**
	 * Updates the database structure (columns, schema, etc).
	 * @param dbUrl - the db to update
	 * @throws DatabaseException
	 */
	public static boolean updateDatabaseStructure(String dbUrl) throws DatabaseException{

		if( log.isInfoEnabled() )
			log.info( "DBUtilities.updateDatabaseStructure() - invoked." );

		BufferedReader in;
		// Tries the classpath copy first and the config.dir copy second. If both fail, it throws
		// DatabaseException.
		try {
			in = new BufferedReader( new InputStreamReader( instance.getClass().getResourceAsStream("update.sql") ));
			if( log.isInfoEnabled() )
				log.info( "DBUtilities.updateDatabaseStructure() - found update.sql in the classpath" );
		}
		catch(Exception e){
			try{
				StringBuilder sb = new StringBuilder();
				sb.append( System.getProperty( "config.dir" ) );
				sb.append( File.separatorChar );
				sb.append( "update.sql" );
				FileReader file = new FileReader( sb.toString() );
				in = new BufferedReader( file );

				if( log.isInfoEnabled() )
					log.info( "DBUtilities.updateDatabaseStructure() - found update.sql in the dev folders." );
			}
			catch(Exception e1){
				throw new DatabaseException("Could not find database script within classpath", e);
			}
		}

		if( in == null )
			return false;

		//------------------------------------------------------- check versions
		try{

			String s = "";
			//  1. check and see if update stuff is in the jar.
			//  2. read the version in the update file. so we know if we should proceed.
			//  3. read the local version of the database so we know if we should proceed.
			//  4. perform the upate.
			//  5. save the update version of the db locally.
			in.readLine();//skip the header
			s = in.readLine();
			in.readLine();


			double updateDBversionInJars = parseVersion( s );

			// This is the recorded local schema version. When the property is absent, the default
			// of 0.0 means any script version above zero triggers the update.
			String currentDBversionLocal = System.getProperty(  "local.db.version" );
			double currentDBversionNumb = 0.0;// this will only come into play if we cant read the property.
			if( currentDBversionLocal != null )
				currentDBversionNumb = new Double( currentDBversionLocal ).doubleValue();


			if( log.isInfoEnabled() ){
				log.info( "DBUtilities.updateDatabaseStructure() - updateDB version  = [" + updateDBversionInJars + "]" );
				log.info( "DBUtilities.updateDatabaseStructure() - currentDB version = [" + currentDBversionNumb + "]" );
			}

			// For example, a script version of 3.2 with a local "3.1" runs the statements, while a
			// local "3.2" or higher skips them and returns false. The comparison is on doubles, so
			// "3.10" parses as 3.1 and is treated as lower than 3.2.
			if( updateDBversionInJars > currentDBversionNumb ){ // its out of date, lets update.

				if( log.isInfoEnabled() )
					log.info( "DBUtilities.updateDatabaseStructure() - local version is out of date... wer're going to have to update." );


				Connection con = getConnection( dbUrl );
				Statement st = con.createStatement();
				StringBuilder sb = null;

				while( ( s = in.readLine() ) != null ){
					if( s.startsWith("#") ){
						if( log.isInfoEnabled() )
							log.info("DBUtilities.updateDatabaseStructure() - sql to execute = [" +sb.toString()+ "]" );

						// a failing statement is logged and the update goes on.
						try{
							st.executeUpdate(sb.toString());
						}
						catch(Exception e){
							log.error("DBUtilities.updateDatabaseStructure - statement failed: " , e );
						}

						// The buffer is cleared whether or not the statement succeeded, so a
						// failed statement is never merged into the next one.
						sb = null;//reset for reading of the next statement.
					}
					else{
						if( sb == null )
							sb = new StringBuilder();
						String sql = s.trim();
						sb.append( sql );
					}
				}
				in.close();
				st.close();
				con.close();

				// This is set only after the whole loop has run. Because only the system property
				// is updated, a second call in the same run sees the new version and returns
				// false.
				System.setProperty( "local.db.version", String.valueOf( updateDBversionInJars ) );

				return true;
			}
			else{
				if( log.isInfoEnabled() )
					log.info( "DBUtilities.updateDatabaseStructure() - local version is current, no need to update." );

				return false;
			}
		}
		catch( Throwable e ){
			if( log.isInfoEnabled() )
				log.error( "DBUtilities.updateDatabaseStructure - update.sql ran and encounter an error." , e );

			// A true result here also covers failures such as an unreadable version line, a bad
			// local property or a connection error.
			return true;// always return true here.
		}
	}

	/**
	 * Takes the text after the first "=": "v=3.2" gives 3.2. It throws NullPointerException for a
	 * null line, NoSuchElementException when no value follows, and NumberFormatException for
	 * non-numeric text.
	 */
	private static double parseVersion(String s) {
		StringTokenizer st = new StringTokenizer(s,separator);
		st.nextToken();
		return new Double(st.nextToken()).doubleValue();
	}



	/**
	 * Writes the repair script, with the sql statements that delete the content of the given project, to disk.
	 *
	 * @param projId - the project to remove
	 * @return whether the script was written
	 */
	public static boolean writeProjectRepairScript( int projId ){


		if( log.isInfoEnabled() )
			log.info( "DBUtilities.writeProjectRepairScriptToDisk - invoked." );

		try{

			// Each statement takes one line and is followed by a # line, which is the format
			// repairDatabase reads. There are no header lines because repairDatabase does not skip
			// any. For projId 7, the first statement is "DELETE FROM ASBUILT_LAYERS where
			// proj_id=7".
			StringBuilder sql = new StringBuilder();

			sql.append( "DELETE FROM ASBUILT_LAYERS where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM ATTACHMENTS where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM BOOKMARKS where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM CATEGORY where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM DOCUMENT where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM DOCUMENT_REVISION where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM DRAWING_SET where proj_id='" +projId+ "'\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM FLOORS where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM PROJECT_CONTACT where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM FT_DRAWING where ID_PROJ=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM FT_DRAWING_REV where ID_PROJ=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );

			sql.append( "DELETE FROM SNAPSHOTS where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM SYNC_REQUESTS where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );
			sql.append( "DELETE FROM TRADES where proj_id=" + projId + "\n" );
			sql.append( "# ================================= break ============================\n" );

			//now lets take care of the text which may not be in our database.
			sql.append( "delete from FT_TEXT where ID in (select FT_NOTE_REV.ID_TEXT from FT_NOTE, FT_NOTE_REV where FT_NOTE.ID_PROJ = " + projId + " and FT_NOTE_REV.ID_NOTE = FT_NOTE.ID ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_TEXT where ID in (select FT_MARKUP_REV.ID_TEXT from FT_MARKUP, FT_MARKUP_REV where FT_MARKUP.ID_PROJ = " + projId + " and FT_MARKUP_REV.ID_MARKUP = FT_MARKUP.ID ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_TEXT where ID in (select FT_SNAPSHOT_REV.ID_SNAPSHOT_TEXT from FT_SNAPSHOT, FT_SNAPSHOT_REV where FT_SNAPSHOT.ID_PROJ = " + projId + " and FT_SNAPSHOT_REV.ID_SNAPSHOT = FT_SNAPSHOT.ID ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );

			//now lets take care of the vects which may not be in our database.
			sql.append( "delete from FT_VECTORS where ID in (select FT_NOTE_REV.ID_VECTOR from FT_NOTE, FT_NOTE_REV where FT_NOTE.ID_PROJ = " + projId + " and FT_NOTE_REV.ID_NOTE = FT_NOTE.ID ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_VECTORS where ID in (select FT_MARKUP_REV.ID_VECTOR from FT_MARKUP, FT_MARKUP_REV where FT_MARKUP.ID_PROJ = " + projId + " and FT_MARKUP_REV.ID_MARKUP = FT_MARKUP.ID ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_VECTORS where ID in (select FT_SNAPSHOT_REV.ID_SNAPSHOT_VECTOR from FT_SNAPSHOT, FT_SNAPSHOT_REV where FT_SNAPSHOT.ID_PROJ = " + projId + " and FT_SNAPSHOT_REV.ID_SNAPSHOT = FT_SNAPSHOT.ID ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );


			// Revision rows are deleted before their parent rows because these subqueries select
			// parent ids by project from the parent tables.
			sql.append( "delete from FT_NOTE_REV where ID_NOTE in (select ID from FT_NOTE where FT_NOTE.ID_PROJ = " + projId + " ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_MARKUP_REV where ID_MARKUP in (select ID from FT_MARKUP where FT_MARKUP.ID_PROJ = " + projId + " ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_SNAPSHOT_REV where ID_SNAPSHOT in (select ID from FT_SNAPSHOT where FT_SNAPSHOT.ID_PROJ = " + projId + "  ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_FASTLINK_REV where ID_FASTLINK in (select ID from FT_FASTLINK where FT_FASTLINK.ID_PROJ = " + projId + "  ) AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );

			// The parent rows go last, once nothing above still needs them for its subquery.
			sql.append( "delete from FT_NOTE where FT_NOTE.ID_PROJ = " + projId + " AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_MARKUP where FT_MARKUP.ID_PROJ = " + projId + " AND ID > 0\n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_SNAPSHOT where FT_SNAPSHOT.ID_PROJ = " + projId + " AND ID > 0 \n");
			sql.append( "# ================================= break ============================\n" );
			sql.append( "delete from FT_FASTLINK where FT_FASTLINK.ID_PROJ = " + projId + " AND ID > 0 \n");
			sql.append( "# ================================= break ============================\n" );


			// FileWriter without append truncates any earlier file, so only the most recently
			// written project script is kept.
			FileWriter fstream = new FileWriter( getRepairScriptPath() );
			BufferedWriter out = new BufferedWriter(fstream);
			out.write( sql.toString() );
			out.close();

			return true;
		}
		catch( Exception e ){
			// Any failure, such as an unwritable application.home, returns false without logging
			// anything.
			return false;
		}
	}


	/**
	 * This is where the writer puts the script for the project!
	 *
	 * @return
	 */
	public static String getRepairScriptPath(){
		StringBuilder sb = new StringBuilder();
		// For example, application.home "/opt/app" gives "/opt/app/repair.txt" on Unix.
		sb.append( System.getProperty( "application.home" ) );
		sb.append( File.separator );
		sb.append( "repair.txt" );

		return sb.toString();
	}


	/**
	 * Runs the statements of the given repair script against the database.
	 *
	 * @param dbUrl
	 * @param script
	 * @return
	 * @throws DatabaseException
	 */
	public static boolean repairDatabase(String dbUrl, File script ) throws DatabaseException{


		if( log.isInfoEnabled() )
			log.info("DBUtilities.repairDatabase() - invoked." );

		// Reads the given file from its first line; unlike the packaged scripts, there is no
		// header to skip.
		BufferedReader in;
		try {
			in = new BufferedReader( new FileReader( script ) );
			if( log.isInfoEnabled() )
				log.info("DBUtilities.repairDatabase() - found repair script" );
		}
		catch( Exception e ){
			// An unreadable file returns false without throwing. Only getConnection failures
			// propagate as DatabaseException.
			return false;
		}

		if( in == null )
			return false;

		try{

			Connection con = getConnection( dbUrl );
			Statement st = con.createStatement();
			StringBuilder sb = null;
			String sql = "";
			// Uses the same #-terminated format. A failing statement ends the run with false.
			// Statements already executed stay applied, because JDBC connections default to
			// auto-commit and nothing here changes that.
			while( ( sql = in.readLine() ) != null ){
				if( sql.startsWith("#") ){
					if( log.isInfoEnabled() )
						log.info("DBUtilities.repairDatabase() - sql to execute = [" +sb.toString()+ "]" );

					st.executeUpdate(sb.toString());
					sb = null;//reset for reading of the next statement.
				}
				else{
					if( sb == null )
						sb = new StringBuilder();

					sql = sql.trim();
					sb.append( sql );
				}
			}
			in.close();
			in = null;
			st.close();
			con.close();

			return true;
		}
		catch( IOException ie ){

			log.error( "DBUtilities.repairDatabase - IOException:" ,ie );
			in = null;
			return false;
		}
		catch( SQLException se ){

			log.error( "DBUtilities.repairDatabase - SQLException:" ,se );
			in = null;
			return false;
		}

	}


	/**
	 * Runs the one-time conversion in three steps: users from the server, then user-created
	 * content for each project, then local sheets merged into drawings. Each failure rolls back,
	 * closes the session, shows an error dialog and calls application shutdown. After a successful
	 * commit the version log is written, which is what hasVersionLog checks for.
	 */
	public static void convertToVersion32(){

		if( log.isInfoEnabled() )
			log.info( "DBUtilities.convertUserAndSheetTablesForVersion3_2 - \n\n       --------> Converstion to v3.2 begins now <--------\n\n" );

		int projsConverted = 0;

        long timeToConvert = System.currentTimeMillis();

        // The same session is passed to every step, so their writes belong to one transaction and
        // a rollback undoes them together.
        Session session = SessionManager.openSession();
        Transaction transaction = session.beginTransaction();

        FastCatController.getMainFrame().showProgress( "Converting local database...", false );

        if( !convertUserTables( session ) ){
            transaction.rollback();
            SessionManager.closeSession();
            MessageDialogs.showMessage( "Error occured during User Table conversion. \n\nPlease contact Seldazo Support." , "Error occured" , -1 );
            FastCatApplication.shutdown();
        }

        if( !updateAllUserCreatedContent( session ) ){
        	transaction.rollback();
            SessionManager.closeSession();
            MessageDialogs.showMessage( "Error occured during User Created Content conversion. \n\nPlease contact Seldazo Support." , "Error occured" , -1 );
            FastCatApplication.shutdown();
        }

        if( !convertSheetTables( session ) ){
            transaction.rollback();
            SessionManager.closeSession();
            MessageDialogs.showMessage( "Error occured during Sheet Table conversion. \n\nPlease contact Seldazo Support." , "Error occured" , -1 );
            FastCatApplication.shutdown();
        }
        else{
	        try{
	            // The version log is written only after the commit and session close succeed. A
	            // HibernateException skips it and rolls back instead.
	            transaction.commit();
	            session.flush();
	           	SessionManager.closeSession();
	            writeVersionLog();
	        }
	        catch( HibernateException e ){
	        	log.error( "DBUtilities.convertUserAndSheetTablesForVersion3_2 - exception occured committing the transaction:" , e );
	            transaction.rollback();
	            SessionManager.closeSession();
	            MessageDialogs.showMessage( "Error occured during final conversion commit. \n\nPlease contact Seldazo Support." , "Error occured" , -1 );
	            FastCatApplication.shutdown();
	        }
        }
        FastCatController.getMainFrame().isRendering();

        // Elapsed time is logged in seconds, so 4500 ms prints as 4.5.
        long endTime = System.currentTimeMillis();

        if( log.isInfoEnabled() )
        	log.info( "DBUtilities.convertUserAndSheetTablesForVersion3_2 - \n\n  --------> Converstion completeded in["+(( endTime-timeToConvert) / 1000.0)+"] <--------" );

	}


    /**
     *
     * cycle through all local projects
     * download and persist - normal bookmarks
     * download and persist - as builts
     * download and persist - fast links
     * download and persist - snapshots meta
     * download and persist - attachment meta
     *
     * @return
     */
    private static boolean updateAllUserCreatedContent( Session session ){

        if( log.isInfoEnabled() )
            log.info( "DBUtilities.updateAllUserCreatedContent -> invoked." );

        boolean success = true;
        // Project ids come from the local drawing sets. An empty list returns true without
        // downloading anything.
        ArrayList<Integer> projects = DrawingSetDAO.getProjectIds( session );

        for( Integer id : projects ){

            try{
            	// The downloads run in this fixed order for each project. The first exception
            	// stops all remaining projects and returns false, and the caller then rolls back
            	// the shared transaction.
            	DownloadManager.downloadBookmarks( id.intValue(), session, null, null, false, false );
            	DownloadManager.downloadAsBuilts( id.intValue(), session, null, null, false, false );
            	DownloadManager.downloadFastLinks( id.intValue(), session, null, null, false, false );
            	DownloadManager.downloadSnapshotMetaData( id.intValue(), session, null, null, false, false );
            	DownloadManager.downloadIndividualSnapshotImages( id.intValue(), null, session, null, false, false );
            	DownloadManager.downloadAttachmentMetaData( id.intValue(), session, null, null, null );
            }
            catch( Exception e ){
                e.printStackTrace();
                log.error( "DBUtilities.updateAllUserCreatedContent - exception:" , e );
                return false;
            }
        }

        return success;
    }


    /**
     *
     * send request to server for the list of users
     * and persist each of them locally.
     *
     * @return
     */
    private static boolean convertUserTables( Session session  ){

        if( log.isInfoEnabled() )
            log.info( "DBUtilities.convertUserTables -> invoked." );

        // a.  get all users from the server.
        // b.  persist them locally.

        // get the users from the server.
        RequestGeneralInitBean bean = new RequestGeneralInitBean();
        bean.setRequestType( 5017 );
        // The server URL comes from a system property. Only response type 1 is handled as a user
        // list; any other type returns false.
        ResponseBean  resBean = ServerConnector.sendRequest( System.getProperty("fastcat.server.url") , bean , null );

        switch ( resBean.getResponseType() ){
        case 1:{
            ResponseFtUserBean responseBean = ( ResponseFtUserBean ) resBean;

            final ArrayList<FtUserBean> userBeans = responseBean.getUserbeanList();

            if( log.isInfoEnabled() )
                log.info( "DBUtilities.convertUserTables ----> list from server contains ["+userBeans.size()+"] beans" );

            try{

                int counter = 1;
                for( final FtUserBean aBean : userBeans ){
                    // The count is copied into a final local so the anonymous Runnable captures
                    // this iteration's value, because counter changes after the callback is
                    // queued.
                    final int userNumber = counter;

                    // Label updates are posted with invokeLater, so they run on the Swing event
                    // thread rather than in this loop.
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run() {
                        	FastCatController.getMainFrame().onProjectTitle( "Updating user entry " + userNumber + " of " + userBeans.size() + "." );
                        }
                    });

                    // Each user is saved into the caller's session. The first exception stops the
                    // loop and returns false, leaving the rollback to convertToVersion32.
                    FtUserService.saveUser( aBean, session );

                    log.info( "DBUtilities.convertUserTables -------> updating user entry " + userNumber + " of " + userBeans.size() + "." );

                    counter++;
                }
                return true;
            }

            catch( Exception e ){
                if( log.isEnabledFor( Level.ERROR ) )
                    log.error( "DBUtilities.convertUserTables() - Exception occurred converting floors.  Rolling back changes, exception to follow: ", e );
                
                return false;
            }
        }
        default:{
            return false;
        }
        }

    }


    /**
     *
     * for each drawing set in the local environment do this...
     *     - send to server for the list of drawing beans
     *     - update the local paths ( full path, and filename )
     *     - persist the drawing beans
     *
     * @return
     */
    private static boolean convertSheetTables( Session session  ){

        if( log.isInfoEnabled() )
            log.info( "DBUtilities.convertSheetTables -> invoked." );
        
        FastCatController.getMainFrame().onProjectTitle( "Converting Drawings for all local projects." );
        
        final ArrayList<Integer> projectIds = DrawingSetDAO.getProjectIds( session );

        for( int i = 0; i < projectIds.size(); i++ ){

        	// A final one-based copy for the queued label, as in convertUserTables.
        	final int projectNumber = i+1;
        	
        	SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                	FastCatController.getMainFrame().onProjectTitle( "Updating Project " + projectNumber + " of " + projectIds.size() + "." );
                }
            });
        	
            Integer i_projId = projectIds.get( i );

            if( log.isInfoEnabled() )
                log.info( "DBUtilities.convertSheetTables ----> converting paths for project [" + i_projId + "]" );

            //a.  send to server for the list of drawing beans.
            RequestGeneralInitBean bean = new RequestGeneralInitBean();
            // One request is sent per project, with the project id as its argument.
            bean.setRequestType( 15006 );
            bean.setArgument( i_projId );

            ResponseBean resBean = ServerConnector.sendRequest( System.getProperty("fastcat.server.url") , bean , null );

            // Response type 1 carries the drawings. Any other type ends the whole conversion with
            // false, so later projects are not processed.
            switch ( resBean.getResponseType() ){
            case 1:{

                ResponseDrawingBean responseBean = ( ResponseDrawingBean ) resBean;

                final ArrayList<FtDrawingBean> drawingBeanList = responseBean.getDrawingBeanList();

                try{

                    for( int j = 0; j < drawingBeanList.size(); j++ ){


                        FtDrawingBean dbean = drawingBeanList.get( j );

                        if( log.isInfoEnabled() )
                            log.info( "DBUtilities.convertSheetTables -------> converting paths for drawing ["+dbean.getDrawingNumber()+"]" );

                        final int k = j+1;
                    	SwingUtilities.invokeLater(new Runnable(){
                            public void run() {
                            	FastCatController.getMainFrame().onProjectTitle( "Updating Drawing " + k + " of " + drawingBeanList.size() + "." );
                            }
                        });
                    	                    	
                    	// Matches a local sheet by project and grid x, y and z. A null result
                    	// means no sheet exists locally for this drawing.
                    	SheetBean localBean = SheetDAO.findSheetBean( dbean.getIdProj(), dbean.getGrid_x(), dbean.getGrid_y(), dbean.getGrid_z(), session );// there should only be one, if there isn't, chaos will ensue.

                        if( localBean == null ){// no local bean, and we at the local environment for a convert will not even have one.

                            if( log.isInfoEnabled() ){// we can make this a little better by using the subfolder naming conventions.

                                log.info( "DBUtilities.convertSheetTables ----------> local bean is null, will need to download later..." );
                            }
                            // things we know for sure --- we know the filename for a bogus starting point.
                            // and also that we will need to connect the revision.
                            // now lets add the file names in the revision beans for a starting point.
            				for( int rev_iterator = 0; rev_iterator < dbean.getRevList().size(); rev_iterator++ ){

            					// Without a local sheet, each revision gets a path that FileStore
            					// builds from the project and the revision id, plus a file name
            					// taken from that path. This way every saved revision still
            					// carries a path.
            					String fullPathToFile = FileStore.filePath( i_projId.intValue() , 100 , dbean.getRevList().get( rev_iterator ).getId() );
            					String fileNameFromPath = FileStore.getFileName( fullPathToFile );
            					dbean.getRevList().get( rev_iterator ).setFilename( fileNameFromPath );
            					dbean.getRevList().get( rev_iterator ).setFullPath( fullPathToFile );
            								
            					if( log.isInfoEnabled() )
            						log.info( "DBUtilities.convertSheetTables -------------> writing full path as [" + fullPathToFile + "]" );
            				}
                        }
                        else{

                            //b. update for local paths ( full path, and filename )
                            for( int j_rev_iterator = 0; j_rev_iterator < dbean.getRevList().size(); j_rev_iterator++){

                                if( log.isInfoEnabled() )
                                    log.info( "DBUtilities.convertSheetTables ----------> iteratring on rev order = ["+j_rev_iterator+"] of the drawing bean" );

                                String localFullPath = "";

                                // Path choice for revision index j: with a single revision, or for
                                // the last of several, the sheet's own full path is used. Earlier
                                // revisions take the sheet revision at the same index, or stay ""
                                // when the sheet has fewer revisions. For example, with three
                                // drawing revisions and a sheet that has one revision, index 0
                                // gets that revision's path, index 1 gets "", and index 2 gets the
                                // sheet path.
                                if( dbean.getRevList().size() == 1 ){// if there is just one and only one revision, set it to that localBean full path.
                                    localFullPath = localBean.getFullPath();// this is tricky, but this is the place that this version and that version meet.
                                }
                                else if( dbean.getRevList().size() > 1 && dbean.getRevList().size() == ( j_rev_iterator+1 ) ){
                                    localFullPath = localBean.getFullPath();
                                }
                                else if( localBean.getRevisionList() != null && localBean.getRevisionList().size() >= ( j_rev_iterator+1 ) ){// special case for drawing revisions
                                    localFullPath = ( (SheetRevisionBean) localBean.getRevisionList().get( j_rev_iterator ) ).getFullPath();
                                    log.info( "DBUtilities.convertSheetTables -------------> localBean.getRevisionList().get( j ).getFullPath() = [" + localFullPath + "] " );

                                    if( localFullPath == null || localFullPath.equals( "" ) )
                                        localFullPath = "";// we really do want it to be blank.
                                }

                                // The file name is the text after the last backslash, so
                                // "C:\p\a.pdf" gives "a.pdf". With no backslash, lastIndexOf
                                // returns -1, the whole path is kept, and "" stays "".
                                String filename = localFullPath.substring( localFullPath.lastIndexOf( "\\" )+1 );
                                dbean.getRevList().get( j_rev_iterator ).setFilename( filename );
                                dbean.getRevList().get( j_rev_iterator ).setFullPath( localFullPath );

                                log.info( "DBUtilities.convertSheetTables -------------> writing full path as [" + localFullPath + "]" );
                                log.info( "DBUtilities.convertSheetTables ---------------> writing filename   [" + filename + "]" );
                            }
                        }

                        //c. persist the merged drawings to database
                        boolean saved = DrawingDAO.saveDrawingRaw( dbean, session );

                        log.info( "DBUtilities.convertSheetTables ----------> writing to database =  [" + saved + "]" );

                        // A failed save stops the whole conversion, so later drawings and projects
                        // are left unconverted.
                        if( !saved )
                            return false;// we should bail right here.
                    }
                }
                catch( Exception e ){
                    // Any exception in the drawing loop is logged at info level and returns false.
                    log.info( "DBUtilities.convertSheetTables - exception with sheets to drawings" , e );
                    return false;
                }

                // The break leaves only the switch; the loop continues with the next project.
                break;
            }
            default:{
                return false;
            }
            }
        }

        return true;
    }


    /**
     * lets go through each of the local projects, and change the paths in the tables.
     * if all was successful, then lets go delete the local client project folders.
     *
     * @return
     */
    public static boolean convertProjectPaths( Session session ){

        if( log.isInfoEnabled() )
            log.info( "DBUtilities.convertProjectPaths -> invoked." );

        FastCatController.getMainFrame().onProjectTitle( "Converting paths for all local projects." );


        // Projects are processed one at a time. Six checks and conversions must all succeed before
        // that project's folder is deleted. The first failure returns false, leaving earlier
        // projects converted and their folders already removed.
        ArrayList<Integer> projIds = DrawingSetDAO.getProjectIds( session );

        for( int i = 0; i < projIds.size(); i++ ){

        	final int projectNumber = i+1;
        	
            Integer i_projId = projIds.get( i );

            if( log.isInfoEnabled() )
                log.info( "DBUtilities.convertProjectPaths ----> converting files for project [" + i_projId + "]" );

            ProjectBean bean = ProjectDao.getProject( i_projId.intValue() , session, null );

        	SwingUtilities.invokeLater(new Runnable(){
                public void run() {
                	FastCatController.getMainFrame().onProjectTitle( "Converting project " + projectNumber + " of " + projIds.size()  + "..." );
                }
            });
        	
        	StringBuilder sb = new StringBuilder();
    		sb.append( System.getProperty( "application.client.home" ) );
    		sb.append( File.separator );
    		sb.append( "projects" );
    		sb.append( File.separator );
    		sb.append( bean.getName() );
    		sb.append( File.separator );

    		//---- do this each project.
    		boolean success_drawing_files = true;
    		boolean success_snapshot_files = true;
    		boolean success_attachments = true;
    		boolean success_fully_downloaded_snapshots = true;
    		boolean success_fully_downloaded_files = true;
    		boolean success_drawing_namepaths = true;
    		
            // Every flag starts true, so each step runs in order and the first one that returns
            // false ends the method.
            if( success_drawing_files ){
                success_drawing_files = FileConverter.convertProjectFiles( i_projId.intValue(), session );

                if( !success_drawing_files ){
                    log.info( "FileUtils.convertProject - fail #003" );
                    return false;
                }
            }

            if( success_snapshot_files ){
                success_snapshot_files = SnapshotDAO.convertProjectPaths( i_projId.intValue(), session );

                if( !success_snapshot_files ){
                    log.info( "FileUtils.convertProject - fail #004" );
                    return false;
                }
            }

            if( success_attachments ){
                success_attachments = AttachmentDao.convertProjectPaths( i_projId, session );

                if( !success_attachments ){
                    log.info( "FileUtils.convertProject - fail #005" );
                    return false;
                }
            }

            // The two download checks run after the path conversions and before the revision name
            // paths, so a project that is not fully downloaded keeps its folder.
            if( success_fully_downloaded_snapshots ){
                success_fully_downloaded_snapshots = SnapshotDAO.isProjectFullyDownloadedInSession( i_projId, session );

                if( !success_fully_downloaded_snapshots ){
                    log.info( "FileUtils.convertProject - fail #008" );
                    return false;
                }
            }

            if( success_fully_downloaded_files ){
                success_fully_downloaded_files = AttachmentDao.isProjectFullyDownloaded( i_projId, session );

                if( !success_fully_downloaded_files ){
                    log.info( "FileUtils.convertProject - fail #009" );
                    return false;
                }
            }

            if( success_drawing_namepaths ){
                success_drawing_namepaths = FileConverter.convertProjectFileRevisions( i_projId.intValue(), session );

                if( !success_drawing_namepaths ){
                    log.info( "FileUtils.convertProject - fail #010" );
                    return false;
                }
            }

            if( !success_drawing_files || !success_snapshot_files || !success_attachments || !success_fully_downloaded_snapshots || !success_fully_downloaded_files || !success_drawing_namepaths ) {
                log.info( "FileUtils.convertProject - fail #011" );
                return false;
            }

            StringBuilder sbFolder = new StringBuilder();
    		sbFolder.append( System.getProperty( "application.client.home" ) );
    		sbFolder.append( File.separator );
    		sbFolder.append( "projects" );
    		sbFolder.append( File.separator );
    		sbFolder.append( bean.getName() );
    		sbFolder.append( File.separator );

            // Removes the project's folder under the client home, for example
            // "/home/u/projects/Tower A/" for a project named "Tower A". The folder is only
            // reached once every step above has succeeded for this project.
            File delPath = new File( sbFolder.toString() );
            FileStore.delete( delPath );
        }

        return true;
    }


    /**
     * Checks for the file that writeVersionLog creates, which convertToVersion32 calls after a
     * successful commit.
     */
    public static boolean hasVersionLog() {
    	return new File( getVersionLogPath() ).exists();
    }

	public static void writeVersionLog() {
		try{
			// Overwrites the file with fixed text; hasVersionLog only checks whether it exists. A
			// write error is printed and otherwise ignored.
			FileWriter fstream = new FileWriter( getVersionLogPath() );
			BufferedWriter out = new BufferedWriter(fstream);
			out.write( "version 3.2" );
			out.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is where the version log, written after a successful conversion, is kept.
	 *
	 * @return
	 */
	public static String getVersionLogPath(){
		// For example, application.client.home "/home/u" gives a file under
		// "/home/u/system/app/properties/" on Unix.
		StringBuilder sb = new StringBuilder();
		sb.append( System.getProperty( "application.client.home" ) );
		sb.append( File.separator );
		sb.append( "system" );
		sb.append( File.separator );
		sb.append( "app" );
		sb.append( File.separator );
		sb.append( "properties" );
		sb.append( File.separator );
		sb.append( "seldazo.version.log" );

		if( log.isInfoEnabled() )
			log.info( "DBUtilities.buildUpdateSuccessFilePath - returning [" + sb.toString() + "]" );

		return sb.toString();
	}
}
