package com.cx.gdsdk;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for the pdzx format SDK (com.cx.gdsdk, not on Maven Central): pdzxParser writes the
 * book at inPath to outPath as it is (the local server's pdzx files are plain epubs).
 */
public class GdSdkLib {

	public void pdzxParser(String inPath, String outPath) {
		try {
			Files.copy(new File(inPath).toPath(), new File(outPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
