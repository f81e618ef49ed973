/*
 * Static helpers that write a string to a file, read the first line of a file back, and turn a
 * seed into a shortened Base64 form of its SHA-1 digest.
 */
package scouter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public class AuthUtil {

    /**
     * This pattern formats a date as six digits, the year followed by the month.
     */
    public static SimpleDateFormat monFormat = new SimpleDateFormat("yyyyMM");

    static void save(File path, String pass) {
        BufferedWriter bw = null;

        try{
            bw = new BufferedWriter(new FileWriter(path));
            bw.write(pass);
        } catch (IOException ex) {
            Logger.getLogger(AuthUtil.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException ex) {
                    Logger.getLogger(AuthUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Only the first line is returned. An empty file gives null from readLine, and an I/O failure
     * leaves the empty string set above.
     */
    static String load(File path) {
        BufferedReader br = null;
        FileInputStream fis  = null;
        InputStreamReader ir = null;
        String data = "";

        try{
            fis  = new FileInputStream(path);
            ir   = new InputStreamReader(fis);
            br = new BufferedReader(ir);
            data = br.readLine();
        } catch (IOException ex) {
            Logger.getLogger(AuthUtil.class.getName()).log(Level.SEVERE, null, ex);
        }finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Logger.getLogger(AuthUtil.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        return data;
    }

    /**
     * SHA-1 yields 20 bytes, which Base64 turns into 28 characters ending in one '='. The first
     * regex then scans left to right and deletes each lowercase letter together with the character
     * after it, so "ab1C" becomes "1C" and "xY9" becomes "9". Any '=' still left is removed last.
     */
    static String getEncrypt(String seed) {
        String ret = new String(Base64.encodeBase64(DigestUtils.sha(seed)));
        ret = ret.replaceAll("[a-z].", "");
        return ret.replaceAll("=","");
    }
}
