/*
 * Keeps small text files for the app: a search history under the app's internal data folder, and
 * image files in a fixed folder on external storage. Internal files live under
 * /data/<package>/file/ below the data directory. saveSearchWord reads the history with loadFile
 * and writes the whole list back with saveFile. Images are stored as text and turned into Bitmaps
 * by Tools.StringToBitmap when read. The position-based methods select files by their index in
 * listFiles() of the image folder.
 */
package cn.LormeRia.PetHelper.dataBase;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileManager
{
	public static final String packageName = "cn.LormeRia.PetHelper";
	public static final String file_searchHis = "searchHis.xh";
	public static final String Images = "/1158/images/";	
	
	/**
	 * History format: every entry sits between CRLF pairs, newest first, e.g. "\r\nb\r\na\r\n".
	 * Blank or whitespace-only words are ignored.
	 */
	public static void saveSearchWord(String searchWord,String path){
		if((searchWord==null)||(searchWord.trim().length()<=0)){ return; }
		// A missing or unreadable history comes back as "", which is handled below as an empty
		// list.
		String s = loadFile(path);
		
		if(s.length()==0){
			s = "\r\n";
		}else{
			// A history written by this method already starts with CRLF, because its empty first
			// line is read back as "\r\n". Only other content gets wrapped here.
			if(s.indexOf("\r\n")!=0){ s = "\r\n"+s+"\r\n"; }
		}
		
		// move the word to the front; keep the history to a bounded number of entries
		if(s.indexOf("\r\n"+searchWord+"\r\n")>=0){
			// Repeating "a" in "\r\nb\r\na\r\n" first removes it, giving "\r\nb\r\n", then
			// prepends it, giving "\r\na\r\nb\r\n".
			s = s.replace("\r\n"+searchWord+"\r\n", "\r\n");
			s = "\r\n"+searchWord+s;
		}else{
			// split drops trailing empty strings but keeps the empty first one, so 50 entries give
			// length 51. The loop then copies entries 1 to 49 after the new word and drops the
			// oldest, keeping 50.
			String[] list = s.split("\r\n");
			if(list.length>=51){
				s = "\r\n"+searchWord;
				for(int i=1;i<list.length-1;i++){
					s+="\r\n"+list[i];
				}
				s+="\r\n";
			}else{
				s = "\r\n"+searchWord+s;
			}
		}
		
	    // false means overwrite, so the file holds exactly the rebuilt list.
	    saveFile(path, s, false);
	}
	
	/**
	 * Writes fileContents, encoded in the platform default charset, to the internal file folder,
	 * creating missing folders. iscoded is passed as FileOutputStream's append flag, so true
	 * appends and false overwrites. Returns the File, or null if anything threw.
	 */
	public static File saveFile(String fileName, String fileContents, boolean iscoded) {
		File file = new File(Environment.getDataDirectory() + "/data/"+packageName+"/file/" + fileName);
		
		try {
			boolean  parent = file.getParentFile().exists();
			
			if (!parent) {
				file.getParentFile().mkdirs();
				
			}
			
			FileOutputStream fileOut = new FileOutputStream(file,iscoded);
			fileOut.write(fileContents.getBytes());
			fileOut.flush();
			fileOut.close();
		} catch (Exception e) {
			file = null;
		}

		return file;
	}

	/**
	 * Reads the file line by line and ends every line with CRLF, the last one included, whatever
	 * separator the file used. Returns "" when the file is missing or a read fails.
	 */
	public static  String loadFile(String fileName) {
		StringBuilder sb = new StringBuilder();
		String r = "";
		try {
			FileInputStream fileIn = new FileInputStream(Environment.getDataDirectory() + "/data/"+packageName+"/file/" + fileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fileIn));
			String s = null;
			while ((s = br.readLine()) != null) {
				sb.append(s + "\r\n");
			}
			br.close();
			fileIn.close();
			r = sb.toString();
		} catch (Exception e) {
			return r;
		}
		return r;
	}

	/**
	 * For a plain file, returns the result of deleting it. For a folder, deletes only its direct
	 * children and returns true. The length check keeps an empty name, which points at the base
	 * folder itself, from being emptied.
	 */
	public static  boolean delFile(String fileName) {
		File file = new File(Environment.getDataDirectory() + "/data/"+packageName+"/file/" + fileName);
		if (file.isFile()) {
			return file.delete();
		}

		if (fileName.length() > 0 && file.isDirectory()) {
			File files[] = file.listFiles();
			for (int i = 0; i < files.length; i++)
				files[i].delete();
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Deletes the image files at the given indexes of the folder listing, so the positions must
	 * come from a listing of the folder in the same state. Returns false in every case.
	 */
	public static boolean delFile(ArrayList<Integer> positions){
		String imagePath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/"+Images;
		File file = new File(imagePath);
		File files[] = file.listFiles();
		for(int i=0;i<positions.size();i++){
			file = files[positions.get(i)];
			file.delete();
		}
		return false;
		
	}
	
	/**
	 * Overwrites fileName inside the image folder with the text, creating the folder if needed.
	 */
	public static  File saveSDFile(String fileName, String fileContents) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/"+Images+fileName);
		try {
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			FileOutputStream fileOut = new FileOutputStream(file);
			fileOut.write(fileContents.getBytes());
			fileOut.flush();
			fileOut.close();
		} catch (Exception e) {
			HYLog.w("hy", "保存异常");
			return null;
		}
		return null;
	}
	
	
	/**
	 * Reads every file in the image folder, rebuilds its text with CRLF line ends and converts it
	 * to a Bitmap. Files that fail are logged and skipped, so list indexes match file indexes only
	 * when nothing fails. Returns an empty list when the folder is missing.
	 */
	public static List<Bitmap> loadImage(){
		List<Bitmap> list = new ArrayList<Bitmap>();
		String imagePath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/"+Images;
		File file = new File(imagePath);
		if(file.exists()){
			File files[] = file.listFiles();
			for(int i=0;i<files.length;i++){
				file = files[i];
				StringBuilder sb = new StringBuilder();
				BufferedReader br = null;
				try {
					FileInputStream fileIn = new FileInputStream(file.getPath());
					br = new BufferedReader(new InputStreamReader(fileIn));
					String s = null;
					while ((s = br.readLine()) != null) {
						
						sb.append(s + "\r\n");
					}
					Bitmap bitmap = Tools.StringToBitmap(sb.toString());
					list.add(bitmap);
					br.close();
					fileIn.close();
					
				} catch (Exception e) {
					HYLog.w("hy", "读取异常");
				} finally {
					if (br != null) { try { br.close(); } catch (Exception e) { } }
				}
			}
		}
		return list;
	}
	
	/**
	 * Works like loadImage() but reads only the files at the given listing indexes, in the order
	 * the positions are given.
	 */
	public static List<Bitmap> loadImage(ArrayList<Integer> positions){
		List<Bitmap> list = new ArrayList<Bitmap>();
		String imagePath =Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/"+Images;
		File file = new File(imagePath);
		File files[] = file.listFiles();
		for(int i=0;i<positions.size();i++){
			file = files[positions.get(i)];
			StringBuilder sb = new StringBuilder();
			BufferedReader br = null;
			try {
				FileInputStream fileIn = new FileInputStream(file.getPath());
				br = new BufferedReader(new InputStreamReader(fileIn));
				String s = null;
				while ((s = br.readLine()) != null) {
					
					sb.append(s + "\r\n");
				}
				Bitmap bitmap = Tools.StringToBitmap(sb.toString());
				list.add(bitmap);
				br.close();
				fileIn.close();
				
			} catch (Exception e) {
				HYLog.w("hy", "读取异常");
			} finally {
				if (br != null) { try { br.close(); } catch (Exception e) { } }
			}
		}
		
		return list;
	}

	
	/**
	 * Opens the external storage root + state + fileName, so state must carry its own leading and
	 * trailing separators. Returns null when the file is missing; the caller closes the stream.
	 */
	public static  InputStream loadSDFile(String fileName,String state) {
		FileInputStream fileIn =null;
		try {
			fileIn = new FileInputStream(Environment.getExternalStorageDirectory().getAbsolutePath()+state+fileName);
		} catch (FileNotFoundException e) {
		}
		return fileIn;
	}

	/**
	 * Deletes the file at index position in the image folder listing.
	 */
	public static void delSDFile(int position) {
		File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/data/"+Images);
		if (file.isFile()) {
			file.delete();
		}

		if (file.length() > 0 && file.isDirectory()) {
			File files[] = file.listFiles();
			files[position].delete();
		}
		return ;
	}
	

	

}
