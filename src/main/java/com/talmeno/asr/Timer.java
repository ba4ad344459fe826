/*
 * Measures wall-clock milliseconds since the last reset; elapsed counts from t, so callers reset
 * before timing.
 */
package com.talmeno.asr;

 class Timer
 {
   long t = 0;

   public void Timer()
   {
    reset();
   }

   public long elapsed()
   {
    return(System.currentTimeMillis() - t);
   }

   public void print(String s)
   {
    Struc.ErrorLog(s + ":" + elapsed() + " msec.");
    System.out.println(s + ":" + elapsed() + " msec.");
   }

   public void reset()
   {
    t = System.currentTimeMillis();
   }
 }
