// A stand-in for the pdzx format SDK's GdSdkLib (another maker's, not on Maven Central): pdzxParser writes the book at inPath to outPath as it is (the local server's pdzx files are plain epubs).
package com.cx.gdsdk;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class GdSdkLib {

	public void pdzxParser(String inPath, String outPath) {
		try {
			Files.copy(new File(inPath).toPath(), new File(outPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
