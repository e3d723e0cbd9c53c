/*
 * Keeps one process-wide SQLite database of quotes, answers, backgrounds and app configuration,
 * seeded by copying a bundled asset file of the same name into the app's database directory.
 * getInstance builds the helper lazily: it copies the asset when no file exists, opens the file,
 * and if opening had to create or upgrade a file that was not just copied, closes everything and
 * copies the asset again. upgradeBBDD fetches an update over HTTP and rewrites the appconfig row
 * in place. The quotes, answers and backgrounds tables are each rebuilt in a _temp table and
 * swapped in only if every batch insert succeeded. The other public methods are read queries on
 * the shared database, returning strings, arrays or column-name maps. The database handle and the
 * lifecycle flags are static, and the constructor is private, so every caller goes through
 * getInstance first.
 */
package com.syranix.tvojcitatdana.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syranix.quotes.shared.io.Utils;
import com.syranix.tvojcitatdana.app.StandAloneApp;
import com.syranix.tvojcitatdana.io.AppUpdateHandler;
import com.syranix.tvojcitatdana.io.model.AppUpdateResponse;
import com.syranix.tvojcitatdana.io.model.UpdateAnswersDetails;
import com.syranix.tvojcitatdana.io.model.UpdateAppDetails;
import com.syranix.tvojcitatdana.io.model.UpdateBackgroundsDetails;
import com.syranix.tvojcitatdana.io.model.UpdateQuotesDetails;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

	public class DbRQuotesHelper extends SQLiteOpenHelper{
		 
	    private static final String TAG = "DbRQuotesHelper"; //For logging messages
	 
	    /**
	     * Serves both as the database file name and as the asset name that copyDataBase reads, so
	     * the bundled asset must carry exactly this name.
	     */
	    private static String DB_NAME = "contents.sqlite.jet";
	    // Any time you make changes to your database objects, you may have to increase the database version
	    private static final int DATABASE_VERSION = 4000;
	    // Database object and database helper object
	    private static SQLiteDatabase myDataBase;
	    /**
	     * Lazily created singleton; the static myDataBase above is the writable handle opened from
	     * it, and close() closes both.
	     */
	    private static DbRQuotesHelper instance = null;
	    
	    // Used to keep context
	    private final Context myContext;
	    
	    /**
	     * Set by tryCopy only when an asset copy succeeds, so initialize can tell a fresh copy
	     * from a file the helper built or migrated itself.
	     */
	    private static boolean just_copied = false;
	    /**
	     * Set from inside getWritableDatabase when the helper callbacks fire; initialize reads
	     * these right after opening to decide whether to replace the file.
	     */
	    private static boolean pass_onCreate = false;
	    private static boolean pass_onUpgrade = false;
	    
	    /**
	     * The '@' is a placeholder that generarUrlUpgrade replaces with the application id;
	     * upgradeBBDD uses this value only when the manifest supplies no URL.
	     */
	    private static final String URL_UPGRADE = "http://updates.example/q/update.php?ref=updateAndroid&app=@&command=Quotes";
	    /**
	     * Rebuilt on every upgradeBBDD call from the manifest value or the default above, then
	     * rewritten in place by generarUrlUpgrade.
	     */
	    private String urlUpgrade;
        /**
         * "%@" is replaced by the canvas URL from the update response to form the stored
         * facebookApplicationLink.
         */
        private String urlFacebookApp = "http://apps.facebook.com/%@/";
	    
	    /**
	     * Every call passes through initialize, but work happens only while instance is null, so
	     * later calls just return the existing helper.
	     */
	    public static final DbRQuotesHelper getInstance(Context context)
	    {
	        initialize(context, DB_NAME);
	        return instance;
	    }

	    /**
	     * Returns the shared static handle, which is null until getInstance has run and again
	     * after the re-copy path in initialize has reset it.
	     */
	    public SQLiteDatabase getDatabase()
	    {
	        return myDataBase;
	    }
	    
	    /**
	     * A missing file is first copied from assets, then opened. Opening a file whose stored
	     * version differs from DATABASE_VERSION (or an empty new file) triggers onCreate or
	     * onUpgrade, which set the flags. For example, an existing file left by an older build
	     * triggers onUpgrade, and since just_copied is false it is replaced with the asset copy.
	     */
	    private static void initialize(Context context, String name)
	    {
	        if (instance == null)
	        {

	            // Only checks that the file exists; its contents and version are judged later,
	            // when the helper opens it.
	            if(!checkDatabase(context, name)) 
	            {
	                tryCopy(context, name);
	            }

	            // Must come after the copy, so that getWritableDatabase opens the copied file
	            // rather than creating an empty one.
	            getInstances(context, name);

	            // The helper had to create or upgrade a database that was not freshly copied: replace it with the asset copy
	            if(just_copied == false && pass_onCreate || just_copied == false && pass_onUpgrade) 
	            {
	                // The flags are cleared before reopening, so the replacement runs at most once
	                // for each initialize call.
	                instance.close();
	                myDataBase = null;
	                instance = null;
	                just_copied = false;
	                pass_onCreate = false;
	                pass_onUpgrade = false;
	                // If no asset exists this copy fails and is only logged, so the reopen below
	                // uses the file the helper left in place.
	                tryCopy(context, name);
	                getInstances(context, name);
	            }
	        }
	    }

	    /**
	     * An IOException is logged and swallowed; the caller then opens whatever file is present,
	     * or lets SQLiteOpenHelper create an empty one.
	     */
	    private static void tryCopy(Context context, String name) 
	    {
	        try 
	        {
	            copyDataBase(context, name);
	            just_copied = true;
	        } 
	        catch (IOException e) 
	        {
	            Log.e(TAG,"Database "+name+" does not exists and there is no Original Version in Asset dir");
	        }
	    }

	    /**
	     * Replaces the singleton; getWritableDatabase runs onCreate or onUpgrade synchronously, so
	     * the flags are up to date when this returns.
	     */
	    private static void getInstances(Context context, String name)
	    {
	        Log.i(TAG, "Try to create instance of database ("+name+")");
	        instance = new DbRQuotesHelper(context, name, null, DATABASE_VERSION);
	        myDataBase = instance.getWritableDatabase();
	        Log.i(TAG, "instance of database ("+name+") created !");
	    }

	    
	    /**
	     * Constructor
	     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	     * @param context
	     */
	    private DbRQuotesHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	    {
	        // SQLiteOpenHelper does not open the file here; opening happens in
	        // getWritableDatabase.
	        super(context, name, factory, version);
	        myContext = context;
	        Log.i(TAG,"Create or Open database : "+name);
	    }
	 
	    /**
	     * Creates an empty database on the system and rewrites it with your own database.
	     * */
	    private void copyDataBase(String name) throws IOException
	    {
	        copyDataBase(myContext, name);
	    }

	    /**
	     * Overwrites any existing file at the target path with the asset bytes; the result keeps
	     * whatever schema and user_version the asset carries.
	     */
	    private static void copyDataBase(Context aContext, String name) throws IOException
	    {
	        // Open your local db as the input stream
	        InputStream myInput = aContext.getAssets().open(name);
	 
	        // Path to the just created empty db
	        String outFileName = getDatabasePath(aContext, name);
	        // The database directory may not exist yet on a fresh install, so it is created before
	        // the output stream is opened; mkdir creates only that one level.
	        File dbDir = new File(outFileName).getParentFile();
	        Log.i(TAG,"Check if create dir : "+ dbDir);
	        if(!dbDir.exists())
	        {
	            dbDir.mkdir();
	        }

	        // Open the empty db as the output stream
	        Log.i(TAG,"Trying to copy local DB to : " + outFileName);
	        OutputStream myOutput = new FileOutputStream(outFileName);
	 
	        // transfer byte to inputfile to outputfile
	        byte[] buffer = new byte[1024];
	        int length;
	        // read returns -1 at end of stream, which ends the loop; each pass writes only the
	        // bytes actually read, up to 1024.
	        while ((length = myInput.read(buffer))>0)
	        {
	            myOutput.write(buffer, 0, length);
	        }
	 
	        // Close the streams
	        myOutput.flush();
	        myOutput.close();
	        myInput.close();
	        Log.i(TAG,"DB ("+name+") copied!");
	    }
	 
	    /**
	     * Check if the database already exists.
	     * @param name The name of the database file
	     * @return true if it exists, false if it doesn't
	     */
	    public boolean checkDatabase(String name) 
	    {
	        return checkDatabase(myContext, name);
	    }
	 
	    /**
	     * Static so that initialize can call it before any helper instance exists.
	     */
	    public static boolean checkDatabase(Context aContext, String name) 
	    {
	        String myPath = getDatabasePath(aContext, name);
	        File file = new File(myPath);
	        return file.exists();
	    }
	 
	    private String getDatabasePath(String name)
	    {
	        return getDatabasePath(myContext, name);        
	    }
	    
	    private static String getDatabasePath(Context aContext, String name)
	    {
	        // Context.getDatabasePath resolves the name inside the app's private databases
	        // directory; the File is only turned into a path string here.
	        return aContext.getDatabasePath(name).getPath();
	    }
	 
	    /**
	     * Closes the shared static handle before SQLiteOpenHelper releases its own reference;
	     * initialize relies on this before it overwrites the file.
	     */
	    @Override
	    public synchronized void close()
	    {
	        if(getDatabase() != null)
	        {
	            getDatabase().close();
	        }

	        super.close();
	    }

	    /**
	     * Does no schema work, because the schema comes from the asset file; it only records that
	     * the helper found a database with no version.
	     */
	    @Override
	    public void onCreate(SQLiteDatabase db)
	    {
	        Log.i(TAG,"onCreate, dataBase version="+db.getVersion());
	        pass_onCreate = true;
	    }

	    /**
	     * Likewise leaves the schema alone and only records that the stored version differed from
	     * DATABASE_VERSION, so initialize can replace the file.
	     */
	    @Override
	    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	    {
	        Log.i(TAG,"onUpgrade, oldVersion= "+oldVersion + ", newVersion= "+newVersion);
	        pass_onUpgrade = true;
	    }
	    
	    /**
	     * Returns true only if the URL held an '@' placeholder, the GET returned a response and no
	     * IOException occurred. Without a placeholder the request is still sent, but resultado
	     * stays false and nothing is applied. The config, quotes, answers and backgrounds are then
	     * applied in that order, each skipped when its part of the response is empty.
	     */
	    public boolean upgradeBBDD(String appId)
        {
            AppUpdateResponse mAppUpdateResponse = null;
            Utils mUtils = new Utils(myContext);
            boolean resultado;
            
            // The manifest's setting, else the default; filled in anew on every update.
            urlUpgrade = StandAloneApp.getInstance().getManifestMetadata("com.syranix.tvojcitatdana.UPDATE_URL");
            if (urlUpgrade == null) urlUpgrade = URL_UPGRADE;
            // Must run after urlUpgrade is set and before the GET, since it rewrites the field
            // that executeGet reads.
            resultado = generarUrlUpgrade(appId);
            
            try
            {
                // AppUpdateHandler parses the response body; the cast assumes it yields an
                // AppUpdateResponse.
                mAppUpdateResponse = (AppUpdateResponse)mUtils.executeGet(urlUpgrade, new AppUpdateHandler(myContext));
                if(mAppUpdateResponse == null)
                {
                    resultado = false;
                }
            }
            catch (IOException ex)
            {
                resultado = false;
                Log.w(TAG,"Error generating JSON Object, IOException ", ex);
            }
            
            if(resultado && mAppUpdateResponse != null)
            {
                // Only the first application entry is applied, and only to the appconfig row keyed
                // by appId.
                if(resultado && mAppUpdateResponse.applications[0] != null)
                {
                    updateConfig(mAppUpdateResponse.applications[0], appId);
                }
                
                if(resultado && !mAppUpdateResponse.quotes.isEmpty())
                {
                    updateQuotes(mAppUpdateResponse.quotes, appId);
                }
                
                if(resultado && !mAppUpdateResponse.answers.isEmpty())
                {
                    updateAnswers(mAppUpdateResponse.answers, appId);
                }
                
                if(resultado && mAppUpdateResponse.backgrounds.length != 0)
                {
                    updateBackgrounds(mAppUpdateResponse.backgrounds);
                }
            }
            
            return resultado;
        }

        /**
         * Replaces every '@' with appId and returns whether at least one was found. For example,
         * "...app=@&command=Quotes" with appId "123" becomes "...app=123&command=Quotes" and the
         * result is true.
         */
        private boolean generarUrlUpgrade(String appId)
        {
            boolean cambiado = false;
            
            for(int i = 0; i < urlUpgrade.length(); i++)
            {
                if(urlUpgrade.substring(i, i+1).equals("@"))
                {
                    // After the splice the loop keeps scanning from i+1, which now points into the
                    // inserted appId text, so later placeholders are still found.
                    urlUpgrade = urlUpgrade.substring(0, i) + appId + urlUpgrade.substring(i + 1);
                    cambiado = true;
                }
            }
            
            return cambiado;
        }
        
        /**
         * Only updates an existing appconfig row whose facebookApplicationId equals appId; if no
         * such row exists, nothing is written and no row is inserted.
         */
        private void updateConfig(UpdateAppDetails mUpdateAppDetails, String appId)
        {
            // For example, a canvasurl of "myapp" turns the template into the same link with
            // "myapp" in place of "%@".
            String facebookApplicationLink = urlFacebookApp.replace("%@", mUpdateAppDetails.canvasurl);
            
            ContentValues initialValues = new ContentValues();
            initialValues.put("LOCALE", mUpdateAppDetails.locale);
            initialValues.put("applicationTitle", mUpdateAppDetails.applicationTitle);
            initialValues.put("kApiKey", mUpdateAppDetails.api_key);
            initialValues.put("kApiSecret", mUpdateAppDetails.api_secret);
            initialValues.put("bkImageLayout", mUpdateAppDetails.imageLayout);
            initialValues.put("APPLICATION_TYPE", mUpdateAppDetails.applicationType);
            initialValues.put("hashtag", mUpdateAppDetails.hashtag);
            initialValues.put("ICON_SET", mUpdateAppDetails.iconSet);
            initialValues.put("FACEBOOK_ID", mUpdateAppDetails.facebookId);
            initialValues.put("facebookApplicationLink", facebookApplicationLink);
            initialValues.put("checkOutText", mUpdateAppDetails.action);
            initialValues.put("THEME", mUpdateAppDetails.theme);
            initialValues.put("BACKGROUND_SET", mUpdateAppDetails.backgroundSet);
            initialValues.put("FRIENDLY_URL_NAME", mUpdateAppDetails.friendlyUrlName);
            
            getDatabase().update("appconfig", initialValues, "facebookApplicationId=?", new String[]{String.valueOf(appId)});
        }
        
        /**
         * Rebuilds the quotes table from the map. Entries with an empty applicationId or id are
         * skipped. The rest go into quotes_temp in batches of one leading SELECT plus up to 100
         * UNION SELECT rows, so at most 101 rows per INSERT. The temp table replaces quotes only
         * if at least one batch ran and none failed; otherwise quotes is left as it was.
         */
        private void updateQuotes(Map<String, UpdateQuotesDetails> mapUpdateQuotesDetails, String appId)
        {
            UpdateQuotesDetails quote = new UpdateQuotesDetails();
            int contInserts = 0;
            
            // IF NOT EXISTS lets a temp table left by an interrupted run be reused; the DELETE
            // below then empties it.
            getDatabase().execSQL("CREATE TABLE IF NOT EXISTS quotes_temp " +
                    "(APPLICATION_ID largeint, id largeint PRIMARY KEY, quote text, imageurl text, " +
                    "source text, author text, UPDATE_TIME numeric, VOTES_SUM numeric, VOTES_COUNT numeric, " +
                    "SENT_TIMES numeric, TYPE text);");
            
            getDatabase().execSQL("DELETE FROM quotes_temp;"); // MOST IMPORTANT this database is temporary!
            
            // Iteration order follows the map implementation and does not affect the result, since
            // each batch is a single set insert.
            Iterator<Map.Entry<String, UpdateQuotesDetails>> quotesIterator = mapUpdateQuotesDetails.entrySet().iterator();
            while(quotesIterator.hasNext()) {
                
                // Resets the object the variable still points to from the previous pass; the
                // variable is reassigned from the next entry just below.
                quote.init();
                
                String sqlInsert = "INSERT INTO 'quotes_temp' ";
                Map.Entry<String, UpdateQuotesDetails> thisEntry = quotesIterator.next();
                quote = thisEntry.getValue();
                // Skips forward to the first entry with both ids set; if the map runs out first,
                // quote becomes null and this pass builds no statement.
                while(quote.applicationId.length() == 0 || quote.id.length() == 0)
                {
                    if(quotesIterator.hasNext())
                    {
                        Map.Entry<String, UpdateQuotesDetails> nexEntry = quotesIterator.next();
                        quote = nexEntry.getValue();
                    }
                    else
                    {
                        quote = null;
                        break;
                    }
                }
                
                if(quote != null)
                {
                    // Values are embedded as single-quoted literals. Because the column types
                    // contain "INT" or are numeric, SQLite affinity stores numeric text such as
                    // '42' as a number. Only the first SELECT names the columns; UNION rows take
                    // their positions.
                    sqlInsert += "SELECT '"+ getAppIdLong(quote) + "' AS 'APPLICATION_ID', '" + getIdLong(quote) + "' AS 'id', " +
                                "'" + getWithoutQuotes(quote.text) + "' AS 'quote', '" + getWithoutQuotes(quote.imageUrl) + "' AS 'imageurl', " +
                                "'" + getWithoutQuotes(quote.source) + "' AS 'source', '" + getWithoutQuotes(quote.author) + "' AS 'author', " +
                                "'" + getUpdateTimeInt(quote) + "' AS 'UPDATE_TIME', 0 AS 'VOTES_SUM', 0 AS 'VOTES_COUNT', " +
                                "0 AS 'SENT_TIMES', '" + getWithoutQuotes(quote.type) + "' AS 'TYPE' ";
                    
                    // index counts only valid rows added, so skipped entries do not use up the
                    // batch limit of 100.
                    int index = 0;
                    while(index < 100 && quotesIterator.hasNext())
                    {
                        Map.Entry<String, UpdateQuotesDetails> entry = quotesIterator.next();
                        
                        quote = entry.getValue();
                        
                        if(quote.applicationId.length() != 0 && quote.id.length() != 0)
                        {
                            sqlInsert += "UNION SELECT '" + getAppIdLong(quote) + "', '" + getIdLong(quote) + "', " +
                                    "'" + getWithoutQuotes(quote.text) + "', '" + getWithoutQuotes(quote.imageUrl) + "', " +
                                    "'" + getWithoutQuotes(quote.source) + "', '" + getWithoutQuotes(quote.author) + "', " +
                                    "'" + getUpdateTimeInt(quote) + "', 0, 0, " +
                                    "0, '" + getWithoutQuotes(quote.type) + "' ";
                                    index++;
                        }
                    }
                    
                    try
                    {
                        // UNION also drops rows that are identical across all columns within a
                        // batch. Two different rows sharing an id break the PRIMARY KEY and throw,
                        // which aborts the whole update.
                        getDatabase().execSQL(sqlInsert);
                        contInserts++;
                    }
                    catch(SQLiteException e)
                    {
                        Log.w(TAG,"Error inserting record into database.", e);
                        // A partial table must not replace the current one
                        contInserts = 0;
                        break;
                    }
                }
            }
            
            // After a failed batch contInserts is 0 and the loop has stopped, so the temp table is
            // dropped and the old quotes table stays untouched.
            if(contInserts > 0)
            {
                // Drop then rename swaps in the new table; any indexes or triggers on the old
                // quotes table are not carried over.
                getDatabase().execSQL("DROP TABLE IF EXISTS quotes;");
                getDatabase().execSQL("ALTER TABLE quotes_temp RENAME TO quotes;");
            }
            else
            {
                getDatabase().execSQL("DROP TABLE IF EXISTS quotes_temp;");
            }
        }
        
        /**
         * Parses the text id as a long; non-numeric text such as "abc" is logged and becomes 0.
         */
        private long getAppIdLong(UpdateQuotesDetails mQuote)
        {
            long longValue = 0;
            
            try
            {
                longValue = Long.valueOf(mQuote.applicationId);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG,"Error formatting a number, NumberFormatException ", e);
            }
            
            return longValue;
        }
        
        private long getIdLong(UpdateQuotesDetails mQuote)
        {
            long longValue = 0;
            
            try
            {
                longValue = Long.valueOf(mQuote.id);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG,"Error formatting a number, NumberFormatException ", e);
            }
            
            return longValue;
        }
        
        /**
         * Parses into an int, so a value outside the int range, such as "3000000000", fails to
         * parse and is stored as 0, as is non-numeric text.
         */
        private int getUpdateTimeInt(UpdateQuotesDetails mQuote)
        {
            int intValue = 0;
            
            try
            {
                intValue = Integer.valueOf(mQuote.updateTime);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG,"Error formatting a number, NumberFormatException ", e);
            }
            
            return intValue;
        }
        
        /**
         * Escapes a value for a single-quoted SQL literal by doubling each single quote, so
         * "O'Neil" becomes "O''Neil"; null and "" are returned unchanged.
         */
        private String getWithoutQuotes(String mString)
        {
            if(mString != null && !mString.equals(""))
            {
                mString = mString.replaceAll("'", "''");
            }
            
            return mString;
        }
        
        /**
         * Same temp-table rebuild as updateQuotes, but for answers: entries need both quoteId and
         * id, each batch holds up to 101 rows, and the answers table is swapped only when every
         * batch succeeds.
         */
        private void updateAnswers(Map<String, UpdateAnswersDetails> mapUpdateAnswersDetails, String appId)
        {
            UpdateAnswersDetails answer = new UpdateAnswersDetails();
            int contInserts = 0;
            
            // id is an integer PRIMARY KEY, so a repeated id in the update fails the batch;
            // quote_id is kept as text.
            getDatabase().execSQL("CREATE TABLE IF NOT EXISTS answers_temp " +
                    "(source text, imageurl text, author text, id integer PRIMARY KEY, " +
                    "quote text, quote_id text);");
            
            getDatabase().execSQL("DELETE FROM answers_temp;"); // MOST IMPORTANT this database is temporary!
            
            Iterator<Map.Entry<String, UpdateAnswersDetails>> answersIterator = mapUpdateAnswersDetails.entrySet().iterator();
            while(answersIterator.hasNext()) {
                
                answer.init();

                String sqlInsert = "INSERT INTO 'answers_temp' ";
                Map.Entry<String, UpdateAnswersDetails> thisEntry = answersIterator.next();
                answer = thisEntry.getValue();
                // Skips to the first entry with both quoteId and id set; running out makes answer
                // null and ends this pass with no insert.
                while(answer.quoteId.length() == 0 || answer.id.length() == 0)
                {
                    if(answersIterator.hasNext())
                    {
                        Map.Entry<String, UpdateAnswersDetails> nexEntry = answersIterator.next();
                        answer = nexEntry.getValue();
                    }
                    else
                    {
                        answer = null;
                        break;
                    }
                }
                
                if(answer != null)
                {
                    // getIdInt turns a non-numeric id into 0, so several such entries in one
                    // update share id 0 and collide on the key.
                    sqlInsert += "SELECT '" + getWithoutQuotes(answer.source) + "' AS 'source', " +
                                "'" + getWithoutQuotes(answer.imageUrl) + "' AS 'imageurl', '" + getWithoutQuotes(answer.author) + "' AS 'author', " +
                                "'" + getIdInt(answer) + "' AS 'id', " +
                                "'" + getWithoutQuotes(answer.text) + "' AS 'quote', '" + getWithoutQuotes(answer.quoteId) + "' AS 'quote_id' ";
                    
                    // Only valid answers increase index, so the 100 limit counts rows actually
                    // added after the leading SELECT.
                    int index = 0;
                    while (index < 100 && answersIterator.hasNext())
                    {
                        Map.Entry<String, UpdateAnswersDetails> entry = answersIterator.next();
                        
                        answer = entry.getValue();
                        
                        if(answer.quoteId.length() != 0 && answer.id.length() != 0)
                        {
                            sqlInsert += "UNION SELECT '" + getWithoutQuotes(answer.source) + "', " +
                                    "'" + getWithoutQuotes(answer.imageUrl) + "', '" + getWithoutQuotes(answer.author) + "', " +
                                    "'" + getIdInt(answer) + "', " +
                                    "'" + getWithoutQuotes(answer.text) + "', '" + getWithoutQuotes(answer.quoteId) + "' ";
                                    index++;
                        }
                    }
                    
                    try
                    {
                        getDatabase().execSQL(sqlInsert);
                        contInserts++;
                    }
                    catch(SQLiteException e)
                    {
                        Log.w(TAG,"Error inserting record into database.", e);
                        // A partial table must not replace the current one
                        contInserts = 0;
                        break;
                    }
                }
            }
            
            // A successful run replaces answers entirely; an empty or failed run drops
            // answers_temp and keeps the old answers table.
            if(contInserts > 0)
            {
                getDatabase().execSQL("DROP TABLE IF EXISTS answers;");
                getDatabase().execSQL("ALTER TABLE answers_temp RENAME TO answers;");
            }
            else
            {
                getDatabase().execSQL("DROP TABLE IF EXISTS answers_temp;");
            }
        }
        
        /**
         * Parses the answer id as an int; a failure is logged and yields 0.
         */
        private int getIdInt(UpdateAnswersDetails mAnswer)
        {
            int intValue = 0;
            
            try
            {
                intValue = Integer.valueOf(mAnswer.id);
            }
            catch (NumberFormatException e)
            {
                Log.w(TAG,"Error formatting a number, NumberFormatException ", e);
            }
            
            return intValue;
        }
        
        /**
         * Rebuilds backgrounds from the array by index. Entries with an empty setName are skipped,
         * each batch holds the leading SELECT plus up to 50 UNION rows, and the table is swapped
         * only when every batch succeeds.
         */
        private void updateBackgrounds(UpdateBackgroundsDetails[] backgrounds)
        {
            UpdateBackgroundsDetails background = new UpdateBackgroundsDetails();
            int contInserts = 0;
            int countX = 0;
            
            // The table has no key, so duplicates are removed only by UNION within one batch;
            // identical rows in different batches are both kept.
            getDatabase().execSQL("CREATE TABLE IF NOT EXISTS backgrounds_temp (SET_NAME text, PATH text);");
            getDatabase().execSQL("DELETE FROM backgrounds_temp;"); // MOST IMPORTANT this database is temporary!
            
            // countX always points at the next background not yet added to a batch
            while(countX < backgrounds.length) {
                
                background.init();

                String sqlInsert = "INSERT INTO 'backgrounds_temp' ";
                // The outer loop condition guarantees countX is in range here.
                background = backgrounds[countX];
                
                // Advances past blank set names; reaching the end sets background to null, and the
                // outer loop then exits because countX equals the length.
                while(background.setName.length() == 0)
                {
                    countX++;
                    if(countX < backgrounds.length)
                    {
                        background = backgrounds[countX];
                    }
                    else
                    {
                        background = null;
                        break;
                    }
                }
                
                if(background != null)
                {
                    sqlInsert += "SELECT '" + getWithoutQuotes(background.setName) + "' AS 'SET_NAME', " +
                                "'" + getWithoutQuotes(background.path) + "' AS 'PATH' ";
                    
                    // Steps past the row just placed in the leading SELECT, so the inner loop
                    // starts at the next unused entry.
                    countX++;
                    int index = 0;
                    // For example, with 120 valid entries the first batch takes entries 0 to 50
                    // (51 rows), the second 51 to 101, and the third the remaining 18.
                    while (index < 50 && countX < backgrounds.length)
                    {
                        background = backgrounds[countX];
                        
                        if(background.setName.length() != 0)
                        {
                            sqlInsert += "UNION SELECT '" + getWithoutQuotes(background.setName) + "', " +
                                    "'" + getWithoutQuotes(background.path) + "' ";
                                    index++;
                        }
                        // Advances for skipped entries as well, unlike the index counter, which
                        // counts only rows added.
                        countX++;
                    }
                    
                    try
                    {
                        getDatabase().execSQL(sqlInsert);
                        contInserts++;
                    }
                    catch(SQLiteException e)
                    {
                        Log.w(TAG,"Error inserting record into database.", e);
                        // A partial table must not replace the current one
                        contInserts = 0;
                        break;
                    }
                }
            }
            
            // Same swap rule as for quotes and answers: replace only after batches were inserted
            // and none failed.
            if(contInserts > 0)
            {
                getDatabase().execSQL("DROP TABLE IF EXISTS backgrounds;");
                getDatabase().execSQL("ALTER TABLE backgrounds_temp RENAME TO backgrounds;");
            }
            else
            {
                getDatabase().execSQL("DROP TABLE IF EXISTS backgrounds_temp;");
            }
        }
	    
	    /**
	     * The cursor argument is overwritten and never read. The caller owns the returned cursor
	     * and must close it. An empty category selects every quote of the application; otherwise
	     * category is matched against the author column, and rows come in random order.
	     */
	    public Cursor getRandom(Cursor cursor, String applicationId, String category)
	    {
            if(category.equals(""))
            {
                // "quote,*" puts the quote text in column 0, ahead of all columns repeated by the
                // star.
                cursor = getDatabase().rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM()", new String[]{String.valueOf(applicationId)});
            }
            else
            {
                cursor = getDatabase().rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? AND author = ? ORDER BY RANDOM()", new String[]{String.valueOf(applicationId), category});
            }
            Log.i(TAG,"getRandom, cursor.lenght= "+cursor.getCount());
            
            return cursor;
        }
	    
	    /**
	     * Returns the text of one random quote of the application, or "" when it has none.
	     */
	    public String getRandom(String applicationId)
	    {
	        String text = "";
            
            Cursor cursor = getDatabase().rawQuery("SELECT quote,* FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM() LIMIT 1", new String[]{String.valueOf(applicationId)});
            if(cursor.moveToNext()) {
                text = cursor.getString(0);
            }
            cursor.close();
	        
	        return text;
	    }
	    
	    /**
	     * Fills five slots: text, id, author, source and image URL of one random quote. All five
	     * stay null when the application has no quotes.
	     */
	    public String[] getWidgetRandom(String applicationId)
	    {
	        String[] params = new String[5];
	        boolean resultadoOK = true;
	        
	        if(resultadoOK)
	        {
	            // resultadoOK is never changed, so this block always runs.
	            Cursor cursor = getDatabase().rawQuery("SELECT quote, id, " +
	                    "author, source, imageurl FROM quotes where APPLICATION_ID = ? ORDER BY RANDOM() LIMIT 1",
	                    new String[]{String.valueOf(applicationId)});
	           // getCount also makes the cursor run the query, so the rows exist before
	           // moveToFirst.
	           if(cursor.getCount() != 0)
	           {
	               cursor.moveToFirst();
	               params[0] = cursor.getString(0);
	               // The id is read as a long and turned into a string, so it can be pasted into
	               // the answers query as a quote_id value.
	               params[1] = String.valueOf(cursor.getLong(1));
	               params[2] = cursor.getString(2);
	               params[3] = cursor.getString(3);
	               params[4] = cursor.getString(4);
	           }
	           
	           // A quote with empty text stands for a question: its text and id are then replaced
	           // by those of a random answer to it.
	           if(cursor.getCount() != 0 && params[0].length() == 0)
               {
                   // The id is put into the SQL in double quotes; SQLite reads "..." as a string
                   // literal here, unless it matches a column name.
                   Cursor cursorDos = getDatabase().rawQuery("SELECT quote, quote_id, " +
                           "author, source, imageurl FROM answers " +
                           "WHERE quote_id = \""
                            + params[1] +"\" ORDER BY RANDOM() LIMIT 1", null);
                   
                    if(cursorDos.getCount() != 0)
                    {
                        cursorDos.moveToFirst();
                        params[0] = cursorDos.getString(0);
                        params[1] = cursorDos.getString(1);
                        // Author, source and image are read again from the quote cursor, which is
                        // why that cursor is closed only after this block.
                        params[2] = cursor.getString(2);
                        params[3] = cursor.getString(3);
                        params[4] = cursor.getString(4);
                    }
                    cursorDos.close();
               }
               cursor.close();
	        }
	        
	        return params;
	    }
	    
	    /**
	     * Looks up the FACEBOOK_ID stored in the appconfig row keyed by the application id; ""
	     * when there is no such row.
	     */
	    public String getFacebookApplicationId(String applicationId)
        {
            String facebookApplicationId = "";
            
            Cursor cursor = getDatabase().rawQuery("SELECT FACEBOOK_ID FROM appconfig where facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
            if(cursor.moveToNext()) {
                facebookApplicationId = cursor.getString(0);
            }
            cursor.close();
            
            return facebookApplicationId;
        }
	    
	    /**
	     * Returns the text and image URL of one random answer to the quote, or two nulls if it has
	     * none.
	     */
	    public String[] getQuoteAnswers(long quote_id)
	    {
            String[] params = new String[2];
            
            Cursor cursor = getDatabase().rawQuery("SELECT quote, imageurl FROM answers WHERE quote_id = \""+ quote_id +"\" ORDER BY RANDOM() LIMIT 1", null);
            if(cursor.moveToNext()) {
                params[0] = cursor.getString(0);
                params[1] = cursor.getString(1);
                if(!params[0].startsWith("http://"))
                {
                    // When the chosen answer has no image, another answer's image for the same
                    // quote is borrowed, and the slot is "" if none of them has one.
                    if(params[1].length() == 0)
                    {
                        boolean seguirLoop = true;
                        while(seguirLoop)
                        {
                            params[1] = randomImageAnswers(quote_id);
                            // Only answers with an image are picked: an empty result means there is none
                            seguirLoop = false;
                        }
                    }
                }
            }
            cursor.close();
            
            return params;
	    }
	    
	    /**
	     * Picks one random non-empty image URL among the answers of a quote, or "" when there is
	     * none.
	     */
	    private String randomImageAnswers(long quote_id)
	    {
	        String imagen = "";
	        
	        // The long quote_id is bound as a string; it compares equal to the text quote_id
	        // values stored by updateAnswers.
	        Cursor cursor = getDatabase().rawQuery("SELECT imageurl FROM answers WHERE quote_id = ? AND imageurl <> '' ORDER BY RANDOM() LIMIT 1", new String[]{String.valueOf(quote_id)});
	        if(cursor.moveToNext()) {
	            imagen = cursor.getString(0);
	        }
	        cursor.close();
	        
	        return imagen;
	    }

        /**
         * Returns one map from column name to string value for the appconfig row of this
         * application, or null when no row matches.
         */
        public Map<String, String> getConfigData(String applicationId)
        {
            Map<String, String> map = null;
            
            Cursor cursor = getDatabase().rawQuery("SELECT * FROM appconfig WHERE facebookApplicationId = ?", new String[]{String.valueOf(applicationId)});
            if(cursor.moveToNext()) {
                
                map = new HashMap<String, String>();

                for(int x = 0; x < cursor.getColumnCount(); x++)
                {
                    map.put(cursor.getColumnName(x), cursor.getString(x));
                }
            }
            cursor.close();
            
            return map;
        }
        
        /**
         * Returns every background row of a set as column-name maps; an unknown set gives an empty
         * list, not null.
         */
        public ArrayList<Map<String, String>> getBackgroundsBySetName(String setName)
        {
            ArrayList<Map<String, String>> lista = new ArrayList<Map<String, String>>();
            
            Cursor cursor = getDatabase().rawQuery("SELECT * FROM backgrounds WHERE SET_NAME = ?", new String[]{String.valueOf(setName)});
            while(cursor.moveToNext()) {
                
                Map<String, String> map = new HashMap<String, String>();

                for(int x = 0; x < cursor.getColumnCount(); x++)
                {
                    map.put(cursor.getColumnName(x), cursor.getString(x));
                }
                lista.add(map);
            }
            cursor.close();
            
            return lista;
        }
        
        /**
         * Returns every quote row of the application as column-name maps, in table order, or an
         * empty list.
         */
        public ArrayList<Map<String, String>> getArticlesByAppId(String applicationId)
        {
            ArrayList<Map<String, String>> lista = new ArrayList<Map<String, String>>();
            
            Cursor cursor = getDatabase().rawQuery("SELECT * FROM quotes WHERE APPLICATION_ID = ?", new String[]{String.valueOf(applicationId)});
            while(cursor.moveToNext()) {

                Map<String, String> map = new HashMap<String, String>();

                for(int x = 0; x < cursor.getColumnCount(); x++)
                {
                    map.put(cursor.getColumnName(x), cursor.getString(x));
                }
                lista.add(map);
            }
            cursor.close();
            
            return lista;
        }
        
        /**
         * Returns the answers that belong to quotes of this application; an empty list when there
         * are none.
         */
        public ArrayList<Map<String, String>> getAnswersByAppId(String applicationId)
        {
            ArrayList<Map<String, String>> lista = new ArrayList<Map<String, String>>();
            
            // Answers whose quote_id matches no quote get NULL for q.APPLICATION_ID, so the WHERE
            // clause drops them despite the LEFT JOIN.
            Cursor cursor = getDatabase().rawQuery("SELECT a.* FROM answers a LEFT JOIN quotes q ON (a.quote_id = q.id) WHERE q.APPLICATION_ID = ?", new String[]{String.valueOf(applicationId)});
            while(cursor.moveToNext()) {

                Map<String, String> map = new HashMap<String, String>();

                for(int x = 0; x < cursor.getColumnCount(); x++)
                {
                    map.put(cursor.getColumnName(x), cursor.getString(x));
                }
                lista.add(map);
            }
            cursor.close();
            
            return lista;
        }
	}
