/*
 * Builds objects from XML text by scanning strings rather than with a full parser. parse takes
 * each ancestor element, finds its nodename children, and has createNewObject fill one
 * classToParse instance per child from matching child elements or attributes, dropping failed
 * ones. getNodeIndexes pairs tags into XMLIndex offsets, and getXmlNodes turns them into
 * substrings plus an [ATTR]-marked attribute token.
 */
package com.talmeno.asr;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class XMLParser {
	public static XMLNODE[] parse(String xml,Class classToParse,String ancestor,String nodename){
		ArrayList xmlNodes = new ArrayList();
		ArrayList ancestorStrings = getXmlNodes(xml, ancestor);
		for(int i = 0;i<ancestorStrings.size();i++){
			String subXml = (String)ancestorStrings.get(i);
			ArrayList nodesXMls = getXmlNodes(subXml, nodename);
			for(int j = 0 ;j<nodesXMls.size();j++){
				String nodeXML = (String)nodesXMls.get(j);
				xmlNodes.add(createNewObject(nodeXML,nodename,classToParse));
			} 
		}
		// i steps back so the element shifted into the removed slot is still checked.
		for(int i=0;i<xmlNodes.size();i++){
			if(xmlNodes.get(i)==null){
				xmlNodes.remove(i);
				i--;
			} 
		}
		XMLNODE[] resultArr = new XMLNODE[xmlNodes.size()];
		for(int i = 0;i<xmlNodes.size();i++){
			resultArr[i] = (XMLNODE)xmlNodes.get(i);
		}
		return resultArr;
	}
	private static  ArrayList getXmlNodes(String xml,String node){
		ArrayList nodes = new ArrayList();
		ArrayList indexes = getNodeIndexes(xml, node);
		for(int i = 0;i<indexes.size();i++){
			XMLIndex index = (XMLIndex)indexes.get(i);
			String subXml = xml.substring(index.StartOpen,index.FinishClose);
			nodes.add(subXml);
		}
		addAttributes(xml, node, nodes);
		return nodes;
	} 
	/**
	 * Only the first space-separated token whose part before '=' equals the name is added, e.g.
	 * id="42" becomes [ATTR]id="42".
	 */
	private static void addAttributes(String xml,String node,ArrayList indexes){
		String[] attrs = xml.split(" ");
		for(String attr:attrs){
			String[] keyPair = attr.split("=");
			if(keyPair.length>1){
				if(keyPair[0].compareTo(node)==0){
					indexes.add("[ATTR]" + attr);
					break;
				}
			}
		} 
	}
	/**
	 * Pairs each closing tag with the latest opening tag of that name, so <b>x</b> at offset 0
	 * gives (0,2,4,8). A self-closing tag containing '=' gets empty content as
	 * (start,end,end+1,end+1).
	 */
	private static ArrayList getNodeIndexes(String xml,String node){
		int fromIndex = 0;
		boolean isStarted = false;
		int start=0;
		int end=0;
		int prevStart=0;
		int prevEnd = 0;
		ArrayList indexes = new ArrayList();
		while((start = xml.indexOf('<',fromIndex))!=-1 && (end = xml.indexOf('>',start+1))!=-1){ 
			boolean isOpen = false;
			String tag = xml.substring(start,end+1); 
			if(tag.indexOf(node)!=-1 && isValidTag(tag, node)){
				if(contains(tag, node)!=true){
					if(hasAttribute(tag)){
						if(tag.endsWith("/>")){
							XMLIndex in = new XMLIndex(start,end,end+1,end+1);
							indexes.add(in);
						}
					}
					if(!tag.endsWith("/>")){
						isStarted = true;
					}
				}else if(isStarted){
					isStarted = false;
					XMLIndex in = new XMLIndex(prevStart,prevEnd,start,end+1);
					indexes.add(in);
				}else{isStarted=false;}
				prevEnd = end;
				prevStart = start;
			}
			fromIndex = end+1;
		}
		return indexes;
	}   


	 
	private static boolean hasAttribute(String tag) {
		String[] splitted = tag.split("=");
		if(splitted.length>1)return true;
		return false;
	}
	/**
	 * A word equal to node must appear once '<', '>' and '/' become spaces, so a tag named nodeX
	 * doesn't match node.
	 */
	private static boolean isValidTag(String tag,String node) {
		tag = tag.replace('<',' ');  
		tag = tag.replace('>',' ');
		tag = tag.replace('/',' ');
		String[] splitted = Util.split(tag,' ');
		for(int i=0;i<splitted.length;i++){
			if(node.compareTo(splitted[i])==0)return true;
		} 
		return false;
	}
	private static boolean contains(String tag,String nodeStr){
		String[] controlStr = new String[2];
		controlStr[0] = nodeStr + " />";
		controlStr[1] = "</"+nodeStr;
		for(int i=0;i<controlStr.length;i++){
			for(int j=0;j<tag.length();j++){
				if(tag.substring(j).startsWith(controlStr[i])){return true;}
			}
		}
		return false;
	}
	/**
	 * Needs a public no-argument constructor and public fields. A field is set only on exactly one
	 * match: an attribute gives the text between the first two quotes, and an element gives the
	 * text between its tags, like x from <b>x</b>. Any exception returns null.
	 */
	private static Object createNewObject(String nodeXML,String nodename,Class classToParse){
		XMLNODE node = null;
		try{ 
			node = (XMLNODE)Class.forName(classToParse.getName()).newInstance();
			String[] fields = XMLNODE.getFieldNames(classToParse);
			 for(int i=0;i<fields.length;i++){
				 ArrayList fieldNodes = getXmlNodes(nodeXML,fields[i]);
				 if(fieldNodes.size()==1){
					 String fieldNode = (String)fieldNodes.get(0);
					 if(fieldNode.startsWith("[ATTR]")){
						 String value = fieldNode.substring(fieldNode.indexOf('=')+1);
						 int start = value.indexOf("\"");
						 int end = value.indexOf("\"",start+1);
						 fieldNode = value.substring(start+1,end);  
					 }else{
						 XMLIndex strIndex = (XMLIndex)getNodeIndexes(fieldNode, fields[i]).get(0);
						 fieldNode = fieldNode.substring(strIndex.StartClose+1,strIndex.FinishOpen);
					 }
					 Field f = classToParse.getField(fields[i]);
					 f.set(node, fieldNode);
				 }
			 }
			 node.setParsedCorrectly(true);
			 return node;
		 }catch(Exception e){
			 if(node!=null){
				 node.setParsedCorrectly(false);
			 }
			 LogManager.ErrorLog(e.getMessage());
			 return null;
		 }
	}
}
