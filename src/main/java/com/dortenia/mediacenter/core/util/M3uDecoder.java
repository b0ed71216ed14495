package com.dortenia.mediacenter.core.util;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class M3uDecoder {

	 public static final String USERAGENT_STR = "Mozilla/5.0 (iPad; U; CPU OS 3_2 like Mac OS X; en-us) AppleWebKit/531.21.10 (KHTML, like Gecko) Version/4.0.4 Mobile/7B334b Safari/531.21.10";

	/**
     * Checks a playlist entry for validity
     *
     * @param entry The line from the file that specifies the tune
     * @param entries Up until then loaded tunes
     * @return True if entry could be added to the array of tunes, false otherwise
     */
    private static boolean checkPlayListEntry(String entry, int entries)
    {
        // Entries must be at least 3 characters long, trailing whitespace not counted
        int entryLength;

        // Skip trailing whitespace
        entryLength = entry.length();
        // Entries shorter than 3 characters, not counting trailing whitespace, are rejected. "ab
        // " fails and "abc " passes.
        while (entryLength > 0 && Character.isWhitespace(entry.charAt(entryLength - 1)))
        {
            --entryLength;
        }

        if (entryLength < 3)
        {
            return false;
        }

        if (entryLength < entry.length())
        {
            entry = entry.substring(0, entryLength);
        }

        return (true);
    } // checkPlayListEntry()


    /**
	 * 解析直播播放列表
	 * @param url
	 * @return 节目列表
	 */
	public static List<Uri> decodeM3u(String url) {
		// On a malformed URL or an I/O error, the entries read so far are returned. The list is
		// never null.
		List<Uri> tunes = new ArrayList<Uri>();
		Log.v("m3u", "start decode m3u: path:" + url);
		BufferedReader br = null;
		InputStream is = null;
        try {
            if (url.startsWith("http://") || url.startsWith("https://"))
            {
            	URL u = new URL(url);

            	HttpURLConnection huc = (HttpURLConnection)u.openConnection();
    	        huc.setRequestProperty("User-agent", USERAGENT_STR);
    	        huc.connect();
    	        is = huc.getInputStream();

            }
            else
            {
            	File file=null;
            	if (url.startsWith("file://")){
                    file = new File(url.replace("file://", ""));
                }else{
                    file = new File(url);
                }

                is = new FileInputStream(file);
            }

            // The playlist bytes are decoded as GB2312.
            br = new BufferedReader(new InputStreamReader(is,"GB2312"));

            for (String line = br.readLine(); line!=null; line = br.readLine()) {
                // Blank lines and lines starting with '#' are skipped. Kept lines are trimmed
                // before parsing.
                if (line.length() > 0 && line.charAt(0)!='#' && checkPlayListEntry(line, tunes.size()))
                {
                    tunes.add(Uri.parse(line.trim()));
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
        	if( br != null){
        		try {
        			br.close();
        		} catch (IOException e) {
        		}
        	}
        	if( is != null){
        		try {
        			is.close();
        		} catch (IOException e) {
        			e.printStackTrace();
        		}
        	}
        }
        return tunes;
	}

	/**
	 * 判断是否为m3u文件
	 * @param url
	 * @return
	 */
	public static boolean isM3u(String url){
		// The suffix match is case-sensitive, so "a.M3U" does not match, and "x.m3u8" is not an
		// m3u.
		return url!=null&&url.endsWith("m3u");
	}

	/**
	 * 判断是否为m3u8文件
	 * @param url
	 * @return
	 */
	public static boolean isM3u8(String url){
		return url!=null&&url.endsWith("m3u8");
	}
}
