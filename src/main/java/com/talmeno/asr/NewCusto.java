package com.talmeno.asr;

class NewCusto extends GdCusto {
  
 // Runs the base action, then re-enables reader and device I/O
 @Override
 int action1(int spec){
     int ret = super.action1(spec);
     
     // Failures enabling I/O are only logged; the base result is still returned.
     try{
    	 RdrIo.setEnabled = true;
    	 DevIo.setEnabled(true);
    	 
     }
     catch(Exception e){
    	ErrorLog(e);
     }
     
     return ret;   
    }
 
 
}
