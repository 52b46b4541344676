/*
 * Static helpers used across the app, sharing no state but the mutable TARGET_MARKET string. They
 * cover stream and string utilities, blocking dialogs for the disclaimer and help text, storage
 * checks that read preferences, the mount table or /proc, extension and MIME lookup, size and
 * density conversions, and ad setup. The dialogs chain: accepting the disclaimer opens help, and
 * several close buttons end the process. For interstitials, initAds must run first to create and
 * load the ad. showInterstitialAd then shows it only once it has loaded, and each close triggers
 * requestNewInterstitial so the same instance is reloaded.
 */
package com.garvonia.allvideodownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.garvonia.allvideodownloader.creativedevallactivity.CreativePreferences;
import com.garvonia.allvideodownloader.creativedevallactivity.GarvoNiaActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class CreativeUtils
{
	/**
	 * Mutable public static; getTargetMarket returns whatever value it holds at call time, so any
	 * assignment elsewhere changes that result.
	 */
	public static String TARGET_MARKET = "GooglePlay";
	
	/**
	 * Copies until read returns -1, in chunks of at most 1024 bytes. Neither stream is closed
	 * here; a read or write failure ends the copy and is thrown on, wrapped unchecked.
	 */
	public static void CopyStream(InputStream is, OutputStream os)
	{
	    final int buffer_size=1024;
	    try
	    {
	        byte[] bytes=new byte[buffer_size];
	        for(;;)
	        {
	          // read may fill fewer than 1024 bytes, so only count bytes are written; a 2500-byte
	          // stream takes writes of 1024, 1024 and 452.
	          int count=is.read(bytes, 0, buffer_size);
	          if(count==-1)
	              break;
	          os.write(bytes, 0, count);
	        }
	    }
	    catch(Exception ex){ throw new RuntimeException(ex); }
	}
	
	public static String getTargetMarket()
	{
		return TARGET_MARKET;
	}
	
	/**
	 * Accepts only what Integer.parseInt takes in base 10: "-42" is true, while null, "", " 7" and
	 * "2147483648" (past int range) all give false.
	 */
	public static boolean isInteger(String input) 
	{
	   try 
	   {
	      Integer.parseInt(input);
	      return true;
	   }
	   catch( Exception exception ) 
	   {
	      return false;
	   }
	}
	
	/**
	 * Despite the name, returns versionName of the hard-coded package, not the numeric version
	 * code; null comes back when the context is null or that package is not found.
	 */
	public static String getAppVersionCode(Context c)
	{
		if(c != null)
		{
			try 
			{
				PackageInfo pInfo = c.getPackageManager().getPackageInfo("com.garvonia.allvideodownloader", 0);
				return pInfo.versionName;
			} 
			catch (PackageManager.NameNotFoundException e){}
		}
		return null;
	}
	
	public static int getSdkVersion()
	{
		return android.os.Build.VERSION.SDK_INT;
	}
	
	 
	/**
	 * Trims whitespace at both ends, then deletes every %, &, !, ?, = and @ anywhere in the
	 * string; "  a&b?.mp4 " becomes "ab.mp4". Other characters, inner spaces and slashes included,
	 * are kept.
	 */
	public static String normalizzaStringaPerDownload(String stringaDaNormalizzare)
	{
		Log.i("normalizzaStringaInizio",stringaDaNormalizzare);
		stringaDaNormalizzare = rtrim(ltrim(stringaDaNormalizzare)).replace("%","").replace("&","").replace("!","").replace("?","").replace("=","").replace("@","");
		Log.i("normalizzaStringaFine",stringaDaNormalizzare);
		return stringaDaNormalizzare;
	}
	
	 /**
	  * Skips leading chars for which Character.isWhitespace is true; an empty or all-whitespace
	  * string gives "".
	  */
	 public static String ltrim(String source) 
	 {
	     int i = 0;
	     while (i < source.length() && Character.isWhitespace(source.charAt(i)))
	         i++;
	     return source.substring(i);
	 }
	
	 /**
	  * Walks back from the end; if every char is whitespace, i reaches -1 and substring(0, 0)
	  * returns "".
	  */
	 public static String rtrim(String source) 
	 {
	     int i = source.length() - 1;
	     while (i >= 0 && Character.isWhitespace(source.charAt(i)))
	         i--;
	     return source.substring(0, i + 1);
	 }
	
	/**
	 * Shows a non-cancelable disclaimer. Accept stores disclaimerFull=false with a synchronous
	 * commit, then opens help with isFirstRun false so closing help does not quit; Close ends the
	 * process through btnCloseListner.
	 */
	public static void alertboxDisclaimerFull(final Context con, final SharedPreferences.Editor editor) 
	{
		TextView view = (TextView)new AlertDialog.Builder(con).setMessage(R.string.disclaimer_full).setTitle("FVD DISCLAIMER").setIcon(R.drawable.ic_info_outline_black_24dp).setCancelable(false).setNeutralButton(con.getString(R.string.accept),new DialogInterface.OnClickListener() 
	    {
	    public void onClick(DialogInterface dialog, int whichButton) 
	        {
	    		editor.putBoolean("disclaimerFull", false);
	    		editor.commit();
	    		alertboxHelp(con,con.getString(R.string.helpTitle), con.getString(R.string.help),false);
	        }
		}).setNegativeButton(con.getString(R.string.alertClose),new btnCloseListner()).show().findViewById(android.R.id.message);
		// The message TextView exists only after show(), so it is looked up on the shown dialog;
		// the movement method makes links in the disclaimer text clickable.
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	
	/**
	 * Non-cancelable help dialog whose only button quits the process when isFirstRun is true and
	 * otherwise just dismisses.
	 */
	public static void alertboxHelp(Context context, String titulo, String mensagem, final boolean isFirstRun) 
	    {
	    	    new AlertDialog.Builder(context).setMessage(mensagem).setTitle(titulo).setIcon(R.mipmap.ic_launcher).setCancelable(false).setNegativeButton(context.getString(R.string.alertClose), new DialogInterface.OnClickListener() 
	    	    {
	    	    	public void onClick(DialogInterface dialog, int whichButton) 
	    	    	{
	    	    		if (isFirstRun)
	    	    		{
	    	    			System.exit(0);	    	    			
	    	    		}
	    	    	}
	    	    }).show();
	    }
	
	/**
	 * Used by dialog buttons that end the app outright with System.exit(0).
	 */
	static class btnCloseListner implements DialogInterface.OnClickListener {
        btnCloseListner() {
        }

        public void onClick(DialogInterface dialog, int whichButton) {
            System.exit(0);
        }
    }
	
	/**
	 * Builds external storage root + "/" + the folder preference (default "All HD Video
	 * Downloader"). A writable directory just returns; otherwise the preferences screen is started
	 * so another folder can be chosen. canWrite is also false when the directory does not exist.
	 */
	public static void isFolderWritable(Activity a)
	{
		Log.i("isFolderWritable","---START---");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(a.getApplicationContext());
		File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+sp.getString("folder", "All HD Video Downloader"));
		Log.i("isFolderWritable",Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+sp.getString("folder", "All HD Video Downloader"));
		
		if (directory.canWrite())
		{
			Log.i("isFolderWritable",directory.getAbsolutePath()+" WRITABLE");
			return;
		}
		else
		{
			// Show me the preferences
			 a.startActivity(new Intent(a, CreativePreferences.class));
		}
		Log.i("isFolderWritable","---END---");
	}
	
	/**
	* Returns the MIME type of the given file
	* @param url The url of the file to get the MIME type.
	* @return String The MIME type.
	*/
	public static String getMimeType(String url) 
	{
		// An extension MimeTypeMap does not know leaves the result null, so callers must handle
		// null.
		String ext = MimeTypeMap.getFileExtensionFromUrl(url);
		String mimeType = null;
		if (ext != null)
		{
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		}
		return mimeType;
	}
	
	
	/**
	 * Lists the primary external storage first, then extra writable mounts parsed from the output
	 * of the mount command. If the command fails, output stays empty and only the primary
	 * directory is returned.
	 */
	public static ArrayList<File> getMounts()
	{
		ArrayList<File> out = new ArrayList<File>();
		out.add(Environment.getExternalStorageDirectory());

		java.lang.Process process = null;
		InputStream is = null;
		int read = -1;
		String output = "";

		try
		{
			process = new ProcessBuilder().command("mount").redirectErrorStream(true).start();
			is = process.getInputStream();
			final byte[] buffer = new byte[1024];
			while ((read = is.read(buffer)) != -1)
				output = output + new String(buffer, 0, read);
			is.close();
			// Waited for only once its output is read, so a long listing cannot fill the pipe.
			process.waitFor();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		// Each mount line is checked on its own: lines naming asec are skipped, and the rest must
		// mention vold, one of the listed file systems and rw. From "/dev/block/vold/179:1
		// /mnt/extSd vfat rw" only /mnt/extSd is added, since the device token contains vold.
		String fileSystems[] = output.split("\n");

		for (String fileSystem : fileSystems)
		{
			if (!fileSystem.toLowerCase(Locale.US).contains("asec"))
			{
				if (fileSystem.matches("(?i).*vold.*(vfat|ntfs|exfat|fat32|ext3|ext4).*rw.*"))
				{
					String[] pieces = fileSystem.split(" ");
					for (String piece : pieces)
					{
						if (piece.startsWith("/"))
							if (!piece.toLowerCase(Locale.US).contains("vold"))
							{
								File fo = new File(piece);
								// File equality compares paths, so a mount point listed twice, or
								// equal to the primary directory's path, is added once.
								if (!out.contains(fo))
									out.add(fo);
							}
					}
				}
			}
		}

		Log.i("out", out.toString());
		return out;
	}
	
	/**
	 * Returns the first known extension found anywhere in the string, checked in array order, so
	 * "a.mp4?x=b.mp3" gives ".mp3" because .mp3 comes first in the array.
	 */
	public static String getFileExtension(String _sUrlEncoded){
     String[] knownExtensions = new String[] {".apk",".mp3", ".ape", ".mp4", ".avi", ".wmv", ".wav", ".asf", ".mpg", ".3gp", ".amr", ".ogg", ".oga", ".ogv", ".wma", ".doc", ".ppt", ".pps", ".ppx", ".xls", ".chm", ".txt", ".zip", ".rar", ".pdf", ".mkv", ".swf", ".flv", ".pcs", ".mov"};  
     
     try
     {
    	 for(int i=0;i<knownExtensions.length;i++)
    	 {
    		 if(_sUrlEncoded.contains(knownExtensions[i]))
    		 {
    			 Log.i("getFileExtension", "Found - "+knownExtensions[i]);
    			 return knownExtensions[i];
    		 }
    	 }
    	// Fallback takes the last dot plus three chars: "clip.jpeg" gives ".jpe". With no dot
    	// (index -1) or fewer than three chars after it, substring throws and the catch returns
    	// "".
    	return _sUrlEncoded.substring(_sUrlEncoded.lastIndexOf("."), _sUrlEncoded.lastIndexOf(".")+4);
     }
     catch(StringIndexOutOfBoundsException exception)
     {
    	 return "";
     }
 }
	
	public static boolean isExternalStorageAvailable()
	{
	     // Only MEDIA_MOUNTED counts; storage mounted read-only reports false.
	     return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static boolean isPackageInstalled(String packagename, Context context)
	{
	    PackageManager pm = context.getPackageManager();
	    try {
	        // getPackageInfo succeeds for any installed package with this name;
	        // NameNotFoundException means it is not installed.
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Runs cat on /proc/cpuinfo and returns the whole output, echoing each chunk to stdout too. An
	 * IOException is printed and whatever was read before it is returned, "" if nothing.
	 */
	public static String ReadCPUinfo()
	{
		String[] DATA = {"/system/bin/cat", "/proc/cpuinfo"};

        ProcessBuilder processBuilder = null;
        InputStream in = null;
        String result = "";

        try
        {
            processBuilder = new ProcessBuilder(DATA);
            Process process = processBuilder.start();
            in = process.getInputStream();
            byte[] re = new byte[1024];
            int count;
            while ((count = in.read(re)) != -1)
            {
                System.out.println(new String(re, 0, count));
                result = result + (new String(re, 0, count));
            }
            in.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        return result;
	}
	
	private static final DecimalFormat DF = new DecimalFormat("0.00");
    /**
     * Formats both byte counts in mebibytes with two decimals: 1572864 of 10485760 bytes gives
     * "1.50M/10.00M".
     */
    public static String getDownloadPerSize(long downloadBytesLong,long fullBytesLong)
    {
        float downloadBytes = downloadBytesLong / 1024.0f / 1024.0f;
        float fullBytes = fullBytesLong / 1024.0f / 1024.0f;
        return DF.format(downloadBytes) + "M/" + DF.format(fullBytes) + "M";
    }
    
    public static final String getPrefix(final String fileName) {
        // Needs a dot in the name; without one lastIndexOf returns -1 and substring(0, -1) throws.
        return fileName.substring(0, fileName.lastIndexOf("."));
    }

    public static final String getSuffix(final String fileName) {
        // Without a dot, lastIndexOf is -1 so the whole name comes back; "a.tar.gz" gives "gz".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }
    
    
    /**
	 * This method converts dp unit to equivalent pixels, depending on device density. 
	 * 
	 * @param resources Resources to get device specific display metrics
	 * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return A float value to represent px equivalent to dp depending on device density
	 */
	public static float dp2px(Resources resources, float dp){
	    final float scale = resources.getDisplayMetrics().density;
	    // The added 0.5 lets a caller's int cast round to nearest: 10dp at density 2.75 is 27.5,
	    // plus 0.5 gives 28.0, cast to 28 instead of 27.
	    return  (dp * scale + 0.5f);
	}

	/**
	 * This method converts sp (scaled pixels) unit to device specific pixels. Use this to get px from sp in case of 
	 * handling fonts.
	 * 
	 * @param resources Resources to get device specific display metrics
	 * @param sp A value in sp (scaled pixels) unit. Which we need to convert into pixels
	 * @return A float value to represent px equivalent to sp value
	 */
	public static float sp2px(Resources resources, float sp){
	    final float scale = resources.getDisplayMetrics().scaledDensity;
	    // No 0.5 is added here, unlike dp2px; scaledDensity also reflects the user's font-size
	    // setting.
	    return  sp * scale;
	}
	
	/**
	 * The banner stays GONE until onAdLoaded makes it visible, so a failed load never shows an
	 * empty slot. The interstitial uses the GarvoNiaActivity unit id when it is non-null and
	 * non-empty, else the string resource, and its load starts before it is returned.
	 */
	public static InterstitialAd initAds(Activity activity, AdView mAdView) 
	    {
		    if (mAdView != null)
		    {
		    	mAdView.setVisibility(View.GONE);
				mAdView.loadAd(new AdRequest.Builder().addTestDevice("43DBDF2D470703548E6D51C2CE617457").addTestDevice("37453600EBBA6C94ADB736C7015A7F58").build());
		    	mAdView.setAdListener(new AdListener() 
		    	{
		           @Override
		           public void onAdLoaded() 
		           {
		               super.onAdLoaded();
		               // Code to be executed when an ad finishes loading.
		               mAdView.setVisibility(View.VISIBLE);
		           }	           
		    	});
		    }
		    
		    final InterstitialAd mInterstitialAd = new InterstitialAd(activity);
	        if (GarvoNiaActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1 != null && GarvoNiaActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1.length() != 0) {
	            mInterstitialAd.setAdUnitId(GarvoNiaActivity.AD_IDS_CONSTANT.AD_MOB_INTRESTITIAL_AD_PUB_ID_1);
	        } else {
	            mInterstitialAd.setAdUnitId(activity.getString(R.string.interstitial_global_ad_unit_id));
	        }
	        // Reloading on close keeps one interstitial instance ready for the next show without
	        // the caller creating another.
	        mInterstitialAd.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	            	CreativeUtils.requestNewInterstitial(mInterstitialAd);
	            }
	        });
	        requestNewInterstitial(mInterstitialAd);
	        return mInterstitialAd;
	    }
		 
	/**
	 * Starts a fresh load on the given instance; showInterstitialAd can display it only after this
	 * load completes.
	 */
	public static void requestNewInterstitial(InterstitialAd mInterstitialAd) 
	    {
	        AdRequest adRequest = new AdRequest.Builder()
	        	.addTestDevice("43DBDF2D470703548E6D51C2CE617457")
	        	.addTestDevice("D02CA7C9010EADC34E20FD0903F9BE5B")
	            .build();
	        mInterstitialAd.loadAd(adRequest);
	    }
	
	/**
	 * Silently does nothing when either argument is null or no ad has finished loading yet.
	 */
	public static void showInterstitialAd(Activity activity, InterstitialAd mInterstitialAd) 
	    {
	        if (activity != null && mInterstitialAd != null) 
	        {
	            if (mInterstitialAd.isLoaded()) 
	            {
	                mInterstitialAd.show();
	            }
	        }
	    }
}
