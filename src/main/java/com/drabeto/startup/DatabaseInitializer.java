/*
 * Makes sure the database file that DatabaseHelper opens is present. The constructor checks
 * whether the file exists and can be opened read-only, and if not, copies the raw resource
 * R.raw.hzbus1 into the app's databases folder. DatabaseHelper creates no tables, so this object
 * must be constructed before the DAOs query.
 */
package com.drabeto.startup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.drabeto.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DatabaseInitializer {  
	
	private Context context;

	public DatabaseInitializer(Context context) {
		this.context=context;
		if (!databaseExists()) {
			copyDatabase();
		}
	}

	/**
	 * Returns true only when the file exists and opens read-only; a file that fails to open counts
	 * as absent.
	 */
	private boolean databaseExists() {
		boolean exists=false;
		SQLiteDatabase db=null;
		File file=context.getDatabasePath("hzbus1.jpg");  
        if (file.exists()) {  
            try {  
                db=SQLiteDatabase.openDatabase(file.getPath(), null,SQLiteDatabase.OPEN_READONLY);  
            } catch (SQLiteException e) {  
            }  

            if(db!=null){  
                db.close();  
            }  
            
            exists=(db!=null);
        }
        return exists;
	}

	// Copies the bundled raw database into the app's databases folder
	private void copyDatabase() {
		// This outer try catches any remaining exception and ignores it, so the constructor never
		// throws because of the copy.
		try{  
		// The databases directory is created first because FileOutputStream cannot create missing
		// parent directories; mkdir creates only this one level.
		File file=context.getDatabasePath("hzbus1.jpg").getParentFile();  
		if(!file.exists()){  
			file.mkdir();  
		}
		  
		try{  
    	File dbFile=context.getDatabasePath("hzbus1.jpg");  
		if(!dbFile.exists()){  
		  Log.i("ReleaseDataBaseActivity", "file not exist:"+dbFile);
		  InputStream inputStream=context.getResources().openRawResource(R.raw.hzbus1);    
		    
		  Log.i("ReleaseDataBaseActivity", "DATABASE_SIZE:1");
		  Log.i("ReleaseDataBaseActivity", "count:"+0);
		    
		  FileOutputStream fos=new FileOutputStream(dbFile);  
	      byte[] buffer=new byte[8192];  
	      int count=0;   
	      
          Log.i("ReleaseDataBaseActivity", "count:"+count);
		    
		  // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the resource.
		  while ((count=inputStream.read(buffer))>0){  
            fos.write(buffer,0,count);  
		  }  
		  
		  fos.flush();  
	      fos.close();  
	          
	      inputStream.close();  
		}  
    }catch(FileNotFoundException e){  
    	Log.e("Database", "File not found");  
      e.printStackTrace();  
    }catch(IOException e){  
    	Log.e("Database", "IO exception");  
	  e.printStackTrace();  
	  // 复制中途失败时删除不完整的数据库文件，下次启动重新复制
	  context.getDatabasePath("hzbus1.jpg").delete();
	 }
	}catch(Exception e){  
	} 
	}
}
