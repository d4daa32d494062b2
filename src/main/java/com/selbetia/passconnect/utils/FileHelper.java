/*
 * Static file utilities for extracting a zip stream into a directory, loading a JSON object from a
 * file with encoding detection and trailing-comma removal, deleting a directory tree, and
 * producing a hex SHA-1 of a file's contents. The unzip, readJson and computeSha1 methods catch
 * their own I/O errors and report failure by returning false or null rather than throwing.
 */
package com.selbetia.passconnect.utils;

import com.selbetia.toolkit.utils.iM3Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileHelper
{
	/**
	 * Unzip the input stream into the output directory.
	 *
	 * @param zipInputStream	An inputStream of the zip file
	 * @param outputDirFile		The target dir, the files will be unzipped into it.
	 *
	 * @return					Whether the process succeeded or not.
	 */
	public static boolean unzip(InputStream zipInputStream, File outputDirFile)
	{
		boolean success = true;

		try
		{
			// Proceeds only if the target already is a directory or did not exist and could be
			// created; an existing plain file at that path means failure.
			if (outputDirFile.isDirectory() || (!outputDirFile.exists() && outputDirFile.mkdirs())) 
			{
				final ZipInputStream zipInput = new ZipInputStream(zipInputStream);
				
				ZipEntry zipEntry = null;
				// Records whether the archive held any entry at all; an archive with no entries
				// makes the method return false.
				boolean fileFound = false;
				try
				{
					while ((zipEntry = zipInput.getNextEntry()) != null) 
					{
						iM3Logger.info("Unzipping " + outputDirFile.getAbsolutePath() + File.separator + zipEntry.getName());
					
						fileFound = true;
					
						// Skip entries that would end up outside the target directory
						final File entryFile = new File(outputDirFile, zipEntry.getName());
						// The trailing separator makes the target itself fail the check, e.g. an
						// entry named ./ resolves to out, as well as sibling paths, e.g.
						// /data/out2/x does not start with /data/out/.
						if (!entryFile.getCanonicalPath().startsWith(outputDirFile.getCanonicalPath() + File.separator))
							continue;
					
						if (!zipEntry.isDirectory()) 
						{
							FileOutputStream fileoutputstream = new FileOutputStream(outputDirFile.getAbsolutePath() + File.separator + zipEntry.getName());
							try
							{
								// Copies the entry 512 bytes at a time; read returns -1 at the end
								// of the current entry, not of the whole archive.
								byte abyte0[] = new byte[512];
								int i;
						
								while ((i = zipInput.read(abyte0)) != -1)
									fileoutputstream.write(abyte0, 0, i);
						
								zipInput.closeEntry();
							}
							finally
							{
								fileoutputstream.close();
							}
						} 
						else
							new File(outputDirFile.getAbsolutePath() + File.separator + zipEntry.getName()).mkdirs();
					}
				}
				finally
				{
					zipInput.close();
				}
				
				if (!fileFound)
				{
					success = false;
				}
			}
			else 
			{
				success = false;
			}
		} 
		catch (Exception e) 
		{
			success = false;
			
			iM3Logger.error(e.getMessage());
		}
		
		return success;
	}
	
	public static JSONObject readJson(File pathFile)
	{
		JSONObject jsonObj = null;

		try 
		{
			BufferedInputStream bufferedinputstream = new BufferedInputStream(new FileInputStream(pathFile));
			byte abyte0[] = new byte[(int)pathFile.length()];
			int k = 0;
			try
			{
				// Loops because a single read may return fewer bytes than requested.
				while (k < abyte0.length)
				{
					k += bufferedinputstream.read(abyte0, k, abyte0.length - k);
				}
			}
			finally
			{
				bufferedinputstream.close();
			}
			
			String s = "UTF-8";
	
			// Java bytes are signed, so -1 and -2 are 0xFF and 0xFE; either byte order of the
			// UTF-16 byte-order mark selects UTF-16, which reads the mark to pick the order, and
			// anything else is decoded as UTF-8.
			boolean littleEndian = abyte0.length >= 2 && abyte0[0] == -1 && abyte0[1] == -2;
			boolean bigEndian = abyte0.length >= 2 && abyte0[0] == -2 && abyte0[1] == -1;
			
			// little-endian UTF-16 BOM = FF FE
			if (littleEndian || bigEndian)
				s = "UTF-16";
			
			String json = new String(abyte0, s);
			
			// Drops a comma that only whitespace separates from a closing bracket or brace, e.g.
			// {"a":[1,2,],} becomes {"a":[1,2]}.
			json = json.replaceAll(",[\\s\\n]*([\\]\\}])", "$1");
			
			jsonObj = new JSONObject(json);
		} 
		catch (FileNotFoundException e2) { e2.printStackTrace(); } 
		catch (IOException e) { e.printStackTrace(); } 
		catch (JSONException e) { e.printStackTrace(); }
		
		return jsonObj;
	}
	
	public static boolean deleteRecursively(File dir)
	{
		// listFiles returns null for a plain file or an unreadable directory, in which case only
		// the final delete is tried; the result reflects only whether dir itself was removed.
		File[] contents = dir.listFiles();
	
		if (contents != null) 
		{
			for (int i = 0; i < contents.length; i++)
				if (contents[i].isDirectory())
					deleteRecursively(contents[i]);
				else
					contents[i].delete();
		}
		
		return dir.delete();
	}
	
	public static String computeSha1(File file) 
	{
		try
		{
			final FileInputStream fin = new FileInputStream(file);
			DataInputStream in = new DataInputStream(fin);
			// readFully fills a buffer sized from the file length, or throws if the stream ends
			// sooner.
			byte[] content = new byte[(int)file.length()];
			try
			{
				in.readFully(content);
			}
			finally
			{
				in.close();
				fin.close();
			}

			final MessageDigest md = MessageDigest.getInstance("SHA1");

			byte[] result = md.digest(content);

			final StringBuffer hexString = new StringBuffer();
			
			for (int i=0; i < result.length; i++) 
				hexString.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
				
			return hexString.toString();
		} 
		catch (IOException e) { iM3Logger.error(e.getMessage()); }
		catch (NoSuchAlgorithmException e) { iM3Logger.error(e.getMessage()); }
		
		return null;
	}
}
