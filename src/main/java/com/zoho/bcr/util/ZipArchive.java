/*
 * Writes one file as the only entry of a new password-protected AES zip archive, using winzipaes
 * with its BouncyCastle encrypter. The entry takes the source file's bare name, the input stream
 * is closed in every case, and the archive is closed in a finally block; an IOException from
 * opening, adding or closing makes zip return null instead of the destination path.
 */
package com.zoho.bcr.util;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ZipArchive {

    public static String zip(String sourceFile, String destinationFile, String password) {

        File sourcefileObj = new File(sourceFile);
        File archiveFileObj = new File(destinationFile);
        AESEncrypterBC aesEncrypter = new AESEncrypterBC();
        AesZipFileEncrypter zipEncrypter = null;
        try {
            zipEncrypter = new AesZipFileEncrypter(archiveFileObj, aesEncrypter);
            // add a stream
            InputStream sourceStream = new FileInputStream(sourcefileObj);
            try {
                zipEncrypter.add(sourcefileObj.getName(), sourceStream, password);
            } finally {
                sourceStream.close();
            }
        } catch (IOException ex) {
            // A missing source file throws FileNotFoundException, an IOException, so it also ends
            // here.
            destinationFile = null;
        }finally {
            if(zipEncrypter != null) {
                try {
                    zipEncrypter.close();
                } catch (IOException ex) {
                    destinationFile = null;
                }
            }
        }
        // The destination path, or null when an IOException stopped the archive from being
        // written.
        return  destinationFile;
    }
}
