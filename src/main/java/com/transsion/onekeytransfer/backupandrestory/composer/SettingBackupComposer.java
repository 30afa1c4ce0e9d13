/*
 * Backs up three settings items: the default ringtone, the lock-screen (magazine) wallpaper and
 * the home wallpaper. Each is copied or re-encoded into StoragePaths.ONEKEY_DIR and described by a
 * ListItemInfo, and isCheck and filePath are set only when a non-empty file results. The Composer
 * lifecycle methods here are fixed stubs, so the real work is done by the three get...Info
 * methods, which callers invoke directly. Lock-screen retrieval branches on SDK level and the
 * ro.product.brand system property. It either decodes WallpaperManager's lock file or copies a
 * fixed on-disk image byte for byte.
 */
package com.transsion.onekeytransfer.backupandrestory.composer;

import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.transsion.onekeytransfer.backupandrestory.listener.EngineListener;
import com.transsion.onekeytransfer.backupandrestory.log.Logger;
import com.transsion.onekeytransfer.backupandrestory.log.StoragePaths;
import com.transsion.onekeytransfer.util.FileCopyUtils;
import com.transsion.onekeytransfer.util.ReflectHelper;
import com.transsion.onekeytransfer.widget.ListItemInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SettingBackupComposer extends Composer {

	public SettingBackupComposer(Context ctx, EngineListener _reporter) {
		super(ctx);
		this.setReporter(_reporter);

	}

	@Override
	public int getType() {
		return 8;
	}

	@Override
	public int getCount() {
		// The count is fixed at 3 no matter how many of the three items actually produce a file.
		return 3;
	}

	@Override
	public boolean init() {
		return true;
	}


	@Override
	public boolean composeNext() {
		return true;

	}
	@Override
	public boolean isAfterLast() {
		return false;
	}

	// Copies the device's lockscreen wallpaper file (location depends on brand and SDK) to the given path
	private boolean saveLockscreenWallpaper(String lockscreenfile) {

		FileOutputStream fileoutstream = null;
		FileInputStream lockScreenStream = null;
		int readlength = 0;
		int buffersize = 1024 * 1024; // 1mb
		boolean result = false;
		final String XTHEME_LOCK_PAPER_PINKPONG = "/data/data/com.android.systemui/files/lock_wallpaper.png";
		final String XTHEME_LOCK_PAPER = "/data/data/com.reallytek.gallery/files/lock_wallpaper.png";
		final String ANDROID_6_LOCK_PAPER = "/data/local/wallpaper/keyguard_wallpaper.png";
		final String ANDROID_5_4_LOCK_PAPER = XTHEME_LOCK_PAPER;
		try {
			// The destination is opened, which creates or truncates it, before any source is
			// opened. A missing source therefore leaves an empty destination file and a false
			// result.
			fileoutstream = new FileOutputStream(lockscreenfile);
			 // On SDK M, devices of the checked brand read one of the two theme image paths,
			 // chosen by xthemeAdvancedSupported. All other devices read ANDROID_6_LOCK_PAPER.
			 if(Build.VERSION.SDK_INT==Build.VERSION_CODES.M){
			 Logger.logDebug("onekey_transferSettingBackupComposer",
			 "android M");
			 if(ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("Infinix")){
				 if(xthemeAdvancedSupported){
					 lockScreenStream = new FileInputStream(XTHEME_LOCK_PAPER_PINKPONG);
				 }else{
					 lockScreenStream = new FileInputStream(XTHEME_LOCK_PAPER);
				 }
			 }else{
				 lockScreenStream = new FileInputStream(ANDROID_6_LOCK_PAPER);
			 }
			  
			 }else{
				 Logger.logDebug("onekey_transferSettingBackupComposer","android L or android K");
				 if(ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("Infinix")){
					 if(xthemeAdvancedSupported){
						 lockScreenStream = new FileInputStream(XTHEME_LOCK_PAPER_PINKPONG);
					 }else{
						 lockScreenStream = new FileInputStream(XTHEME_LOCK_PAPER);
					 }
				 }else{
					 // Devices of other brands below Lollipop read ANDROID_5_4_LOCK_PAPER, which
					 // is the same path as XTHEME_LOCK_PAPER. Lollipop and later, apart from M,
					 // use ANDROID_6_LOCK_PAPER.
					 if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
						 lockScreenStream = new FileInputStream(ANDROID_5_4_LOCK_PAPER);
					 }else{
						 lockScreenStream = new FileInputStream(ANDROID_6_LOCK_PAPER);
					 }
					 
				 }
			 }
			 
			byte[] bufffer = new byte[buffersize];
			// Each pass writes exactly the bytes just read, up to 1 MB. result becomes true only
			// after read returns -1 at end of stream.
			while ((readlength = lockScreenStream.read(bufffer)) != -1) {
				fileoutstream.write(bufffer, 0, readlength);
			}
			result = true;

		} catch (FileNotFoundException e) {
			Logger.logDebug("onekey_transferSettingBackupComposer",
					"FileNotFoundException    lockwalllpaepr");
			e.printStackTrace();
		} catch (IOException e) {
			Logger.logDebug("onekey_transferSettingBackupComposer",
					"IOException    lockwalllpaepr" + e.toString());
			e.printStackTrace();
		}catch(Exception e){
			Logger.logDebug("onekey_transferSettingBackupComposer","Exception    lockwalllpaepr" + e.toString());
			e.printStackTrace();
		} finally {
			try {
				if (fileoutstream != null) {
					fileoutstream.close();

				}
				if (lockScreenStream != null) {
					lockScreenStream.close();
				}
				Logger.logDebug("onekey_transferSettingBackupComposer",
						"saveLockscreenWallpaperFile  result   =" + result);
				// Because this return sits inside finally, the method returns here whenever both
				// closes succeed. The code after the finally block runs only when a close throws
				// IOException.
				return result;

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		Logger.logDebug("onekey_transferSettingBackupComposer",
				"saveLockscreenWallpaperFile  result2   =" + result);
		return result;
	}

	/**
	 * Read once, when the class is initialised. It is true only when the property is exactly "1".
	 */
	private static final boolean xthemeAdvancedSupported = ReflectHelper.getSystemProperty("ro.rlk_xtheme_advanced_support").equals("1");

	/**
	 * Always recycles the bitmap afterwards, so callers must not use it after this call. Returns
	 * whether the file was written and closed.
	 */
	public static boolean saveBitmapAsJpeg(Bitmap bitmap, String filename) {
		File file = new File(filename);
		FileOutputStream fileoutputstream = null;
		boolean result = false;
		try {
			fileoutputstream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutputstream);
			fileoutputstream.flush();
			fileoutputstream.close();
			result = true;
		} catch (FileNotFoundException e) {
			Logger.logDebug("onekey_transferSettingBackupComposer",
					e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Logger.logDebug("onekey_transferSettingBackupComposer",
					e.toString());
			e.printStackTrace();
		} finally {
			// Setting bitmap to null clears only this parameter. The caller's variable still
			// refers to the recycled bitmap.
			if ((bitmap != null) && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		return result;
	}

	/**
	 * Resolves a media URI to a file path by reading the DATA column of the first matching row. On
	 * SDK M with a brand matching the checks, an empty first result falls back to the URI stored
	 * in the Settings.System key read below. On any other device or SDK, an empty first result
	 * gives null, as does a null uri.
	 */
	public String  getPathFromUri(Context context,Uri uri){
		Logger.logDebug("onekey_transferSettingBackupComposer", "method  getpathfromuri  start uri "+uri);
		if(uri==null){
			return null;
		}
	        String path=null;
	        final String column = MediaStore.Audio.Media.DATA;
	        final String[] projection = {
	            column
	        };

	        Cursor cursor = null;
	        String audio_path;
			ContentResolver cr = context.getContentResolver();
	        try {
	            cursor = cr.query(uri, projection,null, null,null);
	            if (cursor != null && cursor.moveToFirst()) 
	            {
	                final int column_index = cursor.getColumnIndexOrThrow(column);
	                path = cursor.getString(column_index);
	            }else{
	                path =null;
	            }
	        }

	        finally {
	            // Keeps the first query's result so the code below can tell whether the fallback
	            // is needed. It is also what gets returned when that first query succeeds.
	            audio_path = path;
	            if (cursor != null) {
	                cursor.close();
	            }
	        }

	        if(audio_path==null){
	        	if((ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("Infinix")||
		   				 ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("TECNO"))&&
		   				 Build.VERSION.SDK_INT == Build.VERSION_CODES.M){
		        	Uri defaulturi=null;
		        	String defaultPath = Settings.System.getString(context.getContentResolver(), "mtk_audioprofile_default_ringtone");
		        	// A missing setting leaves defaulturi null, so no fallback query runs and path
		        	// stays null.
		        	if (defaultPath == null) {
		        		defaulturi = null;
		        	}else{
		        		defaulturi = Uri.parse(defaultPath);
		        	}
		        	
		        	if(defaulturi != null){
		               cursor = cr.query(defaulturi,projection,null, null,null);    
		               if(cursor !=null && cursor.moveToFirst()){
		               final int column_index = cursor.getColumnIndexOrThrow(column);
		               path = cursor.getString(column_index);
		                 
		               }  
		              }

		        	Logger.logDebug("onekey_transferSettingBackupComposer",
				        	"   defaultPath: "+path+
				        	"   defaulturi:"+defaulturi);
		        	if(cursor != null){
		        		cursor.close();
		        	}

	        	}else if((ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("Infinix")||
		   				 ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase("TECNO"))&&
		   				 Build.VERSION.SDK_INT>Build.VERSION_CODES.M){
						
						if(cursor != null){
		        			cursor.close();
					    } 
				}
	        	}
	        	// A path found by the first query always wins. The fallback result reaches the
	        	// caller only through path when audio_path is null.
	        	if(audio_path!=null){
	        	Logger.logDebug("onekey_transferSettingBackupComposer", "audio_path:" + audio_path);
	        	path=audio_path;
	        	}
	       return path;
	}

	/**
	 * Resolves the device's default ringtone to a file and stages it in ONEKEY_DIR under the same
	 * file name. If the ringtone is already that staged file, it is used in place without copying.
	 * An empty file still returns info but leaves isCheck false.
	 */
	public ListItemInfo getRingtoneInfo() {
		ListItemInfo info = new ListItemInfo("ringtone");
		info.isCheck = false;
		info.uri = RingtoneManager.getActualDefaultRingtoneUri(mContext,RingtoneManager.TYPE_RINGTONE);
		if (info.uri != null){
			String path = getPathFromUri(mContext,info.uri);
			
			if(path!=null){
			
				File ringtoneFile = new File(path);
				// Example: if ringtoneFile.getName() is "a.mp3", the test passes only when path
				// equals ONEKEY_DIR + "/a.mp3". In that case the file is the staged copy itself.
				if (path.equals(StoragePaths.ONEKEY_DIR+ File.separator+ ringtoneFile.getName())) {
					Logger.logDebug("onekey_transferSettingBackupComposer","the same file");
					if(ringtoneFile.length()>0){
						info.fileSize = ringtoneFile.length();
						info.isCheck = true;
						info.filePath = path;

					}
					return info;
				}
				File cacheRingtoneFile = new File(StoragePaths.ONEKEY_DIR+ File.separator+ ringtoneFile.getName());
				try {
					// If the copy throws, fileSize is not updated here and isCheck keeps the false
					// set above.
					FileCopyUtils.copyFile(ringtoneFile, cacheRingtoneFile);
					info.fileSize = cacheRingtoneFile.length();
					if(info.fileSize>0){
						info.isCheck = true;
						info.filePath = cacheRingtoneFile.getAbsolutePath();

					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// getPathFromUri is called again just to build this log message, which repeats its
				// content queries.
				Logger.logDebug("onekey_transferSettingBackupComposer", "uri =" + info.uri
						+"   path="+getPathFromUri(mContext,info.uri)+"   length:"+info.fileSize);
			}
		}	
	
			Logger.logDebug("onekey_transferSettingBackupComposer", "getringtonepath   "
					+ info.filePath);

			Logger.logDebug("onekey_transferSettingBackupComposer", "getRingtoneUri    "
					+ info.uri
					+ "   name   "
					+ info.name
					+ "  filesize    "
					+ info.fileSize
					+ "   ischeck   "
					+ info.isCheck);

			return info;


	}

	/**
	 * Stages the lock-screen wallpaper as ONEKEY_DIR/magzine_wallpaper, only on devices whose
	 * ro.product.brand matches one of the two checked values. Above SDK M it decodes
	 * WallpaperManager's FLAG_LOCK wallpaper file and re-encodes it as JPEG. At M or below it
	 * copies a fixed image file unchanged. fileSize is preset to 0, so an unsupported brand or any
	 * failure reports 0 with isCheck unset.
	 */
	public ListItemInfo getMagazineWallpaperInfo() {
		ParcelFileDescriptor fd;
		boolean res = false;
		Bitmap bitmap = null;
		String filepath = StoragePaths.ONEKEY_DIR + File.separator
				+ "magzine_wallpaper";

		ListItemInfo info = new ListItemInfo("magzine_wallpaper");
		info.fileSize =0;
		if (ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase(
				"Infinix")
				|| ReflectHelper.getSystemProperty("ro.product.brand").equalsIgnoreCase(
						"TECNO")) {

			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
				fd = WallpaperManager.getInstance(mContext).getWallpaperFile(
						WallpaperManager.FLAG_LOCK);
				Logger.logDebug("onekey_transferSettingBackupComposer",
						"fd==null " + fd);
				// A null descriptor skips decoding and leaves res false.
				if (fd != null) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
						// saveBitmapAsJpeg recycles the bitmap, so the later recycle check here
						// finds it already recycled. A descriptor that does not decode gives no
						// bitmap and no file.
						res = bitmap != null && saveBitmapAsJpeg(bitmap,filepath);

					
						
					} catch (java.lang.OutOfMemoryError e) {
						
						// An OutOfMemoryError during decode leaves res false, so no item is
						// offered.
						Logger.logDebug("onekey_transferSettingBackupComposer", "Can't decode file");
					} finally {
						if (fd != null) {
							try {
								fd.close();
								if ((bitmap != null) && !bitmap.isRecycled()) {
									bitmap.recycle();
									bitmap = null;
								}
							} catch (IOException e) {
								e.printStackTrace();
							}

						}
					}
				}
			} else {

				res = saveLockscreenWallpaper(filepath);
			}
			// The size is taken from the file on disk after writing, not from the bitmap.
			if (res) {
				info.fileSize = new File(filepath).length();
				info.filePath = filepath;
				info.isCheck = true;

			}
			Logger.logDebug("onekey_transferSettingBackupComposer",
					"listinfo size " + info.fileSize);
			Logger.logDebug("onekey_transferSettingBackupComposer", "getLockPaperUri    "
					+ info.uri
					+ "path   "
					+ info.filePath
					+ "   name   "
			
					);

			Logger.logDebug("onekey_transferSettingBackupComposer", "getLockPaper  "
					+" name" + info.name
					+ "  filesize    "
					+ info.fileSize
					+ "   ischeck   "
					+ info.isCheck);
		} else {
			Logger.logDebug("onekey_transferSettingBackupComposer",
					"not support brand  ");
		}
		
		return info;
	}

	/**
	 * Re-encodes the current home wallpaper as a quality-100 JPEG at ONEKEY_DIR/wallpaper. The
	 * Drawable from getDrawable must be a BitmapDrawable; any other type makes the cast throw
	 * ClassCastException out of this method.
	 */
	public ListItemInfo getMainWallpaperInfo() {
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
		ListItemInfo info = new ListItemInfo("wallpaper");
		info.isCheck = false;
		Bitmap bitmap = null;
		Drawable newWallpaperDrawable = wallpaperManager.getDrawable();
		Logger.logDebug("onekey_transferSettingBackupComposer",
				"saveMainWallpaper");

		if (newWallpaperDrawable == null) {
			Logger.logDebug("onekey_transferSettingBackupComposer",
					"wallpaper is empty");
		} else {
			bitmap = ((BitmapDrawable) newWallpaperDrawable).getBitmap();
			File wallpaperfile = new File(StoragePaths.ONEKEY_DIR
					+ File.separator + "wallpaper");
			FileOutputStream fileoutstream = null;
			try {
				fileoutstream = new FileOutputStream(wallpaperfile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileoutstream);
				fileoutstream.flush();
				fileoutstream.close();

				// A zero-length result leaves filePath unset and isCheck false, even though info
				// is still returned.
				info.fileSize = wallpaperfile.length();
				
				if (info.fileSize > 0) {
					info.filePath = wallpaperfile.getAbsolutePath();
					Logger.logDebug("onekey_transferSettingBackupComposer",
							"filesize " + wallpaperfile.length());
					info.isCheck = true;

				}
				// A successful write returns here, before the finally block's extra close. The two
				// logs after the try block therefore run only after a caught exception or when no
				// drawable exists.
				return info;

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Logger.logDebug("onekey_transferSettingBackupComposer",
						"FileNotFoundExcepti" +e.toString());
			} catch (IOException e) {
				e.printStackTrace();
				Logger.logDebug("onekey_transferSettingBackupComposer",
						"IOException" +e.toString());
			} finally {
				if ((bitmap != null) && !bitmap.isRecycled()) {

				}
				// The stream was already closed on the success path, so this close matters only
				// when compress or flush threw first.
				if (fileoutstream != null) {
					try {
						fileoutstream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
			Logger.logDebug("onekey_transferSettingBackupComposer", "getmainPaperuri    "
					+ info.uri
					+ "   name   "
					+ info.name
					+ "  filesize    "
					+ info.fileSize
					+ "   ischeck   "
					+ info.isCheck);

			Logger.logDebug("onekey_transferSettingBackupComposer", "getmainpaperpath    "
					+ info.filePath);
		}
		return info;

	}


}
