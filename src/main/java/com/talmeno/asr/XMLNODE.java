package com.talmeno.asr;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * Base of the objects XMLParser fills: its public String fields take the values of the XML
 * elements or attributes of the same name.
 */
public abstract class XMLNODE
{
	private boolean parsedCorrectly = false;

	public boolean isParsedCorrectly()
	{
		return parsedCorrectly;
	}

	public void setParsedCorrectly(boolean parsedCorrectly)
	{
		this.parsedCorrectly = parsedCorrectly;
	}

	/** Names of the public non-static String fields of cls, the ones filled from XML. */
	public static String[] getFieldNames(Class cls)
	{
		ArrayList names = new ArrayList();
		Field[] fields = cls.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i].getType() == String.class && !Modifier.isStatic(fields[i].getModifiers()))
				names.add(fields[i].getName());
		}
		return (String[]) names.toArray(new String[names.size()]);
	}
}
