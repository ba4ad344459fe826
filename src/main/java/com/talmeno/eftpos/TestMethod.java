/*
 * Manual test harness for the D10 integration. main initialises a D10Pos and asks D10ApiMessages
 * for the bank list, and the helper methods convert requests and responses to and from JSON with
 * Jackson.
 */
package com.talmeno.eftpos;

import api.D10Integration;

import apiresources.D10Request;
import apiresources.D10Response;

import d10.D10Protocol;

import java.io.IOException;
import java.io.Serializable;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class TestMethod {

	

	public static void main(String[] args) {

		new D10Response();
		
		D10ApiMessages d10messagges = new D10ApiMessages();
		D10Pos ccc = new D10Pos();
		
		try {
			// Any exception from init or TakeBankList is printed to standard error, and main then
			// returns.
			ccc.init();
			
			d10messagges.TakeBankList();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public String toString(Serializable inobject) throws IOException {
		
		ObjectMapper writeMapper = new ObjectMapper();
		// NON_DEFAULT leaves out properties whose values equal their defaults, so such fields are
		// absent from the JSON.
		writeMapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_DEFAULT);
		String jsonInString = writeMapper.writeValueAsString(inobject);
		
		return jsonInString;
	}
	
	public D10Request fromStringD10(String inString)
	{
		ObjectMapper mapper = new ObjectMapper();

		D10Request reqobj = null;
		
		try {
			 // Malformed or mismatched JSON is printed to standard error, and the method then
			 // returns null.
			 reqobj = mapper.readValue(inString,D10Request.class);
			
			
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return reqobj;
	}
	
	public D10Response fromString(String inString)
	{
		ObjectMapper mapper = new ObjectMapper();

		D10Response reqobj = null;
		
		try {
			 // Same handling as fromStringD10: any parse failure yields null.
			 reqobj = mapper.readValue(inString,D10Response.class);
			
			
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return reqobj;
	}
	
	public void testM(){
		D10Protocol.getInstance();
		D10Request req = new D10Request();
		req.setIslemTipi("Satis");
		req.toString();
		// Sends a request whose only field set here is the operation type.
		D10Integration.D10OperationMethod(req);
	}

}
