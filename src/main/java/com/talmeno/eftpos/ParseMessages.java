/*
 * Looks up values in a D10 response's payment data list, matching either by tag text or by
 * description, and reports whether any slip carries parsed lines. The per-field getters at the end
 * turn a fixed tag number into upper-case hex text and search by tag. A lookup returns an empty
 * string or null when its input is null or empty, when nothing matches, or when the search throws.
 */
package com.talmeno.eftpos;

import apiresources.D10Response;
import apiresources.PaymentDataList;
import apiresources.SlipInfo;

import java.util.List;

public class ParseMessages {
	
	public String getTagString(int tag){
		
		// For example, 0xDFEE67 becomes "dfee67" from toHexString and then "DFEE67", which must
		// match the stored tag exactly because the comparison is case-sensitive.
		return Integer.toHexString(tag).toUpperCase();
		}
		
		public String getValueByTagPaymentDataList(String tagValue,List<PaymentDataList> list){
		try{	
			if((tagValue != null && tagValue.length()>0)&& (list != null && list.size()>0)){
				// The first entry whose tag equals tagValue wins; its value is trimmed, and a null
				// value yields "".
				for(PaymentDataList ent : list){
					if(ent != null && ent.getTag() !=null){
							if(ent.getTag().equals(tagValue))
								return (ent.getValue()== null) ? "" : ent.getValue().trim();
					}
				}
			}	
		}catch(Exception ex){}
		
			return "";
		}
	 
		public String getValuePaymentDataList(String tagValue,List<PaymentDataList> list){
			try{	
				if((tagValue != null && tagValue.length()>0)&& (list != null && list.size()>0)){
					// Same search as the tag lookup, but compared against each entry's
					// description.
					for(PaymentDataList ent : list){
						if(ent != null && ent.getDescription() !=null){
								if(ent.getDescription().equals(tagValue))
									return (ent.getValue()== null) ? "" : ent.getValue().trim();
						}
					}
				}	
			}
			catch(Exception ex){}
			
				return "";
		} 
		
		public boolean SlipInfoExist(List<SlipInfo> list){
			try{	
				if(list != null && list.size()>0)
				{
					for(SlipInfo ent : list)
					{
						// True as soon as one non-null entry has at least one parsed slip line.
						if(ent != null && ent.getParsedSlipLines() !=null && ent.getParsedSlipLines().size()>0)
								return true;
					}
				}	
			}
			catch(Exception ex){}
			
				return false;
		} 
		
		public Object getParsedValuePaymentDataList(String Description, List<PaymentDataList> paymentDataList){
			Object result = null;
			try {
				if (Description != null && Description.length() > 0 && (paymentDataList != null && paymentDataList.size() > 0)) {
						for (PaymentDataList item : paymentDataList) {
							if (item != null && item.getDescription() != null && item.getDescription().equals(Description)) {
								// Returns the first match's parsed value untouched, which may
								// itself be null.
								return item.getParsedValue();
							}
						}
				}
			} catch (Exception ex) {
			}
			return result;
		}
		 
		public String getMinID(D10Response response){
			// response must be non-null, since getPaymentDataList is called here outside the
			// lookup's try block.
			return getValueByTagPaymentDataList(getTagString(0xDFEE67), response.getPaymentDataList());
		}
		public String getCardNumber(D10Response response){
			return getValueByTagPaymentDataList(getTagString(0xDFEE10), response.getPaymentDataList());
		}
		public String getCardPrefix(D10Response response){
			return getValueByTagPaymentDataList(getTagString(0xDFEE54), response.getPaymentDataList());
		}
		public String getPosem(D10Response response){
			return getValueByTagPaymentDataList(getTagString(0xDFEE59), response.getPaymentDataList());
		}
		public String getBravaFlag(D10Response response){
			return getValueByTagPaymentDataList(getTagString(0xDFEE71), response.getPaymentDataList());
		}
		public String getAcquirerID(D10Response response){
			return getValueByTagPaymentDataList(getTagString(0xDFEE06), response.getPaymentDataList());
		}
		public String getIssuerID(D10Response response){
			return getValueByTagPaymentDataList(getTagString(0xDFEE07), response.getPaymentDataList());
		}
		
}
