/*
 * Keeps a list of entries loaded from CmosIdc.dat. It fills each entry's value text from the
 * same-named field of a given object by reflection. FieldType selects the format: 1 short, 2
 * double, 3 double array, 4 short array. FillAllValues clears the list, reloads the file and fills
 * every entry. getElement refreshes one matching entry on demand. Reflection errors are swallowed.
 */
package com.talmeno.asr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.Vector;

class CmosIDCValueCollection {
	
	Vector vecItems = new Vector();
	
	public int getCount() { return vecItems.size(); }
	
	public void add(CmosIDCValue value) { vecItems.addElement(value); }
	
	public CmosIDCValue getAt(int ind) { return (CmosIDCValue) vecItems.elementAt(ind); }

	/**
	 * Only the first entry whose name matches is refreshed and returned; null means no entry has
	 * that name.
	 */
	public CmosIDCValue getElement(String fieldName,Object obj) {		
		CmosIDCValue tmp;
		for(int ind=0;ind<vecItems.size();ind++) {
			tmp = (CmosIDCValue) vecItems.elementAt(ind);
			if(tmp.Name.equals(fieldName)) {
				try {
					Class cls   = obj.getClass();
					// getDeclaredField sees only fields declared on the object's own class, not
					// inherited ones.
					Field field = cls.getDeclaredField(fieldName);
					switch (tmp.FieldType) {
					case 1: //TRANS_INT
						tmp.value   = "" + field.getShort(obj);
						break;
					case 2: //TRANS_FLOAT
				    	tmp.value = "" + field.getDouble(obj);
						break;
					case 3://TRANS_COLLECTION_DOUBLE
						double[] arrDouble = (double[]) field.get(obj);
						tmp.value = "";
						for(int i=0;i<arrDouble.length;i++)
							tmp.value = tmp.value + FmtIo.editTxt(arrDouble[i]+"",20);
						break;
					case 4: //TRANS_COLLECTION_INT
						short[] arr = (short[]) field.get(obj);
						tmp.value = "";
						for (int i = 0; i < arr.length; i++)
							tmp.value = tmp.value + FmtIo.editTxt(arr[i] + "", 20);
						break;
					}
				}
				catch(Exception err) {}
				return tmp;
			}
		}		
		return null;
	}

    private void FillFromFile() {

       String FileName = "CmosIdc.dat";

       // Without the file the list stays empty.
       if(!new File(FileName).exists()) return;
       String line = "";
       BufferedReader br = null;

       try {
          FileReader fr = new FileReader(FileName);
          br = new BufferedReader(fr);
          while ((line = br.readLine()) != null) {
             // Each line is name:type:id, with type and id in hex: "tot:3:0A" gives Name tot, type
             // 3, id 10, and length is always 0. A short or bad line throws and stops reading the
             // rest.
             String [] tmp = MigEFT.Split(line, ':');
             add(new CmosIDCValue((byte)Integer.parseInt(tmp[2],16),(short)0,Integer.parseInt(tmp[1],16),tmp[0]));
          }
          br.close();
          fr.close();
       }
       catch(Exception e) {
          Struc.ErrorLog(e);
       }
       finally {
          if (br != null) {
             try { br.close(); } catch (Exception e) {}
          }
       }
    }

	public void FillAllValues(Object obj) {
		CmosIDCValue tmp;
		// Clearing first keeps repeated calls from adding duplicate entries.
		vecItems.removeAllElements();
		FillFromFile();
		for(int ind=0;ind<vecItems.size();ind++) {
			tmp = (CmosIDCValue) vecItems.elementAt(ind);
			FillCmosItem(tmp,obj);
		}
	}
	
	/**
	 * Like getElement, but doubles are cast to long before formatting, so fractions are dropped.
	 */
	private void FillCmosItem(CmosIDCValue tmp,Object obj) {
		
		try {
			Class cls   = obj.getClass();
			Field field = cls.getDeclaredField(tmp.Name);
			switch (tmp.FieldType) {
			case 1: //TRANS_INT
				tmp.value = "" + field.getShort(obj);
			case 2: //TRANS_FLOAT
				tmp.value = "" + (long)field.getDouble(obj);
			case 3://TRANS_COLLECTION_DOUBLE
				double [] arrDouble = (double [])field.get(obj);
				tmp.value = "";
				for(int i=0;i<arrDouble.length;i++) 
				    tmp.value = tmp.value+FmtIo.editTxt(""+(long)arrDouble[i],20);
			case 4: //TRANS_COLLECTION_INT
				short [] arr = (short [])field.get(obj);
				tmp.value = "";
				for(int i=0;i<arr.length;i++) 
				    tmp.value = tmp.value+FmtIo.editTxt(""+arr[i],20);
			}
		}
		catch(Exception err) {}
	}


}
