/*
 * Console tool that asks for a password and, on a match, removes a fixed file under /home/reg,
 * printing whether the register may be opened for sales. Settings from GdPos.env are loaded into
 * the system properties first, so the ZPASS entry there overrides the built-in default.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class RecoverZ {
    
     public static void main(String[] args) {
         // Deletes this file only when the trimmed input matches the expected value, ignoring
         // case: the ZPASS setting of GdPos.env, 99999 when it is not set.
         File zrap = new File("/home/reg/a2bdef3");
         try {
         try (FileInputStream env = new FileInputStream("GdPos.env")) {
             System.getProperties().load(env);
         } catch (IOException e) { }
         BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
         System.out.println("Kasayi satisa acmak icin sifreyi giriniz:");
         // At end of input readLine returns null and trim throws; the outer catch then prints the
         // failure message.
         String password = br.readLine().trim();       
         if (password.equalsIgnoreCase(System.getProperty("ZPASS", "99999"))) {
             if (zrap.exists()) {
                 zrap.delete();
                 System.out.println("Islem basarili.Kasayi acabilirsiniz.");
             } else {
                 System.out.println("Dosya mevcut degil kasayi acabilirsiniz.");
             }
         } else {
             System.out.println("Sifreyi yanlis girdiniz.Lutfen tekrar deneyiniz.");
         }
         
         }catch(Exception e){
             System.out.println("Islem basarisiz.Lutfen tekrar deneyiniz.");
         }       
     }
}
