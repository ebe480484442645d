/*
 * Copies bundled assets, downloaded URLs and caller streams into an app folder on external
 * storage, and converts between streams and strings. The constructor fixes storagePath, and each
 * external-storage writer creates that folder if needed and pumps bytes through copyStream.
 * downloadFile, saveStream and fileExists all derive one name, the text between the last slash and
 * the last dot, so fileExists finds what the other two wrote. I/O failures become a false return,
 * and both public asset copies record a VERSION preference after a successful copy.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadHelper {
	Context context;
	String storagePath = "";	
	final String TAG = "DownloadHelper";
	
	public DownloadHelper(Context context) {
		this.context = context;
		// The path ends with a slash, so a bare name can be appended directly; java.io.File
		// collapses the doubled separator that some methods add.
		storagePath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getApplicationContext().getPackageName() + "/files/";
	}
	
	/**
	 * Writes only the len bytes each read returned, so a short final read adds no stale buffer
	 * bytes; callers close both streams.
	 */
	private void copyStream(InputStream is, OutputStream os) throws IOException {
		//copy 1K bytes at a time
		byte[] buf = new byte[1024];
		int len = 0;		
		while ((len = is.read(buf)) != -1) {
			os.write(buf, 0, len);
		}
	}
	
	/**
	 * Replaces any header.xml in the storage folder with the bundled asset. A
	 * FileNotFoundException shows a toast on the calling thread, which therefore needs a Looper;
	 * other errors are only logged. Returns true only after a full copy.
	 */
	private boolean copyHeaderFromAssets() {
		AssetManager assetMgr = context.getAssets();
		try {
			InputStream is = assetMgr.open("header.xml");
			
			File outDir = new File(storagePath);
			if(!outDir.exists()){
				outDir.mkdirs();
			}
			File outFile = new File(outDir + "/header.xml");
			if(outFile.exists()){
				outFile.delete();
			}
			OutputStream os = new FileOutputStream(outFile);
			
			copyStream(is, os);
			is.close();
			os.flush();
			os.close();
			
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(context, "SD Card Not Available", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		} catch (Exception e) {
			Log.e(TAG, "Failed to copy asset file: " + "header.xml", e);
			e.printStackTrace();
		}
		
		return false;
	}
	
	public String getStoragePath() {
		return storagePath; 
	}
	
	/**
	 * Lines are joined without separators, so "a\nb" comes back as "ab", decoded with the default
	 * charset. A read error returns the text gathered so far, and the finally block closes the
	 * stream through the reader.
	 */
	public String readStream(InputStream in) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return sb.toString();
	}
	
	public boolean downloadFile(String url) {
		try {
			String fileName = url.substring(url.lastIndexOf("/")+1, url.lastIndexOf("."));
			URLConnection con = new URL(url).openConnection();
			// This is a JVM-wide property, so keep-alive is turned off for every later HTTP
			// connection in the process, not just this one.
			System.setProperty("http.keepAlive", "false");
			con.connect();
			InputStream in = con.getInputStream();
			
			File outDir = new File(storagePath);
			if(!outDir.exists()){
				outDir.mkdirs();
			}
			File outFile = new File(outDir + "/" + fileName);
			if(outFile.exists()){
				outFile.delete();
			}
			OutputStream os = new FileOutputStream(outFile);
			
			copyStream(in, os);
			in.close();
			os.flush();
			os.close();
			
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A file missing on the server lands here too; only an unmounted card is reported,
			// on the main thread, as downloads run on a worker thread.
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						Toast toast = Toast.makeText(context, "SD Card Not Available", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Uses the same naming as downloadFile. An existing file is truncated by FileOutputStream
	 * rather than deleted first.
	 */
	public boolean saveStream(String fileName, InputStream in) {
		try {
			String modifiedFileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.lastIndexOf("."));
			
			File outDir = new File(storagePath);
			if(!outDir.exists()){
				outDir.mkdirs();
			}
			File outFile = new File(storagePath + "/" + modifiedFileName);
			OutputStream os = new FileOutputStream(outFile);
			
			copyStream(in, os);
			in.close();
			os.flush();
			os.close();
			
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * As a side effect, this also creates the storage folder when it is missing.
	 */
	public boolean fileExists(String fileName){
		try{
			String modifiedFileName = fileName.substring(fileName.lastIndexOf("/")+1, fileName.lastIndexOf("."));
			File outDir = new File(storagePath);
			if(!outDir.exists()){
				outDir.mkdirs();
			}
			File outFile = new File(outDir + "/" + modifiedFileName);
			return outFile.exists();
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Every Java platform must support UTF-8, so the null return is not reached in practice.
	 */
	public InputStream stringToStream(String str) {
		try {
			return new ByteArrayInputStream(str.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public boolean copyAssetToStorage(String assetName) {
		AssetManager assetMgr = context.getAssets();
		boolean status = false;
		// Keeps everything before the last dot and strips no slash, so "intro.mp4" becomes
		// storagePath + "intro". A name without a dot makes substring throw
		// StringIndexOutOfBoundsException, which the IOException catch does not handle.
		String outFileName = getStoragePath() + assetName.substring(0, assetName.lastIndexOf("."));
		File outDir = new File(getStoragePath() + "/");
		if(!outDir.exists()){
			outDir.mkdirs();
		}
		try {
			File outFile = new File(outFileName);
			InputStream is = assetMgr.open(assetName);
			OutputStream os = new FileOutputStream(outFile);
			
			copyStream(is, os);
			is.close();
			os.flush();
			os.close();
			status = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if(status) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putFloat("VERSION", 1.0f);
			editor.commit();
		}
		return status;
	}
	
	public boolean copyAssetToInternal(String fileName) {
		boolean status = false;
		try {
			// Because the text comes from readStream, the asset's line breaks are dropped. It is
			// written through FileWriter to getFilesDir()/fileName. openFileOutput then writes the
			// same name in that folder again, replacing the file with default-charset bytes.
			BufferedWriter out = new BufferedWriter(new FileWriter(new File(context.getFilesDir() + File.separator + fileName)));
			String data = readStream(context.getAssets().open(fileName));
			out.write(data);
			out.close();
			FileOutputStream fos = context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			fos.write(data.getBytes());
			fos.close();
			status = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		}
		if(status) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putFloat("VERSION", 1.0f);
			editor.commit();
		}
		return status;
	}
}
